/*
 * Shows the content controller's categories as a two-column grid and marks the one the user taps
 * as selected. The view is built with an empty adapter, and the fragment subscribes to category
 * updates before asking the controller for categories. The init method then fills the adapter from
 * whatever the controller already holds, and runs again on each update callback. The subscription
 * lasts from view creation until the view is destroyed.
 */
package com.ralbelix.vid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbelix.vid.R;
import com.ralbelix.vid.adapters.CategoriesRecyclerAdapter;
import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.ContentController;
import com.ralbelix.vid.controllers.Logs;
import com.ralbelix.vid.data.CategoryData;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment implements ContentController.CategoriesListener {

    public static CategoriesFragment newInstance() {
        return new CategoriesFragment();
    }

    RecyclerView recyclerView;
    GridView gridView;
    CategoriesRecyclerAdapter categoriesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.categories_fragment_layout, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);

        // The adapter starts empty and init fills it. A tap selects the category by id and redraws
        // the whole grid, so the old and new selections both refresh.
        this.categoriesAdapter = new CategoriesRecyclerAdapter(getContext(), new ArrayList<>(), (data, position) -> {
            Logs.Log("select " + data.getName() + " " + position);
            categoriesAdapter.selectCategory(data.getId());
            categoriesAdapter.notifyDataSetChanged();
        });
        recyclerView.setAdapter(this.categoriesAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Registering before the request means an update that arrives from this request reaches
        // onUpdateCategories.
        GlobalApplication.Instance.getContentController().addCategoriesListener(this);
        GlobalApplication.Instance.getContentController().requestCategories();

        // Shows the categories the controller already has, so the grid is filled even if no update
        // callback follows.
        init();

        return view;
    }

    /**
     * Rebuilds the adapter from a copy of the controller's current category list; it runs at view
     * creation and again on every category update.
     */
    private void init() {
        ArrayList<CategoryData> categoriesData = new ArrayList<>(GlobalApplication.Instance.getContentController().getCategories());

        // Six entries with ids 1 to 6, named "1" to "6", are appended after the controller's
        // categories. This means the list passed on always has at least six items.
        categoriesData.add(new CategoryData(1, "1"));
        categoriesData.add(new CategoryData(2, "2"));
        categoriesData.add(new CategoryData(3, "3"));
        categoriesData.add(new CategoryData(4, "4"));
        categoriesData.add(new CategoryData(5, "5"));
        categoriesData.add(new CategoryData(6, "6"));
        if (categoriesData.size() > 0)
            this.categoriesAdapter.updateData(categoriesData);
        else
            this.gridView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUpdateCategories() {
        init();
    }

    @Override
    public void onUpdateCategoryVideos(int startIndex, int count) {

    }

    @Override
    public void onDestroyView() {
        // Unsubscribing here stops later category updates from calling init on a view that no
        // longer exists.
        GlobalApplication.Instance.getContentController().removeCategoriesListener(this);
        super.onDestroyView();
    }
}

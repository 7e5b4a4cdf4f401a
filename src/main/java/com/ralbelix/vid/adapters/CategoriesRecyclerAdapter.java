/*
 * RecyclerView adapter that lists category names and reports clicks through ItemListener. Each
 * ViewHolder registers itself as its row's click listener when it is created. On every bind it
 * stores the row's CategoryData and position, and a click forwards whatever was bound last.
 * updateData replaces the list and triggers a full refresh with notifyDataSetChanged.
 */
package com.ralbelix.vid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbelix.vid.R;
import com.ralbelix.vid.data.CategoryData;

import java.util.ArrayList;

public class CategoriesRecyclerAdapter extends RecyclerView.Adapter<CategoriesRecyclerAdapter.ViewHolder> {
    private ArrayList<CategoryData> categories;
    /**
     * Starts at 0 because it is an int field, so the first selectCategory(0) clears it to -1
     * rather than selecting 0.
     */
    private int selectedCategory;
    private Context context;
    private ItemListener listener;

    public CategoriesRecyclerAdapter(Context context, ArrayList<CategoryData> categories, ItemListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    public void updateData(ArrayList<CategoryData> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * Toggles the selection: passing the currently selected index clears it to -1, and any other
     * index replaces it. The rows are not rebound here.
     */
    public void selectCategory(int category) {
        if (selectedCategory == category) {
            this.selectedCategory = -1;
        } else {
            selectedCategory = category;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.category_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(categories.get(position), position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public interface ItemListener {
        void onItemClick(CategoryData categoryData, int position);
    }

    /**
     * An inner, non-static class, so onClick reads the adapter's current listener field at the
     * moment of the click.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView;
        private CategoryData categoryData;
        private int position;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The click listener is attached once per holder, so it must read the data stored by
            // setData and not values captured here.
            itemView.setOnClickListener(this);
            textView = itemView.findViewById(R.id.cat_name);
        }

        public void setData(CategoryData data, int position) {
            this.categoryData = data;
            this.position = position;
            // Unlike CategoriesAdapter, the name is set as it is, with no lookup through
            // App.getLocales().
            textView.setText(data.getName());
        }

        @Override
        public void onClick(View v) {
            // With no listener, clicks are ignored.
            if (listener != null) {
                listener.onItemClick(categoryData, position);
            }
        }
    }
}

/*
 * Feeds category names to an AdapterView-style list from a list of CategoryData, reusing recycled
 * row views. setCategories must be called before the widget asks for the count, because the list
 * starts as null and getCount would throw. Each row's text is looked up through App.getLocales()
 * using the category's name as the key, then centered. getResourceId wraps Resources.getIdentifier
 * and returns -1 when the lookup throws.
 */
package com.ralbelix.vid.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelix.vid.App;
import com.ralbelix.vid.R;
import com.ralbelix.vid.data.CategoryData;

import java.util.ArrayList;

public class CategoriesAdapter extends BaseAdapter {
    ArrayList<CategoryData> categoriesData = null;

    private int selectedCategory = -1;
    private Context mContext;

    public CategoriesAdapter(Context context) {
        mContext = context;
    }

    public void setCategories(ArrayList<CategoryData> data) {
        categoriesData = data;
    }

    @Override
    public int getCount() {
        return categoriesData.size();
    }

    @Override
    public Object getItem(int position) {
        return categoriesData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        // A recycled row is reused and only its text is rewritten, so any other state on the row
        // carries over.
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.category_item_layout,
                    viewGroup, false);
        }
        CategoryData data = categoriesData.get(i);

        TextView catName = v.findViewById(R.id.cat_name);
        catName.setGravity(Gravity.CENTER);
        catName.setText(App.getLocales().getString(data.getName()));
        return v;
    }

    public int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        try {
            // getIdentifier itself returns 0 for a name it cannot find, so -1 comes back only when
            // an exception is thrown.
            return this.mContext.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}

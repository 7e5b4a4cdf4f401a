/*
 * ArrayAdapter over Integer flags that inflates a flip_grid_item cell for each entry. A value of 1
 * makes its cell invisible while keeping its space in the grid, and any other value shows the
 * cell. The constructor reads the default display size to record the screen height and logs it,
 * and it also stores the row count.
 */
package com.ralbelix.vid.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralbelix.vid.R;
import com.ralbelix.vid.controllers.Logs;

import java.util.ArrayList;

public class FlipGridAdapter extends ArrayAdapter<Integer> {
    private Integer numRows;
    private Integer height;

    public FlipGridAdapter(Context context, ArrayList<Integer> items, int rows, int cols) {
        super(context, 0, items);
        Point size = new Point();
        // Save the screen height.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getSize(size);
        this.height = size.y;
        Logs.Log("- " + height);
        this.numRows = rows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentItemView = convertView;

        if (currentItemView == null) {
            currentItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.flip_grid_item, parent, false);
        }

        Integer currentItem = getItem(position);

        // The Integer is unboxed for the comparison, so a null entry throws NullPointerException.
        if (currentItem == 1) {
            currentItemView.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is reset explicitly because a recycled cell may still be invisible from
            // an earlier item.
            currentItemView.setVisibility(View.VISIBLE);
        }

        return currentItemView;
    }
}

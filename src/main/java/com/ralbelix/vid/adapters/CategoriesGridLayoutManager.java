/*
 * A GridLayoutManager that picks its span count from a fixed column width instead of a fixed
 * number of columns. It starts with one span and recomputes the count at the next layout pass
 * after the column width changes. For example, a 1080 px wide vertical list with 20 px padding on
 * each side and 300 px columns gets 1040 / 300 = 3 spans.
 */
package com.ralbelix.vid.adapters;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CategoriesGridLayoutManager extends GridLayoutManager {
    private int columnWidth;
    private boolean columnWidthChanged = true;

    public CategoriesGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        setColumnWidth(columnWidth);
    }

    public void setColumnWidth(int newColumnWidth) {
        // Zero, negative and unchanged widths are ignored, so they never trigger a recount.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            columnWidthChanged = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int totalSpace, colCount;
        if (columnWidthChanged && columnWidth > 0) {
            // In vertical orientation columns divide the width, in horizontal orientation the
            // height.
            if (getOrientation() == VERTICAL) {
                totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
            }
            // Integer division drops the remainder, and Math.max keeps at least one span when the
            // space is narrower than a column.
            colCount = Math.max(1, totalSpace / columnWidth);
            setSpanCount(colCount);
            // After this the count stays fixed, even if the view is resized, until setColumnWidth
            // supplies a different width.
            columnWidthChanged = false;
        }
        super.onLayoutChildren(recycler, state);
    }
}

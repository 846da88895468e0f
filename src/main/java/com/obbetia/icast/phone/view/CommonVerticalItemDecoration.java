/*
 * Sets per-row offsets for a vertical RecyclerView from three pixel values given at construction.
 */
package com.obbetia.icast.phone.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a vertical list: space between neighbouring rows, firstTop above the first row and
 * lastBottom below the last row, all in pixels.
 */
public class CommonVerticalItemDecoration extends RecyclerView.ItemDecoration {

    public int space;
    public int firstTop;
    public int lastBottom;

    public CommonVerticalItemDecoration(int space, int firstTop, int lastBottom) {
        this.space = space;
        this.firstTop = firstTop;
        this.lastBottom = lastBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION, which is -1, comes back for a view being removed; that view then gets space
        // above, like a middle row.
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        // With 3 rows: row 0 gets firstTop above, rows 1 and 2 get space above, row 2 lastBottom below.
        outRect.top = position == 0 ? firstTop : space;
        // A single row gets both firstTop and lastBottom; other rows keep the bottom of 0 that
        // RecyclerView passes in.
        if (position == itemCount - 1) {
            outRect.bottom = lastBottom;
        }
    }
}

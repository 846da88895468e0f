/*
 * Lays out a RecyclerView grid so that each item's column decides its left and right insets,
 * sharing spacingH across the row; every item gets spacingV above it. Items in the last row also
 * get a bottom inset of UtilClass.dip2px(60).
 */
package com.obbetia.icast.phone.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.utils.UtilClass;

public class PictureItemDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;
    public int spacingH;
    public int spacingV;

    public PictureItemDecoration(int spanCount, int spacingH, int spacingV) {
        this.spanCount = spanCount;
        this.spacingH = spacingH;
        this.spacingV = spacingV;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // For example, with spanCount 3 and spacingH 30, column 1 gets left 10 and right 30 - 20 =
        // 10.
        outRect.left = column * spacingH / spanCount;
        outRect.right = spacingH - (column + 1) * spacingH / spanCount;
        outRect.top = spacingV;
        int itemCount = parent.getAdapter().getItemCount();
        int lastLineSize = itemCount % spanCount == 0 ? spanCount : itemCount % spanCount;
        if (position >= itemCount - lastLineSize) {
            int heightPx = UtilClass.dip2px(IcastApplication.sApp, 60);
            outRect.bottom = heightPx;
        }
    }
}

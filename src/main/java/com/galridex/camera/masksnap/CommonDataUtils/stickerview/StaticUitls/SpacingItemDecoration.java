/*
 * Gives every RecyclerView item the same padding on all four sides.
 */
package com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Half on each side makes the gap between neighbours equal to spacing and the outer edges
        // half of it; integer division means spacing 5 gives 2 per side and a gap of 4.
        outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
    }
}

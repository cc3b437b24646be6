/*
 * Reads the theme's listDivider drawable once, then paints it under each visible child except the
 * last on every RecyclerView draw pass. The divider spans the list's width inside its horizontal
 * padding.
 */
package com.Dorvadex.Xposed.JitScreenOn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the platform's list divider below each row but the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable _divider;

    public DividerItemDecoration(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        _divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        // A theme without listDivider gives null, and then nothing is drawn.
        if (_divider == null) {
            return;
        }

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // The loop stops one short of the child count, so 5 visible rows get 4 dividers; rows are
        // taken by their index among child views.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            // The divider is at least 1 pixel high, even when the drawable has no intrinsic height
            // and reports -1.
            _divider.setBounds(left, top, right, top + Math.max(1, _divider.getIntrinsicHeight()));
            _divider.draw(canvas);
        }
    }
}

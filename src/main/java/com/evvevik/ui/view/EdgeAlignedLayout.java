/*
 * Lays out its first child across its full width, pinned to the top edge for TOP gravity or to the
 * bottom edge for any other gravity. It measures the child with an unbounded height and takes its
 * own height from the height spec, the layout parameters or the child, so a fixed height smaller
 * than the child clips the child at the chosen edge.
 */
package com.evvevik.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class EdgeAlignedLayout extends ViewGroup
{
    private int gravity = Gravity.TOP;

    public EdgeAlignedLayout(Context context)
    {
        super(context);
        // List-view layout parameters let it serve directly as an adapter row, full width with
        // content height.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setGravity(int gravity)
    {
        this.gravity = gravity;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        final View child = getChildAt(0);
        if (child == null)
        {
            return;
        }

        if (gravity == Gravity.TOP)
        {
            child.layout(0, 0, getMeasuredWidth(), child.getMeasuredHeight());
        }
        else
        {
            // When the child is taller than this view, its top is negative here and the top part
            // is cut off.
            child.layout(
                0,
                getMeasuredHeight() - child.getMeasuredHeight(),
                getMeasuredWidth(),
                getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(heightMeasureSpec);

        final View child = getChildAt(0);
        if (child == null)
        {
            this.setMeasuredDimension(0, width);
            return;
        }

        if (child.isLayoutRequested())
        {
            // The child is remeasured only when it has requested layout, with an unbounded height
            // so it reports its natural height.
            measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        if (widthMode == MeasureSpec.UNSPECIFIED)
        {
            // With no height constraint, the declared height is used; WRAP_CONTENT and
            // MATCH_PARENT are negative, so they fall back to the child's height.
            widthSize = getLayoutParams().height;
            if (widthSize <= 0)
            {
                widthSize = child.getMeasuredHeight();
            }
        }

        this.setMeasuredDimension(width, widthSize);
    }
}

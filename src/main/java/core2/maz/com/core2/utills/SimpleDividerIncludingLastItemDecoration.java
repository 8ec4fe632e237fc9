/*
 * Draws the drawable R.drawable.line_divider under every child the RecyclerView has laid out, the
 * last one included, across the list's width inside its padding.
 */
package core2.maz.com.core2.utills;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import core2.maz.com.core2.R;

public class SimpleDividerIncludingLastItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public SimpleDividerIncludingLastItemDecoration(Resources resources) {
        mDivider = resources.getDrawable(R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The divider runs from the left padding edge to the right padding edge, not the child's
        // own width.
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: a child whose bottom is at 200 px with an 8 px bottom margin and a 2 px
            // drawable gets the divider from 208 to 210. Since this is onDrawOver, it is drawn on
            // top of item content.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}

package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.debug.DebugUtils;

import java.lang.ref.WeakReference;

/**
 * RelativeLayout with additional functionality for when the GridView needs to be able to specify the height of the GridView and all
 * rows (multiple items on the same height) should be set to the max height of any of their children.
 * 
 * 
 */
public class HighlightsGridViewItemRelativeLayout extends RelativeLayout {

    private static final String TAG = HighlightsGridViewItemRelativeLayout.class.getSimpleName();
    private WeakReference<HighlightsGridView> parentViewReference;
    private int position;

    /**
     * A null parent turns off row-height sharing for this item.
     */
    public HighlightsGridViewItemRelativeLayout(Context context, HighlightsGridView parentGridView, int position) {
        super(context);
        this.position = position;
        if (parentGridView != null) {
            // Holds the parent weakly, so the item does not keep the grid in memory.
            this.parentViewReference = new WeakReference<HighlightsGridView>(parentGridView);
        }
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.toc_row, this);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (parentViewReference != null) {
            HighlightsGridView parentHighlightsViewHolder = parentViewReference.get();
            // Only multi-column grids match heights; in one column the item keeps its own height.
            if ((parentHighlightsViewHolder != null) && (parentHighlightsViewHolder.getNumColumns() > 1)) {
                int heightBefore = this.getMeasuredHeight();

                int updatedRowHeight =
                        parentHighlightsViewHolder.updatePositionHeight(position, this.getMeasuredHeight());
                // Takes the tallest height recorded for its row, so the items in a row line up.
                this.setMeasuredDimension(this.getMeasuredWidth(), updatedRowHeight);

                DebugUtils.Log.i(TAG, "Child at position: " + position + " was height: " + heightBefore
                        + " now is: " + updatedRowHeight);
            }
        }
    }

    /**
     * Keep track of this item's position in its parent view.
     * 
     * @param position
     */
    public void setPosition(int position) {
        this.position = position;
    }
}

package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.debug.DebugUtils;

import java.util.Hashtable;

public class HighlightsGridView extends GridView {

    private static final String TAG = HighlightsGridView.class.getSimpleName();
    private boolean displayAllItems = false;
    private boolean useLargeThumbnails = false;
    private Hashtable<Integer, Integer> rowHeightTable;

    public HighlightsGridView(Context context) {
        super(context);
        rowHeightTable = new Hashtable<Integer, Integer>();
    }

    public HighlightsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeightTable = new Hashtable<Integer, Integer>();
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.com_torlelor_bbwa_customviews_HighlightsGridView);
        this.displayAllItems = a.getBoolean(0, false);
        this.useLargeThumbnails = a.getBoolean(1, false);

        a.recycle();
    }

    public HighlightsGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rowHeightTable = new Hashtable<Integer, Integer>();
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.com_torlelor_bbwa_customviews_HighlightsGridView);
        this.displayAllItems = a.getBoolean(0, false);
        this.useLargeThumbnails = a.getBoolean(1, false);

        a.recycle();
    }

    /*
     * This grid never takes focus.
     * 
     * @see android.widget.GridView#requestFocus(int, android.graphics.Rect)
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In display-all mode the grid reports the height of all its rows so it can sit inside a
        // scrolling parent.
        if (this.displayAllItems) {
            // Calculate the height we end up with from row heights
            int totalHeight = 0;
            int columns = this.getNumColumns();
            int childCount = this.getChildCount();
            boolean allChildrenMeasured = false;

            if ((columns > 0) && (childCount > 0)) {
                allChildrenMeasured = true;
            }

            if (allChildrenMeasured) {
                // Ceiling division: 7 children in 3 columns gives (6 + 3) / 3 = 3 rows.
                int totalRows = ((childCount - 1) + columns) / columns;

                for (int currentRow = 0; currentRow < totalRows; currentRow++) {
                    int rowHeight = 0;
                    for (int currentColumn = 0; currentColumn < columns; currentColumn++) {
                        int indexInList = (currentRow * columns) + currentColumn;
                        if (indexInList < childCount) {
                            View childView = this.getChildAt(indexInList);
                            // Uses each child's laid-out height, which reads 0 before its first
                            // layout.
                            int childViewHeight = childView.getHeight();
                            if (rowHeight < childViewHeight) {
                                rowHeight = childViewHeight;
                            }
                        }
                    }
                    totalHeight += rowHeight;
                }
                totalHeight += this.getPaddingTop() + this.getPaddingBottom();
            }
            // We will determine heights as they're being rendered; this means that we can't
            // report a complete height until all children
            // are measured. We're fine if we can get distinct heights for each child using this
            // method, or if the child count is > 0 and we've
            // been measuring all the children we need to (the height just hasn't been updated yet).
            allChildrenMeasured = false;
            // The summed height is used only once every adapter item has a child view.
            if ((columns > 0) && (childCount > 0) && (childCount == this.getCount())) {
                allChildrenMeasured = true;
            }

            if (allChildrenMeasured) {
                this.setMeasuredDimension(this.getMeasuredWidth(), totalHeight);
            } else {
                // Pass in a measure spec with a very large AT_MOST height.
                // This will trigger re-layout of children and remapping of the row
                // heights which we manage.
                int newHeightMeasure = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, newHeightMeasure);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public int updatePositionHeight(int changingPosition, int changingPositionHeight) {
        // Row = position / columns; with 3 columns, position 7 is in row 2. Zero columns would
        // throw here.
        int rowNumber = changingPosition / this.getNumColumns();

        // Update this row if it hasn't been measured or if the proposed
        // height
        // is bigger
        Integer storedRowHeight = rowHeightTable.get(rowNumber);
        // Row heights only grow: a smaller later measurement never shrinks a stored row.
        if ((storedRowHeight == null) || (storedRowHeight < changingPositionHeight)) {
            DebugUtils.Log.i(TAG, "Update row number " + rowNumber + "'s stored height using position: "
                    + changingPosition + " to change from " + storedRowHeight + " to " + changingPositionHeight);
            rowHeightTable.put(rowNumber, changingPositionHeight);
        }

        this.updateMeasuredDimensions();

        // Return the new row height for this position
        return rowHeightTable.get(rowNumber);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DebugUtils.Log.i(TAG, "GridView measured height: " + this.getMeasuredHeight());
        super.onLayout(changed, l, t, r, b);
    }

    private void updateMeasuredDimensions() {
        if ((rowHeightTable != null) && (rowHeightTable.size() > 0)) {

            int heightToReport = 0;
            // Sum the stored row heights
            for (Integer currentHeight : rowHeightTable.values()) {
                heightToReport += currentHeight;
            }

            heightToReport += this.getPaddingTop() + this.getPaddingBottom();
            DebugUtils.Log.i(TAG, "GridView measured dimension height: " + heightToReport);
            boolean allChildrenMeasured = false;

            if (this.getChildCount() == this.getCount()) {
                allChildrenMeasured = true;
            }

            if (allChildrenMeasured) {
                DebugUtils.Log.i(TAG, "All children measured. Update dimension height: " + heightToReport);
                setMeasuredDimension(this.getMeasuredWidth(), heightToReport);
            }
            // Asks for a new layout on every update, even when not all children are measured.
            requestLayout();
        }
    }

    public boolean isUseLargeThumbnails() {
        return useLargeThumbnails;
    }

}

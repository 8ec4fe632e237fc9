package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The related-content ScrollView. Its owner sets a touch listener on it (setOnTouchListener) to
 * decide which of the nested scrolling views gets a drag.
 */
public class CustomScrollView extends ScrollView {

    /**
     * Adds no behaviour of its own; the three constructors let it be built in code or inflated
     * from layouts, with or without a style.
     */
    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

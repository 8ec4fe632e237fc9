/*
 * Switches one overlay between three states: loading with a centred spinner, hidden, or showing an
 * error view the caller supplies. Every state change first removes the error view added before, so
 * at most one error view is a child at a time. The LoadingCircle child is created once in init,
 * and later calls change only its visibility.
 */
package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * An overlay placed over content that is still loading: setLoading() shows it with a spinning
 * LoadingCircle, success() hides it, setCustomErrorView(View) shows the given error view instead.
 */
public class LoadingView extends FrameLayout {

    private LoadingCircle loadingCircle;
    private View errorView;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        loadingCircle = new LoadingCircle(context);
        // Centred and sized to its content, so the spinner keeps its own size however large the
        // overlay is.
        addView(loadingCircle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Clickable, so touches on the overlay are consumed by it instead of reaching the content
        // beneath.
        setClickable(true);
    }

    public void setLoading() {
        removeErrorView();
        loadingCircle.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void success() {
        removeErrorView();
        loadingCircle.setVisibility(GONE);
        setVisibility(GONE);
    }

    public void setCustomErrorView(View view) {
        removeErrorView();
        loadingCircle.setVisibility(GONE);
        // Stored even when null; a null view leaves the overlay visible but empty, with the
        // spinner hidden.
        errorView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        setVisibility(VISIBLE);
    }

    /**
     * Clearing the reference after removal means the next state change has nothing left to detach.
     */
    private void removeErrorView() {
        if (errorView != null) {
            removeView(errorView);
            errorView = null;
        }
    }
}

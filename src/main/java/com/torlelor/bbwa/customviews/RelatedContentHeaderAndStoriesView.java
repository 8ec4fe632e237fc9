/*
 * Loads a company's related content in two stages inside a loading view: first a header for the
 * ticker, then a list of stories. populate stores the company name, ticker and dialog flag and
 * starts the header. The header's listener either starts the stories with those stored values or
 * shows an error. When the header fails, or the stories report their first set, a local broadcast
 * tells the enclosing screen the load is complete. Touch listeners keep an enclosing
 * ExpandableListView from taking over gestures made in this view.
 */
package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelor.bbwa.R;

public class RelatedContentHeaderAndStoriesView
        extends LinearLayout {
    private RelatedContentHeaderView headerView;
    private CustomScrollView scrollView;
    private RelatedContentStoriesView storiesView;
    private LoadingView loadingView;
    /**
     * Kept so the header listener can inflate the error view later.
     */
    private LayoutInflater inflater;
    private String companyName;
    private String ticker;
    private boolean isDialog;


    public RelatedContentHeaderAndStoriesView(Context context) {
        this(context, null);
    }

    public RelatedContentHeaderAndStoriesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelatedContentHeaderAndStoriesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.related_content_layout, this);

        this.setOrientation(LinearLayout.VERTICAL);

        // Find our views
        scrollView = (CustomScrollView) findViewById(R.id.related_content_scrollview);
        // With false, the scroll view still gets each event, so it scrolls while the list is kept
        // out of the gesture.
        scrollView.setOnTouchListener(new TouchListener(false));
        loadingView = (LoadingView) findViewById(R.id.related_content_loading_view);
        headerView = (RelatedContentHeaderView) findViewById(R.id.related_content_header_view);
        storiesView = (RelatedContentStoriesView) findViewById(R.id.related_content_stories_view);

        // With true, touches on this view only block the list and are not passed on.
        setOnTouchListener(new TouchListener(true));
    }

    public void populate(String companyName, String ticker) {
        // Same as the three-argument form with the dialog flag set to false.
        populate(companyName, ticker, false);
    }

    public void populate(String companyName, String ticker, boolean isDialog) {
        this.companyName = companyName;
        this.ticker = ticker;
        this.isDialog = isDialog;
        // The fields must be set before this call, since the listener reads them once the header
        // finishes.
        headerView.populate(getContext(), ticker, listener);
    }

    public void refreshStock() {
        headerView.refreshStock();
    }

    /**
     * Listener for header view
     */
    private final RelatedContentHeaderView.LoadCompleteListener listener = new RelatedContentHeaderView.LoadCompleteListener() {
        @Override
        public void OnLoadComplete(boolean success) {
            if(success) {
                // Stories are requested only after the header succeeds, using the values stored by
                // populate.
                loadingView.success();
                storiesView.setListener(storiesLoadListener);
                storiesView.populate(loadingView.getContext(), companyName, ticker, isDialog);
            } else {
                View error = inflater.inflate(R.layout.related_content_error_layout, null);

                TextView errorText = (TextView) error.findViewById(R.id.related_content_error_text);
                errorText.setText(R.string.related_content_error_loading);

                loadingView.setCustomErrorView(error);

                // Inform the parent the load has completed
                Intent intent = new Intent(getResources().getString(R.string.ACTION_RELATED_LOAD_COMPLETE));
                // On failure the stories are never requested, so this is the only completion
                // broadcast for the load.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }
    };

    /**
     * Listener for stories
     */
    private final RelatedContentStoriesView.StoriesLoadListener storiesLoadListener = new RelatedContentStoriesView.StoriesLoadListener() {
        /**
         * On loading the first set of stories, inform the parent that loading is complete
         */
        @Override
        public void onStoriesLoaded(boolean success, boolean firstSet) {
            // The broadcast depends only on firstSet, so a failed first set still reports
            // completion and later sets send nothing.
            if(firstSet) {
                // Inform the parent the load has completed
                Intent intent = new Intent(getResources().getString(R.string.ACTION_RELATED_LOAD_COMPLETE));
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }
    };

    /**
     * Stops an enclosing ExpandableListView from intercepting touch events while this
     * view is being touched, so the nested content can scroll on its own.
     */
    private final class TouchListener implements View.OnTouchListener {
        private ViewParent listView = null;
        private boolean consumeEvent;

        public TouchListener(boolean consumeEvent) {
            this.consumeEvent = consumeEvent;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // A found list is cached for later gestures; if none is found, the search
                    // repeats on the next touch down.
                    if (listView == null) {
                        // Find the enclosing ExpandableListView, if there is one
                        listView = getParent();
                        while (listView != null && !(listView instanceof ExpandableListView)) {
                            listView = listView.getParent();
                        }
                    }

                    if (listView != null) {
                        listView.requestDisallowInterceptTouchEvent(true);
                    }

                    break;
                }

                // The list regains interception only on ACTION_POINTER_UP; every other action
                // leaves it as it was.
                case MotionEvent.ACTION_POINTER_UP: {
                    if (listView != null) {
                        listView.requestDisallowInterceptTouchEvent(false);
                    }

                    break;
                }
            }

            if (!consumeEvent) {
                v.onTouchEvent(event);
            }

            // Returning true claims every gesture that reaches this listener, whether or not the
            // event was forwarded.
            return true;
        }
    }
}

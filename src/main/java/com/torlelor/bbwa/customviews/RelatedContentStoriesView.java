package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.dataobjects.RelatedContentStories;
import com.torlelor.bbwa.related.RelatedContentDataFetcher;
import com.torlelor.bbwa.related.RelatedContentStoryContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Related Content viewgroup that will handle fetching and displaying a set of stories.
 */
public class RelatedContentStoriesView extends FrameLayout implements RelatedContentDataFetcher.FetchListener {
    /**
     * firstStories is true only for the callback of the first asynchronous fetch.
     */
    public interface StoriesLoadListener {
        void onStoriesLoaded(boolean success, boolean firstStories);
    }

    /**
     * Stories requested per page: three normally, two in dialog mode.
     */
    private static final int STORIES_PULL = 3;
    private static final int STORIES_PULL_DIALOG = 2;
    private static final int MAX_STORIES_IN_DIALOG_MODE = 2;
    private static final int FLIPPER_BUTTON_CHILD = 0;
    private static final int FLIPPER_LOADING_CHILD = 1;

    // Layout containing the story views
    private ViewGroup container;
    private ViewFlipper viewFlipper;
    private LayoutInflater inflater;
    private LoadingView loadingView;
    private Button moreButton;

    // Container for stories as they are added from the web service calls
    private RelatedContentStoryContainer storyContainer;

    // Data fetcher
    private RelatedContentDataFetcher dataFetcher;

    // Oldest story's last update time
    private long oldestStoryTime = Long.MAX_VALUE;

    // Struct used for caching the story ids
    private Set<String> storyIds;

    // Handler that will post data to the main UI thread
    private Handler handler = new Handler();

    // Last company name stored
    private String companyName;

    // Last ticker symbol fetched with
    private String ticker;

    // Listener that is used to notify callers when that the stories have been loaded
    private StoriesLoadListener listener;

    // Flag that is true only for the first fetch
    private boolean firstFetch = true;

    // Flag to determine if the view is in dialog mode
    private boolean isDialog;

    // Keep track of how many stories we have added
    private int numStories;

    public RelatedContentStoriesView(Context context) {
        this(context, null);
    }

    public RelatedContentStoriesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelatedContentStoriesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.related_content_stories_layout, this);

        // Get the container view and clear it
        container = (ViewGroup)findViewById(R.id.related_content_stories_container);
        container.removeAllViews();

        viewFlipper = (ViewFlipper) findViewById(R.id.related_content_viewflipper_load_more);
        moreButton = (Button) findViewById(R.id.related_content_load_more_button);
        moreButton.setOnClickListener(new MoreButtonClickListener());
        loadingView = (LoadingView) findViewById(R.id.related_content_stories_loading_view);
        loadingView.setLoading();

        // Get our access to our store and assign us as a listener to any new story loading
        storyContainer = RelatedContentStoryContainer.getInstance();
        storyContainer.addListener(dataSetChangedListener);

        storyIds = new HashSet<String>();
    }

    /**
     * Populates a set of RelatedContentStories based on the passed parameters
     *
     * @param companyName Name of the company the stories belong to
     * @param ticker String symbol to fetch
     */
    public void populate(Context context, String companyName, String ticker) {
        populate(context, companyName, ticker, false);
    }

    /**
     * Populates a set of RelatedContentStories based on the passed parameters
     *
     * @param companyName Name of the company the stories belong to
     * @param ticker String symbol to fetch
     * @param isDialog whether this story view is within a dialog
     */
    public void populate(Context context, String companyName, String ticker, boolean isDialog) {
        this.companyName = companyName;
        this.ticker = ticker;
        this.isDialog = isDialog;

        container = (ViewGroup)findViewById(R.id.related_content_stories_container);

        if (dataFetcher == null) {
            dataFetcher = RelatedContentDataFetcher.getInstance(context);
        }
        // A non-null return is cached data and is used immediately; otherwise results arrive
        // through onFetchComplete.
        List<RelatedContentStories.RelatedContentStory> stories = dataFetcher.getRelatedStories(ticker, oldestStoryTime, isDialog ? STORIES_PULL_DIALOG : STORIES_PULL, this);
        if (stories != null) {
            // The stories are cached in the fetcher object
            addStories(stories);
            loadingView.success();
        } else {
            loadingView.setLoading();
        }
    }

    /**
     * Listener to the loading of this view
     */
    public void setListener(StoriesLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the passed in stories as {@link RelatedContentStoryView}s to the container view,
     * tracking the oldest story timestamp in the set.
     */
    private void addStories(List<RelatedContentStories.RelatedContentStory> stories) {
        if (stories.size() != 0) {
            for (RelatedContentStories.RelatedContentStory story : stories) {
                // Dont add the story if we have already added it
                if (storyIds.contains(story.identifier.id) == false) {
                    addStoryToView(story);
                    storyIds.add(story.identifier.id);
                    numStories++;

                    // No need to iterate if we are a dialog and have reached the max number of stories for it
                    if (numStories == MAX_STORIES_IN_DIALOG_MODE && isDialog) {
                        break;
                    }
                }
            }

            // Add stories to the store only after adding them to our own list of view
            storyContainer.add(ticker, stories);
        } else {
            // An empty page hides the load-more control, which means no further paging is offered.
            viewFlipper.setVisibility(View.GONE);
        }
        storyContainer.setCompany(companyName);
        viewFlipper.setDisplayedChild(FLIPPER_BUTTON_CHILD);

        loadingView.success();
    }

    private void addStoryToView(RelatedContentStories.RelatedContentStory story) {
        // Create a new view and add it to the container
        RelatedContentStoryView storyView = new RelatedContentStoryView(getContext());
        storyView.populate(story);
        container.addView(storyView);

        // Update the timestamp to the oldest story
        if (story.date < oldestStoryTime) {
            oldestStoryTime = story.date;
        }

        // These stories need to launch into the detail view when clicked
        if (storyView.isBNStory() || isDialog) {
            storyView.setOnClickListener(storyClickListener);
        } else {
            storyView.setOnClickListener(new ExternalStoryClickListener(getContext(), story));
        }

        // We don't want to allow selecting a row below one of the stories
        // in the main application context
        if (!isDialog) {
            storyView.setOnTouchListener(storyTouchListener);
        }
    }

    /**
     * Called when an async fetch is complete
     */
    @Override
    public void onFetchComplete(boolean success, final Object data) {
        // The listener is told before the stories are added, so it sees the state before they
        // appear.
        if (success) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStoriesLoaded(true, firstFetch);
                    }
                    // Get the list of retrieved stories and add them
                    addStories((List<RelatedContentStories.RelatedContentStory>) data);
                    // Cleared only after the first callback, so a later failure shows a toast
                    // instead of hiding the view.
                    firstFetch = false;
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStoriesLoaded(false, firstFetch);
                    }
                    // A first-fetch failure hides the whole view; later failures only restore the
                    // more button.
                    if (firstFetch) {
                        RelatedContentStoriesView.this.setVisibility(View.GONE);
                    } else {
                        CustomToast.createStyledToast(RelatedContentStoriesView.this.getContext(), RelatedContentStoriesView.this.getContext().getString(R.string.related_content_error_loading), false);
                        viewFlipper.setDisplayedChild(FLIPPER_BUTTON_CHILD);
                    }
                    firstFetch = false;
                }
            });
        }
    }

    /**
     * Listener for more button click
     */
    private class MoreButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // In dialog mode the click does not page. It asks, by broadcast, for the full story
            // list to be shown elsewhere.
            if (!isDialog) {
                // Change to the loading view
                viewFlipper.setDisplayedChild(FLIPPER_LOADING_CHILD);

                // Fetch for more stories
                List<RelatedContentStories.RelatedContentStory> stories = dataFetcher.getRelatedStories(ticker, oldestStoryTime, isDialog ? STORIES_PULL_DIALOG : STORIES_PULL, RelatedContentStoriesView.this);
                if (stories != null) {
                    // The stories are cached in the fetcher object
                    addStories(stories);
                }
            } else {
                Intent moreStoriesFromDialogIntent = new Intent(getResources().getString(R.string.ACTION_RELATED_MORE_STORIES_FROM_DIALOG));
                LocalBroadcastManager.getInstance(RelatedContentStoriesView.this.getContext()).sendBroadcast(moreStoriesFromDialogIntent);
            }
        }
    }

    /**
     * A listener for when the stories lists changes, we use this to add new children to the holder
     */
    private RelatedContentStoryContainer.DataSetChangedListener dataSetChangedListener = new RelatedContentStoryContainer.DataSetChangedListener() {
        @Override
        public void onDataSetChanged() {
            // Copied here, off the handler's thread, so the posted runnable iterates a snapshot
            // and not the live container.
            final List<RelatedContentStories.RelatedContentStory> stories = new ArrayList<RelatedContentStories.RelatedContentStory>();
            stories.addAll(storyContainer.getAll());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (RelatedContentStories.RelatedContentStory story : stories) {
                        // No need to iterate if we are a dialog and have reached the max number of stories for it
                        if (isDialog && numStories >= MAX_STORIES_IN_DIALOG_MODE) {
                            break;
                        }

                        if (!storyIds.contains(story.identifier.id)) {
                            addStoryToView(story);
                            storyIds.add(story.identifier.id);
                            numStories++;
                        }
                    }
                }
            });
        }
    };

    /**
     * A listener for when a story is clicked
     */
    private OnClickListener storyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String id = ((RelatedContentStoryView)v).getStoryId();
            if (!TextUtils.isEmpty(id)) {
                Intent intent;
                if (!isDialog) {
                    intent = new Intent(getResources().getString(R.string.ACTION_RELATED_STORY_CLICKED));
                } else {
                    intent = new Intent(getResources().getString(R.string.ACTION_RELATED_STORY_CLICKED_FROM_DIALOG));
                }
                intent.putExtra(getResources().getString(R.string.tag_related_content_story_id), id);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }
    };

    /**
     * Listener used to not allow the expandable list view in the main application to respond when
     * a screen is touched
     */
    private OnTouchListener storyTouchListener = new OnTouchListener() {
        // Set on ACTION_DOWN and reused on ACTION_UP for the same gesture.
        private ViewParent expandableListView;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only DOWN and UP are handled. A cancelled gesture does not reach the UP branch, so
            // interception stays disabled until the next UP.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Walk up the parents until we find out expandable list view
                    expandableListView = view.getParent();
                    while (expandableListView != null && !(expandableListView instanceof ExpandableListView)) {
                        expandableListView = expandableListView.getParent();
                    }
                    if (expandableListView != null) {
                        // Disable the ViewParent from intercepting touch events.
                        expandableListView.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Allow ViewParent to intercept touch events.
                    if (expandableListView != null) {
                        expandableListView.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
            }

            // As we are not consuming the event but we do need to
            // handle it we will manually call onTouchEvent. If we
            // return false here onTouch will not be called for
            // subsequent events in the gesture, for example
            // MotionEvent.ACTION_UP, and the expandableListView
            // will not be re-enabled for touch interception as expected.
            view.onTouchEvent(event);
            // Returning true keeps later events in the gesture, including UP, coming to this
            // listener.
            return true;
        }
    };

    private class ExternalStoryClickListener implements OnClickListener {
        private final RelatedContentStories.RelatedContentStory story;
        private final Context context;

        public ExternalStoryClickListener(Context context, RelatedContentStories.RelatedContentStory story) {
            this.context = context;
            this.story = story;
        }

        @Override
        public void onClick(View v) {
            // A story without a long URL does nothing when clicked.
            if (!TextUtils.isEmpty(story.longurl)) {
                String id = ((RelatedContentStoryView) v).getStoryId();

                Intent intent;
                intent = new Intent(getResources().getString(R.string.ACTION_RELATED_EXTERNAL_STORY_CLICKED));
                // The broadcast goes out before the browser is launched, so receivers still hear
                // about the click even if the activity start throws.
                intent.putExtra(getResources().getString(R.string.tag_related_content_story_id), id);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(story.longurl));
                context.startActivity(webIntent);
            }
        }
    }
}

/*
 * Shows a dimmed, title-less dialog with related content for one stock ticker, opened from a
 * story. newInstance throttles creation and passes the story id and ticker as arguments.
 * onCreateView finds the story in CacheManager (clipped or regular stories, depending on the host
 * activity), derives the company name, populates the header-and-stories view and, when the host
 * implements AdListener, asks it to fill the ad slot. While the dialog is resumed, a local
 * broadcast receiver turns "more stories" and "story clicked" actions into a request for the
 * related panel and then dismisses the dialog.
 */
package com.torlelor.bbwa.related;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.clippings.ClippingsActivity;
import com.torlelor.bbwa.customviews.AdViewFlipper;
import com.torlelor.bbwa.customviews.RelatedContentHeaderAndStoriesView;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.issue.AdListener;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Dialog showing related content for a stock ticker.
 */
public class RelatedContentDialogFragment extends DialogFragment {

    /**
     * Static, so the throttle covers every dialog instance in the process.
     */
    private static long lastShowTime;

    public static RelatedContentDialogFragment newInstance(String currentStoryId, String ticker) {
        long now = System.currentTimeMillis();
        // A call within 1500 ms of the last accepted one returns null. For example, a call
        // accepted at 10,000 ms followed by one at 11,200 ms gives 1,200 < 1,500, so the second
        // returns null and callers must handle a null fragment.
        if (now - lastShowTime < DELTA_DOUBLE_CLICK) {
            return null;   // this is to prevent that fragment dialog is shown twice
        }
        lastShowTime = now;

        RelatedContentDialogFragment f = new RelatedContentDialogFragment();

        Bundle args = new Bundle();
        args.putString(STORY_ARGS, currentStoryId);
        args.putString(TICKER_ARGS, ticker);
        f.setArguments(args);

        return f;
    }

    private String storyId; // this is the story from which the panel is opened.
    private String ticker; // This is the stock ticker for main item
    /**
     * Both are taken from the cached story in onCreateView and stay null when the story is
     * missing; they are passed to the host when the ad is set up and torn down.
     */
    private String section;
    private String companyName;
    /**
     * Set in onAttach, before onCreateView, to choose which cache the story is read from.
     */
    private boolean fromClippings;

    private AdListener adListener;
    private AdViewFlipper adViewFlipper;

    /**
     * Registered in onResume and unregistered in onPause, so these actions are handled only while
     * the dialog is in the foreground.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(RelatedContentDialogFragment.this.getString(
                    R.string.ACTION_RELATED_MORE_STORIES_FROM_DIALOG))) {

                showRelatedPanel(storyId, ticker, null);
                RelatedContentDialogFragment.this.dismiss();

            } else if (action.equals(RelatedContentDialogFragment.this.getString(
                    R.string.ACTION_RELATED_STORY_CLICKED_FROM_DIALOG))) {

                String relatedStoryId = intent.getStringExtra(
                        getResources().getString(R.string.tag_related_content_story_id));
                // A click that carries no story id is ignored, and the dialog stays open.
                if (!TextUtils.isEmpty(relatedStoryId)) {

                    showRelatedPanel(storyId, ticker, relatedStoryId);
                    RelatedContentDialogFragment.this.dismiss();
                }
            }
        }
    };

    private static final float DIALOG_ALPHA_DIM = 0.6f; // this is the translucent overlay for dialog
    private static final String STORY_ARGS = "storyid";
    private static final String TICKER_ARGS = "ticker";

    /**
     * 1.5 seconds expressed as 1500 ms, used by the throttle in newInstance.
     */
    private static final long DELTA_DOUBLE_CLICK = (long) (1.5 * 1000);

    public RelatedContentDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the arguments that newInstance puts in the Bundle.
        storyId = getArguments().getString(STORY_ARGS);
        ticker = getArguments().getString(TICKER_ARGS);

        // dialog does not have titles and setting style here will
        // remove background so need to set it to the layout on onCreateView
        int style = STYLE_NO_TITLE;
        int theme = android.R.style.Theme_Holo; // set theme to remove (remove arrow etc)
        setStyle(style, theme);
    }

    @Override
    public void onStart() {
        super.onStart();

        // dim out the main activity from above the dialog
        Window window = getDialog().getWindow();
        window.setWindowAnimations(R.style.RelatedContentFadeAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 0.6 sets how dark the activity behind becomes; FLAG_DIM_BEHIND is what makes dimAmount
        // apply.
        lp.dimAmount = DIALOG_ALPHA_DIM;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof AdListener) {
            adListener = (AdListener)activity;
        }

        fromClippings = activity instanceof ClippingsActivity;
    }

    @Override
    public void onDetach() {
        // Teardown passes the same section and company name used with setRelatedAd, then drops the
        // reference to the host.
        if (adListener != null) {
            adListener.destroyRelatedAd(section, companyName);
            adListener = null;
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared story container is reset and bound to this ticker before the views that may
        // read it are built.
        RelatedContentStoryContainer relatedContentStoryContainer = RelatedContentStoryContainer.getInstance();
        relatedContentStoryContainer.clear();
        relatedContentStoryContainer.setTicker(ticker);

        View view = inflater.inflate(R.layout.related_content_dialog_layout, container, false);
        RelatedContentHeaderAndStoriesView relatedContent = (RelatedContentHeaderAndStoriesView) view.findViewById(R.id.related_content_main_dialog_content);

        Story story = fromClippings ? CacheManager.getInstance(view.getContext()).getClippedStory(storyId) :
                CacheManager.getInstance(view.getContext()).getStory(storyId);

        // NOTE: the story may not be in the cache, so it can be null
        companyName = null;
        if (story != null) {
            section = story.section;
            if (story.publicCompanies != null) {
                List<String> companyNames = story.publicCompanies.getNames();
                List<String> indexes = story.publicCompanies.getStockIndexes();
                if (companyNames != null
                        && indexes != null) {
                    // Names and stock indexes are parallel lists, so the name at the position
                    // where the ticker matches is used. Text from the first "(" onward is cut when
                    // the "(" is not at position 0, e.g. "Acme Corp (NYSE)" becomes "Acme Corp "
                    // with its trailing space. A match with no name at that position leaves
                    // companyName null but still ends the loop.
                    for (int i = 0; i < indexes.size(); i++) {
                        if (indexes.get(i).equals(ticker)) {
                            if (companyNames.size() > i) {
                                companyName = companyNames.get(i);
                                int indexStartComment = companyName.indexOf("(");
                                if (indexStartComment > 0) {
                                    companyName = companyName.substring(0, indexStartComment);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        /* Sets time in local format */
        TextView relatedContentTime = (TextView) view.findViewById(R.id.related_content_dialog_time);
        Calendar cal = new GregorianCalendar();
        // The pattern "h:mm:ssaa" gives 12-hour time with an AM/PM marker, e.g. 3:05:09PM.
        relatedContentTime.setText(DateFormat.format("h:mm:ssaa", cal).toString());

        // Display the company name if available
        if (companyName != null) {
            TextView relatedContentTitle = (TextView) view.findViewById(R.id.related_content_dialog_title);
            relatedContentTitle.setText(companyName);
        }

        // Runs even when companyName is null, and the view still receives the ticker.
        relatedContent.populate(companyName, ticker, true);

        // set widths and heights of the dialog
        getDialog().getWindow()
                .setLayout((int) getResources().getDimension(R.dimen.related_content_dialog_width),
                            (int) getResources().getDimension(R.dimen.related_content_dialog_height));

        getDialog().setCanceledOnTouchOutside(true);

        adViewFlipper = (AdViewFlipper) view.findViewById(R.id.related_content_ad);
        // An ad is requested only when the layout has the slot and the host implements AdListener.
        if (adViewFlipper != null) {
            if (adListener != null) {
                adListener.setRelatedAd(adViewFlipper, section, companyName);
            }
        }

        // Analytics is logged only when the story was found, because the event needs its headline.
        if (story != null) {
            AnalyticsManager.logRelatedEvent(story.printHeadline, companyName, "Article", null);
        }

        return view;
    }

    @Override
    public void onPause() {
        // An IllegalArgumentException from unregistering is swallowed, so onPause still reaches
        // super.onPause().
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(
                getString(R.string.ACTION_RELATED_MORE_STORIES_FROM_DIALOG));
        filter.addAction(getString(R.string.ACTION_RELATED_STORY_CLICKED_FROM_DIALOG));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Asks the host for the ad again after a configuration change, with the same section and
        // company name.
        if (adViewFlipper != null) {
            if (adListener != null) {
                adListener.setRelatedAd(adViewFlipper, section, companyName);
            }
        }
    }

    private void showRelatedPanel(String storyId, String ticker, String selectedStoryId) {
        Intent intent = new Intent(getString(R.string.ACTION_RELATED_SHOW_RELATED_PANEL));
        intent.putExtra(getString(R.string.tag_story_id), storyId);
        intent.putExtra(getString(R.string.tag_related_content_ticker), ticker);
        // The selected story id is added only for a story click; "more stories" sends just the
        // story id and the ticker.
        if (!TextUtils.isEmpty(selectedStoryId)) {
            intent.putExtra(getString(R.string.tag_related_content_story_id), selectedStoryId);
        }
        Context ctx = getActivity();
        // The broadcast is skipped when the fragment is no longer attached to an activity.
        if (ctx != null) {
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        }
    }
}

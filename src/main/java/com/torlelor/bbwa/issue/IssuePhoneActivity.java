/*
 * Phone screen for one issue's table of contents, opened through the createIntent overloads with
 * an issue id, an optional story id and audio or click-source extras. onCreate, and onNewIntent
 * when the issue changes, call init, which rebuilds the layout and panel manager and starts
 * RequestTOCAsyncTask. That task loads the issue from the cache and maps each list position to its
 * section on a background thread. Its onPostExecute calls loadContent, which installs the TOC
 * fragment if the activity is visible and may then open the story screen or the media panel.
 * fetchingData is true while loading or when done, and false when loadContent ran while invisible,
 * which makes onResume finish the work.
 */
package com.torlelor.bbwa.issue;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.audio.PodcastManager;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.customviews.LoadingView;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.note.NoteUtils;
import com.torlelor.bbwa.panel.PanelManager;
import com.torlelor.bbwa.reader.ReaderManager;
import com.torlelor.bbwa.subscription.SubscriptionHelper;
import com.torlelor.bbwa.subscription.SubscriptionPreviewCheck;
import com.torlelor.bbwa.tooltips.TooltipManager;
import com.torlelor.bbwa.update.UpdateManager;

import java.util.ArrayList;

public class IssuePhoneActivity extends IssueBaseActivity implements IssueListener {
    /**
     * Static, so it is shared by every instance: setShouldEndActivity raises it and the next
     * instance to resume clears it and finishes itself.
     */
    private static boolean shouldEndActivity = false;
    /**
     * At most one load runs at a time: each place that starts a task first cancels and drops the
     * previous one, and onPostExecute sets this back to null when it finishes.
     */
    private RequestTOCAsyncTask requestTOCAsyncTask;
    /**
     * True means the next loadContent with a loaded issue installs a fresh TOC fragment; init and
     * the reload in onResume set it, and loadContent clears it after installing.
     */
    private boolean loadFragment;
    /**
     * Absolute TOC page position, with -1 for none; it is handed to the TOC fragment, picks the
     * section logged in loadTOCFragment and survives state saving.
     */
    private int currentPosition = -1;

    /**
     * Entry without a story, used for audio: fromAudio is false and the click source is null.
     */
    public static Intent createIntent(Context context, String issueId, boolean showAudioOnComplete) {
        return createIntent(context, issueId, null, showAudioOnComplete, false, null);
    }

    /**
     * Deep-link entry to a story inside the issue, with no audio flags.
     */
    public static Intent createIntent(Context context, String issueId, String storyId, String clickSource) {
        return createIntent(context, issueId, storyId, false, false, clickSource);
    }

    /**
     * The story id extra is written only when non-null, so a reader of the intent gets null for it
     * and treats the launch as no deep link.
     */
    public static Intent createIntent(Context context, String issueId, String storyId, boolean showAudioOnComplete, boolean fromAudio,
                                      String clickSource) {
        Intent intent = new Intent(context, IssuePhoneActivity.class);
        intent.putExtra(context.getString(R.string.tag_issue_id), issueId);
        if (storyId != null) {
            intent.putExtra(context.getString(R.string.tag_story_id), storyId);
        }
        intent.putExtra(context.getString(R.string.tag_show_audio_on_complete), showAudioOnComplete);
        intent.putExtra(context.getString(R.string.tag_from_audio), fromAudio);
        intent.putExtra(context.getString(R.string.tag_click_source), clickSource);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    protected static void setShouldEndActivity() {
        shouldEndActivity = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(getString(R.string.tag_current_position), currentPosition);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to -1, meaning no saved page, when the key is absent.
        currentPosition = savedInstanceState.getInt(getString(R.string.tag_current_position), -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty story id means the user is going straight to a story, so the subscription
        // preview and update checks are skipped.
        boolean isDeepLink = !TextUtils.isEmpty(storyId);
        if (!isDeepLink) {
            SubscriptionPreviewCheck.startIfNeeded(this);
            UpdateManager.requestUpdateInfo(this);
        }
        // Marked as fetching before the load starts, so the onResume that follows onCreate does
        // not start a second load.
        fetchingData = true;
        // Filled by prepareIssue inside the background task and later passed to the TOC adapter.
        storyIdsWithAllAudio = new ArrayList<>();
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String newIssueId = getIntent().getStringExtra(getString(R.string.tag_issue_id));
        storyId = getIntent().getStringExtra(getString(R.string.tag_story_id));
        boolean fromWidget = intent.getBooleanExtra(getString(R.string.tag_from_widget), false);
        // A different issue replaces the current one: the pending load is cancelled, the old
        // issue's cached content is deleted, state is reset to no page, and everything is rebuilt
        // by init. When issueId is still null this branch is skipped.
        if (issueId != null && !issueId.equals(newIssueId)) {
            if (requestTOCAsyncTask != null) {
                requestTOCAsyncTask.cancel(true);
                requestTOCAsyncTask = null;
            }
            CacheManager.getInstance(this).deleteCachedContent(issueId);
            issueId = newIssueId;
            issue = null;
            currentPosition = -1;
            PodcastManager pm = PodcastManager.getInstance();
            // Playback of the old issue stops only when it is playing or paused and is not clipped
            // audio.
            if ((pm.isPlaying() || pm.isPaused()) && !pm.isClippedAudio()) {
                pm.stopService();
            }
            showMenuItems = false;
            displayMenuItems(showMenuItems);
            init();
        } else if (storyId != null) {
            if (fromWidget) {
                String headline = intent.getStringExtra(getString(R.string.tag_article_headline));
                String issueDate = intent.getStringExtra(getString(R.string.tag_issue_date));
                if (!TextUtils.isEmpty(headline)) {
                    AnalyticsManager.logWidgetArticleEvent(headline, "Yes");
                } else {
                    AnalyticsManager.logWidgetCoverEvent(issueDate, "Yes");
                }
                AnalyticsManager.logIssueEvent("Issue Selected", issueDate, (issue != null) ? issue.title : "",
                        "issue.open");
                intent.removeExtra(getString(R.string.tag_from_widget));
            }
            boolean fromNewIssueNotification = intent.getBooleanExtra(getString(R.string.tag_from_new_issue_notification), false);
            if (fromNewIssueNotification && issue != null) {
                // While the issue is still loading, the extra is kept so that loadTOCFragment
                // logs the event once the issue is available.
                AnalyticsManager.logIssueEvent("Issue Selected", issue.date, issue.title,
                        "issue.open");
                intent.removeExtra(getString(R.string.tag_from_new_issue_notification));
            }
            Intent storyIntent = IssuePhoneStoryActivity.createIntent(this, issueId, storyId, showAudioOnComplete, clickSource);
            startActivity(storyIntent);
        } else if (fromWidget || showAudioOnComplete || fromAudio) {
            if (requestTOCAsyncTask != null) {
                requestTOCAsyncTask.cancel(true);
                requestTOCAsyncTask = null;
            }
            currentPosition = -1;
            init();
        }
    }

    /**
     * Runs on every new load, including issue switches, so the views and panel manager are
     * recreated each time and old references are replaced.
     */
    private void init() {
        setContentView(R.layout.issue_layout);
        loadingView = (LoadingView) findViewById(R.id.issue_loading_view);
        View panelContainer = findViewById(R.id.panel_container);
        View shadeOverlay = findViewById(R.id.shade_overlay);
        panelManager = new PanelManager(panelContainer, null, shadeOverlay);
        actionBarUpOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open panel's fragment may consume the up press; otherwise the user goes to
                // the cover flow screen and this activity finishes.
                if (panelManager.isDisplayed()) {
                    Fragment fragment = getPanelFragment();
                    if (fragment != null && fragment instanceof UpButtonListener && ((UpButtonListener) fragment).onUpPressed()) {
                        return;
                    }
                }
                Intent parentActivityIntent = CoverFlowActivity.createIntent(IssuePhoneActivity.this);
                startActivity(parentActivityIntent);
                finish();
                AnalyticsManager.logNavButtonEvent("Up");
                AnalyticsManager.cancelArticleOrSectionEventDelayed();
            }
        };
        actionBarCustomView.setOnClickListener(actionBarUpOnClickListener);
        actionBarCustomView.setBackgroundResource(R.drawable.list_selector_holo_light);
        // Forces the coming loadContent to install a new TOC fragment for the reloaded data.
        loadFragment = true;
        if (requestTOCAsyncTask != null) {
            requestTOCAsyncTask.cancel(true);
            requestTOCAsyncTask = null;
        }
        // Started with newIntent false, so onPostExecute records the issue as last accessed.
        requestTOCAsyncTask = new RequestTOCAsyncTask(false);
        requestTOCAsyncTask.execute();
    }

    @Override
    public void onPause() {
        // The current cached issue id is cleared while paused; the background task sets it again
        // only when it rebuilds the data.
        CacheManager.getInstance(this).setCurrentCachedIssueId(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish() is requested but the rest of onResume still runs.
        if (shouldEndActivity) {
            shouldEndActivity = false;
            finish();
        }
        // fetchingData false means loadContent earlier ran while invisible. With no story ids the
        // whole load is restarted; otherwise the already computed data is shown.
        if (!fetchingData) {
            if (storyIds == null || storyIds.size() == 0) {
                loadFragment = true;
                if (requestTOCAsyncTask != null) {
                    requestTOCAsyncTask.cancel(true);
                    requestTOCAsyncTask = null;
                }
                requestTOCAsyncTask = new RequestTOCAsyncTask(false);
                requestTOCAsyncTask.execute();
            } else {
                loadContent();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The issue's cached content is deleted when the activity is destroyed, matching the
        // deletion done on an issue switch.
        CacheManager.getInstance(this).deleteCachedContent(issueId);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AnalyticsManager.logNavButtonEvent("Back");
        // Back closes an open panel first and leaves the activity only when no panel is shown.
        if (panelManager.isDisplayed()) {
            hidePanel();
        } else {
            super.onBackPressed();
            AnalyticsManager.cancelArticleOrSectionEventDelayed();
        }
    }

    /**
     * Does nothing visible unless the activity is visible. In that case it clears fetchingData so
     * onResume retries. The loading view is marked successful even when the issue could not be
     * loaded.
     */
    private void loadContent() {
        if (activityVisible) {
            if (issue != null) {
                setTitle(issue.date, "", this.getResources().getColor(R.color.Black));
                boolean isDeepLink = !TextUtils.isEmpty(storyId);
                if (loadFragment) {
                    // The fragment is told it is a deep link also for audio entries, which changes
                    // the section logged in loadTOCFragment.
                    loadTOCFragment(isDeepLink || showAudioOnComplete || fromAudio);
                    loadFragment = false;
                }
                if (isDeepLink) {
                    Intent storyIntent = IssuePhoneStoryActivity.createIntent(this, issueId, storyId, showAudioOnComplete, clickSource);
                    startActivity(storyIntent);
                } else if (showAudioOnComplete) {
                    // The media panel opens after 200 ms; the flag and its extra are cleared so a
                    // later reload does not open it again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMediaPanel(true);
                        }
                    }, 200);
                    showAudioOnComplete = false;
                    Intent intent = getIntent();
                    intent.removeExtra(getString(R.string.tag_show_audio_on_complete));
                }
            }
            loadingView.success();
            // Marks the work as done so onResume does not repeat it.
            fetchingData = true;
        } else {
            fetchingData = false;
        }
    }

    /**
     * Builds the TOC fragment from the computed position lists and logs analytics. Widget and
     * new-issue-notification events are logged once, and their extras are removed afterwards.
     * Called only from loadContent, after issue has been checked for null.
     */
    private void loadTOCFragment(boolean isDeepLink) {
        TOCFragment tocFragment = TOCFragment.newInstance(issueId, isDeepLink, currentPosition);
        HighlightsPhoneAdapter tocAdapter = new HighlightsPhoneAdapter(issue, storyIds, headerPositions, sectionIndexForAllPositions,
                storyIdsWithAllAudio);
        tocFragment.setPhoneTOCAdapter(tocAdapter);
        loadFragmentInMainView(tocFragment, false);
        Intent intent = getIntent();
        boolean fromWidget = intent.getBooleanExtra(getString(R.string.tag_from_widget), false);
        if (fromWidget) {
            String headline = intent.getStringExtra(getString(R.string.tag_article_headline));
            String issueDate = intent.getStringExtra(getString(R.string.tag_issue_date));
            if (!TextUtils.isEmpty(headline)) {
                AnalyticsManager.logWidgetArticleEvent(headline, "Yes");
            } else {
                AnalyticsManager.logWidgetCoverEvent(issueDate, "Yes");
            }
            AnalyticsManager.logIssueEvent("Issue Selected", issueDate, (issue != null) ? issue.title : "",
                    "issue.open");
            intent.removeExtra(getString(R.string.tag_from_widget));
        }
        boolean fromNewIssueNotification = intent.getBooleanExtra(getString(R.string.tag_from_new_issue_notification), false);
        if (fromNewIssueNotification) {
            AnalyticsManager.logIssueEvent("Issue Selected", issue.date, issue.title,
                    "issue.open");
            intent.removeExtra(getString(R.string.tag_from_new_issue_notification));
        }
        boolean isPageViewEventDelayed;
        if (isDeepLink) {
            isPageViewEventDelayed = AnalyticsManager.logSectionEventDelayed("Highlights",
                    fromAudio ? "Section By Audio" : "Section By Swipe", null, issue.date, issue.title,
                    "click");
        } else {
            // Position 1 logs Cover with an ad when cover ad parameters exist and Highlights
            // otherwise; position 2 logs Highlights; any other value, including -1 and 0, logs
            // Cover.
            switch (currentPosition) {
                case 1:
                    boolean hasCoverAd = ReaderManager.getInstance(this).getPhoneCoverAdParams() != null;
                    if (hasCoverAd) {
                        isPageViewEventDelayed = AnalyticsManager.logSectionEventDelayed("Cover",
                                "Section By Ad", "Quarterly", issue.date, issue.title, "click");
                    } else {
                        isPageViewEventDelayed = AnalyticsManager.logSectionEventDelayed("Highlights",
                                "Section By Swipe", null, issue.date, issue.title, "click");
                    }
                    break;
                case 2:
                    isPageViewEventDelayed = AnalyticsManager.logSectionEventDelayed("Highlights",
                            "Section By Swipe", null, issue.date, issue.title, "click");
                    break;
                default:
                    isPageViewEventDelayed = AnalyticsManager.logSectionEventDelayed("Cover",
                            "Section By Swipe", null, issue.date, issue.title, "click");
            }
        }
        // The page view is logged only when the section event was queued as delayed.
        if (isPageViewEventDelayed) {
            AnalyticsManager.logPageViewEventDelayed(issue.date);
        }
        AnalyticsManager.logPageAccessEvent(issue.date, issue.title, "click");
    }

    @Override
    public void loadTOC(String tocTag, boolean displayTOC, boolean createNew,
                        TOCSource source) {
        /* Not implemented */
    }

    @Override
    public void loadStory(String storyId, String sectionName, String clickSource) {
        /* Not implemented */
    }

    /**
     * Always null in this activity.
     */
    @Override
    public String getDisplayedStoryId() {
        return null;
    }

    @Override
    public String getDisplayedSectionName() {
        return null;
    }

    @Override
    public void onFontChanged(boolean isTOC) {
        /* Not Applicable */
    }

    /**
     * The tooltip appears only for the Highlights section (case-insensitive) and a valid
     * subscription: the highlights tooltip when NoteUtils is initialized, else the audio one.
     */
    @Override
    public void onPageSelected(Story story, String sectionName, int positionInSection, int pageIndex) {
        if (sectionName != null && sectionName.equalsIgnoreCase("Highlights")) {
            boolean isSubscriptionValid = SubscriptionHelper.isSubscriptionValid(ConfigManager.getInstance(this));
            if (isSubscriptionValid) {
                TooltipManager tm = TooltipManager.getInstance();
                if (NoteUtils.isInitialized()) {
                    tm.show(this, TooltipManager.HIGHLIGHTS);
                } else {
                    tm.show(this, TooltipManager.AUDIO);
                }
            }
        }
    }

    /**
     * Clearing storyId stops a later loadContent or resume from forwarding to the story screen
     * again; the menu is redrawn only when its visibility changes.
     */
    @Override
    public void onTOCPageSelected(int absolutePosition, boolean enableMenuItems) {
        currentPosition = absolutePosition;
        storyId = null;
        if (showMenuItems != enableMenuItems) {
            showMenuItems = enableMenuItems;
            displayMenuItems(showMenuItems);
        }
    }

    /**
     * Background loader: doInBackground fills the issue, story ids and position tables on the
     * instance fields, and onPostExecute shows them on the main thread.
     */
    private class RequestTOCAsyncTask extends AsyncTask<String, Void, Void> {
        /**
         * When true, the last-accessed time is not updated; every task created here passes false.
         */
        private boolean newIntent;

        protected RequestTOCAsyncTask(boolean newIntent) {
            this.newIntent = newIntent;
        }

        @Override
        protected Void doInBackground(String... params) {
            // The cache is initialized even when the task was cancelled, before the rebuild check
            // below.
            CacheManager.getInstance(IssuePhoneActivity.this).initialize();
            // The data is rebuilt only when some piece is missing or belongs to another issue.
            // Instance fields that are already filled (e.g. on resume) are reused as they stand.
            if (!this.isCancelled() && (issue == null || !TextUtils.equals(issueId, issue.id) || storyIds == null || headerPositions == null || sectionIndexForAllPositions == null)) {
                issue = CacheManager.getInstance(IssuePhoneActivity.this).getIssue(issueId);
                storyIds = ReaderManager.getInstance(IssuePhoneActivity.this).prepareIssue(issue, storyIdsWithAllAudio, false);
                if (issue != null && issue.id != null && issue.sections != null) {
                    CacheManager.getInstance(IssuePhoneActivity.this).setCurrentCachedIssueId(issue.id);
                    // One row per story plus one header row per section.
                    int adapterViewCount = storyIds.size() + issue.sections.size();
                    headerPositions = new ArrayList<>();
                    sectionIndexForAllPositions = new ArrayList<>();
                    int sectionIndex;
                    // Each section takes items + 1 positions, header first. Example with sections
                    // of 2 and 3 items and 5 stories: the count is 7, headers are [0, 3] and
                    // section indices are [0, 0, 0, 1, 1, 1, 1]. At position 3 the first running
                    // total is 3, so it is the second header; position 4 passes 3 and stops in the
                    // second section at total 7.
                    for (int position = 0; position < adapterViewCount; position++) {
                        if (position != 0) {
                            sectionIndex = -1;
                            int sectionTotal = 0;
                            for (Issue.Section section : issue.sections) {
                                sectionIndex++;
                                // A section with null items adds no positions, but the index still
                                // counts past it.
                                if (section.items == null) {
                                    continue;
                                }
                                // The +1 is the section's header row.
                                int sectionLength = section.items.size() + 1;
                                sectionTotal += sectionLength;
                                // A position equal to the running total is the first row after
                                // this section, which is the next section's header, so the index
                                // moves one further.
                                if (position == sectionTotal) {
                                    sectionIndex++;
                                    headerPositions.add(position);
                                    break;
                                } else if (position <= sectionTotal) {
                                    break;
                                }
                            }
                            // A position past every section keeps the index of the last section
                            // checked.
                            sectionIndexForAllPositions.add(sectionIndex);
                        } else {
                            sectionIndex = 0;
                            headerPositions.add(position);
                            sectionIndexForAllPositions.add(sectionIndex);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            if (!newIntent) {
                CacheManager.getInstance(IssuePhoneActivity.this).updateIssueLastAccessed(issueId);
            }
            loadContent();
            // fromAudio is handled once: both the field and its intent extra are cleared so later
            // loads do not treat the entry as from audio.
            if (fromAudio) {
                fromAudio = false;
                Intent intent = IssuePhoneActivity.this.getIntent();
                intent.removeExtra(getString(R.string.tag_from_audio));
            }
            // Clears the reference so onNewIntent, init and onResume see no pending task to
            // cancel.
            requestTOCAsyncTask = null;
        }
    }
}

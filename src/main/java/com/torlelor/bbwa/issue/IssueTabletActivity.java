/*
 * Shows one magazine issue on a tablet as swipeable table-of-contents (TOC) pages and story pages,
 * with a tab bar, a drawer, clipping, notes, audio and analytics. Each start, configuration change
 * or new intent runs init(), which wires the toolbar buttons and starts a background task. That
 * task loads the issue from CacheManager and builds portrait and landscape page lists plus the
 * drawer's header and section tables. When it finishes, refreshIssue() picks the story or TOC view
 * to show from screenMode, storyId and currentSection. Those three fields, with
 * currentPositionInSection, are the navigation state that loadStory(), loadTOC(), onPageSelected()
 * and the back and up handlers read and rewrite.
 */
package com.torlelor.bbwa.issue;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.ads.DfpInterstitialAdManager;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.audio.PodcastManager;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.customviews.CustomToast;
import com.torlelor.bbwa.customviews.LoadingView;
import com.torlelor.bbwa.customviews.TabView;
import com.torlelor.bbwa.customviews.TabsContainer;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.note.NoteUtils;
import com.torlelor.bbwa.panel.PanelManager;
import com.torlelor.bbwa.reader.PageContent;
import com.torlelor.bbwa.reader.ReaderManager;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.subscription.SubscriptionHelper;
import com.torlelor.bbwa.subscription.SubscriptionPreviewCheck;
import com.torlelor.bbwa.tooltips.TooltipManager;
import com.torlelor.bbwa.update.UpdateManager;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;

public class IssueTabletActivity extends IssueBaseActivity implements View.OnClickListener, IssueListener {
    private final String TAG = IssueTabletActivity.class.getSimpleName();

    /**
     * True between a configuration change and the end of the reload it starts; while set,
     * loadStory() and loadTOC() skip their analytics calls so that a rotation is not logged as a
     * new view.
     */
    private boolean configChanged;

    private TabsContainer tabsContainer;
    private View coverImageContainer;
    private View tabsSeparator;
    /**
     * Filled by ReaderManager.getTOCContents() together with leadStories, and passed unchanged to
     * every TOCTabletAdapter.
     */
    private ArrayList<Integer> sectionColorsForLeadStories;

    /**
     * The list currently shown, pointing at either the portrait or the landscape list below; the
     * background tasks repoint it after checking BusinessweekApplication.isPortrait().
     */
    private ArrayList<PageContent> tocContents;
    private ArrayList<PageContent> tocPortraitContents;
    private ArrayList<PageContent> tocLandscapeContents;
    private ArrayList<Story> leadStories;

    /**
     * Same scheme as tocContents: points at the portrait or landscape story list and is handed to
     * each new StoryFragment.
     */
    private ArrayList<PageContent> storyContents;
    private ArrayList<PageContent> storyPortraitContents;
    private ArrayList<PageContent> storyLandscapeContents;

    /**
     * At most one load runs at a time: init() and onNewIntent() cancel and drop any pending task
     * before starting another, and the task clears this field itself when it completes.
     */
    private RequestTOCAndStoriesAsyncTask requestTOCAndStoriesAsyncTask;
    /**
     * Zero-based index of the page inside currentSection; it is saved with the instance state,
     * reset to 0 on tab clicks and on a new cover intent, and updated by onPageSelected().
     */
    private int currentPositionInSection;

    /**
     * Builds an intent that opens an issue at its default page; with showAudioOnComplete the TOC
     * tab extra is forced, and refreshIssue() later opens the media panel once.
     */
    public static Intent createIntent(Context context, String tabletIssueId, boolean showAudioOnComplete) {
        Intent intent = new Intent(context, IssueTabletActivity.class);
        intent.putExtra(context.getString(R.string.tag_issue_id), tabletIssueId);
        intent.putExtra(context.getString(R.string.tag_show_audio_on_complete), showAudioOnComplete);

        // Opening with the audio player always lands on the Highlights page
        if (showAudioOnComplete) {
            intent.putExtra(context.getString(R.string.tag_toc_tab), "Highlights");
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        return intent;
    }

    /**
     * Builds an intent that opens a single story; sourceType is carried as the click source for
     * article analytics.
     */
    public static Intent createIntent(Context context, String tabletIssueId, String storyId, String sourceType) {
        Intent intent = new Intent(context, IssueTabletActivity.class);
        intent.putExtra(context.getString(R.string.tag_issue_id), tabletIssueId);
        intent.putExtra(context.getString(R.string.tag_story_id), storyId);
        intent.putExtra(context.getString(R.string.tag_click_source), sourceType);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        return intent;
    }

    /**
     * contentId is stored as the story id when isSectionContent is false, or as the TOC tab name
     * when it is true; a null contentId adds neither, so the issue opens on its default page.
     */
    public static Intent createIntent(Context context, String issueId, String contentId, boolean isSectionContent, boolean showAudioOnComplete, boolean fromAudio) {
        Intent intent = new Intent(context, IssueTabletActivity.class);
        intent.putExtra(context.getString(R.string.tag_issue_id), issueId);
        intent.putExtra(context.getString(R.string.tag_show_audio_on_complete), showAudioOnComplete);
        intent.putExtra(context.getString(R.string.tag_from_audio), fromAudio);
        if (contentId != null) {
            if (!isSectionContent) {
                intent.putExtra(context.getString(R.string.tag_story_id), contentId);
            } else {
                intent.putExtra(context.getString(R.string.tag_toc_tab), contentId);
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        return intent;
    }

    /**
     * Keeps the navigation position so that a recreated activity returns to the same section,
     * story and page.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(getString(R.string.tag_toc_tab), currentSection);
        outState.putString(getString(R.string.tag_story_id), storyId);
        outState.putInt(getString(R.string.tag_position_in_section), currentPositionInSection);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentSection = savedInstanceState.getString(getString(R.string.tag_toc_tab));
        storyId = savedInstanceState.getString(getString(R.string.tag_story_id));
        currentPositionInSection = savedInstanceState.getInt(getString(R.string.tag_position_in_section));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crittercism.leaveBreadcrumb("IssueTabletActivity.onCreate(): IssueId=" + issueId);

        SubscriptionPreviewCheck.startIfNeeded(this);
        UpdateManager.requestUpdateInfo(this);

        // Set before the first load so that the first onResume() does not call refreshIssue(); the
        // background task started by init() does that instead.
        fetchingData = true;
        storyIdsWithAllAudio = new ArrayList<>();

        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the current cached issue id while paused; the load task sets it again when it
        // runs after init().
        CacheManager.getInstance(this).setCurrentCachedIssueId(null);

        // A failed unregister is only logged, so a pause without a matching registration does not
        // crash the activity.
        try {
            LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext())
                    .unregisterReceiver(broadcastReceiver);
        }catch (IllegalArgumentException e){
            DebugUtils.Log.i(TAG, "Receiver already unregistered.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered here and removed in onPause(), so clip updates are only
        // handled while the activity is in the foreground.
        IntentFilter intentFilter = new IntentFilter(BusinessweekApplication.getInstance().getString(R.string.ACTION_CLIPPINGS_UPDATED));
        LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance()).registerReceiver(broadcastReceiver, intentFilter);

        // fetchingData is false only after refreshIssue() ran while the activity was hidden, so
        // the skipped display is done now.
        if (!fetchingData) {
            refreshIssue(false);
        }

        setStoryClipStatus();
    }

    /**
     * Rebuilds the whole screen: the layout, the panel manager and every button listener, then
     * starts the background load. It runs from onCreate(), after each configuration change and
     * when a different issue or the cover is requested, so it must be safe to call repeatedly.
     */
    protected void init() {
        setContentView(R.layout.issue_layout);

        loadingView = (LoadingView) findViewById(R.id.issue_loading_view);

        View panelContainer = findViewById(R.id.panel_container);
        View shadeOverlay = findViewById(R.id.shade_overlay);
        panelManager = new PanelManager(panelContainer, findViewById(R.id.side_panel), shadeOverlay, findViewById(R.id.large_side_panel));

        destroyAds();

        coverImageContainer = findViewById(R.id.issue_cover_image_container);
        tabsSeparator = findViewById(R.id.tabs_separator);
        tabsContainer = (TabsContainer) findViewById(R.id.tabs_container);

        final Intent intent = getIntent();
        String tabExtraTag = BusinessweekApplication.getInstance().getString(R.string.tag_toc_tab);
        // The tab extra is removed after it is read, so a later init() on rotation keeps the
        // section the user moved to instead of jumping back to the intent's tab.
        if (intent != null && intent.hasExtra(tabExtraTag)) {
            currentSection = intent.getStringExtra(tabExtraTag);
            intent.removeExtra(tabExtraTag);
        }

        // Up navigation has three levels. A normal story, or story mode without a story id, goes
        // to the current section's TOC. A promoted story, or a section TOC other than Cover or
        // Highlights, goes to Highlights. Anything else leaves for CoverFlowActivity.
        actionBarUpOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Story story = CacheManager.getInstance(IssueTabletActivity.this).getStory(storyId);
                if (((storyId == null) && (screenMode == SCREEN_MODE.STORY_MODE)) || (story != null && !story.isPromoted)) {
                    // Pressing on up goes to TOC
                    if (visiblePanel != VISIBLE_PANEL.NO_PANEL) {
                        hidePanel();
                    }

                    loadTOC(currentSection, true, true);
                } else if ((story != null && story.isPromoted) ||
                        ((screenMode == SCREEN_MODE.TOC_MODE) && (currentSection != null)
                        && (!currentSection.equals("Cover")) && !currentSection.equals("Highlights"))) {
                    // Promoted story or a section TOC other than Cover/Highlights
                    // Pressing on up goes to Highlights TOC
                    if (visiblePanel != VISIBLE_PANEL.NO_PANEL) {
                        hidePanel();
                    }

                    loadTOC("Highlights", true, true);
                } else {
                    // Already in Highlights TOC
                    // Pressing on up goes up to CoverFlowActivity
                    Intent parentActivityIntent = CoverFlowActivity.createIntent(IssueTabletActivity.this);
                    startActivity(parentActivityIntent);
                    finish();

                    // cancel article or section events
                    AnalyticsManager.cancelArticleOrSectionEventDelayed();
                }

                AnalyticsManager.logNavButtonEvent("Up");
            }
        };
        actionBarCustomView.setOnClickListener(actionBarUpOnClickListener);
        actionBarCustomView.setBackgroundResource(R.drawable.list_selector_holo_light);

        final ImageView clippingsButton = (ImageView)findViewById(R.id.clippings_button);

        /** OnClickListener for clipping articles */
        clippingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Story story = CacheManager.getInstance(IssueTabletActivity.this).getStory(storyId);
                if (story != null) {
                    boolean showingDeleteDialog = false;
                    // An already clipped story that has a note is not unclipped directly; the
                    // delete dialog handles it, and the analytics and cache update below are
                    // skipped.
                    if (story.hasClipped) {
                        Story clippedStory = CacheManager.getInstance(IssueTabletActivity.this).getClippedStory(storyId);
                        if (clippedStory != null && clippedStory.hasNote) {
                            displayDeleteClippingDialog();
                            showingDeleteDialog = true;
                        } else {
                            CustomToast.createStyledToast(IssueTabletActivity.this, getString(R.string.article_unclipped_message), false);

                            clippingsButton.setSelected(false);
                        }
                    } else {
                        CustomToast.createStyledToast(IssueTabletActivity.this, getString(R.string.article_clipped_message), false);

                        clippingsButton.setSelected(true);
                    }

                    if (!showingDeleteDialog) {
                        // The label is chosen from hasClipped before processStoryClipped() runs,
                        // so it names the action just taken: a story that was clipped logs
                        // "Unclipped".
                        AnalyticsManager.logClippingEvent(story.hasClipped ? "Unclipped" : "Clipped", story.id, story.printHeadline, story.pubDate, story.section, story.authors, issue.date, issue.title, story.hasClipped ? "clip.removed" : "clip.add");
                        CacheManager.getInstance(IssueTabletActivity.this).processStoryClipped(storyId, false);
                    }
                }
            }
        });

        /** OnClickListener for font scale (Font) */
        (findViewById(R.id.font_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontPanel();
            }
        });

        /** OnClickListener for Share intent */
        (findViewById(R.id.share_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareOptions();
            }
        });

        /** OnClickListener for displaying related publicCompanies */
        (findViewById(R.id.related_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (storyId != null) {
                    Story story = CacheManager.getInstance(IssueTabletActivity.this).getStory(storyId);
                    if (story != null) {
                        // The related panel opens only when the story lists at least one stock
                        // index; otherwise the tap does nothing.
                        if (story.publicCompanies != null && story.publicCompanies.getStockIndexes() != null
                                && story.publicCompanies.getStockIndexes().size() > 0)  {
                            showRelatedPanel(storyId, false);
                        }
                    }
                }
            }
        });

        /** OnClickListener for Note */
        (findViewById(R.id.note_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storyId != null) {
                    Story story = CacheManager.getInstance(IssueTabletActivity.this).getStory(storyId);
                    if (story != null) {
                        showNotePanel(story.issueId, storyId);
                    }
                }
            }
        });


        // A load still running from an earlier init() is cancelled first, so two tasks never write
        // the shared page lists at the same time.
        if (requestTOCAndStoriesAsyncTask != null) {
            requestTOCAndStoriesAsyncTask.cancel(true);
            requestTOCAndStoriesAsyncTask = null;
        }

        requestTOCAndStoriesAsyncTask = new RequestTOCAndStoriesAsyncTask(false);
        requestTOCAndStoriesAsyncTask.execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Crittercism.leaveBreadcrumb("IssueTabletActivity.onConfigurationChanged()");

        // Panels are closed before the rebuild because init() replaces the layout that holds them.
        hidePanel(true, true);

        int postDelayed = 0;
        // On API 19 and later, while the activity is not visible, the rebuild is posted 10 ms
        // later instead of on the next handler turn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !activityVisible) {
            postDelayed = 10;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                configChanged = true;

                init();
            }
        }, postDelayed);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The new issue id is read from the incoming intent and compared with the current issueId
        // below to decide between reloading in place and switching issues.
        String newIssueId = intent.getStringExtra(getString(R.string.tag_issue_id));
        Crittercism.leaveBreadcrumb("IssueTabletActivity.onNewIntent(): NewIssueId=" + newIssueId);

        boolean isIssuesCover = false;

        // The story id is read from getIntent(), which super.onNewIntent has set to the new intent.
        storyId = getIntent().getStringExtra(getString(R.string.tag_story_id));
        if (storyId != null) {
            screenMode = SCREEN_MODE.STORY_MODE;
        } else {
            screenMode = SCREEN_MODE.TOC_MODE;

            // A story-less intent with no TOC tab means "open at the cover", so the section and
            // page position are reset to the first cover page.
            if (intent.getStringExtra(getString(R.string.tag_toc_tab)) == null) {
                currentSection = "Cover";
                currentPositionInSection = 0;

                isIssuesCover = true;
            } else {
                currentSection = intent.getStringExtra(getString(R.string.tag_toc_tab));
            }
        }

        if (requestTOCAndStoriesAsyncTask != null) {
            requestTOCAndStoriesAsyncTask.cancel(true);
            requestTOCAndStoriesAsyncTask = null;
        }

        // Same issue (or none loaded yet): a cover request rebuilds everything through init().
        // Otherwise only the data task runs again, with newIntent set, which skips the
        // last-accessed update and makes refreshIssue() load the TOC with scrolling to the current
        // position.
        if (issueId == null || issueId.equals(newIssueId)) {
            if(isIssuesCover){
                init();
            }else {
                loadingView.setLoading();
                requestTOCAndStoriesAsyncTask = new RequestTOCAndStoriesAsyncTask(true);
                requestTOCAndStoriesAsyncTask.execute();
            }
        } else {
            // Delete the currently viewed cached issue
            CacheManager.getInstance(this).deleteCachedContent(issueId);

            // A different issue has been requested
            issueId = newIssueId;

            // Make sure it goes through to "request the issue data" chain
            issue = null;

            // Stop audio of the previous issue unless it is clipped audio
            PodcastManager podcastManager = PodcastManager.getInstance();
            // Audio from the previous issue is stopped only while it is playing or paused and not
            // clipped audio, so clipped audio keeps playing across issues.
            if ((podcastManager.isPlaying() || podcastManager.isPaused()) && !podcastManager.isClippedAudio()) {
                podcastManager.stopService();
            }

            // Hide menu until issue is loaded
            showMenuItems = false;
            displayMenuItems(showMenuItems);

            // Re-initialize the issue
            init();
        }
    }

    /**
     * Displays the loaded issue; called from onResume() and after the issue data has been loaded
     */
    private void refreshIssue(boolean newIntent) {
        // Only refresh while visible, otherwise it is done in onResume()
        if (activityVisible) {
            // Applies the loaded issue to the screen. Widget and notification extras are logged
            // once and then removed, so a later refresh does not log them again. The tab bar is
            // rebuilt, the story or TOC view is chosen, and the drawer adapter is replaced if the
            // drawer is open. When the activity is hidden, fetchingData is set to false so that
            // onResume() repeats this work.
            if (issue != null) {
                Intent intent = getIntent();

                boolean fromWidget = intent.getBooleanExtra(getString(R.string.tag_from_widget), false);
                if (fromWidget) {
                    String articleHeadline = intent.getStringExtra(getString(R.string.tag_article_headline));
                    String issueDate = intent.getStringExtra(getString(R.string.tag_issue_date));

                    if (!TextUtils.isEmpty(articleHeadline)) {
                        AnalyticsManager.logWidgetArticleEvent(articleHeadline, "Yes");
                    } else {
                        AnalyticsManager.logWidgetCoverEvent(issueDate, "Yes");
                    }

                    AnalyticsManager.logIssueEvent("Issue Selected", issueDate, (issue != null ? issue.title : ""), "issue.open");

                    intent.removeExtra(getString(R.string.tag_from_widget));
                }

                boolean fromNewIssueNotification = intent.getBooleanExtra(getString(R.string.tag_from_new_issue_notification), false);
                if (fromNewIssueNotification) {
                    AnalyticsManager.logIssueEvent("Issue Selected", issue.date, issue.title, "issue.open");

                    intent.removeExtra(getString(R.string.tag_from_new_issue_notification));
                }

                TextView issueDate = (TextView) findViewById(R.id.issue_date);
                issueDate.setText(issue.date);

                int actionbarHeight = 0;
                // The tab bar is given the action bar height only in landscape; in portrait it
                // gets 0.
                if (BusinessweekApplication.isLandscape()) {
                    actionbarHeight = getActionBar().getHeight();
                }
                tabsContainer.initTabBar(issue, actionbarHeight, this);

                if (screenMode == SCREEN_MODE.STORY_MODE) {
                    // Story mode falls back in order: the story itself if the issue contains it, a
                    // section-only story page when there is no story id but a section is known,
                    // and otherwise the TOC of currentSection.
                    if ( validStoryIdFromIssue( issueId, storyId ) ) {
                        // Load the story
                        loadStory(storyId, null, clickSource);
                    } else if ((storyId == null) && (currentSection != null)) {
                        // Load the story without story Id
                        loadStory(null, currentSection, clickSource);
                    } else {
                        // Load the TOC
                        loadTOC(currentSection, newIntent, true);
                    }
                } else {
                    // Load the TOC
                    loadTOC(currentSection, newIntent, true);
                }

                // The 200 ms delay lets the TOC or story view be attached before the media panel
                // opens; the flag and extra are cleared so the panel opens only once per intent.
                if (showAudioOnComplete) {
                    // Open the audio panel shortly after the issue is shown
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMediaPanel(true);
                        }
                    }, 200);

                    showAudioOnComplete = false;
                    intent.removeExtra(getString(R.string.tag_show_audio_on_complete));
                }

                if (panelManager.isDisplayed()) {
                    FragmentManager fm = getFragmentManager();
                    if (panelManager.isDisplayingFragment(fm, TOCDrawerFragment.class.getSimpleName())) {
                        TOCDrawerFragment tocDrawerFragment = (TOCDrawerFragment) fm.findFragmentByTag(TOCDrawerFragment.class.getSimpleName());
                        tocDrawerFragment.setDrawerAdapter(new TOCDrawerAdapter(issue, storyIds, headerPositions, sectionIndexForAllPositions, storyIdsWithAllAudio, storyId));
                    }
                }
            }

            loadingView.success();
            fetchingData = true;
        } else {
            fetchingData = false;
        }
    }

    /**
     * Checks whether the given story belongs to the given issue
     */
    private boolean validStoryIdFromIssue(String issueId, String storyId){
        // True only when the cache has an ordered story id list for the issue and it contains
        // storyId; a null issueId or a missing list gives false.
        boolean isStoryFromTheIssue = false;

        if ( (issueId != null) && (CacheManager.getInstance(this).getOrderedStoryIds(issueId, true) != null)
                && (CacheManager.getInstance(this).getOrderedStoryIds(issueId, true).contains(storyId)) ){
            isStoryFromTheIssue = true;
        }

        return isStoryFromTheIssue;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clip changes made elsewhere refresh the clip button state; if the broadcast says the
            // podcast stopped, the media icon animation is also updated.
            String action = intent.getAction();
            if (action.equals(context.getString(R.string.ACTION_CLIPPINGS_UPDATED))) {
                boolean wasPodcastStopped = intent.getBooleanExtra(context.getString(R.string.tag_podcast_stopped), false);
                if (wasPodcastStopped) {
                    updateMediaIconAnimation();
                }
                setStoryClipStatus();
            }
        }
    };
    
    /**
     * Builds two parallel lists for the TOC drawer: the indexes of header rows, and the section
     * index for every row. Rows 0 and 1 are always headers with section 0. For later rows the loop
     * adds items+1 per section and marks a header where i-1 lands exactly on a running total.
     * Example: sections of 2 and 3 items with 5 story ids give 8 rows, headers at 0, 1 and 4, and
     * section indexes 0,0,0,0,1,1,1,1.
     */
    private void getTOCDrawerData() {
        headerPositions = new ArrayList<>();
        sectionIndexForAllPositions = new ArrayList<>();
        int totalPositions = storyIds.size() + issue.sections.size() + 1;
        int sectionIndex = 0;
        for (int i = 0; i < totalPositions; i++) {
            if (i == 0 || i == 1) {
                headerPositions.add(i);
                sectionIndexForAllPositions.add(sectionIndex);
            } else {
                // Reset to -1 so that the first pre-increment in the loop gives index 0 for the
                // first section; if i-1 passes every total without a break, the last section's
                // index is kept.
                sectionIndex = -1;
                int pos = 0;
                for (Issue.Section section : issue.sections) {
                    sectionIndex++;
                    pos += section.items.size() + 1;
                    if (i - 1 == pos) {
                        sectionIndex++;
                        headerPositions.add(i);
                        break;
                    } else if (i - 1 <= pos) {
                        break;
                    }
                }
                sectionIndexForAllPositions.add(sectionIndex);
            }
        }
    }

    /**
     * Loads the issue and derives every page list off the main thread, then shows the result on
     * the main thread. newIntent is passed on to refreshIssue() and also decides whether the
     * issue's last-accessed time is updated.
     */
    private class RequestTOCAndStoriesAsyncTask extends AsyncTask<String, Void, Void> {
        boolean newIntent;
        private String startingIssueId;

        protected RequestTOCAndStoriesAsyncTask(boolean newIntent) {
            this.newIntent = newIntent;
        }

        @Override
        protected Void doInBackground(String... params) {
            // The issue id is captured at the start so onPostExecute() can ignore a result that
            // finished after onNewIntent() switched to another issue.
            startingIssueId = issueId;

            CacheManager.getInstance(IssueTabletActivity.this).initialize();

            if (!isCancelled()) {
                // Issue data is rebuilt only while some derived list is missing or belongs to
                // another issue; a rerun after a configuration change reuses the lists and only
                // picks the orientation below.
                if ((issue == null) || !TextUtils.equals(issueId, issue.id) || (storyIds == null) || (leadStories == null) || (sectionColorsForLeadStories == null) || (headerPositions == null) || (sectionIndexForAllPositions == null)
                        || (tocPortraitContents == null) || (tocLandscapeContents == null)) {
                    // Get issue data from the appropriate issue
                    issue = CacheManager.getInstance(IssueTabletActivity.this).getIssue(issueId);
                    storyIds = ReaderManager.getInstance(IssueTabletActivity.this).prepareIssue(issue, storyIdsWithAllAudio, false);

                    // The derived lists are built only for an issue with an id and sections;
                    // otherwise they stay as they were, and refreshIssue() shows nothing while
                    // issue is null.
                    if ((issue != null) && (issue.id != null) && (issue.sections != null)) {
                        CacheManager.getInstance(IssueTabletActivity.this).setCurrentCachedIssueId(issue.id);

                        tocPortraitContents = new ArrayList<>();
                        tocLandscapeContents = new ArrayList<>();
                        leadStories = new ArrayList<>();
                        sectionColorsForLeadStories = new ArrayList<>();
                        ReaderManager.getInstance(IssueTabletActivity.this).getTOCContents(issue, tocPortraitContents, tocLandscapeContents, leadStories, sectionColorsForLeadStories);

                        storyPortraitContents = ReaderManager.getInstance(IssueTabletActivity.this).getStoryContentsForPortrait(issue);
                        storyLandscapeContents = ReaderManager.getInstance(IssueTabletActivity.this).getStoryContentsForLandscape(issue);

                        // Must run after prepareIssue() has set storyIds, because the drawer row
                        // count is taken from storyIds.size().
                        getTOCDrawerData();
                    }
                }

                if (BusinessweekApplication.isPortrait()) {
                    tocContents = tocPortraitContents;
                    storyContents = storyPortraitContents;
                } else {
                    tocContents = tocLandscapeContents;
                    storyContents = storyLandscapeContents;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The result is applied only if the same non-null issue is still current; in every
            // case the field is cleared so the next init() starts a new task.
            if ((startingIssueId != null) && startingIssueId.equals(issueId)) {
                if (!newIntent) {
                    CacheManager.getInstance(IssueTabletActivity.this).updateIssueLastAccessed(issueId);
                }

                refreshIssue(newIntent);
                // Cleared after refreshIssue() has loaded its view, so analytics suppressed during
                // a rotation resume with the next user navigation.
                configChanged = false;
                restorePanels();

                // fromAudio is used by loadTOC() for the section click source, so it is reset only
                // after the first display, and its extra is removed so a rotation does not reuse
                // it.
                if (fromAudio) {
                    fromAudio = false;

                    Intent intent = getIntent();
                    intent.removeExtra(getString(R.string.tag_from_audio));
                }
            }

            requestTOCAndStoriesAsyncTask = null;
        }
    }

    /**
     * Sets the title for a TOC page
     */
    private void setTOCTitle(String section, int color) {
        // The Cover title shows the issue date, Highlights and other sections show their own name,
        // and an empty section or a Cover with no issue loaded gives a blank title with color 0.
        if (!TextUtils.isEmpty(section)) {
            if (section.equalsIgnoreCase("Cover")) {
                if (issue != null) {
                    setTitle(issue.date, "", color);
                } else {
                    setTitle("", "", 0);
                }
            } else if (section.equalsIgnoreCase("Highlights")) {
                setTitle("Highlights", "", color);
            } else {
                setTitle(section, "", color);
            }
        } else {
            setTitle("", "", 0);
        }
    }

    /**
     * The cached content of the shown issue is deleted before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        // A cached issue is no longer in use, can be deleted now
        CacheManager.getInstance(this).deleteCachedContent(issueId);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AnalyticsManager.logNavButtonEvent("Back");

        // Back first closes an open panel. On the Cover or Highlights TOC it leaves the activity.
        // A normal story, or story mode without an id, returns to its section TOC, and only once
        // tocContents has been built. Everything else goes to Highlights.
        if (panelManager.isDisplayed()) {
            hidePanel();
        } else {
            if ((screenMode == SCREEN_MODE.TOC_MODE) && (currentSection != null) && (currentSection.equals("Cover") || currentSection.equals("Highlights"))) {
                super.onBackPressed();

                // cancel article or section events
                AnalyticsManager.cancelArticleOrSectionEventDelayed();
            } else {
                Story story = CacheManager.getInstance(this).getStory(storyId);
                if (((storyId == null) && (screenMode == SCREEN_MODE.STORY_MODE)) || (story != null && !story.isPromoted)) {
                    if (visiblePanel != VISIBLE_PANEL.NO_PANEL) {
                        hidePanel();
                    }

                    if (tocContents != null) {
                        loadTOC(currentSection, true, true);
                    }
                } else {
                    if (visiblePanel != VISIBLE_PANEL.NO_PANEL) {
                        hidePanel();
                    }

                    // Set the current section to "Highlights"
                    loadTOC("Highlights", true, true);
                }
            }
        }
    }

    @Override
    public String getDisplayedSectionName() {
        return currentSection;
    }

    /**
     * Walks tocContents and counts only first pages (pageIndex 0) of currentSection to find the
     * page at currentPositionInSection. Example: section pages with indexes 0,1,0 give position 0
     * to the first entry and position 1 to the third. Needs a non-null currentSection and
     * tocContents.
     */
    private boolean isTOCPage() {
        boolean isTOC = false;
        int tempPositionInSection = -1;

        for (int i = 0; i < tocContents.size(); i++) {
            PageContent pageContent = tocContents.get(i);

            if (pageContent.sectionName != null && currentSection.equalsIgnoreCase(pageContent.sectionName)) {
                if (pageContent.pageIndex == 0) {
                    tempPositionInSection++;

                    if (currentPositionInSection == tempPositionInSection) {
                        // content type 0 is a TOC page
                        if (pageContent.contentType == 0) {
                            isTOC = true;
                        }
                        break;
                    }
                }
            }
        }

        return isTOC;
    }

    /* Listener interface implementations */
    @Override
    public void onClick(View v) {
        // A tab tap reloads unless it names the current section and a TOC page of it is already
        // showing; isTOCPage() is reached only in TOC mode with a matching section, so
        // currentSection is non-null there.
        if (v instanceof TabView) {
            TabView view = (TabView) v;

            String tocTag = view.getSection();
            
            if (!tocTag.equals(currentSection) || (screenMode != SCREEN_MODE.TOC_MODE || !isTOCPage())) {
                tabsContainer.setFocusedTab(tocTag);
                // The tab bar always opens a section at its first page, and the TOCSource tells
                // loadTOC() to log a tab-bar section event.
                currentPositionInSection = 0;
                loadTOC(tocTag, true, false, TOCSource.TAB_BAR);
            }
        }
    }

    @Override
    public void onFontChanged(boolean isTOC) {
        Crittercism.leaveBreadcrumb("IssueTabletActivity.onFontChanged()");

        // Rebuild the page contents for the new font in the background
        loadingView.setLoading();

        // The page lists depend on the font size, so they are rebuilt in the background with the
        // loading view shown until onPostExecute() calls success().
        new FontChangedAsyncTask(isTOC).execute(new String[0]);
    }

    /**
     * For a TOC, rebuilds the TOC lists for both orientations and gives the current TOC fragment a
     * new adapter. For a story, rebuilds only the landscape story list and hands the current
     * orientation's list to the shown StoryFragment.
     */
    private class FontChangedAsyncTask extends AsyncTask<String, Void, Void> {
        private boolean isTOC;

        protected FontChangedAsyncTask(boolean isTOC) {
            this.isTOC = isTOC;
        }

        @Override
        protected Void doInBackground(String... params) {
            if (isTOC) {
                tocPortraitContents = new ArrayList<>();
                tocLandscapeContents = new ArrayList<>();
                leadStories = new ArrayList<>();
                sectionColorsForLeadStories = new ArrayList<>();
                ReaderManager.getInstance(IssueTabletActivity.this).getTOCContents(issue, tocPortraitContents, tocLandscapeContents, leadStories, sectionColorsForLeadStories);
            } else {
                storyLandscapeContents = ReaderManager.getInstance(IssueTabletActivity.this).getStoryContentsForLandscape(issue);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (isTOC) {
                if (BusinessweekApplication.isPortrait()) {
                    tocContents = tocPortraitContents;
                } else {
                    tocContents = tocLandscapeContents;
                }

                // handleUpdatedTOCAdapter is true so the fragment gets an adapter built from the
                // new lists instead of keeping the old pages.
                moveToTOC(currentSection, false, true);
            } else {
                if (BusinessweekApplication.isPortrait()) {
                    storyContents = storyPortraitContents;
                } else {
                    storyContents = storyLandscapeContents;
                }

                Fragment currentFragment = getCurrentFragment();
                if (currentFragment instanceof StoryFragment) {
                    StoryFragment storyFragment = (StoryFragment) currentFragment;
                    storyFragment.setStoryContents(storyContents, storyIdsWithAllAudio);
                    storyFragment.updateFont();
                }
            }

            loadingView.success();
        }
    }

    @Override
    public void onPageSelected(Story story, String section, int positionInSection, int pageIndex) {
        boolean isNewStoryContent = false;
        currentSection = section;
        currentPositionInSection = positionInSection;

        int color = 0;

        if ((section != null) && section.equals("Endpaper")) {
            currentSection = "Highlights";
        }

        Issue.Section testSection = null;
        // Cover, Highlights and Endpaper all use the Highlights color and tab; any other section
        // takes its color from its special section index, or 0 if the issue has no section of that
        // name.
        if ((section != null) && (section.equalsIgnoreCase("Cover") || section.equalsIgnoreCase("Highlights") || section.equalsIgnoreCase("Endpaper"))) {
            color = ReaderUtils.getSectionColor("Highlights", 0, true);
            tabsSeparator.setBackgroundColor(color);
            tabsContainer.setFocusedTab("Highlights");
        } else {
            testSection = issue.getSection(section);
            if (testSection != null) {
                color = ReaderUtils.getSectionColor(section, testSection.specialSectionIndex, true);
            }
            tabsSeparator.setBackgroundColor(color);
            tabsContainer.setFocusedTab(section);
        }

        if (story != null) {
            // A new story is one whose id differs from the last shown id; paging within the same
            // story leaves this false, which is passed to the interstitial ad manager below.
            if ((storyId == null) || !storyId.equals(story.id)) {
                isNewStoryContent = true;

            }

            storyId = story.id;

            displayStoryMenuItems(true, storyId);
            setStoryTitle(testSection, story, pageIndex, color);

            if (story.publicCompanies != null && story.publicCompanies.getStockIndexes() != null
                    && story.publicCompanies.getStockIndexes().size() > 0) {
                // The articles tooltip is shown only for stories with stock indexes and only when
                // the subscription is valid.
                boolean isSubscriptionValid = SubscriptionHelper.isSubscriptionValid(ConfigManager.getInstance(this));
                if (isSubscriptionValid) {
                    TooltipManager.getInstance().show(this, TooltipManager.ARTICLES);
                }
            }

            if (BusinessweekApplication.isTablet() && (BusinessweekApplication.isLandscape())) {
                DebugUtils.Log.d(TAG, "Switch to diff article & dfp int ad activated=" + isNewStoryContent);
                DfpInterstitialAdManager.getInstance().activateInterstitialAd(isNewStoryContent);
            }
            requestInterstitialAd(section);
        } else {
            storyId = null;
            displayStoryMenuItems(false, null);

            setTOCTitle(section, color);

            if (section != null && section.equalsIgnoreCase("Highlights")) {
                TooltipManager tooltipManager = TooltipManager.getInstance();
                // On the Highlights page the highlights tooltip is used once NoteUtils is
                // initialized, and the audio tooltip otherwise.
                if (NoteUtils.isInitialized()) {
                    tooltipManager.show(this, TooltipManager.HIGHLIGHTS);
                } else {
                    tooltipManager.show(this, TooltipManager.AUDIO);
                }
            }
        }
    }

    @Override
    public void onTOCPageSelected(int absolutePosition, boolean showMenuItems) {
        // The menu is redrawn only when the requested visibility differs from the current one.
        if (this.showMenuItems != showMenuItems) {
            this.showMenuItems = showMenuItems;
            displayMenuItems(this.showMenuItems);
        }
    }

    @Override
    public void loadStory(String id, String section, String clickSource) {
        coverImageContainer.setVisibility(View.GONE);
        showMenuItems = true;
        displayMenuItems(showMenuItems);

        Story story = CacheManager.getInstance(this).getStory(id);
        if (story != null) {
            storyId = id;

            loadStoryFragment(story, story.section);

            if (!configChanged) {
                boolean articleAnalyticsQueued = AnalyticsManager.logArticleEventDelayed(story.id, story.printHeadline, story.pubDate, story.section, story.authors, issue.date, issue.title,
                        clickSource, "click");
                // log page view events, but page view event is coupled with section/article events
                if (articleAnalyticsQueued) {
                    AnalyticsManager.logPageViewEventDelayed(issue.date);
                }
                AnalyticsManager.logPageAccessEvent(issue.date, issue.title, "click");
            }
        } else if (section != null) {
            storyId = id;
            loadStoryFragment(null, section);
        }
    }

    /**
     * Creates a fresh StoryFragment at currentPositionInSection and gives it the current
     * orientation's story list. The title color falls back to the Highlights color when the
     * section is not in the issue, for example Cover or a null section.
     */
    private void loadStoryFragment(Story story, String section) {
        screenMode = SCREEN_MODE.STORY_MODE;
        showMenuItems = true;
        displayStoryMenuItems(true, ((story != null) ? story.id : null));

        StoryFragment storyFragment = StoryFragment.newInstance(issueId, storyId, section, currentPositionInSection);
        storyFragment.setStoryContents(storyContents, storyIdsWithAllAudio);

        loadFragmentInMainView(storyFragment, false);
        Issue.Section testSection = issue.getSection(section);
        setStoryTitle(testSection, story, 0,
                ((testSection != null) ? ReaderUtils.getSectionColor(section, testSection.specialSectionIndex, true)
                        : ReaderUtils.getSectionColor("Highlights", 0, true) ));
    }

    /**
     * Shortcut with no TOCSource, so a reused fragment triggers no analytics.
     */
    public void loadTOC(String section, boolean scrollToCurrentPosition, boolean createNew) {
        loadTOC(section, scrollToCurrentPosition, createNew, null);
    }

    @Override
    public void loadTOC(String section, boolean scrollToCurrentPosition, boolean createNew, TOCSource tocSource) {
        screenMode = SCREEN_MODE.TOC_MODE;
        currentSection = section;

        boolean isLoggingCallNeeded = false;
        coverImageContainer.setVisibility(View.VISIBLE);

        Fragment currentFragment = getCurrentFragment();

        if (createNew || !(currentFragment instanceof TOCFragment)) {
            TOCFragment tocFragment = TOCFragment.newInstance(issueId, section, scrollToCurrentPosition, currentPositionInSection);
            TOCTabletAdapter tocTabletAdapter = new TOCTabletAdapter(issue, tocContents, leadStories, sectionColorsForLeadStories, storyIdsWithAllAudio, this, this, tocFragment);
            tocFragment.setCoverImage(coverImageContainer);
            tocFragment.setTabletTOCAdapter(tocTabletAdapter);

            loadFragmentInMainView(tocFragment, false);

            isLoggingCallNeeded = true;
        } else {
            // reuse the current TOC fragment
            moveToTOC(section, scrollToCurrentPosition, false);
            if (tocSource == TOCSource.DRAWER || tocSource == TOCSource.TAB_BAR) {
                isLoggingCallNeeded = true;
            }
        }

        if (isLoggingCallNeeded && !configChanged) {
            // Starts true so that a page view is still logged when no article or section event is
            // attempted, such as a null issue, an empty section or a story missing from the cache.
            boolean articleAnalyticsQueued = true;
            if (issue != null && !TextUtils.isEmpty(section)) {
                Issue.Section currentSection = issue.getSection(section);
                // The local currentSection hides the field of the same name inside this block.
                // "Opening Remarks" and sections with a single item are logged as articles rather
                // than sections.
                if (currentSection != null && ("Opening Remarks".equals(currentSection.name) || currentSection.sectionItemCount == 1)) {
                    if (null != currentSection.items) {
                        Issue.Section.Item item = null;
                        if (ReaderUtils.isSpecialSection(section)) {
                            // sending analytics for single-story section
                            item = currentSection.items.get(0);
                        } else {
                            // if section has single story send article event
                            if (currentSection.items.size() > currentPositionInSection) {
                                // currentPositionInSection is 0 based
                                item = currentSection.items.get(currentPositionInSection);
                            }
                        }
                        // Single story Section analytics...
                        if (item != null) {
                            Story story = CacheManager.getInstance(this).getStory(item.id);
                            if (story != null) {
                                articleAnalyticsQueued = AnalyticsManager.logArticleEventDelayedExclusive(false, story.id, story.printHeadline, story.pubDate, story.section, story.authors,
                                        issue.date, issue.title, null, "click");
                            }
                        }
                    }
                } else {
                    // The click source is "Section By Audio" when opened from audio, "Section By
                    // TOC" from the drawer, and "Section By Tab" in every other case, including a
                    // null TOCSource.
                    String sectionClickSource = fromAudio ? "Section By Audio" :
                            (tocSource == TOCSource.DRAWER ? "Section By TOC" : "Section By Tab");
                    articleAnalyticsQueued = AnalyticsManager.logSectionEventDelayed(section, sectionClickSource, null, issue.date, issue.title, "click");
                }
            }
            // log page view events, but page view event is coupled with section/article events
            if (articleAnalyticsQueued) {
                AnalyticsManager.logPageViewEventDelayed(issue.date);
            }
            AnalyticsManager.logPageAccessEvent(issue.date, issue.title, "click");
        }
    }

    /**
     * Only acts when a TOCFragment is shown, though currentSection is updated either way. When
     * handleUpdatedTOCAdapter is set, the fragment first gets an adapter built from the current
     * tocContents, then it moves to the section at currentPositionInSection.
     */
    private void moveToTOC(String section, boolean scrollToCurrentPosition, boolean handleUpdatedTOCAdapter) {
        currentSection = section;

        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof TOCFragment) {
            TOCFragment tocFragment = (TOCFragment) currentFragment;
            if (handleUpdatedTOCAdapter) {
                TOCTabletAdapter tocTabletAdapter = new TOCTabletAdapter(issue, tocContents, leadStories, sectionColorsForLeadStories, storyIdsWithAllAudio, this, this, tocFragment);
                tocFragment.setTabletTOCAdapter(tocTabletAdapter);
            }

            tocFragment.moveToTOC(section, currentPositionInSection, scrollToCurrentPosition);
        }
    }
}

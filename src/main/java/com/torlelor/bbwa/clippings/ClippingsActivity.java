/*
 * Shows the user's clipped stories in a swipeable pager, one page per story in portrait or one
 * page per rendered page in landscape. init() rebuilds the layout, panels and button listeners,
 * then starts RequestClippingsAsyncTask. That task reads the clippings from the cache off the UI
 * thread, filters them by search text, sorts them by sortType and builds both page lists; its
 * onPostExecute picks the list for the current orientation, attaches a new adapter and selects the
 * page for storyId. Broadcasts registered in onResume either reload the whole list or rebuild the
 * pages for a new font through FontChangedAsyncTask and updateFont. storyId holds the current
 * story: page selection writes it, and the buttons, the title and the analytics calls read it.
 */
package com.torlelor.bbwa.clippings;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.audio.PodcastManager;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.customviews.CustomFonts;
import com.torlelor.bbwa.customviews.LoadingView;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.dataobjects.Story.RelatedItem;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.issue.GalleryActivity;
import com.torlelor.bbwa.issue.IssueBaseActivity;
import com.torlelor.bbwa.issue.UpButtonListener;
import com.torlelor.bbwa.note.NoteUtils;
import com.torlelor.bbwa.panel.PanelManager;
import com.torlelor.bbwa.reader.PageContent;
import com.torlelor.bbwa.reader.ReaderListener;
import com.torlelor.bbwa.reader.ReaderManager;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.reader.ReaderWebView;
import com.torlelor.bbwa.related.RelatedContentDialogFragment;
import com.torlelor.bbwa.text.CustomTypefaceSpan;
import com.torlelor.bbwa.video.VideoActivity;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Registers itself as the reader listener, so the reader views call the handle methods below for
 * tickers, videos, galleries and next-page requests; story links, audio, taps and font callbacks
 * are ignored.
 */
public class ClippingsActivity extends IssueBaseActivity implements ReaderListener {

    private static final String TAG = ClippingsActivity.class.getSimpleName();

    /**
     * Looked up only in RequestClippingsAsyncTask.onPostExecute, so it is null until the first
     * load finishes with at least one page.
     */
    private ViewPager clippingsViewPager;
    private ClippingsAdapter clippingsAdapter;
    private TextView issueDate;
    private String searchString;
    /**
     * Selects the order in the background task: 0 and 1 call sortByDate with false and true, 2
     * sorts by title, and any other value keeps the cache order.
     */
    private int sortType;
    /**
     * Set by onConfigurationChanged so the reload it triggers does not log a second click event
     * for the same story; cleared at the end of a successful load.
     */
    private boolean configChanged;
    private boolean isFontChanged;
    /**
     * The filtered and sorted stories; its size is the total shown in the action bar title.
     */
    private ArrayList<Story> clippings;

    /**
     * The list the adapter reads; it always points at portraitContents or landscapeContents and is
     * reassigned only on the UI thread.
     */
    private ArrayList<PageContent> pageContents;
    private ArrayList<PageContent> portraitContents;
    private ArrayList<PageContent> landscapeContents;

    /**
     * Builds the launch intent used from the clippings list. The search text is added only when
     * non-empty, so an absent extra reads back as null and the loader skips filtering. CLEAR_TOP
     * removes any activities above an existing instance of this screen in the task.
     */
    public static Intent createIntent(Context context, String selectedStoryId, String searchString, int sortType,
            boolean showNote, String clickSource) {
        Intent intent = new Intent(context, ClippingsActivity.class);
        intent.putExtra(context.getString(R.string.tag_story_id), selectedStoryId);
        intent.putExtra(context.getString(R.string.tag_sort_type), sortType);
        if (!TextUtils.isEmpty(searchString)) {
            intent.putExtra(context.getString(R.string.tag_search_text), searchString);
        }
        intent.putExtra(context.getString(R.string.tag_from_clippings), true);
        intent.putExtra(context.getString(R.string.tag_show_note_on_complete), showNote);
        intent.putExtra(context.getString(R.string.tag_click_source), clickSource);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    /**
     * Builds the launch intent for opening by issue and section. Sort type is fixed at 0, the
     * first case of the sort switch. Without a story id, the issue and section extras let the
     * loader select the first clipped story of that section in that issue.
     */
    public static Intent createIntent(Context context, String selectedStoryId, String issueId, String sectionName,
            boolean showAudioPlayer, String clickSource){
        Intent intent = new Intent(context, ClippingsActivity.class);
        if(!TextUtils.isEmpty(selectedStoryId)){
            intent.putExtra(context.getString(R.string.tag_story_id), selectedStoryId);
        }
        if(!TextUtils.isEmpty(issueId)){
            intent.putExtra(context.getString(R.string.tag_issue_id), issueId);
        }
        if(!TextUtils.isEmpty(sectionName)){
            intent.putExtra(context.getString(R.string.tag_section_name), sectionName);
        }
        intent.putExtra(context.getString(R.string.tag_sort_type), 0);
        intent.putExtra(context.getString(R.string.tag_from_clippings), true);
        intent.putExtra(context.getString(R.string.tag_show_audio_on_complete), showAudioPlayer);
        intent.putExtra(context.getString(R.string.tag_click_source), clickSource);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    /**
     * Mirrors the registration in onResume, so broadcasts are handled only while this screen is in
     * the foreground. An IllegalArgumentException from unregistering is logged and ignored so
     * pauseAds still runs.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext())
                    .unregisterReceiver(broadcastReceiver);
        } catch(IllegalArgumentException e){
            DebugUtils.Log.i(TAG, "Receiver already unregistered.");
        }
        pauseAds();
    }

    /**
     * Listens for default-font changes and clipping updates, and makes this activity the
     * ReaderManager's listener so callbacks from the reader pages reach it rather than an earlier
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(BusinessweekApplication.getInstance().getString(
                R.string.ACTION_DEFAULT_FONT_CHANGED));
        filter.addAction(BusinessweekApplication.getInstance().getString(
                R.string.ACTION_CLIPPINGS_UPDATED));
        LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance()).registerReceiver(broadcastReceiver,
                filter);
        ReaderManager.getInstance(this).setReaderListener(this);
        resumeAds();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current story so a recreated activity can reopen the pager on the same story.
        outState.putString(getString(R.string.tag_story_id), storyId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored id is what the loader and onPostExecute use to choose the starting page.
        storyId = savedInstanceState.getString(getString(R.string.tag_story_id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait, so only tablets ever use the landscape page list.
        if (!BusinessweekApplication.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        storyIdsWithAllAudio = new ArrayList<String>();
        // Search text and sort type must be read before init, because the background task that
        // init starts depends on them.
        searchString = getIntent().getStringExtra(getString(R.string.tag_search_text));
        sortType = getIntent().getIntExtra(getString(R.string.tag_sort_type), 0);
        init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Crittercism.leaveBreadcrumb("ClippingsActivity.onConfigurationChanged()");
        hidePanel(true, true);
        configChanged = true;
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        storyId = intent.getStringExtra(getString(R.string.tag_story_id));
        issueId = intent.getStringExtra(getString(R.string.tag_issue_id));
        searchString = intent.getStringExtra(getString(R.string.tag_search_text));
        sortType = intent.getIntExtra(getString(R.string.tag_sort_type), 0);
        init();
    }

    /**
     * setContentView replaces every view, so all view references, the panel manager and the click
     * listeners are rebuilt on each call. It must be called again after any layout change;
     * otherwise the old listeners point at views that are no longer shown.
     */
    private void init() {
        setContentView(R.layout.clippings_layout);
        loadingView = (LoadingView) findViewById(R.id.story_loading_view);

        View panelContainer = findViewById(R.id.panel_container);
        View shadeOverlay = findViewById(R.id.shade_overlay);
        panelManager = new PanelManager(panelContainer, findViewById(R.id.side_panel), shadeOverlay,
                findViewById(R.id.large_side_panel), findViewById(R.id.bottom_panel));
        // Drops ads tied to the previous pages before new pages are created.
        destroyAds();
        issueDate = (TextView) findViewById(R.id.issue_date);
        // The up handler gives an open panel's fragment the first chance to consume the press. If
        // this is the task root, it starts the cover flow screen so that going up stays in the
        // app, then finishes.
        actionBarUpOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelManager.isDisplayed()) {
                    Fragment fragment = getPanelFragment();
                    if (fragment != null && (fragment instanceof UpButtonListener)) {
                        if (((UpButtonListener) fragment).onUpPressed()) {
                            return;
                        }
                    }
                }
                if(isTaskRoot()){
                    // Rebuild navigation history
                    Intent upIntent = new Intent(ClippingsActivity.this, CoverFlowActivity.class);
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(upIntent);
                }

                finish();
                AnalyticsManager.logNavButtonEvent("Up");
                // Cancel the pending delayed clipping article event
                AnalyticsManager.cancelClippingArticleEventDelayed();
            }
        };
        actionBarCustomView.setOnClickListener(actionBarUpOnClickListener);
        actionBarCustomView.setBackgroundResource(R.drawable.list_selector_holo_light);
        findViewById(R.id.font_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontPanel();
            }
        });

        findViewById(R.id.share_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareOptions();
            }
        });

        // Opens the related panel only when the current clipped story has at least one stock
        // index; otherwise the click does nothing.
        findViewById(R.id.related_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (storyId != null) {
                    Story story = CacheManager.getInstance(ClippingsActivity.this).getClippedStory(storyId);
                    if (story != null) {
                        if ((story.publicCompanies != null) && (story.publicCompanies.getStockIndexes() != null)
                                && (story.publicCompanies.getStockIndexes().size() > 0)) {
                            showRelatedPanel(storyId, false);
                            return;
                        }
                    }
                }
            }
        });

        // Uses the story's own issue id, because clippings can come from different issues.
        findViewById(R.id.note_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storyId != null) {
                    Story story = CacheManager.getInstance(ClippingsActivity.this).getClippedStory(storyId);
                    if (story != null) {
                        showNotePanel(story.issueId, storyId);
                    }
                }
            }
        });

        // The pager is set up only after this task finishes; until then the loading view stays in
        // its loading state.
        new RequestClippingsAsyncTask().execute();
    }

    @Override
    public void finish() {
        hasFontChangedFromClippings = isFontChanged;
        super.finish();
    }

    @Override
    public void onDestroy() {
        destroyAds();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AnalyticsManager.logNavButtonEvent("Back");
        if (panelManager.isDisplayed()) {
            hidePanel();
        } else {
            super.onBackPressed();
            // Cancel the pending delayed clipping article event
            AnalyticsManager.cancelClippingArticleEventDelayed();
        }
    }

    /**
     * In landscape the split into pages depends on the font, so both page lists are rebuilt in the
     * background. The current story id is captured first, because page positions will shift. In
     * portrait each story is one page, so resetting the adapter is enough.
     */
    private void updateFontInPage(int renderFont) {
        destroyAds();
        if (BusinessweekApplication.isLandscape()) {
            int pagerCurrentItem = clippingsViewPager.getCurrentItem();
            storyId = pageContents.get(pagerCurrentItem).story.id;
            Crittercism.leaveBreadcrumb("ClippingsActivity.updateFontInPage()");
            loadingView.setLoading();
            new FontChangedAsyncTask().execute();
        } else {
            updateFont();
        }
    }

    /**
     * Re-setting the adapter recreates every page with the new font. In landscape the index is the
     * first page of the current story in the new list: a story that started at position 7 and now
     * starts at position 9 reopens at 9. In portrait the position is unchanged.
     */
    public void updateFont() {
        isFontChanged = true;
        int indexToSet = 0;

        if (BusinessweekApplication.isLandscape()) {
            Story story = CacheManager.getInstance(this).getClippedStory(storyId);
            if (story != null) {
                String sectionName = story.section;
                indexToSet = ReaderUtils.getIndexOfStory(pageContents, storyId, sectionName, 0);
            }
        } else {
            indexToSet = clippingsViewPager.getCurrentItem();
        }
        clippingsViewPager.setAdapter(clippingsAdapter);
        // The listener is detached during setCurrentItem and called once by hand, so title, date
        // and menus update exactly once, with dragging false and therefore no swipe analytics.
        clippingsViewPager.setOnPageChangeListener(null);
        clippingsViewPager.setCurrentItem(indexToSet, false);
        pageListener.onPageSelected(indexToSet);
        clippingsViewPager.setOnPageChangeListener(pageListener);
    }

    /**
     * Portrait shows the story's position among all clippings. Landscape adds the page number and
     * the story's page total, taken from clippedPageCounts at the index of the current render
     * font. pageNumber arrives one-based as pageIndex + 1.
     */
    private void setStoryTitle(Story story, int pageNumber, int compareToColor, boolean panelOpen) {
        if (BusinessweekApplication.isPortrait()) {
            setTitle(story.section, String.format(getString(R.string.parent_story_portrait_title),
                    story.positionInClippings, clippings.size()), compareToColor, panelOpen);
        } else {
            int renderFont = ConfigManager.getInstance(this).getDefaultRenderFont();
            int totalPages = story.clippedPageCounts[renderFont];
            setTitle(story.section, String.format(getString(R.string.parent_story_landscape_title),
                    story.positionInClippings, clippings.size(), pageNumber, totalPages), compareToColor,
                    panelOpen);
        }
    }

    /**
     * The up button shows on tablets, or on phones when no panel is open, unless both the section
     * and the position text are empty. The title is the clippings label followed by two spaces and
     * the position. If the label has n characters, characters [0, n) get the bold face in white
     * and [n, end) get the roman face in grey.
     */
    public void setTitle(String sectionName, String articlePosition, int compareToColor, boolean panelOpen) {
        ActionBar actionBar = getActionBar();
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);

        if ((BusinessweekApplication.isTablet() || !panelOpen)
                && !(TextUtils.isEmpty(sectionName) && TextUtils.isEmpty(articlePosition))) {
            actionBarUpButton.setVisibility(View.VISIBLE);
        } else {
            actionBarUpButton.setVisibility(View.GONE);
        }

        int white = getResources().getColor(R.color.White);
        int grey = getResources().getColor(R.color.Grey);

        String clippingsText = getString(R.string.clippings_title);
        Spannable wordtoSpan = new SpannableString(clippingsText + "  " + articlePosition);
        wordtoSpan.setSpan(new CustomTypefaceSpan(null, CustomFonts.getTypeface(this,
                getString(R.string.BWHaasHead_75Bold))), 0, clippingsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(white), 0, clippingsText.length(), 0);
        wordtoSpan.setSpan(new CustomTypefaceSpan(null, CustomFonts.getTypeface(this,
                getString(R.string.BWHaasHead_55Roman))), clippingsText.length(), wordtoSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(grey), clippingsText.length(), wordtoSpan.length(), 0);
        title.setText(wordtoSpan);

    }

    /**
     * Each position maps to one PageContent. Native stories get a view from ReaderManager. Other
     * stories get an inflated web view tagged with its position and filled either with one
     * landscape page, chosen by pageIndex, or with the whole story for portrait.
     */
    private class ClippingsAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            View pageView;

            PageContent pageContent = pageContents.get(position);
            Story story = pageContents.get(position).story;
            if (story.isNativeStory()) {
                pageView = ReaderManager.getInstance(ClippingsActivity.this).getNativeStoryView(context, pageContent,
                        ClippingsActivity.this, storyIdsWithAllAudio, true);
                container.addView(pageView, 0);
            } else {
                pageView = LayoutInflater.from(context).inflate(R.layout.clippings_reader_web_view_layout, null);
                pageView.setTag(new Integer(position));
                ReaderWebView clippingsReaderWebView = (ReaderWebView) pageView
                        .findViewById(R.id.clippings_reader_web_view);
                View progressBar = pageView.findViewById(R.id.clippings_reader_progress_view);
                View webViewOverlay = pageView.findViewById(R.id.clippings_reader_overlay);

                clippingsReaderWebView.setViews(progressBar, webViewOverlay);

                setInlineAd(clippingsReaderWebView, pageContent);

                if (BusinessweekApplication.isLandscape()) {
                    ReaderManager.getInstance(ClippingsActivity.this).populateClippedWebView(story,
                            clippingsReaderWebView, clippingsReaderWebView.getFontSize(), true, pageContent.pageIndex);
                } else {
                    ReaderManager.getInstance(ClippingsActivity.this).populateClippedWebView(story,
                            clippingsReaderWebView, clippingsReaderWebView.getFontSize(), false, 0);
                }
                container.addView(pageView, 0);
            }
            return pageView;
        }

        @Override
        public int getCount() {
            // Reports zero pages while no list has been loaded.
            return (pageContents != null ? pageContents.size() : 0);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ViewPager vp = (ViewPager) container;
            View v = (View) object;
            // Positions past the end are skipped: after pageContents is swapped for a shorter
            // list, pages from the old list can still be destroyed.
            if (position < pageContents.size()) {
                destroyAd(pageContents.get(position));
            }
            vp.removeView(v);
        }

    }

    // Handles swipe through pages in portrait and landscape
    private SimpleOnPageChangeListener pageListener = new SimpleOnPageChangeListener() {

        private boolean dragging = false;

        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                dragging = true;
            }
        }

        @Override
        public void onPageSelected(int index) {
            PageContent pageContent = pageContents.get(index);
            Story story = pageContent.story;

            // A null long date clears the issue date label instead of showing the format with no
            // date.
            String clippedIssueDate = ClippingsUtils.getLongDate(story.clippedIssueDate);
            if (issueDate != null) {
                if (clippedIssueDate != null) {
                    issueDate.setText(String.format(
                          getResources().getString(R.string.clipped_issue_date), clippedIssueDate));
                } else {
                    issueDate.setText(null);
                }
            }

            if(dragging){

                boolean needPageViewLog = true;
                // Only call new delayed event if this isn't the currently displayed article
                if(storyId == null || !storyId.equals(story.id)){
                    needPageViewLog = AnalyticsManager
                            .logClippingArticleEventDelayed(story.id, story.printHeadline, story.pubDate,
                                    story.section, story.authors, clippedIssueDate, story.clippedIssueTitle,
                                    null, "swipe");
                }

                if(needPageViewLog) {
                    AnalyticsManager.logPageViewEventDelayed(clippedIssueDate);
                }
                AnalyticsManager
                      .logPageAccessEvent(clippedIssueDate, story.clippedIssueTitle,
                              "swipe");

            }

            // Updating storyId here is what keeps the buttons, handlers and title on the story now
            // shown.
            storyId = story.id;
            displayStoryMenuItems(true, storyId);
            setStoryTitle(story, pageContent.pageIndex + 1,
                    ReaderUtils.getSectionColor(story.section, story.specialSectionIndex, true), panelManager.isDisplayed());

            dragging = false;
        }
    };

    /**
     * A font change re-lays out the pages and closes the font panel. A clipping update shows the
     * loading view, refreshes the media icon if the podcast was stopped, and reloads the whole
     * list.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(context.getString(R.string.ACTION_DEFAULT_FONT_CHANGED))) {
                ConfigManager configManager = ConfigManager.getInstance(context);
                updateFontInPage(configManager.getDefaultRenderFont());
                hidePanel();
            } else if(intent.getAction().equals(context.getString(R.string.ACTION_CLIPPINGS_UPDATED))){
                loadingView.setLoading();
                boolean podcastStopped = intent.getBooleanExtra(
                        context.getString(R.string.tag_podcast_stopped), false);
                if(podcastStopped){
                    updateMediaIconAnimation();
                }
                new RequestClippingsAsyncTask().execute();
            }
        }
    };

    @Override
    public void handleStory(String articleId) {
        // Do nothing
    }

    @Override
    public void handleTicker(String tickerSymbol) {
        // Tablets show the ticker's related content in a dialog; phones use the related side panel
        // for the current story.
        if (BusinessweekApplication.isTablet()) {
            DialogFragment relatedContentFragment = RelatedContentDialogFragment.newInstance(storyId, tickerSymbol);
            if (relatedContentFragment != null) {
                relatedContentFragment.show(getFragmentManager(), RelatedContentDialogFragment.class.getSimpleName());
            }
        } else {
            showRelatedPanel(storyId, tickerSymbol);
        }
    }

    @Override
    public void handleNextPage() {
        // Only landscape has several pages per story; the request is ignored on the last page.
        if (BusinessweekApplication.isLandscape()) {
            int nextPageIndex = clippingsViewPager.getCurrentItem() + 1;
            if (nextPageIndex < clippingsAdapter.getCount()) {
                clippingsViewPager.setCurrentItem(nextPageIndex, true);
            }
        }
    }

    @Override
    public void handleVideo(String storyId) {
        // Only the first related video is played. The podcast is paused first so two streams do
        // not play at once.
        Story story = CacheManager.getInstance(this).getClippedStory(storyId);

        if (story != null) {
            ArrayList<RelatedItem> videos = story.getRelatedVideos();

            if (videos != null && videos.size() > 0) {
                RelatedItem video = videos.get(0);
                PodcastManager.getInstance().pause();
                Intent intent = VideoActivity.createIntent(this, video.embedCode, story.issueId, story.printHeadline,
                        story.section, true);
                startActivity(intent);
            }
        }
    }

    @Override
    public void handleAudio(String storyId) {
        // Do nothing
    }

    @Override
    public void handleGallery(String storyId, int selectedAssetId) {
        // ReaderUtils decides whether the story and asset can open the gallery, so a null story
        // reaches that check rather than a field access here.
        Story story = CacheManager.getInstance(this).getClippedStory(storyId);
        if(ReaderUtils.shouldHandleGallery(story,selectedAssetId)){
            startActivity(GalleryActivity.createIntent(this, story.issueId, storyId, selectedAssetId, true));
        }
    }

    @Override
    public String getDisplayedSectionName() {
        return null;
    }

    /**
     * Rebuilds both page lists from the clippings already loaded, without querying the cache again
     * or changing the order.
     */
    private class FontChangedAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            portraitContents = ReaderManager.getInstance(ClippingsActivity.this).getClippedContentsForPortrait(
                    clippings);
            landscapeContents = ReaderManager.getInstance(ClippingsActivity.this).getClippedContentsForLandscape(
                    clippings);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The list the adapter reads is swapped here on the UI thread, just before
            // updateFont sets the adapter again.
            if (BusinessweekApplication.isPortrait()) {
                pageContents = portraitContents;
            } else {
                pageContents = landscapeContents;
            }
            updateFont();
            loadingView.success();
        }
    }

    private class RequestClippingsAsyncTask extends AsyncTask<String, Void, Void> {

        /**
         * Filtering lowercases the query with Locale.US and keeps stories whose normalizedContent
         * contains it. For example, the query "Apple" becomes "apple" and keeps stories containing
         * "apple"; stories with empty content are dropped.
         */
        @Override
        protected Void doInBackground(String... params) {
            // Runs off the UI thread. It fills clippings, both page lists and maybe storyId.
            // onPostExecute picks pageContents from the page lists afterwards.
            CacheManager.getInstance(ClippingsActivity.this).initialize();
            clippings = CacheManager.getInstance(ClippingsActivity.this).getClippedStories();
            if (clippings != null ) {
                if (!TextUtils.isEmpty(searchString)) {
                    ArrayList<Story> selectedClippings = new ArrayList<Story>();
                    for (Story story : clippings) {
                        String normalizedContent = story.normalizedContent;
                        if (!TextUtils.isEmpty(normalizedContent) && searchString != null
                                && normalizedContent.contains(searchString.toLowerCase(Locale.US))) {
                            selectedClippings.add(story);
                        }
                    }
                    clippings = selectedClippings;
                }
                // An empty result sets both page lists to null, and onPostExecute then finishes
                // the activity.
                if(clippings.size() != 0) {
                    switch (sortType) {
                        case 0: {
                            clippings = ClippingsUtils.sortByDate(clippings, false);
                            break;
                        }
                        case 1: {
                            clippings = ClippingsUtils.sortByDate(clippings, true);
                            break;
                        }
                        case 2: {
                            clippings = ClippingsUtils.sortByTitle(clippings);
                            break;
                        }
                    }

                    portraitContents = ReaderManager.getInstance(ClippingsActivity.this)
                            .getClippedContentsForPortrait(clippings);
                    landscapeContents = ReaderManager.getInstance(ClippingsActivity.this)
                            .getClippedContentsForLandscape(clippings);

                    // Podcasts and videos are cached only when there is at least one clipping to
                    // show.
                    CacheManager.getInstance(ClippingsActivity.this).cacheClippedPodcasts();
                    CacheManager.getInstance(ClippingsActivity.this).cacheClippedVideos();
                }
                else{
                    portraitContents = null;
                    landscapeContents = null;
                }
            }
            else{
                portraitContents = null;
                landscapeContents = null;
            }


            // If storyId is null and an issue and section were given,
            // find the first story in that section/issue
            if (storyId == null && clippings != null && clippings.size() > 0) {
                String sectionName = getIntent().getStringExtra(
                        getString(R.string.tag_section_name));
                if(!TextUtils.isEmpty(issueId) && !TextUtils.isEmpty(sectionName)){
                    for (Story story : clippings) {
                        // Check if the first clipped story for this section is in this issue
                        if (story.issueId.equals(issueId)
                                && story.section.equalsIgnoreCase(sectionName)) {
                            storyId = story.id;
                            break;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The list the attached adapter reads is swapped only here, on the UI thread, just
            // before the new adapter is set.
            if (BusinessweekApplication.isPortrait()) {
                pageContents = portraitContents;
            } else {
                pageContents = landscapeContents;
            }
            if (pageContents != null && pageContents.size() > 0) {
                showMenuItems = true;
                if (BusinessweekApplication.isTablet() || !panelManager.isDisplayed()) {
                    displayMenuItems(showMenuItems);
                }
                clippingsViewPager = (ViewPager) findViewById(R.id.story_view_pager);

                int indexToSet = 0;
                Story story = null;
                if (storyId != null) {
                    displayStoryMenuItems(true, storyId);
                    story = CacheManager.getInstance(ClippingsActivity.this).getClippedStory(storyId);
                    if (story != null) {
                        String sectionName = story.section;
                        indexToSet = ReaderUtils.getIndexOfStory(pageContents, storyId, sectionName,0);
                        // Click analytics are logged once per opening; reloads after rotation skip
                        // them.
                        if (!configChanged) {
                            String clippedIssueDate = ClippingsUtils.getLongDate(story.clippedIssueDate);
                            if(AnalyticsManager
                                    .logClippingArticleEventDelayed(story.id, story.printHeadline, story.pubDate,
                                            story.section, story.authors, clippedIssueDate, story.clippedIssueTitle,
                                            clickSource, "click")){
                                AnalyticsManager.logPageViewEventDelayed(clippedIssueDate);
                            }
                            AnalyticsManager
                                    .logPageAccessEvent(clippedIssueDate, story.clippedIssueTitle,
                                            "click");
                        }
                    }
                }

                // A new adapter is created on each load so the pager drops all pages built from
                // the previous list.
                clippingsAdapter = new ClippingsAdapter();
                clippingsViewPager.setAdapter(clippingsAdapter);
                clippingsViewPager.setOffscreenPageLimit(BusinessweekApplication.getInstance().getResources()
                        .getInteger(R.integer.story_pager_offscreen_limit));
                clippingsViewPager.setCurrentItem(indexToSet, false);

                // Called by hand, because setCurrentItem does not notify a listener that is not
                // yet attached. This sets the title, date and storyId for the first page.
                pageListener.onPageSelected(indexToSet);
                clippingsViewPager.setOnPageChangeListener(pageListener);
                loadingView.success();

                // The media panel opens 200 ms later. The flag and the intent extra are cleared so
                // later reloads, after clipping updates or rotation, do not open it again.
                if (showAudioOnComplete) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMediaPanel(true);
                        }
                    }, 200);
                    showAudioOnComplete = false;

                    Intent intent = getIntent();
                    intent.removeExtra(ClippingsActivity.this.getString(R.string.tag_show_audio_on_complete));
                }
                // The note panel opens only when notes are initialized and the feature is enabled;
                // otherwise the flag stays set, and a later reload checks again.
                if (showNoteOnComplete && story != null && story.issueId != null) {
                    if (NoteUtils.isInitialized()
                            && ConfigManager.getInstance(ClippingsActivity.this).areSpenFeaturesEnabled()) {
                        showNotePanel(story.issueId, storyId);
                        showNoteOnComplete = false;
                        Intent intent = getIntent();
                        intent.removeExtra(ClippingsActivity.this.getString(R.string.tag_show_note_on_complete));
                    }
                }
                configChanged = false;

                restorePanels();

            } else {
                // With no clippings, or none matching the search, there is nothing to page
                // through, so the screen closes.
                finish();
            }
        }
    }

    @Override
    public void handleTap(String selectedStoryId, int pageIndex) {
    }

    @Override
    public void onFontChanged(boolean fontDidIncrease) {
    }
}

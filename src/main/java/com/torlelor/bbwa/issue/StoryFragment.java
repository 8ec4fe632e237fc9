/*
 * Shows an issue's content as a horizontally swiped ViewPager, one page per PageContent: article
 * pages built as a native story view or a ReaderWebView, and endpaper pages with a feedback link.
 * The host passes the page list through setStoryContents before the view is created, and
 * onCreateView builds the adapter only when both that list and the cached Issue exist, opening at
 * the page found from the story id, section and position arguments. The page-change listener
 * tracks the selected page, keeps currentStoryId and currentSectionName in step, notifies the
 * IssueListener and logs swipe analytics. While resumed, the fragment listens for default-font
 * broadcasts and registers as the ReaderManager's ReaderListener to handle story links, tickers,
 * videos, galleries and next-page requests; ad lifecycle calls are forwarded to the host's
 * AdListener.
 */
package com.torlelor.bbwa.issue;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.audio.PodcastManager;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.reader.PageContent;
import com.torlelor.bbwa.reader.ReaderListener;
import com.torlelor.bbwa.reader.ReaderManager;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.reader.ReaderWebView;
import com.torlelor.bbwa.related.RelatedContentDialogFragment;
import com.torlelor.bbwa.video.VideoActivity;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;

/**
 * StoryFragment displays a view pager containing all the contents of a story.
 * It swaps the view pager content depending on the current story id, the text rendering size,
 * and the current screen orientation (portrait or landscape).
 *
 *@see com.torlelor.bbwa.issue.IssueListener
 *@see com.torlelor.bbwa.reader.ReaderUtils
 */
public class StoryFragment extends Fragment
                           implements ReaderListener {
    /**
     * Used as the tag for the debug log lines written in onPause and updateFont.
     */
    private static final String TAG = StoryFragment.class.getSimpleName();

    private ViewPager storyViewPager;
    private StoryAdapter storyAdapter;
    /**
     * Set in onAttach only when the host activity implements IssueListener and cleared in
     * onDetach, so every use checks it for null first.
     */
    private IssueListener issueListener;
    /**
     * Same lifecycle as issueListener; every ad call in this class is guarded by a null check, so
     * a host without AdListener simply shows no ads.
     */
    private AdListener adListener;

    /**
     * Supplied by setStoryContents and kept by reference; it must be set before onCreateView, and
     * the page listener, font updates and the adapter index into it without a null check.
     */
    private ArrayList<PageContent> pageContents;
    /**
     * Passed unchanged to ReaderManager when native story views are built.
     */
    private ArrayList<String> storyIdsWithAllAudio;
    /**
     * Loaded from CacheManager on each onCreateView; its date and title feed every analytics call.
     */
    private Issue issue;
    /**
     * Becomes null when an endpaper page is selected, because endpapers carry no story.
     */
    private String currentStoryId;
    private String currentSectionName;
    private String issueId;

    /**
     * Factory method to create a new StoryFragment instance with parameter data for issueId,
     * storyId, sectionName, and positionInSection.
     */
    public static StoryFragment newInstance(String issueId, String storyId, String sectionName, int positionInSection) {

        // Argument keys are resource strings, so onCreate and onCreateView must read them through
        // the same string resources.
        StoryFragment storyFragment = new StoryFragment();
        Context context = BusinessweekApplication.getInstance();

        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.tag_issue_id), issueId);
        // Empty story ids and section names are left out of the bundle, so they read back as null;
        // when both are null the pager opens at index 0.
        if (!TextUtils.isEmpty(storyId)) {
            bundle.putString(context.getString(R.string.tag_story_id), storyId);
        }
        if (!TextUtils.isEmpty(sectionName)) {
            bundle.putString(context.getString(R.string.tag_section_name), sectionName);
        }
        bundle.putInt(context.getString(R.string.tag_position_in_section), positionInSection);
        // Starts true so the first onCreateView always builds a fresh adapter; onCreateView then
        // clears it.
        bundle.putBoolean(context.getString(R.string.tag_create_on_orientation), true);
        storyFragment.setArguments(bundle);

        return storyFragment;
    }

    /**
     * Uses the current Activity as IssueListener and AdListener if it implements them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each interface is checked separately, so a host may implement either one, both or
        // neither.
        if (activity instanceof IssueListener) {
            issueListener = (IssueListener) activity;
        }

        if (activity instanceof AdListener) {
            adListener = (AdListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the references keeps callbacks from reaching an activity that is no longer
        // attached.
        issueListener = null;
        adListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the current section and story from the arguments.
        currentSectionName = getArguments().getString(BusinessweekApplication.getInstance().getString(R.string.tag_section_name));
        // Either value may be null when newInstance left it out of the bundle.
        currentStoryId = getArguments().getString(BusinessweekApplication.getInstance().getString(R.string.tag_story_id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.story_layout, null);
        Context context = view.getContext();

        storyViewPager = (ViewPager) view.findViewById(R.id.story_view_pager);

        // The issue is reloaded on every view creation, so an issue missing from the cache leaves
        // the pager without an adapter.
        issueId = getArguments().getString(context.getString(R.string.tag_issue_id));
        issue = CacheManager.getInstance(context).getIssue(issueId);

        Crittercism.leaveBreadcrumb("StoryFragment.onCreateView(): IssueId=" + issueId + ", StoryId=" + currentStoryId + ", Section=" + currentSectionName);

        // Without both the issue and the page list, the view is returned with an empty pager and
        // no listener.
        if ((issue != null) && (pageContents != null)) {
            boolean createFromOrientation = getArguments().getBoolean(context.getString(R.string.tag_create_on_orientation));
            // A new adapter is made on first creation or when none exists; otherwise the fragment
            // instance has kept its adapter from an earlier view and only re-locates the current
            // story.
            if (createFromOrientation || (storyAdapter == null)) {
                int currentItemIndex = 0;

                if ((currentStoryId != null) || (currentSectionName != null)) {
                    // The Highlights section always opens at the last page; with 20 pages that is
                    // index 19.
                    if (!TextUtils.isEmpty(currentSectionName) && (currentSectionName.equals("Highlights"))) {
                        currentItemIndex = pageContents.size() - 1;
                    }
                    else {
                        // ReaderUtils finds the page from the story id, section and the
                        // position-in-section argument.
                        currentItemIndex = ReaderUtils.getIndexOfStory(pageContents,
                                                                       currentStoryId,
                                                                       currentSectionName,
                                                                       getArguments().getInt(context.getString(R.string.tag_position_in_section)));
                    }
                }

                storyAdapter = new StoryAdapter();
                storyViewPager.setAdapter(storyAdapter);
                // The offscreen limit comes from an integer resource, so it can differ by
                // configuration.
                storyViewPager.setOffscreenPageLimit(context.getResources().getInteger(R.integer.story_pager_offscreen_limit));
                storyViewPager.setCurrentItem(currentItemIndex, false);
                pageListener.onPageSelected(currentItemIndex); // Invoke listener event since setCurrentItem() isn't triggering it.
                // Attached after the manual onPageSelected call so the first selection is not
                // handled twice.
                storyViewPager.setOnPageChangeListener(pageListener);

                // Cleared so that later onCreateView calls for this same fragment reuse the adapter
                // at the current story.
                getArguments().putBoolean(context.getString(R.string.tag_create_on_orientation), false);
            }
            else {
                // Reuse path: currentStoryId and currentSectionName have been kept current by the
                // page listener, so the pager returns to the story last shown rather than the one
                // first requested.
                storyViewPager.setAdapter(storyAdapter);
                storyViewPager.setOffscreenPageLimit(context.getResources().getInteger(R.integer.story_pager_offscreen_limit));
                storyViewPager.setCurrentItem(ReaderUtils.getIndexOfStory(pageContents,
                                                                          currentStoryId,
                                                                          currentSectionName,
                                                                          getArguments().getInt(context.getString(R.string.tag_position_in_section))),
                                              false);
                storyViewPager.setOnPageChangeListener(pageListener);
            }
        }

        return view;
    }

    /**
     * A listener for receiving notifications of page changes in the ViewPager.
     */
    private ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        // Position from the previous onPageSelected call; compared with the new position to tell a
        // forward swipe from a backward one.
        private int lastPage = -1;
        // Set only when the user starts a drag and reset at the end of every onPageSelected, so
        // selections made by setCurrentItem calls or the manual calls do not log analytics.
        private boolean dragging = false;
        // Lets the visibility marks change only when the selected position actually changes.
        private int prevSelectedPage = -1;

        // The argument is the new scroll state; only the dragging state is recorded here.
        public void onPageScrollStateChanged(int i) {
            if (i == ViewPager.SCROLL_STATE_DRAGGING) {
                dragging = true;
            }
        }

        // Called both by the ViewPager and directly from onCreateView and updateFont, which is why
        // it must tolerate a position whose page view has not been created yet.
        public void onPageSelected(int position) {
            // Save the underlying WebView page visibility state.
            if (position != prevSelectedPage) {
                // If there was a page selected before, mark that page unselected.
                if ((prevSelectedPage != -1) && (storyAdapter != null)) {
                    // instantiateItem tags web-view article pages with their position, and
                    // findViewWithTag compares with equals, so a new Integer matches; a page
                    // already destroyed offscreen yields null, which the adapter ignores.
                    View prev = storyViewPager.findViewWithTag(new Integer(prevSelectedPage));
                    storyAdapter.markPageUnselected(prev);
                }

                // Mark the current page selected.
                prevSelectedPage = position;
                if ((position != -1) && (storyAdapter != null)) {
                    View cur = storyViewPager.findViewWithTag(new Integer(position));
                    // The position is recorded even when the view is missing, so instantiateItem
                    // can mark the web view visible once it is created.
                    storyAdapter.markPageSelected(cur, position);
                }
            }

            PageContent storyContent = pageContents.get(position);
            Story story = storyContent.story;

            // Endpapers have no story, so the id is cleared rather than left pointing at the
            // previous story.
            currentStoryId = ((story != null) ? story.id : null);
            currentSectionName = storyContent.sectionName;

            // Content type 1 is an article and 5 an endpaper; any other type only updates lastPage
            // and the dragging flag.
            switch (storyContent.contentType) {
                case 1: // article
                    if (issueListener != null) {
                        // The page number passed on is one-based: pageIndex 0 is reported as page
                        // 1.
                        issueListener.onPageSelected(story, story.section, storyContent.positionInSection, storyContent.pageIndex + 1);
                    }

                    if ((position != -1) && (storyAdapter != null)) {
                        View cur = storyViewPager.findViewWithTag(new Integer(position));
                        storyAdapter.restoreInterstitialAdActivationStatus(cur);
                    }

                    // Analytics are logged only for selections reached by a user drag.
                    if (dragging) {
                        boolean queued = true;
                        // In portrait every swipe counts as a new article. In landscape it counts
                        // only when entering a story: forward onto its first page or backward onto
                        // its last. With four pages in the default font, moving 10 to 11 where
                        // pageIndex is 0 reports; 11 to 12 at pageIndex 1 does not; moving back 16
                        // to 15 at pageIndex 3 reports.
                        boolean report = BusinessweekApplication.isPortrait();
                        if (!report) {
                            int defaultFontType = ConfigManager.getInstance(getActivity()).getDefaultRenderFont();
                            // Page counts are stored per font type, so the default render font
                            // selects which count applies.
                            int pageCount = story.pageCounts[defaultFontType];
                            if (((position > lastPage) && (storyContent.pageIndex == 0)) ||
                                ((position < lastPage) && (storyContent.pageIndex == (pageCount - 1)))) {
                                report = true;
                            }
                            else {
                                report = false;
                            }
                        }

                        if (report) {
                            // The returned flag says whether the article event was queued; the
                            // page view event below follows it.
                            queued = AnalyticsManager.logArticleEventDelayed(story.id,
                                                                             story.printHeadline,
                                                                             story.pubDate,
                                                                             story.section,
                                                                             story.authors,
                                                                             issue.date,
                                                                             issue.title,
                                                                             null,
                                                                             "swipe");
                        }

                        // queued starts true, so landscape swipes within a story that skip the
                        // article event still log a page view.
                        if (queued) {
                            AnalyticsManager.logPageViewEventDelayed(issue.date);
                        }

                        // A page access event is logged for every drag-selected article page,
                        // whether or not an article event was reported.
                        AnalyticsManager.logPageAccessEvent(issue.date,
                                                            issue.title,
                                                            "swipe");
                    }

                    break;
                case 5: // endpaper
                    if (issueListener != null) {
                        // Endpapers are reported with no story, the fixed section name Endpaper
                        // and page 0.
                        issueListener.onPageSelected(null, "Endpaper", storyContent.positionInSection, 0);
                    }

                    if (dragging) {
                        AnalyticsManager.logPageAccessEvent(issue.date, issue.title, "swipe");
                    }

                    break;
                default:
                    //No need to handle other than article or endpaper.
                    break;
            }

            // Stored for the next call's direction check, and the drag flag is consumed so the
            // next programmatic selection is not logged.
            lastPage = position;
            dragging = false;
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Paired with the registration in onResume, so font broadcasts are only received while
            // the fragment is resumed.
            LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext()).unregisterReceiver(broadcastReceiver);
        }
        catch (IllegalArgumentException e) {
            // An IllegalArgumentException is only logged, so pausing still goes on to pause the
            // ads.
            DebugUtils.Log.i(TAG, "Receiver already unregistered.");
        }

        if (adListener != null) {
            adListener.pauseAds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(BusinessweekApplication.getInstance().getString(R.string.ACTION_DEFAULT_FONT_CHANGED));
        LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance()).registerReceiver(broadcastReceiver, filter);

        // Registers this fragment with ReaderManager on each resume, so reader link and gesture
        // callbacks arrive through the ReaderListener methods below.
        ReaderManager.getInstance(getActivity()).setReaderListener(this);

        if (adListener != null) {
            adListener.resumeAds();
        }
    }

    @Override
    public void onDestroy() {
        if (adListener != null) {
            // Ads are destroyed before the superclass tears the fragment down.
            adListener.destroyAds();
        }

        super.onDestroy();
    }

    /**
     * StoryFragment needs to be notified when the font size changes
     * so the StoryFragment content can be updated accordingly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the default-font action is handled, matching the single action in the filter
            // registered in onResume.
            if (action.equals(context.getString(R.string.ACTION_DEFAULT_FONT_CHANGED))) {
                // The new font is read from ConfigManager rather than from the broadcast intent.
                updateFontInPage(ConfigManager.getInstance(context).getDefaultRenderFont());
            }
        }
    };

    /**
     * Sets the StoryFragment data (i.e. PageContents).
     *
     * @param storyEntries A list of PageContent to be added to the adapter for the view pager.
     * @param storyIdsWithAllAudio A list of Story IDs that have full audio narration.
     */
    public void setStoryContents(ArrayList<PageContent> storyEntries, ArrayList<String> storyIdsWithAllAudio) {
        // The lists are kept as given, not copied; call this before the view is created or the
        // pager stays empty.
        pageContents = storyEntries;
        this.storyIdsWithAllAudio = storyIdsWithAllAudio;
    }

    /**
     * If the current screen layout is in landscape mode on a tablet device, then notify the
     * IssueListener of the font change. Any other screen layout, just update the current font.
     *
     * @param fontType Can be small, medium, or large.
     */
    private void updateFontInPage(int fontType) {
        if (adListener != null) {
            // Existing ads are destroyed because the pages are rebuilt for the new font.
            adListener.destroyAds();
        }

        // On a tablet in landscape the IssueListener handles the change; the current story id is
        // saved first so the pager can be positioned on that story again.
        if (BusinessweekApplication.isTablet() && BusinessweekApplication.isLandscape()) {
            int currentPosition = storyViewPager.getCurrentItem();
            // An endpaper page has a null story, so no story id is recorded for it.
            Story currentStory = pageContents.get(currentPosition).story;
            currentStoryId = ((currentStory != null) ? currentStory.id : null);

            if (issueListener != null) {
                issueListener.onFontChanged(false);
            }
        }
        else {
            updateFont();
        }
    }

    /**
     * Reloads the view pager at the current position so the pages pick up the current font.
     */
    public void updateFont() {
        int currentPosition;
        // In landscape the position is found again from the current story, section and position
        // argument; in other orientations the pager's current item is kept as is.
        if (BusinessweekApplication.isLandscape()) {
            currentPosition = ReaderUtils.getIndexOfStory(pageContents,
                                                          currentStoryId,
                                                          currentSectionName,
                                                          getArguments().getInt(BusinessweekApplication.getInstance().getString(R.string.tag_position_in_section)));
        }
        else {
            currentPosition = storyViewPager.getCurrentItem();
        }

        // An index outside the list, such as -1 or the list size, skips the reload and only writes
        // a log line.
        if ((currentPosition >= 0) && (currentPosition < pageContents.size())) {
            // Setting the same adapter again makes the pager drop and re-create its pages, so each
            // web view is populated again at the current font size.
            storyViewPager.setAdapter(storyAdapter);
            // The listener is detached so setCurrentItem does not fire it; the single manual call
            // below then handles the selection once.
            storyViewPager.setOnPageChangeListener(null);
            storyViewPager.setCurrentItem(currentPosition, false);
            pageListener.onPageSelected(currentPosition); // Invoke listener event since setCurrentItem() isn't triggering it.
            storyViewPager.setOnPageChangeListener(pageListener);
        }
        else {
            DebugUtils.Log.i(TAG, "updateFont(): currentPosition out of bounds.");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    //  ReaderListener methods
    //
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void handleStory(String storyId) {
        // Stories that are not in the cache are ignored.
        Story story = CacheManager.getInstance(getActivity()).getStory(storyId);
        if (story != null) {
            // The section is updated before the lookup; the story id itself is set by the page
            // listener when setCurrentItem changes the page.
            currentSectionName = story.section;
            storyViewPager.setCurrentItem(ReaderUtils.getIndexOfStory(pageContents,
                                                                      storyId,
                                                                      currentSectionName,
                                                                      getArguments().getInt(BusinessweekApplication.getInstance().getString(R.string.tag_position_in_section))),
                                          false);

            // The same article, page view and page access events as a swipe are logged, but with
            // the click source.
            boolean queued = AnalyticsManager.logArticleEventDelayed(story.id,
                                                                     story.printHeadline,
                                                                     story.pubDate,
                                                                     story.section,
                                                                     story.authors,
                                                                     issue.date,
                                                                     issue.title,
                                                                     null,
                                                                     "click");
            if (queued) {
                AnalyticsManager.logPageViewEventDelayed(issue.date);
            }

            AnalyticsManager.logPageAccessEvent(issue.date,
                                                issue.title,
                                                "click");
        }
    }

    @Override
    public void handleTicker(String ticker) {
        // Tablets show related content in a dialog; otherwise the host must be an
        // IssueBaseActivity to show the related panel, and the ticker is dropped for any other
        // host.
        if (BusinessweekApplication.isTablet()) {
            DialogFragment fragment = RelatedContentDialogFragment.newInstance(currentStoryId, ticker);
            if (fragment != null) {
                fragment.show(getFragmentManager(), RelatedContentDialogFragment.class.getSimpleName());
            }
        }
        else {
            Activity activity = getActivity();
            if ((activity != null) && (activity instanceof IssueBaseActivity)) {
                ((IssueBaseActivity) activity).showRelatedPanel(currentStoryId, ticker);
            }
        }
    }

    @Override
    public void handleVideo(String storyId) {
        Story story = CacheManager.getInstance(getActivity()).getStory(storyId);
        if (story != null) {
            // Only the first related video is played, and the podcast player is paused before the
            // video activity starts.
            ArrayList<Story.RelatedItem> relatedVideos = story.getRelatedVideos();
            if ((relatedVideos != null) && (relatedVideos.size() > 0)) {
                Story.RelatedItem relatedVideo = relatedVideos.get(0);
                PodcastManager.getInstance().pause();

                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = VideoActivity.createIntent(activity, relatedVideo.embedCode, story.issueId, story.printHeadline, story.section, false);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void handleAudio(String storyID) {
    }

    @Override
    public void handleGallery(String storyId, int galleryTag) {
        Activity activity = getActivity();
        // Gallery requests are dropped while detached or while the activity is finishing.
        if ((activity != null) && !activity.isFinishing()) {
            Story story = CacheManager.getInstance(getActivity()).getStory(storyId);
            // ReaderUtils decides from the cached story and the gallery tag whether the gallery
            // opens.
            if (ReaderUtils.shouldHandleGallery(story, galleryTag)) {
                startActivity(GalleryActivity.createIntent(activity,
                                                           issueId,
                                                           storyId,
                                                           galleryTag,
                                                           false));
            }
        }
    }

    /**
     * Taps from reader content are ignored.
     */
    @Override public void handleTap(String storyID, int i) {}

    @Override
    public void handleNextPage() {
        // Only landscape advances; with 12 pages and page 11 current, the next index 12 is not
        // below the count, so nothing happens.
        if (BusinessweekApplication.isLandscape()) {
            int currentPosition = storyViewPager.getCurrentItem();
            currentPosition++;

            if (currentPosition < storyAdapter.getCount()) {
                storyViewPager.setCurrentItem(currentPosition, true);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    //  StoryAdapter
    //
    ////////////////////////////////////////////////////////////////////////////////
    private class StoryAdapter extends PagerAdapter {
        /**
         * Position last marked selected; instantiateItem uses it to mark a web view visible when
         * its page is created after being selected, such as after updateFont resets the adapter.
         */
        private int mVisiblePagePos = -1;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            PageContent pageContent = pageContents.get(position);
            View view = null;

            Story story = pageContent.story;

            switch (pageContent.contentType) {
                case 1: // article
                    // Native stories get their view from ReaderManager, which also receives this
                    // fragment and the full-audio story ids.
                    if (story.isNativeStory()) {
                        view = ReaderManager.getInstance(context).getNativeStoryView(context, pageContent, StoryFragment.this,
                                                                                     storyIdsWithAllAudio, false);
                        container.addView(view, 0);
                    }
                    else {
                        view = LayoutInflater.from(context).inflate(R.layout.reader_web_view_layout, null);

                        // Use the tag to keep track of the current page.
                        view.setTag(new Integer(position));

                        ReaderWebView webView = (ReaderWebView) view.findViewById(R.id.reader_web_view);

                        // If this is the visible page being kept, then restore its visible state on the web view.
                        if (mVisiblePagePos == position) {
                            // Without this, a visible page rebuilt by the pager would start out
                            // marked hidden.
                            webView.markVisible(true);
                        }

                        View progressView = view.findViewById(R.id.reader_progress_view);
                        View overlay = view.findViewById(R.id.reader_overlay);
                        webView.setViews(progressView, overlay);

                        if (adListener != null) {
                            // The ad listener may attach an inline ad to the web view before it is
                            // populated.
                            adListener.setInlineAd(webView, pageContent);
                        }

                        if (BusinessweekApplication.isLandscape()) {
                            // Landscape passes true and the page's pageIndex so each pager page
                            // shows one page of the story; other orientations pass false and 0, so
                            // one pager page holds the whole story.
                            ReaderManager.getInstance(context).populateWebView(context,
                                                                               issue,
                                                                               story,
                                                                               webView,
                                                                               webView.getFontSize(),
                                                                               true,
                                                                               pageContent.pageIndex,
                                                                               false);
                        }
                        else {
                            ReaderManager.getInstance(context).populateWebView(context,
                                                                               issue,
                                                                               story,
                                                                               webView,
                                                                               webView.getFontSize(),
                                                                               false,
                                                                               0,
                                                                               false);
                        }
                        // Added at index 0, as every branch here does.
                        container.addView(view, 0);
                    }

                    break;
                case 5: // endpaper
                    // Endpaper pages carry a contact link that opens a feedback email.
                    view = LayoutInflater.from(context).inflate(R.layout.endpaper_layout, null);
                    View contactUs = view.findViewById(R.id.endpaper_contact_us);
                    contactUs.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Context context = view.getContext();

                            String feedbackEmail = context.getString(R.string.pref_feedback_recipient);

                            // A mailto URI addressed to the recipient from the string resource
                            // limits the chooser to apps that handle sending email.
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
                            String versionName = "";
                            int versionCode = 0;
                            // If the package info lookup fails, the empty version name and code 0
                            // stay, giving a suffix such as " (0)".
                            try {
                                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                            }
                            catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            String subject = context.getString(R.string.pref_feedback_subject);
                            // The version suffix and subject extra are added only when the subject
                            // resource is non-empty.
                            if (!TextUtils.isEmpty(subject)) {
                                subject += " " + versionName + " (" + versionCode + ")";
                                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            }

                            // The body lists app version, device model, OS release and, when
                            // known, the user type, one per line.
                            StringBuilder bodyStr = new StringBuilder();
                            bodyStr.append("Bloomberg Businessweek+ Version ").append(versionName);
                            bodyStr.append(" (").append(versionCode).append(")").append("\n");
                            bodyStr.append("Device ").append(Build.MODEL).append("\n");
                            bodyStr.append("OS ").append(Build.VERSION.RELEASE);

                            String userType = AnalyticsManager.getFlurryUserType();
                            if (!TextUtils.isEmpty(userType)) {
                                bodyStr.append("\n").append(userType);
                            }

                            intent.putExtra(Intent.EXTRA_TEXT, bodyStr.toString());

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }

                            // A chooser is always shown, titled from the send-email string
                            // resource.
                            context.startActivity(Intent.createChooser(intent, context.getString(R.string.pref_send_email)));
                        }
                    });

                    container.addView(view, 0);
                    break;
                default:
                    break;
            }

            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ViewPager vp = (ViewPager) container;
            View v = (View) object;

            // The bounds check covers a page list replaced by a shorter one through
            // setStoryContents before the old pages are destroyed.
            if ((adListener != null) && (position < pageContents.size())) {
                adListener.destroyAd(pageContents.get(position));
            }

            vp.removeView(v);
        }

        @Override
        public int getCount() {
            // The count always follows the current page list, so setStoryContents changes what the
            // next reset of the adapter shows.
            return pageContents.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the view that instantiateItem created for it.
            return view == (View) o;
        }

        public void markPageSelected(View page, int position) {
            ReaderWebView webView = getReaderWebViewChild(page);
            if (webView != null) {
                webView.markVisible(true);
            }

            // Recorded even when no web view was found, so a page instantiated later is still
            // marked visible.
            mVisiblePagePos = position;
        }

        public void markPageUnselected(View page) {
            // mVisiblePagePos is not reset here; onPageSelected always follows this with
            // markPageSelected for the new page.
            ReaderWebView webView = getReaderWebViewChild(page);
            if (webView != null) {
                webView.markVisible(false);
            }
        }

        public void restoreInterstitialAdActivationStatus(View page) {
            ReaderWebView webView = getReaderWebViewChild(page);
            if (webView != null) {
                webView.restoreInterstitialAdActivationStatus();
            }
        }

        private ReaderWebView getReaderWebViewChild(View v) {
            // Returns null for a null view or for a page without a reader web view, such as an
            // endpaper, so callers need only a single null check.
            return (v != null ? (ReaderWebView) v.findViewById(R.id.reader_web_view) : null);
        }
    }
}

/*
 * Hosts the issue table-of-contents pager, building a phone or a tablet variant in onCreateView
 * according to the device flag sampled when the fragment object is built. The factories pack all
 * options into the arguments; the tablet variant also depends on an adapter and cover view
 * injected from outside, while the phone variant builds its own adapter. Page selections on either
 * pager go to the attached IssueListener, are logged to analytics when a drag or an automatic
 * scroll caused them, and drive timed auto-advancing through the cover pages. Resume and pause
 * register and unregister a font-change receiver and a connectivity receiver, and the connectivity
 * receiver retries the issue's cover video download. As the reader listener, the fragment turns
 * story, ticker, video, gallery and next-page requests into navigation.
 */
package com.torlelor.bbwa.issue;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.audio.PodcastManager;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.AutoScrollViewPager;
import com.torlelor.bbwa.customviews.CoverImageViewPager;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadReceiver;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.reader.PageContent;
import com.torlelor.bbwa.reader.ReaderListener;
import com.torlelor.bbwa.reader.ReaderManager;
import com.torlelor.bbwa.related.RelatedContentDialogFragment;
import com.torlelor.bbwa.video.VideoActivity;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;

/**
 * Fragment that contains the TOC ViewPager.
 * Can be instantiated by passing in an issueId and optionally a tag that indicates that we should remember the current position
 *
 */
public class TOCFragment extends Fragment implements ReaderListener, AutoScrollController {

    /**
     * Log tag used when unregistering the font receiver fails.
     */
    private static final String TAG = TOCFragment.class.getSimpleName();

    /**
     * Phone pager; only initPhoneView creates it, so it stays null on tablets.
     */
    private AutoScrollViewPager tocPhoneViewPager;
    /**
     * Tablet pager, bound to the same layout id as the phone pager and null on phones; its adapter
     * comes from outside through setTabletTOCAdapter.
     */
    private CoverImageViewPager tocTabletViewPager;
    /**
     * Each listener is taken from the host activity in onAttach only when the activity implements
     * that interface, and is cleared in onDetach, so every use is null-checked.
     */
    private IssueListener issueListener;
    private AdListener adListener;
    /**
     * Loaded from the cache in onCreateView and read afterwards by the lifecycle callbacks,
     * receivers and page listeners.
     */
    private Issue issue;
    private String sectionName;
    /**
     * Tablet only: the argument position within the section, passed to moveToTOC on first
     * creation.
     */
    private int positionInSection;
    /**
     * Pager index. On phones it is the starting-position argument, with -1 meaning none; on
     * tablets moveToTOC overwrites it with the adapter's index for the section.
     */
    private int currentPosition;
    /**
     * Sampled once when the fragment object is built; onPause and handleTicker query the
     * application flag again instead.
     */
    private boolean isTablet = BusinessweekApplication.isTablet();
    /**
     * Set by the tablet auto-scroll runnable so the next page selection is logged like a swipe;
     * cleared once a page of content type 0, 1, 3 or 4 is handled.
     */
    private boolean isAutoScrollPage;
    /**
     * Story shown by the tablet pager or last loaded through handleStory; used as context for
     * ticker lookups, and null when the current page has no story.
     */
    private String currentStoryId;

    private TOCTabletAdapter tocTabletAdapter;
    private TOCPhoneAdapter tocPhoneAdapter;

    /**
     * Main-thread handler that runs the tablet auto-scroll runnable; the phone listener keeps a
     * separate handler.
     */
    private Handler handler = new Handler();

    /**
     * Injected through setPhoneTOCAdapter and read only when initPhoneView builds the phone
     * adapter, so it must be set before the view is created to take effect.
     */
    private HighlightsPhoneAdapter highlightsPhoneAdapter;

    // keep track of states for auto-scrolling on tablet
    private AutoScrollController.State autoScrollState = AutoScrollController.State.START;

    /**
     * Variant that never skips the cover.
     */
    public static TOCFragment newInstance(String issueId, String section, boolean displayTOC, int positionInSection) {
        return newInstance(issueId, section, displayTOC, false, positionInSection);
    }

    /**
     * Variant with no section and the TOC flag set, used to open at a position or, with skipCover,
     * at the last page on phones.
     */
    public static TOCFragment newInstance(String issueId, boolean skipCover, int startingPosition) {
        return newInstance(issueId, null, true, skipCover, startingPosition);
    }

    /**
     * Packs every option into the argument bundle under keys read from string resources, so
     * onCreateView and moveToTOC must read the same resource keys. The create-on-orientation flag
     * starts true so that the first tablet view creation positions the pager and then clears it.
     */
    public static TOCFragment newInstance(String issueId, String section, boolean displayTOC, boolean skipCover, int startingPosition) {
        TOCFragment tocFragment = new TOCFragment();
        Context context = BusinessweekApplication.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.tag_issue_id), issueId);
        bundle.putBoolean(context.getString(R.string.tag_create_on_orientation), true);
        bundle.putString(context.getString(R.string.tag_section_name), section);
        bundle.putBoolean(context.getString(R.string.tag_toc_tab), displayTOC);
        bundle.putBoolean(context.getString(R.string.tag_skip_cover), skipCover);
        bundle.putInt(context.getString(R.string.tag_current_position), startingPosition);
        tocFragment.setArguments(bundle);
        return tocFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity may implement either interface, both or neither.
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
        issueListener = null;
        adListener = null;
    }

    /**
     * Stops both auto-scroll mechanisms before unregistering receivers, so no timed page change
     * fires while paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Tablets hand termination to the current state object; the phone listener may be null if
        // no phone view was created.
        if (BusinessweekApplication.isTablet()) {
            autoScrollState.terminate(this);
        } else if (phonePageListener != null) {
            phonePageListener.cancelAutoScroll();
        }

        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is logged rather than propagated.
        try {
            LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext()).unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            DebugUtils.Log.i(TAG, "Receiver already unregistered.");
        }
        if (adListener != null) {
            adListener.pauseAds();
        }
        // intentFilter is non-null only while the connectivity receiver is registered, so it
        // serves as the registration marker and is reset afterwards.
        if (intentFilter != null) {
            try {
                getActivity().unregisterReceiver(networkStatusReceiver);
            }
            catch (Exception e) {
                // ignored: the receiver may already be unregistered
            }
            intentFilter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listen for font changes
        IntentFilter filter = new IntentFilter(getString(R.string.ACTION_DEFAULT_FONT_CHANGED));
        // Registered on each resume and removed on each pause; both sides go through the
        // application-wide local broadcast manager.
        LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance()).registerReceiver(this.broadcastReceiver, filter);
        // Reclaims the reader's callbacks on each resume so handleStory, handleTicker and the
        // others reach this fragment.
        ReaderManager.getInstance(getActivity()).setReaderListener(this);

        if (adListener != null) {
            adListener.resumeAds();
        }

        // Restart video download if required
        String videoUrl = issue.getVideoUrl();
        // Without a video URL there is no cover video and no connectivity receiver is registered.
        if (videoUrl != null) {
            DownloadStatus coverVideoStatus = CacheManager.getInstance(getActivity()).getCoverVideoStatus(videoUrl);
            // Four statuses qualify. AVAILABLE and FAILED start a new download, while QUEUED and
            // IN_PROGRESS only tell the adapters that a download is running; attemptDownload makes
            // that split and does nothing without a connected network.
            if (coverVideoStatus != null && (coverVideoStatus == DownloadStatus.AVAILABLE || coverVideoStatus == DownloadStatus.FAILED
                    || coverVideoStatus == DownloadStatus.QUEUED
                    || coverVideoStatus == DownloadStatus.IN_PROGRESS)) {
                ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                attemptDownload(getActivity(), networkInfo);

                // Register network status receiver
                intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // Connectivity changes then retry the download while the fragment is resumed;
                // onPause unregisters the receiver.
                getActivity().registerReceiver(networkStatusReceiver, intentFilter);
            }
        }

        // Null on tablets.
        if (tocPhoneAdapter != null) {
            tocPhoneAdapter.refreshHighlights();
        }

    }

    @Override
    public void onDestroy() {
        // Ads are destroyed before the superclass teardown; the listener is still set here because
        // it is cleared only in onDetach, which runs later.
        if (adListener != null) {
            adListener.destroyAds();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Phones only: true when the reader has cover ad parameters, which enables the five-second
        // ad-page timer.
        boolean adAvailable = false;
        String issueId = getArguments().getString(getString(R.string.tag_issue_id));
        boolean skipCover = getArguments().getBoolean(getString(R.string.tag_skip_cover));
        // The section in this breadcrumb is the field's prior value, since the tablet branch reads
        // the argument only afterwards; on first creation it is null.
        Crittercism.leaveBreadcrumb("TOCFragment.onCreateView(): IssueId=" + issueId + ", Section=" + sectionName);

        View view = inflater.inflate(R.layout.toc_fragment_layout, container, false);
        Context context = view.getContext();
        issue = CacheManager.getInstance(context).getIssue(issueId);

        if (isTablet) {
            sectionName = getArguments().getString(getString(R.string.tag_section_name));
            // Defaults to 0 when the argument is absent.
            positionInSection = getArguments().getInt(getString(R.string.tag_current_position), 0);

            initTabletView(inflater, view);
        } else {
            // -1 marks an absent position; initPhoneView then opens at the cover or, with
            // skipCover, at the last page.
            currentPosition = getArguments().getInt(getString(R.string.tag_current_position), -1);
            if (ReaderManager.getInstance(context).getPhoneCoverAdParams() != null) {
                adAvailable = true;
            }
            initPhoneView(inflater, view, skipCover, adAvailable);
        }
        return view;
    }

    /**
     * Configures the tablet pager with the injected adapter; coverImageView must already be set
     * through setCoverImage because it is handed to the pager here.
     */
    private void initTabletView(LayoutInflater inflater, View view) {
        tocTabletViewPager = (CoverImageViewPager) view.findViewById(R.id.toc_view_pager);
        tocTabletViewPager.setOffscreenPageLimit(BusinessweekApplication.getInstance().getResources().getInteger(R.integer.toc_pager_offscreen_limit));
        tocTabletViewPager.setCoverImage(coverImageView);
        // we're handling each individual case ourselves
        tocTabletViewPager.setPortraitTransitionEnabled(false);
        tocTabletViewPager.setLandscapeTransitionEnabled(true);

        // Only the first view creation after newInstance takes this branch. It binds the adapter
        // (possibly still null) and positions the pager, and if the adapter is null, moveToTOC
        // records the section but leaves the pager untouched.
        if (getArguments().getBoolean(getString(R.string.tag_create_on_orientation))) {
            //ready had an adapter - it is ready immediately
            tocTabletViewPager.setAdapter(tocTabletAdapter);

            moveToTOC(sectionName, positionInSection, getArguments().getBoolean(BusinessweekApplication.getInstance().getString(R.string.tag_toc_tab)));
            // Written back into the arguments so a recreated view does not jump to the stored
            // position again, and so later setTabletTOCAdapter calls attach the page listener.
            getArguments().putBoolean(getString(R.string.tag_create_on_orientation), false);
        }
    }

    /**
     * Returns true when a download was started or one is already queued or running, and false when
     * offline, without a URL or for any other status. Only the queued or running case notifies the
     * adapters here; the connectivity receiver notifies them after a started download.
     */
    private boolean attemptDownload(Context context, NetworkInfo networkInfo) {
        boolean isDownloadStarted = false;
        String videoUrl = issue.getVideoUrl();
        if (networkInfo != null && networkInfo.isConnected() && videoUrl != null) {
            DownloadStatus coverVideoStatus = CacheManager.getInstance(getActivity()).getCoverVideoStatus(videoUrl);
            if (coverVideoStatus != null) {
                if (coverVideoStatus == DownloadStatus.AVAILABLE || coverVideoStatus == DownloadStatus.FAILED) {
                    // Each download request gets a new receiver bound to a handler on the calling
                    // thread.
                    DownloadReceiver downloadReceiver = new DownloadReceiver(new Handler());
                    DownloadManager.getInstance(getActivity()).downloadVideo(videoUrl, issue.id, downloadReceiver);
                    isDownloadStarted = true;
                }
                else if (coverVideoStatus == DownloadStatus.QUEUED || coverVideoStatus == DownloadStatus.IN_PROGRESS) {
                    if (tocPhoneAdapter != null) {
                        tocPhoneAdapter.notifyVideoDownloadStarted();
                    }
                    if (tocTabletAdapter != null) {
                        tocTabletAdapter.notifyVideoDownloadStarted();
                    }
                    isDownloadStarted = true;
                }
            }
        }
        return isDownloadStarted;
    }

    /**
     * Acts only on AVAILABLE or FAILED statuses, so a download that is already queued or running
     * is not restarted on every connectivity change.
     */
    private BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                String videoUrl = issue.getVideoUrl();
                if (videoUrl != null) {
                    DownloadStatus coverVideoStatus = CacheManager.getInstance(context).getCoverVideoStatus(videoUrl);
                    if (coverVideoStatus != null && (coverVideoStatus == DownloadStatus.AVAILABLE || coverVideoStatus == DownloadStatus.FAILED)) {
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                        if (attemptDownload(context, networkInfo)) {
                            if (tocPhoneAdapter != null) {
                                tocPhoneAdapter.notifyVideoDownloadStarted();
                            }
                            if (tocTabletAdapter != null) {
                                tocTabletAdapter.notifyVideoDownloadStarted();
                            }
                        }
                    }
                }
            }
        }
    };

    private IntentFilter intentFilter;

    /**
     * Forwards default-font changes to the issue listener with the argument true.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals(getString(R.string.ACTION_DEFAULT_FONT_CHANGED))) {
                if (issueListener != null) {
                    issueListener.onFontChanged(true);
                }
            }
        }
    };

    /**
     * Created by initPhoneView; null on tablets, hence the null check in onPause.
     */
    private PhonePageListener phonePageListener;

    // coverScroll - tablet only
    private View coverImageView;

    /**
     * Must be called before the tablet view is created to reach the pager; moveToTOC applies it
     * again on each call.
     */
    public void setCoverImage(View coverView) {
        this.coverImageView = coverView;
    }

    /**
     * May arrive before or after the view exists. When the pager is present it is rebound at once,
     * and the page listener is attached only after first-creation positioning has cleared its
     * flag, because moveToTOC attaches the listener itself in that case.
     */
    public void setTabletTOCAdapter(TOCTabletAdapter adapter) {
        this.tocTabletAdapter = adapter;
        if (tocTabletViewPager != null) {
            //viewPager may be null - The viewPager fragment is not on focus
            tocTabletViewPager.setAdapter(tocTabletAdapter);
            if (!getArguments().getBoolean(getString(R.string.tag_create_on_orientation))) {
                tocTabletViewPager.setOnPageChangeListener(tabletPageListener);
            }
        }
    }

    /**
     * Maps a section and position to a pager index through the adapter and jumps there without
     * animation.
     */
    public void moveToTOC(String sectionName, int positionInSection, boolean displayTOC) {
        // Unless auto-scrolling has completed, navigation to Cover position 1 advances the state
        // to AD, other Cover positions leave it unchanged, and any other section ends it. Example:
        // moveToTOC("Highlights", 0, false) terminates auto-scrolling.
        if (autoScrollState != AutoScrollController.State.COMPLETED) {
            if("Cover".equals(sectionName)) {
                // only proceed to next state if we're at position 1
                if (positionInSection == 1) {
                    autoScrollState = AutoScrollController.State.AD;
                }
            }
            else {
                autoScrollState.terminate(this);
            }
        }
        // The field keeps the value as passed, null included, while the local copy defaults to
        // Highlights for the index lookup.
        this.sectionName = sectionName;
        if (sectionName == null) {
            sectionName = "Highlights";
        }
        if (tocTabletAdapter != null) {
            // The TOC-tab argument is consumed once honoured, so later recreations read false.
            if (displayTOC) {
                getArguments().putBoolean(BusinessweekApplication.getInstance().getString(R.string.tag_toc_tab), false);
            }
            currentPosition = tocTabletAdapter.getTOCPosition(sectionName, positionInSection, displayTOC);
            tocTabletViewPager.setCoverImage(coverImageView);
            //Override the listener set last
            tocTabletViewPager.setOnPageChangeListener(null);
            tocTabletViewPager.setCurrentItem(currentPosition, false);
            // With the listener detached the jump itself triggers nothing; calling the listener
            // directly makes the selection handling run exactly once, even when the pager was
            // already on that index.
            tabletPageListener.onPageSelected(currentPosition);
            tocTabletViewPager.setOnPageChangeListener(tabletPageListener);
        }
    }

    /**
     * Tablet page listener: marks the selected page, advances or ends the auto-scroll state,
     * reports the page to the issue listener, logs analytics for user or automatic moves and
     * manages the cover image's bitmap.
     */
    private ViewPager.SimpleOnPageChangeListener tabletPageListener = new ViewPager.SimpleOnPageChangeListener() {
        // Previously selected position, used to tell forward moves from backward ones; -1 before
        // the first selection.
        private int lastPage = -1;
        // Set when a drag starts and cleared after each selection, so only the selection the drag
        // caused is logged.
        private boolean dragging = false;

        // Position currently marked selected; it guards the unmark/mark pair so selecting the same
        // position again does not mark it twice.
        private int prevSelectedPage = -1;

        @Override
        public void onPageSelected(final int position) {
            if (position != prevSelectedPage) {
                if (prevSelectedPage != -1 && tocTabletAdapter != null) {
                    // Pages are found by a tag equal to their Integer position, so the adapter's
                    // page views must carry that tag; findViewWithTag returns null for a page not
                    // currently created.
                    View view = tocTabletViewPager.findViewWithTag(new Integer(prevSelectedPage));
                    tocTabletAdapter.markPageUnselected(view);
                }

                prevSelectedPage = position;
                if(position != -1 && tocTabletAdapter != null) {
                    View view = tocTabletViewPager.findViewWithTag(new Integer(position));
                    tocTabletAdapter.markPageSelected(view, position);
                }
            }

            PageContent tocContent = tocTabletAdapter.getTOCWrapper(position);

            Story story = tocContent.story;
            currentStoryId = story != null ? story.id : null;

            if (autoScrollState != AutoScrollController.State.COMPLETED) {
                // Forward moves feed the content type to the state, and any backward or repeated
                // move ends auto-scrolling. Example: lastPage 0 and position 1 proceeds; lastPage
                // 1 and position 1 terminates.
                if(position > lastPage) {
                    autoScrollState.proceed(TOCFragment.this, tocContent.contentType);
                }
                else {
                    autoScrollState.terminate(TOCFragment.this);
                }
            }

            switch (tocContent.contentType) {
                case 0:
                case 1:
                    if (issueListener != null) {
                        // pageIndex is zero-based, so the page number passed on is one-based.
                        issueListener.onPageSelected(tocContent.story, tocContent.sectionName, tocContent.positionInSection, tocContent.pageIndex + 1);
                    }
                    if (dragging || isAutoScrollPage) {
                        if (issue != null) {
                            boolean isDelayed = true;
                            // Content type 1 carries a story whose page count for the current
                            // default font is read from pageCounts.
                            if (tocContent.contentType == 1) {
                                boolean shouldLogPageView = BusinessweekApplication.isPortrait();
                                if (!shouldLogPageView) {
                                    int fontType = ConfigManager.getInstance(getActivity()).getDefaultRenderFont();
                                    int pageCount = tocContent.story.pageCounts[fontType];
                                    // In landscape, a multi-page story is logged once per visit:
                                    // when entered forward on its first page or backward on its
                                    // last. Example with pageCount 3: forward onto a page with
                                    // pageIndex 0 logs, backward onto one with pageIndex 2 logs,
                                    // and pageIndex 1 never logs.
                                    shouldLogPageView = (position > lastPage && tocContent.pageIndex == 0)
                                            || (position < lastPage && tocContent.pageIndex == pageCount - 1);
                                }
                                if (shouldLogPageView) {
                                    isDelayed = AnalyticsManager.logArticleEventDelayed( story.id, story.printHeadline, story.pubDate, story.section,
                                            story.authors, issue.date, issue.title, null, "swipe");
                                }
                            } else {
                                isDelayed = AnalyticsManager.logSectionEventDelayed(tocContent.sectionName, "Section By Swipe",
                                        null, issue.date, issue.title, "swipe");
                            }
                            // A page-view event is queued only when the article or section log
                            // reported a delay; an article page skipped by the check above keeps
                            // isDelayed true and still queues one.
                            if (isDelayed) {
                                AnalyticsManager.logPageViewEventDelayed(issue.date);
                            }
                            // The access event is logged for every drag- or auto-caused selection
                            // regardless.
                            AnalyticsManager.logPageAccessEvent(issue.date, issue.title, "swipe");
                        }
                    }
                    // Consumes the auto-scroll marker so a later manual selection is not mistaken
                    // for an automatic one.
                    isAutoScrollPage = false;
                    break;
                // Types 3 and 4 report the section with no story and page number 0.
                case 3:
                case 4:
                    if (issueListener != null) {
                        issueListener.onPageSelected(null, tocContent.sectionName, tocContent.positionInSection, 0);
                    }
                    if (dragging || isAutoScrollPage) {
                        if (issue != null) {
                            boolean isDelayed = AnalyticsManager.logSectionEventDelayed(tocContent.sectionName, "Section By Swipe",
                                    null, issue.date, issue.title, "swipe");
                            if (isDelayed) {
                                AnalyticsManager.logPageViewEventDelayed(issue.date);
                            }
                            AnalyticsManager.logPageAccessEvent(issue.date, issue.title, "swipe");

                        }
                    }
                    isAutoScrollPage = false;
                    break;
                // Other content types neither report to the issue listener nor clear
                // isAutoScrollPage.
                default:
                    break;
            }
            if (issueListener != null) {
                // The second argument is true for every page except the first.
                issueListener.onTOCPageSelected(position, position != 0);
            }
            // Positions 0 and 1 show the cover, so the bitmap is reloaded there if the view was
            // emptied and released for any later page.
            if (coverImageView != null && issue.coverImages != null) {
                if (position == 0 || position == 1) {
                    ImageView imageView = (ImageView) coverImageView.findViewById(R.id.issue_cover_image);
                    Drawable drawable = imageView.getDrawable();
                    boolean setCover = false;
                    // An empty drawable, or a bitmap drawable without a bitmap, means the image
                    // was released by the branch below.
                    if (drawable == null) {
                        setCover = true;
                    }
                    else if (drawable instanceof BitmapDrawable) {
                        if (((BitmapDrawable)drawable).getBitmap() == null) {
                            setCover = true;
                        }
                    }
                    if (setCover) {
                        String url = null;
                        // The preferred orientation-specific image wins; otherwise the plain URL
                        // for the current orientation is used, with portrait chosen whenever the
                        // device is not landscape.
                        if (BusinessweekApplication.isPortrait() && issue.coverImages.preferredPortrait != null) {
                            url = issue.coverImages.preferredPortrait.url;
                        }
                        else if (BusinessweekApplication.isLandscape() && issue.coverImages.preferredLandscape != null) {
                            url = issue.coverImages.preferredLandscape.url;
                        }
                        if (url == null) {
                            if (BusinessweekApplication.isLandscape()) {
                                url = issue.coverImages.landscape;
                            }
                            else {
                                url = issue.coverImages.portrait;
                            }
                        }
                        // lazy load the cover image
                        CacheManager.getInstance(getActivity()).loadImageAsync(imageView, url, issue.id, null, null, ImageView.ScaleType.FIT_CENTER);
                    }
                }
                // dispose off unused image to save memory
                else if (position > 1) {
                    ImageView imageView = (ImageView) coverImageView.findViewById(R.id.issue_cover_image);
                    imageView.setImageBitmap(null);
                }
            }

            // Updated last so every comparison above sees the previous page.
            lastPage = position;
            dragging = false;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A user drag cancels the pending auto-scroll timer but leaves the state in place; the
            // direction of the next selection decides whether it proceeds.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                if (autoScrollState != AutoScrollController.State.COMPLETED) {
                    autoScrollState.cancelTimer(TOCFragment.this);
                }
                dragging = true;
            }
        }
    };

    // timer for auto-scrolling through cover pages
    private static final int MSG_AUTO_SCROLL = 0;
    /**
     * Phone cover timers: ten seconds on the cover image before moving to page 1, five seconds on
     * the ad page before moving to page 2.
     */
    private static final long COVER_AUTO_IMAGE_SCROLL_DELAY = 10000;    // 10 sec
    private static final long COVER_AUTO_AD_SCROLL_DELAY = 5000;       // 5 sec

    /**
     * Replaces the current auto-scroll state; moveToTOC and the tablet listener then delegate to
     * the new one.
     */
    @Override
    public void goToState(AutoScrollController.State newState) {
        autoScrollState = newState;
    }

    @Override
    public void queueNextPageRequest(long delayTime) {
        // The delay is chosen by the calling state. Each request posts the same runnable, so one
        // dequeueAll removes every pending request.
        handler.postDelayed(autoScrollRunnable, delayTime);
    }

    @Override
    public void dequeueAll() {
        handler.removeCallbacks(autoScrollRunnable);
    }

    /**
     * Advances the tablet pager one page past its current page and marks the move as automatic for
     * analytics.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            isAutoScrollPage = true;
            tocTabletViewPager.setCurrentItem(tocTabletViewPager.getCurrentPage() + 1, true, true);
        }
    };

    /**
     * Builds the phone adapter from the cached issue, the injected highlights adapter and the ad
     * listener, then picks the start page: an explicit position first, else the last page when
     * skipCover is set and pages exist, else page 0.
     */
    private void initPhoneView(LayoutInflater inflater, View view, boolean skipCover, boolean adAvailable) {
        Context context = view.getContext();
        tocPhoneViewPager = (AutoScrollViewPager)view.findViewById(R.id.toc_view_pager);

        tocPhoneAdapter = new TOCPhoneAdapter(context, issue, highlightsPhoneAdapter, adListener);
        tocPhoneViewPager.setAdapter(tocPhoneAdapter);

        // Any explicit start disables both cover timers. Example: with no position, skipCover
        // false and an ad, the timers run 10 s then 5 s; with skipCover true neither runs.
        boolean desiredPageResolved = skipCover || currentPosition != -1;
        phonePageListener = new PhonePageListener(tocPhoneViewPager, issueListener, desiredPageResolved, adAvailable);

        int pageCount = tocPhoneAdapter.getCount();
        if (currentPosition != -1) {
            tocPhoneViewPager.setCurrentItem(currentPosition, false);
            // Each branch invokes the listener directly before it is attached below, so the start
            // page is handled once; dragging and autoScrolling are false at that point, so nothing
            // is logged.
            phonePageListener.onPageSelected(currentPosition);
        } else if (skipCover && pageCount > 0) {
            tocPhoneViewPager.setCurrentItem(pageCount - 1, false);
            phonePageListener.onPageSelected(pageCount - 1);
        } else {
            tocPhoneViewPager.setCurrentItem(0, false);
            phonePageListener.onPageSelected(0);
        }

        tocPhoneViewPager.setOnPageChangeListener(phonePageListener);
    }

    /**
     * Phone page listener that runs one-shot cover timers, logs analytics for drag- or auto-caused
     * moves onto the first three pages and reports the last page as Highlights.
     */
    private class PhonePageListener extends ViewPager.SimpleOnPageChangeListener {

        /**
         * Target of the next timed scroll, always the page after the one that armed the timer.
         */
        private int nextPage;
        private Handler handler;
        private boolean dragging;
        private boolean autoScrolling;
        /**
         * One-shot flags: each lets its timer be armed only once, and cancelAutoScroll clears
         * both.
         */
        private boolean firstTimeCoverImage;
        private boolean firstTimeCoverAd;

        private AutoScrollViewPager viewPager;
        /**
         * Captured at construction, so this copy is not cleared when the fragment detaches.
         */
        private IssueListener issueListener;
        private boolean hasCoverAd;

        public PhonePageListener(AutoScrollViewPager viewPager, IssueListener issueListener, boolean desiredPageResolved, boolean adAvailable) {
            super();
            this.nextPage = 0;
            this.viewPager = viewPager;
            this.issueListener = issueListener;
            this.hasCoverAd = adAvailable;
            // Without an ad the ad-page timer never arms, so auto-scrolling stops at page 1.
            if (desiredPageResolved) {
                this.firstTimeCoverImage = false;
                this.firstTimeCoverAd = false;
            } else {
                this.firstTimeCoverImage = true;
                this.firstTimeCoverAd = adAvailable;
            }

            // Handler created on the thread building the view; its message moves to nextPage and
            // flags the move as automatic so the resulting selection is logged.
            this.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_AUTO_SCROLL) {
                        autoScrolling = true;
                        viewPager.setCurrentItem(nextPage, true, true);
                    }
                }
            };
        }

        /**
         * Ends auto-scrolling for good: clearing both flags keeps any timer from re-arming, and
         * the pending message is dropped.
         */
        public void cancelAutoScroll() {
            firstTimeCoverImage = false;
            firstTimeCoverAd = false;
            handler.removeMessages(MSG_AUTO_SCROLL);
            autoScrolling = false;
        }

        @Override
        public void onPageSelected(int position) {
            boolean isDelayed;
            if (position == 0) {
                if (firstTimeCoverImage) {
                    firstTimeCoverImage = false;
                    // Example: opening on page 0 for the first time arms a 10 s move to page 1.
                    handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, COVER_AUTO_IMAGE_SCROLL_DELAY);
                    nextPage = position + 1;
                }
                if (dragging || autoScrolling) {
                    if (issue != null) {
                        isDelayed = AnalyticsManager.logSectionEventDelayed("Cover", "Section By Swipe",
                                null, issue.date, issue.title, "swipe");
                        if (isDelayed) {
                            AnalyticsManager.logPageViewEventDelayed(issue.date);
                        }
                        AnalyticsManager.logPageAccessEvent(issue.date, issue.title, "swipe");
                    }
                }
            } else if (position == 1) {
                // Armed only while the ad flag survives; after a cancel, or without an ad, nothing
                // is scheduled.
                if (firstTimeCoverAd) {
                    firstTimeCoverAd = false;
                    handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, COVER_AUTO_AD_SCROLL_DELAY);
                    nextPage = position + 1;
                }
                if (dragging || autoScrolling) {
                    isDelayed = true;
                    // With a cover ad and an adapter, page 1 is treated as the ad page: no section
                    // event is logged, but isDelayed stays true so a page view is still queued.
                    if (!hasCoverAd || tocPhoneAdapter == null) {
                        if (issue != null) {
                            isDelayed = AnalyticsManager.logSectionEventDelayed("Highlights", "Section By Swipe",
                                    null, issue.date, issue.title, "swipe");
                        }
                    }
                    if (isDelayed && issue != null) {
                        AnalyticsManager.logPageViewEventDelayed(issue.date);
                    }
                    AnalyticsManager.logPageAccessEvent(issue.date, issue.title, "swipe");
                }
                // This also keeps a later return to page 0 from arming the cover timer again.
                firstTimeCoverImage = false;    // make sure the timer is stopped even if user swiped too fast by some magic
            }
            else if (position == 2) {
                if (dragging || autoScrolling) {
                    if (issue != null) {
                        isDelayed = AnalyticsManager.logSectionEventDelayed("Highlights", "Section By Swipe",
                                null, issue.date, issue.title, "swipe");
                        if (isDelayed){
                            AnalyticsManager.logPageViewEventDelayed(issue.date);
                        }
                        AnalyticsManager.logPageAccessEvent(issue.date, issue.title, "swipe");
                    }
                }
            }
            // Reset after each selection so only the move that set them is logged.
            autoScrolling = false;
            dragging = false;
            if (issueListener != null) {
                // The last page is reported as the Highlights section with no story.
                boolean isLast = position == viewPager.getAdapter().getCount() - 1;
                issueListener.onTOCPageSelected(position, isLast);
                if (isLast) {
                    issueListener.onPageSelected(null, "Highlights", 0, 0);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // A user drag stops auto-scrolling permanently.
                cancelAutoScroll();
                dragging = true;
            }
        }
    }

    /**
     * Takes effect only if called before onCreateView, which passes the adapter into the phone
     * adapter.
     */
    public void setPhoneTOCAdapter(HighlightsPhoneAdapter adapter) {
        this.highlightsPhoneAdapter = adapter;
    }

    @Override
    public void handleStory(String storyID) {
        // currentStoryId is updated only when a listener is attached to load the story.
        if (issueListener != null) {
            issueListener.loadStory(storyID, null, null);
            currentStoryId = storyID;
        }
    }

    @Override
    public void handleTicker(String tickerSymbol) {
        // Tablets show related content in a dialog, while phones delegate to the host activity's
        // panel when it is an IssueBaseActivity; both use the story last recorded in
        // currentStoryId.
        if (BusinessweekApplication.isTablet()) {
            DialogFragment fragment = RelatedContentDialogFragment.newInstance(currentStoryId, tickerSymbol);
            // No dialog is shown when the factory yields null.
            if (fragment != null) {
                fragment.show(this.getFragmentManager(), RelatedContentDialogFragment.class.getSimpleName());
            }
        } else {
            Activity activity = getActivity();
            if (activity != null && activity instanceof IssueBaseActivity) {
                ((IssueBaseActivity)activity).showRelatedPanel(currentStoryId, tickerSymbol);
            }
        }
    }

    @Override
    public void handleVideo(String storyID) {
        // Plays only the first related video of the cached story; stories missing from the cache
        // or without videos are ignored.
        Story story = CacheManager.getInstance(getActivity()).getStory(storyID);
        if (story != null) {
            ArrayList<Story.RelatedItem> relatedVideos = story.getRelatedVideos();
            if (relatedVideos != null && relatedVideos.size() > 0) {
                Story.RelatedItem relatedVideo = relatedVideos.get(0);
                // video playback starts - stop current audio playback
                PodcastManager.getInstance().pause();

                Activity activity = this.getActivity();
                if (activity != null) {
                    Intent intent = VideoActivity.createIntent(activity, relatedVideo.embedCode, story.issueId,
                            story.printHeadline, story.section, false);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void handleAudio(String storyID) {
    }

    @Override
    public void handleGallery(String storyID, int galleryIndex) {
        Activity activity = this.getActivity();
        // Skipped while the activity is detached or finishing.
        if (activity != null && !activity.isFinishing()) {
            startActivity(GalleryActivity.createIntent(activity, issue.id, storyID, galleryIndex, false));
        }
    }

    @Override
    public void handleNextPage() {
        // Applies only to tablets in landscape, moving one page forward without animation and
        // stopping at the last page.
        if (isTablet && BusinessweekApplication.isLandscape()) {
            //Move to the next available page
            int nextPage = tocTabletViewPager.getCurrentItem() + 1;
            if (nextPage < tocTabletAdapter.getCount()) {
                tocTabletViewPager.setCurrentItem(nextPage, false);
            }
        }
    }

    @Override
    public void handleTap(String linkUrl, int characterIndex) {
    }
}

/*
 * Runs the reading screen for one issue or for clipped stories, and subclasses supply the layouts.
 * onCreate reads the issue id, story id and mode flags from the launching intent and builds a
 * custom action bar. The show methods toggle side, bottom or main panels through panelManager.
 * Every show or hide records the open panel in visiblePanel, which is saved with instance state so
 * restorePanels can reopen it. Menu icons and story-menu buttons follow the open panel and podcast
 * playback, and a local broadcast receiver is active only between onResume and onPause. Ad views
 * are kept as weak references in a keyed table so they can be paused, resumed and destroyed.
 */
package com.torlelor.bbwa.issue;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.ads.AdManager;
import com.torlelor.bbwa.ads.AdParams;
import com.torlelor.bbwa.ads.DfpAdListener;
import com.torlelor.bbwa.ads.DfpAdQueue;
import com.torlelor.bbwa.ads.DfpInterstitialAdManager;
import com.torlelor.bbwa.ads.IInterstitialAdHost;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BaseActivity;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.ConfirmDialogFragment;
import com.torlelor.bbwa.app.OverflowMenuFragment;
import com.torlelor.bbwa.app.OverflowMenuFragment.OverflowMenuOption;
import com.torlelor.bbwa.audio.PodcastManager;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.clippings.ClippingsListFragment;
import com.torlelor.bbwa.clippings.ClippingsUtils;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.coverflow.MyDownloadsFragment;
import com.torlelor.bbwa.customviews.AdViewFlipper;
import com.torlelor.bbwa.customviews.CustomFonts;
import com.torlelor.bbwa.customviews.LoadingView;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Podcast;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.media.MediaFragment;
import com.torlelor.bbwa.note.NoteFragment;
import com.torlelor.bbwa.note.NoteUtils;
import com.torlelor.bbwa.panel.PanelInterface;
import com.torlelor.bbwa.panel.PanelListener;
import com.torlelor.bbwa.panel.PanelManager;
import com.torlelor.bbwa.panel.PanelManager.PANEL_CONTAINER;
import com.torlelor.bbwa.reader.PageContent;
import com.torlelor.bbwa.reader.ReaderManager;
import com.torlelor.bbwa.reader.ReaderWebView;
import com.torlelor.bbwa.related.RelatedContentFragment;
import com.torlelor.bbwa.search.SearchFragment;
import com.torlelor.bbwa.text.CustomTypefaceSpan;
import com.crittercism.app.Crittercism;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Fragments and managers call back into the activity through the implemented interfaces.
 * panelManager is never assigned in this class, and most panel methods call it without a null
 * check, so a subclass has to set it before any show or hide call.
 */
public abstract class IssueBaseActivity extends BaseActivity implements PanelInterface, PanelListener, NoteFragment.NoteListener, OverflowMenuFragment.OverflowMenuListener,
                                                                        ConfirmDialogFragment.ConfirmDialogListener, AdListener, IInterstitialAdHost {
    protected static final int AUDIO_PANEL_ON_COMPLETE_DELAY = 200;
    /**
     * Delay in milliseconds that restorePanels waits before reopening the related-content panel.
     */
    private static final int RELATED_PANEL_RESTORE_DELAY = 800;
    /**
     * Delay in milliseconds that onPrepareOptionsMenu waits before making the media icon visible
     * again. Making the drawable visible with restart set replays an AnimationDrawable from its
     * first frame.
     */
    private static final int UPDATE_AUDIO_ICON_ANIMATION_DELAY = 300;
    /**
     * Fragment tags that getPanelFragment checks, in this order, and the first tag found wins. The
     * TOC drawer, font, overflow and note fragments are not listed, so getPanelFragment never
     * returns them.
     */
    private static final String[] PANEL_FRAGMENT_CLASSES = { ClippingsListFragment.class.getSimpleName(),
        MediaFragment.class.getSimpleName(),
        MyDownloadsFragment.class.getSimpleName(),
        RelatedContentFragment.class.getSimpleName(),
        SearchFragment.class.getSimpleName()
    };
    /**
     * A static flag, so it is shared by every instance. The first instance to resume while it is
     * true re-renders through onFontChanged and clears it, so later instances do not react.
     */
    public static boolean hasFontChangedFromClippings = false;
    protected View actionBarCustomView;
    protected ImageView actionBarUpButton;
    /**
     * Attached to the whole custom action-bar view whenever the up button is enabled, so a tap
     * anywhere on the title acts as up. It is never assigned in this class.
     */
    protected View.OnClickListener actionBarUpOnClickListener;
    protected PanelManager panelManager;
    protected String issueId;
    protected String storyId;
    /**
     * Passed to TOCDrawerFragment so the drawer opens at this section. It defaults to "Cover"
     * until changed.
     */
    protected String currentSection = "Cover";
    protected LoadingView loadingView;
    /**
     * storyIds, headerPositions and sectionIndexForAllPositions are handed unchanged to
     * TOCDrawerAdapter when the TOC drawer opens.
     */
    protected ArrayList<String> storyIds;
    protected ArrayList<Integer> headerPositions;
    protected ArrayList<Integer> sectionIndexForAllPositions;
    /**
     * Outside clippings mode, hasAudio decides by membership in this list. onNewIntent clears it
     * when the intent names a different issue, so the media icons do not report audio for the old
     * issue.
     */
    protected ArrayList<String> storyIdsWithAllAudio;
    protected Issue issue;
    /**
     * Controls visibility of most action-bar items. On API 14 and 15 onCreateOptionsMenu forces it
     * to true. On phones updateMenuItemsDrawableForPhone does nothing while it is false.
     */
    protected boolean showMenuItems;
    protected boolean fetchingData;
    protected boolean showAudioOnComplete;
    protected boolean showNoteOnComplete;
    protected boolean activityVisible;
    /**
     * Created on the thread that builds the activity. It is used for the delayed icon and panel
     * runnables and is handed to ReaderManager for CSS setup.
     */
    protected Handler handler = new Handler();
    protected boolean fromAudio;
    protected String clickSource;
    /**
     * Serialized into the saved-state bundle, so adding, removing or reordering constants changes
     * what older saved bundles restore to.
     */
    protected enum VISIBLE_PANEL {NO_PANEL, MY_DOWNLOADS_PANEL, MEDIA_PANEL, CLIPPINGS_PANEL, TOC_PANEL, OVERFLOW_PANEL, FONT_PANEL, RELATED_PANEL, SEARCH_PANEL, NOTE_PANEL}
    protected enum SCREEN_MODE { TOC_MODE, STORY_MODE}

    /**
     * Stays non-null while a delete-clipping dialog is shown, which stops
     * displayDeleteClippingDialog from opening a second one. The cancel and dismiss callbacks
     * reset it.
     */
    private ConfirmDialogFragment confirmDeleteClippingDialog;
    private boolean isTablet;
    private boolean isClippings;
    /**
     * -1 means no saved selection. hidePanel captures the real values only when hiding for a
     * configuration change, and showRelatedPanel passes them on so the related fragment reopens at
     * the same company and child.
     */
    private int currentCompanyIndex = -1;
    private int currentRelatedDisplayedChild = -1;
    protected VISIBLE_PANEL visiblePanel = VISIBLE_PANEL.NO_PANEL;
    protected SCREEN_MODE screenMode = SCREEN_MODE.TOC_MODE;
    /**
     * The last issue from the cached issue list. It is recomputed in onResume and when the
     * issue-list broadcast arrives, and it drives the new-issue badge on the downloads icon and in
     * the overflow menu.
     */
    private Issue latestIssue;

    /**
     * Keyed by menu item id and rebuilt on every onCreateOptionsMenu. It stays empty until the
     * menu is first created, which is why several methods check its size or look up entries that
     * may be null.
     */
    protected SparseArray<MenuItem> menuItems = new SparseArray<>();
    /**
     * Keys take three shapes. Related ads use section and company, for example section "Tech" with
     * company "X" gives "Tech-X". Story inline ads use story id, page index and ad unit, for
     * example "s1-3-u9". Section inline ads use section and ad unit. Weak references mean a
     * collected view simply drops out of pause, resume and destroy.
     */
    private Hashtable<String, WeakReference<PublisherAdView>> adDfpViewsTable = new Hashtable<>();
    /**
     * Set to null in onDestroy, after which requestInterstitialAd does nothing.
     */
    protected DfpInterstitialAdManager mInterstitialAdMgr = null;


    public String getDisplayedStoryId() {
        return storyId;
    }

    public String getDisplayedIssueId() {
        return issueId;
    }

    /**
     * Saves the related-panel position and the open panel under string-resource keys.
     * restorePanels later uses visiblePanel to reopen the same panel after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(getString(R.string.tag_related_content_company_index), currentCompanyIndex);
        outState.putInt(getString(R.string.tag_related_content_displayed_child), currentRelatedDisplayedChild);
        outState.putSerializable(getString(R.string.tag_visible_panel), visiblePanel);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Both indexes default to -1, the "no selection" value, when the key is missing.
        currentCompanyIndex = savedInstanceState.getInt(getString(R.string.tag_related_content_company_index), -1);
        currentRelatedDisplayedChild = savedInstanceState.getInt(getString(R.string.tag_related_content_displayed_child), -1);
        visiblePanel = (VISIBLE_PANEL)savedInstanceState.getSerializable(getString(R.string.tag_visible_panel));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialises crash reporting, cached ad configuration, the survey service and the
        // interstitial manager before the intent is read, so later steps can use them.
        BusinessweekApplication.initCrittercism();

        AdManager.loadCachedConfig(this);

        BusinessweekApplication.initForeSee();
        isTablet = BusinessweekApplication.isTablet();
        mInterstitialAdMgr = DfpInterstitialAdManager.getInstance();

        // CSS setup is given the activity handler, which ties any posted work to this activity's
        // thread.
        ReaderManager.getInstance(this).initializeCss(handler);

        // Reads every launch parameter from the intent. Missing booleans default to false, and a
        // missing story id leaves storyId null, which selects TOC mode below.
        issueId = getIntent().getStringExtra(getString(R.string.tag_issue_id));
        storyId = getIntent().getStringExtra(getString(R.string.tag_story_id));
        isClippings = getIntent().getBooleanExtra(getString(R.string.tag_from_clippings), false);
        showAudioOnComplete = getIntent().getBooleanExtra(getString(R.string.tag_show_audio_on_complete), false);
        showNoteOnComplete = getIntent().getBooleanExtra(getString(R.string.tag_show_note_on_complete), false);
        fromAudio = getIntent().getBooleanExtra(getString(R.string.tag_from_audio), false);
        clickSource = getIntent().getStringExtra(getString(R.string.tag_click_source));

        // A story id in the intent opens straight into a story. Without one the activity starts on
        // the table of contents.
        if (storyId != null) {
            screenMode = SCREEN_MODE.STORY_MODE;
        }
        else {
            screenMode = SCREEN_MODE.TOC_MODE;
        }

        // getActionBar returns null when the theme has no action bar. The exception that follows
        // is printed and ignored, which leaves actionBarCustomView and actionBarUpButton null.
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setCustomView(R.layout.action_bar_title_layout);
            actionBarCustomView = actionBar.getCustomView();
            actionBarUpButton = (ImageView)actionBar.getCustomView().findViewById(R.id.action_bar_up_button);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Clipped stories skip issue bookkeeping. For a normal issue the issue is marked in the
        // unread status. A podcast playlist from another issue is stopped unless it is clipped
        // audio: playing issue A's playlist and opening issue B stops it, while opening A again
        // keeps it playing.
        if (!isClippings) {
            CacheManager.getInstance(this).updateIssueUnreadStatus(issueId);

            PodcastManager pm = PodcastManager.getInstance();

            if (issueId != null && !issueId.equals(pm.getPlaylistIssueId()) && !pm.isClippedAudio()) {
                pm.stopService(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing activityVisible and unregistering here pairs with onResume, so broadcasts are
        // handled only while the activity is in the foreground. Any exception from unregistering
        // is printed and ignored.
        activityVisible = false;
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activityVisible = true;
        // Listens for six local actions: show related panel, issue list downloaded, issue
        // downloaded, issue archived, podcast state changed and note updated. Each one is
        // dispatched in broadcastReceiver.
        IntentFilter filter = new IntentFilter(getString(R.string.ACTION_RELATED_SHOW_RELATED_PANEL));
        filter.addAction(getString(R.string.ACTION_ISSUE_LIST_DOWNLOADED));
        filter.addAction(getString(R.string.ACTION_ISSUE_DOWNLOADED));
        filter.addAction(getString(R.string.ACTION_ISSUE_ARCHIVED));
        filter.addAction(getString(R.string.ACTION_PODCAST_SERVICE_STATE_CHANGED));
        filter.addAction(getString(R.string.ACTION_NOTE_UPDATED));

        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);

        // Passing false to getIssueList and picking its last issue gives the newest known issue.
        // It is refreshed on every resume because downloads may have finished while the activity
        // was paused.
        ArrayList<ArrayList<Issue>> latestIssueList = CacheManager.getInstance(this).getIssueList(false);
        latestIssue = IssueUtils.getLastIssue(latestIssueList);

        // Remember when the latest issue is the one being opened.
        if (!isClippings && latestIssue != null && !TextUtils.isEmpty(latestIssue.id) && latestIssue.id.equals(issueId)) {
            ConfigManager.getInstance(this).setLatestIssueOpened(issueId);
        }

        // An issue that was archived, or is being archived, while this activity was away cannot be
        // shown, so the activity finishes. onHidePanel repeats the same check.
        if (!isClippings) {
            DownloadStatus status = CacheManager.getInstance(this).getIssueStatus(issueId);

            if (DownloadStatus.ARCHIVE_IN_PROGRESS == status || DownloadStatus.ARCHIVED == status) {
                finish();
            }
        }

        if (hasFontChangedFromClippings) {
            // Passes true only in TOC mode, so onFontChanged learns whether the table of contents
            // needs redisplaying.
            onFontChanged(screenMode == SCREEN_MODE.TOC_MODE);
            hasFontChangedFromClippings = false;
        }

        // Podcast playback and notes can change while the activity is paused, so both indicators
        // are refreshed on every resume.
        updateMediaIconAnimation();
        updateNoteButton();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // fromAudio is read and then removed from the intent, so a later read of the stored intent
        // does not see the flag again.
        fromAudio = intent.getBooleanExtra(getString(R.string.tag_from_audio), false);
        intent.removeExtra(getString(R.string.tag_from_audio));

        // After setIntent, the getIntent calls below read the new intent. The issueId and storyId
        // fields are not updated in this method.
        setIntent(intent);

        // Passing false restores the phone's normal menu layout before the new content appears.
        updateMenuItemsDrawableForPhone(false);

        String newIssueId = intent.getStringExtra(getString(R.string.tag_issue_id));

        if (!isClippings) {
            // Outside clippings mode the incoming issue is marked in the unread status and the
            // downloads badge is refreshed.
            CacheManager.getInstance(this).updateIssueUnreadStatus(newIssueId);
            updateMyDownloadsIcon();

            // The audio list belongs to the previous issue. Clearing it when the new intent names
            // a different issue makes hasAudio report false until the list is filled again.
            if (issueId != null && !issueId.equals(newIssueId)) {
                if (storyIdsWithAllAudio != null) {
                    storyIdsWithAllAudio.clear();
                }
            }
        }

        showAudioOnComplete = intent.getBooleanExtra(getString(R.string.tag_show_audio_on_complete), false);
        showNoteOnComplete = getIntent().getBooleanExtra(getString(R.string.tag_show_note_on_complete), false);
        clickSource = getIntent().getStringExtra(getString(R.string.tag_click_source));

        // Closes any open panel at once, without animation, with dueToConfigChange false so the
        // related-panel position resets to -1.
        hidePanel(false, true);
    }

    @Override
    protected void onDestroy() {
        // Ad views are destroyed before the superclass teardown. Clearing the interstitial manager
        // turns later interstitial requests into no-ops.
        destroyAds();
        mInterstitialAdMgr = null;
        super.onDestroy();
    }

    @Override
    public void setPanelTitle(String title) {
        // Hides the normal story title and shows the panel title in its place. onHidePanel and
        // setTitle switch them back.
        getActionBar().getCustomView().findViewById(R.id.action_bar_title).setVisibility(View.GONE);
        TextView titleView = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_panel_title);
        if (!TextUtils.isEmpty(title)) {
            Spannable span = new SpannableString(title);
            // Applies the bold typeface across the whole title, from 0 to its length.
            span.setSpan(new CustomTypefaceSpan(null, CustomFonts.getTypeface(this, getString(R.string.BWHaasHead_75Bold))), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            titleView.setText(span);
            titleView.setVisibility(View.VISIBLE);
        }
        else {
            titleView.setVisibility(View.GONE);
        }

        // Phones paint the bar black with restoreable false. The stored story colour tag is left
        // untouched, so restoreActionBarBackgroundColor can bring the story colour back when the
        // panel closes.
        if (!isTablet) {
            setActionBarBackgroundColor(getResources().getColor(R.color.Black), false);
        }
    }

    @Override
    public void setPanelUpButtonEnabled(boolean enabled) {
        // Visibility and padding change only when the requested state differs from the current
        // one. The listener and background below are reset on every call.
        boolean isVisible = actionBarUpButton.getVisibility() == View.VISIBLE ? true : false;

        if (isVisible != enabled) {
            actionBarUpButton.setVisibility(enabled ? View.VISIBLE : View.GONE);

            View titleView = getActionBar().getCustomView().findViewById(R.id.action_bar_panel_title);
            // The left padding of the panel title depends on whether the up button is shown. The
            // top, right and bottom padding are kept.
            titleView.setPadding(enabled ? getResources().getDimensionPixelSize(R.dimen.action_bar_title_left_padding_up) :
                    getResources().getDimensionPixelSize(R.dimen.action_bar_title_left_padding_no_up),
                    titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
        }

        // When up is enabled, the whole custom view gets the up listener and a pressed-state
        // background. When disabled, both are removed so taps on the title do nothing.
        if (enabled) {
            actionBarCustomView.setOnClickListener(actionBarUpOnClickListener);
            actionBarCustomView.setBackgroundResource(R.drawable.list_selector_holo_light);
        }
        else {
            actionBarCustomView.setOnClickListener(null);
            actionBarCustomView.setBackgroundDrawable(null);
        }
    }

    @Override
    public void hidePanelView(boolean hideImmediately) {
        // Panel fragments hide themselves through this method, which is never treated as a
        // configuration change.
        hidePanel(false, hideImmediately);
    }

    protected void setTitle(String title, String subTitle, int color) {
        TextView titleText = (TextView)getActionBar().getCustomView().findViewById(R.id.action_bar_title);
        titleText.setVisibility(View.VISIBLE);
        getActionBar().getCustomView().findViewById(R.id.action_bar_panel_title).setVisibility(View.GONE);

        // The up button is shown only when there is a title or a subtitle to go with it.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(subTitle)) {
            actionBarUpButton.setVisibility(View.GONE);
        }
        else {
            actionBarUpButton.setVisibility(View.VISIBLE);
        }

        // The title is always white. The subtitle is grey on tablets and white on phones.
        int titleColor = getResources().getColor(R.color.White);
        int subTitleColor;

        if (isTablet) {
            subTitleColor = getResources().getColor(R.color.Grey);
        }
        else {
            subTitleColor = getResources().getColor(R.color.White);
        }

        // The title and subtitle are joined with two spaces. With title "Tech" and subtitle "3 of
        // 12" the text is "Tech  3 of 12", 13 characters long.
        String combined = title;

        if (!TextUtils.isEmpty(subTitle)) {
            combined += "  " + subTitle;
        }

        Spannable span = new SpannableString(combined);
        // Characters 0 to 4 get the bold typeface and title colour, and characters 4 to 13 get the
        // roman typeface and subtitle colour. With an empty subtitle the second pair of spans
        // covers an empty range.
        span.setSpan(new CustomTypefaceSpan(null, CustomFonts.getTypeface(this, getString(R.string.BWHaasHead_75Bold))), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(titleColor), 0, title.length(), 0);
        span.setSpan(new CustomTypefaceSpan(null, CustomFonts.getTypeface(this, getString(R.string.BWHaasHead_55Roman))), title.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(subTitleColor), title.length(), span.length(), 0);

        titleText.setText(span);

        if (!isTablet) {
            // Only phones colour the bar. restoreable is true, so the colour is stored on the
            // custom view for restoreActionBarBackgroundColor.
            setActionBarBackgroundColor(color, true);
        }
    }

    /**
     * Picks the title and subtitle for a story page. Without a story it falls back to the section
     * name, or to an empty title that also hides the up button. In portrait only a parent story
     * with a section gets its position in the section. In landscape every story also gets its page
     * number and page count.
     */
    protected void setStoryTitle(Issue.Section section, Story story, int pageIndex, int color) {
        getActionBar().getCustomView().findViewById(R.id.action_bar_panel_title).setVisibility(View.GONE);

        if (story == null) {
            if (section != null) {
                setTitle(section.name, "", color);
            }
            else {
                setTitle("", "", color);
            }
        }
        else {
            if (BusinessweekApplication.isPortrait()) {
                if (story.isParentStory() && section != null) {
                    String positionInIssue = String.format(getString(R.string.parent_story_portrait_title), story.positionInSection, section.sectionItemCount);
                    setTitle(story.section, positionInIssue, color);
                }
                else {
                    setTitle(story.section, "", color);
                }
            }
            else {
                int defaultFontType = ConfigManager.getInstance(this).getDefaultRenderFont();
                // pageCounts holds one page count per render font and is indexed by the configured
                // default font. With pageCounts {5, 7} and default font 1, pageCount is 7.
                int pageCount = story.pageCounts[defaultFontType];

                if (story.isParentStory() && section != null) {
                    // Uses the story's position in its section, the section's item count, the
                    // current page index and the page count, in that order, to fill the landscape
                    // parent-story format.
                    String positionInIssue = String.format(getString(R.string.parent_story_landscape_title), story.positionInSection, section.sectionItemCount, pageIndex, pageCount);
                    setTitle(story.section, positionInIssue, color);
                }
                else {
                    String positionInIssue = String.format(getString(R.string.child_story_landscape_title), pageIndex, pageCount);
                    setTitle(story.section, positionInIssue, color);
                }
            }
        }

        if (!isTablet) {
            setActionBarBackgroundColor(color, true);
        }
    }

    /**
     * Marks the clip button as selected when the cached story is clipped. A story missing from the
     * cache shows as not clipped. Nothing happens without a story id or without the button in the
     * layout.
     */
    protected void setStoryClipStatus() {
        if (storyId != null) {
            Story story = CacheManager.getInstance(this).getStory(storyId);

            ImageView clippingsButton = (ImageView)findViewById(R.id.clippings_button);

            if (clippingsButton != null) {
                if (story != null) {
                    clippingsButton.setSelected(story.hasClipped);
                }
                else {
                    clippingsButton.setSelected(false);
                }
            }
        }
    }

    /**
     * Only restoreable colours are remembered, as a tag on the custom view. Temporary colours,
     * such as the black panel bar, leave the last story colour in place.
     */
    protected void setActionBarBackgroundColor(int color, boolean restoreable) {
        getActionBar().setBackgroundDrawable(new ColorDrawable(color));

        if (restoreable) {
            getActionBar().getCustomView().setTag(R.id.action_bar_background_color, color);
        }
    }

    protected void restoreActionBarBackgroundColor() {
        // Without a stored tag the bar keeps its current background.
        Integer color = (Integer)getActionBar().getCustomView().getTag(R.id.action_bar_background_color);

        if (color != null) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // On API 14 and 15 the items are made visible regardless of the earlier showMenuItems
        // value.
        if (android.os.Build.VERSION.SDK_INT==14 || android.os.Build.VERSION.SDK_INT==15) {
            // Always show the menu items on API 14/15
            showMenuItems = true;
        }

        getMenuInflater().inflate(R.menu.issue_activity_menu, menu);

        // Every item is re-registered after each inflate, so the MenuItem references in menuItems
        // always belong to the current menu.
        menuItems.clear();

        for (int index = 0; index < menu.size(); ++index) {
            MenuItem menuItem = menu.getItem(index);

            // Search and the TOC drawer are hidden in clippings mode. Close starts hidden and is
            // shown only by the phone panel logic. Every other item follows showMenuItems.
            if (menuItem.getItemId() == R.id.menu_search || menuItem.getItemId() == R.id.menu_toc_drawer) {
                if (isClippings) {
                    menuItem.setVisible(false);
                }
                else {
                    menuItem.setVisible(showMenuItems);
                }
            }
            else if (menuItem.getItemId() == R.id.menu_close) {
                menuItem.setVisible(false);
            }
            else {
                menuItem.setVisible(showMenuItems);
            }

            menuItems.put(menuItem.getItemId(), menuItem);
        }

        View storyMenu = findViewById(R.id.story_menu_layout);

        if (storyMenu != null) {
            // Without a story there is nothing for the story menu to act on, so it is hidden. On
            // phones its placeholder is hidden too, so it takes no space.
            if (storyId == null) {
                storyMenu.setVisibility(View.GONE);

                View storyMenuPlaceholder = findViewById(R.id.story_menu_layout_placeholder);

                if (!isTablet && storyMenuPlaceholder != null) {
                    storyMenuPlaceholder.setVisibility(View.GONE);
                }
            }
        }

        MenuItem mediaMenuItem = menuItems.get(R.id.menu_media);

        FragmentManager fm = getFragmentManager();

        // Tablets highlight in orange the item whose panel is open: media, clippings or TOC. The
        // media icon uses its "available" variant when the current story has audio or video. With
        // no panel open, the media icon is white.
        if (isTablet) {
            if (panelManager != null && panelManager.isDisplayed()) {
                if (panelManager.isDisplayingFragment(fm, MediaFragment.class.getSimpleName())) {
                    if (hasAudio(storyId) || hasVideo(storyId)) {
                        mediaMenuItem.setIcon(R.drawable.ic_media_orange_available);
                    }
                    else {
                        mediaMenuItem.setIcon(R.drawable.ic_media_orange);
                    }
                }
                else if (panelManager.isDisplayingFragment(fm, ClippingsListFragment.class.getSimpleName())) {
                    menuItems.get(R.id.menu_clippings).setIcon(R.drawable.ic_clippings_orange);
                }
                else if (panelManager.isDisplayingFragment(fm, TOCDrawerFragment.class.getSimpleName())) {
                    menuItems.get(R.id.menu_toc_drawer).setIcon(R.drawable.ic_toc_orange);
                }
            }
            else {
                if (hasAudio(storyId) || hasVideo(storyId)) {
                    mediaMenuItem.setIcon(R.drawable.ic_media_white_available);
                }
                else {
                    mediaMenuItem.setIcon(R.drawable.ic_media_white);
                }
            }
        }
        else {
            // Phones highlight only the media panel, with the audio icon variants. Afterwards
            // updateMenuItemsDrawableForPhone(false) hides or shows items depending on whether a
            // panel is displayed.
            if (panelManager != null && panelManager.isDisplayed()) {
                if (panelManager.isDisplayingFragment(fm, MediaFragment.class.getSimpleName())) {
                    if (hasAudio(storyId) || hasVideo(storyId)) {
                        mediaMenuItem.setIcon(R.drawable.ic_audio_orange_available);
                    }
                    else {
                        mediaMenuItem.setIcon(R.drawable.ic_audio_orange);
                    }
                }
            }
            else {
                if (hasAudio(storyId) || hasVideo(storyId)) {
                    mediaMenuItem.setIcon(R.drawable.ic_media_white_available);
                }
                else {
                    mediaMenuItem.setIcon(R.drawable.ic_media_white);
                }
            }

            updateMenuItemsDrawableForPhone(false);
        }

        // The downloads icon is rebuilt from the open panel, the new-issue flag and the unread
        // count, because inflating reset it.
        updateMyDownloadsIcon();

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mediaMenuItem = menu.findItem(R.id.menu_media);

        // Only a visible media item is touched, and only while a podcast plays. The icon is
        // re-chosen without starting its animation, and the delayed runnable then restarts the
        // drawable.
        if (mediaMenuItem != null && mediaMenuItem.isVisible()) {
            if (PodcastManager.getInstance().isPlaying()) {
                final Drawable mediaIcon = mediaMenuItem.getIcon();

                if (mediaIcon != null) {
                    setMediaIcon(mediaMenuItem, false);

                    // Make the icon visible again after a short delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaIcon.setVisible(true, true);
                        }
                    }, UPDATE_AUDIO_ICON_ANIMATION_DELAY);
                }
            }
        }

        return true;
    }

    private void setMediaIcon(MenuItem menuItem, boolean changeAnimation) {
        // Looks up whether the media panel is open and always allows the icon to be replaced.
        setMediaIcon(menuItem, changeAnimation, true, isPanelOpen(MediaFragment.class.getSimpleName()));
    }

    /**
     * Chooses the media icon from three inputs: whether a podcast plays, whether the media panel
     * is open, and whether the story has audio or video. For example, playing with the panel
     * closed on a story with audio gives the white "available" audio icon, whose animation starts
     * when changeAnimation is true. While playing, updateIcons has no effect.
     */
    private void setMediaIcon(MenuItem menuItem, boolean changeAnimation, boolean updateIcons, boolean panelOpen) {
        boolean hasMedia = hasAudio(storyId) || hasVideo(storyId) ? true : false;

        if (PodcastManager.getInstance().isPlaying()) {
            if (panelOpen) {
                if (hasMedia) {
                    menuItem.setIcon(R.drawable.ic_audio_orange_available);
                }
                else {
                    menuItem.setIcon(R.drawable.ic_audio_orange);
                }
            }
            else {
                if (hasMedia) {
                    menuItem.setIcon(R.drawable.ic_audio_white_available);
                }
                else {
                    menuItem.setIcon(R.drawable.ic_audio_white);
                }
            }

            final Drawable mediaIcon = menuItem.getIcon();

            if (changeAnimation && mediaIcon != null && mediaIcon instanceof AnimationDrawable) {
                ((AnimationDrawable)mediaIcon).start();
            }
        }
        else {
            // With nothing playing and updateIcons false, the current icon is left as it is.
            // updateMenuItemDrawable relies on this after setting the icon itself.
            if (updateIcons) {
                final Drawable mediaIcon = menuItem.getIcon();

                // The running animation is stopped and rewound to its first frame on the old icon
                // before the static media icon replaces it.
                if (changeAnimation && mediaIcon != null && mediaIcon instanceof AnimationDrawable) {
                    ((AnimationDrawable)mediaIcon).stop();
                    ((AnimationDrawable)mediaIcon).selectDrawable(0); // Go back to first frame
                }

                if (panelOpen) {
                    if (hasMedia) {
                        menuItem.setIcon(R.drawable.ic_media_orange_available);
                    }
                    else {
                        menuItem.setIcon(R.drawable.ic_media_orange);
                    }
                }
                else {
                    if (hasMedia) {
                        menuItem.setIcon(R.drawable.ic_media_white_available);
                    }
                    else {
                        menuItem.setIcon(R.drawable.ic_media_white);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // Each panel item toggles its own panel: picking it while that panel is open closes it. Up
        // leaves for the cover flow. Unhandled ids go to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            loadCoverFlow();
            AnalyticsManager.logNavButtonEvent("Up");
            break;

        case R.id.menu_overflow:
            showOverflowPanel();
            break;

        case R.id.menu_close:
            hidePanel();
            break;

        case R.id.menu_my_downloads:
            showMyDownloadsPanel(false);
            break;

        case R.id.menu_media:
            showMediaPanel();
            break;

        case R.id.menu_clippings:
            showClippingsPanel(false);
            break;

        case R.id.menu_search:
            showSearchIndexPanel();
            break;

        case R.id.menu_toc_drawer:
            showTOCDrawerPanel();
            break;

        default:
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    protected void displayMenuItems(boolean isVisible) {
        // Applies the same visibility rules as onCreateOptionsMenu to the items already created.
        // It does nothing before the menu exists.
        if (menuItems != null && menuItems.size() > 0) {
            for (int i = 0; i < menuItems.size(); ++i) {
                MenuItem menuItem = menuItems.valueAt(i);

                if (menuItem != null) {
                    if (menuItem.getItemId() == R.id.menu_search || menuItem.getItemId() == R.id.menu_toc_drawer) {
                        if (isClippings) {
                            menuItem.setVisible(false);
                        }
                        else {
                            menuItem.setVisible(isVisible);
                        }
                    }
                    else if (menuItem.getItemId() == R.id.menu_close) {
                        menuItem.setVisible(false);
                    }
                    else {
                        menuItem.setVisible(isVisible);
                    }
                }
            }

            // When the items come back while a podcast plays, the audio icon is re-chosen with its
            // animation started and forced visible, so it does not stay on a still frame.
            if (isVisible) {
                final MenuItem mediaMenuItem = menuItems.get(R.id.menu_media);

                if (mediaMenuItem != null) {
                    if (PodcastManager.getInstance().isPlaying()) {
                        final Drawable mediaIcon = mediaMenuItem.getIcon();

                        if (mediaIcon != null) {
                            setMediaIcon(mediaMenuItem, true);
                            mediaIcon.setVisible(true, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * The storyId parameter hides the field, so the related, note and clip buttons all follow the
     * passed story, not the one stored in the activity.
     */
    protected void displayStoryMenuItems(boolean isVisible, String storyId) {
        updateMediaIconAnimation();

        View storyMenu = findViewById(R.id.story_menu_layout);
        View storyMenuPlaceholder = findViewById(R.id.story_menu_layout_placeholder);

        if (storyMenu != null) {
            if (isVisible) {
                // Phones slide the story menu in or out only when its shown state actually
                // changes, which avoids replaying the animation on repeated calls.
                if (!isTablet && !storyMenu.isShown()) {
                    Animation slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
                    storyMenu.setAnimation(slideInAnimation);
                }

                storyMenu.setVisibility(View.VISIBLE);

                if (!isTablet && storyMenuPlaceholder != null) {
                    storyMenuPlaceholder.setVisibility(View.VISIBLE);
                }

                View related = storyMenu.findViewById(R.id.related_button);

                if (related != null) {
                    Story story;

                    if (isClippings) {
                        story = CacheManager.getInstance(this).getClippedStory(storyId);
                    }
                    else {
                        story = CacheManager.getInstance(this).getStory(storyId);
                    }

                    int visibility = View.GONE;

                    // The related button appears only when the story lists at least one
                    // public-company stock index. A story missing from the cache, or without
                    // companies, hides it.
                    if (story != null) {
                        if (story.publicCompanies != null && story.publicCompanies.getStockIndexes() != null && story.publicCompanies.getStockIndexes().size() > 0) {
                           visibility = View.VISIBLE;
                        }
                    }

                    related.setVisibility(visibility);
                }

                ImageView noteButton = (ImageView)findViewById(R.id.note_button);

                if (noteButton != null) {
                    // The note button needs both the note library to be initialised and the
                    // feature switch to be on. Its filled icon depends on the clipped copy of the
                    // story, because notes are read from clipped stories here.
                    if (NoteUtils.isInitialized() && ConfigManager.getInstance(this).areSpenFeaturesEnabled()) {
                        noteButton.setVisibility(View.VISIBLE);

                        Story clippedStory = CacheManager.getInstance(this).getClippedStory(storyId);
                        if (clippedStory != null) {
                            if (clippedStory.hasNote) {
                                noteButton.setImageResource(R.drawable.ic_note_available_selector);
                            }
                            else {
                                noteButton.setImageResource(R.drawable.ic_note_selector);
                            }
                        }
                        else {
                            noteButton.setImageResource(R.drawable.ic_note_selector);
                        }
                    }
                    else {
                        noteButton.setVisibility(View.GONE);
                    }
                }
            }
            else {
                if (!isTablet && storyMenu.isShown()) {
                    Animation slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
                    storyMenu.setAnimation(slideOutAnimation);
                }

                storyMenu.setVisibility(View.GONE);

                if (!isTablet && storyMenuPlaceholder != null) {
                    storyMenuPlaceholder.setVisibility(View.GONE);
                }
            }
        }

        // The clip state is read from the issue cache, so it is skipped in clippings mode.
        if (storyId != null && !isClippings) {
            Story story = CacheManager.getInstance(this).getStory(storyId);

            ImageView clippingsButton = (ImageView)findViewById(R.id.clippings_button);

            if (clippingsButton != null) {
                if (story != null) {
                    clippingsButton.setSelected(story.hasClipped);
                }
                else {
                    clippingsButton.setSelected(false);
                }
            }
        }
    }

    protected void updateMediaIconAnimation() {
        // Always allows the icon to be replaced, and reads whether the media panel is open at the
        // time of the call.
        updateMediaIconAnimation(true, isPanelOpen(MediaFragment.class.getSimpleName()));
    }

    protected void updateMediaIconAnimation(boolean updateIcon, boolean panelOpen) {
        // It does nothing until the menu has been created and the media item has an icon.
        if (menuItems != null && menuItems.size() > 0) {
            MenuItem mediaMenuItem = menuItems.get(R.id.menu_media);

            if (mediaMenuItem != null) {
                Drawable mediaIcon = mediaMenuItem.getIcon();

                if (mediaIcon != null) {
                    setMediaIcon(mediaMenuItem, true, updateIcon, panelOpen);
                }
            }
        }
    }

    /**
     * It runs only when no panel is displayed. The show methods toggle, so calling one while its
     * panel is already open would close that panel instead of restoring it. Downloads, clippings
     * and related are told the call comes from an orientation change.
     */
    protected void restorePanels() {
        if (!panelManager.isDisplayed()) {
            Story story;

            if (isClippings) {
                story = CacheManager.getInstance(this).getClippedStory(storyId);
            }
            else {
                story = CacheManager.getInstance(this).getStory(storyId);
            }

            switch (visiblePanel) {
            case MY_DOWNLOADS_PANEL:
                showMyDownloadsPanel(true);
                break;

            case MEDIA_PANEL:
                showMediaPanel();
                break;

            case CLIPPINGS_PANEL:
                showClippingsPanel(true);
                break;

            case TOC_PANEL:
                showTOCDrawerPanel();
                break;

            case SEARCH_PANEL:
                showSearchIndexPanel();
                break;

            case OVERFLOW_PANEL:
                showOverflowPanel();
                break;

            case FONT_PANEL:
                showFontPanel();
                break;

            case RELATED_PANEL:
                // The related panel is reopened only if the story still has stock indexes. It is
                // delayed by RELATED_PANEL_RESTORE_DELAY and uses the storyId field at the time
                // the runnable runs.
                if (story != null && story.publicCompanies != null && story.publicCompanies.getStockIndexes() != null && story.publicCompanies.getStockIndexes().size() > 0) {
                    // Restore the related panel after a short delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showRelatedPanel(storyId, true);
                        }
                    }, RELATED_PANEL_RESTORE_DELAY);
                }
                break;

            case NOTE_PANEL:
                // The story is looked up again from the cache that matches the mode, and its issue
                // id is passed to the note panel.
                if (isClippings) {
                    story = CacheManager.getInstance(this).getClippedStory(storyId);
                }
                else {
                    story = CacheManager.getInstance(this).getStory(storyId);
                }

                showNotePanel(story.issueId, storyId);
                break;

            default:
                break;
            }
        }
    }

    protected void showFontPanel() {
        Crittercism.leaveBreadcrumb("IssueTabletActivity.showFontPanel()");

        FragmentManager fm = getFragmentManager();

        // Every show method follows this toggle pattern: if the same fragment is already
        // displayed, the panel is hidden and visiblePanel becomes NO_PANEL. Otherwise the new
        // fragment replaces whatever panel is showing and visiblePanel records it.
        if (panelManager.isDisplayed() && panelManager.isDisplayingFragment(fm, FontFragment.class.getSimpleName())) {
            panelManager.hidePanel(fm, this);
            visiblePanel = VISIBLE_PANEL.NO_PANEL;
        }
        else {
            String issueDate = null;
            String issueTitle = null;

            // In clippings mode the date and title come from the clipped story, with the date
            // turned into its long form. Otherwise they come from the loaded issue. Both stay null
            // when the source is missing.
            if (isClippings) {
                Story clippedStory = CacheManager.getInstance(this).getClippedStory(storyId);

                if (clippedStory != null) {
                    issueDate = ClippingsUtils.getLongDate(clippedStory.clippedIssueDate);
                    issueTitle = clippedStory.clippedIssueTitle;
                }
            }
            else {
                if (issue != null) {
                    issueDate = issue.date;
                    issueTitle = issue.title;
                }
            }

            FontFragment fontFragment = FontFragment.newInstance(issueDate, issueTitle);
            // The font panel opens in the side container on tablets and in the bottom container on
            // phones.
            panelManager.showPanel(fm, fontFragment, isTablet?PANEL_CONTAINER.SIDE_CONTAINER : PANEL_CONTAINER.BOTTOM_CONTAINER, this);
            visiblePanel = VISIBLE_PANEL.FONT_PANEL;
        }

        // On phones, passing true switches the bar to the panel layout, where only the close item
        // is visible.
        updateMenuItemsDrawableForPhone(true);
    }

    @Override
    public void showMyDownloadsPanel(boolean causedByOrientationChange) {
        Crittercism.leaveBreadcrumb("IssueTabletActivity.showMyDownloadsPanel()");

        FragmentManager fm = getFragmentManager();

        if (panelManager.isDisplayed() && panelManager.isDisplayingFragment(fm, MyDownloadsFragment.class.getSimpleName())) {
            panelManager.hidePanel(fm, this);
            visiblePanel = VISIBLE_PANEL.NO_PANEL;
        }
        else {
            // causedByOrientationChange is passed through to the fragment. The other two flags are
            // fixed at false.
            MyDownloadsFragment downloadsFragment = MyDownloadsFragment.newInstance(false, causedByOrientationChange, false);
            panelManager.showPanel(fm, downloadsFragment, PANEL_CONTAINER.MAIN_CONTAINER, this);
            visiblePanel = VISIBLE_PANEL.MY_DOWNLOADS_PANEL;
        }

        updateMenuItemsDrawableForPhone(true);
    }

    protected void showMediaPanel(boolean showAudioPlayer) {
        Crittercism.leaveBreadcrumb("IssueBaseActivity.showMediaPanel()");

        FragmentManager fm = getFragmentManager();

        if (panelManager.isDisplayed() && panelManager.isDisplayingFragment(fm, MediaFragment.class.getSimpleName())) {
            panelManager.hidePanel(fm, this);
            visiblePanel = VISIBLE_PANEL.NO_PANEL;
        }
        else {
            // The media fragment gets the issue, the story, the clippings flag and whether to open
            // on the audio player. It also gets the shared audio story list, so it knows which
            // stories have audio.
            MediaFragment mediaFragment = MediaFragment.newInstance(issueId, storyId, isClippings, false, showAudioPlayer);
            mediaFragment.setStoryIdsWithAudio(storyIdsWithAllAudio);
            panelManager.showPanel(fm, mediaFragment, PANEL_CONTAINER.MAIN_CONTAINER, this);
            visiblePanel = VISIBLE_PANEL.MEDIA_PANEL;
        }

        updateMenuItemsDrawableForPhone(true);
    }

    @Override
    public void showMediaPanel() {
        // Opens on the audio player only when the launching intent asked for it.
        showMediaPanel(showAudioOnComplete);
    }

    @Override
    public void showClippingsPanel(boolean causedByOrientationChange) {
        Crittercism.leaveBreadcrumb("IssueBaseActivity.showClippingsPanel()");

        FragmentManager fm = getFragmentManager();

        if (panelManager.isDisplayed() && panelManager.isDisplayingFragment(fm, ClippingsListFragment.class.getSimpleName())) {
            panelManager.hidePanel(fm, this);
            visiblePanel = VISIBLE_PANEL.NO_PANEL;
        }
        else {
            panelManager.showPanel(fm, ClippingsListFragment.newInstance(causedByOrientationChange), PANEL_CONTAINER.MAIN_CONTAINER, this);
            visiblePanel = VISIBLE_PANEL.CLIPPINGS_PANEL;
        }

        updateMenuItemsDrawableForPhone(true);
    }

    @Override
    public void showSearchIndexPanel() {
        Crittercism.leaveBreadcrumb("IssueBaseActivity.showSearchPanel()");

        FragmentManager fm = getFragmentManager();

        if (panelManager.isDisplayed() && panelManager.isDisplayingFragment(fm, SearchFragment.class.getSimpleName())) {
            panelManager.hidePanel(fm, this);
            visiblePanel = VISIBLE_PANEL.NO_PANEL;
        }
        else {
            // The search is scoped to the current issue id.
            panelManager.showPanel(fm, SearchFragment.newInstance(issueId), PANEL_CONTAINER.MAIN_CONTAINER, this);
            visiblePanel = VISIBLE_PANEL.SEARCH_PANEL;
        }

        updateMenuItemsDrawableForPhone(true);
    }

    @Override
    public void showSettingsPanel() {
    }

    protected void showTOCDrawerPanel() {
        Crittercism.leaveBreadcrumb("IssueBaseActivity.showTOCDrawerPanel()");

        FragmentManager fm = getFragmentManager();

        if (panelManager.isDisplayed() && panelManager.isDisplayingFragment(fm, TOCDrawerFragment.class.getSimpleName())) {
            panelManager.hidePanel(fm, this);
            visiblePanel = VISIBLE_PANEL.NO_PANEL;
        }
        else {
            // The drawer adapter is built from the issue, the position lists, the audio list and
            // the displayed story id, so the TOC can mark the current story and the stories with
            // audio.
            TOCDrawerFragment tocDrawerFragment = TOCDrawerFragment.newInstance(this.issueId, currentSection);
            TOCDrawerAdapter drawerAdapter      = new TOCDrawerAdapter(issue, storyIds, headerPositions, sectionIndexForAllPositions, storyIdsWithAllAudio, this.storyId);
            tocDrawerFragment.setDrawerAdapter(drawerAdapter);
            panelManager.showPanel(fm, tocDrawerFragment, PANEL_CONTAINER.MAIN_CONTAINER, this);
            visiblePanel = VISIBLE_PANEL.TOC_PANEL;
        }
    }

    protected void showNotePanel(String issueId, String storyId) {
        Crittercism.leaveBreadcrumb("IssueBaseActivity.showNotePanel()");

        FragmentManager fm = getFragmentManager();

        // Uses the same toggle pattern with the passed ids, which hide the fields. It opens in the
        // large side container on tablets and the bottom container on phones.
        if (panelManager.isDisplayed() && panelManager.isDisplayingFragment(fm, NoteFragment.class.getSimpleName())) {
            panelManager.hidePanel(fm, this);
            visiblePanel = VISIBLE_PANEL.NO_PANEL;
        }
        else {
            panelManager.showPanel(fm, NoteFragment.newInstance(issueId, storyId, isClippings), isTablet? PANEL_CONTAINER.LARGE_SIDE_CONTAINER : PANEL_CONTAINER.BOTTOM_CONTAINER, this);
            visiblePanel = VISIBLE_PANEL.NOTE_PANEL;
        }

        updateMenuItemsDrawableForPhone(true);
    }

    protected void showOverflowPanel() {
        Crittercism.leaveBreadcrumb("IssueBaseActivity.showOverflowPanel()");

        FragmentManager fm = getFragmentManager();

        if (panelManager.isDisplayed() && panelManager.isDisplayingFragment(fm, OverflowMenuFragment.class.getSimpleName())) {
            panelManager.hidePanel(fm, this);
            visiblePanel = VISIBLE_PANEL.NO_PANEL;
        }
        else {
            // The overflow menu gets the clippings or issue variant, whether a new issue should be
            // advertised, and the unread count of downloaded issues, which it needs for its
            // badges.
            OverflowMenuOption option = isClippings ? OverflowMenuOption.CLIPPINGS_ACTIVITY : OverflowMenuOption.ISSUE_ACTIVITY;
            ArrayList<Issue> downloadedIssueList = CacheManager.getInstance(this).getDownloadedIssueList();

            int unreadIssueCount = IssueUtils.getUnreadIssueCount(downloadedIssueList);
            final OverflowMenuFragment overflowMenuFragment = OverflowMenuFragment.newInstance(option, IssueUtils.shouldDisplayNewIssue(this, latestIssue), unreadIssueCount, false);

            panelManager.showPanel(fm, overflowMenuFragment, PANEL_CONTAINER.MAIN_CONTAINER, this);
            visiblePanel = VISIBLE_PANEL.OVERFLOW_PANEL;
        }

        updateMenuItemsDrawableForPhone(true);
    }

    protected void showShareOptions() {
        Crittercism.leaveBreadcrumb("IssueBaseActivity.showShareOptions()");

        // Any open panel is closed before sharing starts.
        hidePanel();

        if (storyId != null) {
            String issueDate = null;
            String issueTitle = null;
            Story story;

            // The story comes from the cache that matches the mode, and the issue date and title
            // are collected only for the analytics event.
            if (isClippings) {
                story = CacheManager.getInstance(this).getClippedStory(storyId);

                if (story != null) {
                    issueDate = ClippingsUtils.getLongDate(story.clippedIssueDate);
                    issueTitle = story.clippedIssueTitle;
                }
            }
            else {
                story = CacheManager.getInstance(this).getStory(storyId);

                if (issue != null) {
                    issueDate = issue.date;
                    issueTitle = issue.title;
                }
            }

            // Sharing needs a cached story with a non-empty URL. The subject, title and body are
            // filled from string-resource formats with the headline, and the body also gets the
            // URL. The analytics event is logged after the chooser starts.
            if (story != null && !TextUtils.isEmpty(story.url)) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(getString(R.string.share_subject), story.printHeadline));
                shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, String.format(getString(R.string.share_subject), story.printHeadline));
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getString(R.string.share_body), story.printHeadline, story.url));

                startActivity(Intent.createChooser(shareIntent, BusinessweekApplication.getInstance().getString(R.string.share_using_prompt)));

                AnalyticsManager.logSharingEvent(story.id, story.printHeadline, story.pubDate, story.section, issueDate, issueTitle);
            }
            else {
                showContentNotShareable();
            }
        }
        else {
            showContentNotShareable();
        }
    }

    private void showContentNotShareable() {
        // The toast is posted to the UI thread, so this can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = IssueBaseActivity.this;

                // Only show the toast while the activity is not finishing.
                if (activity != null && !IssueBaseActivity.this.isFinishing()) {
                    Toast.makeText(activity, getResources().getString(R.string.share_unable_to_share), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void showRelatedPanel(String storyId, boolean causedByOrientationChange) {
        // Opens the panel for a story without a chosen ticker or related story.
        showRelatedPanel(storyId, null, null, false, causedByOrientationChange);
    }

    public void showRelatedPanel(String storyId, String ticker) {
        showRelatedPanel(storyId, ticker, null, false, false);
    }

    /**
     * When the related panel is already displayed, an orientation-change call leaves it open and
     * any other call closes it. Opening passes the saved company index and displayed child, which
     * are -1 unless hidePanel captured them during a configuration change.
     */
    public void showRelatedPanel(String storyId, String ticker, String relatedStoryId, boolean fromDialog, boolean causedByOrientationChange) {
        Crittercism.leaveBreadcrumb("IssueBaseActivity.showRelatedPanel()");

        FragmentManager fm = getFragmentManager();

        if (panelManager.isDisplayed() && panelManager.isDisplayingFragment(fm, RelatedContentFragment.class.getSimpleName())) {
            if (!causedByOrientationChange) {
                panelManager.hidePanel(fm, this);
                visiblePanel = VISIBLE_PANEL.NO_PANEL;
            }
        }
        else {
            panelManager.showPanel(fm, RelatedContentFragment.newInstance(storyId, ticker, relatedStoryId, currentCompanyIndex, currentRelatedDisplayedChild, fromDialog, isClippings),
                                isTablet ? PANEL_CONTAINER.LARGE_SIDE_CONTAINER : PANEL_CONTAINER.BOTTOM_CONTAINER, this);
            updateMenuItemsDrawableForPhone(true);
            visiblePanel = VISIBLE_PANEL.RELATED_PANEL;
        }
    }

    protected void hidePanel() {
        // A normal, animated hide that resets the related-panel position.
        hidePanel(false, false);
    }

    /**
     * Closes any open contextual action bars in the downloads and clippings fragments, then hides
     * the panel. For a configuration change the related fragment's company and displayed child are
     * read before hiding. The hide is then always animated and gets no PanelInterface. Any other
     * hide resets both values to -1.
     */
    protected void hidePanel(boolean dueToConfigChange, boolean hideImmediately) {
        Crittercism.leaveBreadcrumb("IssueBaseActivity.hidePanel()");

        PanelInterface panelInterface = this;

        FragmentManager fm = getFragmentManager();

        // Close any open delete toolbars.

        MyDownloadsFragment myDownloadsFragment = (MyDownloadsFragment)fm.findFragmentByTag(MyDownloadsFragment.class.getSimpleName());

        if (myDownloadsFragment != null) {
            myDownloadsFragment.closeCAB();
        }

        ClippingsListFragment clippingsListFragment = (ClippingsListFragment)fm.findFragmentByTag(ClippingsListFragment.class.getSimpleName());

        if (clippingsListFragment != null) {
            clippingsListFragment.closeCAB();
        }

        currentCompanyIndex = -1;
        currentRelatedDisplayedChild = -1;

        if (dueToConfigChange) {
            RelatedContentFragment relatedContentFragment = (RelatedContentFragment)fm.findFragmentByTag(RelatedContentFragment.class.getSimpleName());

            if (relatedContentFragment != null) {
                currentCompanyIndex = relatedContentFragment.getCurrentSelectedCompany();
                currentRelatedDisplayedChild = relatedContentFragment.getCurrentDisplayedChild();
            }

            hideImmediately = false;
            panelInterface = null;
        }

        panelManager.hidePanel(fm, panelInterface, hideImmediately);
    }

    protected boolean hasAudio(String audioStoryId) {
        boolean hasAudio = false;

        // In clippings mode audio means the clipped story has at least one clipped podcast.
        // Otherwise it means the id is in storyIdsWithAllAudio. A null id gives false either way.
        if (isClippings && audioStoryId != null) {
            Story story;

            story = CacheManager.getInstance(this).getClippedStory(audioStoryId);

            if (story != null) {
                ArrayList<Podcast> clippedPodcastList = CacheManager.getInstance(this).getClippedPodcastList(story);

                if (clippedPodcastList != null && clippedPodcastList.size() > 0) {
                    hasAudio = true;
                }
            }
        }
        else {
            if (storyIdsWithAllAudio != null && audioStoryId != null) {
                hasAudio = storyIdsWithAllAudio.contains(audioStoryId);
            }
        }

        return hasAudio;
    }

    protected boolean hasVideo(String videoStoryId) {
        boolean hasVideo = false;
        Story story = null;

        // Looks up the story in the cache that matches the mode. A null id or a missing story
        // gives false.
        if (videoStoryId != null) {
            if (isClippings) {
                story = CacheManager.getInstance(this).getClippedStory(videoStoryId);
            }
            else {
                story = CacheManager.getInstance(this).getStory(videoStoryId);
            }
        }

        if (story != null) {
            if (story.hasVideo()) {
                hasVideo = true;
            }
        }

        return hasVideo;
    }

    protected boolean hasNote(String storyId) {
        boolean hasNote = false;

        if (storyId != null) {
            Story story;

            // Always reads the clipped copy of the story, in both modes, so only a clipped story
            // can report a note.
            story = CacheManager.getInstance(this).getClippedStory(storyId);

            if (story != null && story.hasNote) {
                hasNote = true;
            }
        }

        return hasNote;
    }

    // This could be selector (with isPressed == false), or forced to be pressed or un-pressed.
    @Override
    public void updateMenuItemDrawable(Class<?> displayedFragmentClass, boolean isPressed) {
        // The font, related and note fragments map to story-menu buttons, whose selected state
        // follows isPressed. Every other class is mapped to an action-bar item through
        // getMenuItemFromClass and is ignored when that item is null.
        if (displayedFragmentClass.equals(FontFragment.class)) {
            ImageView fontButton = (ImageView)findViewById(R.id.font_button);

            if (fontButton != null) {
                fontButton.setSelected(isPressed);
            }
        }
        else if (displayedFragmentClass.equals(RelatedContentFragment.class)) {
            ImageView relatedButton = (ImageView)findViewById(R.id.related_button);

            if (relatedButton != null) {
                relatedButton.setSelected(isPressed);
            }
        }
        else if (displayedFragmentClass.equals(NoteFragment.class)) {
            ImageView noteButton = (ImageView)findViewById(R.id.note_button);

            if (noteButton != null) {
                // The note icon is re-chosen on every call, because the note may have been created
                // or deleted while the panel was open.
                if (hasNote(storyId)) {
                    noteButton.setImageResource(R.drawable.ic_note_available_selector);
                    noteButton.setSelected(isPressed);
                }
                else {
                    noteButton.setImageResource(R.drawable.ic_note_selector);
                    noteButton.setSelected(isPressed);
                }
            }
        }
        else {
            MenuItem menuItem = getMenuItemFromClass(displayedFragmentClass);

            if (menuItem != null) {
                if (isTablet) {
                    if (displayedFragmentClass.equals(MyDownloadsFragment.class)) {
                        // The tablet downloads icon combines the pressed state, the new-issue flag
                        // and the unread count in the same way as updateMyDownloadsIcon.
                        ArrayList<Issue> downloadedIssueList = CacheManager.getInstance(this).getDownloadedIssueList();
                        final boolean latestIssueAvailable = IssueUtils.shouldDisplayNewIssue(this, latestIssue);
                        int unreadIssueCount = IssueUtils.getUnreadIssueCount(downloadedIssueList);

                        int drawableResource = IssueUtils.getMyDownloadsDrawableResource(isPressed, latestIssueAvailable, unreadIssueCount);
                        menuItem.setIcon(drawableResource);
                    }
                    else if (displayedFragmentClass.equals(MediaFragment.class)) {
                        if (hasAudio(storyId) || hasVideo(storyId)) {
                            if (isPressed) {
                                menuItem.setIcon(R.drawable.ic_media_orange_available);
                            }
                            else {
                                menuItem.setIcon(R.drawable.ic_media_white_available);
                            }
                        }
                        else {
                            if (isPressed) {
                                menuItem.setIcon(R.drawable.ic_media_orange);
                            }
                            else {
                                menuItem.setIcon(R.drawable.ic_media_white);
                            }
                        }

                        // Passing false for updateIcon keeps the icon just set when nothing plays.
                        // While a podcast plays, the audio icon for the given panel state replaces
                        // it and its animation starts.
                        updateMediaIconAnimation(false, isPressed);
                    }
                    else if (displayedFragmentClass.equals(ClippingsListFragment.class)) {
                        if (isPressed) {
                            menuItem.setIcon(R.drawable.ic_clippings_orange);
                        }
                        else {
                            menuItem.setIcon(R.drawable.ic_clippings_white);
                        }
                    }
                    else if (displayedFragmentClass.equals(TOCDrawerFragment.class)) {
                        if (isPressed) {
                            menuItem.setIcon(R.drawable.ic_toc_orange);
                        }
                        else {
                            menuItem.setIcon(R.drawable.ic_toc_white);
                        }
                    }
                    else if (displayedFragmentClass.equals(SearchFragment.class)) {
                        if (isPressed) {
                            menuItem.setIcon(R.drawable.ic_search_orange);
                        }
                        else {
                            menuItem.setIcon(R.drawable.ic_search_white);
                        }
                    }
                }
                else {
                    if (displayedFragmentClass.equals(MediaFragment.class)) {
                        if (hasAudio(storyId) || hasVideo(storyId)) {
                            if (isPressed) {
                                menuItem.setIcon(R.drawable.ic_media_orange_available);
                            }
                            else {
                                menuItem.setIcon(R.drawable.ic_media_white_available);
                            }
                        }
                        else {
                            if (isPressed) {
                                menuItem.setIcon(R.drawable.ic_media_orange);
                            }
                            else {
                                menuItem.setIcon(R.drawable.ic_media_white);
                            }
                        }

                        updateMediaIconAnimation(false, isPressed);
                    }

                    // After the media icon is set, the phone menu is switched between its panel
                    // layout and its normal layout.
                    updateMenuItemsDrawableForPhone(isPressed);
                }
            }
        }
    }

    private boolean isPanelOpen(String simpleClassName) {
        FragmentManager fm = getFragmentManager();
        // False when panelManager is null, when no panel is displayed, or when another fragment
        // fills the panel.
        return ((panelManager != null) && panelManager.isDisplayed() && panelManager.isDisplayingFragment(fm, simpleClassName));
    }

    // This can only be selected. Cannot be forced to be always pressed or non-pressed states.
    public void updateMenuItemsDrawableForPhone(boolean isPressed) {
        // Tablets and menus hidden by showMenuItems are left alone. On phones a displayed panel,
        // or a pressed request, leaves only the close item visible. Otherwise close is hidden and
        // the other items return, and while a podcast plays the media item gets the animated audio
        // icon drawn as if the panel were closed.
        if (!isTablet) {
            if (panelManager != null && showMenuItems && menuItems != null) {
                for (int i = 0; i < menuItems.size(); ++i) {
                    MenuItem menuItem = menuItems.valueAt(i);

                    if (menuItem != null) {
                        if (panelManager.isDisplayed() || isPressed) {
                            if (menuItem.getItemId() == R.id.menu_close) {
                                menuItem.setVisible(true);
                            }
                            else {
                                menuItem.setVisible(false);
                            }
                        }
                        else {
                            if (menuItem.getItemId() == R.id.menu_close) {
                                menuItem.setVisible(false);
                            }
                            else {
                                menuItem.setVisible(true);

                                if (menuItem.getItemId() == R.id.menu_media) {
                                    if (PodcastManager.getInstance().isPlaying()) {
                                        final Drawable mediaIcon = menuItem.getIcon();

                                        if (mediaIcon != null) {
                                            setMediaIcon(menuItem, true, true, false);
                                            mediaIcon.setVisible(true, true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public MenuItem getMenuItemFromClass(Class<?> displayedFragmentClass) {
        MenuItem menuItem = null;

        // Returns null for a null class, for a class with no matching item, or before the menu has
        // been created.
        if (displayedFragmentClass != null) {
            if (displayedFragmentClass.equals(MyDownloadsFragment.class)) {
                menuItem = menuItems.get(R.id.menu_my_downloads);
            }
            else if (displayedFragmentClass.equals(MediaFragment.class)) {
                menuItem = menuItems.get(R.id.menu_media);
            }
            else if (displayedFragmentClass.equals(ClippingsListFragment.class)) {
                menuItem = menuItems.get(R.id.menu_clippings);
            }
            else if (displayedFragmentClass.equals(TOCDrawerFragment.class)) {
                menuItem = menuItems.get(R.id.menu_toc_drawer);
            }
            else if (displayedFragmentClass.equals(OverflowMenuFragment.class)) {
                menuItem = menuItems.get(R.id.menu_overflow);
            }
            else if (displayedFragmentClass.equals(SearchFragment.class)) {
                menuItem = menuItems.get(R.id.menu_search);
            }
        }

        return menuItem;
    }

    @Override
    public void onHidePanel() {
        // This is the callback after a panel has closed, so it resets visiblePanel even when the
        // hide did not come from a show method.
        visiblePanel = VISIBLE_PANEL.NO_PANEL;

        FragmentManager fm = getFragmentManager();

        // Close any open delete toolbars.

        MyDownloadsFragment myDownloadsFragment = (MyDownloadsFragment)fm.findFragmentByTag(MyDownloadsFragment.class.getSimpleName());

        if (myDownloadsFragment != null) {
            myDownloadsFragment.closeCAB();
        }

        ClippingsListFragment clippingsListFragment = (ClippingsListFragment)fm.findFragmentByTag(ClippingsListFragment.class.getSimpleName());

        if (clippingsListFragment != null) {
            clippingsListFragment.closeCAB();
        }

        currentCompanyIndex = -1;

        // Closing a panel is a point where an archived issue is detected, and the activity then
        // finishes, as in onResume.
        if (!isClippings) {
            DownloadStatus status = CacheManager.getInstance(this).getIssueStatus(issueId);

            if (DownloadStatus.ARCHIVE_IN_PROGRESS == status || DownloadStatus.ARCHIVED == status) {
                finish();
            }
        }

        updateMenuItemsDrawableForPhone(false);

        // Phones undo what setPanelTitle and setPanelUpButtonEnabled did: the story title, up
        // button and click listener come back, along with the last restoreable bar colour.
        if (!isTablet) {
            actionBarUpButton.setVisibility(View.VISIBLE);
            getActionBar().getCustomView().findViewById(R.id.action_bar_title).setVisibility(View.VISIBLE);
            getActionBar().getCustomView().findViewById(R.id.action_bar_panel_title).setVisibility(View.GONE);

            actionBarCustomView.setOnClickListener(actionBarUpOnClickListener);
            actionBarCustomView.setBackgroundResource(R.drawable.list_selector_holo_light);

            restoreActionBarBackgroundColor();
        }
    }

    /**
     * onResume calls this after a font change, with redisplay true only in TOC mode.
     */
    public abstract void onFontChanged(boolean redisplay);

    public abstract String getDisplayedSectionName();

    protected Fragment getCurrentFragment() {
        // The main content fragment lives in the issue_content container, separate from the panel
        // containers.
        return getFragmentManager().findFragmentById(R.id.issue_content);
    }

    /**
     * The fragment is tagged with its full class name, unlike the panels, which use simple names.
     * Without the back stack, the whole back stack is popped first, so Back cannot return to
     * earlier content. commitAllowingStateLoss lets a commit after state saving go through instead
     * of throwing, at the cost of that change possibly being lost.
     */
    protected void loadFragmentInMainView(Fragment fragment, boolean backstack) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragTrans = fm.beginTransaction();
        fragTrans.replace(R.id.issue_content, fragment, fragment.getClass().getName());

        if (backstack) {
            fragTrans.addToBackStack(null);
        }
        else {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); // If we're not adding to the backstack, we need to clear it.
        }

        fragTrans.commitAllowingStateLoss();
    }

    public void loadCoverFlow() {
        // The cover flow is started before this activity finishes. Any delayed article or section
        // analytics event is then cancelled, so it is not reported after leaving.
        Intent coverFlowIntent = CoverFlowActivity.createIntent(this);
        startActivity(coverFlowIntent);
        finish();

        AnalyticsManager.cancelArticleOrSectionEventDelayed();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(context.getString(R.string.ACTION_RELATED_SHOW_RELATED_PANEL))) {
                // An empty or missing story id in the broadcast falls back to the displayed story.
                // fromDialog is passed as true.
                String relStoryId = intent.getStringExtra(context.getString(R.string.tag_story_id));
                if (TextUtils.isEmpty(relStoryId))
                    relStoryId = storyId;

                String ticker = intent.getStringExtra(context.getString(R.string.tag_related_content_ticker));
                String relatedStoryId = intent.getStringExtra(context.getString(R.string.tag_related_content_story_id));
                showRelatedPanel(relStoryId, ticker, relatedStoryId, true, false);
            }
            else if (action.equals(context.getString(R.string.ACTION_ISSUE_LIST_DOWNLOADED))) {
                // The newest issue is recomputed before the icon update, because the downloads
                // badge depends on it.
                ArrayList<ArrayList<Issue>> latestIssueList = CacheManager.getInstance(IssueBaseActivity.this).getIssueList(false);
                latestIssue = IssueUtils.getLastIssue(latestIssueList);
                updateMyDownloadsIcon();
            }
            else if (action.equals(context.getString(R.string.ACTION_ISSUE_DOWNLOADED))) {
                updateMyDownloadsIcon();
            }
            else if (action.equals(context.getString(R.string.ACTION_ISSUE_ARCHIVED))) {
                updateMyDownloadsIcon();
            }
            else if (action.equals(context.getString(R.string.ACTION_PODCAST_SERVICE_STATE_CHANGED))) {
                updateMediaIconAnimation();
            }
            else if (action.equals(context.getString(R.string.ACTION_NOTE_UPDATED))) {
                updateNoteButton();
            }
        }
    };

    /**
     * The icon is pressed when the downloads panel is displayed, and it also reflects the
     * new-issue flag and the unread count of downloaded issues. It does nothing before the menu
     * exists.
     */
    private void updateMyDownloadsIcon() {
        if (menuItems != null) {
            MenuItem menuItem = menuItems.get(R.id.menu_my_downloads);

            if (menuItem != null) {
                ArrayList<Issue> downloadedIssueList = CacheManager.getInstance(this).getDownloadedIssueList();

                FragmentManager fm = getFragmentManager();
                boolean panelShowingDownloads = panelManager.isDisplayed() && panelManager.isDisplayingFragment(fm, MyDownloadsFragment.class.getSimpleName());

                final boolean latestIssueAvailable = IssueUtils.shouldDisplayNewIssue(this, latestIssue);
                int unreadIssueCount = IssueUtils.getUnreadIssueCount(downloadedIssueList);

                int drawableResource = IssueUtils.getMyDownloadsDrawableResource(panelShowingDownloads, latestIssueAvailable, unreadIssueCount);
                menuItem.setIcon(drawableResource);
            }
        }
    }

    private void updateNoteButton() {
        ImageView noteButton = (ImageView)findViewById(R.id.note_button);

        // Like hasNote, it reads the clipped copy of the story. A missing clipped story shows the
        // plain note icon.
        if (storyId != null && noteButton != null) {
            Story story;

            story = CacheManager.getInstance(this).getClippedStory(storyId);

            if (story != null) {
                if (story.hasNote) {
                    noteButton.setImageResource(R.drawable.ic_note_available_selector);
                }
                else {
                    noteButton.setImageResource(R.drawable.ic_note_selector);
                }
            }
            else {
                noteButton.setImageResource(R.drawable.ic_note_selector);
            }
        }
    }

    protected void displayDeleteClippingDialog() {
        // Only one confirm dialog is shown at a time. The field is cleared when the dialog is
        // cancelled or dismissed.
        if (confirmDeleteClippingDialog == null) {
            confirmDeleteClippingDialog = ConfirmDialogFragment.newInstance(R.string.dialog_clippings_title_confirm_delete, R.string.dialog_clippings_body_confirm_delete_with_note, R.string.confirm, R.string.cancel);
            confirmDeleteClippingDialog.show(getFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void onConfirmDialog(ConfirmDialogFragment dialog, ActionMode mode) {
        Story story = CacheManager.getInstance(this).getStory(storyId);

        if (story != null) {
            // The unclip event is logged with the story and issue details before any change is
            // made to the cache.
            AnalyticsManager.logClippingEvent("Unclipped", story.id, story.printHeadline, story.pubDate, story.section, story.authors, issue.date, issue.title, "clip.removed");

            // If a clipped story with a note is being unclipped, the open note fragment is told
            // its note is deleted and the panel is hidden. The note-deleted event is logged even
            // when no note panel is open.
            if (story.hasClipped && story.hasNote) {
                FragmentManager fm = getFragmentManager();

                if (panelManager != null && panelManager.isDisplayed() && panelManager.isDisplayingFragment(fm, NoteFragment.class.getSimpleName())) {
                    NoteFragment noteFragment = (NoteFragment)fm.findFragmentByTag(NoteFragment.class.getSimpleName());

                    if (noteFragment != null) {
                        noteFragment.setNoteDeleted(true);
                    }

                    hidePanel();
                }

                AnalyticsManager.logNoteEvent("Deleted", story.printHeadline);
            }

            // Passing false to processStoryClipped records the story as no longer clipped.
            CacheManager.getInstance(this).processStoryClipped(storyId, false);
        }
    }

    @Override
    public void onCancelDialog(ConfirmDialogFragment dialog, ActionMode mode) {
        confirmDeleteClippingDialog = null;
    }

    @Override
    public void onDismissDialog(ConfirmDialogFragment dialog, ActionMode mode) {
        confirmDeleteClippingDialog = null;
    }

    @Override
    public void onDeleteNote(String issueId, String storyId) {
        // The note panel is closed before its file is deleted.
        hidePanel();
        NoteUtils noteUtils = new NoteUtils(this);
        noteUtils.deleteNotefile(issueId, storyId);
    }

    /*
     * <<<<<<<<<<<<<<<<<<<<< Populate Ads <<<<<<<<<<<<<<<<<<<<<<<<
     */
    @Override
    public void setRelatedAd(AdViewFlipper adFlipper, String sectionName, String companyName) {
        if (!TextUtils.isEmpty(sectionName) && !TextUtils.isEmpty(companyName)) {

            // A new ad view is created for each call and stored under the section-company key
            // before the parameters are checked. When no ad unit is configured, the flipper is
            // hidden and the unused view stays in the table until destroyRelatedAd or destroyAds.
            PublisherAdView dfpAdView = AdManager.createDfpAdView(adFlipper.getContext());

            final String adPosition = BusinessweekApplication.getInstance().getString(R.string.ad_related_logo);

            adFlipper.setAdDetails(adPosition, sectionName);
            adDfpViewsTable.put(sectionName + "-" + companyName, new WeakReference<PublisherAdView>(dfpAdView));

            AdParams adParams = AdManager.getDfpAdParams(sectionName, adPosition);
            if (adParams == null || !adParams.hasAdUnitId()) {
                if (adFlipper != null) {
                    adFlipper.setVisibility((View.GONE));
                }
                return;
            }
            final Resources res = adFlipper.getResources();
            final DfpAdListener adListener = new DfpAdListener();
            // The listener, view and flipper are queued together before the request. The
            // small-banner width and height come from integer resources in dp.
            DfpAdQueue.inQueue(adListener, dfpAdView, adFlipper);
            final int widthDp = res.getInteger(R.integer.std_ad_width_small_banner_int);
            final int heightDp = res.getInteger(R.integer.std_ad_height_small_banner_int);

            AdManager.populateDfpAdView(this, dfpAdView, adParams, widthDp, heightDp, adListener);
        }
    }

    @Override
    public void setInlineAd(ReaderWebView readerWebView, PageContent pageContent) {

        if (readerWebView != null && pageContent != null && pageContent.inlineDfpAdParams != null) {
            PublisherAdView adDfpView = readerWebView.setDfpInlineAd(this, pageContent.inlineAdPosition, pageContent.inlineDfpAdParams, pageContent.sectionName, new DfpAdListener());

            // The view is stored only when one was created and the parameters name an ad unit. A
            // contentType of 1 with a story uses a story-page-unit key, and a contentType of 0
            // uses a section-unit key. Any other type is placed but not tracked.
            if (adDfpView != null && pageContent.inlineDfpAdParams.adUnitId != null) {
                if (pageContent.contentType == 1 && pageContent.story != null) {
                    adDfpViewsTable.put(pageContent.story.id + "-" + pageContent.pageIndex + "-" + pageContent.inlineDfpAdParams.adUnitId, new WeakReference<PublisherAdView>(adDfpView));
                } else if (pageContent.contentType == 0) {
                    adDfpViewsTable.put(pageContent.sectionName + "-" + pageContent.inlineDfpAdParams.adUnitId, new WeakReference<PublisherAdView>(adDfpView));
                }
            }
        }
    }

    @Override
    public void pauseAds() {
        // Views already collected are skipped. Entries stay in the table until destroyAd or
        // destroyAds removes them.
        if (adDfpViewsTable != null && adDfpViewsTable.size() > 0) {
            Enumeration<WeakReference<PublisherAdView>> adDfpEnum = adDfpViewsTable.elements();
            while (adDfpEnum.hasMoreElements()) {
                WeakReference<PublisherAdView> adDfpView = adDfpEnum.nextElement();
                if (adDfpView.get() != null) {
                    adDfpView.get().pause();
                }
            }
        }

    }

    @Override
    public void resumeAds() {
        if (adDfpViewsTable != null && adDfpViewsTable.size() > 0) {
            Enumeration<WeakReference<PublisherAdView>> adDfpEnum = adDfpViewsTable.elements();
            while (adDfpEnum.hasMoreElements()) {
                WeakReference<PublisherAdView> adDfpView = adDfpEnum.nextElement();
                if (adDfpView.get() != null) {
                    adDfpView.get().resume();
                }
            }
        }
    }

    @Override
    public void destroyAd(PageContent pageContent) {
        // Builds the key in the same shape setInlineAd used for this page. With no matching type,
        // or no ad parameters, nothing is destroyed.
        String adKeyPrimary = null;

        if (pageContent.contentType == 1 && pageContent.story != null) {
            // getDfpAdParams gives null when no ad unit is configured: then no ad was placed.
            if (pageContent.inlineDfpAdParams != null) {
                adKeyPrimary = pageContent.story.id + "-" + pageContent.pageIndex + "-" + pageContent.inlineDfpAdParams.getAdUnitId();
            }
        } else if (pageContent.contentType == 0) {
            if (pageContent.inlineDfpAdParams != null) {
                adKeyPrimary = pageContent.sectionName + "-" + pageContent.inlineDfpAdParams.getAdUnitId();
            }
        }

        if (adKeyPrimary != null) {
            destroyAd(adKeyPrimary);
        }
    }

    @Override
    public void destroyRelatedAd(String sectionName, String companyName) {
        // Matches the key written by setRelatedAd.
        destroyAd(sectionName + "-" + companyName);
    }

    private void destroyAd(String key) {
        // The listener is cleared before destroy, so no callbacks reach this activity afterwards.
        // The entry is removed even when its view was already collected.
        if (key != null && adDfpViewsTable != null && adDfpViewsTable.containsKey(key)) {
            WeakReference<PublisherAdView> adDfpView = adDfpViewsTable.get(key);
            if (adDfpView.get() != null) {
                adDfpView.get().setAdListener(null);
                adDfpView.get().destroy();
            }

            adDfpViewsTable.remove(key);
        }
    }

    @Override
    public void destroyAds() {
        // Every live view is destroyed, and then the table is emptied, including entries whose
        // views were already collected.
        if (adDfpViewsTable != null && adDfpViewsTable.size() > 0) {
            Enumeration<WeakReference<PublisherAdView>> adDfpEnum = adDfpViewsTable.elements();
            while (adDfpEnum.hasMoreElements()) {
                WeakReference<PublisherAdView> adDfpView = adDfpEnum.nextElement();
                if (adDfpView.get() != null) {
                    adDfpView.get().setAdListener(null);
                    adDfpView.get().destroy();
                }
            }
            adDfpViewsTable.clear();
        }
    }

    protected Fragment getPanelFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment currentFragment = null;

        // Returns the first panel fragment found in PANEL_FRAGMENT_CLASSES order, or null when
        // none of those tags is present.
        for (String fragmentName : PANEL_FRAGMENT_CLASSES) {
            currentFragment = fragmentManager.findFragmentByTag(fragmentName);

            if (currentFragment != null) {
                break;
            }
        }

        return currentFragment;
    }

    @Override
    public void requestInterstitialAd(String section) {
        // After onDestroy the manager is null, so requests are ignored. Otherwise the ad is
        // fetched for the section with this activity as host.
        if (mInterstitialAdMgr != null)
            mInterstitialAdMgr.fetchAdForCategory(section, this);
    }

}

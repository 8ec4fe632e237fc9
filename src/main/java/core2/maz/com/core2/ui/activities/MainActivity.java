/*
 * Builds a tabbed reader from the cached app feed, with one pager page per section plus a final
 * Saved page. Each page owns a fragment stack in mStacks; section fragments push onto it and
 * onBackPressed pops from it. Fragments call the public methods with their section index, and most
 * of those methods act only when that index is the page being shown. This keeps off-screen pages
 * from changing the shared toolbar, CTA bar or banner. The activity also routes deep links,
 * finishes saves interrupted by login and hosts the audio player fragment.
 */
package core2.maz.com.core2.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import core2.maz.com.core2.R;
import core2.maz.com.core2.adapter.BannerViewPagerAdapter;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.responsemodel.BannerModel;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.audioplayer.audioutils.GlobalPlayerManager;
import core2.maz.com.core2.features.audioplayer.model.AudioConstants;
import core2.maz.com.core2.features.audioplayer.view.PlayerFragment;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.ui.fragments.AbstractBaseFragment;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.ui.fragments.SaveFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.customviews.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * The main reader: one pager page per feed section (each a BaseFragment holding that section's
 * stack of theme fragments) plus the Saved tab last, the toolbar with search and settings, the CTA
 * bar and the inline audio player.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    public static boolean isActiveSubscription = false;
    /**
     * The identifier of the item in the inline player; loadPlayerFragment sets it and
     * removePlayerFragment resets it to "".
     */
    public static String audioIdentifier = "";

    public ViewPager viewPager;
    public CustomViewPager customViewPager;
    /**
     * Keyed by page index, with one stack per page including Saved. The top of a stack is the
     * fragment that page shows, and onBackPressed never pops below one entry.
     */
    public HashMap<Integer, Stack<Fragment>> mStacks;
    /**
     * Section identifiers in page order, ending with "save"; it runs parallel to sectionFragment.
     */
    public ArrayList<String> positionList;
    /**
     * Page fragments by index, the list the pager adapter serves; it is also handed to
     * CachingManager.
     */
    public List<Fragment> sectionFragment;

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private ArrayList<String> tabTitles;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPurchaseHelper = PurchaseHelper.getInstance();
        mFeed = CachingManager.getAppFeed();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppUtils.setToolBarAndStatusBarColor(toolbar, this);
        appBarLayout = findViewById(R.id.appBar);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        customViewPager = findViewById(R.id.customViewPager);
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.iv_setting).setOnClickListener(this);
        initialiseCtaVariable();
        hideCta();

        // With no cached feed or no sections, the alert is shown and setup stops, so mStacks,
        // sectionFragment and the pager adapter stay unset. onBackPressed and onResume test for
        // those nulls.
        if (mFeed == null || mFeed.getSections() == null) {
            UiUtil.showAlertDialog(this, getString(R.string.no_internet_msg), true);
            return;
        }
        setUpSections();
        handleIntent(getIntent());
    }

    private void setUpSections() {
        mStacks = new HashMap<>();
        positionList = new ArrayList<>();
        sectionFragment = new ArrayList<>();
        tabTitles = new ArrayList<>();
        CachingManager.setFragmentStack(mStacks);
        CachingManager.setFragmentList(sectionFragment);

        List<Menu> sections = mFeed.getSections();
        for (int i = 0; i < sections.size(); i++) {
            Menu section = sections.get(i);
            // Each section gets its own empty stack under the same index as its page.
            mStacks.put(i, new Stack<Fragment>());
            positionList.add(section.getIdentifier());
            sectionFragment.add(BaseFragment.newInstance(i, section));
            tabTitles.add(section.getTitle());
        }
        // The Saved tab is always the last page.
        SaveFragment saveFragment = new SaveFragment();
        Bundle bundle = new Bundle();
        // The Saved page's index is the number of section pages added before it: with 4 sections
        // it is 4, which matches its key in mStacks below.
        bundle.putInt("sectionIdentifier", sectionFragment.size());
        saveFragment.setArguments(bundle);
        mStacks.put(sectionFragment.size(), new Stack<Fragment>());
        positionList.add("save");
        sectionFragment.add(saveFragment);
        tabTitles.add(getString(R.string.saved_tab_title));

        // Keeps one page on each side of the shown one alive; onPageSelected depends on this when
        // it re-runs the newly shown feed's onResume.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(CachingManager.getTabBarColor(mFeed, this));
        // ANDing with 0x99FFFFFF keeps the RGB bits and clears the alpha bits outside 0x99. An
        // opaque 0xFF2196F3 thus becomes 0x992196F3 for unselected tabs, while the selected tab
        // uses the full colour.
        tabLayout.setTabTextColors(CachingManager.getTabTextSelectedColor(mFeed, this) & 0x99FFFFFF,
                CachingManager.getTabTextSelectedColor(mFeed, this));
        tabLayout.setSelectedTabIndicatorColor(CachingManager.getTabTextSelectedColor(mFeed, this));
        // Page 0 is current right after setup, so its title passes the section check. Index 0
        // exists even with no sections, because the Saved page is added.
        setTitle(tabTitles.get(0), 0);
    }

    /**
     * Extras from SponsorActivity: a sponsor action URL or a push notification's link.
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        // A sponsor action URL takes precedence over a notification link. Each needs its flag and
        // a non-empty URL; otherwise nothing opens.
        if (extras.getBoolean("deeplinkAction") && !TextUtils.isEmpty(extras.getString("actionUrl"))) {
            AppUtils.handleDeeplink(this, extras.getString("actionUrl"));
        } else if (extras.getBoolean("notification") && !TextUtils.isEmpty(extras.getString("notification_lurl"))) {
            // The notification path also passes content_url on to handleDeeplink.
            AppUtils.handleDeeplink(this, extras.getString("notification_lurl"), extras.getString("content_url"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets a running instance that receives a new intent handle its extras the same way as at
        // launch.
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A deep link chosen inside the article pager is opened here once the pager has closed.
        if (!TextUtils.isEmpty(AppFeedManager.contentDeepLinkUrl) && sectionFragment != null) {
            // The static value is cleared before it is handled, so a later resume does not open
            // the same link again. While sectionFragment is null (setup never ran), the link
            // waits.
            String url = AppFeedManager.contentDeepLinkUrl;
            AppFeedManager.contentDeepLinkUrl = null;
            AppUtils.handleDeeplink(this, url);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_search) {
            startActivity(new Intent(this, SearchActivity.class));
        } else if (id == R.id.iv_setting) {
            callSettingActivity();
        } else {
            super.onClick(view);
        }
    }

    /**
     * A save that sent a signed-out reader to login (request 60, "shave_click") is finished by the
     * feed shown in the current section once login comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All of these must hold: request code 60, RESULT_OK, extras, the "shave_click" event type
        // (case ignored) and a pager that exists.
        if (requestCode == 60 && resultCode == RESULT_OK && data != null && data.getExtras() != null
                && "shave_click".equalsIgnoreCase(data.getExtras().getString("event_type")) && viewPager != null) {
            Stack<Fragment> stack = mStacks.get(viewPager.getCurrentItem());
            // The target is the top of the current page's stack, or the page fragment itself when
            // that stack is empty. Only an AbstractBaseFragment gets the save replayed, with the
            // returned position and identifier.
            Fragment shown = stack == null || stack.isEmpty() ? sectionFragment.get(viewPager.getCurrentItem()) : stack.peek();
            if (shown instanceof AbstractBaseFragment) {
                ((AbstractBaseFragment) shown).onSaveMenuItemClick(data.getExtras().getInt("position"),
                        data.getExtras().getString("identifier"), true);
            }
        }
    }

    public void callSettingActivity() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    public void callSubscriptionActivity() {
        launchActivity(this, SubscriptionActivity.class, null);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void onBackPressed() {
        if (viewPager != null && mStacks != null) {
            int current = viewPager.getCurrentItem();
            Stack<Fragment> stack = mStacks.get(current);
            // A pop happens only with more than one entry, so the first fragment of a stack stays.
            // Pages that are not a BaseFragment fall through to the default back handling.
            if (stack != null && stack.size() > 1 && sectionFragment.get(current) instanceof BaseFragment) {
                stack.pop();
                Fragment previous = stack.peek();
                ((BaseFragment) sectionFragment.get(current)).replaceFragment(previous);
                if (previous.getArguments() != null) {
                    setTitle(previous.getArguments().getString("title"), current);
                }
                return;
            }
        }
        // With nothing to pop, the framework's default back handling runs.
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts exactly like the back key.
        onBackPressed();
        return true;
    }

    public void setTitle(String title, int section) {
        // Titles sent from off-screen pages are ignored, so a neighbouring page loading in the
        // background cannot overwrite the visible title.
        if (isCurrentSection(section) && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Shows the up arrow while the current section has a feed pushed over its first one.
     */
    public void handleBackButton(int section, ArrayList<Menu> menus) {
        if (isCurrentSection(section) && getSupportActionBar() != null) {
            Stack<Fragment> stack = mStacks != null ? mStacks.get(section) : null;
            // The arrow depends only on the stack depth of that section.
            getSupportActionBar().setDisplayHomeAsUpEnabled(stack != null && stack.size() > 1);
        }
    }

    /**
     * Shows the CTA bar of the current section for a locked menu; free content hides it.
     */
    public void handleCta(Menu menu, int section, boolean isFromSave) {
        if (!isCurrentSection(section)) {
            return;
        }
        // mCtaMenu is updated before the lock check, so it also records a null or unlocked menu.
        mCtaMenu = menu;
        if (menu == null || !isLocked(menu)) {
            hideCta();
            return;
        }
        // With metering, the save-section variant of the bar is shown; without it, the plain bar
        // is shown with its time view hidden.
        if (MeteringManager.isMeteringExist()) {
            showCtaForSaveSection();
        } else {
            showCta();
            time_view_layout.setVisibility(View.GONE);
        }
        // All three purchase rows are filled from the same menu each time the bar is shown.
        populateInAppPurchaseDetail(menu);
        populateSubscriptionFirstDetail(menu);
        populateSubscriptionSecondDetail(menu);
    }

    public void hideCta(int section) {
        if (isCurrentSection(section)) {
            hideCta();
        }
    }

    /**
     * Shows the banners of the menu's banner group in the feed, paged under the section; a group
     * the feed lacks hides the banner area.
     */
    public void showBanner(int section, Menu menu) {
        // The lookup runs before the section check. A missing map, a banner id absent from it and
        // an empty list all lead to hideBanner.
        ArrayList<BannerModel> banners = mFeed.getBannerGroups() == null ? null : mFeed.getBannerGroups().get(menu.getBannerId());
        if (!isCurrentSection(section) || banners == null || banners.isEmpty()) {
            // hideBanner acts only for the current section, so a call from an off-screen page
            // changes nothing.
            hideBanner(section);
            return;
        }
        BannerViewPagerAdapter bannerAdapter = new BannerViewPagerAdapter(banners, this, menu);
        customViewPager.setAdapter(bannerAdapter);
        findViewById(R.id.bannerContainer).setVisibility(View.VISIBLE);
        // Reports the banner at the pager's current position once the new adapter is set.
        bannerAdapter.sendBannerVisibleEventToMParticle(customViewPager.getCurrentItem());
    }

    public void hideBanner(int section) {
        if (isCurrentSection(section)) {
            findViewById(R.id.bannerContainer).setVisibility(View.GONE);
        }
    }

    public void expandToolbar(int section) {
        if (isCurrentSection(section)) {
            appBarLayout.setExpanded(true, true);
        }
    }

    /**
     * A fixed toolbar no longer scrolls away with the content.
     */
    public void fixToolbar(boolean isFixed) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Flags of 0 pin the toolbar in place. SCROLL with ENTER_ALWAYS lets it scroll away with
        // the content and return on any downward scroll.
        params.setScrollFlags(isFixed ? 0 : AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        toolbar.setLayoutParams(params);
        // Changing the params alone does not re-measure the bar; requestLayout applies the new
        // flags.
        appBarLayout.requestLayout();
    }

    public void fixedCoordinatorLayout(final boolean canDrag) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // Each call installs a fresh Behavior whose drag callback returns the canDrag captured
        // here, which decides whether the app bar itself can be dragged.
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return canDrag;
            }
        });
        params.setBehavior(behavior);
        appBarLayout.requestLayout();
    }

    public void screenLogEvent(Menu menu, int section) {
        if (isCurrentSection(section) && menu != null) {
            // The menu's lock state is sent along with the screen event.
            GoogleAnalyaticHandler.screenNameLogEvent(menu, isLocked(menu));
        }
    }

    public void logScreenView(String screenName, int section) {
        if (isCurrentSection(section)) {
            GoogleAnalyaticHandler.logScreenView(screenName, "");
        }
    }

    public void logFeedOpenedEvent(Menu menu, int section) {
        if (isCurrentSection(section)) {
            // The Menu overload starts its feed timer through TimeInFeedStartLogEvent, while the
            // title overload below uses startTimedEvent.
            GoogleAnalyaticHandler.TimeInFeedStartLogEvent(menu, "FeedOpen");
        }
    }

    /**
     * Starts the timed "FeedOpen" event of the feed with this title, as the other screens time
     * their content; endTimedEvent ends it.
     */
    public void logFeedOpenedEvent(String title, int section) {
        if (isCurrentSection(section)) {
            GoogleAnalyaticHandler.startTimedEvent("Content", "FeedOpen", title);
        }
    }

    public void endTimedEvent(int section) {
        if (isCurrentSection(section)) {
            // Ends the timed event named "FeedOpen"; only the visible section can end it.
            GoogleAnalyaticHandler.endTimedEvent("FeedOpen");
        }
    }

    /**
     * Opens the inline player for an audio item; saveSearch is "isSave" or "isSearch" when the
     * queue comes from the saved list or the search results.
     */
    public void loadPlayerFragment(String identifier, int position, String saveSearch) {
        audioIdentifier = identifier;
        PlayerFragment playerFragment = new PlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(AudioConstants.KEY_PLAYER_IDENTIFIER, identifier);
        bundle.putInt(AudioConstants.KEY_PLAYER_POSITION, position);
        bundle.putString(AudioConstants.KEY_SAVE_SEARCH, saveSearch);
        playerFragment.setArguments(bundle);
        // replace leaves at most one fragment in the player frame. commitAllowingStateLoss lets
        // this run even after state has been saved, though the change is then not kept across a
        // restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.playerFrameLayout, playerFragment).commitAllowingStateLoss();
    }

    public void removePlayerFragment() {
        Fragment playerFragment = getSupportFragmentManager().findFragmentById(R.id.playerFrameLayout);
        if (playerFragment != null) {
            // The player manager is told first, then the fragment is removed and the identifier
            // cleared; with no player shown, nothing happens.
            GlobalPlayerManager.sendRemovePlayer(this, "");
            getSupportFragmentManager().beginTransaction().remove(playerFragment).commitAllowingStateLoss();
            audioIdentifier = "";
        }
    }

    /**
     * A new episode plays from the queue its player starts (the service has no notification to
     * show before that); a pause goes through the player shown.
     */
    public void handlePlayPause(String identifier, boolean isPause) {
        Fragment playerFragment = getSupportFragmentManager().findFragmentById(R.id.playerFrameLayout);
        // Only a pause acts here, and only when the frame holds a PlayerFragment.
        if (isPause && playerFragment instanceof PlayerFragment) {
            ((PlayerFragment) playerFragment).pause(false);
        }
    }

    private boolean isCurrentSection(int section) {
        return viewPager != null && viewPager.getCurrentItem() == section;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Leaving a page hides the CTA bar and banner first; the new page's feed can show them
        // again through its onResume.
        hideCta();
        hideBanner(position);
        // The pager keeps neighbouring sections resumed, so the shown feed redoes its banner and
        // CTA handling here, as its onResume does.
        Fragment page = sectionFragment.get(position);
        // The page's visible feed is its child in R.id.sectionContainer; a page not yet added has
        // none.
        Fragment feed = page.isAdded() ? page.getChildFragmentManager().findFragmentById(R.id.sectionContainer) : null;
        if (feed != null && feed.isResumed()) {
            feed.onResume();
        }
        Stack<Fragment> stack = mStacks.get(position);
        // A pushed fragment's "title" argument takes precedence over the tab title; an empty
        // stack, or a top fragment without arguments, falls back to the tab title.
        if (stack != null && !stack.isEmpty() && stack.peek().getArguments() != null) {
            setTitle(stack.peek().getArguments().getString("title"), position);
        } else {
            setTitle(tabTitles.get(position), position);
        }
        handleBackButton(position, null);
        // Expands the toolbar so the new page's title and up arrow are visible even if the
        // previous page had scrolled it away.
        expandToolbar(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class SectionPagerAdapter extends FragmentPagerAdapter {

        SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in setUpSections, so the adapter never creates page
            // fragments itself.
            return sectionFragment.get(position);
        }

        @Override
        public int getCount() {
            return sectionFragment.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }
}

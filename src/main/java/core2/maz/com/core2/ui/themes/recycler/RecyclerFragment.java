/*
 * Shows one section's child menu items in a RecyclerView and routes taps, saves and shares on
 * those rows to MainActivity. onCreateView takes the menus from the arguments, or from
 * AppFeedManager when a parent menu is found, then builds the adapter at once or starts a
 * pull-to-refresh. When that refresh finishes, the RefreshFeed callback reloads the menus and
 * builds the adapter again. setAdapter picks the adapter and layout manager from the parent's
 * layout string and rebuilds itemNAds, which click, save and progress callbacks later index by
 * position. The fields menus, parent, itemNAds, adapter and the two layout managers are shared by
 * all these paths, so setAdapter must run after menus and parent are set.
 */
package core2.maz.com.core2.ui.themes.recycler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.MosaicArticleModel;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.feedrefresh.MazSwipeRefreshLayout;
import core2.maz.com.core2.features.feedrefresh.PullToRefreshFeed;
import core2.maz.com.core2.features.feedrefresh.RefreshFeed;
import core2.maz.com.core2.features.feedrefresh.RefreshModel;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.ui.fragments.ParentBaseFragment;
import core2.maz.com.core2.ui.themes.recycler.adapters.CardFragmentAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.CoverListFragmentAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.EdgeViewAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.FullTileFragmentAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.ListViewAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.MosaicFragmentAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.TextAdapter;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.Utils;
import core2.maz.com.core2.utills.asynctasks.DownloadZipAynkTask;
import core2.maz.com.core2.utills.asynctasks.HandleSaveAsynkTask;
import core2.maz.com.core2.utills.customviews.CardViewCenterLayoutManager;
import core2.maz.com.core2.utills.customviews.EdgeViewCenterLayoutManager;

import java.util.ArrayList;

/**
 * Adapters call back into this fragment for row clicks, saves, shares and deep links; the swipe
 * layout calls onRefresh.
 */
public class RecyclerFragment extends ParentBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Built by Utils.prepareListForAdapter from menus and parent on every setAdapter call; it
     * holds both menu rows and ad entries, so code casts an entry to Menu only after checking
     * isDfpAd.
     */
    ArrayList<ItemNAd> itemNAds = null;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Replaced on each setAdapter call and null until the first one, which is why several callers
     * check it before notifying.
     */
    private RecyclerView.Adapter adapter;
    private ArrayList<Menu> menus;
    private ArrayList<MosaicArticleModel> mosaicArticles;
    /**
     * Copied from the parent BaseFragment and compared with the ViewPager's current page to decide
     * whether this fragment owns the toolbar.
     */
    private int sectionIdentifier;
    private Menu parent = null;
    /**
     * Context of the parent fragment, captured once; most handlers cast it to MainActivity or
     * Activity, so the host must be a MainActivity.
     */
    private Context mContext;
    private MazSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Assigned near the end of onCreateView; onRefresh and getDisplayedItems hand it to other
     * classes so that finished refreshes come back here.
     */
    private RefreshFeed refreshFeed;
    public Menu ctaMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is always nested, so getParentFragment is expected to be non-null here and
        // in onCreateView.
        mContext = getParentFragment().getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.recycler_view_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Starts with the serialized list from the arguments; if parentId resolves to a feed item,
        // the next lines replace it with that parent's current children.
        menus = (ArrayList<Menu>) getArguments().getSerializable("list");
        parent = AppFeedManager.getItem(getArguments().getString("parentId"));
        if(parent!=null){
         menus = AppFeedManager.getMenus(parent.getIdentifier());
        }
        // The parent fragment must be a BaseFragment; the cast throws otherwise.
        sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // With content already at hand the list is drawn at once; with no content and no known
        // parent, nothing is drawn and nothing is fetched.
        if (menus != null && !menus.isEmpty()) {
            setAdapter();
        } else {
            if(parent!=null){
                // Posting runs the block after onCreateView returns on the main thread, so
                // refreshFeed is already assigned when onRefresh passes it on, and the spinner is
                // shown on a laid-out view.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }
        }
        // Toolbar scrolling and app bar dragging are only set up while the fragment is attached to
        // an activity.
        if (getActivity() != null) {
            setScrollableFlags();
            fixedRecyclerView();
            fixedCoordinatorLayout();
        }
        // Called by PullToRefreshFeed when a refresh ends: it stops the spinner whatever the
        // outcome, then reloads the children of the refreshed parent.
        refreshFeed = new RefreshFeed() {

            @Override
            public void finishRefresh(Menu parent) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // This parent is the callback argument, not the field, so the field keeps its old
                // value; a null or blank identifier leaves the current list in place.
                if (parent != null && !TextUtils.isEmpty(parent.getIdentifier())) {
                    menus = AppFeedManager.getMenus(parent.getIdentifier());
                    // The refresh can finish after the fragment is detached, and setAdapter would
                    // then fail on getString and getParentFragment.
                    if (isAdded()) {
                        setAdapter();
                    }
                }
            }
        };
        return view;
    }



    /**
     * Only the fragment whose section is the page currently shown changes the shared toolbar, so a
     * neighbouring page that the ViewPager preloads does not override it.
     */
    public void setScrollableFlags() {

        if (getActivity() != null) {
            AppBarLayout appBarLayout = getActivity().findViewById(R.id.appBar);
            Toolbar toobar = getActivity().findViewById(R.id.toolbar);
            ViewPager viewPager = getActivity().findViewById(R.id.viewpager);
            if (viewPager.getCurrentItem() == sectionIdentifier) {
                AppBarLayout.LayoutParams params =
                        (AppBarLayout.LayoutParams) toobar.getLayoutParams();
                // SCROLL plus ENTER_ALWAYS makes the toolbar scroll off with the content and come
                // back on any downward scroll.
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                toobar.setLayoutParams(params);
                appBarLayout.requestLayout();
            }
        }

    }
    public void fixedRecyclerView(){
    }
    /**
     * Gives the app bar a fresh AppBarLayout.Behavior each time it is called (from onCreateView
     * and onResume), along with a drag callback that always allows dragging the bar.
     */
    public void fixedCoordinatorLayout(){
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appBar);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

        params.setBehavior(new AppBarLayout.Behavior());
        appBarLayout.requestLayout();

        // Reads back the behavior just installed so the drag callback is attached to that
        // instance.
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {

                return true;
            }
        });

    }


    /**
     * A non-menu item takes its lock state from its parent menu, while a menu item is checked
     * itself. Nothing is saved offline, and a message is shown instead.
     */
    public void onSavedIconClickEvent(Menu model, int position, boolean willSkipLogin) {
        Menu parentMenu = AppFeedManager.getParent(model.getIdentifier());
        boolean isLocked;
        if (!"menu".equalsIgnoreCase(model.getType())) {
            isLocked = ((MainActivity) getActivity()).isLocked(parentMenu);
        } else {
            isLocked = ((MainActivity) mContext).isLocked(model);
        }
        if (AppUtils.isInternetAvailableOnDevice()) {
            // Login is asked for only when the user is not signed in, the call does not skip
            // login, the user has not chosen to always skip, sync is on and the item is not yet
            // saved, so removing a saved item never prompts.
            if (!PersistentManager.isUserAuthenticationDone() && !willSkipLogin &&
                    !PersistentManager.getForeverSkip() && (CachingManager.getSaveList() == null || !CachingManager.getSaveList().contains(model.getIdentifier())) && AppUtils.isUserSyncOn()) {
                ((MainActivity) mContext).launchLoginActivity(position, "shave_click", model.getIdentifier(), "");
            } else {
                if (isLocked) {
                    // A locked item can still be saved when metering exists and allows saving this
                    // identifier.
                    if (MeteringManager.isMeteringExist() && MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, model.getIdentifier())) {
                        handleSaveAction(model);
                    } else {
                        UiUtil.showAlertDialog((Activity) mContext, mContext.getString(R.string.feed_locked_save_msg), false);
                    }
                } else {
                    handleSaveAction(model);
                }
            }
        } else {
            UiUtil.showAlertDialog((MainActivity) mContext, mContext.getString(R.string.no_internet_msg), false);
        }

    }

    /**
     * Toggles the saved state: an empty or null save list or an unsaved item is added, and an item
     * already in the list is removed. Each branch updates AppUtils' list, redraws all rows so save
     * icons change and logs a GA event.
     */
    private void handleSaveAction(Menu model) {
        if (CachingManager.getSaveList() == null || CachingManager.getSaveList().isEmpty()) {

            // An hpub item also downloads its zip when saved; removal starts no download task.
            if ("hpub".equalsIgnoreCase(model.getType())) {
                new DownloadZipAynkTask(model.getSourceUrl(), model.getIdentifier(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // With an empty save list the task is built from the identifier, elsewhere from the
            // model; the second argument is 1 on both save paths and 2 on removal.
            new HandleSaveAsynkTask(model.getIdentifier(), 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AppUtils.addSaveitem(model);
            adapter.notifyDataSetChanged();
            GoogleAnalyaticHandler.logEventToGA("Save", "Save", GoogleAnalyaticHandler.getItemPath(model));
        } else {
            if (!CachingManager.getSaveList().contains(model.getIdentifier())) {
                if (model.getType().equalsIgnoreCase("hpub")) {
                    new DownloadZipAynkTask(model.getSourceUrl(), model.getIdentifier(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                new HandleSaveAsynkTask(model, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AppUtils.addSaveitem(model);
                adapter.notifyDataSetChanged();
                GoogleAnalyaticHandler.logEventToGA("Save", "Save", GoogleAnalyaticHandler.getItemPath(model));
            } else {
                // Removal logs the title rather than the item path used on saves.
                new HandleSaveAsynkTask(model, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AppUtils.removeSaveitem(model);
                adapter.notifyDataSetChanged();
                GoogleAnalyaticHandler.logEventToGA("Save", "Archive from Saved/Queue", model.getTitle());

            }
        }
    }

    /**
     * Locked items can be shared only when metering allows it; the empty branch is the allowed
     * case and falls through to the share below.
     */
    public void handleShare(Menu model) {
        Menu parentMenu = AppFeedManager.getParent(model.getIdentifier());
        boolean isLocked;
        if (!"menu".equalsIgnoreCase(model.getType())) {
            isLocked = ((MainActivity) mContext).isLocked(parentMenu);
        } else {
            isLocked = ((MainActivity) mContext).isLocked(model);
        }
        if (isLocked) {
            if (MeteringManager.isMeteringExist() && MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, model.getIdentifier())) {
            } else {
                UiUtil.showAlertDialog((Activity) mContext, mContext.getString(R.string.feed_locked_share_msg), false);
                return;
            }
        }
        // A menu is shared through shareApp with its title; any other type is shared as an
        // article.
        if ("menu".equalsIgnoreCase(model.getType())) {
            AppUtils.shareApp(mContext, model.getTitle(), model, false);
        } else {
            AppUtils.shareArticle(model, mContext, false);
        }

    }

    /**
     * Deeplink rows go to MainActivity, and rows without a custom URL open as content. A locked
     * custom-URL row under metering opens only if isMeteringConditionVerify returns true. Any
     * other custom-URL row opens directly.
     */
    public void onRowClickedEvent(Menu model, int position) {
        if ("deeplink".equals(model.getType())) {
            ((MainActivity) mContext).deepLinkHandlingForHPub(model, position, mContext);
        } else if (model.getCustomUrl() == null) {
            selectItem(model, position);
        } else if (MeteringManager.isMeteringExist()) {
            boolean isLocked = ((MainActivity) mContext).isLocked(model);
            if (isLocked) {
                boolean isRegisterForDeeplink = ((MainActivity) mContext).isMeteringConditionVerify(model.getIdentifier(), position, model.getType(),
                        "deep_link_other_event_type", "", false);
                if (isRegisterForDeeplink) {
                    finalEndCaseHandling(model);
                }
            } else {
                finalEndCaseHandling(model);
            }
        } else {
            finalEndCaseHandling(model);

        }
    }

    /**
     * Three cases in order: a last-viewed item with a stored visit reopens its stored URL, a
     * registration-type custom URL needs sign-in before opening, and anything else opens the
     * custom URL and records the visit.
     */
    public void finalEndCaseHandling(Menu model) {
        if (model.isLastViewed() && AppUtils.isLastView((MainActivity) mContext, model.getIdentifier())) {
            AppConstants.currDeeplinkMenu = model;
            String url = AppUtils.getLastViewedUrl((Activity) mContext, model.getIdentifier());
            // Falls back to the item's own custom URL when no last-viewed URL is stored.
            if (url == null) {
                url = model.getCustomUrl();
            }
            AppUtils.handleDeeplink((MainActivity) mContext, url);
        } else if (((MainActivity) mContext).isRegisterTypeCustomUrl(model)) {
            if (!PersistentManager.isUserAuthenticationDone() && AppUtils.isUserSyncOn()) {
                AppUtils.launchLoginActivity((Activity) mContext, true, false);
            } else {
                // The caller passes no position, so the row is found again in itemNAds by
                // identifier.
                int positionForDeepLink = AppUtils.getPositionByIdentifierForItemNAd(itemNAds, model.getIdentifier());
                selectItem(model, positionForDeepLink);
            }

        } else {
            AppConstants.currDeeplinkMenu = model;
            AppUtils.handleDeeplink((MainActivity) mContext, model.getCustomUrl());
            if (model.isLastViewed()) {
                // Writes true under the item's identifier in the LastViewed preferences file;
                // commit writes it synchronously before returning.
                SharedPreferences preferences = mContext.getSharedPreferences("LastViewed", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(model.getIdentifier(), true);
                editor.commit();
            }
        }
    }

    /**
     * Maps the item type to a handleClickEvent call with its own numeric code per group of types.
     * A menu opens its sub-list in the parent fragment instead, and types matched by no branch do
     * nothing.
     */
    private void selectItem(Menu model, int position) {
        if ("gallery".equals(model.getType()) || "article".equalsIgnoreCase(model.getType())
                || "video".equals(model.getType()) || "hpub".equals(model.getType())) {
            ((MainActivity) mContext).handleClickEvent(model.getIdentifier(), (MainActivity) mContext,
                    null, position, 10, "", false, false,
                    false, itemNAds, "row_click", false);
        } else if ("image".equals(model.getType())) {
            ((MainActivity) mContext).handleClickEvent(model.getIdentifier(), (MainActivity) mContext,
                    null, position, 40, "", false, false,
                    false, itemNAds, "row_click", false);
        } else if (model.getType() != null && "menu".equals(model.getType())) {
            // A last-viewed menu reopens its stored URL and skips the sub-list; with no stored URL
            // it falls through to the normal sub-list.
            if (model.isLastViewed()) {
                AppConstants.currDeeplinkMenu = model;
                String url = AppUtils.getLastViewedUrl((Activity) mContext, model.getIdentifier());
                if (url != null) {
                    AppUtils.handleDeeplink((MainActivity) mContext, url);
                    return;
                }
            }
            String linkTitle = model.getTitle();
            String layout = model.getLayout();
            ArrayList<Menu> subMenus = AppFeedManager.getMenus(model.getIdentifier());
            // A "module" layout uses the replaceFragment overload that takes the whole model and
            // the activity; other layouts pass only the identifier.
            if (model.getLayout().equalsIgnoreCase("module")) {
                ((BaseFragment) getParentFragment()).replaceFragment(linkTitle, sectionIdentifier, subMenus,
                        layout, model, (MainActivity) mContext);
            } else {
                ((BaseFragment) getParentFragment()).replaceFragment(linkTitle, sectionIdentifier, subMenus,
                        layout, model.getIdentifier());
            }

        } else if ("pdf".equalsIgnoreCase(model.getType()) || "apdf".equalsIgnoreCase(model.getType())) {
            ((MainActivity) mContext).handleClickEvent(model.getIdentifier(), (MainActivity) mContext,
                    null, position, 20, "", false, false,
                    false, itemNAds, "row_click", false);
        } else if ("vid".equals(model.getType()) || "live".equalsIgnoreCase(model.getType()) || "fake".equals(model.getType())) {
            ((MainActivity) mContext).handleClickEvent(model.getIdentifier(), (MainActivity) mContext,
                    null, position, 30, "", false, false,
                    false, itemNAds, "row_click", false);
        } else if ("audio".equals(model.getType())) {
            ((MainActivity) mContext).handleClickEvent(model.getIdentifier(), (MainActivity) mContext,
                    null, position, 70, "", false, false,
                    false, itemNAds, "row_click", false);
        }
    }

    /**
     * The given position is ignored and the row is found again in itemNAds by itemId, so a stale
     * position cannot save the wrong item; any exception is logged and dropped.
     */
    @Override
    public void onSaveMenuItemClick(int position, String itemId, boolean willSkipLogin) {
        try {
            Menu menu = AppFeedManager.getParent(itemId);
            Menu ourItem = AppFeedManager.getItem(itemId);
            boolean isLocked;
            // An unknown id is treated like a non-menu item and checked through its parent.
            if (ourItem == null || !"menu".equalsIgnoreCase(ourItem.getType())) {
                isLocked = ((MainActivity) getParentFragment().getActivity()).isLocked(menu);
            } else {
                isLocked = ((MainActivity) getParentFragment().getActivity()).isLocked(ourItem);
            }
            // Under metering a locked item is gated here before onSavedIconClickEvent, which
            // checks again; without metering the lock is left to onSavedIconClickEvent.
            if (isLocked && MeteringManager.isMeteringExist()) {
                if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, itemId)) {
                    if (itemNAds != null && itemNAds.size() > 0) {
                        int myPosition = AppUtils.getPositionByIdentifierForItemNAd(itemNAds, itemId);
                        // getPositionByIdentifierForItemNAd returns -1 when the id is not in
                        // itemNAds, and then nothing happens.
                        if (myPosition > -1) {
                            onSavedIconClickEvent((Menu) itemNAds.get(myPosition), myPosition, willSkipLogin);
                        }
                    }

                } else {
                    UiUtil.showAlertDialog((Activity) mContext, mContext.getString(R.string.feed_locked_save_msg), false);
                }
            } else {
                if (itemNAds != null && itemNAds.size() > 0) {
                    int myPosition = AppUtils.getPositionByIdentifierForItemNAd(itemNAds, itemId);
                    if (myPosition > -1) {
                        onSavedIconClickEvent((Menu) itemNAds.get(myPosition), myPosition, willSkipLogin);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("Exception", "onSaveMenuItemClick: ");
        }
    }

    /**
     * Like onSaveMenuItemClick, this resolves the row by itemId rather than trusting the passed
     * position.
     */
    @Override
    public void onClickMenuItem(int position, String itemId) {
        try {
            if (itemNAds != null && itemNAds.size() > 0) {
                int myPosition = AppUtils.getPositionByIdentifierForItemNAd(itemNAds, itemId);
                if (myPosition > -1) {
                    onRowClickedEvent((Menu) itemNAds.get(myPosition), myPosition);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Hands the current rows, menus, parent and refresh callback to the refresh machinery, so a
     * refresh started elsewhere still calls back into this fragment.
     */
    @Override
    public RefreshModel getDisplayedItems() {
        return new RefreshModel(itemNAds, menus, parent, refreshFeed);
    }

    /**
     * itemNAds is rebuilt even when parent is empty, but the early return then leaves adapter and
     * layout manager unchanged. For a layout string matched by no case, the last line reattaches
     * whatever adapter was set before, which may be null.
     */
    private void setAdapter() {
        itemNAds = Utils.prepareListForAdapter(menus, parent);
        if (AppUtils.isEmpty(parent)) {
            return;
        }
        String layoutType = parent.getLayout();
        // On staging builds a stored theme overrides the feed's layout unless it is the default
        // theme or the feed uses "module".
        if (AppConfig.IS_STAGING) {
            String selectedType = PersistentManager.getLayoutThemeOnStaging();
            if (!TextUtils.isEmpty(selectedType) && !selectedType.equalsIgnoreCase(getString(R.string.default_layout_theme)) && !"module".equalsIgnoreCase(layoutType)) {
                layoutType = new String(selectedType);
            }
        }
        switch (layoutType) {
            case "list":
                adapter = new ListViewAdapter(itemNAds, getParentFragment().getActivity(), this, sectionIdentifier, false);
                linearLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setHasFixedSize(true);
                break;
            case "fullTile":
                recyclerView.setBackgroundColor(Color.parseColor("#e9e9e9"));
                adapter = new FullTileFragmentAdapter(getParentFragment().getActivity(), itemNAds, this, sectionIdentifier, 1);
                // One vertical column; onProgressUpdate reads visible positions from this field
                // when the parent layout is fullTile.
                staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(staggeredGridLayoutManager);
                break;
            case "mosaic":
                // Mosaic rows pair up to two articles each, so adapter positions index
                // mosaicArticles rather than itemNAds.
                mosaicArticles = AppUtils.prepareModel(itemNAds);
                int height = AppUtils.getHeightOfDevice(getActivity());
                adapter = new MosaicFragmentAdapter(getActivity(),itemNAds, mosaicArticles, sectionIdentifier, height, this);
                int padding = (int) getActivity().getResources().getDimension(R.dimen.mosaic_view_margin);
                // The mosaic margin becomes the list's bottom padding through
                // MoasicViewLayoutManager.
                linearLayoutManager = new MoasicViewLayoutManager(getActivity(),padding);
                recyclerView.setLayoutManager(linearLayoutManager);
                break;
            case "text":
                // Text and coverList bind menus directly, without the ad entries in itemNAds.
                adapter = new TextAdapter(getActivity(), menus, sectionIdentifier, this);
                linearLayoutManager = new LinearLayoutManager(mContext);
                recyclerView.setLayoutManager(linearLayoutManager);
                break;
            case "cards":
                adapter = new CardFragmentAdapter(getParentFragment().getActivity(), itemNAds, this, sectionIdentifier);
                linearLayoutManager = new CardViewCenterLayoutManager(getParentFragment().getActivity());
                recyclerView.setLayoutManager(linearLayoutManager);
                break;
            case "edge":
                // The layout manager is created first because the edge adapter needs the item
                // width and image height it computes.
                linearLayoutManager = new EdgeViewCenterLayoutManager(getActivity());
                recyclerView.setLayoutManager(linearLayoutManager);
                int width = ((EdgeViewCenterLayoutManager) linearLayoutManager).getWidthOfItemView();
                int image_height = ((EdgeViewCenterLayoutManager) linearLayoutManager).getHeightOfImageView();
                adapter = new EdgeViewAdapter(getParentFragment().getContext(), itemNAds, width, image_height, this, sectionIdentifier, false);
                break;
            case "coverList":
                int contentType = AppUtils.getContentType(menus);
                linearLayoutManager = new LinearLayoutManager(mContext);
                // coverList gets a width of 70% of the shorter screen side from getNewWidth.
                adapter = new CoverListFragmentAdapter(getParentFragment().getContext(), menus, sectionIdentifier, this, contentType, getNewWidth());
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setBackgroundColor(Color.WHITE);
                break;
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (menus != null && !menus.isEmpty()) {
                if (getActivity() != null) {
                    setScrollableFlags();
                    setAdapter();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * App bar setup runs before super.onResume. After it, the screen is logged, back handling is
     * set, the feed-open event is sent only when no metering category info is stored, banners and
     * CTA are shown, rows are redrawn, and a default item may be opened.
     */
    @Override
    public void onResume() {
        if (getActivity() != null) {
            setScrollableFlags();
            fixedRecyclerView();
            fixedCoordinatorLayout();
        }
        super.onResume();
        if (parent != null && getParentFragment() != null && getParentFragment().getActivity() != null) {
            ((MainActivity) getParentFragment().getActivity()).screenLogEvent(parent, sectionIdentifier);
        }
        if (getParentFragment() != null && getParentFragment().getActivity() != null) {
            ((MainActivity) getParentFragment().getActivity()).handleBackButton(sectionIdentifier, menus);
        }
        if (menus != null && !menus.isEmpty()) {
            if (isFeedOpen(menus)) {
                if (TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo())) {
                    if (getParentFragment() != null && getParentFragment().getActivity() != null) {
                        ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent, sectionIdentifier);
                    }
                }
            }
            displayBannerHandling(parent, sectionIdentifier);
            displayCtaHandling(menus, parent, sectionIdentifier, true);
        }
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
        openDefaultSectionHandling();
    }

    /**
     * Rebuilds the adapter so sizes read from the display (mosaic height, edge item size,
     * coverList width) match the new orientation, then refreshes CTA and banner.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setAdapter();
        if (menus != null && menus.size() > 0) {
            displayCtaHandling(menus, parent, sectionIdentifier, true);
        }
        if (parent != null) {
            displayBannerHandling(parent, sectionIdentifier);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDeepLinkForHPub(String deepLinkUrl) {
        if (!TextUtils.isEmpty(deepLinkUrl)) {
            AppUtils.handleDeeplink((MainActivity) getContext(), deepLinkUrl);
        }
    }

    @Override
    public void onDestroy() {
        if (isFeedOpen(menus)) {
            GoogleAnalyaticHandler.endTimeInFeedEvent();
        }
        super.onDestroy();
    }

    /**
     * Returns 70% of the shorter screen side, or 0 when no activity is available. For example,
     * 1080x1920 in portrait gives 1080*70/100 = 756, and 1920x1080 in landscape also gives 756.
     */
    private int getNewWidth() {
        int newWidth = 0;
        if (getParentFragment() != null && getParentFragment().getActivity() != null) {
            DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(getParentFragment().getActivity());
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            if (height > width) {
                newWidth = (width * 70) / 100;
            } else {
                newWidth = (height * 70) / 100;
            }
        }
        return newWidth;
    }

    /**
     * Runs only while the list is idle (scroll state 0), and only visible rows are checked; any
     * exception, such as an unset layout manager, is logged and dropped.
     */
    public void onProgressUpdate() {
        try {
            if (recyclerView.getScrollState()==0) {
            int firstChildPos;
            int lastChildPosition;
            if (parent.getLayout().equalsIgnoreCase("fullTile")){
                    // A one-element array matches the single span of the fullTile grid.
                    int[] firstChildPosition = staggeredGridLayoutManager.findFirstVisibleItemPositions(new int[1]);
                    int[] lastChildPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(new int[1]);
                    firstChildPos = firstChildPosition[0];
                    lastChildPosition = lastChildPositions[0];
            } else {
                 firstChildPos = linearLayoutManager.findFirstVisibleItemPosition();
                 lastChildPosition = linearLayoutManager.findLastVisibleItemPosition();
            }
            // Walks the visible range and repaints only rows whose identifier is in the progress
            // map. Positions index the list the adapter binds (menus for text and coverList, the
            // rows of one or two articles for mosaic, itemNAds otherwise), and ad rows are skipped;
            // an out-of-range index is swallowed by the catch below.
            while (firstChildPos <= lastChildPosition) {
                ItemNAd item = adapter instanceof MosaicFragmentAdapter ? mosaicArticles.get(firstChildPos).getArticle1() : (adapter instanceof TextAdapter || adapter instanceof CoverListFragmentAdapter) ? menus.get(firstChildPos) : itemNAds.get(firstChildPos);
                // For mosaic, the second article of the pair is checked too, so a row is repainted
                // if either of its articles has progress.
                Menu second = adapter instanceof MosaicFragmentAdapter ? (Menu) mosaicArticles.get(firstChildPos).getArticle2() : null;
                if (!item.isDfpAd()) {
                    Menu menu = (Menu) item;
                    if (AppFeedManager.progressMap != null && (AppFeedManager.progressMap.containsKey(menu.getIdentifier()) || (second != null && AppFeedManager.progressMap.containsKey(second.getIdentifier())))) {
                        // Passing the menu as a payload lets the adapter do a partial rebind of
                        // that row instead of a full one.
                        recyclerView.getAdapter().notifyItemChanged(firstChildPos, menu);
                    }
                }
                firstChildPos++;
            }
        }
    } catch(Exception e){
            Log.d("Exception: ",e.toString());
        }
}

    /**
     * With no parent, the parent is taken from the first menu's feed parent and kept in the field.
     * With neither a parent nor menus, the spinner is just stopped so it does not spin forever.
     */
    @Override
    public void onRefresh() {
        if (parent != null){
            new PullToRefreshFeed(refreshFeed).startPullToRefresh(parent);
        }else if (menus!=null&&!menus.isEmpty()){
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
            new PullToRefreshFeed(refreshFeed).startPullToRefresh(parent);
        }else if (swipeRefreshLayout != null){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The position indexes menus, not itemNAds, and is used only when it is non-negative and a
     * list and adapter exist.
     */
    @Override
    public void onDeepLinkTypeForOther(String itemId, int positionForDeepLink) {
        if (positionForDeepLink > -1 && adapter != null && menus != null && menus.size() > 0) {
            finalEndCaseHandling(menus.get(positionForDeepLink));
        }
    }

    /**
     * Lets other classes redraw the rows after saved or progress state changes outside this
     * fragment.
     */
    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void articleDoesNotExistOpenContentUrl(String contentUrl, String fallBackUrl) {
        if (getActivity() != null && !TextUtils.isEmpty(contentUrl)) {
            MainActivity.callInternalWebActivity(contentUrl, (MainActivity) getActivity(), fallBackUrl);
        }
    }
    /**
     * Opens at most one default item: the first non-ad row flagged default (phone or tablet flag,
     * by device) that AppFeedManager has not yet recorded. Recording it prevents the same row from
     * opening again on later resumes.
     */
    private void openDefaultSectionHandling() {
        if (itemNAds == null || itemNAds.size() == 0 || adapter == null) {
            return;
        }
        if(getContext()==null){
            return;
        }
        for (int i = 0; i < itemNAds.size(); i++){
            if (itemNAds.get(i).isDfpAd()){
                continue;
            }
            boolean isDefaultActive = false;
            // Phones read isDefault and tablets read isTabletDefault, so one feed can default to
            // different rows on each device type.
            if(AppUtils.isSmartPhone(getContext())){
                isDefaultActive = ((Menu) itemNAds.get(i)).isDefault();
            }else{
                isDefaultActive = ((Menu) itemNAds.get(i)).isTabletDefault();
            }
            if (isDefaultActive && !AppFeedManager.isDefaultStateGetForSpecificTheme(((Menu) itemNAds.get(i)).getIdentifier())){
                Menu currentDefaultSelectedMenu = (Menu) itemNAds.get(i);
                onRowClickedEvent(currentDefaultSelectedMenu,i);
                AppFeedManager.setIsDefaultStateGetForSpecificTheme(currentDefaultSelectedMenu.getIdentifier());
                break;
            }
        }
    }

    /**
     * A LinearLayoutManager whose bottom padding comes from the constructor argument; the other
     * two constructors leave padding at 0.
     */
    private class MoasicViewLayoutManager extends LinearLayoutManager {
        Context context;
        private int padding;
        public MoasicViewLayoutManager(Context context, int padding) {
            super(context);
            this.padding = padding;
        }

        public MoasicViewLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }
        public MoasicViewLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * LinearLayoutManager reads getPaddingBottom when laying out, so overriding it reserves
         * the mosaic margin below the last row without changing the RecyclerView's own padding.
         */
        @Override
        public int getPaddingBottom() {
            return padding;
        }
    }
}

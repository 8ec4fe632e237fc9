/*
 * Shows a section's feed items as horizontal pages, one DetailViewItemFreagment per page, supplied
 * by DetailViewFragmentAdapter. onCreateView takes the item list from the "list" argument or, when
 * "parentId" resolves to an item, from that item's current children in AppFeedManager. If no items
 * are found it starts a pull-to-refresh, and the refreshFeed callback reloads the children and
 * rebuilds the adapter. On resume and on page changes it sets up the host activity's app bar, back
 * button, banner and call-to-action through MainActivity. Save actions and download progress go to
 * the fragment registered for the current page, so the adapter must exist first; refreshAdapter in
 * onResume creates it.
 */
package core2.maz.com.core2.ui.themes.detail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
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
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.asynctasks.DownloadZipAynkTask;
import core2.maz.com.core2.utills.asynctasks.HandleSaveAsynkTask;

import java.util.ArrayList;

public class DetailViewFragment extends ParentBaseFragment implements ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {
    private ViewPager viewPager;
    /**
     * Index of the owning section, copied from the parent BaseFragment and compared with the
     * activity pager's current item to tell whether this section is the one on screen.
     */
    private int sectionIdentifier;
    private MazSwipeRefreshLayout swipeRefreshLayout;
    private DetailViewFragmentAdapter detailViewFragmentAdapter = null;
    private ImageView iv_up_arrow;
    public boolean isDefault = false;
    private ArrayList<Menu> menus;
    /**
     * Item whose children fill the pager. It is set from "parentId", replaced by the first child's
     * parent once items load, and used for refresh, screen logging and feed events.
     */
    private Menu parent = null;
    /**
     * Pager position recorded on each scroll state change, restored by refreshAdapter when the
     * adapter is reattached on resume.
     */
    private int lastPos = 0;
    private RefreshFeed refreshFeed;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_view_layout, viewGroup, false);
        // Requires the parent fragment to be a BaseFragment, since its section index is read
        // directly.
        sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        menus = (ArrayList<Menu>) getArguments().getSerializable("list");
        parent = AppFeedManager.getItem(getArguments().getString("parentId"));
        // A resolvable parent overrides the serialized list with its children from AppFeedManager.
        if (parent != null) {
            menus = AppFeedManager.getMenus(parent.getIdentifier());
        }
        viewPager = view.findViewById(R.id.viewpager);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        iv_up_arrow = view.findViewById(R.id.iv_up_arrow);

        swipeRefreshLayout.setOnRefreshListener(this);

        viewPager.addOnPageChangeListener(this);

        // Swipe gestures stay off; the spinner is only driven by the post below and switched off
        // again in finishRefresh.
        swipeRefreshLayout.setEnabled(false);

        refreshFeed = new RefreshFeed() {
            @Override
            public void finishRefresh(Menu parent) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(false);
                }

                if (parent != null && !TextUtils.isEmpty(parent.getIdentifier())) {
                    menus = AppFeedManager.getMenus(parent.getIdentifier());
                    setAdapter();
                }
            }
        };

        if (getParentFragment() != null && getParentFragment().getActivity() != null)
            ((MainActivity) getParentFragment().getActivity()).expandToolbar(sectionIdentifier);

        //for coordinatorLayout
        if (getActivity() != null) {
            setScrollableFlags();
            fixedRecyclerView();
            fixedCoordinatorLayout();
        }

        // The up arrow is hidden for zero or one item and shown for two or more; onPageSelected
        // later hides it on the last page.
        if (AppUtils.isEmpty(menus))
            handleArrowUpVisibility(true);

        if (menus != null && !menus.isEmpty()) {
            if (menus.size() == 1)
                handleArrowUpVisibility(true);
            else handleArrowUpVisibility(false);

            // parent is reset to the parent of the first item, which replaces any parent resolved
            // from the arguments.
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
            setAdapter();
        } else if (parent != null) {
            //call here refresh feed
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    onRefresh();
                }
            });
        }

        return view;
    }

    /**
     * Acts only when this section is the activity pager's current page. The toolbar gets scroll
     * and enterAlways flags, so it scrolls away with content and comes back on any downward
     * scroll. Relies on appBar, toolbar and viewpager views in the activity layout.
     */
    public void setScrollableFlags() {
        //for scrollable appbarlayout
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBar);
        Toolbar mToolBar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ViewPager viewPagerMain = (ViewPager) getActivity().findViewById(R.id.viewpager);
        if (viewPagerMain.getCurrentItem() == sectionIdentifier) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mToolBar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            mToolBar.setLayoutParams(params);
            appBarLayout.requestLayout();
        }
    }

    /**
     * Installs a fresh AppBarLayout.Behavior whose drag callback always returns true, so the app
     * bar can be dragged by touch and not only through nested scrolling.
     */
    public void fixedCoordinatorLayout() {
        //for scrollable appbar layout
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBar);
        ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(new AppBarLayout.Behavior());
        appBarLayout.requestLayout();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return true;
            }
        });
    }

    public void fixedRecyclerView() {
        //for RecyclerView in Coordinatorlayout
    }


    /**
     * The app bar and toolbar are looked up on the activity, so they are shared by all sections;
     * they are set up again here, and then the adapter is reattached at lastPos.
     */
    @Override
    public void onResume() {
        //for coordinatorLayout
        if (getActivity() != null) {
            setScrollableFlags();
            fixedRecyclerView();
            fixedCoordinatorLayout();
        }

        notifyAdapter();
        refreshAdapter();
        super.onResume();
        if (parent != null) {
            if (getParentFragment() != null && getParentFragment().getActivity() != null)
                ((MainActivity) getParentFragment().getActivity()).screenLogEvent(parent, sectionIdentifier);
        }
        if (getParentFragment() != null && getParentFragment().getActivity() != null)
            ((MainActivity) getParentFragment().getActivity()).handleBackButton(sectionIdentifier, menus);

        if (getParentFragment() != null && getParentFragment().getActivity() != null)
            ((MainActivity) getParentFragment().getActivity()).expandToolbar(sectionIdentifier);


        // With no items, the feed-opened event, banner hiding and call-to-action handling below
        // are skipped.
        if (menus == null || menus.isEmpty()) {
            return;
        }

        if (isFeedOpen(menus)) {
            // The feed-opened event is logged only while no metering category info is stored.
            if (TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo())) {
                if (getParentFragment() != null && getParentFragment().getActivity() != null)
                    ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent, sectionIdentifier);
            }
        }

        if (getParentFragment() != null && getParentFragment().getActivity() != null)
            ((MainActivity) getParentFragment().getActivity()).hideBanner(sectionIdentifier);

        // The first item that is neither header nor ad decides the call-to-action, and the loop
        // then breaks. For menu, pdf or apdf types the item on the current page is used; for any
        // other type it is that item's parent. Example: for [header, article, …] handleCta
        // receives the article's parent.
        for (Menu menu : menus) {
            if (!"header".equalsIgnoreCase(menu.getType()) && !"ad".equalsIgnoreCase(menu.getType())) {
                if (!"menu".equalsIgnoreCase(menu.getType()) && !"pdf".equalsIgnoreCase(menu.getType()) && !"apdf".equalsIgnoreCase(menu.getType())) {
                    Menu parent = AppFeedManager.getParent(menu.getIdentifier());
                    if (getParentFragment() != null && getParentFragment().getActivity() != null)
                        ((MainActivity) getParentFragment().getActivity()).handleCta(parent, sectionIdentifier, false);
                } else {
                    Menu clickedItem = menus.get(viewPager.getCurrentItem());
                    if (getParentFragment() != null && getParentFragment().getActivity() != null)
                        ((MainActivity) getParentFragment().getActivity()).handleCta(clickedItem, sectionIdentifier, false);
                }
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (!AppUtils.isEmpty(menus))
            handleArrowUpVisibility(position == menus.size() - 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The position is kept both in lastPos and globally in
        // AppConstants.currentDetailItemPosition.
        lastPos = viewPager.getCurrentItem();
        AppConstants.currentDetailItemPosition = lastPos;

        //called when we scroll the news item
        for (Menu menu : menus) {
            if (!"header".equalsIgnoreCase(menu.getType()) && !"ad".equalsIgnoreCase(menu.getType())) {
                if (!"menu".equalsIgnoreCase(menu.getType()) && !"pdf".equalsIgnoreCase(menu.getType()) && !"apdf".equalsIgnoreCase(menu.getType())) {
                    Menu parent = AppFeedManager.getParent(menu.getIdentifier());
                    ((MainActivity) getParentFragment().getActivity()).handleCta(parent, sectionIdentifier, false);

                } else {
                    Menu clickedItem = menus.get(viewPager.getCurrentItem());
                    ((MainActivity) getParentFragment().getActivity()).handleCta(clickedItem, sectionIdentifier, false);
                }
                break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //for coordinatorLayout
        if (isVisibleToUser && getActivity() != null) {
            setScrollableFlags();
        }
    }

    // for set DetailItemForm adapter
    private void setAdapter() {
        // isAdded guards the asynchronous finishRefresh path, since getChildFragmentManager and
        // getParentFragment need an attached fragment.
        if (isAdded()) {
            // Ads are removed and menus replaced before the adapter is built, so
            // menus.get(currentItem) elsewhere matches the page shown.
            menus = AppUtils.getListWithoutAd(menus);
            detailViewFragmentAdapter = new DetailViewFragmentAdapter(getParentFragment().getActivity(), menus, sectionIdentifier, getChildFragmentManager(), DetailViewFragment.this);
            viewPager.setAdapter(detailViewFragmentAdapter);
            openDefaultSectionHandling();
        }
    }

    public void notifyAdapter() {
        if (detailViewFragmentAdapter != null)
            detailViewFragmentAdapter.notifyDataSetChanged();
    }

    private void refreshAdapter() {
        // An adapter is built only when none exists, possibly with an empty list; an existing one
        // is reused and reattached.
        if (detailViewFragmentAdapter == null) {
            menus = AppUtils.getListWithoutAd(menus);
            detailViewFragmentAdapter = new DetailViewFragmentAdapter(getActivity(), menus, sectionIdentifier, getChildFragmentManager(), DetailViewFragment.this);
        }

        viewPager.setAdapter(detailViewFragmentAdapter);
        viewPager.setCurrentItem(lastPos);
    }

    public void handleArrowUpVisibility(boolean isGone) {
        if (isGone) iv_up_arrow.setVisibility(View.GONE);
        else iv_up_arrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        // Ends the time-in-feed event only for lists that isFeedOpen accepts.
        if (isFeedOpen(menus)) GoogleAnalyaticHandler.endTimeInFeedEvent();
        super.onStop();
    }

    /**
     * Jumps to the first item flagged default (isDefault on phones, isTabletDefault on tablets),
     * only while this section is current. A default item already marked by
     * isDefaultStateGetForSpecificTheme is skipped, and the loop goes on to later items. Only the
     * first unmarked one is scheduled before the loop breaks.
     */
    private void openDefaultSectionHandling() {
        if (menus == null || menus.size() == 0) {
            return;
        }
        if (getActivity() == null)
            return;
        for (int i = 0; i < menus.size(); i++) {
            final Menu _menu = menus.get(i);
            if (AppUtils.isSmartPhone(getActivity()) ? _menu.isDefault() : _menu.isTabletDefault()) {
                if (((MainActivity) getActivity()).viewPager.getCurrentItem() == sectionIdentifier) {
                    if (!AppFeedManager.isDefaultStateGetForSpecificTheme(_menu.getIdentifier())) {
                        final int num = i;
                        // The jump runs 100 ms later, after setAdapter has returned. It then marks
                        // the item so later adapter builds do not jump again.
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(num, true);
                                // The page fragment may not be instantiated yet; then its own
                                // default handling is skipped but the item is still marked.
                                DetailViewItemFreagment freagment = (DetailViewItemFreagment) detailViewFragmentAdapter.getRegisteredFragment(num);
                                if (freagment != null)
                                    freagment.openDefaultSectionHandling();
                                AppFeedManager.setIsDefaultStateGetForSpecificTheme(_menu.getIdentifier());
                            }
                        }, 100);
                        break;
                    }
                }
            }
        }
    }

    //update download progress
    public void onProgressUpdate() {
        // The fragment registered by the adapter for the current pager position is used.
        DetailViewItemFreagment freagment = (DetailViewItemFreagment) detailViewFragmentAdapter.getRegisteredFragment(viewPager.getCurrentItem());
        if (AppFeedManager.progressMap != null && !AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menus.get(viewPager.getCurrentItem()).getIdentifier()) && freagment != null) {
            freagment.refreshItem();
        }
    }

    @Override
    protected boolean isFeedOpen(ArrayList<Menu> menu) {
        // A list counts as an open feed when it is non-empty and its first item is not of type
        // "menu"; a list starting with an article counts, an empty or null list does not.
        return menu != null && menu.size() > 0 && !"menu".equalsIgnoreCase(menu.get(0).getType());
    }

    @Override
    public void onRefresh() {
        if (parent != null) {
            // The result comes back through refreshFeed.finishRefresh, which stops the spinner and
            // rebuilds the pager.
            new PullToRefreshFeed(refreshFeed).startPullToRefresh(parent);
        } else if (menus != null && !menus.isEmpty()) {
            new PullToRefreshFeed(refreshFeed).startPullToRefresh(parent);
        }
    }

    @Override
    public void onSaveMenuItemClick(int id, String itemIdentifier, boolean isAskExplicitly) {
        //Action from Menu Item
        Menu mainItem = AppFeedManager.getParent(itemIdentifier);
        Menu menuItem = AppFeedManager.getItem(itemIdentifier);
        // isAuthorised holds the result of isLocked. When true, saving needs metering that allows
        // it; otherwise the locked-feed alert is shown.
        boolean isAuthorised = false;
        if ("menu".equalsIgnoreCase(itemIdentifier)) {
            isAuthorised = ((MainActivity) getParentFragment().getActivity()).isLocked(menuItem);
        } else {
            isAuthorised = ((MainActivity) getParentFragment().getActivity()).isLocked(mainItem);
        }

        if (AppUtils.isInternetAvailableOnDevice()) {
            // Login is launched instead of saving only when the user is not authenticated, was not
            // asked explicitly, has not chosen forever-skip, user sync is on and the item is not
            // already in the save list.
            if (!PersistentManager.isUserAuthenticationDone() && !isAskExplicitly && !PersistentManager.getForeverSkip() && ((CachingManager.getSaveList() == null || !CachingManager.getSaveList().contains(menuItem.getIdentifier())) && AppUtils.isUserSyncOn())) {
                AppUtils.launchLoginActivity(getActivity(), false, false);
            } else {
                if (!isAuthorised) {
                    // Ad, header, pdf and apdf items are silently left unsaved.
                    if (("ad".equalsIgnoreCase(menuItem.getType())) || ("header".equalsIgnoreCase(menuItem.getType())) || ("pdf".equalsIgnoreCase(menuItem.getType())) || ("apdf".equalsIgnoreCase(menuItem.getType()))) {
                        return;
                    } else handleSaveAction(menuItem);
                } else {
                    //case of metering
                    if (MeteringManager.isMeteringExist()) {
                        if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, menuItem.getIdentifier())) {
                            handleSaveAction(menuItem);
                        } else
                            UiUtil.showAlertDialog(getParentFragment().getActivity(), getActivity().getString(R.string.feed_locked_save_msg), false);
                    } else
                        UiUtil.showAlertDialog(getParentFragment().getActivity(), getActivity().getString(R.string.feed_locked_save_msg), false);
                }
            }
        } else {
            // Without internet only the no-internet alert appears, whatever the item's state.
            UiUtil.showAlertDialog(getParentFragment().getActivity(), getParentFragment().getActivity().getString(R.string.no_internet_msg), false);
        }
    }


    /**
     * Toggles the item's saved state unless it is in PersistentManager's save-all list, where
     * nothing happens. Uses the current page fragment's saveIcon, so that fragment must be
     * registered.
     */
    private void handleSaveAction(Menu menu) {

        DetailViewItemFreagment freagment = (DetailViewItemFreagment) detailViewFragmentAdapter.getRegisteredFragment(viewPager.getCurrentItem());
        if (!(PersistentManager.getSaveAllMenu() != null && !PersistentManager.getSaveAllMenu().isEmpty() && PersistentManager.getSaveAllMenu().contains(menu.getIdentifier()))) {
            // An empty or absent save list takes the same path as an unsaved item: hpub items also
            // start a zip download, then HandleSaveAsynkTask runs with 1 and the icon is filled.
            if (CachingManager.getSaveList() == null || CachingManager.getSaveList().isEmpty()) {
                if ("hpub".equalsIgnoreCase(menu.getType())) {
                    new DownloadZipAynkTask(menu.getSourceUrl(), menu.getIdentifier(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                new HandleSaveAsynkTask(menu, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AppUtils.addSaveitem(menu);
                CachingManager.setSaveOrUnSavedIcon(freagment.saveIcon, true, R.drawable.img_save_filled_icon, getContext());
                GoogleAnalyaticHandler.logEventToGA("Save", "Save", GoogleAnalyaticHandler.getItemPath(menu));
            } else {
                if (!CachingManager.getSaveList().contains(menu.getIdentifier())) {
                    if ("hpub".equalsIgnoreCase(menu.getType())) {
                        new DownloadZipAynkTask(menu.getSourceUrl(), menu.getIdentifier(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    new HandleSaveAsynkTask(menu, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    AppUtils.addSaveitem(menu);
                    GoogleAnalyaticHandler.logEventToGA("Save", "Save", GoogleAnalyaticHandler.getItemPath(menu));
                    CachingManager.setSaveOrUnSavedIcon(freagment.saveIcon, true, R.drawable.img_save_filled_icon, getContext());
                } else {
                    // An already saved item is removed: the icon resets, HandleSaveAsynkTask runs
                    // with 2 and an archive event is logged.
                    CachingManager.setSaveOrUnSavedIcon(freagment.saveIcon, false, R.drawable.img_save_white, getContext());
                    new HandleSaveAsynkTask(menu, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    AppUtils.removeSaveitem(menu);
                    GoogleAnalyaticHandler.logEventToGA("Save", "Archive from Saved/Queue", menu.getTitle());
                }
            }
        }
    }

    @Override
    public RefreshModel getDisplayedItems() {
        // Hands the current list, parent and refresh callback to the caller, with null as the
        // first field.
        return new RefreshModel(null, menus, parent, refreshFeed);
    }
}

/*
 * Shows a list of Menu items, taken from the "list" argument, in a RecyclerView and reads the
 * section id from the parent BaseFragment. setAdapter turns menus into itemNAds, either as a plain
 * copy or, when DFP ads apply, through AppUtils.getItemNAdList. It then builds mosaicArticles from
 * that list, installs a MosaicFragmentAdapter, and may auto-open one default item. Pull-to-refresh
 * runs PullToRefreshFeed, and its pullToRefresh callback reloads menus and rebuilds the adapter.
 * Click and deep-link callbacks find items by identifier and forward them to the adapter. onResume
 * logs events and shows the banner and CTA for ctaMenu.
 */
package core2.maz.com.core2.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.activities.MainActivity;
import core2.maz.com.core2.adapter.MosaicFragmentAdapter;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.ItemNAd;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.model.MosaicArticleModel;
import core2.maz.com.core2.utills.AbstractBaseFrament;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.PullToRefresh;
import core2.maz.com.core2.utills.PullToRefreshFeed;

import java.util.ArrayList;

public class MosaicFragment extends AbstractBaseFrament implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Rows handed to the adapter. Positions passed to onRowClickedEvent index this list, and they
     * can differ from positions in menus when getItemNAdList builds it.
     */
    ArrayList<ItemNAd> itemNAds = null;
    MoasicViewLayoutManager moasicViewLayoutManager = null;
    private RecyclerView recyclerView;
    private ArrayList<Menu> menus;
    private ArrayList<MosaicArticleModel> mosaicArticles;
    private MosaicFragmentAdapter mosaicFragmentAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PullToRefresh pullToRefresh;
    private Menu parent = null;
    /**
     * Copied from the parent BaseFragment and passed to the adapter and to every MainActivity
     * logging call.
     */
    private int sectionIdentifier;
    /**
     * Set in onResume and reused by onConfigurationChanged, so it stays null until the first
     * resume.
     */
    private Menu ctaMenu;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reruns the CTA display with the last flag false, using the ctaMenu stored by the last
        // onResume.
        displayCtaHandling(menus, ctaMenu, sectionIdentifier, false);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view_layout, container, false);
        // The parent fragment must be a BaseFragment; a null parent throws here.
        sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        if (getArguments() != null) {
            // Without arguments, menus stays null and no adapter is set until a refresh supplies
            // menus.
            menus = (ArrayList<Menu>) getArguments().getSerializable("list");

        }
        sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        int padding = (int) getActivity().getResources().getDimension(R.dimen.mosaic_view_margin);
        // The dimension becomes the layout manager's bottom padding.
        moasicViewLayoutManager = new MoasicViewLayoutManager(getActivity(),padding);
        recyclerView.setLayoutManager(moasicViewLayoutManager);
        if (null != menus && !menus.isEmpty()) {
            // The parent of the first menu is used by onRefresh and by the onResume logging; it
            // stays null for an empty list.
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
            if (getActivity() != null) {
                setAdapter();
            }
        }
        // Built after setAdapter runs. The spinner always stops, but menus and the adapter are
        // rebuilt only when the payload has a non-empty identifier.
        pullToRefresh = new PullToRefresh() {
            @Override
            public void finishPullToRefresh(Menu responsePayLoad) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (null != responsePayLoad && !TextUtils.isEmpty(responsePayLoad.getIdentifier())) {
                    menus = AppFeedManager.getMenus(responsePayLoad.getIdentifier());
                    setAdapter();
                }

            }
        };
        return view;
    }


    /**
     * Returns a new list in the same order without entries whose type is "ad", ignoring case; a
     * null type is kept, and a null list throws.
     */
    private ArrayList<Menu> getMenusWithoutAd(ArrayList<Menu> menus) {
        ArrayList<Menu> menuList = new ArrayList<>();
        for (Menu menu : menus) {
            if (!"ad".equalsIgnoreCase(menu.getType())) {
                menuList.add(menu);
            }
        }
        return menuList;
    }

    /**
     * Opens at most one item, the first non-DFP entry marked default for this device class that
     * AppFeedManager has not yet recorded. It records that identifier so later adapter rebuilds
     * skip it. Example: for [ad, A (default, recorded), B (default)], B is opened at index 2.
     */
    private void openDefaultSectionHandling() {
        if (itemNAds != null && itemNAds.size() != 0 && mosaicFragmentAdapter != null && getContext() != null) {
            for (int i = 0; i < itemNAds.size(); i++) {
                // isDfpAd is checked first so the Menu casts run only on non-DFP entries; phones
                // read isDefault and tablets read isTabletDefault.
                if ((!itemNAds.get(i).isDfpAd() && (AppUtils.isSmartPhone(getContext()) ? ((Menu) itemNAds.get(i)).isDefault() : ((Menu) itemNAds.get(i)).isTabletDefault()))) {
                    if (!AppFeedManager.isDefaultStateGetForSpecificTheme(((Menu) itemNAds.get(i)).getIdentifier())) {
                        Menu menu = (Menu) itemNAds.get(i);
                        mosaicFragmentAdapter.onRowClickedEvent(menu, i);
                        AppFeedManager.setIsDefaultStateGetForSpecificTheme(menu.getIdentifier());
                        return;
                    }
                }
            }
        }
    }

    private void setAdapter() {
        int height = AppUtils.getHeightOfDevice(getActivity());
        // With a null or empty list there is no parent to look up.
        Menu parentMenu = (menus != null && !menus.isEmpty()) ? AppFeedManager.getParent(menus.get(0).getIdentifier()) : null;
        // With no parent found, ads default to on.
        boolean ads = (parentMenu != null) ? parentMenu.isShowAd() : true;
        if (menus != null && !menus.isEmpty()) {
            // Only the first menu that is not an ad or header decides how the list is built; every
            // other branch ends in the break below. A list of only ads and headers is kept as it is.
            itemNAds = new ArrayList<>(menus);
            for (Menu menu : menus) {
                if (menu.getType().equalsIgnoreCase("ad") || menu.getType().equalsIgnoreCase("header")) {
                    continue;
                } else if (menu.getType().equalsIgnoreCase("menu")) {
                    // Example: the first content item has type "menu", so the list is copied
                    // unchanged even when DFP ads exist.
                    itemNAds = new ArrayList<>(menus);
                } else if (!AppUtils.hasDfpAd()) {
                    itemNAds = new ArrayList<>(menus);
                } else if (ads) {
                    // Reached only for a non-menu first item when DFP ads exist and the parent
                    // allows ads.
                    itemNAds = AppUtils.getItemNAdList(menus);
                } else {
                    itemNAds = new ArrayList<>(menus);
                }
                break;
            }
            // Built from the final itemNAds, after the branch choice.
            mosaicArticles = AppUtils.prepareModel(itemNAds);
            mosaicFragmentAdapter = new MosaicFragmentAdapter(getActivity(),
                    itemNAds, mosaicArticles, sectionIdentifier, height, this);
            recyclerView.setAdapter(mosaicFragmentAdapter);
            // Runs after the adapter is installed because it calls the adapter's row-click
            // handling.
            openDefaultSectionHandling();
        }
    }

    @Override
    public void articleDoesNotExistOpenContentUrl(String articleUrl, String shortTitle) {
        if (null != getActivity() && !TextUtils.isEmpty(articleUrl)) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.callInternalWebActivity(articleUrl, (MainActivity) getActivity(), shortTitle);
        }
    }

    /**
     * Does nothing before the first setAdapter.
     */
    public void notifyAdapter() {
        if (mosaicFragmentAdapter != null) {
            mosaicFragmentAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClickMenuItem(int position, String identifier) {
        try {
            if (itemNAds != null && itemNAds.size() > 0) {
                int positionOfMenuObj = AppUtils.getPositionByIdentifierForItemNAd(itemNAds, identifier);
                if (positionOfMenuObj > -1) {
                    Menu menu = (Menu) itemNAds.get(positionOfMenuObj);
                    mosaicFragmentAdapter.onRowClickedEvent(menu, positionOfMenuObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), "Exception  : " + e.getStackTrace().toString());
        }

    }

    @Override
    public void onSaveMenuItemClick(int menuPosition, String identifier) {
        try {
            if (!MeteringManager.isMeteringExist()) {
                if (itemNAds != null && itemNAds.size() > 0) {
                    int positionOfMenuObj = AppUtils.getPositionByIdentifierForItemNAd(itemNAds, identifier);
                    if (positionOfMenuObj > -1) {
                        Menu menu = (Menu) itemNAds.get(positionOfMenuObj);
                        mosaicFragmentAdapter.onSavedIconClickEvent(menu, positionOfMenuObj);
                    }
                }
            } else {
                boolean allow = MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, identifier);
                if (allow) {
                    if (itemNAds != null && itemNAds.size() > 0) {
                        int positionOfMenuObj = AppUtils.getPositionByIdentifierForItemNAd(itemNAds, identifier);
                        if (positionOfMenuObj > -1) {
                            Menu menu = (Menu) itemNAds.get(positionOfMenuObj);
                            mosaicFragmentAdapter.onSavedIconClickEvent(menu, positionOfMenuObj);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception  : " + e.getStackTrace().toString());
        }
    }

    @Override
    public void onDeepLinkTypeForOther(String identifire, int displayType) {
        try {
            if (menus != null && menus.size() > 0) {
                int positionOfMenuObj = AppUtils.getPositionByIdentifierForMenus(menus, identifire);
                if (positionOfMenuObj > -1) {
                    Menu menu = menus.get(positionOfMenuObj);
                    mosaicFragmentAdapter.finalEndCaseHandling(menu);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception  : " + e.getStackTrace().toString());
        }
    }

    @Override
    public void onDeepLinkForHPub(String deeplinkUrl) {
        if (!TextUtils.isEmpty(deeplinkUrl)) {
            // The context must be a MainActivity.
            AppUtils.handleDeeplink(((MainActivity) getContext()), deeplinkUrl);
        }
    }

    @Override
    public void onDeepLinkEventType(String id) {

    }

    @Override
    public void onDestroy() {
        // Ends the feed timing event only when isFeedOpen reports a feed for these menus.
        if (isFeedOpen(menus)) {
            MParticleHandler.endTimeInFeedEvent();
        }
        super.onDestroy();
    }

    /**
     * Acts only while the list is idle (scroll state 0). It redraws everything, then re-notifies
     * each visible row whose identifier is in progressMap, with the menu as payload. Layout
     * positions index menus directly, and any out-of-range or null failure is caught and logged.
     */
    public void onProgressUpdate() {
        try {
            if (recyclerView.getScrollState() == 0) {
                recyclerView.getAdapter().notifyDataSetChanged();
                int firstVisible = moasicViewLayoutManager
                        .findFirstVisibleItemPosition();
                int lastVisible = moasicViewLayoutManager
                        .findLastVisibleItemPosition();

                for (int index = firstVisible; index <= lastVisible; ++index) {
                    Menu menuObj = menus.get(index);
                    if (AppFeedManager.progressMap != null && AppFeedManager.progressMap.containsKey(menuObj.getIdentifier())) {
                        // An ad row at this position shifts the item to the next row, which is then skipped
                        if (mosaicFragmentAdapter.getItemViewType(index) == 4) {
                            // Example: with rows 2 to 4 visible and row 3 of type 4, row 4 is
                            // notified and the loop moves on to 5.
                            recyclerView.getAdapter().notifyItemChanged(++index, menuObj);
                        } else {
                            recyclerView.getAdapter().notifyItemChanged(index, menuObj);
                        }

                    }
                }
            }

        } catch (Exception ex) {
            Log.d("Exception: ", ex.toString());
        }
    }

    @Override
    public void onRefresh() {
        // Finds the parent lazily when it was not known at view creation; with no menus, nothing
        // is refreshed and the spinner is stopped.
        if (null != parent) {
            // A new PullToRefreshFeed is made for each refresh and ends through the pullToRefresh
            // callback.
            PullToRefreshFeed pullToRefreshFeed = new PullToRefreshFeed(swipeRefreshLayout, getContext(), pullToRefresh);
            pullToRefreshFeed.startPullToRefresh(parent);
        } else {
            if (null != menus && !menus.isEmpty()) {
                parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
                PullToRefreshFeed pullToRefreshFeed = new PullToRefreshFeed(swipeRefreshLayout, getContext(), pullToRefresh);
                pullToRefreshFeed.startPullToRefresh(parent);
            } else if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onResume() {

        MainActivity mainActivity;
        if (getParentFragment().getActivity() != null) {
            mainActivity = (MainActivity) getParentFragment().getActivity();
            mainActivity.endTimedEvent(sectionIdentifier);
        }
        if (parent != null && getParentFragment().getActivity() != null) {
            mainActivity = (MainActivity) getParentFragment().getActivity();
            mainActivity.screenLogEvent(parent, sectionIdentifier);

        }
        mainActivity = (MainActivity) getParentFragment().getActivity();
        mainActivity.handleBackButton(sectionIdentifier, menus);
        if (null != menus && !menus.isEmpty()) {
            if (isFeedOpen(menus)) {
                if (null != parent) {
                    // The parent-based feed event is logged only when no metering category info is
                    // stored.
                    if (TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo())) {
                        mainActivity = (MainActivity) getParentFragment().getActivity();
                        mainActivity.logFeedOpenedEvent(parent, sectionIdentifier);
                    }
                }
            }
            // Logged separately from the event above, so both can fire for one resume.
            if (null != menus.get(0) && !"menu".equalsIgnoreCase(menus.get(0).getType()) && null != parent) {
                mainActivity = (MainActivity) getParentFragment().getActivity();
                mainActivity.logFeedOpenedEvent(parent.getTitle(), sectionIdentifier);
            }
            // Same lookup as parent, but redone on each resume so the CTA follows the current
            // menus.
            ctaMenu = AppFeedManager.getParent(menus.get(0).getIdentifier());
            displayBannerHandling(ctaMenu, sectionIdentifier);
            displayCtaHandling(menus, ctaMenu, sectionIdentifier, true);
        }
        if (mosaicFragmentAdapter != null) {
            mosaicFragmentAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // Unlike onDestroy, this ends the "FeedOpen" timed event with no check.
        MParticleHandler.endTimedEvent("FeedOpen");
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }


    /**
     * A vertical LinearLayoutManager whose bottom padding is always the stored value, ignoring the
     * RecyclerView's own padding. Only the two-argument constructor sets padding; the others leave
     * it 0.
     */
    private class MoasicViewLayoutManager extends LinearLayoutManager {
        Context context;
        private int padding;

        public MoasicViewLayoutManager(Context context,int padding) {
            super(context);
            this.padding = padding;

        }

        public MoasicViewLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);

        }

        public MoasicViewLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);

        }



        @Override
        public int getPaddingBottom() {
            return padding;
        }
    }
}

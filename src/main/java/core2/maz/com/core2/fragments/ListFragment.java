/*
 * Shows a section's menus as a vertical list, with ads mixed in when configured, and
 * pull-to-refresh. onCreateView reads the menus from the arguments and calls setAdapter.
 * setAdapter builds the itemNAds list the adapter shows, a new LinearLayoutManager and a new
 * adapter, and may open a default row. Clicks, save requests and progress updates look rows up in
 * itemNAds, while the refresh callback replaces menus and rebuilds. onResume and the other
 * lifecycle callbacks log screen and feed events to MainActivity and MParticleHandler and drive
 * banner and CTA display.
 */
package core2.maz.com.core2.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.activities.MainActivity;
import core2.maz.com.core2.adapter.ListViewAdapter;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.ItemNAd;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.utills.AbstractBaseFrament;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.PullToRefresh;
import core2.maz.com.core2.utills.PullToRefreshFeed;

import java.util.ArrayList;

public class ListFragment extends AbstractBaseFrament implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Parent of the first menu, set when the view is created or on the first refresh; used for
     * screen and feed-opened logging.
     */
    private Menu parent;
    private ArrayList<Menu> menus;
    private String title;
    private int sectionIdentifier;
    private boolean isVisible;
    private Bundle bundle;
    /**
     * Parent menu looked up in onResume and reused by onConfigurationChanged for CTA display; null
     * until the first resume with menus.
     */
    private Menu ctaMenu;
    PullToRefresh pullToRefresh;
    SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ListViewAdapter listViewAdapter;
    private LinearLayoutManager linearLayoutManager = null;
    /**
     * Rows actually given to the adapter: either a copy of menus or the AppUtils.getItemNAdList
     * result. It can therefore hold ad entries, and its positions need not match menus.
     */
    private ArrayList<ItemNAd> itemNAds = null;

    /**
     * Walks itemNAds and opens at most one row per call: the first whose default flag for this
     * device class (isDefault on phones, isTabletDefault on tablets) is set and whose identifier
     * AppFeedManager has not recorded. The click goes through the adapter with the row's itemNAds
     * index, and the identifier is then recorded.
     */
    private void openDefaultSectionHandling() {

        if (itemNAds != null && itemNAds.size() != 0 && listViewAdapter != null && getContext() != null) {
            for (int i = 0; i < itemNAds.size(); i++) {
                // Ad rows are skipped before the Menu casts below.
                if (itemNAds.get(i).isDfpAd()) continue;
                if (AppUtils.isSmartPhone(getContext())) {
                    if (((Menu) itemNAds.get(i)).isDefault()) {
                        if (!AppFeedManager.isDefaultStateGetForSpecificTheme(((Menu) itemNAds.get(i)).getIdentifier())) {
                            Menu menu = (Menu) itemNAds.get(i);
                            listViewAdapter.onRowClickedEvent(menu, i);
                            AppFeedManager.setIsDefaultStateGetForSpecificTheme(menu.getIdentifier());
                            return;
                        }
                    }
                } else {
                    if (((Menu) itemNAds.get(i)).isTabletDefault()) {
                        if (!AppFeedManager.isDefaultStateGetForSpecificTheme(((Menu) itemNAds.get(i)).getIdentifier())) {
                            Menu menu = (Menu) itemNAds.get(i);
                            listViewAdapter.onRowClickedEvent(menu, i);
                            AppFeedManager.setIsDefaultStateGetForSpecificTheme(menu.getIdentifier());
                            return;
                        }

                    }
                }
            }
        }
    }

    private void setAdapter() {

        // Ads are shown by default; a parent menu can turn them off through isShowAd.
        boolean isShow = true;
        Menu parentMenu = (null != menus && !menus.isEmpty()) ? AppFeedManager.getParent(menus.get(0).getIdentifier()) : null;
        if (null != parentMenu)
            isShow = parentMenu.isShowAd();
        if (null != menus && !menus.isEmpty()) {
            // The first menu that is not an ad or header decides itemNAds; a list of only ads and
            // headers is kept as it is.
            itemNAds = new ArrayList<>(menus);
            // Only a content item not of type "menu", with DFP ads configured and allowed by the
            // parent, gets ads mixed in. For example, a header followed by an item of another type
            // with isShow true goes through getItemNAdList. A list whose first content item has
            // type "menu" stays a plain copy.
            for (Menu menu : menus) {
                if (!"ad".equalsIgnoreCase(menu.getType()) && !"header".equalsIgnoreCase(menu.getType())) {
                    if ("menu".equalsIgnoreCase(menu.getType())) {

                        itemNAds = new ArrayList<>(menus);

                    } else {
                        if (!AppUtils.hasDfpAd()) {
                            itemNAds = new ArrayList<>(menus);
                        } else {
                            if (isShow) {
                                itemNAds = AppUtils.getItemNAdList(menus);
                            } else {
                                itemNAds = new ArrayList<>(menus);
                            }
                        }
                    }
                    break;
                }
            }

            // View type 4 gets a pool size of 0, so its views are never kept for reuse.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(4, 0);
            // A new adapter and layout manager are made on every call, including after a refresh.
            // onProgressUpdate depends on linearLayoutManager being set here.
            listViewAdapter = new ListViewAdapter(itemNAds, getParentFragment().getActivity(), this, sectionIdentifier, false);
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(listViewAdapter);
            openDefaultSectionHandling();
        }
    }

    @Override
    public void articleDoesNotExistOpenContentUrl(String url, String type) {
        if (getActivity() != null && !TextUtils.isEmpty(url)) {
            MainActivity mainActivity = (MainActivity) getActivity();
            MainActivity.callInternalWebActivity(url, mainActivity, type);
        }
    }

    public void notifyAdapter() {
        if (listViewAdapter != null) {
            listViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The passed position is ignored and looked up again by identifier in itemNAds, so ad rows
     * count in the index handed to the adapter. A result of -1 means not found. Exceptions are
     * printed and logged.
     */
    @Override
    public void onClickMenuItem(int position, String itemIdentifier) {
        try {
            if (null != itemNAds && itemNAds.size() > 0) {
                position = AppUtils.getPositionByIdentifierForItemNAd(itemNAds, itemIdentifier);
                if (position > -1) {

                    Menu menu = (Menu) itemNAds.get(position);
                    listViewAdapter.onRowClickedEvent(menu, position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), "Exception  : " + e.getStackTrace().toString());
        }
    }

    /**
     * Re-runs CTA handling with the ctaMenu from the last onResume, passing false as the last
     * argument where onResume passes true.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        displayCtaHandling(menus, ctaMenu, sectionIdentifier, false);
        super.onConfigurationChanged(newConfig);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.bundle = savedInstanceState;
        View view = inflater.inflate(R.layout.recycler_view_layout, container, false);
        // The parent fragment must be a BaseFragment, or the cast throws.
        sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Arguments are read without a null check, so this fragment needs a Bundle. A missing
        // "list" leaves menus null, and no adapter is built.
        menus = (ArrayList<Menu>) getArguments().getSerializable("list");
        title = getArguments().getString("title");
        if (null != menus && !menus.isEmpty()) {
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
            // The adapter is built before onCreateView returns, since setAdapter creates its own
            // layout manager.
            setAdapter();
        }
        // Assigned after setAdapter and read only by onRefresh when the user pulls.
        pullToRefresh = new PullToRefresh() {
            @Override
            public void finishPullToRefresh(Menu itemsResult) {
                if (null != swipeRefreshLayout) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (null != itemsResult && !TextUtils.isEmpty(itemsResult.getIdentifier())) {
                    // Replaces menus and rebuilds. With an empty or null result setAdapter does
                    // nothing, so the previous rows stay on screen.
                    menus = AppFeedManager.getMenus(itemsResult.getIdentifier());
                    setAdapter();
                }
            }
        };
        return view;
    }

    @Override
    public void onDeepLinkEventType(String deepLinkEventType) {
    }

    @Override
    public void onDeepLinkForHPub(String position) {
        if (!TextUtils.isEmpty(position)) {
            MainActivity mainActivity = (MainActivity) getContext();
            AppUtils.handleDeeplink(mainActivity, position);
        }
    }

    @Override
    public void onDeepLinkTypeForOther(String position, int frontOrEnd) {
        // frontOrEnd indexes menus directly, not itemNAds. A negative value or a missing adapter
        // does nothing.
        if (frontOrEnd > -1 && listViewAdapter != null) {
            if (null != menus && menus.size() > 0) {
                listViewAdapter.finalEndCaseHandling((Menu) menus.get(frontOrEnd));
            }
        }
    }

    @Override
    public void onDestroy() {
        if (isFeedOpen(menus)) {
            MParticleHandler.endTimeInFeedEvent();
        }
        super.onDestroy();
    }

    /**
     * Runs only while the list is idle, notifying each visible row whose identifier is in
     * AppFeedManager.progressMap, with the menu as payload. Any exception, for example before the
     * layout manager exists, is logged and the update is skipped.
     */
    public void onProgressUpdate() {
        try {
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                int first = linearLayoutManager.findFirstVisibleItemPosition();
                int last = linearLayoutManager.findLastVisibleItemPosition();
                for (int i = first; i <= last; i++) {
                    Menu menuObj = null;

                    // Visible positions come from the adapter over itemNAds, so they index
                    // itemNAds. Ad rows are skipped so that the Menu cast does not fail.
                    if (itemNAds.get(i).isDfpAd()) continue;
                    menuObj = (Menu) itemNAds.get(i);

                    if (AppFeedManager.progressMap != null && AppFeedManager.progressMap.containsKey(menuObj.getIdentifier())) {
                        int notitfyIndex = i;
                        // A row of view type 4 is notified at position 2 instead of its own
                        // position.
                        if (listViewAdapter.getItemViewType(i) == 4) {
                            notitfyIndex = 2;
                        }
                        recyclerView.getAdapter().notifyItemChanged(notitfyIndex, menuObj);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("Exception: ", e.toString());
        }
    }

    @Override
    public void onRefresh() {
        if (null != parent) {
            new PullToRefreshFeed(swipeRefreshLayout, getContext(), pullToRefresh).startPullToRefresh(parent);
        } else if (null != menus && !menus.isEmpty()) {
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
            new PullToRefreshFeed(swipeRefreshLayout, getContext(), pullToRefresh).startPullToRefresh(parent);
        } else if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * super.onResume runs first here. Screen and feed events are logged only when both menus and
     * parent are set. The title-based feed event is logged when the first item is not of type
     * "menu", and the parent-based one when isFeedOpen holds and no metering category is stored.
     * ctaMenu is refreshed from the first menu before banner and CTA display, then all rows are
     * rebound.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getParentFragment().getActivity() != null) {
            ((MainActivity) getParentFragment().getActivity()).endTimedEvent(sectionIdentifier);
        }
        if (null != menus && null != parent) {
            if (null != getParentFragment().getActivity()) {
                ((MainActivity) getParentFragment().getActivity()).screenLogEvent(parent, sectionIdentifier);
            }

            if (!"menu".equalsIgnoreCase(menus.get(0).getType())) {
                ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent.getTitle(), sectionIdentifier);
            }

            if (isFeedOpen(menus)) {
                if (TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo())) {
                    ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(this.parent, sectionIdentifier);
                }
            }
        }
        ((MainActivity) getParentFragment().getActivity()).handleBackButton(sectionIdentifier, menus);

        if (null != menus && menus.size() > 0) {
            ctaMenu = AppFeedManager.getParent(menus.get(0).getIdentifier());
            displayBannerHandling(ctaMenu, sectionIdentifier);
            displayCtaHandling(menus, ctaMenu, sectionIdentifier, true);
        }

        if (listViewAdapter != null) {
            listViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Without metering the save always proceeds; with metering, MeteringManager must allow it for
     * this identifier. Either way the row is found by identifier in itemNAds, and -1 means nothing
     * is saved. Exceptions are only logged.
     */
    @Override
    public void onSaveMenuItemClick(int position, String itemIdentifier) {
        try {
            if (!MeteringManager.isMeteringExist()) {
                if (null != itemNAds && itemNAds.size() > 0) {
                    position = AppUtils.getPositionByIdentifierForItemNAd(itemNAds, itemIdentifier);
                    if (position > -1) {
                        Menu menu = (Menu) itemNAds.get(position);
                        listViewAdapter.onSavedIconClickEvent(menu, position);
                    }
                }
            } else {
                if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, itemIdentifier)) {
                    if (null != itemNAds && itemNAds.size() > 0) {
                        position = AppUtils.getPositionByIdentifierForItemNAd(itemNAds, itemIdentifier);
                        if (position > -1) {
                            Menu menu = (Menu) itemNAds.get(position);
                            listViewAdapter.onSavedIconClickEvent(menu, position);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception  : " + e.getStackTrace().toString());
        }
    }

    @Override
    public void onStop() {
        // Ends the "FeedOpen" timed event on every stop; onDestroy separately ends the in-feed
        // timer when isFeedOpen holds.
        MParticleHandler.endTimedEvent("FeedOpen");
        super.onStop();
    }

    /**
     * Rebinds all rows when the fragment becomes visible with menus and an adapter; isVisible
     * keeps the last hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        Menu menu = null;
        if (null != menus && !menus.isEmpty()) {
            menu = AppFeedManager.getParent(menus.get(0).getIdentifier());
        }
        if (isVisible && menus != null) {
            if (listViewAdapter != null) {
                listViewAdapter.notifyDataSetChanged();
            }
        }
    }
}

/*
 * Shows one section's menu entries in a RecyclerView laid out by EdgeViewCenterLayoutManager, and
 * forwards row, save and deep-link callbacks from EdgeViewAdapter back to the adapter or the host
 * MainActivity. onCreateView reads the section id from the parent BaseFragment and the "list"
 * argument, then setAdapter builds itemNAds (the rows actually displayed, possibly with ads) and a
 * fresh adapter; only after that can the default-section scan run. Pull to refresh passes the
 * parent menu to PullToRefreshFeed, whose callback reloads menus and calls setAdapter again.
 * onResume drives analytics, back-button, banner and CTA handling from the first content entry.
 */
package core2.maz.com.core2.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.activities.MainActivity;
import core2.maz.com.core2.adapter.EdgeViewAdapter;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.EdgeViewCenterLayoutManager;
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

/**
 * The swipe gesture on swipeRefreshLayout calls onRefresh, since this fragment registers itself as
 * its listener.
 */
public class EdgeFragment extends AbstractBaseFrament implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    /**
     * Starts as the "list" argument and is replaced by AppFeedManager.getMenus after a pull to
     * refresh that returns a menu with an identifier.
     */
    private ArrayList<Menu> menus;
    private EdgeViewAdapter edgeViewAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Parent menu of the first entry, used for logging and refreshing; it stays null when menus is
     * empty at creation and is then filled lazily in onRefresh.
     */
    private Menu parent;
    // ArrayList for showing ads in Case of Self Sever enable
    private ArrayList<ItemNAd> itemNAds = null;
    // Id to find particular section
    private int sectionIdentifier;
    // handling pull to refresh when empty state for an particular section
    private PullToRefresh pullToRefresh;
    private boolean isVisible;
    /**
     * Left by the onResume loop as the parent of the first content entry, and reused by
     * onConfigurationChanged to show the CTA in portrait.
     */
    private Menu ctaMenu;
    /**
     * Recreated on every setAdapter call; its item width and image height size the adapter's rows.
     */
    private EdgeViewCenterLayoutManager edgeViewCenterLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view_layout, container, false);
        // The parent fragment must be a BaseFragment or this cast throws; the id is read before
        // setAdapter because the adapter is built with it.
        sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // May be null, in which case setAdapter does nothing and the RecyclerView gets no adapter.
        menus = (ArrayList<Menu>) getArguments().getSerializable("list");

        // Must run before openDefaultSectionHandling, which reads itemNAds and edgeViewAdapter
        // built here.
        setAdapter();
        setUserVisibleHint(true);

        // open default section handling
        if (menus != null && !menus.isEmpty()) {
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
            openDefaultSectionHandling();
        }

        // handing of pull to refresh when empty state for an particular section
        pullToRefresh = new PullToRefresh() {
            @Override
            public void finishPullToRefresh(Menu empty) {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                if (empty != null && !TextUtils.isEmpty(empty.getIdentifier())) {
                    menus = AppFeedManager.getMenus(empty.getIdentifier());
                    setAdapter();
                }
            }

        };

        return view;
    }

    // handling default section opening
    private void openDefaultSectionHandling() {
        // Nothing happens until setAdapter has produced both itemNAds and an adapter.
        if (itemNAds != null && itemNAds.size() != 0 && edgeViewAdapter != null && getContext() != null) {
            int index;
            // The index passed on is the position in itemNAds, ads included; DFP ad rows are
            // skipped because only Menu rows can be cast. A default already opened for this theme
            // does not stop the scan, so with [ad, A default already opened, B default not opened]
            // B is opened at index 2 and marked, and later calls open nothing.
            for (index = 0; index < itemNAds.size(); index++) {
                if (!itemNAds.get(index).isDfpAd())
                    if (((AppUtils.isSmartPhone(getContext())) ? ((Menu) itemNAds.get(index)).isDefault() :
                            ((Menu) itemNAds.get(index)).isTabletDefault())) {
                        // Check for default section is already opened for specific theme (isDefaultForSpecificThemeGet)
                        // false -> first time open , true --> already opened so not to open again
                        if (!AppFeedManager.isDefaultStateGetForSpecificTheme(((Menu) itemNAds.get(index)).getIdentifier())) {
                            Menu menu = ((Menu) itemNAds.get(index));
                            edgeViewAdapter.onRowClickedEvent(menu, index);
                            // after opening to make isDefaultForSpecificThemeGet state to true for that particular section
                            // make isDefaultForSpecificThemeGet state to true pass menu identifier of section in AppFeedManager
                            AppFeedManager.setIsDefaultStateGetForSpecificTheme(menu.getIdentifier());
                            // break for loop if it is first time
                            break;
                        }
                    }
            }
        }
    }

    // method for setting an adapter on the recycler view
    private void setAdapter() {
        if (menus != null && menus.size() > 0) {
            // This local shadows the parent field; with no parent, ads are allowed by default.
            Menu parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
            boolean showAds = true;
            if (parent != null)
                showAds = parent.isShowAd();
            if (menus != null && !menus.isEmpty()) {
                // The first menu that is not an ad or header decides itemNAds; a list of only ads
                // and headers is kept as it is.
                itemNAds = new ArrayList<>(menus);
                // Only the first content entry decides. For example, with [header, article], DFP
                // enabled and showAds true, the article reaches the ad branch and
                // AppUtils.getItemNAdList builds the list.
                for (Menu menu : menus) {
                    if (menu.getType().equalsIgnoreCase("ad") || menu.getType().equalsIgnoreCase("header"))
                        continue;
                    else if (menu.getType().equalsIgnoreCase("menu")) {
                        itemNAds = new ArrayList<>(menus);
                        break;
                    } else if (!AppUtils.hasDfpAd()) {
                        itemNAds = new ArrayList<>(menus);
                        break;
                    } else if (showAds) {   //DFP SELF SERVER
                        itemNAds = AppUtils.getItemNAdList(menus);
                        break;
                    } else {
                        itemNAds = new ArrayList<>(menus);
                        break;
                    }
                }
            }

            // Replaces any layout manager set earlier, including the one onConfigurationChanged
            // re-attaches.
            edgeViewCenterLayoutManager = new EdgeViewCenterLayoutManager(getActivity());
            recyclerView.setLayoutManager(edgeViewCenterLayoutManager);

            int width = edgeViewCenterLayoutManager.getWidthOfItemView();
            int height = edgeViewCenterLayoutManager.getHeightOfImageView();

            // The fragment is passed as the adapter's listener, so the click and deep-link
            // callbacks below come from this adapter.
            edgeViewAdapter = new EdgeViewAdapter(getActivity(), itemNAds, width, height, this, sectionIdentifier, false);

            recyclerView.setAdapter(edgeViewAdapter);
        }
    }

    /**
     * The incoming position is ignored: the row is found again by its identifier in itemNAds, and
     * -1 means no match. With metering active, saving only proceeds when MeteringManager allows
     * it.
     */
    @Override
    public void onSaveMenuItemClick(int position, String dataPosition) {
        try {
            if (!MeteringManager.isMeteringExist()) {
                if (itemNAds != null && itemNAds.size() > 0) {
                    position = AppUtils.getPositionByIdentifierForItemNAd(itemNAds, dataPosition);
                    if (position > -1)
                        edgeViewAdapter.onSavedIconClickEvent((Menu) itemNAds.get(position), position);
                }
            } else {
                if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, dataPosition)) {
                    if (itemNAds != null && itemNAds.size() > 0) {
                        position = AppUtils.getPositionByIdentifierForItemNAd(itemNAds, dataPosition);
                        if (position > -1)
                            edgeViewAdapter.onSavedIconClickEvent((Menu) itemNAds.get(position), position);
                    }
                }

            }
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "Exception " + " : " + e.getStackTrace().toString());
        }
    }

    /**
     * Same identifier lookup as saving, but with no metering check before the row click is
     * replayed on the adapter.
     */
    @Override
    public void onClickMenuItem(int position, String dataPosition) {
        try {
            if (itemNAds != null && itemNAds.size() > 0) {
                position = AppUtils.getPositionByIdentifierForItemNAd(itemNAds, dataPosition);
                if (position > -1) {
                    Menu menu = (Menu) itemNAds.get(position);
                    edgeViewAdapter.onRowClickedEvent(menu, position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(this.getClass().getSimpleName(), "Exception " + " : " + e.getStackTrace().toString());
        }

    }

    /**
     * Opens the URL in the in-app web view; the host activity must be a MainActivity for the cast.
     */
    @Override
    public void articleDoesNotExistOpenContentUrl(String contentUrl, String title) {

        if (getActivity() != null) {
            if (!TextUtils.isEmpty(contentUrl)) {
                MainActivity.callInternalWebActivity(contentUrl, ((MainActivity) getActivity()), title);
            }
        }
    }

    /**
     * Notify adapter if article is downloaded
     */
    public void notifyAdapter() {
        if (edgeViewAdapter != null)
            edgeViewAdapter.notifyDataSetChanged();
    }

    /**
     * The section's timed event is ended before the screen event is logged for it.
     */
    @Override
    public void onResume() {

        // screenLogEvent
        if (getParentFragment().getActivity() != null){
            ((MainActivity) getParentFragment().getActivity()).endTimedEvent(sectionIdentifier);
        }
        if (parent != null && getParentFragment().getActivity() != null) {
            ((MainActivity) getParentFragment().getActivity()).screenLogEvent(parent, sectionIdentifier);
        }

        // Handling MParticle events when feed is opened
        if (menus != null && !menus.isEmpty()) {
            // A title-based feed-open event is logged when the first entry is not a "menu".
            if (menus.get(0) != null && !"menu".equalsIgnoreCase(menus.get(0).getType())
                    && parent != null) {
                ((MainActivity) getParentFragment().getActivity()).
                        logFeedOpenedEvent(parent.getTitle(), sectionIdentifier);
            }
            // The parent-based event is logged only when no metering category info is stored.
            if (isFeedOpen(menus) && parent != null) {
                // Check whether metering is active or not , if it is not active category nformation can not find ,
                // so to avoid opened events to be shown for each article we should check for meterig
                if (TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo())) {
                    ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent, sectionIdentifier);
                }
            }

            ((MainActivity) getParentFragment().getActivity()).handleBackButton(sectionIdentifier, menus);

            // Banner handling runs for leading ads and headers and for the first content entry;
            // the break ends the loop there. The CTA is shown for a non-menu entry and hidden for
            // a "menu" entry.
            for (Menu menu : menus) {
                ctaMenu = AppFeedManager.getParent(menu.getIdentifier());
                displayBannerHandling(ctaMenu, sectionIdentifier);

                if ("ad".equalsIgnoreCase(menu.getType())
                        || "header".equalsIgnoreCase(menu.getType()))
                    continue;
                else if (!"menu".equalsIgnoreCase(menu.getType())) {
                    ((MainActivity) getParentFragment().getActivity()).handleCta(AppFeedManager.getParent(menu.getIdentifier()), sectionIdentifier);

                } else {
                    if (getActivity() != null)
                        ((MainActivity) getParentFragment().getActivity()).hideCta(sectionIdentifier);
                }
                break;
            }
        }
        // Rebinds rows so state changed while paused, such as downloads or saves, is shown.
        if (edgeViewAdapter != null) {
            edgeViewAdapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisible && edgeViewAdapter != null) {
            edgeViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the article file download progress.
     */
    public void onProgressUpdate() {

        try {
            // Updates are skipped while the list scrolls. After a full refresh, each visible row
            // with an entry in progressMap also gets a change notice with its Menu as payload.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView.getAdapter().notifyDataSetChanged();
                int start = edgeViewCenterLayoutManager.findFirstVisibleItemPosition();
                int end = edgeViewCenterLayoutManager.findLastVisibleItemPosition();

                for (int i = start; i <= end; i++) {
                    // Visible positions index itemNAds, which the adapter shows; ad rows are skipped.
                    if (itemNAds.get(i).isDfpAd()) continue;
                    Menu menu = (Menu) itemNAds.get(i);

                    if (AppFeedManager.progressMap != null && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                        // view type 4 shifts the adapter position by one
                        if (edgeViewAdapter.getItemViewType(i) == 4) {
                            i++;
                        }
                        recyclerView.getAdapter().notifyItemChanged(i, menu);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a visible position outside itemNAds, only drops this update
            // and is logged at debug level.
            Log.d("Exception: ", e.toString());
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // setAdapter below replaces this with a new layout manager sized for the new orientation.
        recyclerView.setLayoutManager(edgeViewCenterLayoutManager);
        // Portrait shows the CTA for ctaMenu from the last onResume; landscape hides it.
        if (AppUtils.isDeviceInPortraitView()) {
            setAdapter();
            ((MainActivity) getParentFragment().getActivity()).handleCta(ctaMenu, sectionIdentifier);
        } else {
            setAdapter();
            ((MainActivity) getParentFragment().getActivity()).hideCta(sectionIdentifier);
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRefresh() {
        // Uses the known parent, otherwise derives it from the first entry; with neither, the
        // spinner is stopped so it does not spin forever.
        if (parent != null)
            new PullToRefreshFeed(swipeRefreshLayout, getContext(), pullToRefresh).startPullToRefresh(parent);
        else if (menus != null && !menus.isEmpty()) {
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
            new PullToRefreshFeed(swipeRefreshLayout, getContext(), pullToRefresh).startPullToRefresh(parent);

        } else if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onDeepLinkForHPub(String deepLinkString) {
        if (!TextUtils.isEmpty(deepLinkString)) {
            // The context is cast to MainActivity, so the host must be one.
            AppUtils.handleDeeplink((MainActivity) getContext(), deepLinkString);
        }
    }

    @Override
    public void onDeepLinkTypeForOther(String itemId, int type) {
        // type is used as an index into menus, not itemNAds, and must be non-negative.
        if (type > -1 && edgeViewAdapter != null && (menus != null && menus.size() > 0))
            edgeViewAdapter.finalEndCaseHandling(menus.get(type));
    }

    @Override
    public void onDeepLinkEventType(String type) {

    }

    @Override
    public void onStop() {
        // Ends the "FeedOpen" timed event on every stop, not only when the fragment is destroyed.
        MParticleHandler.endTimedEvent("FeedOpen");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        //screenClosedLogEvent
        if (isFeedOpen(menus)) {
            MParticleHandler.endTimeInFeedEvent();
        }

        super.onDestroy();
    }
}

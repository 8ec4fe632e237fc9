/*
 * Shows a section's menus as a two-column grid whose first cell spans the whole row, with
 * pull-to-refresh. getFromArguments reads the menus and the grid image size, and onViewCreated
 * installs the GridLayoutManager. setAdapter then sizes the cells from the display metrics, builds
 * a new GridFragmentAdapter and may open a default item. A refresh reloads the menus from
 * AppFeedManager through the PullToRefresh callback and runs setAdapter again, as does a
 * configuration change. Lifecycle callbacks report screen, feed and timed events to MainActivity
 * and MParticleHandler.
 */
package core2.maz.com.core2.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import core2.maz.com.core2.R;
import core2.maz.com.core2.activities.MainActivity;
import core2.maz.com.core2.adapter.GridFragmentAdapter;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.utills.AbstractBaseFrament;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.PullToRefresh;
import core2.maz.com.core2.utills.PullToRefreshFeed;

import java.util.ArrayList;

public class GridFragment extends AbstractBaseFrament implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Items of the grid, indexed directly by adapter position: position 0 is the full-width cell,
     * and the span lookup and progress updates read this list by position.
     */
    public ArrayList<Menu> menus;
    /**
     * Rebuilt on every setAdapter call; null until the first build, or after a refresh returns no
     * menus.
     */
    GridFragmentAdapter adapter = null;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.gridRecycler)
    RecyclerView recyclerView;
    /**
     * Kept across view recreation, so a later onCreateView reuses the same inflated layout instead
     * of inflating again.
     */
    private View view;
    /**
     * Image width and height from AppUtils.getGridHeightWidth. They stay 0 when there are no
     * menus, and a 0 width makes every height helper return a square cell.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Copied from the parent BaseFragment and passed to the adapter and to every event logged on
     * MainActivity.
     */
    private int sectionIdentifier;
    private GridLayoutManager gridLayoutManager;
    private String title;
    private Menu parent = null;
    /**
     * Created in onCreateView; onRefresh hands it to PullToRefreshFeed, which calls
     * finishPullToRefresh with the refreshed parent menu.
     */
    private PullToRefresh pullToRefresh;

    /**
     * The parent fragment must be a BaseFragment, or the cast throws. Without a Bundle, menus
     * keeps its earlier value, and the image size is read only when menus is non-empty.
     */
    private void getFromArguments() {
        sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        Bundle bundle = getArguments();
        if (null != bundle) {
            menus = (ArrayList<Menu>) bundle.getSerializable("list");
            title = getArguments().getString("title");
        }
        if (null != menus && !menus.isEmpty()) {
            Menu menu = menus.get(0);
            // arr[0] is taken as the image width and arr[1] as the height.
            int[] arr = AppUtils.getGridHeightWidth(menus);
            this.imageHeight = arr[1];
            this.imageWidth = arr[0];
        }
    }

    /**
     * Keeps the image aspect ratio in integer math, multiplying before dividing. For a 300 by 200
     * image and a width of 510, 200 * 510 / 300 = 340.
     */
    private int getRegularViewHeight(int width) {
        return imageWidth != 0 ? imageHeight * width / imageWidth : width;
    }

    private int getRegularViewHeightTab(int width) {
        return imageWidth != 0 ? imageHeight * width / imageWidth : width;
    }

    /**
     * Half of the screen width after removing 60dp of padding. On a 1080px screen at density 3 the
     * padding is 180px, so (1080 - 180) * 50 / 100 = 450. The height argument is not read.
     */
    private int getRegularViewWidth(int width, int height) {
        int paddingSide = Math.round(AppUtils.dipToPixels(getParentFragment().getContext(), 60));
        int navSideHeaderWidth = (width - paddingSide) * 50 / 100;
        return navSideHeaderWidth;
    }

    /**
     * Takes 40% of the phone cell width. On a 1600px screen at density 2, (1600 - 120) * 50 / 100
     * = 740, then 740 * 40 / 100 = 296, and each step truncates.
     */
    private int getRegularViewWidthTab(int width, int height) {

        int paddingSide = Math.round(AppUtils.dipToPixels(getParentFragment().getContext(), 60));
        int navSideHeaderWidth = (width - paddingSide) * 50 / 100 * 40 / 100;
        return navSideHeaderWidth;
    }

    private int getSingleViewHeight(int width) {
        return (imageWidth != 0) ? imageHeight * width / imageWidth : width;
    }

    /**
     * 40% of the screen width for the full-span first cell, for example 1080 * 40 / 100 = 432.
     */
    private int getSingleViewWidth(int width, int height) {
        return width * 40 / 100;
    }

    /**
     * Opens at most one item per call: the first menu marked default for this device class
     * (isDefault on phones, isTabletDefault on tablets) whose identifier AppFeedManager has not
     * recorded. Index 0 goes through the single-cell click path and any other index through the
     * regular one, matching the span layout. The identifier is then recorded with AppFeedManager,
     * the same store the check consults.
     */
    private void openDefaultSectionHandling() {

        if (menus != null && menus.size() != 0 && adapter != null && getContext() != null) {
            for (int i = 0; i < menus.size(); i++) {
                if (AppUtils.isSmartPhone(getContext())) {
                    if (menus.get(i).isDefault()) {
                        if (!AppFeedManager.isDefaultStateGetForSpecificTheme(menus.get(i).getIdentifier())) {
                            Menu menu = (Menu) menus.get(i);
                            if (i == 0) {
                                adapter.singleViewClickEvent(menu, i);
                            } else {
                                adapter.regularViewClickEvent(menu, i);
                            }
                            AppFeedManager.setIsDefaultStateGetForSpecificTheme(menu.getIdentifier());
                            return;
                        }
                    }
                } else {
                    if (menus.get(i).isTabletDefault()) {
                        if (!AppFeedManager.isDefaultStateGetForSpecificTheme(menus.get(i).getIdentifier())) {
                            Menu menu = (Menu) menus.get(i);
                            if (i == 0) {
                                adapter.singleViewClickEvent(menu, i);
                            } else {
                                adapter.regularViewClickEvent(menu, i);
                            }
                            AppFeedManager.setIsDefaultStateGetForSpecificTheme(menu.getIdentifier());
                            return;
                        }

                    }
                }
            }
        }
    }

    @Override
    public void articleDoesNotExistOpenContentUrl(String url, String type) {
        // Does nothing for a null or empty url or once the fragment is detached; the activity must
        // be a MainActivity.
        if (getActivity() != null && !TextUtils.isEmpty(url)) {
            MainActivity mainActivity = (MainActivity) getActivity();
            MainActivity.callInternalWebActivity(url, mainActivity, type);
        }
    }

    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The passed position is ignored and recomputed from the identifier, so a list replaced by a
     * refresh is still matched. A result of -1 means not found, and nothing happens. Any exception
     * is printed and swallowed.
     */
    @Override
    public void onClickMenuItem(int position, String itemIdentifier) {
        try {
            if (menus != null && menus.size() > 0) {
                position = AppUtils.getPositionByIdentifierForMenus(menus, itemIdentifier);
                if (position > -1) {
                    if (position == 0) {
                        adapter.singleViewClickEvent(menus.get(position), position);
                    } else {
                        adapter.regularViewClickEvent(menus.get(position), position);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the adapter so cell sizes are recomputed from the new display metrics.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != menus && !menus.isEmpty()) {
            setAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.grid_layout, container, false);
        }
        ButterKnife.bind(this, view);
        // Reads the arguments on every view creation, so a recreated view starts again from the
        // list in the Bundle.
        getFromArguments();
        if (null != menus && !menus.isEmpty()) {
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
        }

        // The listener is set before pullToRefresh is assigned; onRefresh reads that field only
        // when the user pulls, by which point it is set.
        swipeRefreshLayout.setOnRefreshListener(this);
        pullToRefresh = new PullToRefresh() {
            @Override
            public void finishPullToRefresh(Menu itemsResult) {
                // Stops the spinner first, so it also ends when the result is empty.
                if (null != swipeRefreshLayout) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (null != itemsResult && !TextUtils.isEmpty(itemsResult.getIdentifier())) {
                    menus = AppFeedManager.getMenus(itemsResult.getIdentifier());
                    // An empty reload clears the RecyclerView directly, because setAdapter does
                    // nothing for an empty list.
                    if (null == menus || menus.isEmpty()) {
                        adapter = null;
                        recyclerView.setAdapter(null);
                    }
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

    }

    @Override
    public void onDestroy() {
        // Ends the in-feed timer only when isFeedOpen reports the shown menus as a feed.
        if (isFeedOpen(menus)) {
            MParticleHandler.endTimeInFeedEvent();
        }
        super.onDestroy();
    }

    /**
     * Runs only while the list is not scrolling. For each visible position whose menu identifier
     * is in AppFeedManager.progressMap, it sends a change with the menu as payload, so only that
     * cell rebinds. Any exception, such as a missing layout manager, is logged and the update is
     * skipped.
     */
    public void onProgressUpdate() {
        try {
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                int first = gridLayoutManager.findFirstVisibleItemPosition();
                int last = gridLayoutManager.findLastVisibleItemPosition();
                for (int i = first; i <= last; i++) {
                    Menu menuObj = null;
                    menuObj = menus.get(i);
                    if (AppFeedManager.progressMap != null && AppFeedManager.progressMap.containsKey(menuObj.getIdentifier())) {
                        recyclerView.getAdapter().notifyItemChanged(i, menuObj);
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
            // The parent is resolved lazily when it was not available at view creation. Without a
            // parent or menus nothing refreshes, and the spinner is stopped.
            new PullToRefreshFeed(swipeRefreshLayout, getContext(), pullToRefresh).startPullToRefresh(parent);
        } else if (null != menus && !menus.isEmpty()) {
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
            new PullToRefreshFeed(swipeRefreshLayout, getContext(), pullToRefresh).startPullToRefresh(parent);
        } else if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Ends the section's timed event, refreshes the cells, logs the screen event when a parent is
     * known and updates the back button. For a non-empty list it logs the feed-opened event with
     * the parent when isFeedOpen holds and no metering category is stored. It logs that event
     * again by parent title, or empty without a parent, when the first item is not of type "menu".
     * Banner and CTA use a parent looked up afresh from the first menu.
     */
    @Override
    public void onResume() {
        if (getParentFragment().getActivity() != null) {
            ((MainActivity) getParentFragment().getActivity()).endTimedEvent(sectionIdentifier);
        }
        notifyAdapter();
        if (null != parent && getParentFragment().getActivity() != null) {
            ((MainActivity) getParentFragment().getActivity()).screenLogEvent(parent, sectionIdentifier);
        }
        ((MainActivity) getParentFragment().getActivity()).handleBackButton(sectionIdentifier, menus);
        if (null != menus && !menus.isEmpty()) {
            if (isFeedOpen(menus)) {
                if (this.parent != null && TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo())) {
                    ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(this.parent, sectionIdentifier);
                }
            }

            if (!"menu".equalsIgnoreCase(menus.get(0).getType())) {
                String info = (this.parent == null) ? "" : this.parent.getTitle();
                ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(info, sectionIdentifier);
            }
            Menu parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
            displayBannerHandling(parent, sectionIdentifier);
            displayCtaHandling(menus, parent, sectionIdentifier, true);
        }
        super.onResume();
    }

    @Override
    public void onSaveMenuItemClick(int position, String itemIdentifier) {
    }

    @Override
    public void onStop() {
        // Ends the "FeedOpen" timed event on every stop, apart from the feed check done in
        // onDestroy.
        MParticleHandler.endTimedEvent("FeedOpen");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Two columns. The manager is created here rather than in onCreateView, so setAdapter,
        // which passes it to the adapter, must not run before this point.
        gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        // The first item spans the full row, the rest take one column each
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Menu item = null;

                // Reads menus by adapter position, so this lookup expects positions to match menus
                // one to one.
                item = menus.get(position);

                String type = item.getType();
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        if (null != menus && !menus.isEmpty()) {
            setAdapter();
        }
    }

    /**
     * Phones use the regular helpers and tablets the narrower Tab helpers for the one-column
     * cells. The full-span cell always takes 40% of the screen width. A new adapter replaces the
     * old one on each call, and the default item is opened only after that adapter is attached.
     */
    public void setAdapter() {
        if (null != menus && !menus.isEmpty()) {
            int contentType = AppUtils.getContentType(menus);
            DisplayMetrics dm = AppUtils.getDisplayMetrics(getParentFragment().getActivity());
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            int regularWidth, regularHeight;
            if (AppUtils.isSmartPhone(getParentFragment().getContext())) {
                regularWidth = getRegularViewWidth(width, height);
                regularHeight = getRegularViewHeight(regularWidth);
            } else {
                regularWidth = getRegularViewWidthTab(width, height);
                regularHeight = getRegularViewHeightTab(regularWidth);
            }
            int singleWidth, singleHeight;
            singleWidth = getSingleViewWidth(width, height);
            singleHeight = getSingleViewHeight(singleWidth);
            adapter = new GridFragmentAdapter(getContext(), regularWidth, regularHeight, singleWidth, singleHeight, menus, sectionIdentifier, this, contentType, gridLayoutManager, recyclerView);
            recyclerView.setAdapter(adapter);
            openDefaultSectionHandling();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}

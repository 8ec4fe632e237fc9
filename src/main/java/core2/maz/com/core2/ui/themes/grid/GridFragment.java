/*
 * Shows a list of Menu items in a two-column RecyclerView grid where the first item spans the full
 * width, with cell sizes worked out from the screen size and an image aspect ratio. onCreateView
 * reads the items and their parent from the fragment arguments, adjusts the host activity's
 * toolbar and app bar, and builds the RefreshFeed callback; onViewCreated then installs the layout
 * manager and, when items exist, the adapter. A swipe passes the parent and that callback to
 * PullToRefreshFeed, and finishRefresh reloads the children from AppFeedManager and rebuilds the
 * adapter. Item clicks and the automatic opening of a default item both go to the adapter's
 * single-item handler for index 0 and its regular handler for every other index.
 */
package core2.maz.com.core2.ui.themes.grid;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.feedrefresh.MazSwipeRefreshLayout;
import core2.maz.com.core2.features.feedrefresh.PullToRefreshFeed;
import core2.maz.com.core2.features.feedrefresh.RefreshFeed;
import core2.maz.com.core2.features.feedrefresh.RefreshModel;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.fragments.AbstractBaseFragment;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.utills.AppUtils;

import java.util.ArrayList;

/**
 * Registered as the swipe layout's refresh listener in onCreateView, so a pull gesture lands in
 * onRefresh.
 */
public class GridFragment extends AbstractBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Stays null until setAdapter builds it, and each call to setAdapter replaces it;
     * notifyAdapter and openDefaultSectionHandling check for null first.
     */
    GridFragmentAdapter adapter = null;
    /**
     * Items shown in the grid; index 0 is the full-width item, and a finished refresh replaces the
     * whole list.
     */
    public ArrayList<Menu> menus;
    /**
     * Menu whose children are shown; used as the refresh target and for screen, feed and banner
     * logging.
     */
    private Menu parent = null;
    /**
     * Copied from the parent BaseFragment and compared with the ViewPager's current page.
     */
    private int sectionIdentifier;
    private String title;
    /**
     * Kept across view re-creation so the layout is inflated only once per fragment instance.
     */
    private View view;
    private RefreshFeed refreshFeed;
    @BindView(R.id.gridRecycler)
    RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout)
    MazSwipeRefreshLayout swipeRefreshLayout;
    private GridLayoutManager gridLayoutManager;
    /**
     * imageHeight and imageWidth give the aspect ratio that item heights are scaled by; both stay
     * 0 until a non-empty list is loaded, which makes items square.
     */
    private int imageHeight;
    private int imageWidth;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null)
            view = inflater.inflate(R.layout.grid_layout, container, false);
        // Binding comes before getFromArguments because that method may post work to
        // swipeRefreshLayout.
        ButterKnife.bind(this, view);

        getFromArguments();
        // Overrides the parent from the arguments with the parent of the first item, whenever
        // items exist.
        if (menus != null && !menus.isEmpty())
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
        if (getActivity() != null) {
            setScrollableFlags();
            fixedCoordinatorLayout();
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        // Passed to PullToRefreshFeed each time a refresh starts, and through getDisplayedItems.
        refreshFeed = new RefreshFeed() {

            @Override
            public void finishRefresh(Menu menu) {

                // The spinner is stopped before any checks, so a null menu or an empty identifier
                // still ends the refresh indicator.
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                if (menu == null || TextUtils.isEmpty(menu.getIdentifier()))
                    return;
                menus = AppFeedManager.getMenus(menu.getIdentifier());
                if (menus != null && !menus.isEmpty()) {
                    // Index 0 of the returned pair is the width and index 1 the height.
                    int[] gridHeightWidth = AppUtils.getGridHeightWidth(menus);
                    imageHeight = gridHeightWidth[1];
                    imageWidth = gridHeightWidth[0];
                }
                // setAdapter needs the parent fragment and its context, so a result that arrives
                // after the fragment is detached is dropped.
                if (isAdded())
                    setAdapter();
            }
        };
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Two columns, with position 0 spanning both: for 5 items, row one holds item 0, row two
        // items 1 and 2, and row three items 3 and 4.
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                String contentType = menus.get(position).getType();
                if (position == 0)
                    return 2;
                else return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // With no items yet, the adapter is set later by the refresh callback.
        if (menus != null && !menus.isEmpty())
            setAdapter();
    }
    // Function to get parameters from Arguments
    private void getFromArguments() {
        // The parent fragment must be a BaseFragment, because the cast fails otherwise.
        sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        Bundle bundle = getArguments();
        if (bundle != null) {
            menus = (ArrayList<Menu>) bundle.getSerializable("list");
            // A parentId that resolves takes precedence: the serialized list is then replaced by
            // that parent's children from AppFeedManager.
            parent = AppFeedManager.getItem(getArguments().getString("parentId"));
            if (parent != null)
                menus = AppFeedManager.getMenus(parent.getIdentifier());
            title = getArguments().getString("title");
        }
        if (menus != null && !menus.isEmpty()) {
            int[] gridHeightWidth = AppUtils.getGridHeightWidth(menus);
            imageHeight = gridHeightWidth[1];
            imageWidth = gridHeightWidth[0];
        } else if (parent != null) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    onRefresh();
                }
            });
        }
    }
    // Function  to set view scrollable while swipe
    public void setScrollableFlags() {
        AppBarLayout appbarLayout = getActivity().findViewById(R.id.appBar);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ViewPager viewPager = getActivity().findViewById(R.id.viewpager);
        // Only the page the ViewPager is showing changes the toolbar, so pages built off-screen
        // leave the shared activity views alone.
        if (viewPager.getCurrentItem() == sectionIdentifier) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            // The toolbar scrolls away with the content and comes back on any upward scroll.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            toolbar.setLayoutParams(params);
            appbarLayout.requestLayout();
        }

    }
    // Function  to make coordinate layout fixed
    public void fixedCoordinatorLayout() {
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBar);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // Installs a new Behavior in place of whatever the app bar had before.
        layoutParams.setBehavior(new AppBarLayout.Behavior());

        appBarLayout.requestLayout();

        // Reads back the Behavior just set, so the drag callback attaches to that instance.
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout
                .getLayoutParams()).getBehavior();
        // Always returning true lets the app bar be dragged by touches that start on it.
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return true;
            }
        });

    }
    // Function  to do setting while fragment restored or display to user
    @Override
    public void onResume() {
        // Reapplied on each resume because these views belong to the activity and are shared by
        // all pages.
        if (getActivity() != null) {
            setScrollableFlags();
            fixedCoordinatorLayout();
        }
        // A full rebind only happens when progressMap is empty; while it has entries, rows are
        // refreshed one by one in onProgressUpdate.
        notifyAdapter();
        if (parent != null && getParentFragment() != null && getParentFragment().getActivity() != null)
            ((MainActivity) getParentFragment().getActivity()).screenLogEvent(parent, sectionIdentifier);
        if (getParentFragment() != null && getParentFragment().getActivity() != null)
            ((MainActivity) getParentFragment().getActivity()).handleBackButton(sectionIdentifier, menus);
        if (menus != null && !menus.isEmpty()) {
            // The feed-opened event is logged only when no metering category info is stored.
            if (isFeedOpen(menus)) {
                if (parent != null && TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo()) && getParentFragment() != null && getParentFragment().getActivity() != null)
                    ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent, sectionIdentifier);
            }
            // The parent of the first item drives both the banner and the call-to-action display.
            Menu menu = AppFeedManager.getParent(menus.get(0).getIdentifier());
            displayBannerHandling(menu, sectionIdentifier);
            displayCtaHandling(menus, menu, sectionIdentifier, true);
        }
        super.onResume();
    }

    // called when the configuration has changed (portrait and landscape mode)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Item sizes come from the screen width, so the adapter is rebuilt on rotation.
        if (menus != null && !menus.isEmpty() && menus != null && !menus.isEmpty()) {
            if (menus != null && menus.size() > 0) {
                displayBannerHandling(AppFeedManager.getParent(menus.get(0).getIdentifier()), sectionIdentifier);
            }
            setAdapter();
        }
    }
    /*Set adpater */
    public void setAdapter() {

        if (menus == null || menus.isEmpty())
            return;
        int contentType = AppUtils.getContentType(menus);
        DisplayMetrics metrics = AppUtils.getDisplayMetrics(getParentFragment().getActivity());
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        int regularItemWidth = 0;
        int regularItemHeight = 0;

        // Phones and tablets use different width formulas for regular cells; the full-width item
        // uses the same one on both.
        if (AppUtils.isSmartPhone(getParentFragment().getContext())) {
            regularItemWidth = getRegularViewWidth(screenWidth, screenHeight);
            regularItemHeight = getRegularViewHeight(regularItemWidth);
        } else {
            regularItemWidth = getRegularViewWidthTab(screenWidth, screenHeight);
            regularItemHeight = getRegularViewHeightTab(regularItemWidth);
        }


        int singleItemWidth = getSingleViewWidth(screenWidth, screenHeight);
        int singleItemHeight = getSingleViewHeight(singleItemWidth);


        adapter = new GridFragmentAdapter(getContext(), regularItemWidth, regularItemHeight, singleItemWidth, singleItemHeight, menus, sectionIdentifier, this, contentType,
                gridLayoutManager, recyclerView);
        recyclerView.setAdapter(adapter);
        openDefaultSectionHandling();

    }

    /**
     * Half of the screen width minus 60dp: at 1080px wide and density 3, (1080 - 180) * 50 / 100 =
     * 450.
     */
    private int getRegularViewWidth(int screenWidth, int screenHeight) {
        int regualrViewWidth = 0;
        regualrViewWidth = screenWidth - (Math.round(AppUtils.dipToPixels(getParentFragment().getContext(), 60)));
        regualrViewWidth = (regualrViewWidth) * 50 / 100;
        return regualrViewWidth;
    }

    private int getRegularViewHeight(int regularItemWidth) {
        int regularItemHeight = 0;
        // Multiplies before dividing so integer division truncates only once: a 450px width with a
        // 300x200 image gives 450 * 200 / 300 = 300.
        if (imageWidth != 0)
            regularItemHeight = (regularItemWidth) * imageHeight / imageWidth;
        else
            regularItemHeight = regularItemWidth;
        return regularItemHeight;
    }

    /**
     * 40% of the screen width, so 1080 gives 432; the local imageWidth hides the field only inside
     * this method.
     */
    private int getSingleViewWidth(int screenWidth, int screenHeight) {
        int imageWidth = 0;
        imageWidth = (screenWidth) * 40 / 100;
        return imageWidth;
    }

    private int getSingleViewHeight(int singleItemWidth) {
        int singleItemHeight = 0;
        // Uses the field imageWidth, so it scales by the same aspect ratio as regular cells.
        if (imageWidth != 0)
            singleItemHeight = (singleItemWidth) * imageHeight / imageWidth;
        else
            singleItemHeight = singleItemWidth;
        return singleItemHeight;
    }

    private int getRegularViewWidthTab(int screenWidth, int screenHeight) {
        int regualrViewWidth = 0;
        // Evaluated left to right, truncating at each division: at 2048px and density 2, (2048 -
        // 120) * 50 / 100 = 964, then 964 * 40 / 100 = 385.
        regualrViewWidth = (screenWidth - (Math.round(AppUtils.dipToPixels(getParentFragment().getContext(), 60)))) * 50 / 100 * 40 / 100;
        return regualrViewWidth;
    }

    private int getRegularViewHeightTab(int regularItemWidth) {

        int regularItemHeight = 0;
        if (imageWidth != 0)
            regularItemHeight = (regularItemWidth) * imageHeight / imageWidth;
        else
            regularItemHeight = regularItemWidth;
        return regularItemHeight;
    }

    /**
     * Runs only while the list is idle and touches only visible rows that have an entry in
     * progressMap, passing the menu as a payload so the adapter can do a partial bind.
     */
    public void onProgressUpdate() {

        try {
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                // With no laid-out items this returns NO_POSITION (-1), and menus.get then throws
                // into the catch below, which only logs.
                int start = gridLayoutManager.findFirstVisibleItemPosition();
                int end = gridLayoutManager.findLastVisibleItemPosition();
                for (int i = start; i <= end; i++) {
                    Menu menu = menus.get(i);
                    if (AppFeedManager.progressMap != null && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                        recyclerView.getAdapter().notifyItemChanged(i, menu);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("Exception: ", e.toString());
        }
    }

    /**
     * Deep-link event types need no handling in this grid.
     */
    @Override
    public void onDeepLinkEventType(String eventType) {

    }

    @Override
    public void onDeepLinkTypeForOther(String url, int itemType) {

    }

    public void notifyAdapter() {

        if (adapter != null && AppFeedManager.progressMap.isEmpty()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The position argument is not used; the index comes from looking up the identifier, and -1
     * means it was not found.
     */
    public void onClickMenuItem(int position, String identifier) {
        try {
            if (menus != null && menus.size() > 0) {
                int clickedItemIndex = AppUtils.getPositionByIdentifierForMenus(menus, identifier);
                if (clickedItemIndex > -1) {
                    if (clickedItemIndex == 0) {
                        adapter.singleViewClickEvent(menus.get(clickedItemIndex), clickedItemIndex);
                    } else {
                        adapter.regularViewClickEvent(menus.get(clickedItemIndex), clickedItemIndex);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeepLinkForHPub(String url) {
        // The context must be a MainActivity for the cast to succeed.
        if (!TextUtils.isEmpty(url))
            AppUtils.handleDeeplink(((MainActivity) getContext()), url);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reapplies the toolbar scroll flags when this page becomes the visible one.
        if (isVisibleToUser && getActivity() != null) {
            setScrollableFlags();
        }
    }

    @Override
    public void onDestroy() {
        // Ends the time-in-feed analytics event if the feed is counted as open.
        if (isFeedOpen(menus))
            GoogleAnalyaticHandler.endTimeInFeedEvent();
        super.onDestroy();
    }

    @Override
    public void onSaveMenuItemClick(int position, String identifier, boolean saveSelected) {

    }

    /**
     * Opens the first item flagged as default for this device type, only once per identifier: the
     * flag stored in AppFeedManager stops later adapter rebuilds from opening it again.
     */
    private void openDefaultSectionHandling() {

        if (menus == null || menus.size() == 0 || adapter == null)
            return;
        if (getContext() == null)
            return;
        for (int i = 0; i < menus.size(); i++) {
            boolean defaultCondition = false;
            if (AppUtils.isSmartPhone(getContext()))
                defaultCondition = menus.get(i).isDefault();
            else
                defaultCondition = menus.get(i).isTabletDefault();
            if (defaultCondition && !AppFeedManager.isDefaultStateGetForSpecificTheme(menus.get(i).getIdentifier())) {
                Menu itemClicked = menus.get(i);
                if (i == 0) {
                    adapter.singleViewClickEvent(itemClicked, i);
                } else {
                    adapter.regularViewClickEvent(itemClicked, i);
                }
                // The item is marked before break, so only one default item is opened per call.
                AppFeedManager.setIsDefaultStateGetForSpecificTheme(itemClicked.getIdentifier());
                break;
            }

        }
    }

    @Override
    public void articleDoesNotExistOpenContentUrl(String url, String identifier) {

        // Opens the URL in the internal web activity when the article itself cannot be shown.
        if (getActivity() != null && !TextUtils.isEmpty(url))
            ((MainActivity) getActivity()).callInternalWebActivity(url, ((MainActivity) getActivity()), identifier);
    }

    @Override
    public RefreshModel getDisplayedItems() {
        // Gives the refresh feature the current items, the parent and the callback that reloads
        // this grid.
        return new RefreshModel(null, menus, parent, refreshFeed);
    }
    @Override
    public void onRefresh() {
        // When no parent is set, it is derived from the first menu and kept for later refreshes.
        // With no parent and no menus, nothing is refreshed and the spinner is stopped.
        if (parent != null)
            new PullToRefreshFeed(refreshFeed).startPullToRefresh(parent);
        else {
            if (menus != null && !menus.isEmpty()) {
                parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
                // Each refresh creates a new PullToRefreshFeed that reuses the same callback.
                new PullToRefreshFeed(refreshFeed).startPullToRefresh(parent);
            } else if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
        }
    }
}

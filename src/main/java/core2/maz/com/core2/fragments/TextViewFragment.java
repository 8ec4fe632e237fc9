/*
 * Shows one section's list of Menu items in a RecyclerView with pull-to-refresh, and forwards row
 * clicks, deep links and analytics for that section. onCreateView reads the menu list from the
 * arguments and the section id from the parent BaseFragment, resolves the parent Menu from the
 * first item, builds the TextAdapter and opens the default row for the device type. A swipe calls
 * onRefresh, which hands the parent to PullToRefreshFeed; its finishPullToRefresh callback stops
 * the spinner, reloads menus from AppFeedManager and rebuilds the adapter. onResume logs screen
 * and feed events through MainActivity, and onStop and onDestroy end timed events via
 * MParticleHandler.
 */
package core2.maz.com.core2.fragments;

import android.os.Bundle;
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
import core2.maz.com.core2.adapter.TextAdapter;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.utills.AbstractBaseFrament;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.PullToRefresh;
import core2.maz.com.core2.utills.PullToRefreshFeed;

import java.util.ArrayList;

public class TextViewFragment extends AbstractBaseFrament implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Parent Menu of the listed items, looked up from the first item's identifier; stays null
     * while the list is empty, which sends onRefresh down its fallback path.
     */
    private Menu parent = null;
    private ArrayList<Menu> menus;
    TextAdapter textAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private int sectionIdentifier;
    private PullToRefresh pullToRefresh;

    /**
     * Opens the first row flagged as default for this device type whose identifier AppFeedManager
     * has not yet recorded, then records it so later calls pass it over. Example: for items A (not
     * default), B (default, already recorded) and C (default, not recorded), C is clicked at index
     * 2 and the loop stops.
     */
    private void openDefaultSectionHandling() {
        if (menus == null || menus.size() == 0 || textAdapter == null || getContext() == null) {
            return;
        }
        for (int i = 0; i < menus.size(); i++) {
            Menu menu = menus.get(i);
            boolean isDeviceSmartPhone = AppUtils.isSmartPhone(getContext());
            if (isDeviceSmartPhone ? menu.isDefault() : menu.isTabletDefault()) {
                if (!AppFeedManager.isDefaultStateGetForSpecificTheme(menu.getIdentifier())) {
                    Menu item = menus.get(i);
                    textAdapter.onRowClickedEvent(item, i);
                    AppFeedManager.setIsDefaultStateGetForSpecificTheme(item.getIdentifier());
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.recycler_view_layout, container, false);
        // The "list" argument must hold a serializable ArrayList of Menu; a missing argument
        // leaves menus null and skips adapter setup below.
        menus = (ArrayList<Menu>) getArguments().getSerializable("list");
        // The parent fragment must be a BaseFragment, or this cast throws.
        sectionIdentifier = ((BaseFragment) this.getParentFragment()).sectionIdentifier;
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // With an empty list no adapter is attached and parent stays null until a refresh resolves
        // it.
        if (menus != null && !menus.isEmpty()) {
            String sectionIdentifier = menus.get(0).getIdentifier();
            parent = AppFeedManager.getParent(sectionIdentifier);
            setAdapter();
            openDefaultSectionHandling();
        }
        // Callback for PullToRefreshFeed: always stops the spinner, but reloads menus and rebuilds
        // the adapter only when the returned store has a non-empty identifier.
        pullToRefresh = new PullToRefresh() {
            @Override
            public void finishPullToRefresh(Menu store) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (store != null && !TextUtils.isEmpty(store.getIdentifier())) {
                    menus = AppFeedManager.getMenus(store.getIdentifier());
                    setAdapter();
                }
            }
        };
        return rootView;
    }

    @Override
    public void onDeepLinkTypeForOther(String identifier, int position) {
        // A position of -1 means the target was not found; any other value is used directly as an
        // index into menus.
        if (position > -1) {
            if (textAdapter != null && menus != null && menus.size() > 0) {
                Menu menuItem = menus.get(position);
                textAdapter.finalEndCaseHandling(menuItem);
            }
        }
    }

    @Override
    public void onDeepLinkForHPub(String data) {
        if (!TextUtils.isEmpty(data)) {

            AppUtils.handleDeeplink((MainActivity) getContext(), data);

        }
    }

    @Override
    public void onDeepLinkEventType(String eventType) {

    }

    /**
     * Maps the identifier to a row index and replays that row's click; exceptions, including from
     * a null adapter, are logged, not rethrown.
     */
    @Override
    public void onClickMenuItem(int visibleCount, String sectiondocumentIdentifier) {
        try {
            if (menus != null && menus.size() > 0) {
                int position = AppUtils.getPositionByIdentifierForMenus(menus, sectiondocumentIdentifier);
                if (position > -1) {
                    textAdapter.onRowClickedEvent(menus.get(position), position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), "Exception  : " + e.getStackTrace().toString());
        }
    }
        @Override
        public void onSaveMenuItemClick ( int visibleItemCount, String menuIdentifier){

        }
        @Override
        public void onResume () {
            // Ends the section's timed event before this screen logs its own events.
            if (getParentFragment().getActivity() != null) {
                ((MainActivity) getParentFragment().getActivity()).endTimedEvent(sectionIdentifier);
            }

            if (parent != null) {
                if (getParentFragment().getActivity() != null) {
                    ((MainActivity) getParentFragment().getActivity()).screenLogEvent(parent, sectionIdentifier);
                }
            }
            ((MainActivity) getParentFragment().getActivity()).handleBackButton(sectionIdentifier, menus);

            if (menus != null && !menus.isEmpty()) {
                if (isFeedOpen(menus)) {
                    if (parent != null) {
                        // The Menu-based feed-open event is logged only when no metering category
                        // info is persisted.
                        if (TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo())) {
                            ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent, sectionIdentifier);
                        }
                    }
                }
                // A second feed-open event, keyed by the parent's title, is logged when the first
                // item's type is not "menu" (case-insensitive); both events can fire on one
                // resume.
                if (menus.get(0) != null && !"menu".equalsIgnoreCase(menus.get(0).getType())) {
                    if (parent != null) {
                        ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent.getTitle(), sectionIdentifier);
                    }
                }
                // Re-resolves the parent from the first item so the CTA and banner handling use
                // the current feed's parent.
                Menu parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
                displayCtaHandling(menus, parent, sectionIdentifier, true);
                displayBannerHandling(parent, sectionIdentifier);

            }
            super.onResume();
        }

        private void setAdapter () {
            // Create new instance of the adapter from the group items
            textAdapter = new TextAdapter(getActivity(), menus, sectionIdentifier, this);
            TextAdapter textAdapter = new TextAdapter(getActivity(), menus, sectionIdentifier, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(textAdapter);

        }


        @Override
        public void onRefresh () {
            // If parent was never resolved, it is looked up from the first menu before refreshing.
            // With no menus, only the spinner is stopped.
            if (parent != null) {
                new PullToRefreshFeed(swipeRefreshLayout, getContext(), pullToRefresh).startPullToRefresh(parent);
            } else {
                if (menus != null && !menus.isEmpty()) {
                    String menuIdentifier = menus.get(0).getIdentifier();
                    parent = AppFeedManager.getParent(menuIdentifier);
                    // Stores the resolved parent in the field so later refreshes and onResume
                    // reuse it.
                    new PullToRefreshFeed(swipeRefreshLayout, getContext(), pullToRefresh).startPullToRefresh(parent);
                } else if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }

        @Override
        public void onDestroy () {

            // Ends time-in-feed tracking only when isFeedOpen holds for the current menus.
            if (isFeedOpen(menus)) {
                MParticleHandler.endTimeInFeedEvent();
            }
            super.onDestroy();
        }

        @Override
        public void articleDoesNotExistOpenContentUrl (String contentUrl, String type){
            // Opens the URL in the internal web activity with the given type; nothing happens when
            // the fragment is detached or the URL is empty.
            if (getActivity() != null && !TextUtils.isEmpty(contentUrl)) {
                MainActivity activity = (MainActivity) getActivity();
                MainActivity.callInternalWebActivity(contentUrl, (MainActivity) getActivity(), type);

            }
        }

        @Override
        public void setUserVisibleHint ( boolean isVisibleToUser){
            super.setUserVisibleHint(isVisibleToUser);
        }

        @Override
        public void onStop () {
            // Ends the "FeedOpen" timed event on every stop, whatever the list contents.
            MParticleHandler.endTimedEvent("FeedOpen");
            super.onStop();
        }

    }

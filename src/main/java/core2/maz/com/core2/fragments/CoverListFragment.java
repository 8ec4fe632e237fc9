/*
 * Shows one section's menu items as a vertical list inside a parent BaseFragment, built from a
 * serialized list passed in the arguments. onCreateView binds the views and reads the arguments,
 * onViewCreated attaches a LinearLayoutManager and builds the adapter, and setAdapter then opens
 * at most one default item per theme identifier, which AppFeedManager records. A pull to refresh
 * hands the parent menu to PullToRefreshFeed, whose callback reloads menus from AppFeedManager and
 * rebuilds the adapter. onResume logs feed and screen events through MainActivity and shows the
 * banner and CTA for the parent of the first menu, while onStop and onDestroy end timed events.
 */
package core2.maz.com.core2.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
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
import core2.maz.com.core2.adapter.CoverListFragmentAdapter;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.utills.AbstractBaseFrament;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.PullToRefresh;
import core2.maz.com.core2.utills.PullToRefreshFeed;

import java.util.ArrayList;

public class CoverListFragment extends AbstractBaseFrament implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filled by CoverListFragment_ViewBinding when ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.themeListRecycler)
    RecyclerView recyclerView;
    @BindView(R.id.swip)
    SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<Menu> menus;
    private CoverListFragmentAdapter coverListFragmentAdapter;
    /**
     * Parent menu of the first list item, looked up lazily in onRefresh and again on each
     * onResume.
     */
    private Menu parent;
    /**
     * Kept across onCreateView calls so the same inflated layout is returned when the view is
     * recreated.
     */
    private View view;
    private int sectionIdentifier;
    private PullToRefresh pullToRefresh;
    private Menu ctaMenu;
    /**
     * Created in onViewCreated; onProgressUpdate reads its visible range, so it must exist before
     * progress updates arrive.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Reads the section identifier and the menu list from the fragment arguments
     */
    private void getFromArguments() {
        // Cleared so the next onRefresh or onResume looks the parent up again for the current
        // list.
        parent = null;
        // The parent fragment must be a BaseFragment, otherwise this cast throws.
        sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, menus keeps its previous value, which may be null.
            menus = (ArrayList<Menu>) bundle.getSerializable("list");
        }
    }

    /**
     * Get calculated column width to place in adapter when recycler view load
     *
     * @return - 70 percent of the smaller screen dimension
     */
    private int getNewWidth() {
        Context context = getParentFragment().getActivity();
        DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(context);
        int heightPixel = displayMetrics.heightPixels;
        int widthPixel = displayMetrics.widthPixels;
        int finalWidth = 70;
        // Example: 1080x1920 portrait gives 1080 * 70 / 100 = 756, and 1920x1080 landscape picks
        // the height and also gives 756; multiplying before dividing keeps integer precision.
        if (heightPixel > widthPixel) {
            finalWidth = (widthPixel * finalWidth) / 100;
        } else {
            finalWidth = (heightPixel * finalWidth) / 100;
        }
        return finalWidth; //return the calculated column width
    }

    private void openDefaultSectionHandling() {
        // Needs the adapter, so this only does work once setAdapter has built one.
        if (menus == null || menus.size() == 0 || coverListFragmentAdapter == null || getContext() == null) {
            return;
        }
        for (int i = 0; i < menus.size(); i++) {
            // Phones use the phone default flag and tablets the tablet one.
            boolean isDefault = AppUtils.isSmartPhone(getContext()) ? menus.get(i).isDefault() : menus.get(i).isTabletDefault();
            // The per-identifier flag in AppFeedManager makes each default open once, even though
            // setAdapter reruns on rotation and refresh.
            if (isDefault && !AppFeedManager.isDefaultStateGetForSpecificTheme(menus.get(i).getIdentifier())) {
                final Menu menu = menus.get(i);
                final int pos = i;
                coverListFragmentAdapter.onRowClickedEvent(pos, menu);
                AppFeedManager.setIsDefaultStateGetForSpecificTheme(menu.getIdentifier());
                // Only the first default item in list order is opened.
                break;
            }
        }
    }

    private void setAdapter() {
        // An empty or missing list leaves any existing adapter in place.
        if (menus == null || menus.isEmpty()) {
            return;
        }

        int contentType = AppUtils.getContentType(menus);
        // Rebuilt on every call so the column width from getNewWidth matches the current
        // orientation.
        coverListFragmentAdapter = new CoverListFragmentAdapter(getContext(), menus, sectionIdentifier, this, contentType, getNewWidth());
        recyclerView.setAdapter(coverListFragmentAdapter);
        // Must follow the adapter creation, because openDefaultSectionHandling returns while the
        // adapter is null.
        openDefaultSectionHandling();
    }

    @Override
    public void articleDoesNotExistOpenContentUrl(String openUrl, String title) {
        // An empty URL or a detached fragment does nothing.
        if (getActivity() == null || TextUtils.isEmpty(openUrl)) return;
        MainActivity.callInternalWebActivity(openUrl, (MainActivity) getActivity(), title);
    }

    @Override
    public void onClickMenuItem(int position, String identifier) {
        // Negative positions are ignored, as is a list that is missing or empty.
        if (position > -1 && coverListFragmentAdapter != null) {
            if (menus != null && menus.size() > 0) {
                coverListFragmentAdapter.onRowClickedEvent(position, menus.get(position));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding the adapter recomputes the column width for the new screen size.
        setAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only the first time; later calls rebind to the kept view.
        if (view == null) {
            view = inflater.inflate(R.layout.theme_list_layout, container, false);
        }
        ButterKnife.bind(this, view);
        // The arguments are read again on each view creation, which also resets parent.
        getFromArguments();

        swipeRefreshLayout.setOnRefreshListener(this);

        pullToRefresh = new PullToRefresh() {
            @Override
            public void finishPullToRefresh(Menu menu) {
                // The spinner stops before anything else, so a refresh that returns no menu still
                // ends the animation.
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                if (menu == null || TextUtils.isEmpty(menu.getIdentifier())) return;
                // Replaces the whole list with the one AppFeedManager stores under the refreshed
                // menu's identifier.
                menus = AppFeedManager.getMenus(menu.getIdentifier());

                setAdapter();

            }
        };

        return view;
    }

    /**
     * This method is called when
     * deeplink is received of type event
     * when this click event interface invoked
     *
     * @param strURL
     */
    @Override
    public void onDeepLinkEventType(String strURL) {
        // The context is cast to MainActivity, so this fragment must be hosted there.
        if (!TextUtils.isEmpty(strURL))
            AppUtils.deeplinkClick((MainActivity) getContext(), strURL);
    }

    /**
     * This method is called when
     * deeplink is received
     * when this click event interface invoked
     *
     * @param strURL
     */
    @Override
    public void onDeepLinkForHPub(String strURL) {
        if (!TextUtils.isEmpty(strURL))
            AppUtils.handleDeeplink((MainActivity) getContext(), strURL);
    }

    /**
     * Other deep link types get no handling here.
     */
    @Override
    public void onDeepLinkTypeForOther(String strURL, int position) {

    }

    @Override
    public void onDestroy() {
        // The time-in-feed event is ended only when isFeedOpen accepts the current list.
        if (isFeedOpen(menus)) {
            MParticleHandler.endTimeInFeedEvent();
        }
        super.onDestroy();
    }

    /**
     * This method is responsible for handling the progress updation on article item.
     */
    public void onProgressUpdate() {
        try {
            // Rows are only redrawn while the list is not scrolling.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                int forFirstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int forLastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                //iterate the visible items by traversing the recyclerview
                for (int i = forFirstCompletelyVisibleItemPosition; i <= forLastCompletelyVisibleItemPosition; i++) {
                    // Visible adapter positions index straight into menus, so the adapter's rows
                    // must match the list one to one.
                    Menu menuData = menus.get(i);
                    if (AppFeedManager.progressMap != null && AppFeedManager.progressMap.containsKey(menuData.getIdentifier())) {
                        // The menu is passed as a payload, so only items that have an entry in
                        // progressMap are redrawn.
                        recyclerView.getAdapter().notifyItemChanged(i, menuData);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception in the update is logged at debug level and not rethrown.
            Log.d(this.getClass().getSimpleName(), "Exception Message :" + ex.toString());
        }

    }

    @Override
    public void onRefresh() {
        // Looks up the parent lazily from the first menu; with no parent and no menus, a pull only
        // stops the spinner.
        if (parent != null) {
            // A new PullToRefreshFeed is made for each pull, and it reports back through the
            // pullToRefresh callback.
            new PullToRefreshFeed(swipeRefreshLayout, getContext(), pullToRefresh).startPullToRefresh(parent);
        } else if (menus != null && !menus.isEmpty()) {
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
            new PullToRefreshFeed(swipeRefreshLayout, getContext(), pullToRefresh).startPullToRefresh(parent);
        } else if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        if (isAdded()) {
            if (getParentFragment().getActivity() != null) {
                ((MainActivity) getParentFragment().getActivity()).endTimedEvent(sectionIdentifier);
            }
            ((MainActivity) getParentFragment().getActivity()).handleBackButton(sectionIdentifier, menus);

            if (menus != null && !menus.isEmpty()) {
                // Looked up again on every resume, so the logging below uses the current parent.
                parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
                // The event taking the parent menu is logged only when no metering category info
                // is stored.
                if (isFeedOpen(menus) && parent != null && TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo()))
                    ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent, sectionIdentifier);
                // A second event taking the parent's title is logged whenever the first item is
                // not of type "menu".
                if (menus.get(0) != null && !"menu".equalsIgnoreCase(menus.get(0).getType()) && parent != null) {
                    ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent.getTitle(), sectionIdentifier);
                }
            }
        }
        if (menus != null && !menus.isEmpty()) {

            // The banner and CTA are chosen from the parent of the first item.
            ctaMenu = AppFeedManager.getParent(menus.get(0).getIdentifier());
            displayBannerHandling(ctaMenu, sectionIdentifier);
            displayCtaHandling(menus, ctaMenu, sectionIdentifier, true);
        }

        if (coverListFragmentAdapter != null) {
            // Every row is redrawn on each resume.
            coverListFragmentAdapter.notifyDataSetChanged();
        }
        if (parent != null && getParentFragment().getActivity() != null) {
            ((MainActivity) getParentFragment().getActivity()).screenLogEvent(parent, sectionIdentifier);
        }
        // The superclass call comes after all the section handling.
        super.onResume();
    }

    @Override
    public void onSaveMenuItemClick(int position, String identifier) {
        if (position > -1) {
            // Without metering the save always proceeds; with metering it proceeds only when
            // MeteringManager allows saving for this identifier.
            if (!MeteringManager.isMeteringExist()) {
                if (menus != null && menus.size() > 0) {
                    // The row is found by identifier, not by the given position, which only has to
                    // be non-negative.
                    int positionCurr = AppUtils.getPositionByIdentifierForMenus(menus, identifier);
                    if (positionCurr > -1) {
                        coverListFragmentAdapter.onSavedIconClickEvent(menus.get(positionCurr), positionCurr);
                    }
                }
            } else {
                if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, identifier)) {
                    if (menus != null && menus.size() > 0) {
                        int positionCurr = AppUtils.getPositionByIdentifierForMenus(menus, identifier);
                        if (positionCurr > -1) {
                            coverListFragmentAdapter.onSavedIconClickEvent(menus.get(positionCurr), positionCurr);

                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        // The "FeedOpen" timed event is ended on every stop.
        MParticleHandler.endTimedEvent("FeedOpen");
        super.onStop();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout manager is set before setAdapter so the adapter attaches to a list that can
        // lay out its rows.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Runs after onCreateView has bound the views and read the arguments.
        setAdapter();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rows are redrawn when the fragment becomes visible, but only if it has a list and an
        // adapter.
        if (isVisibleToUser && (menus != null && !menus.isEmpty()) && coverListFragmentAdapter != null) {
            coverListFragmentAdapter.notifyDataSetChanged();
        }
    }
}

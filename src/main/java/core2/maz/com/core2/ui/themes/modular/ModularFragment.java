/*
 * Shows a section's modules as a vertical list. The modules for the "parentId" menu are read from
 * the feed cache, flattened into a menu list and handed to a ModularFragmentAdapter along with
 * computed item widths. setAdapter is the one place the adapter is rebuilt, and it is called from
 * three paths: view creation, a configuration change and the end of a swipe-to-refresh task;
 * refreshAdapter reaches it from a timer that reloads cached modules every 70 seconds while the
 * fragment is resumed. onResume logs feed and screen events, sets the banner and CTA from the
 * first module's first story and starts that timer, which onPause cancels. A pending deep-linked
 * article is opened once, right after the adapter is built.
 */
package core2.maz.com.core2.ui.themes.modular;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import core2.maz.com.core2.R;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.ModuleAd;
import core2.maz.com.core2.data.api.responsemodel.ModuleResponseModel;
import core2.maz.com.core2.ui.fragments.AbstractBaseFragment;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.utills.AppUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Must be hosted inside a BaseFragment whose activity is a MainActivity; both are cast without
 * checks in lifecycle and click methods.
 */
public class ModularFragment extends AbstractBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.themeListRecycler)
    RecyclerView recyclerView;

    @BindView(R.id.swip)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Inflated once and kept, so a re-created view hierarchy reuses the same root view.
     */
    private View view;
    /**
     * Menu id from the "parentId" argument; every feed lookup and refresh in this class keys on
     * it.
     */
    private String menuIdentifier;
    private LinearLayoutManager layoutManager;
    /**
     * Modules of that menu from AppFeedManager; while null or empty, the adapter, timer, banner
     * and CTA logic all do nothing.
     */
    private ArrayList<ModuleResponseModel> moduleList;
    /**
     * Copied from the host BaseFragment and passed to each MainActivity call and to the adapter.
     */
    private int sectionIdentifier;
    /**
     * Owner of the first entry of menuList; resolved in onResume and used for feed-open and screen
     * logging.
     */
    private Menu parent;
    /**
     * Owner of the first story of the first module; decides whether the banner and CTA are shown.
     */
    private Menu ctaMenu;
    /**
     * Flat menu list derived from moduleList by CachingManager; recomputed in onResume and
     * setAdapter, and indexed by deep-link and click positions.
     */
    private ArrayList<Menu> menuList;
    public ModularFragmentAdapter modularFragmentAdapter;
    /**
     * Non-null only between onResume and onPause; the null check in onResume keeps a single timer
     * running.
     */
    Timer timer = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate only on the first call; later calls reuse the stored view.
        if (this.view == null) {
            view = inflater.inflate(R.layout.theme_list_layout, container, false);
        }

        // Binding runs on every call so the fields point at the current view.
        ButterKnife.bind(this, view);
        getFromArguments();

        return view;
    }

    private void getFromArguments() {
        parent = null;
        // Throws ClassCastException if the parent fragment is not a BaseFragment, and
        // NullPointerException if there is none.
        sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;

        Bundle args = getArguments();
        if (args != null) {
            this.menuIdentifier = args.getString("parentId");
        }
        // An absent or empty id leaves moduleList and menuList as they were, which is null on
        // first creation.
        if (menuIdentifier != null && !menuIdentifier.isEmpty()) {
            this.moduleList = AppFeedManager.getModuleList(menuIdentifier);
            menuList = CachingManager.getMenuList(moduleList);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before setAdapter because refreshAdapter later reads the first visible position
        // from this manager.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(this);
        setAdapter();
    }

    @Override
    public void onResume() {
        // Closes the timed event for this section before the feed-open and screen events below are
        // logged.
        if (getParentFragment().getActivity() != null)
            ((MainActivity) getParentFragment().getActivity()).endTimedEvent(
                    sectionIdentifier);
        // Recomputed because moduleList may have been replaced by a refresh since the last resume.
        menuList = CachingManager.getMenuList(moduleList);
        if (menuList != null && !menuList.isEmpty()) {
            // The parent is looked up from the first menu's identifier, so a list whose first
            // entry has no known parent skips both feed-open logs and the screen log.
            parent = AppFeedManager.getParent(menuList.get(0).getIdentifier());

            // Logs by title only when the first entry is not itself a "menu" item.
            if (menuList != null
                    && menuList.get(0) != null
                    && menuList != null && menuList.size() > 0 && !"menu".equalsIgnoreCase(menuList.get(0).getType())
                    && parent != null) {
                ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent.getTitle(), sectionIdentifier);
            }
            // A second feed-open log, with the full Menu, runs only when isFeedOpen accepts the
            // list and the stored metering category info is empty.
            if (isFeedOpen(menuList)
                    && parent != null && TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo()))
                ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent, sectionIdentifier);
        }

        if (parent != null && getActivity() != null) {
            ((MainActivity) getActivity()).screenLogEvent(parent, sectionIdentifier);
        }
        ((MainActivity) getParentFragment().getActivity()).handleBackButton(
                sectionIdentifier,
                CachingManager.getMenuList(moduleList)
        );
        // Reload the cached modules periodically while the fragment is resumed
        if (moduleList != null && !moduleList.isEmpty()) {
            // Guard against stacking timers if onResume runs again before onPause.
            if (timer == null) {
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's background thread, so the rebuild is
                        // posted to the UI thread; getActivity is null once the fragment is
                        // detached.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Re-checked on the UI thread because the fragment may have been
                                // removed between posting and running.
                                if(isAdded() && getActivity()!=null)
                                refreshAdapter();

                            }
                        });
                    }
                };

                // First run is immediate (delay 0), then every 70000 ms, that is every 70 seconds.
                timer.schedule(timerTask, 0, 70000);
            }
        }
        // Banner and CTA depend only on the first story of the first module; when that module has
        // no stories neither is shown nor hidden here.
        if (moduleList != null && !moduleList.isEmpty() && !moduleList.get(0).getStories().isEmpty()) {
            ctaMenu = AppFeedManager.getParent(
                    moduleList.get(0).getStories().get(0).getIdentifier());
            // A banner is shown only when that owner menu exists and has a banner id; otherwise it
            // is hidden.
            if (ctaMenu != null && ctaMenu.getBannerId() != null) {
                ((MainActivity) getParentFragment().getActivity()).showBanner(this.sectionIdentifier, ctaMenu);
            } else {
                ((MainActivity) getParentFragment().getActivity()).hideBanner(this.sectionIdentifier);
            }

            // The CTA is handled when MainActivity reports ctaMenu as locked, and hidden
            // otherwise.
            if (((MainActivity) getParentFragment().getActivity()).isLocked(ctaMenu)) {
                ((MainActivity) getParentFragment().getActivity()).handleCta(ctaMenu, this.sectionIdentifier, false);
            } else {
                ((MainActivity) getParentFragment().getActivity()).hideCta(this.sectionIdentifier);
            }
        }

        super.onResume();
    }

    /**
     * Opens a deep-linked article once. It runs only when the "articleId" argument exists and the
     * global AppUtils.isArticle flag is set, and it clears that flag first so later adapter
     * rebuilds do not reopen the article.
     */
    private void deepLinkingHandling() {
        if (getArguments() != null && getArguments().containsKey("articleId")) {
            String articleId = getArguments().getString("articleId");
            if (AppUtils.isArticle && !TextUtils.isEmpty(articleId) && menuList != null && menuList.size() != 0) {
                AppUtils.isArticle = false;
                // -1 means the article id is not in menuList, and nothing is opened.
                int deepLinkingMenuPosition = CachingManager.getMenuPositionInCaseModularData(menuList, articleId);
                if (deepLinkingMenuPosition != -1) {

                    Menu selectedMenu = menuList.get(deepLinkingMenuPosition);
                    if (selectedMenu != null) {
                        // With metering, an unlocked item opens directly, while a locked one opens
                        // only if MainActivity's metering check passes with the "row_click"
                        // source. Without metering, the item opens unless its parent menu is
                        // expired.
                        if (MeteringManager.isMeteringExist()) {

                            boolean isVerifiedArticle = ((MainActivity) getActivity()).isLocked(selectedMenu);

                            if (isVerifiedArticle
                                    && ((MainActivity) getActivity()).isMeteringConditionVerify(
                                    articleId, deepLinkingMenuPosition, selectedMenu.getType(), "row_click",
                                    "", false)) {
                                // The launch code is chosen by type: "vid" gives 30 and "pdf" or
                                // "apdf" gives 20; otherwise a title equal to "image" gives 40 and
                                // anything else gives 10. The same mapping repeats in the two
                                // branches below.
                                if ("vid".equals(selectedMenu.getType())) {
                                    ((MainActivity) getActivity()).launchActivity(articleId,
                                            menuList, deepLinkingMenuPosition,
                                            30, "", false, true, false);
                                } else if ("pdf".equals(selectedMenu.getType()) || "apdf".equals(selectedMenu.getType())) {
                                    ((MainActivity) getActivity()).launchActivity(articleId,
                                            menuList, deepLinkingMenuPosition,
                                            20, "", false, true, false);
                                } else {
                                    if ("image".equals(selectedMenu.getTitle())) {
                                        ((MainActivity) getActivity()).launchActivity(articleId,
                                                menuList, deepLinkingMenuPosition,
                                                40, "", false, true, false);
                                    } else {
                                        ((MainActivity) getActivity()).launchActivity(articleId,
                                                menuList, deepLinkingMenuPosition,
                                                10, "", false, true, false);

                                    }
                                }
                            } else if (!isVerifiedArticle) {
                                if ("vid".equals(selectedMenu.getType())) {
                                    ((MainActivity) getActivity()).launchActivity(articleId,
                                            menuList, deepLinkingMenuPosition,
                                            30, "", false, true, false);
                                } else if ("pdf".equals(selectedMenu.getType()) || "apdf".equals(selectedMenu.getType())) {
                                    ((MainActivity) getActivity()).launchActivity(articleId,
                                            menuList, deepLinkingMenuPosition,
                                            20, "", false, true, false);
                                } else {
                                    if ("image".equals(selectedMenu.getTitle())) {
                                        ((MainActivity) getActivity()).launchActivity(articleId,
                                                menuList, deepLinkingMenuPosition,
                                                40, "", false, true, false);
                                    } else {
                                        ((MainActivity) getActivity()).launchActivity(articleId,
                                                menuList, deepLinkingMenuPosition,
                                                10, "", false, true, false);

                                    }
                                }
                            }
                        } else {
                            if (!((MainActivity) getParentFragment().getActivity())
                                    .isExpired(AppFeedManager.getParent(selectedMenu.getIdentifier()))) {
                                if ("vid".equals(selectedMenu.getType())) {
                                    ((MainActivity) getActivity()).launchActivity(articleId,
                                            menuList, deepLinkingMenuPosition,
                                            30, "", false, true, false);
                                } else if ("pdf".equals(selectedMenu.getType()) || "apdf".equals(selectedMenu.getType())) {
                                    ((MainActivity) getActivity()).launchActivity(articleId,
                                            menuList, deepLinkingMenuPosition,
                                            20, "", false, true, false);
                                } else {
                                    if ("image".equals(selectedMenu.getTitle())) {
                                        ((MainActivity) getActivity()).launchActivity(articleId,
                                                menuList, deepLinkingMenuPosition,
                                                40, "", false, true, false);
                                    } else {
                                        ((MainActivity) getActivity()).launchActivity(articleId,
                                                menuList, deepLinkingMenuPosition,
                                                10, "", false, true, false);

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilt because the item widths are computed from the current display metrics, which
        // change on rotation.
        setAdapter();
    }

    /**
     * Rebuilds the adapter from the current moduleList and does nothing when that list is null or
     * empty. It chooses the module list for the adapter, derives menuList, computes widths,
     * replaces the adapter and then checks for a pending deep link.
     */
    private void setAdapter() {
        if (moduleList != null && !moduleList.isEmpty()) {
            Menu menu2 = null;
            boolean isShowAd;
            // isShowAd comes from the owner of the first module's first story, defaulting to true
            // when that module has no stories or the owner is unknown.
            if (!moduleList.get(0).getStories().isEmpty()) {
                menu2 = AppFeedManager.getParent(moduleList.get(0).getStories().get(0).getIdentifier());
            }
            if (menu2 != null) {
                isShowAd = menu2.isShowAd();
            } else {
                isShowAd = true;
            }
            ArrayList<ModuleAd> moduleAdList = null;
            // Scans for the first module whose first story belongs to a known menu not of type
            // "ad"; that match only triggers the choice below. With no DFP ad, or with ads
            // disabled, the modules are copied as they are; otherwise AppUtils.getModuleAdList
            // supplies the list. If no module matches, moduleAdList stays null.
            for (ModuleResponseModel moduleResponseModel : moduleList) {
                Menu menu = null;

                if(!moduleResponseModel.getStories().isEmpty()) {
                    menu = AppFeedManager.getParent(moduleResponseModel.getStories().get(0).getIdentifier());
                }
                if (menu != null && !"ad".equalsIgnoreCase(menu.getType())) {
                    if (!AppUtils.hasDfpAd()) {

                        moduleAdList = new ArrayList<>(moduleList);
                    } else {
                        if (!isShowAd) {

                            moduleAdList = new ArrayList<>(moduleList);
                        } else {
                            moduleAdList = AppUtils.getModuleAdList(moduleList);
                        }
                    }
                    break;
                }
            }
            DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(getParentFragment().getActivity());
            // Recomputed so clicks and deep links index the same list the adapter receives.
            menuList = CachingManager.getMenuList(moduleList);
            modularFragmentAdapter = new ModularFragmentAdapter(
                    getContext(),
                    moduleAdList,
                    menuList,
                    sectionIdentifier,
                    ModularFragment.this,
                    1,
                    getFeatureWidth(displayMetrics),
                    getNewsWidth(displayMetrics),
                    getNewsSummaryWidth(displayMetrics),
                    get2UpPairWidth(displayMetrics));
            // refreshAdapter saves and restores the first visible position around this
            // replacement.
            recyclerView.setAdapter(modularFragmentAdapter);
            // Runs after the adapter is in place on every rebuild; the isArticle flag limits it to
            // one launch.
            deepLinkingHandling();
        }
    }

    /**
     * Timer callback: reloads moduleList from the cache, rebuilds through setAdapter and scrolls
     * back to the item that was first fully visible, so the periodic reload keeps the reader's
     * place.
     */
    private void refreshAdapter() {
        // Read on each tick, so modules written by a refresh show up on the next tick.
        moduleList = AppFeedManager.getModuleList(menuIdentifier);
        if (moduleList != null && !moduleList.isEmpty()) {
            boolean isShowAd;
            ArrayList<ModuleAd> moduleAdList = null;
            Menu menu2 = null;
            if(!moduleList.get(0).getStories().isEmpty()) {
                menu2 = AppFeedManager.getParent(moduleList.get(0).getStories().get(0).getIdentifier());
            }
            if (menu2 != null) {
                isShowAd = menu2.isShowAd();
            } else {
                isShowAd = true;
            }
            for (ModuleResponseModel moduleResponseModel : moduleList) {
                Menu menu = null;
                if(!moduleResponseModel.getStories().isEmpty()) {
                    menu = AppFeedManager.getParent(moduleResponseModel.getStories().get(0).getIdentifier());
                }
                if (menu != null && !"ad".equalsIgnoreCase(menu.getType())) {
                    if (!AppUtils.hasDfpAd()) {

                        moduleAdList = new ArrayList<>(moduleList);
                    } else {
                        if (!isShowAd) {

                            moduleAdList = new ArrayList<>(moduleList);
                        } else {
                            moduleAdList = AppUtils.getModuleAdList(moduleList);
                        }
                    }
                    break;
                }
            }
            // Captured before setAdapter swaps the adapter; RecyclerView.NO_POSITION (-1) is
            // returned when no item is fully visible.
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();

            setAdapter();
            if (modularFragmentAdapter != null) {
                layoutManager.scrollToPosition(pos);

            }
        }
    }

    /**
     * Full screen width minus cover_list_padding on both sides; the dimension is truncated to int
     * before doubling. Example: 1080 px wide with 16.5 px padding gives 16 × 2 = 32, so the width
     * is 1048.
     */
    private int getNewsWidth(DisplayMetrics displayMetrics) {
        int padding = (int) getResources().getDimension(R.dimen.cover_list_padding) * 2;
        int fractionalWidth = (int) (displayMetrics.widthPixels - padding);
        return fractionalWidth;
    }

    /**
     * Half of the padded width, minus dp10. Example: 1080 px, padding 16 and dp10 of 10 px give
     * (1080 − 32) / 2 − 10 = 514.
     */
    private int getNewsSummaryWidth(DisplayMetrics displayMetrics) {
        int padding = (int) getResources().getDimension(R.dimen.cover_list_padding) * 2;
        int padingRight = (int) getResources().getDimension(R.dimen.dp10);
        int fractionalWidth = (int) (displayMetrics.widthPixels - padding) / 2 - padingRight;
        return fractionalWidth;
    }

    /**
     * Two columns after padding and a dp20 gap. Example: 1080 px, padding 16 and dp20 of 20 px
     * give (1080 − 32 − 20) / 2 = 514.
     */
    private int get2UpPairWidth(DisplayMetrics displayMetrics) {
        int padding = (int) getResources().getDimension(R.dimen.cover_list_padding) * 2;
        int fractionalWidth = (int) getResources().getDimension(R.dimen.dp20);
        return (displayMetrics.widthPixels - padding - fractionalWidth) / 2;

    }

    /**
     * Feature items span the full screen width with no padding.
     */
    private int getFeatureWidth(DisplayMetrics displayMetrics) {
        return displayMetrics.widthPixels;
    }

    @Override
    public void onClickMenuItem(int pos, String menuIdentifier) {
        // The incoming pos is used only to guard against -1. The position is looked up again from
        // menuIdentifier through MeteringManager before the click is passed to MainActivity with
        // code 10 and source "row_click".
        if (pos != -1 && menuList != null && menuList.size() >= pos) {
            pos = MeteringManager.getPositionForMenu(menuList, menuIdentifier);
            ((MainActivity) getContext()).handleClickEvent(menuList.get(pos).getIdentifier(), (MainActivity) getContext(), menuList, pos, 10, "", false, true, true, null, "row_click", false);
        }
    }

    @Override
    public void onSaveMenuItemClick(int pos, String menuIdentifier, boolean willSkipLogin) {

    }

    @Override
    public void articleDoesNotExistOpenContentUrl(String urlValue, String menuIdentifier) {
        // Opens urlValue in MainActivity's internal web activity; skipped when the fragment is
        // detached or the URL is empty.
        if (getActivity() != null && !TextUtils.isEmpty(urlValue)) {
            MainActivity.callInternalWebActivity(urlValue, (MainActivity) getActivity(), menuIdentifier);
        }
    }

    /**
     * Deep-link callbacks are not handled by this fragment.
     */
    @Override
    public void onDeepLinkForHPub(String pathSegment) {

    }

    @Override
    public void onDeepLinkTypeForOther(String identifier, int position) {

    }

    @Override
    public void onDeepLinkEventType(String deepLinkUrlstr) {

    }

    @Override
    public void onRefresh() {
        // Triggered by the swipe gesture; the thread-pool executor lets the task run alongside
        // other AsyncTasks instead of queueing on the default serial executor.
        new RefreshFeedAsynkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStop() {
        // Ends the "FeedOpen" timed event on every stop, separately from the section event ended
        // in onResume.
        GoogleAnalyaticHandler.endTimedEvent("FeedOpen");
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AppFeedManager.getItem(menuIdentifier);
    }

    @Override
    public void onDestroy() {
        // Uses the same isFeedOpen check as the second feed-open log in onResume.
        if (isFeedOpen(menuList)) {
            GoogleAnalyaticHandler.endTimeInFeedEvent();
        }
        super.onDestroy();


    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops further ticks; nulling lets the next onResume create a new Timer, since
        // a cancelled Timer cannot schedule again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Swipe-to-refresh worker: reloads the menu's feed off the UI thread, then rebuilds the list
     * on it.
     */
    class RefreshFeedAsynkTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask orders those two calls, so no
         * extra synchronisation is needed.
         */
        Exception exception = null;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A missing menu throws here, and the exception is recorded so onPostExecute skips
                // the rebuild. AppFeedManager fetches the module feed again (signed), keeps its
                // modules, maps each story and "2up" pair to this menu and writes the response.
                Menu menu = AppFeedManager.getItem(menuIdentifier);
                AppFeedManager.loadChildren(menu, false);
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The spinner is stopped on both success and failure.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Skipped on failure, and when the fragment was detached while the task ran.
            if (exception == null && ModularFragment.this.isAdded())
            {
                // Reread so the adapter is built from the refreshed modules.
                moduleList = AppFeedManager.getModuleList(menuIdentifier);
                setAdapter();
            }
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}

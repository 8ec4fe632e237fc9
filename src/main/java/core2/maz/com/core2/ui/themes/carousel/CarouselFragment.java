/*
 * Shows a section's child items as a horizontally paged carousel, with a footer whose save, share
 * and download controls follow the centred page. onCreateView takes the items from the arguments,
 * or from the parent section's current children, and builds the adapter. onPageScrolled scales the
 * two visible pages and rebuilds the footer from the current item's type and download state.
 * onClick sends footer taps to download, delete-offline, save or share. The fragment shares the
 * menus list, parent, sectionIdentifier and AppFeedManager.progressMap across these paths, and it
 * needs a BaseFragment parent hosted by MainActivity.
 */
package core2.maz.com.core2.ui.themes.carousel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.data.api.responsemodel.Book;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.feedrefresh.MazSwipeRefreshLayout;
import core2.maz.com.core2.features.feedrefresh.PullToRefreshFeed;
import core2.maz.com.core2.features.feedrefresh.RefreshFeed;
import core2.maz.com.core2.features.feedrefresh.RefreshModel;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.ui.fragments.ParentBaseFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.Utils;
import core2.maz.com.core2.utills.asynctasks.DownloadZipAynkTask;
import core2.maz.com.core2.utills.asynctasks.HandleSaveAsynkTask;

import java.io.File;
import java.util.ArrayList;


public class CarouselFragment extends ParentBaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Scale a page loses at full scroll offset: the leaving page shrinks from 1.0 to 0.8 while its
     * right neighbour grows from 0.8 to 1.0.
     */
    private static final float MIN_SCALE = 0.2f;
    protected ViewPager pager;
    private ImageView imageSave;
    private ImageView imageShare;
    private TextView articleText;
    private RelativeLayout footer;
    private ImageView download;
    private ProgressBar progressBar;
    /**
     * One entry per page; after setAdapter this is the ad-free list, so pager positions index it
     * directly. finishRefresh replaces it.
     */
    private ArrayList<Menu> menus;
    private boolean isVisibleToUser;
    LinearLayout offlineAvail;
    TextView downloadingForOffline;
    /**
     * Item at the pager's current position, captured in onCreateView, setUserVisibleHint and
     * onResume; hideShareOption reads this field rather than the live page.
     */
    private Menu menu;
    private String title;
    private Menu bannerMenu;
    /**
     * Last item used for the call-to-action; onConfigurationChanged passes it back to MainActivity
     * when rotating to portrait.
     */
    private Menu ctaMenu;
    /**
     * Section whose children fill the pager; it keys the stored carousel position in MainActivity,
     * is the target of pull-to-refresh and is passed to analytics events.
     */
    private Menu parent = null;
    private boolean showSaveIcon;
    /**
     * Callback handed to PullToRefreshFeed and exposed through getDisplayedItems; it reloads menus
     * when a refresh ends.
     */
    private RefreshFeed refreshFeed;
    private MazSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Copied from the parent BaseFragment; it is compared with the activity's top-level pager
     * position to tell whether this section is on screen, and it identifies this section in every
     * MainActivity banner, CTA and title call.
     */
    private int sectionIdentifier;
    CarouselFragmentAdapter cardFragmentAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.carousel_fragment_layout, container, false);


        pager = (ViewPager) view.findViewById(R.id.carouselViewPager);
        imageSave = (ImageView) view.findViewById(R.id.imageViewSave);
        imageShare = (ImageView) view.findViewById(R.id.imageViewShare);
        articleText = (TextView) view.findViewById(R.id.articleTitle);
        footer = (RelativeLayout) view.findViewById(R.id.relativeFooterViewPager);
        download = (ImageView) view.findViewById(R.id.imageViewDownload);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        offlineAvail = (LinearLayout) view.findViewById(R.id.offlineAvail);
        downloadingForOffline = (TextView) view.findViewById(R.id.downloadingForOffline);
        swipeRefreshLayout = (MazSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // The swipe gesture stays disabled; the layout is only used to show the spinner during the
        // programmatic refresh started below and is switched off again in finishRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setEnabled(false);


        // When "parentId" resolves to a known item, that parent's current children replace the
        // serialized "list", so the live feed takes priority over the bundled copy.
        if (getArguments() != null) {
            menus = (ArrayList<Menu>) getArguments().getSerializable("list");
            parent = AppFeedManager.getItem(getArguments().getString("parentId"));
            if (parent != null) {
                menus = AppFeedManager.getMenus(parent.getIdentifier());
            }
            title = getArguments().getString("title");
        }

        // Runs when a refresh ends: it stops the spinner, reloads the refreshed parent's children
        // and rebuilds the pager. setAdapter is called only while the fragment is added, because
        // it needs the parent fragment and the child fragment manager.
        refreshFeed = new RefreshFeed() {
            @Override
            public void finishRefresh(Menu parent) {

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(false);
                    swipeRefreshLayout.setRefreshing(false);
                }

                if (parent != null && !TextUtils.isEmpty(parent.getIdentifier())) {
                    menus = AppFeedManager.getMenus(parent.getIdentifier());
                    if (isAdded()) {
                        setAdapter();
                    }
                }

            }
        };


        // Requires the parent fragment to be a BaseFragment; the value ties this carousel to one
        // page of the activity's top-level pager.
        sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;

        if (getParentFragment() != null && getParentFragment().getActivity() != null) {
            ((MainActivity) getParentFragment().getActivity()).expandToolbar(sectionIdentifier);
        }

        // These helpers change the activity's shared app bar, so onResume applies them again each
        // time the fragment comes back.
        if (getActivity() != null) {
            setScrollableFlags();
            fixedRecyclerView();
            fixedCoordinatorLayout();
        }

        if (menus != null && !menus.isEmpty()) {
            // The parent is recomputed from the first shown item, so stored positions and
            // refreshes use the actual owner of these pages.
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
            if (isAdded()) {
                setAdapter();
            }

            // Read after setAdapter, which may already have moved the pager to the stored
            // position.
            menu = menus.get(pager.getCurrentItem());
            showSaveIcon = AppFeedManager.showSaveIcon(menu.getIdentifier());

            imageSave.setOnClickListener(this);
            imageShare.setOnClickListener(this);
            download.setOnClickListener(this);
            offlineAvail.setOnClickListener(this);
            // In landscape the footer stays hidden; onConfigurationChanged toggles it later as the
            // orientation changes.
            if (!AppUtils.isDeviceInPortraitView()) {
                footer.setVisibility(View.GONE);
            }

            // Jumps to an item flagged as default, if any, and then sets share visibility from the
            // item just captured.
            openDefaultSectionHandling();
            hideShareOption();

        } else if (parent != null) {


            // With no items but a known parent, a refresh starts at once. It is posted so the
            // spinner is set after the view is attached; onRefresh fetches the children and
            // finishRefresh fills the pager.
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
     * Acts only when the activity's top-level pager shows this section. The toolbar then scrolls
     * away with the content and comes back on any downward scroll (SCROLL | ENTER_ALWAYS), and
     * requestLayout applies the new flags.
     */
    public void setScrollableFlags() {
        AppBarLayout abl = (AppBarLayout) getActivity().findViewById(R.id.appBar);
        Toolbar appBarLayout = (Toolbar) getActivity().findViewById(R.id.toolbar);

        ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
        int currentPos = viewPager.getCurrentItem();
        if (currentPos == sectionIdentifier) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) appBarLayout.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            appBarLayout.setLayoutParams(params);
            abl.requestLayout();
        }
    }

    /**
     * Has no body in this class; onCreateView and onResume call it alongside the other app bar
     * helpers.
     */
    public void fixedRecyclerView(){

    }

    /**
     * Gives the app bar a new AppBarLayout.Behavior whose drag callback always allows dragging.
     * The params are read again after requestLayout so the callback is set on the behaviour that
     * was just installed.
     */
    public void fixedCoordinatorLayout() {
        AppBarLayout abl = (AppBarLayout) getActivity().findViewById(R.id.appBar);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) abl.getLayoutParams();
        params.setBehavior(new AppBarLayout.Behavior());
        abl.requestLayout();
        CoordinatorLayout.LayoutParams params1 = (CoordinatorLayout.LayoutParams) abl.getLayoutParams();
        AppBarLayout.Behavior behaviour1 = (AppBarLayout.Behavior) params1.getBehavior();
        behaviour1.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return true;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    /**
     * Rebuilds the pager from menus; it does nothing for a null or empty list. It is called from
     * onCreateView and after each refresh, and each call creates a new adapter.
     */
    private void setAdapter() {
        if (menus == null || menus.isEmpty()) {
            return;
        }

        setViewPagerDimension();
        // The field itself becomes the ad-free list, so every later
        // menus.get(pager.getCurrentItem()) indexes the same list the adapter shows.
        menus = AppUtils.getListWithoutAd(menus);
         cardFragmentAdapter = new CarouselFragmentAdapter(getParentFragment().getActivity(), menus, sectionIdentifier, getChildFragmentManager());
        pager.setAdapter(cardFragmentAdapter);

        Menu menu1 = menus.get(pager.getCurrentItem());

        // Sets the save icon for the page at the current position before that position is restored
        // below.
        handleSaveIcon(menu1);
        pager.addOnPageChangeListener(this);

        if (menu1 != null && !menus.isEmpty() && parent != null) {
            // Restores the page last recorded by onPageSelected for this parent, so returning to
            // the section lands on the last viewed item.
            int position1 = ((MainActivity) getParentFragment().getActivity()).getCarouselFragmentPosition(parent.getIdentifier());
            pager.setCurrentItem(position1);
        }

    }

    /**
     * Side padding with clipToPadding off lets the neighbouring pages show beside the centred one.
     * Portrait uses 120 px sides with 40 px gaps, and landscape uses 200 px sides with 10 px gaps;
     * all values are raw pixels. ViewPager treats an offscreen limit below 1 as 1, so one page on
     * each side stays created.
     */
    private void setViewPagerDimension() {
        if (AppUtils.isDeviceInPortraitView()) {
            pager.setClipToPadding(false);
            pager.setPageMargin(40);
            pager.setPadding(120, 8, 120, 8);
            pager.setOffscreenPageLimit(0);
        } else {
            pager.setClipToPadding(false);
            pager.setPageMargin(10);
            pager.setPadding(200, 8, 200, 8);
            pager.setOffscreenPageLimit(0);
        }
    }

    /**
     * Called repeatedly while a page moves, with position as the left page and positionOffset from
     * 0 to 1. At offset 0.5 the left page scales to 1 - 0.2*0.5 = 0.9 and the right page to 0.8 +
     * 0.2*0.5 = 0.9. At offset 0 they are 1.0 and 0.8.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Runs on every scroll callback, so banner and CTA updates repeat many times during one
        // swipe.
        ctaHandlingForCarousalTheme();

        // getRegisteredFragment can return null for a page whose fragment has not been created
        // yet, hence the null checks.
        CarouselItemFragment carouselItemFragment = (CarouselItemFragment) ((CarouselFragmentAdapter) pager.getAdapter()).getRegisteredFragment(position);
        float scaleFactorLeft = 1 - (MIN_SCALE * positionOffset);
        if (carouselItemFragment != null) {
            carouselItemFragment.scaleImage(scaleFactorLeft);
        }

        // The last page has no right neighbour to grow.
        if (position + 1 < pager.getAdapter().getCount()) {
            CarouselItemFragment carouselItemFragmentRight = (CarouselItemFragment) ((CarouselFragmentAdapter) pager.getAdapter()).getRegisteredFragment(position + 1);
            float scaleFactorRight = (1 - MIN_SCALE) + (MIN_SCALE * positionOffset);
            if (carouselItemFragmentRight != null) {
                carouselItemFragmentRight.scaleImage(scaleFactorRight);
            }
        }

        // The footer follows getCurrentItem, which changes once a page is selected, not the
        // position being dragged.
        articleText.setText(menus.get(pager.getCurrentItem()).getTitle());

        String type = menus.get(pager.getCurrentItem()).getType();
        // Deep links get no footer actions at all; returning here also skips hideShareOption.
        if ("deeplink".equalsIgnoreCase(type)) {
            imageSave.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
            offlineAvail.setVisibility(View.GONE);
            downloadingForOffline.setVisibility(View.GONE);
            imageShare.setVisibility(View.GONE);
            return;
        } else {
            imageShare.setVisibility(View.VISIBLE);
        }

        // Header items cannot be shared; every other type that reaches this point shows share.
        if ("header".equalsIgnoreCase(type)) {
            imageShare.setVisibility(View.GONE);
        } else {
            imageShare.setVisibility(View.VISIBLE);
        }

        // These types use the download and offline controls in place of save. All other types get
        // the save button, handled in the final else.
        if ("menu".equalsIgnoreCase(type) || "ad".equalsIgnoreCase(type) || "header".equalsIgnoreCase(type) || "pdf".equalsIgnoreCase(type) || "apdf".equalsIgnoreCase(type) || "fake".equalsIgnoreCase(type) || "live".equalsIgnoreCase(type)) {

            // Download applies only when the item allows it and has a source: an hpub URL for
            // "menu", the "pdf" or "apdf" type, or any download URL.
            if (menus.get(pager.getCurrentItem()).isShowDownload() && (("menu".equalsIgnoreCase(type) && menus.get(pager.getCurrentItem()).getHpubUrl() != null) || "pdf".equalsIgnoreCase(type) || "apdf".equalsIgnoreCase(type) || menus.get(pager.getCurrentItem()).getDownloadUrl() != null)) {
                // A progressMap entry for the item means its download is running. The footer shows
                // the downloading row with the stored percentage and returns before the disk
                // check.
                if (AppFeedManager.progressMap != null && !AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menus.get(pager.getCurrentItem()).getIdentifier())) {
                    imageSave.setVisibility(View.GONE);
                    download.setVisibility(View.GONE);
                    offlineAvail.setVisibility(View.GONE);
                    downloadingForOffline.setVisibility(View.VISIBLE);
                    if (menu != null && progressBar != null) {
                        progressBar.setProgress(AppFeedManager.progressMap.get(menus.get(pager.getCurrentItem()).getIdentifier()));
                    }
                    return;
                } else {
                    imageSave.setVisibility(View.GONE);
                    download.setVisibility(View.VISIBLE);

                    Menu menu = menus.get(pager.getCurrentItem());

                    // Offline files are looked up in three ways. PDFs are Pdfs/<id>.pdf. Items
                    // with a download URL count as present if Hpubs/<id> contains any file. Other
                    // items need the file named by the first chapter of the book read from
                    // Hpubs/<id>.
                    String folderPath = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier()).getAbsolutePath();

                    Book book = AppUtils.getBookforSingle(folderPath);

                    File pdfFile = null;
                    File[] files = null;
                    if ("pdf".equalsIgnoreCase(menu.getType()) || "apdf".equalsIgnoreCase(menu.getType())) {
                        String pdfPath = FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath();
                        pdfFile = new File(pdfPath, "/" + menu.getIdentifier() + ".pdf");

                    } else if (!TextUtils.isEmpty(menu.getDownloadUrl())) {
                        files = new File(folderPath).listFiles();

                    } else {
                        if (book != null && book.getChapters() != null && !book.getChapters().isEmpty()) {
                            String documentName = book.getChapters().get(0).getUrl();
                            pdfFile = new File(folderPath + "/" + documentName);
                        }
                    }

                    // Any found file switches the footer to the offline badge; otherwise the
                    // download button is shown.
                    if ((pdfFile != null && pdfFile.exists()) || (files != null && files.length > 0)) {
                        offlineAvail.setVisibility(View.VISIBLE);
                        download.setVisibility(View.GONE);
                        imageSave.setVisibility(View.GONE);
                        downloadingForOffline.setVisibility(View.GONE);
                    } else {
                        imageSave.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);
                        offlineAvail.setVisibility(View.GONE);
                        downloadingForOffline.setVisibility(View.GONE);
                    }

                }


            } else {
                // Items that cannot be downloaded show none of the save, download or offline
                // controls.
                imageSave.setVisibility(View.GONE);
                download.setVisibility(View.GONE);
                offlineAvail.setVisibility(View.GONE);
                downloadingForOffline.setVisibility(View.GONE);

            }

        } else {

            // Ordinary items show only save, filled or outlined according to handleSaveIcon.
            imageSave.setVisibility(View.VISIBLE);
            download.setVisibility(View.GONE);
            offlineAvail.setVisibility(View.GONE);
            downloadingForOffline.setVisibility(View.GONE);
            handleSaveIcon(menus.get(pager.getCurrentItem()));
        }

        // Runs last, so share visibility ends up decided by the type of the menu field.
        hideShareOption();

    }

    /**
     * The loop body ends in break, so only the first list item that passes the skip test sets the
     * banner and call-to-action. Its parent's banner id decides showBanner or hideBanner. For a
     * menu, pdf or apdf first item, the CTA uses the current page's item and is shown only when
     * showSaveIcon allows it. For any other first item, the CTA uses that item's parent.
     */
    private void ctaHandlingForCarousalTheme() {
        if (AppUtils.isDeviceInPortraitView()) {
            for (Menu item_menu : menus) {
                if ("ad".equalsIgnoreCase(item_menu.getType()) && "header".equalsIgnoreCase(item_menu.getType())) {
                    continue;
                }
                bannerMenu = AppFeedManager.getParent(item_menu.getIdentifier());

                if (!AppUtils.isEmpty(bannerMenu) && !AppUtils.isEmpty(bannerMenu.getBannerId())) {
                    ((MainActivity) getParentFragment().getActivity()).showBanner(sectionIdentifier, bannerMenu);
                } else {
                    ((MainActivity) getParentFragment().getActivity()).hideBanner(sectionIdentifier);

                }

                if ("menu".equalsIgnoreCase(item_menu.getType()) || "pdf".equalsIgnoreCase(item_menu.getType()) || "apdf".equalsIgnoreCase(item_menu.getType())) {
                    Menu item_menu_for_save = menus.get(pager.getCurrentItem());

                    showSaveIcon = AppFeedManager.showSaveIcon(item_menu_for_save.getIdentifier());
                    if (showSaveIcon) {
                        ctaMenu = item_menu_for_save;
                        bannerMenu = item_menu_for_save;
                        ((MainActivity) getParentFragment().getActivity()).handleCta(item_menu_for_save, sectionIdentifier, false);
                    } else {
                        ((MainActivity) getParentFragment().getActivity()).hideCta(sectionIdentifier);
                    }
                } else {

                    ctaMenu = AppFeedManager.getParent(item_menu.getIdentifier());
                    ((MainActivity) getParentFragment().getActivity()).handleCta(ctaMenu, sectionIdentifier, false);
                }
                break;
            }
        } else {
            ((MainActivity) getParentFragment().getActivity()).hideCta(sectionIdentifier);
            // Landscape shows neither the CTA nor the footer.
            footer.setVisibility(View.GONE);
        }
    }

    /**
     * Records the chosen page in MainActivity under the parent's identifier; setAdapter reads it
     * back when the pager is rebuilt.
     */
    @Override
    public void onPageSelected(int position) {
        if (parent != null) {
            ((MainActivity) getParentFragment().getActivity()).UpdateCarouselPosition(parent.getIdentifier(), position);
        }
    }

    /**
     * When scrolling stops, scales are set exactly to 1 for the current page and 0.8 for its right
     * neighbour, because the last onPageScrolled offset need not have been exactly 0.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            CarouselItemFragment carouselItemFragment = (CarouselItemFragment) ((CarouselFragmentAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
            if (carouselItemFragment != null) {
                carouselItemFragment.scaleImage(1);
            }
            if (pager.getCurrentItem() + 1 < pager.getAdapter().getCount()) {
                CarouselItemFragment carouselItemFragmentRight = (CarouselItemFragment) ((CarouselFragmentAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem() + 1);
                if (carouselItemFragmentRight != null) {
                    carouselItemFragmentRight.scaleImage(1 - MIN_SCALE);
                }
            }

        }
    }

    /**
     * The host pager calls this as the fragment becomes visible or hidden. menus is only filled in
     * onCreateView or by a refresh, so pager is already inflated when the branch runs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With items loaded, it jumps to a default item, restores the toolbar scroll flags and
        // recaptures the current item; the save icon is refreshed only when the fragment becomes
        // visible.
        if(isVisibleToUser&&menus!=null&&!menus.isEmpty()){
            openDefaultSectionHandling();

        if (getActivity() != null) {
            setScrollableFlags();
        }

        menu = menus.get(pager.getCurrentItem());
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            handleSaveIcon(menu);
        }
        }
    }

    /**
     * Rotation re-runs banner handling for the first item's parent and the carousel CTA logic,
     * then sets CTA and footer by the new orientation. super is called last.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (menus != null && menus.size() > 0) {
            for (Menu item_menu : menus) {
                if ("ad".equalsIgnoreCase(item_menu.getType()) && "header".equalsIgnoreCase(item_menu.getType())) {
                    continue;
                } else {
                    displayBannerHandling(AppFeedManager.getParent(item_menu.getIdentifier()), sectionIdentifier);
                    break;
                }
            }
            ctaHandlingForCarousalTheme();
        }
        // In portrait the CTA comes back with the ctaMenu last chosen by
        // ctaHandlingForCarousalTheme.
        if (AppUtils.isDeviceInPortraitView()) {
            ((MainActivity) getParentFragment().getActivity()).handleCta(ctaMenu, sectionIdentifier, false);
            footer.setVisibility(View.VISIBLE);
        } else {
            ((MainActivity) getParentFragment().getActivity()).hideCta(sectionIdentifier);
            footer.setVisibility(View.GONE);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View view) {
        // Every action works on the centred page.
        Menu menu = menus.get(pager.getCurrentItem());
        Menu parent = AppFeedManager.getParent(menu.getIdentifier());
        boolean isLocked;

        // Lock state is checked on the item itself for menu items, and on its parent for other
        // types.
        if (!"menu".equalsIgnoreCase(menu.getType())) {
            isLocked = ((MainActivity) getParentFragment().getActivity()).isLocked(parent);
        } else {
            isLocked = ((MainActivity) getParentFragment().getActivity()).isLocked(menu);
        }

        int id = view.getId();
        // A download needs a network connection and an unlocked item. The URL is the content URL
        // for pdf or apdf, otherwise the hpub URL, otherwise the download URL, each followed by
        // AppFeedManager.getSignature().
        if (id == R.id.imageViewDownload) {
                if (AppUtils.isInternetAvailableOnDevice()) {
                    Menu menu1 = menus.get(pager.getCurrentItem());
                    if (!((MainActivity) getActivity()).isLocked(menu)) {
                        // At most five downloads run at once: with five entries in progressMap, a
                        // sixth tap only shows a toast.
                        if (AppFeedManager.progressMap != null && AppFeedManager.progressMap.size() >= 5) {
                            Toast.makeText(getActivity().getApplicationContext(), "Please wait for downloads to finish", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The footer switches to its downloading state before the task starts;
                        // onProgressUpdate then moves the bar and reveals the offline badge when
                        // the download completes.
                        downloadingForOffline.setVisibility(View.VISIBLE);
                        download.setVisibility(View.GONE);
                        String url = null;
                        try {
                            if ("pdf".equalsIgnoreCase(menu.getType()) || "apdf".equalsIgnoreCase(menu.getType())) {
                                url = menu1.getContentUrl() + AppFeedManager.getSignature();
                            } else if (menu1.getHpubUrl() != null) {
                                url = menu1.getHpubUrl() + AppFeedManager.getSignature();
                            } else {
                                url = menu1.getDownloadUrl() + AppFeedManager.getSignature();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The third argument is false here; handleSaveAction passes true when it
                        // downloads for a save.
                        new DownloadZipAynkTask(url, menu1.getIdentifier(), false).execute();

                        GoogleAnalyaticHandler.logEventToGA("Downloads", "Download", menu1.getTitle());

                    } else {
                        UiUtil.showAlertDialog(getActivity(), getActivity().getString(R.string.feed_locked_download_msg), false);
                    }
                } else {
                    UiUtil.showAlertDialog(getActivity(), getActivity().getString(R.string.no_internet_msg), false);
                }
        } else if (id == R.id.offlineAvail) {
                // The offline badge offers deletion. It targets the Hpubs/<id> folder, or
                // Pdfs/<id>.pdf for pdf types, and showDialog asks for confirmation first.
                File path;

                if (!"pdf".equalsIgnoreCase(menu.getType()) && !"apdf".equalsIgnoreCase(menu.getType()))
                    path = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier());
                else {
                    path = FileManager.getFolderOnExternalDirectory("Pdfs/" + menu.getIdentifier() + ".pdf");
                }
                showDialog(path, offlineAvail, download, menu.getTitle());

        } else if (id == R.id.imageViewSave) {
                if (AppUtils.isInternetAvailableOnDevice()) {
                    // A user who is not signed in and has not chosen to skip forever, with sync on
                    // and this item not yet saved, is sent to login tagged with the item id
                    // instead of saving.
                    if (!PersistentManager.isUserAuthenticationDone() && !PersistentManager.getForeverSkip() && (CachingManager.getSaveList() == null || !CachingManager.getSaveList().contains(menu.getIdentifier())) && AppUtils.isUserSyncOn()) {
                        ((MainActivity) getParentFragment().getActivity()).launchLoginActivity(0, "shave_click", menu.getIdentifier(), "");

                    } else {
                        // Locked items show an alert; unlocked ones toggle their saved state
                        // through handleSaveAction.
                        if (!isLocked) {
                            if (!"ad".equalsIgnoreCase(menu.getType()) || !"header".equalsIgnoreCase(menu.getType()) || !"pdf".equalsIgnoreCase(menu.getType()) || !"apdf".equalsIgnoreCase(menu.getType())) {
                                handleSaveAction(menu);
                            }

                        } else {
                            UiUtil.showAlertDialog(getParentFragment().getActivity(), getActivity().getString(R.string.feed_locked_save_msg), false);
                        }
                    }
                } else {
                    UiUtil.showAlertDialog(getParentFragment().getActivity(), getParentFragment().getActivity().getString(R.string.no_internet_msg), false);
                }
        } else if (id == R.id.imageViewShare) {
                if (!isLocked) {
                    // Menu items are shared with shareApp and everything else with shareArticle;
                    // getType must be non-null here.
                    if (menu.getType().equalsIgnoreCase("menu")) {
                        AppUtils.shareApp(getParentFragment().getActivity(), menu.getTitle(), menu, false);
                    } else {
                        AppUtils.shareArticle(menu, getParentFragment().getActivity(), false);
                    }

                } else {
                    UiUtil.showAlertDialog(getParentFragment().getActivity(), getActivity().getString(R.string.feed_locked_share_msg), false);
                }
        }
    }

    /**
     * OK deletes the offline copy recursively, turns the footer back to the download button and
     * logs the deletion; Cancel only closes the dialog.
     */
    private void showDialog(final File path, final View offlineContainer, final View download, final String title) {
        Context context = getActivity();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getString(R.string.confirm_offline_title));
        alertDialog.setMessage(context.getString(R.string.confirm_offline_message));
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.deleteRecursive(path);
                offlineContainer.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
                GoogleAnalyaticHandler.logEventToGA("Downloads", "Delete Download", title);
            }
        }).setNegativeButton("Cancel", null).show();
    }

    /**
     * An item counts as saved if its identifier is found in the comma-joined save-all string from
     * PersistentManager or in CachingManager's save list. The icon is filled or outlined to match.
     */
    private void handleSaveIcon(Menu menu) {
        if (PersistentManager.getSaveAllMenu() != null && !PersistentManager.getSaveAllMenu().isEmpty() && PersistentManager.getSaveAllMenu().contains(menu.getIdentifier())) {
            CachingManager.setSaveOrUnSavedIcon(imageSave, true, R.drawable.img_save_filled_icon, getContext());
        } else if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty() && CachingManager.getSaveList() != null && CachingManager.getSaveList().contains(menu.getIdentifier())) {
            CachingManager.setSaveOrUnSavedIcon(imageSave, true, R.drawable.img_save_filled_icon, getContext());
        } else {
            CachingManager.setSaveOrUnSavedIcon(imageSave, false, R.drawable.img_save_white, getContext());
        }
    }

    /**
     * Toggles the saved state of an item. Items already covered by a save-all entry are left
     * alone. An item in a non-empty save list is unsaved; any other item is saved. With a null or
     * empty save list there is nothing to unsave, so the else branch always saves.
     */
    public void handleSaveAction(Menu menu) {
        if (PersistentManager.getSaveAllMenu() != null && !PersistentManager.getSaveAllMenu().isEmpty() && PersistentManager.getSaveAllMenu().contains(menu.getIdentifier())) {
            return;
        }
        if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
            if (!CachingManager.getSaveList().contains(menu.getIdentifier())) {
                if (menu.getType().equalsIgnoreCase("hpub")) {
                    // Saving an hpub item also downloads its source on the thread pool, so several
                    // saves can run in parallel.
                    new DownloadZipAynkTask(menu.getSourceUrl(), menu.getIdentifier(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                if (!menu.getType().equalsIgnoreCase("menu")) {
                    new HandleSaveAsynkTask(menu, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    AppUtils.addSaveitem(menu);
                } else {
                    // Saving a menu saves all of its children, runs the save task in mode 4 and
                    // appends the menu id to the save-all string.
                    AppUtils.saveAllItems(menu);

                    new HandleSaveAsynkTask(menu.getIdentifier(), 4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    String saveAllMenuItem = "";
                    String s = PersistentManager.getSaveAllMenu();

                    // For example, a stored "a,b" and id "c" give "a,b,c"; with nothing stored the
                    // result is just "c".
                    if (s != null && !s.isEmpty()) {
                        saveAllMenuItem = s + "," + menu.getIdentifier();
                    } else {
                        saveAllMenuItem = menu.getIdentifier();
                    }

                    PersistentManager.setSaveAllMenu(saveAllMenuItem);
                }


                CachingManager.setSaveOrUnSavedIcon(imageSave, true, R.drawable.img_save_filled_icon, getContext());
                GoogleAnalyaticHandler.logEventToGA("Save", "Save", GoogleAnalyaticHandler.getItemPath(menu));
            } else {
                // Unsaving calls the delete API with a platform tag that depends on
                // AppConstants.isAmazon, then removes the item locally and outlines the icon.
                ApiManager.callDeleteSavedArticleApi(Utils.getUserId(), menu.getIdentifier(), AppConstants.isAmazon ? "amazon_mobile" : "android_mobile", Utils.getAuthToken());

                AppUtils.removeSaveitem(menu);

                CachingManager.setSaveOrUnSavedIcon(imageSave, false, R.drawable.img_save_white, getContext());

                GoogleAnalyaticHandler.logEventToGA("Save", "Archive from Saved/Queue", menu.getTitle());
            }
        } else {
            // Same save steps as above, reached when the save list is null or empty.
            if (menu.getType().equalsIgnoreCase("hpub")) {
                new DownloadZipAynkTask(menu.getSourceUrl(), menu.getIdentifier(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            if (!menu.getType().equalsIgnoreCase("menu")) {
                AppUtils.addSaveitem(menu);
                new HandleSaveAsynkTask(menu.getIdentifier(), 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {

                AppUtils.saveAllItems(menu);
                new HandleSaveAsynkTask(menu.getIdentifier(), 4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                String saveAllMenuItem = "";
                String s = PersistentManager.getSaveAllMenu();

                if (s != null && !s.isEmpty()) {
                    saveAllMenuItem = s + "," + menu.getIdentifier();
                } else {
                    saveAllMenuItem = menu.getIdentifier();
                }

                PersistentManager.setSaveAllMenu(saveAllMenuItem);
            }

            CachingManager.setSaveOrUnSavedIcon(imageSave, true, R.drawable.img_save_filled_icon, getContext());
            GoogleAnalyaticHandler.logEventToGA("Save", "Save", GoogleAnalyaticHandler.getItemPath(menu));
        }
    }


    /**
     * The app bar helpers run before super.onResume. The activity then updates the back button,
     * expands the toolbar and logs a screen event. With no items, the CTA is hidden and nothing
     * else runs.
     */
    @Override
    public void onResume() {
        if (getActivity() != null) {
            setScrollableFlags();
            fixedRecyclerView();
            fixedCoordinatorLayout();
        }
        super.onResume();
        if (getParentFragment() != null && getParentFragment().getActivity() != null) {
            ((MainActivity) getParentFragment().getActivity()).handleBackButton(sectionIdentifier, menus);
            ((MainActivity) getParentFragment().getActivity()).expandToolbar(sectionIdentifier);
        }

        if (parent != null && getParentFragment() != null && getParentFragment().getActivity() != null) {
            ((MainActivity) getParentFragment().getActivity()).screenLogEvent(parent, sectionIdentifier);
        }
        if (menus == null || menus.isEmpty()) {
            if (getParentFragment() != null && getParentFragment().getActivity() != null) {
                ((MainActivity) getParentFragment().getActivity()).hideCta(sectionIdentifier);
            }
            return;
        }

        // The feed-open event is logged only for content feeds (see isFeedOpen) and only when no
        // metering category info is stored.
        if (menus != null && !menus.isEmpty() && isFeedOpen(menus) && parent != null) {
            if (TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo()) && getParentFragment() !=null &&  getParentFragment().getActivity() != null) {
                ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent, sectionIdentifier);
            }
        }

        // The toolbar title comes from the current page's parent section.
        menu = menus.get(pager.getCurrentItem());
        Menu parentSection = AppFeedManager.getParent(menu.getIdentifier());

       if(getParentFragment() != null && getParentFragment().getActivity() != null && parentSection != null) {
           ((MainActivity) getParentFragment().getActivity()).setTitle(parentSection.getTitle(), sectionIdentifier);
       }

        showSaveIcon = AppFeedManager.showSaveIcon(menu.getIdentifier());
        // Every path through the loop body returns, so only the first item that passes the skip
        // test is used.
        for (Menu item_menu : menus) {
            if ("ad".equalsIgnoreCase(item_menu.getType()) && "header".equalsIgnoreCase(item_menu.getType())) {
                continue;
            }

            parentSection = AppFeedManager.getParent(item_menu.getIdentifier());
            if (parentSection == null) {
                // If the first item has no parent, banner and CTA are left as they were.
                return;
            }

            // For menu, pdf or apdf items, the page stored for this parent chooses the item. Its
            // parent's banner is shown in portrait, and its showSaveIcon flag gates the CTA.
            if ("menu".equalsIgnoreCase(item_menu.getType()) || "pdf".equalsIgnoreCase(item_menu.getType()) || "apdf".equalsIgnoreCase(item_menu.getType())) {
                int position1 = ((MainActivity) getParentFragment().getActivity()).getCarouselFragmentPosition(parentSection.getIdentifier());
                // The stored position indexes menus directly, so it must fall within the ad-free
                // list.
                Menu item_menu_for_save = menus.get(position1);
                bannerMenu = item_menu_for_save;
                if (AppUtils.isDeviceInPortraitView()) {
                    if (parentSection.getBannerId() != null) {
                        if(getParentFragment() != null && getParentFragment().getActivity() != null) {
                            ((MainActivity) getParentFragment().getActivity()).showBanner(sectionIdentifier, parentSection);
                        }
                    } else {
                        if(getParentFragment() != null && getParentFragment().getActivity() != null) {
                            ((MainActivity) getParentFragment().getActivity()).hideBanner(sectionIdentifier);
                        }
                    }
                }
                showSaveIcon = AppFeedManager.showSaveIcon(item_menu_for_save.getIdentifier());
                if (showSaveIcon) {
                    if (AppUtils.isDeviceInPortraitView()) {
                        if(getParentFragment() != null && getParentFragment().getActivity() != null) {
                            ((MainActivity) getParentFragment().getActivity()).handleCta(item_menu_for_save, sectionIdentifier, false);
                        }
                    } else {
                        if(getParentFragment() != null && getParentFragment().getActivity() != null) {
                            ((MainActivity) getParentFragment().getActivity()).hideCta(sectionIdentifier);
                        }
                    }
                } else {
                    if(getParentFragment() != null && getParentFragment().getActivity() != null) {
                        ((MainActivity) getParentFragment().getActivity()).hideCta(sectionIdentifier);
                    }
                }
                return;

            }
            // For other items, the CTA uses the parent, and in portrait the banner follows the
            // current page's parent.
            if(getParentFragment() != null && getParentFragment().getActivity() != null) {
                ((MainActivity) getParentFragment().getActivity()).handleCta(parentSection, sectionIdentifier, false);
            }
            if (AppUtils.isDeviceInPortraitView()) {
                bannerMenu = AppFeedManager.getParent(menus.get(pager.getCurrentItem()).getIdentifier());
                if (bannerMenu.getBannerId() != null) {
                    if(getParentFragment() != null && getParentFragment().getActivity() != null) {
                        ((MainActivity) getParentFragment().getActivity()).showBanner(sectionIdentifier, bannerMenu);
                    }
                } else {
                    if(getParentFragment() != null && getParentFragment().getActivity() != null) {
                        ((MainActivity) getParentFragment().getActivity()).hideBanner(sectionIdentifier);
                    }
                }
            }
            return;
        }

    }

    /**
     * The time-in-feed timer is ended only for content feeds, the same test used for the feed-open
     * event in onResume.
     */
    @Override
    public void onStop() {
        if (isFeedOpen(menus)) {

            GoogleAnalyaticHandler.endTimeInFeedEvent();

        }
        super.onStop();
    }

    /**
     * Syncs the footer with AppFeedManager.progressMap for the current page. A reading of 99 or
     * more counts as finished: the bar resets, the offline badge shows and the entry is removed,
     * so the five-download limit in onClick stops counting it.
     */
    public void onProgressUpdate() {

        Menu menu = menus.get(pager.getCurrentItem());
        if (!AppFeedManager.progressMap.isEmpty()) {
            if (AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                progressBar.setProgress(AppFeedManager.progressMap.get(menu.getIdentifier()));
                downloadingForOffline.setVisibility(View.VISIBLE);
                imageSave.setVisibility(View.GONE);
                download.setVisibility(View.GONE);
                offlineAvail.setVisibility(View.GONE);
                if (progressBar.getProgress() >= 99) {
                    progressBar.setProgress(0);
                    offlineAvail.setVisibility(View.VISIBLE);
                    downloadingForOffline.setVisibility(View.GONE);
                    download.setVisibility(View.GONE);
                    imageSave.setVisibility(View.GONE);
                    AppFeedManager.progressMap.remove(menu.getIdentifier());

                }
            } else {
                // Other downloads are running but not this one, so only the bar is reset.
                progressBar.setProgress(0);
            }
        } else {
            // With no downloads running, the disk is checked for a finished copy: Pdfs/<id>.pdf
            // for pdf types, otherwise the first chapter file of the book in Hpubs/<id>.
            progressBar.setProgress(0);

            if ("pdf".equalsIgnoreCase(menu.getType()) || "apdf".equalsIgnoreCase(menu.getType())) {
                String pdfPath = FileManager.getFolderOnExternalDirectory("Pdfs/" + menu.getIdentifier()).getAbsolutePath();
                pdfPath = pdfPath + ".pdf";
                File pdfFile = new File(pdfPath);
                if (pdfFile.exists()) {
                    offlineAvail.setVisibility(View.VISIBLE);
                    downloadingForOffline.setVisibility(View.GONE);
                    download.setVisibility(View.GONE);
                    imageSave.setVisibility(View.GONE);
                }
            } else {

                String folderToLook = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier()).getAbsolutePath();
                Book book_from_local = AppUtils.getBookforSingle(folderToLook);
                if (book_from_local != null && book_from_local.getChapters() != null && !book_from_local.getChapters().isEmpty()) {
                    String name = book_from_local.getChapters().get(0).getUrl();

                    String folderPath = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier()).getAbsolutePath();
                    File pdfFile = new File(folderPath + "/" + name);
                    if (pdfFile.exists()) {
                        offlineAvail.setVisibility(View.VISIBLE);
                        downloadingForOffline.setVisibility(View.GONE);
                        download.setVisibility(View.GONE);
                        imageSave.setVisibility(View.GONE);
                    }
                }


            }

        }

    }

    /**
     * For each item flagged default (the phone or tablet flag, depending on the device), it
     * schedules a jump to that page. This happens only when the activity pager shows this section
     * and the default has not been used yet. The identifier is then marked as used, so each
     * default opens once.
     */
    private void openDefaultSectionHandling() {
        if (menus == null || menus.size() == 0) {
            return;
        }
        if (getActivity() == null) return;
        for (int i = 0; i < menus.size(); i++) {
            final Menu _menu = menus.get(i);
            boolean moveToDefault = AppUtils.isSmartPhone(getActivity()) ? _menu.isDefault() : _menu.isTabletDefault();
            if (moveToDefault && ((MainActivity) getActivity()).viewPager.getCurrentItem() == sectionIdentifier && !AppFeedManager.isDefaultStateGetForSpecificTheme(_menu.getIdentifier())) {
                final int num = i;
                // The jump runs 100 ms later, after the current layout pass. If the page fragment
                // is not registered yet, only its nested default handling is skipped.
                pager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pager.setCurrentItem(num, true);
                        CarouselItemFragment carouselItemFragment = (CarouselItemFragment) cardFragmentAdapter.getRegisteredFragment(num);
                        if (carouselItemFragment != null) {
                            carouselItemFragment.openDefaultSectionHandling();
                        }
                        AppFeedManager.setIsDefaultStateGetForSpecificTheme(_menu.getIdentifier());
                    }
                }, 100);
            }
        }
    }

    /**
     * True only when the first item is not a menu, pdf or apdf; the result gates both feed-open
     * logging and the time-in-feed timer.
     */
    @Override
    protected boolean isFeedOpen(ArrayList<Menu> menus) {
        boolean isFeedOpen = false;
        if (menus != null && menus.size() > 0) {
            if (!"menu".equalsIgnoreCase(menus.get(0).getType()) && !"pdf".equalsIgnoreCase(menus.get(0).getType()) && !"apdf".equalsIgnoreCase(menus.get(0).getType())) {
                isFeedOpen = true;
            }
        }
        return isFeedOpen;
    }


    /**
     * Refreshes the parent's children. If the parent is unknown it is first derived from the first
     * item, and with no parent and no items nothing happens.
     */
    @Override
    public void onRefresh() {
        if (parent != null) {
            new PullToRefreshFeed(refreshFeed).startPullToRefresh(parent);
        } else {
            if (menus != null && !menus.isEmpty()) {
                parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
                new PullToRefreshFeed(refreshFeed).startPullToRefresh(parent);
            }
        }
    }

    /**
     * Hides share when the captured item is a menu or pdf and shows it otherwise; it does nothing
     * before menu is set.
     */
    private void hideShareOption() {
        if (menu != null) {
            boolean hide = "menu".equalsIgnoreCase(menu.getType()) || "pdf".equalsIgnoreCase(this.menu.getType());
            imageShare.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Save entry point for the item pages. It uses the same network, login and lock gates as the
     * footer save button, but hideSaveFeedback skips the login prompt, and the login screen is
     * opened through AppUtils.
     */
    @Override
    public void onSaveMenuItemClick(int position, String identifier, boolean hideSaveFeedback) {

        Menu parent = AppFeedManager.getParent(identifier);
        Menu menu = AppFeedManager.getItem(identifier);

        boolean isLocked;

        if (!"menu".equalsIgnoreCase(identifier)) {
            isLocked = ((MainActivity) getParentFragment().getActivity()).isLocked(parent);
        } else {
            isLocked = ((MainActivity) getParentFragment().getActivity()).isLocked(menu);
        }

        if (AppUtils.isInternetAvailableOnDevice()) {
            if (!PersistentManager.isUserAuthenticationDone() && !hideSaveFeedback && !PersistentManager.getForeverSkip() && (CachingManager.getSaveList() == null || !CachingManager.getSaveList().contains(menu.getIdentifier())) && AppUtils.isUserSyncOn()) {
                AppUtils.launchLoginActivity(getActivity(), false, false);
            } else {
                if (!isLocked) {
                    if (!"ad".equalsIgnoreCase(menu.getType()) || !"header".equalsIgnoreCase(menu.getType()) || !"pdf".equalsIgnoreCase(menu.getType()) || !"apdf".equalsIgnoreCase(menu.getType())) {
                        handleSaveAction(menu);
                    }

                } else {
                    UiUtil.showAlertDialog(getParentFragment().getActivity(), getActivity().getString(R.string.feed_locked_save_msg), false);
                }
            }

        } else {
            UiUtil.showAlertDialog(getParentFragment().getActivity(), getParentFragment().getActivity().getString(R.string.no_internet_msg), false);
        }

    }

    /**
     * Gives the refresh machinery this carousel's items, parent and callback; the first slot is
     * left null.
     */
    @Override
    public RefreshModel getDisplayedItems() {
        return new RefreshModel(null, menus, parent, refreshFeed);
    }


}

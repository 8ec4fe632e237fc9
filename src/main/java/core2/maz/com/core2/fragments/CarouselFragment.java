/*
 * Shows one section's items as a horizontally paged carousel, with a footer of save, share,
 * download and offline-delete controls that follow the centered page. onCreateView reads the item
 * list and title from the arguments, strips ads in setAdapter and restores the last page from
 * MainActivity. Page-change callbacks resize neighbouring cards, rebuild the footer for the
 * current item, and drive the banner and call-to-action in MainActivity. Save state is tracked in
 * both CachingManager's save list and PersistentManager's comma-joined save-all string. Download
 * progress comes from AppFeedManager.progressMap and is pushed in through onProgressUpdate.
 * Lifecycle hooks send analytics through MParticleHandler and MainActivity.
 */
package core2.maz.com.core2.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
import core2.maz.com.core2.activities.MainActivity;
import core2.maz.com.core2.adapter.CarouselFragmentAdapter;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.CachingManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.responsemodel.Book;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.DownloadZipAynkTask;
import core2.maz.com.core2.utills.HandleSaveAsynkTask;
import core2.maz.com.core2.utills.UiUtil;

import java.io.File;
import java.util.ArrayList;

public class CarouselFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Footer label with a progress bar, visible only while the current item's download has an
     * entry in AppFeedManager.progressMap.
     */
    TextView downloadingForOffline;
    protected ViewPager pager;
    private RelativeLayout footer;
    /**
     * Items shown by the pager, in page order. It is taken from the "list" argument and replaced
     * by its ad-free copy in setAdapter, so pager positions index this list.
     */
    private ArrayList<Menu> menus;
    /**
     * Item under the pager when the view was built, resumed or made visible. It is refreshed from
     * menus.get(pager.getCurrentItem()) at those points and is not updated on swipes.
     */
    private Menu menu;

    /**
     * Parent of the first item, looked up in onCreateView. It is the key MainActivity uses to
     * store and restore this carousel's page, and it is the subject of screen and feed-open
     * events.
     */
    private Menu parent = null;
    private ImageView imageSave, imageShare, download;

    private TextView articleText;
    /**
     * Result of AppFeedManager.showSaveIcon for the last item checked. It is overwritten at
     * several points and only read within the method that set it.
     */
    private boolean showSaveIcon;

    /**
     * Index of the enclosing section, copied from the parent BaseFragment. MainActivity uses it to
     * address this section's CTA, banner and toolbar, and it is compared with MainActivity's pager
     * position.
     */
    private int sectionIdentifier;
    private ProgressBar progressBar;

    LinearLayout offlineAvail;
    private String title;

    CarouselFragmentAdapter cardFragmentAdapter;

    /**
     * Menu last handed to MainActivity.handleCta. It is kept so onConfigurationChanged can show
     * the same CTA again on return to portrait.
     */
    private Menu ctaMenu;
    private Menu bannerMenu;


    /**
     * Largest shrink applied to a card while paging. The centered card runs from 1.0 down to 0.8,
     * and its neighbour runs from 0.8 up to 1.0.
     */
    static private final float MIN_SCALE = 0.2f;
    private boolean isVisibleToUser;


    /**
     * Toggles the saved state of menu. It returns early when the id is already in the save-all
     * string. Otherwise it saves when the id is not in CachingManager's save list and unsaves when
     * it is, updating the icon and logging a Save or Archive event each time.
     */
    private void handleSaveAction(Menu menu) {

        // Ids saved as a whole section stay saved here. The check is String.contains on the
        // comma-joined id string, not a per-id comparison.
        if (PersistentManager.getSaveAllMenu() != null && !PersistentManager.getSaveAllMenu().isEmpty() && PersistentManager.getSaveAllMenu().contains(menu.getIdentifier())) {
            return;
        }

        // An empty or null save list means nothing is saved yet, so this branch always saves. Its
        // steps are the same as the not-yet-saved case below.
        if (CachingManager.getSaveList() == null || CachingManager.getSaveList().isEmpty()) {
            // hpub items also start a zip download on the thread pool, so they run alongside other
            // AsyncTasks instead of queuing behind them.
            if (menu.getType().equalsIgnoreCase("hpub")) {
                new DownloadZipAynkTask(menu.getSourceUrl(), menu.getIdentifier(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            if (!menu.getType().equalsIgnoreCase("menu")) {
                AppUtils.addSaveitem(menu);
                new HandleSaveAsynkTask(menu.getIdentifier(), 1).execute();
            } else {
                // A "menu" item is saved with all its children, and its id is appended to the
                // save-all string. For example, "a1" followed by a save of "b2" becomes "a1,b2",
                // and a first save stores just "b2".
                AppUtils.saveAllItems(menu);
                new HandleSaveAsynkTask(menu.getIdentifier(), 3).execute();
                String menuIds = PersistentManager.getSaveAllMenu();
                if (menuIds != null && !menuIds.isEmpty()) {
                    PersistentManager.setSaveAllMenu(menuIds + "," + menu.getIdentifier());
                } else {
                    PersistentManager.setSaveAllMenu(menu.getIdentifier());
                }

            }
            CachingManager.setSaveOrUnSavedIcon(imageSave, true, R.drawable.img_save_filled_icon, getContext());
            MParticleHandler.logEventToMParticleServer("Content", "Save", AppFeedManager.sectionTitle + "|" + menu.getTitle());
            return;


        } else {
            if (!CachingManager.getSaveList().contains(menu.getIdentifier())) {
                if (menu.getType().equalsIgnoreCase("hpub")) {

                    new DownloadZipAynkTask(menu.getSourceUrl(), menu.getIdentifier(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                if (!menu.getType().equalsIgnoreCase("menu")) {
                    AppUtils.addSaveitem(menu);
                    new HandleSaveAsynkTask(menu.getIdentifier(), 1).execute();

                } else {
                    AppUtils.saveAllItems(menu);
                    new HandleSaveAsynkTask(menu.getIdentifier(), 3).execute();
                    String menuIds = PersistentManager.getSaveAllMenu();
                    if (menuIds != null && !menuIds.isEmpty()) {
                        PersistentManager.setSaveAllMenu(menuIds + "," + menu.getIdentifier());
                    } else {
                        PersistentManager.setSaveAllMenu(menu.getIdentifier());
                    }
                }
                CachingManager.setSaveOrUnSavedIcon(imageSave, true, R.drawable.img_save_filled_icon, getContext());
                MParticleHandler.logEventToMParticleServer("Content", "Save", AppFeedManager.sectionTitle + "|" + menu.getTitle());
            } else {
                // Already saved: the background task runs with code 2 and the item is removed from
                // the save list before the icon reverts to the outline drawable.
                new HandleSaveAsynkTask(menu.getIdentifier(), 2).execute();
                AppUtils.removeSaveitem(menu);
                CachingManager.setSaveOrUnSavedIcon(imageSave, false, R.drawable.img_save_white, getContext());
                MParticleHandler.logEventToMParticleServer("Content", "Archive", AppFeedManager.sectionTitle + "|" + menu.getTitle());

            }
        }
    }

    /**
     * Shows the save icon as filled when the id is in the save-all string or in CachingManager's
     * save list, and as the white outline otherwise. A null or empty store counts as not saved.
     */
    private void handleSaveIcon(Menu menu) {
        if ((PersistentManager.getSaveAllMenu() != null && !PersistentManager.getSaveAllMenu().isEmpty()) && PersistentManager.getSaveAllMenu().contains(menu.getIdentifier())) {
            CachingManager.setSaveOrUnSavedIcon(imageSave, true, R.drawable.img_save_filled_icon, getContext());
        } else if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty() && CachingManager.getSaveList().contains(menu.getIdentifier())) {
            CachingManager.setSaveOrUnSavedIcon(imageSave, true, R.drawable.img_save_filled_icon, getContext());
        } else {
            CachingManager.setSaveOrUnSavedIcon(imageSave, false, R.drawable.img_save_white, getContext());
        }
    }

    /**
     * Jumps to the item flagged as default: the phone flag on smartphones, the tablet flag
     * otherwise. This happens only while this section is the page shown by MainActivity's pager
     * and only once per item id, since AppFeedManager records that the redirect was done.
     */
    private void openDefaultSectionHandling() {
        if (menus == null || menus.size() == 0 || getActivity() == null) {
            return;
        }

        for (int i = 0; i < menus.size(); i++) {
            final Menu itemMenu = menus.get(i);

            boolean isDefault;

            if (AppUtils.isSmartPhone(getActivity())) {
                isDefault = itemMenu.isDefault();
            } else {
                isDefault = itemMenu.isTabletDefault();
            }

            // if default section found && current section is same as default section  && default logic for current menu is not handle than... redirect to that subsection
            if (isDefault && ((MainActivity) getActivity()).viewPager.getCurrentItem() == sectionIdentifier && !AppFeedManager.isDefaultStateGetForSpecificTheme(itemMenu.getIdentifier())) {
                final int num = i;
                // Runs 100 ms later on the pager's message queue, after the current view setup has
                // returned. It then asks the item fragment at that position to apply its own
                // default handling, if the adapter has one registered.
                pager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pager.setCurrentItem(num, true);
                        Fragment f = cardFragmentAdapter.getRegisteredFragment(num);
                        CarouselItemFragment fragment = null;
                        if (f != null) {
                            fragment = (CarouselItemFragment) f;
                        }
                        if (fragment != null) {
                            fragment.openDefaultSectionHandling();
                        }
                        AppFeedManager.setIsDefaultStateGetForSpecificTheme(itemMenu.getIdentifier());
                    }
                }, 100);

            }
        }
    }

    /**
     * Builds the adapter over the ad-free list and attaches this fragment as page listener. When a
     * parent is known, it moves to the page MainActivity last stored for that parent through
     * onPageSelected, so the carousel reopens where the user left it.
     */
    private void setAdapter() {
        if (menus == null || menus.isEmpty()) {
            return;
        }
        setViewPagerDimension();
        // menus is reassigned here, so later positions refer to the list without ads. An empty or
        // null list returns before this point.
        menus = AppUtils.getListWithoutAd(menus);
        cardFragmentAdapter = new CarouselFragmentAdapter(getParentFragment().getActivity(), menus, sectionIdentifier, getChildFragmentManager());
        pager.setAdapter(cardFragmentAdapter);
        // On a fresh adapter getCurrentItem() is 0, so the save icon is first set for the first
        // item, before any stored position is restored.
        Menu menu = menus.get(pager.getCurrentItem());
        handleSaveIcon(menu);
        pager.addOnPageChangeListener(this);
        if ((menu != null) && !menus.isEmpty()) {
            if (parent != null) {
                int pos = ((MainActivity) getParentFragment().getActivity()).getCarouselFragmentPosition(parent.getIdentifier());
                pager.setCurrentItem(pos);
            }
        }

    }

    /**
     * Pads the pager left and right and turns off clip-to-padding so neighbouring cards peek in:
     * 120 px each side with a 40 px page margin in portrait, and 200 px with a 10 px margin in
     * landscape.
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
     * Asks for confirmation before deleting offline content. Only the Ok button deletes path
     * recursively, swaps the offline badge for the download button and logs a Delete event. Cancel
     * just closes the dialog.
     */
    private void showDialog(final File path, final View offlineContainer, final View download, final String title) {
        final Context context = getActivity();
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.confirm_offline_title));
        dialog.setMessage(context.getString(R.string.confirm_offline_message));
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.deleteRecursive(path);
                offlineContainer.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
                MParticleHandler.logEventToMParticleServer("Content", "Delete", AppFeedManager.sectionTitle + "|" + title);

            }
        }).setNegativeButton("Cancel", null).show();
    }

    /**
     * Treats the list as a feed when its first item is not a menu, pdf or apdf. A null or empty
     * list is never a feed.
     */
    protected boolean isFeedOpen(ArrayList<Menu> menus) {
        return menus != null && menus.size() > 0 &&
                !"menu".equalsIgnoreCase(menus.get(0).getType()) &&
                !"pdf".equalsIgnoreCase(menus.get(0).getType()) &&
                !"apdf".equalsIgnoreCase(menus.get(0).getType());

    }


    /**
     * Handles the footer controls for the current pager item. Save and share check the lock on the
     * item's parent for articles and on the item itself for sections. Download re-checks the lock
     * on the item itself.
     */
    @Override
    public void onClick(View v) {
        Menu item = menus.get(pager.getCurrentItem());
        boolean isFeatureLocked;
        // Article locks are checked against this parent, since the article itself has no lock of
        // its own here.
        Menu parent = AppFeedManager.getParent(item.getIdentifier()); // subsection parent

        if (!"menu".equalsIgnoreCase(item.getType())) { // for article--- locked
            isFeatureLocked = ((MainActivity) getParentFragment().getActivity()).isLocked(parent);
        } else {  // for section -- locked
            isFeatureLocked = ((MainActivity) getParentFragment().getActivity()).isLocked(item);
        }

        switch (v.getId()) {
            case R.id.imageViewSave:
                if (!isFeatureLocked) { // is not locked for save icon
                    if (AppUtils.isInternetAvailableOnDevice()) {
                        // Unauthenticated users are sent to login instead of saving. With no
                        // connection the user sees the no-internet alert before authentication is
                        // checked.
                        if (PersistentManager.isUserAuthenticationDone()) {
                            if (!("ad".equalsIgnoreCase(item.getType()) && "header".equalsIgnoreCase(item.getType())
                                    && "pdf".equalsIgnoreCase(item.getType())
                                    && "apdf".equalsIgnoreCase(item.getType()))) {
                                handleSaveAction(item);
                            }
                        } else {
                            AppUtils.launchLoginActivity(getActivity(), false);
                        }
                    } else {
                        UiUtil.showAlertDialog(getParentFragment().getActivity(), getParentFragment().getActivity().getString(R.string.no_internet_msg), false);
                    }
                } else { // locked for save: show alert
                    UiUtil.showAlertDialog(getParentFragment().getActivity(), getActivity().getString(R.string.feed_locked_save_msg), false);
                }

                break;
            case R.id.imageViewShare:
                if (!isFeatureLocked) {
                    // Sections are shared through the app share flow using the section title.
                    // Other items go through the article share.
                    if (item.getType().equalsIgnoreCase("menu")) {
                        AppUtils.shareApp(getParentFragment().getActivity(), item.getTitle());
                    } else {
                        AppUtils.shareArticle(item, getParentFragment().getActivity());
                    }
                } else {
                    UiUtil.showAlertDialog(getParentFragment().getActivity(), getActivity().getString(R.string.feed_locked_share_msg), false);
                }
                break;

            case R.id.imageViewDownload:
                if (AppUtils.isInternetAvailableOnDevice()) {
                    Menu menu = menus.get(pager.getCurrentItem());
                    isFeatureLocked = ((MainActivity) getActivity()).isLocked(item);
                    if (!isFeatureLocked) {
                        // At most five downloads may be tracked in progressMap at once. A sixth
                        // request only shows a toast and starts nothing.
                        if (AppFeedManager.progressMap != null && AppFeedManager.progressMap.size() >= 5) {
                            Toast.makeText(getActivity().getApplicationContext(), "Please wait for downloads to finish", Toast.LENGTH_SHORT).show();
                        } else {
                            // The footer switches to the progress label right away.
                            // onProgressUpdate later updates it from progressMap.
                            downloadingForOffline.setVisibility(View.VISIBLE);
                            download.setVisibility(View.GONE);
                            String url = null;
                            try {
                                // The URL is built from the content URL for pdf and apdf, from the
                                // hpub URL when one exists, and from the download URL otherwise.
                                // The feed signature is appended in every case.
                                if ("pdf".equalsIgnoreCase(item.getType()) || "apdf".equalsIgnoreCase(item.getType())) {
                                    url = menu.getContentUrl() + AppFeedManager.getSignature();
                                } else {
                                    if (menu.getHpubUrl() != null) {
                                        url = menu.getHpubUrl() + AppFeedManager.getSignature();
                                    } else {
                                        url = menu.getDownloadUrl() + AppFeedManager.getSignature();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The last argument is false here, unlike the save path, and this task
                            // runs on the default serial executor.
                            new DownloadZipAynkTask(url, menu.getIdentifier(), false).execute();
                            MParticleHandler.logEventToMParticleServer("Content", "Download", menu.getTitle());
                        }
                    } else {
                        UiUtil.showAlertDialog(getActivity(), getActivity().getString(R.string.feed_locked_download_msg), false);
                    }

                } else {
                    UiUtil.showAlertDialog(getActivity(), getActivity().getString(R.string.no_internet_msg), false);
                }
                break;

            // Deleting offline content targets "Pdfs/<id>.pdf" for pdf and apdf items and the
            // "Hpubs/<id>" folder for everything else. These are the same paths the footer checks
            // to decide if the item is offline.
            case R.id.offlineAvail:

                File folderOnExternalDirectory;
                if ("pdf".equalsIgnoreCase(item.getType()) || "apdf".equalsIgnoreCase(item.getType())) {
                    folderOnExternalDirectory = FileManager.getFolderOnExternalDirectory("Pdfs/" + item.getIdentifier() + ".pdf");
                } else {
                    folderOnExternalDirectory = FileManager.getFolderOnExternalDirectory("Hpubs/" + item.getIdentifier());

                }
                showDialog(folderOnExternalDirectory, offlineAvail, download, item.getTitle());
                break;
        }
    }


    /**
     * Portrait shows the footer and the CTA for the last stored ctaMenu. Landscape hides both,
     * matching the footer rule in onCreateView and onPageScrolled.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (AppUtils.isDeviceInPortraitView()) {
            ((MainActivity) getParentFragment().getActivity()).handleCta(ctaMenu, sectionIdentifier);
            footer.setVisibility(View.VISIBLE);
        } else {
            ((MainActivity) getParentFragment().getActivity()).hideCta(sectionIdentifier);
            footer.setVisibility(View.GONE);

        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds the footer views, reads the arguments, then builds the pager. Click listeners and
     * default-section handling are set up only when the list has items, so an empty section shows
     * a bare layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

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

        if (getArguments() != null) {
            menus = (ArrayList<Menu>) getArguments().getSerializable("list");
            title = getArguments().getString("title");
        }


        // sectionIdentifier must be set before setAdapter, because the adapter and the position
        // lookups use it. This requires the parent fragment to be a BaseFragment.
        sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        if (menus != null && !menus.isEmpty()) {// if data is available in menu than only set
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier()); // parent subsection
            setAdapter();
            // Read after setAdapter, so it reflects the restored page and indexes the ad-free
            // list.
            menu = menus.get(pager.getCurrentItem());


            showSaveIcon = AppFeedManager.showSaveIcon(menu.getIdentifier());

            imageSave.setOnClickListener(this);
            imageShare.setOnClickListener(this);
            download.setOnClickListener(this);
            offlineAvail.setOnClickListener(this);
            if (!AppUtils.isDeviceInPortraitView()) {
                footer.setVisibility(View.GONE);
            }


            openDefaultSectionHandling();
        }


        return view;
    }

    /**
     * When the pager settles, the centered card is set to full size and the next card to 0.8. This
     * clears any partial scale left by the last onPageScrolled call.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {

            CarouselItemFragment prevFragment = (CarouselItemFragment) ((CarouselFragmentAdapter) pager.getAdapter()).getRegisteredFragment(
                    pager.getCurrentItem()
            );

            if (prevFragment != null) {
                prevFragment.scaleImage(1f);
            }
            if (pager.getCurrentItem() + 1 < pager.getAdapter().getCount()) {
                CarouselItemFragment nextFragment = (CarouselItemFragment) ((CarouselFragmentAdapter) pager.getAdapter()).getRegisteredFragment(
                        pager.getCurrentItem() + 1
                );
                if (nextFragment != null) {
                    nextFragment.scaleImage(0.8f);
                }
            }


        }
    }

    /**
     * Runs on every scroll frame. In portrait it refreshes the banner and CTA. It scales the two
     * visible cards and rebuilds the footer for the current item.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        if (AppUtils.isDeviceInPortraitView()) {

            // Every branch of the loop body ends in break, so only the first listed item decides
            // the banner and the CTA.
            for (Menu menu : menus) {
                if ("ad".equalsIgnoreCase(menu.getType()) && "header".equalsIgnoreCase(menu.getType())) {
                    continue;
                }

                Menu parent = AppFeedManager.getParent(menu.getIdentifier()); //sub section
                bannerMenu = parent;
                if (parent.getBannerId() != null) {
                    ((MainActivity) getParentFragment().getActivity()).showBanner(sectionIdentifier, parent);
                } else {
                    ((MainActivity) getParentFragment().getActivity()).hideBanner(sectionIdentifier);
                }

                // For a feed item the CTA is the item's parent. For a menu, pdf or apdf item the
                // CTA is the current page's item, and only when it passes the save-icon check;
                // otherwise the CTA is hidden.
                if (!"menu".equalsIgnoreCase(menu.getType()) && !"pdf".equalsIgnoreCase(menu.getType()) && !"apdf".equalsIgnoreCase(menu.getType())) {
                    ctaMenu = AppFeedManager.getParent(menu.getIdentifier()); // parent section
                    ((MainActivity) getParentFragment().getActivity()).handleCta(ctaMenu, sectionIdentifier);
                    break;
                } else {
                    Menu item = menus.get(pager.getCurrentItem());
                    showSaveIcon = AppFeedManager.showSaveIcon(item.getIdentifier());
                    if (showSaveIcon) {
                        ctaMenu = item;
                        bannerMenu = item;
                        ((MainActivity) getParentFragment().getActivity()).handleCta(item, sectionIdentifier);
                    } else {
                        ((MainActivity) getParentFragment().getActivity()).hideCta(sectionIdentifier);

                    }
                    break;

                }
            }

        } else {
            ((MainActivity) getParentFragment().getActivity()).hideCta(sectionIdentifier);
            footer.setVisibility(View.GONE);

        }


        CarouselItemFragment prevFragment = (CarouselItemFragment) ((CarouselFragmentAdapter) pager.getAdapter()).getRegisteredFragment(position);

        // The card leaving the center shrinks as the offset grows. With offset 0.5, scale = 1 -
        // 0.2 * 0.5 = 0.9, and with offset 1.0 it reaches 0.8.
        float scaleValue = 1 - MIN_SCALE * positionOffset;

        if (prevFragment != null) {
            prevFragment.scaleImage(scaleValue);
        }
        if (position + 1 < pager.getAdapter().getCount()) {
            CarouselItemFragment nextFragment = (CarouselItemFragment) ((CarouselFragmentAdapter) pager.getAdapter()).getRegisteredFragment(
                    position + 1
            );

            // The incoming card grows in step with the outgoing one. With offset 0.5, scale = 0.2
            // * 0.5 + 0.8 = 0.9, so both cards match midway through the swipe.
            scaleValue = MIN_SCALE * positionOffset + 0.8f;

            if (nextFragment != null) {
                nextFragment.scaleImage(scaleValue);
            }


        }
        articleText.setText(menus.get(pager.getCurrentItem()).getTitle());
        String type = menus.get(pager.getCurrentItem()).getType();
        //for deep link non of the options will be available
        if ("deeplink".equalsIgnoreCase(type)) {
            imageSave.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
            offlineAvail.setVisibility(View.GONE);
            downloadingForOffline.setVisibility(View.GONE);
            imageShare.setVisibility(View.GONE);

        } else {
            imageShare.setVisibility(View.VISIBLE);
            if ("header".equalsIgnoreCase(type)) {
                imageShare.setVisibility(View.GONE);
            } else {
                imageShare.setVisibility(View.VISIBLE);
            }
            if ("menu".equalsIgnoreCase(type) || "ad".equalsIgnoreCase(type) || "header".equalsIgnoreCase(type) || "pdf".equalsIgnoreCase(type)
                    || "apdf".equalsIgnoreCase(type) || "fake".equalsIgnoreCase(type) || ("live".equalsIgnoreCase(type))
                    ) {
                // Download applies only when the item allows it and has something to fetch: a menu
                // with an hpub URL, any pdf or apdf, or any item with a download URL. Otherwise
                // all download controls are hidden.
                if (menus.get(pager.getCurrentItem()).isShowDownload() && (("menu".equalsIgnoreCase(type) && menus.get(pager.getCurrentItem()).getHpubUrl() != null)
                        || ("pdf".equalsIgnoreCase(type)) || ("apdf".equalsIgnoreCase(type)) || menus.get(pager.getCurrentItem()).getDownloadUrl() != null)) {
                    if (!((MainActivity) getParentFragment().getActivity()).isLocked(menus.get(pager.getCurrentItem()))) {
                        // An item with an entry in progressMap is mid-download, so only the
                        // progress label shows, set to the stored percentage.
                        if (AppFeedManager.progressMap != null && !(AppFeedManager.progressMap.isEmpty())
                                && AppFeedManager.progressMap.containsKey(menus.get(pager.getCurrentItem()).getIdentifier())) {
                            imageSave.setVisibility(View.GONE);
                            download.setVisibility(View.GONE);
                            offlineAvail.setVisibility(View.GONE);
                            downloadingForOffline.setVisibility(View.VISIBLE);
                            if (menu != null && progressBar != null) {
                                int progress = AppFeedManager.progressMap.get(menus.get(pager.getCurrentItem()).getIdentifier());
                                progressBar.setProgress(progress);
                            }

                        } else {
                            imageSave.setVisibility(View.GONE);
                            download.setVisibility(View.VISIBLE);
                            Menu menu = menus.get(pager.getCurrentItem());

                            Book bookforSingle = AppUtils.getBookforSingle(FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier()).getAbsolutePath());
                            File folder = null;
                            File[] listFile = null;
                            // The offline check uses "Pdfs/<id>.pdf" for pdf and apdf items. Items
                            // with a download URL need a non-empty "Hpubs/<id>" folder. Other
                            // items need the first chapter file named in the book read from that
                            // folder.
                            if ("pdf".equalsIgnoreCase(menu.getType()) || "apdf".equalsIgnoreCase(menu.getType())) {
                                String path = FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath();
                                folder = new File(path, "/" + menu.getIdentifier() + ".pdf");
                            } else {
                                if (!TextUtils.isEmpty(menu.getDownloadUrl())) {
                                    String path = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier()).getAbsolutePath();
                                    listFile = new File(path).listFiles();
                                } else if (bookforSingle != null && bookforSingle.getChapters() != null && !bookforSingle.getChapters().isEmpty()) {
                                    String cntntUrl = bookforSingle.getChapters().get(0).getUrl();
                                    String folderPath = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier()).getAbsolutePath();
                                    folder = new File(folderPath + "/" + cntntUrl);
                                }
                            }
                            // Found on disk means the offline badge replaces the download button.
                            // Otherwise the download button stays. The save icon is hidden in both
                            // cases.
                            if ((folder != null && folder.exists()) || (listFile != null && listFile.length > 0)) {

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
                        // in case of lock disable download and its allied operations
                        imageSave.setVisibility(View.GONE);
                        download.setVisibility(View.GONE);
                        offlineAvail.setVisibility(View.GONE);
                        downloadingForOffline.setVisibility(View.GONE);

                    }

                } else {
                    imageSave.setVisibility(View.GONE);
                    download.setVisibility(View.GONE);
                    offlineAvail.setVisibility(View.GONE);
                    downloadingForOffline.setVisibility(View.GONE);
                }
            } else {
                // savable article types
                imageSave.setVisibility(View.VISIBLE);
                download.setVisibility(View.GONE);
                offlineAvail.setVisibility(View.GONE);
                downloadingForOffline.setVisibility(View.GONE);
                handleSaveIcon(menus.get(pager.getCurrentItem()));
            }
        }

    }


    /**
     * Stores the new page against the parent id in MainActivity. setAdapter reads it back to
     * reopen at the same page.
     */
    @Override
    public void onPageSelected(int position) {

        if (parent != null) {
            ((MainActivity) getParentFragment().getActivity()).UpdateCarouselPosition(parent.getIdentifier(), position);
        }

    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    /**
     * Updates the footer from AppFeedManager.progressMap for the current item. It expects the map
     * to be non-null and the view to exist.
     */
    public void onProgressUpdate() {


        Menu item = menus.get(pager.getCurrentItem());

        // A non-empty map with no entry for this item only resets the bar. The footer controls are
        // left as they were.
        if (!(AppFeedManager.progressMap.isEmpty())) {
            if (AppFeedManager.progressMap.containsKey(item.getIdentifier())) {
                int progress = AppFeedManager.progressMap.get(item.getIdentifier()).intValue();
                progressBar.setProgress(progress);
                downloadingForOffline.setVisibility(View.VISIBLE);
                imageSave.setVisibility(View.GONE);
                download.setVisibility(View.GONE);

                offlineAvail.setVisibility(View.GONE);

                // Progress of 99 or more counts as finished. The bar resets, the offline badge
                // shows and the entry is removed, so the next call falls to the disk checks.
                if (progressBar.getProgress() >= 99) {
                    progressBar.setProgress(0);
                    offlineAvail.setVisibility(View.VISIBLE);
                    downloadingForOffline.setVisibility(View.GONE);
                    download.setVisibility(View.GONE);
                    imageSave.setVisibility(View.GONE);
                    AppFeedManager.progressMap.remove(item.getIdentifier());
                }
            } else {
                progressBar.setProgress(0);
            }


        } else {
            // With no downloads tracked, the footer is switched to offline only when the item's
            // file is found on disk. Nothing here turns the offline badge off.
            progressBar.setProgress(0);

            if ("pdf".equalsIgnoreCase(item.getType()) || "apdf".equalsIgnoreCase(item.getType())) {
                File folder;
                String path = FileManager.getFolderOnExternalDirectory("Pdfs/" + item.getIdentifier()).getAbsolutePath();
                path = path + ".pdf";
                folder = new File(path);
                if (folder.exists()) {
                    offlineAvail.setVisibility(View.VISIBLE);
                    downloadingForOffline.setVisibility(View.GONE);
                    download.setVisibility(View.GONE);
                    imageSave.setVisibility(View.GONE);
                }
            } else {
                // hpub content counts as present when the first chapter file from the book in
                // "Hpubs/<id>" exists. A missing book or an empty chapter list leaves the footer
                // unchanged.
                Book bookObj = AppUtils.getBookforSingle(FileManager.getFolderOnExternalDirectory("Hpubs/" + item.getIdentifier()).getAbsolutePath());
                if (bookObj != null && bookObj.getChapters() != null && !bookObj.getChapters().isEmpty()) {
                    String cntntUrl = bookObj.getChapters().get(0).getUrl();
                    String folderPath = FileManager.getFolderOnExternalDirectory("Hpubs/" + item.getIdentifier()).getAbsolutePath();
                    File folder = new File(folderPath + "/" + cntntUrl);
                    if (folder.exists()) {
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
     * Each MainActivity call is guarded because the parent fragment or its activity may be gone.
     * After section-level events, the CTA and banner are picked for the current item using the
     * same break-on-first-item loop as onPageScrolled.
     */
    @Override
    public void onResume() {
        if (getParentFragment() != null && getParentFragment().getActivity() != null)
            ((MainActivity) getParentFragment().getActivity()).endTimedEvent(sectionIdentifier);
        if(getParentFragment() != null &&  getParentFragment().getActivity() != null)
            ((MainActivity) getParentFragment().getActivity()).handleBackButton(sectionIdentifier, menus);
        if(getParentFragment() != null &&  getParentFragment().getActivity() != null)
            ((MainActivity) getParentFragment().getActivity()).expandToolbar(sectionIdentifier);



        CachingManager.getSections().get(sectionIdentifier).getTitle();
        if (this.parent != null) {
            if (getParentFragment() != null &&  getParentFragment().getActivity() != null)
            {
                ((MainActivity) getParentFragment().getActivity()).screenLogEvent(this.parent, sectionIdentifier);
            }
        }
        if (menus != null && !menus.isEmpty()) {

            if (menus != null && !menus.isEmpty()) {

                // A feed-open event with the parent menu is logged only while the stored metering
                // category info is empty. A second feed-open event with the parent's title is
                // logged whenever the first item is not a menu.
                if (isFeedOpen(menus)) {

                    if (this.parent != null && TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo())) {

                        if (getParentFragment() != null &&  getParentFragment().getActivity() != null)
                            ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(this.parent, sectionIdentifier);
                    }

                }

                if (menus.get(0) != null && !"menu".equalsIgnoreCase(menus.get(0).getType())) {
                    if (this.parent != null) {

                        if (getParentFragment() != null &&  getParentFragment().getActivity() != null)
                            ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(this.parent.getTitle(), sectionIdentifier);
                    }

                }

            }

            menu = menus.get(pager.getCurrentItem());
            // The toolbar title comes from the current item's parent. A null parent skips it.
            Menu parent = AppFeedManager.getParent(menu.getIdentifier());
            if (getParentFragment() != null &&  getParentFragment().getActivity() != null && parent != null)
                ((MainActivity) getParentFragment().getActivity()).setTitle(parent.getTitle(), sectionIdentifier); // parent's title
            showSaveIcon = AppFeedManager.showSaveIcon(menu.getIdentifier());



            for (Menu section : menus) {
                if ("ad".equalsIgnoreCase(section.getType()) && "header".equalsIgnoreCase(section.getType())) {
                    continue;
                }
                Menu parent1 = AppFeedManager.getParent(section.getIdentifier()); // section parent that is subSection

                if ("menu".equalsIgnoreCase(section.getType()) || "pdf".equalsIgnoreCase(section.getType()) || "apdf".equalsIgnoreCase(section.getType())) {
                    // Sections, pdf and apdf items use the page MainActivity stored for their
                    // parent as an index into menus. The CTA is shown for the item there only when
                    // the save-icon check passes.
                    int pos = ((MainActivity) getParentFragment().getActivity()).getCarouselFragmentPosition(parent1.getIdentifier()); // get actual postion index from map
                    Menu item = menus.get(pos);
                    bannerMenu = item;
                    if (AppUtils.isDeviceInPortraitView()) {

                        if (parent1.getBannerId() != null) {
                            if (getParentFragment() != null &&  getParentFragment().getActivity() != null)
                                ((MainActivity) getParentFragment().getActivity()).showBanner(sectionIdentifier, parent1);
                        } else {
                            if (getParentFragment() != null &&  getParentFragment().getActivity() != null)
                                ((MainActivity) getParentFragment().getActivity()).hideBanner(sectionIdentifier);
                        }
                    }

                    showSaveIcon = AppFeedManager.showSaveIcon(item.getIdentifier()); // check save operation
                    if (showSaveIcon) { // if save operation is required
                        if (getParentFragment() != null &&  getParentFragment().getActivity() != null)

                            ((MainActivity) getParentFragment().getActivity()).handleCta(item, sectionIdentifier);
                    } else {
                        if (getParentFragment() != null &&  getParentFragment().getActivity() != null)

                            ((MainActivity) getParentFragment().getActivity()).hideCta(sectionIdentifier);

                    }

                    break;

                } else {
                    if (getParentFragment() != null &&  getParentFragment().getActivity() != null)

                        ((MainActivity) getParentFragment().getActivity()).handleCta(parent1, sectionIdentifier);
                    if (AppUtils.isDeviceInPortraitView()) {
                        bannerMenu=  AppFeedManager.getParent(menus.get(pager.getCurrentItem()).getIdentifier());
                        if(bannerMenu.getBannerId()!=null){
                            if (getParentFragment() != null &&  getParentFragment().getActivity() != null)

                                ((MainActivity) getParentFragment().getActivity()).showBanner(sectionIdentifier, bannerMenu);

                        }else{
                            if (getParentFragment() != null &&  getParentFragment().getActivity() != null)

                                ((MainActivity) getParentFragment().getActivity()).hideBanner(sectionIdentifier);
                        }

                    }

                    break;
                }
            }

        } else {// if section doesn't contain any data
            if (getParentFragment() != null &&  getParentFragment().getActivity() != null)
                ((MainActivity) getParentFragment().getActivity()).hideCta(sectionIdentifier);
        }

        super.onResume();

    }


    /**
     * The time-in-feed event is ended only for feeds, matching where onResume logs feed opens. The
     * "FeedOpen" timed event is ended in every case.
     */
    @Override
    public void onStop() {
        if (isFeedOpen(menus)) {
            MParticleHandler.endTimeInFeedEvent();
        }
        MParticleHandler.endTimedEvent("FeedOpen");
        super.onStop();
    }

    /**
     * The parent pager calls this when the page's visibility changes. On becoming visible it
     * re-runs default-section handling and refreshes the save icon. menus is only filled in
     * onCreateView, so the empty-list return keeps the pager untouched before the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (menus != null && !menus.isEmpty())
                openDefaultSectionHandling();
            if (menus == null || menus.isEmpty()) {
                return;
            }
            // refresh the save icon for the current item
            this.menu = menus.get(pager.getCurrentItem());
            this.isVisibleToUser = isVisibleToUser;
            if (this.isVisibleToUser) {
                handleSaveIcon(this.menu);
            }

        }

    }

}

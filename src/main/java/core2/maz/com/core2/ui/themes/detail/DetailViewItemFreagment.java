/*
 * Shows one feed item from a list passed in the fragment arguments: its image, title, subtitle,
 * summary, a read-progress bar and save, share, download and offline controls. Which controls
 * appear depends on the item type, its lock state and whether its files are on external storage.
 * Every click goes through onClick, which saves, downloads, deletes, shares or opens the item.
 * Opening an item dispatches by type to MainActivity.handleClickEvent or to the grandparent
 * BaseFragment; custom URLs first pass metering and deeplink handling. The fragment shares static
 * state with other code: AppFeedManager.progressMap holds download percentages by identifier,
 * alongside the CachingManager save list and the PersistentManager save-all string. onCreateView
 * must run before any other method, because it reads the arguments and binds every view they use.
 */
package core2.maz.com.core2.ui.themes.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.api.responsemodel.Book;
import core2.maz.com.core2.features.usersync.RememberSpot;
import core2.maz.com.core2.ui.fragments.AbstractBaseFragment;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.asynctasks.DownloadZipAynkTask;
import core2.maz.com.core2.utills.asynctasks.HandleSaveAsynkTask;
import core2.maz.com.core2.utills.ImageCoverHandler;
import core2.maz.com.core2.utills.UiUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the click listener itself, so the icons and the article image all route through
 * onClick. It also overrides the deeplink and menu-item callbacks declared by
 * AbstractBaseFragment.
 */
public class DetailViewItemFreagment extends AbstractBaseFragment implements View.OnClickListener {


    /**
     * UI Variables Declartion
     */
    private MazImageView articleImage;
    /**
     * Switched between the filled and outline save drawables by handleSaveAction and
     * handleSaveStatus.
     */
    public ImageView saveIcon;
    private ImageView shareIcon, download, playIcon;
    private TextView downloadingForOffline, tvtitle, subTitle, description;
    private LinearLayout offlineContainer;
    private ProgressBar progressBar;
    /**
     * Other Variables Declaration
     */
    private ArrayList<Menu> menus;
    /**
     * Passed unchanged to the grandparent BaseFragment when a menu item replaces the section.
     */
    private int sectionIdentifier;
    /**
     * Display width in pixels, set by getScreenWidth; setData scales it by the remembered read
     * percentage to size the rememberSpot bar.
     */
    private int maxWidth;
    /**
     * Y position of the last ACTION_DOWN on the image; both touch listeners share it to measure
     * vertical travel.
     */
    private float starty;
    /**
     * Width from the display metrics, used to choose the best-sized image URL.
     */
    private int imageWidth;
    /**
     * Largest vertical travel, in pixels, between down and up that still counts as a tap; a move
     * of 20 or more is not treated as a click.
     */
    private float delta = 20f;
    /**
     * Index of this item in menus; nearly every handler reads menus.get(position), so it must be
     * in range.
     */
    public int position;
    /**
     * Thin bar whose width shows how far the item was read.
     */
    private View rememberSpot;
    /**
     * Passed unchanged to the grandparent BaseFragment when a section is replaced.
     */
    private String fragmentIdentifier;
    /**
     * Set from AppFeedManager.showSaveIcon for this item's identifier.
     */
    private boolean showSaveICon;

    LinearLayout bottomContainer;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The arguments must carry the serializable "menu" list, "fragmentIdentifier",
        // "sectionIdentifier" and "position"; getArguments() is used without a null check.
        View view = inflater.inflate(R.layout.details_view_items, container, false);
        // The cast requires the hosting activity to be a MainActivity.
        imageWidth = AppUtils.getDisplayMetrics((MainActivity) getContext()).widthPixels;
        menus = (ArrayList) getArguments().getSerializable("menu");
        fragmentIdentifier = getArguments().getString("fragmentIdentifier");
        sectionIdentifier = getArguments().getInt("sectionIdentifier");
        position = getArguments().getInt("position");
        tvtitle = (TextView) view.findViewById(R.id.textViewTitle);
        subTitle = (TextView) view.findViewById(R.id.textViewSubTitle);
        description = (TextView) view.findViewById(R.id.textViewDescription);
        articleImage = (MazImageView) view.findViewById(R.id.articalImage);
        bottomContainer = (LinearLayout) view.findViewById(R.id.bottomContainer);


        saveIcon = (ImageView) view.findViewById(R.id.imageSaved);
        shareIcon = (ImageView) view.findViewById(R.id.imageShare);
        playIcon = (ImageView) view.findViewById(R.id.imagePlay);
        offlineContainer = (LinearLayout) view.findViewById(R.id.offlineAvail);
        downloadingForOffline = (TextView) view.findViewById(R.id.downloadingForOffline);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        download = (ImageView) view.findViewById(R.id.imageViewDownload);

        showSaveICon = AppFeedManager.showSaveIcon(menus.get(position).getIdentifier());
        rememberSpot = view.findViewById(R.id.rememberSpot);
        // Color.parseColor throws IllegalArgumentException if the feed's secondary color is not a
        // valid color string.
        rememberSpot.setBackgroundColor(Color.parseColor(CachingManager.getAppFeed().getSecondaryColor()));
        // When this AppConstants check is true, the bar is black and the save and share icons are
        // tinted black by multiplication.
        if (AppConstants.isBloomberg()) {
            rememberSpot.setBackgroundColor(Color.parseColor("#000000"));
            saveIcon.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.MULTIPLY);
            shareIcon.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.MULTIPLY);
        }
        // Must run before setData, which reads maxWidth.
        getScreenWidth();
        // The play overlay appears only for type "vid", compared ignoring case.
        if ("vid".equalsIgnoreCase(menus.get(position).getType())){
            playIcon.setVisibility(View.VISIBLE);
        }else {
            playIcon.setVisibility(View.GONE);
        }

        String menuType = menus.get(position).getType();
        // Deeplink and header items cannot be shared.
        if ("deeplink".equalsIgnoreCase(menuType) || "header".equalsIgnoreCase(menuType)) {
            shareIcon.setVisibility(View.GONE);
        } else {
            shareIcon.setVisibility(View.VISIBLE);
        }

        // Menu, ad, header, pdf, apdf, fake and deeplink items get download and offline controls
        // instead of the save icon; every other type takes the else branch, which shows save.
        if ("menu".equalsIgnoreCase(menuType) || "ad".equalsIgnoreCase(menuType) || "header".equalsIgnoreCase(menuType) || "pdf".equalsIgnoreCase(menuType) || "apdf".equalsIgnoreCase(menuType) || "fake".equalsIgnoreCase(menuType) || "deeplink".equalsIgnoreCase(menuType)) {
            // Download controls apply only when all three hold. The item allows download. It has a
            // source: a menu needs an hpub URL, pdf and apdf always qualify, otherwise a download
            // URL is needed. The MainActivity of the parent fragment reports it unlocked.
            if (menus.get(position).isShowDownload() && (((("menu".equalsIgnoreCase(menuType) && menus.get(position).getHpubUrl() != null) || "pdf".equalsIgnoreCase(menuType) || "apdf".equalsIgnoreCase(menuType) || menus.get(position).getDownloadUrl() != null)))
                    && (!((MainActivity) getParentFragment().getActivity()).isLocked(menus.get(position)))) {
                // A key in progressMap means a download of this item is running; the bar is set to
                // its stored percentage.
                if (AppFeedManager.progressMap != null && !AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menus.get(position).getIdentifier())) {
                    saveIcon.setVisibility(View.GONE);
                    download.setVisibility(View.GONE);
                    offlineContainer.setVisibility(View.GONE);
                    if (menus.get(position) != null && progressBar != null) {
                        progressBar.setProgress(AppFeedManager.progressMap.get(menus.get(position).getIdentifier()));
                    }
                }
                // The visibility chosen above is then overwritten: the branch below picks between
                // the offline badge and the download button from what is on disk.
                saveIcon.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
                Menu menuClicked = menus.get(position);
                // Parses a book from the item's Hpubs folder; it may be null when nothing was
                // downloaded.
                Book book = AppUtils.getBookforSingle(FileManager.getFolderOnExternalDirectory("Hpubs/" + menuClicked.getIdentifier()).getAbsolutePath());
                File filePath = null;
                File[] files = null;
                // PDFs live at Pdfs/<identifier>.pdf; for identifier "abc" the check is
                // ".../Pdfs/abc.pdf".
                if ("pdf".equalsIgnoreCase(menuClicked.getType()) || "apdf".equalsIgnoreCase(menuClicked.getType())) {
                    String pdfName = FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath();
                    filePath = new File(pdfName, "/" + menuClicked.getIdentifier() + ".pdf");
                } else {
                    // With a download URL, any file in Hpubs/<identifier> counts as downloaded;
                    // listFiles returns null when the folder does not exist, and the check below
                    // handles that.
                    if (!TextUtils.isEmpty(menuClicked.getDownloadUrl())) {
                        String pdfName = FileManager.getFolderOnExternalDirectory("Hpubs/" + menuClicked.getIdentifier()).getAbsolutePath();
                        files = new File(pdfName).listFiles();
                    } else if (book != null && book.getChapters() != null && !book.getChapters().isEmpty()) {
                        String url = book.getChapters().get(0).getUrl();
                        String pdfName = FileManager.getFolderOnExternalDirectory("Hpubs/" + menuClicked.getIdentifier()).getAbsolutePath();
                        filePath = new File(pdfName + "/" + url);
                    }
                }
                // Shows the offline badge when the expected file exists or the folder holds at
                // least one file; otherwise shows the download button.
                if ((filePath != null && filePath.exists()) || (files != null && files.length > 0)) {
                    offlineContainer.setVisibility(View.VISIBLE);
                    download.setVisibility(View.GONE);
                    saveIcon.setVisibility(View.GONE);
                    downloadingForOffline.setVisibility(View.GONE);
                } else {
                    saveIcon.setVisibility(View.GONE);
                    download.setVisibility(View.VISIBLE);
                    offlineContainer.setVisibility(View.GONE);
                    downloadingForOffline.setVisibility(View.GONE);
                }
            } else {
                saveIcon.setVisibility(View.GONE);
                download.setVisibility(View.GONE);
                offlineContainer.setVisibility(View.GONE);
                downloadingForOffline.setVisibility(View.GONE);
            }
        } else {
            // All other types show the save icon in its current saved or unsaved state.
            saveIcon.setVisibility(View.VISIBLE);
            handleSaveStatus(menus.get(position).getIdentifier());
        }

        // Live items never show the save icon, whatever was decided above.
        if ("live".equalsIgnoreCase(menus.get(position).getType())) {
            saveIcon.setVisibility(View.GONE);
        }

        saveIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        download.setOnClickListener(this);
        offlineContainer.setOnClickListener(this);
        if (menus != null && !menus.isEmpty()) {
            setData();
        }
        // Tap detection. ACTION_DOWN returns true so that the view also receives ACTION_UP. On
        // release, travel under delta calls onClick with the image. The image id matches none of
        // the cases, so it opens the item. Example: down at y=100 and up at y=112 gives 12 < 20, a
        // tap; up at y=130 gives 30 and returns false.
        articleImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        starty = event.getY();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        float endy = event.getY();
                        float ydif = Math.abs(starty - endy);
                        if (ydif < delta) {
                            onClick(v);
                            return true;
                        }
                    }
                }
                return false;

            }
        });
        // May replace this touch listener or remove it when the item is unavailable offline.
        checkForOffline(view, menus.get(position).getIdentifier(), menus.get(position).getType());
        return view;
    }

    private void getScreenWidth() {
        // Reads the default display size through the activity's window manager, so the fragment
        // must be attached.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        maxWidth = size.x;

    }

    private void setData() {

        Menu menu = menus.get(position);
        // Chooses among the item's image sizes for the current display width, falling back to the
        // main image.
        String bestImageUrl = ImageCoverHandler.getBestImageUrl(menu.getSizes(), imageWidth, menu.getImage());
        Context context = getContext();
        // Loads the image only while a context exists.
        if (context != null) {
            ImageCoverHandler.loadImage(menu.getImage(), bestImageUrl, articleImage);
        }
        // An empty title, subtitle or summary leaves the text from the layout in place.
        if (!TextUtils.isEmpty(menu.getTitle())) {
            tvtitle.setText(menu.getTitle());
        }
        if (!TextUtils.isEmpty(menu.getSubtitle())) {
            subTitle.setText(menu.getSubtitle());
        }

        if (!TextUtils.isEmpty(menu.getSummary())) {
            description.setText(menu.getSummary());
        }


        // Menu items hide the bar. For the others, width is maxWidth times the remembered fraction
        // and height is 2dp; for example 1080 × 0.25 gives 270 px.
        if (!"menu".equalsIgnoreCase(menu.getType())) {
            float percentage = RememberSpot.getInstance(getActivity()).getPercentage(menu);
            int width = (int) (maxWidth * percentage);
            rememberSpot.setVisibility(View.VISIBLE);
            rememberSpot.setBackgroundColor(Color.parseColor(CachingManager.getAppFeed().getSecondaryColor()));
            if (AppConstants.isBloomberg()) {
                rememberSpot.setBackgroundColor(Color.parseColor("#000000"));
            }
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    width, (int) AppUtils.dipToPixels(getContext(), 2));
            rememberSpot.setLayoutParams(param);
        } else {
            rememberSpot.setVisibility(View.GONE);
        }
    }


    /**
     * For non-menu items the lock is checked on the parent menu, for menu items on the item
     * itself. When metering exists the lock is not consulted: the user needs internet, a login and
     * a metering allowance. Otherwise the item must be unlocked, online and logged in. When not
     * logged in, launchLoginActivity receives the position and identifier.
     */
    public void onSavedIconClickEvent(final Menu menu, final int position) {

        Menu parent = AppFeedManager.getParent(menu.getIdentifier());

        final boolean isLocked = !"menu".equalsIgnoreCase(menu.getType()) ? ((MainActivity) getActivity()).isLocked(parent) : ((MainActivity) getActivity()).isLocked(menu);

        if (MeteringManager.isMeteringExist()) {

            if (AppUtils.isInternetAvailableOnDevice()) {
                if (PersistentManager.isUserAuthenticationDone()) {
                    if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, menu.getIdentifier())) {
                        handleSaveAction(menu);
                    } else {
                        UiUtil.showAlertDialog((MainActivity) getActivity(), getActivity().getString(R.string.feed_locked_save_msg), false);
                    }
                } else {
                    ((MainActivity) getActivity()).launchLoginActivity(position, "shave_click", menu.getIdentifier(), "");
                }
            } else {
                UiUtil.showAlertDialog((MainActivity) getActivity(), getString(R.string.no_internet_msg), false);
            }


        } else {
            if (!isLocked) {
                if (AppUtils.isInternetAvailableOnDevice()) {
                    if (PersistentManager.isUserAuthenticationDone()) {
                        handleSaveAction(menu);
                    } else {
                        ((MainActivity) getActivity()).launchLoginActivity(position, "shave_click", menu.getIdentifier(), "");
                    }
                } else {
                    UiUtil.showAlertDialog((MainActivity) getActivity(), getActivity().getString(R.string.no_internet_msg), false);
                }
            } else {
                UiUtil.showAlertDialog(getActivity(), getActivity().getString(R.string.feed_locked_save_msg), false);
            }

        }
    }

    /**
     * Any view id outside the four listed cases, including the article image passed from the touch
     * listener, opens the item.
     */
    @Override
    public void onClick(final View v) {
        Menu menuClicked = menus.get(position);
        switch (v.getId()) {
            case R.id.imageSaved:
                onSavedIconClickEvent(menuClicked, position);
                break;
            case R.id.imageViewDownload:
                handleDownload();
                break;
            case R.id.offlineAvail:
                deleteDownload();
                break;
            case R.id.imageShare:
                MainActivity activity = (MainActivity) getActivity();
                activity.shareFeature(menuClicked, getActivity());
                break;
            default:

                onRowClickedEvent(menuClicked, position);
                break;
        }
    }

    /**
     * Deeplink items, matched case-sensitively, go to MainActivity. Items without a custom URL
     * open through selectItem. With metering, a locked item with a custom URL opens only when
     * isMeteringConditionVerify returns true; unlocked items, or those without metering, open
     * directly.
     */
    public void onRowClickedEvent(final Menu menu, final int position) {
        if ("deeplink".equals(menu.getType())) {
            ((MainActivity) getActivity()).deepLinkHandlingForHPub(menu, position, getActivity());
        } else {
            if (menu.getCustomUrl() == null) {
                selectItem(menu, position);
            } else {
                if (MeteringManager.isMeteringExist()) {
                    boolean isLocked = ((MainActivity) getActivity()).isLocked(menu);
                    if (isLocked) {
                        boolean isMeteringLeft = ((MainActivity) getActivity()).isMeteringConditionVerify(menu.getIdentifier(), position, "", "deep_link_other_event_type", "", true);
                        if (isMeteringLeft) {
                            finalEndCaseHandling(menu);
                        }

                    } else {
                        finalEndCaseHandling(menu);
                    }
                } else {
                    finalEndCaseHandling(menu);
                }


            }
        }
    }

    /**
     * Dispatches by type to handleClickEvent with a per-group code: 10 for gallery, article, video
     * and hpub; 20 for pdf and apdf; 40 for image; 30 for vid, live and fake. Menu items replace
     * the section instead. Types matching no branch do nothing.
     */
    private void selectItem(final Menu currDeeplinkMenu, final int position) {
        if ("gallery".equals(currDeeplinkMenu.getType()) || "article".equalsIgnoreCase(currDeeplinkMenu.getType()) || "video".equals(currDeeplinkMenu.getType()) || "hpub".equals(currDeeplinkMenu.getType())) {
            ((MainActivity) getActivity()).handleClickEvent(currDeeplinkMenu.getIdentifier(), (MainActivity) getActivity(), menus, position, 10, "", false, false, true, null, "row_click", true);

        } else if ("pdf".equalsIgnoreCase(currDeeplinkMenu.getType()) || "apdf".equalsIgnoreCase(currDeeplinkMenu.getType())) {
            ((MainActivity) getActivity()).handleClickEvent(currDeeplinkMenu.getIdentifier(), (MainActivity) getActivity(), menus, position, 20, "", false, false, true, null, "row_click", true);

        } else if ("menu".equals(currDeeplinkMenu.getType())) {
            // A last-viewed menu with a stored URL resumes there and stops; without a stored URL
            // it falls through to normal opening.
            if (currDeeplinkMenu.isLastViewed()) {
                AppConstants.currDeeplinkMenu = currDeeplinkMenu;
                String deeplinkUrl = AppUtils.getLastViewedUrl(getActivity(), currDeeplinkMenu.getIdentifier());
                if (deeplinkUrl != null) {
                    AppUtils.handleDeeplink((MainActivity) getActivity(), deeplinkUrl);
                    return;
                }
            }
            // Non-empty sub-menus replace the grandparent section with that list. With no
            // sub-menus, a "module" layout replaces it with the menu itself; otherwise nothing
            // opens.
            ArrayList<Menu> subMenus = AppFeedManager.getMenus(currDeeplinkMenu.getIdentifier());
            String menuTitle = currDeeplinkMenu.getTitle();
            if (subMenus != null && !subMenus.isEmpty()) {
                BaseFragment parentFrag = (BaseFragment) getParentFragment().getParentFragment();
                parentFrag.replaceFragment(menuTitle, sectionIdentifier, subMenus, fragmentIdentifier, currDeeplinkMenu.getIdentifier());
            } else if (currDeeplinkMenu.getLayout().equalsIgnoreCase("module")) {
                BaseFragment parentFrag = (BaseFragment) getParentFragment().getParentFragment();
                parentFrag.replaceFragment(menuTitle, sectionIdentifier, subMenus, fragmentIdentifier, currDeeplinkMenu, (MainActivity) getActivity());
            }
        } else if ("image".equals(currDeeplinkMenu.getType())) {
            ((MainActivity) getActivity()).handleClickEvent(currDeeplinkMenu.getIdentifier(), (MainActivity) getActivity(), menus, position, 40, "", false, false, true, null, "row_click", true);

        } else if ("vid".equals(currDeeplinkMenu.getType()) || "live".equalsIgnoreCase(currDeeplinkMenu.getType()) || "fake".equalsIgnoreCase(currDeeplinkMenu.getType())) {
            ((MainActivity) getActivity()).handleClickEvent(currDeeplinkMenu.getIdentifier(), (MainActivity) getActivity(), menus, position, 30, "", false, false, true, null, "row_click", true);
        }
    }


    /**
     * Syncs the row with the shared progress map and needs onCreateView to have run. While the
     * identifier is present, the progress bar and "downloading" label replace the other controls.
     * At 99 or more the download is treated as done: the offline badge shows and the entry is
     * removed from the shared map, so the next call takes the else branch.
     */
    public void refreshItem() {
        if (isAdded() && AppFeedManager.progressMap != null && !AppFeedManager.progressMap.isEmpty() && menus != null && !menus.isEmpty()) {
            if (AppFeedManager.progressMap.containsKey(menus.get(position).getIdentifier())) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(AppFeedManager.progressMap.get(menus.get(position).getIdentifier()));
                downloadingForOffline.setVisibility(View.VISIBLE);
                saveIcon.setVisibility(View.GONE);
                download.setVisibility(View.GONE);
                offlineContainer.setVisibility(View.GONE);
                rememberSpot.setVisibility(View.GONE);
                if (progressBar.getProgress() >= 99) {
                    progressBar.setProgress(0);
                    offlineContainer.setVisibility(View.VISIBLE);
                    downloadingForOffline.setVisibility(View.GONE);
                    download.setVisibility(View.GONE);
                    saveIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    rememberSpot.setVisibility(View.VISIBLE);
                    AppFeedManager.progressMap.remove(menus.get(position).getIdentifier());
                }
            } else {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                rememberSpot.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * An existing PDF for the item enables everything and returns. Next, a non-empty Hpubs folder
     * for the parent menu enables the whole row. Otherwise hpub items are enabled when stored
     * locally and dimmed when offline. Other items are dimmed when offline, unsaved and not a
     * menu; in every remaining case they are re-enabled with the tap listener.
     */
    public void checkForOffline(final View view, final String menuid, final String itemType) {
        Menu menu = AppFeedManager.getParent(menuid);
        if ("pdf".equalsIgnoreCase(itemType) || "apdf".equalsIgnoreCase(itemType)) {
            String pdfName = FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath();
            File filePath = new File(pdfName, "/" + menuid + ".pdf");
            if (filePath.exists()) {
                articleImage.setAlpha(1f);
                articleImage.setClickable(true);
                playIcon.setAlpha(1f);
                saveIcon.setClickable(true);
                shareIcon.setClickable(true);
                return;
            }
        }
        // listFiles is dereferenced directly, so the parent's Hpubs folder must resolve to a
        // directory.
        if (menu != null && FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier()).listFiles().length != 0) {
            view.setAlpha(1f);
            view.setClickable(true);
        } else {
            // True when the item's identifier is in the cached save list.
            boolean isAvailOnLocalFreeFeed = CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty() && CachingManager.getSaveList().contains(menuid);
            /**
             * Providing offline support for hpub feeds
             * */
            if ("hpub".equalsIgnoreCase(itemType)) {

                if (AppUtils.isHpubAvailLocally(menuid)) {
                    articleImage.setAlpha(1f);
                    articleImage.setClickable(true);
                    playIcon.setAlpha(1f);
                    saveIcon.setClickable(true);
                    shareIcon.setClickable(true);
                } else if (!AppUtils.isInternetAvailableOnDevice()) {
                    // Dimming also removes the touch listener, so taps on the image stop opening
                    // the item; share stays clickable.
                    articleImage.setAlpha(0.3f);
                    articleImage.setOnTouchListener(null);
                    playIcon.setAlpha(0.3f);
                    saveIcon.setClickable(false);
                    shareIcon.setClickable(true);
                }

            } else if (!AppUtils.isInternetAvailableOnDevice() && !isAvailOnLocalFreeFeed && !"menu".equalsIgnoreCase(itemType)) {
                articleImage.setAlpha(0.3f);
                articleImage.setOnTouchListener(null);
                playIcon.setAlpha(0.3f);
                saveIcon.setClickable(false);
                shareIcon.setClickable(true);
            } else {
                // Reinstalls the same tap rule as onCreateView, in case an earlier call removed
                // the listener.
                articleImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                starty = event.getY();
                                return true;
                            }
                            case MotionEvent.ACTION_UP: {
                                float endy = event.getY();
                                float ydif = Math.abs(starty - endy);
                                if (ydif < delta) {
                                    onClick(v);
                                    return true;
                                }
                            }
                        }
                        return false;

                    }
                });
                articleImage.setAlpha(1f);
                articleImage.setClickable(true);
                playIcon.setAlpha(1f);
                saveIcon.setClickable(true);
                shareIcon.setClickable(true);
            }
        }
    }

    /**
     * Chooses the PDF file for pdf and apdf items, otherwise the item's Hpubs folder, and asks for
     * confirmation before deleting it.
     */
    private void deleteDownload() {
        File filePath = null;
        Menu menu = menus.get(position);

        if ("pdf".equalsIgnoreCase(menu.getType()) || "apdf".equalsIgnoreCase(menu.getType())) {
            filePath = FileManager.getFolderOnExternalDirectory("Pdfs/" + menu.getIdentifier() + ".pdf");
        } else filePath = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier());

        showDialog(filePath, offlineContainer, download, menu.getTitle());

    }

    @Override
    public void onDeepLinkForHPub(String url) {
        // An empty or null URL is ignored.
        if (!TextUtils.isEmpty(url)) {
            AppUtils.handleDeeplink((MainActivity) getContext(), url);
        }

    }

    @Override
    public void onDeepLinkTypeForOther(String eventType, int position) {
        // Negative positions are ignored; otherwise the item at that index goes to
        // finalEndCaseHandling.
        if (position > -1) {
            if (menus != null && menus.size() > 0) {
                finalEndCaseHandling(menus.get(position));
            }
        }
    }


    /**
     * Does nothing in this fragment.
     */
    @Override
    public void onDeepLinkEventType(String eventType) {

    }


    /**
     * Three routes. A last-viewed item with a stored view opens its saved URL, falling back to the
     * custom URL when none is stored. A registered custom-URL type needs a login and then opens
     * through selectItem at the position found by identifier. Anything else opens its custom URL
     * as a deeplink and, for last-viewed items, records the identifier in preferences.
     */
    public void finalEndCaseHandling(Menu menuItem) {
        if (menuItem.isLastViewed() && AppUtils.isLastView((MainActivity) getActivity(), menuItem.getIdentifier())) {
            AppConstants.currDeeplinkMenu = menuItem;
            String deeplinkUrl = AppUtils.getLastViewedUrl(getActivity(), menuItem.getIdentifier());
            if (deeplinkUrl == null) deeplinkUrl = menuItem.getCustomUrl();
            AppUtils.handleDeeplink((MainActivity) getActivity(), deeplinkUrl);
        } else if (((MainActivity) getActivity()).isRegisterTypeCustomUrl(menuItem)) {
            if (PersistentManager.isUserAuthenticationDone()) {
                int newPosition = AppUtils.getPositionByIdentifierForMenus(menus, menuItem.getIdentifier());
                selectItem(menuItem, newPosition);
            } else {
                AppUtils.launchLoginActivity(getActivity(), true, false);
            }
        } else {
            AppConstants.currDeeplinkMenu = menuItem;
            AppUtils.handleDeeplink((MainActivity) getActivity(), menuItem.getCustomUrl());
            if (menuItem.isLastViewed()) {
                // Mode 0 is MODE_PRIVATE; commit writes synchronously before returning.
                SharedPreferences deeplink = getActivity().getSharedPreferences("LastViewed", 0);
                SharedPreferences.Editor editor = deeplink.edit();
                editor.putBoolean(menuItem.getIdentifier(), true);
                editor.commit();
            }
        }
    }


    @Override
    public void articleDoesNotExistOpenContentUrl(String contentUrl, String title) {
        // Opens the content URL in the internal web activity only while attached and only when the
        // URL is non-empty.
        if (getActivity() != null) {
            if (!TextUtils.isEmpty(contentUrl)) {
                MainActivity.callInternalWebActivity(contentUrl, ((MainActivity) getActivity()), title);
            }
        }
    }

    /**
     * The item is found by identifier, so the position argument is not used for lookup. With
     * metering, the allowance is checked here and again inside onSavedIconClickEvent. An
     * identifier not in menus, giving -1, does nothing, and exceptions are only logged.
     */
    @Override
    public void onSaveMenuItemClick(int position, String identifier, boolean willSkipLogin) {
        try {
            if (!MeteringManager.isMeteringExist()) {
                if (menus != null && menus.size() > 0) {
                    int newPosition = AppUtils.getPositionByIdentifierForMenus(menus, identifier);
                    if (newPosition > -1) {
                        Menu menuItem = menus.get(newPosition);
                        onSavedIconClickEvent(menuItem, newPosition);
                    }
                }
            } else {
                if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, identifier)) {
                    if (menus != null && menus.size() > 0) {
                        int newPosition = AppUtils.getPositionByIdentifierForMenus(menus, identifier);
                        if (newPosition > -1) {
                            Menu menuItem = menus.get(newPosition);
                            onSavedIconClickEvent(menuItem, newPosition);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception  : " + e.getStackTrace().toString());
        }
    }

    @Override
    public void onClickMenuItem(int position, String identifier) {
        try {
            if (menus != null && menus.size() > 0) {
                int newPosition = AppUtils.getPositionByIdentifierForMenus(menus, identifier);
                if (newPosition > -1) {
                    Menu menuItem = menus.get(newPosition);
                    onRowClickedEvent(menuItem, newPosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), "Exception  : " + e.getStackTrace().toString());
        }
    }


    /**
     * Identifiers already in the save-all string return at once. If the save list is empty or
     * lacks the identifier, the item is saved and the icon filled. If the list contains it, the
     * item is unsaved and the icon cleared. Saving an hpub also starts a zip download of its
     * source URL.
     */
    private void handleSaveAction(final Menu mainMenu) {

        if ((PersistentManager.getSaveAllMenu() != null && !PersistentManager.getSaveAllMenu().isEmpty() && PersistentManager.getSaveAllMenu().contains(mainMenu.getIdentifier()))) {
            return;
        }

        if (CachingManager.getSaveList() == null || CachingManager.getSaveList().isEmpty()) {

            if ("hpub".equalsIgnoreCase(mainMenu.getType())) {
                String downloadUrl = mainMenu.getSourceUrl();
                DownloadZipAynkTask downloadZipAynkTask = new DownloadZipAynkTask(downloadUrl, mainMenu.getIdentifier(), true);
                // executeOnExecutor on the thread pool lets this download run in parallel rather
                // than queue on AsyncTask's default serial executor.
                downloadZipAynkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            new HandleSaveAsynkTask(mainMenu.getIdentifier(), 1).execute(new Void[0]);

            // Non-menu items go through addSaveitem and a save task with code 1. Menu items go
            // through saveAllItems and a task with code 3, and their identifier is appended to the
            // save-all string.
            if (!"menu".equalsIgnoreCase(mainMenu.getType())) {
                AppUtils.addSaveitem(mainMenu);
                new HandleSaveAsynkTask(mainMenu.getIdentifier(), 1).execute(new Void[0]);
            } else {
                AppUtils.saveAllItems(mainMenu);
                new HandleSaveAsynkTask(mainMenu.getIdentifier(), 3).execute(new Void[0]);


                // Appends with a comma, so "a,b" plus identifier "c" becomes "a,b,c"; an empty or
                // null string becomes just the identifier.
                String savedMenuIds = PersistentManager.getSaveAllMenu();
                if (savedMenuIds != null && !savedMenuIds.isEmpty()) {
                    savedMenuIds = savedMenuIds + "," + mainMenu.getIdentifier();
                    PersistentManager.setSaveAllMenu(savedMenuIds);
                } else {
                    PersistentManager.setSaveAllMenu(mainMenu.getIdentifier());
                }
            }

            CachingManager.setSaveOrUnSavedIcon(saveIcon, true, R.drawable.img_save_filled_icon, getContext());
            GoogleAnalyaticHandler.logEventToGA("Content", "Save", AppFeedManager.sectionTitle + "|" + mainMenu.getTitle());

        } else if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty() && !CachingManager.getSaveList().contains(mainMenu.getIdentifier())) {

            if ("hpub".equalsIgnoreCase(mainMenu.getType())) {
                String downloadUrl = mainMenu.getSourceUrl();
                DownloadZipAynkTask downloadZipAynkTask = new DownloadZipAynkTask(downloadUrl, mainMenu.getIdentifier(), true);
                downloadZipAynkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            if (!"menu".equalsIgnoreCase(mainMenu.getType())) {
                AppUtils.addSaveitem(mainMenu);
                new HandleSaveAsynkTask(mainMenu.getIdentifier(), 1).execute(new Void[0]);
            } else {
                AppUtils.saveAllItems(mainMenu);
                new HandleSaveAsynkTask(mainMenu.getIdentifier(), 3).execute(new Void[0]);

                String savedMenuIds = PersistentManager.getSaveAllMenu();
                if (savedMenuIds != null && !savedMenuIds.isEmpty()) {
                    savedMenuIds = savedMenuIds + "," + mainMenu.getIdentifier();
                    PersistentManager.setSaveAllMenu(savedMenuIds);
                } else {
                    PersistentManager.setSaveAllMenu(mainMenu.getIdentifier());
                }


            }

            GoogleAnalyaticHandler.logEventToGA("Content", "Save", AppFeedManager.sectionTitle + "|" + mainMenu.getTitle());
            CachingManager.setSaveOrUnSavedIcon(saveIcon, true, R.drawable.img_save_filled_icon, getContext());

        } else if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty() && CachingManager.getSaveList().contains(mainMenu.getIdentifier())) {

            CachingManager.setSaveOrUnSavedIcon(saveIcon, false, R.drawable.img_save_white, getContext());
            new HandleSaveAsynkTask(mainMenu.getIdentifier(), 2).execute(new Void[0]);
            AppUtils.removeSaveitem(mainMenu);
            GoogleAnalyaticHandler.logEventToGA("Content", "Archive", AppFeedManager.sectionTitle + "|" + mainMenu.getTitle());

        }
    }


    /**
     * Filled icon when the identifier is in the save-all string or the cached save list; outline
     * otherwise, including when the list is null or empty.
     */
    private void handleSaveStatus(String identifier) {
        if (PersistentManager.getSaveAllMenu() != null && !PersistentManager.getSaveAllMenu().isEmpty() && PersistentManager.getSaveAllMenu().contains(identifier)) {
            CachingManager.setSaveOrUnSavedIcon(saveIcon, true, R.drawable.img_save_filled_icon, getContext());
        } else if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
            if (CachingManager.getSaveList().contains(identifier)) {
                CachingManager.setSaveOrUnSavedIcon(saveIcon, true, R.drawable.img_save_filled_icon, getContext());
            } else {
                CachingManager.setSaveOrUnSavedIcon(saveIcon, false, R.drawable.img_save_white, getContext());
            }
        } else {
            CachingManager.setSaveOrUnSavedIcon(saveIcon, false, R.drawable.img_save_white, getContext());
        }
    }


    /**
     * OK deletes the file or folder recursively, swaps the offline badge for the download button
     * and logs a "Delete" event; Cancel only dismisses the dialog.
     */
    private void showDialog(final File file, final View offlineContainer, final View download, final String title) {
        final Context context = getActivity();
        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(context);
        alertbuilder.setTitle(context.getString(R.string.confirm_offline_title));
        alertbuilder.setMessage(context.getString(R.string.confirm_offline_message));
        alertbuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                AppUtils.deleteRecursive(file);
                offlineContainer.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);


                GoogleAnalyaticHandler.logEventToGA("Content", "Delete", AppFeedManager.sectionTitle + "|" + title);
            }
        });
        alertbuilder.setNegativeButton("Cancel", null).show();
    }


    /**
     * Needs internet and an unlocked item. When progressMap already holds 5 or more entries, a
     * toast asks the user to wait and no download starts. Otherwise the URL is the content URL for
     * pdf and apdf, else the hpub URL, else the download URL, with the signature appended. It runs
     * on AsyncTask's default executor.
     */
    private void handleDownload() {

        if (AppUtils.isInternetAvailableOnDevice()) {
            final Menu menuItem = menus.get(position);
            boolean isLocked = ((MainActivity) getActivity()).isLocked(menuItem);
            if (!isLocked) {
                if (AppFeedManager.progressMap != null && AppFeedManager.progressMap.size() >= 5) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please wait for downloads to finish", Toast.LENGTH_SHORT).show();
                } else {
                    downloadingForOffline.setVisibility(View.VISIBLE);
                    download.setVisibility(View.GONE);
                    String downloadUrl = null;
                    try {
                        if ("pdf".equalsIgnoreCase(menuItem.getType()) || "apdf".equalsIgnoreCase(menuItem.getType())) {
                            downloadUrl = menuItem.getContentUrl() + AppFeedManager.getSignature();
                        } else if (menuItem.getHpubUrl() != null) {
                            downloadUrl = menuItem.getHpubUrl() + AppFeedManager.getSignature();
                        } else {
                            downloadUrl = menuItem.getDownloadUrl() + AppFeedManager.getSignature();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DownloadZipAynkTask downloadZipAynkTask = new DownloadZipAynkTask(downloadUrl, menuItem.getIdentifier(), false);
                    downloadZipAynkTask.execute(new Void[0]);
                    GoogleAnalyaticHandler.logEventToGA("Content", "Download", menuItem.getTitle());
                }
            } else {
                UiUtil.showAlertDialog(getActivity(), getActivity().getString(R.string.feed_locked_download_msg), false);
            }
        } else {
            UiUtil.showAlertDialog(getActivity(), getActivity().getString(R.string.no_internet_msg), false);
        }
    }


    private void handleDownload(final Menu menuItem) {
        String menuType = menuItem.getType();
        if (("menu".equalsIgnoreCase(menuType)) && menuItem.getHpubUrl() == null && menuItem.getDownloadUrl() != null) {

        }
    }

    /**
     * Opens at most one item per call. It picks the first item flagged default for the device
     * class (phone or tablet) that has not yet been opened for this theme, opens it and records
     * it. Returns early when the list is empty or the fragment has no context.
     */
    public void openDefaultSectionHandling() {

        if (menus == null || menus.size() == 0||getContext()==null) {
            return;
        }

        for (int i = 0; i < menus.size(); i++) {
            Menu menuObj = menus.get(i);
            boolean isDefaultEnabled = false;
            if (AppUtils.isSmartPhone(getContext())) {
                isDefaultEnabled = menuObj.isDefault();

            } else {
                isDefaultEnabled = menuObj.isTabletDefault();
            }
            if (isDefaultEnabled && !AppFeedManager.isDefaultStateGetForSpecificTheme(menuObj.getIdentifier())) {
                onRowClickedEvent(menuObj, i);
                AppFeedManager.setIsDefaultStateGetForSpecificTheme(menuObj.getIdentifier());
                break;
            }

        }
    }


    /**
     * Reports every confirmed single tap as handled.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    }


}

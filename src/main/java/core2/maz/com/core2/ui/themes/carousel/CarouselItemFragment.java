/*
 * Shows one item of a carousel, built from the "menus", "position" and "sectionIdentifier"
 * fragment arguments. It loads the item's cover, shows a play icon for "vid" items, and dims and
 * disables the item when its content cannot be opened offline. Taps and callbacks from
 * MainActivity all route through onRowClickedEvent, finalEndCaseHandling and selectItem. These
 * either hand the item to MainActivity with a numeric type code or replace the grandparent
 * BaseFragment with the item's children. The casts need MainActivity as host and a BaseFragment
 * two levels up, and the fields stay null until onCreateView runs.
 */
package core2.maz.com.core2.ui.themes.carousel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.ui.activities.CoverActivity;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.webview.WebViewActivity;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.api.responsemodel.Book;
import core2.maz.com.core2.ui.fragments.AbstractBaseFragment;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.ImageCoverHandler;
import core2.maz.com.core2.utills.UiUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the click listener of its own root view, so a tap anywhere on the item opens it.
 */
public class CarouselItemFragment extends AbstractBaseFragment
        implements View.OnClickListener {

    private MazImageView imageView;
    /**
     * Holds every sibling item of the carousel, not just this one, and position indexes into it;
     * other callbacks use it to find items by identifier or index.
     */
    private ArrayList<Menu> menus;
    /**
     * Root view of the item; checkForOffline changes its alpha and clickability, and scaleImage
     * changes its vertical scale.
     */
    private View view;
    private ProgressBar progressBar;
    private int position;
    /**
     * Compared with MainActivity's current pager page and passed on to replaceFragment, so it
     * should be this carousel's page index.
     */
    private int sectionIdentifier;
    private ImageView playVideo;

    /**
     * Dims and disables the item when its content is not available offline.
     * @param article_id identifier of the item
     * @param origType type of the item
     */
    public void checkForOffline(String article_id, String origType) {
        // currentMenu holds the feed parent of this item, found through AppFeedManager.getParent,
        // while parentMenu is the item itself.
        Menu currentMenu = AppFeedManager.getParent(menus.get(position).getIdentifier());
        Menu parentMenu = menus.get(position);
        boolean isAvailabeOffline = false;

        // A downloaded Pdfs/<identifier>.pdf enables a pdf or apdf item whatever the connection,
        // and skips every later check.
        if (parentMenu.getType().equalsIgnoreCase("pdf") || parentMenu.getType().equalsIgnoreCase("apdf")) {
            String folderPath = FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath();
            File offlineFile = new File(folderPath, "/" + parentMenu.getIdentifier() + ".pdf");
            if (offlineFile.exists()) {
                view.setAlpha(1f);
                view.setClickable(true);
                return;
            }
        }

        // A non-empty Hpubs folder for the parent item also enables the item.
        if (currentMenu != null
                && FileManager.getFolderOnExternalDirectory("Hpubs/" + currentMenu.getIdentifier()).listFiles().length != 0) {
            view.setAlpha(1f);
            view.setClickable(true);
        } else {
            // The item counts as saved when its identifier is in CachingManager's save list; only
            // the offline branch below reads this.
            if ((CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty() && CachingManager.getSaveList().contains(article_id)))
                isAvailabeOffline = true;

            // When offline, a pdf or apdf item stays usable only if the file named by the
            // Pdfs/<identifier> folder path plus ".pdf" exists.
            if (!AppUtils.isInternetAvailableOnDevice() && ("pdf".equalsIgnoreCase(origType) || "apdf".equalsIgnoreCase(origType))) {
                String hpubPath = FileManager.getFolderOnExternalDirectory("Pdfs/" + parentMenu.getIdentifier()).getAbsolutePath();
                String hpubPath1 = hpubPath + ".pdf";
                File hpubPathFile = new File(hpubPath1);
                if (hpubPathFile.exists()) {
                    view.setAlpha(1f);
                    view.setClickable(true);
                } else {
                    view.setAlpha(0.5f);
                    view.setClickable(false);
                }
            } else if (!AppUtils.isInternetAvailableOnDevice() && (!isAvailabeOffline && !origType.equalsIgnoreCase("menu"))) {
                boolean isExist = false;
                if (currentMenu != null && currentMenu.getHpubUrl() != null && !currentMenu.getHpubUrl().isEmpty()) {
                    String path1 = FileManager.getFolderOnExternalDirectory("Hpubs/" + currentMenu.getIdentifier()).getAbsolutePath();
                    String configPath1 = path1 + "/book.json";
                    File file = new File(configPath1);
                    if (file.exists()) {
                        Book book = AppUtils.getBookforSingle(FileManager.getFolderOnExternalDirectory("Hpubs/" + currentMenu.getIdentifier()).getAbsolutePath());
                        if (book != null) {
                            if (book.getChapters() != null) {
                                isExist = true;
                            }
                        }
                    }
                }

                if (!isExist) {
                    view.setAlpha(0.5f);
                    view.setClickable(false);
                }

                else {
                    view.setAlpha(1f);
                    view.setClickable(true);
                }

            } else {

                view.setAlpha(1f);
                view.setClickable(true);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before onCreateView has filled menus, so the null and
        // empty check avoids opening defaults too early.
        if (isVisibleToUser && menus != null && !menus.isEmpty()) {
            openDefaultSectionHandling();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code other than 60 closes the host activity.
        if (requestCode != 60)
            getActivity().finish();
    }


    @Override
    public void onClick(View v) {
        // Always opens this fragment's own item, whichever view sent the click.
        onRowClickedEvent(menus.get(position), position);
    }


    @Override
    public void articleDoesNotExistOpenContentUrl(String url, String imagePath) {
        // Skipped when the fragment is detached or the URL is empty; otherwise MainActivity's
        // static helper opens the URL in the internal web activity.
        if (getActivity() != null && !TextUtils.isEmpty(url)) {
            MainActivity mainActivity = ((MainActivity) getActivity());
            MainActivity.callInternalWebActivity(url, ((MainActivity) getActivity()), imagePath);
        }
    }

    /**
     * onclick fun of main Activity.
     * @param menuItemClickEvent click event type
     * @param currDeeplinkMenuItemId identifier of the clicked menu item
     */
    @Override
    public void onClickMenuItem(int menuItemClickEvent, String currDeeplinkMenuItemId) {
        try {
            if (menus != null && menus.size() > 0) {
                // Finds the item by identifier; -1 means it is not in this carousel, and the event
                // is then ignored. Any exception is logged and swallowed.
                final int currMenuIndex = AppUtils.getPositionByIdentifierForMenus(menus, currDeeplinkMenuItemId);
                if (currMenuIndex > -1) {
                    onRowClickedEvent(menus.get(currMenuIndex), currMenuIndex);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(getClass().getSimpleName(), "Exception  : " + ex.getStackTrace().toString());
        }
    }



    /**
     * deeplink event type download.
     * @param deeplinkFileUrl url to open
     */
    @Override
    public void onDeepLinkEventType(String deeplinkFileUrl) {
        // Non-empty URLs go straight to AppUtils.handleDeeplink; the context must be a
        // MainActivity.
        if (!TextUtils.isEmpty(deeplinkFileUrl)) {
            AppUtils.handleDeeplink(((MainActivity) getContext()), deeplinkFileUrl);
        }
    }

    @Override
    public void onDeepLinkForHPub(String deeplinkUrl) {
        // Handled the same way as onDeepLinkEventType.
        if (!TextUtils.isEmpty(deeplinkUrl)) {
            AppUtils.handleDeeplink(((MainActivity) getContext()), deeplinkUrl);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.carousel_item_layout, container, false);
        imageView = ((MazImageView) view.findViewById(R.id.articleIcon));
        progressBar = ((ProgressBar) view.findViewById(R.id.progressBar));

        // Bundle.getInt returns 0 when a key is absent, so a missing position shows the first
        // item.
        menus = (ArrayList<Menu>) getArguments().getSerializable("menus");
        position = getArguments().getInt("position");
        sectionIdentifier = getArguments().getInt("sectionIdentifier");
        playVideo = (ImageView) view.findViewById(R.id.imageViewCarouselPlayVideo);

            Menu menuToDisplay = menus.get(position);
        // image sized for 80% of the screen width
        int percentConsidered = AppUtils.getDisplayMetrics(((MainActivity) getActivity())).widthPixels * 80/100;
        // The multiplication runs before the division, so integer math keeps precision; a 1080 px
        // wide screen asks for an image near 864 px.
        String path = ImageCoverHandler.getBestImageUrl(menuToDisplay.getSizes(), percentConsidered, menuToDisplay.getImage());
        Context context = getContext();
        if (context != null) {
            // The image is only loaded while the fragment is attached to a context.
            ImageCoverHandler.loadImage(menuToDisplay.getImage(), path, imageView);
        }
        // The item starts at 0.8 vertical scale; scaleImage changes it later.
        view.setScaleY(0.8f);
        view.setOnClickListener(this);
        if ("vid".equalsIgnoreCase(menus.get(position).getType()))
            playVideo.setVisibility(View.VISIBLE);
        else
            playVideo.setVisibility(View.GONE);

        // The offline state is evaluated once here and is not refreshed when connectivity changes.
        checkForOffline(menus.get(position).getIdentifier(), menus.get(position).getType());
        return view;
    }

    /**
     * handle the click event on clicked menu
     *
     * @param currDeeplinkMenu MenuItem to Process
     * @param position     Position of item in List
     */
    private void onRowClickedEvent(Menu currDeeplinkMenu, int position) {
        FragmentActivity mActivity = getActivity();
        boolean isWrappedUrlShown = false;
        // The type match is case-sensitive, and deeplink items go entirely to MainActivity's hpub
        // deep-link handling.
        if (currDeeplinkMenu.getType().equals("deeplink")) {
            ((MainActivity) mActivity).deepLinkHandlingForHPub(currDeeplinkMenu, position, getContext());
            return;
        }
        // Items without a custom URL are opened by type in selectItem.
        if (currDeeplinkMenu.getCustomUrl() == null) {
            selectItem(currDeeplinkMenu, position);
            return;
        }
        if (MeteringManager.isMeteringExist()) {
            boolean isLocked = ((MainActivity) mActivity).isLocked(currDeeplinkMenu);
            // a locked item is opened only when the metering rule allows it
            isWrappedUrlShown = isLocked && ((MainActivity) mActivity).isMeteringConditionVerify(currDeeplinkMenu.getIdentifier(), position, "", "deep_link_other_event_type", "", false);
            // Traced cases: an unlocked item skips the metering check and opens; a locked item
            // that passes the check opens; a locked item that fails it does nothing here.
            if (!isWrappedUrlShown) {
                if (!isLocked) {
                    finalEndCaseHandling(currDeeplinkMenu);
                }
            } else {
                finalEndCaseHandling(currDeeplinkMenu);
            }
        } else {
            finalEndCaseHandling(currDeeplinkMenu);
        }
    }

    public void finalEndCaseHandling(Menu currDeeplinkMenu) {
        // An item marked as last-viewed that has a recorded view reopens the stored URL, or its
        // custom URL when no URL is stored.
        if (currDeeplinkMenu.isLastViewed() && AppUtils.isLastView(((MainActivity) getActivity()), currDeeplinkMenu.getIdentifier())) {
            // Set in the shared static field before handleDeeplink runs, so the deep-link code can
            // see which item started it.
            AppConstants.currDeeplinkMenu = currDeeplinkMenu;
            String tempUrl = AppUtils.getLastViewedUrl(getActivity(), currDeeplinkMenu.getIdentifier());
            if (tempUrl == null) {
                tempUrl = currDeeplinkMenu.getCustomUrl();
            }
            AppUtils.handleDeeplink(((MainActivity) getActivity()), tempUrl);
            return;
        }

        // Custom URLs of the register type need a signed-in user. Others are sent to login, and
        // signed-in users go to selectItem with the index looked up again by identifier.
        if (((MainActivity) getActivity()).isRegisterTypeCustomUrl(currDeeplinkMenu)) {
            if ((PersistentManager.isUserAuthenticationDone())) {
                selectItem(currDeeplinkMenu, AppUtils.getPositionByIdentifierForMenus(menus, currDeeplinkMenu.getIdentifier()));
            } else {
                AppUtils.launchLoginActivity(getActivity(), true, false);
            }
        } else {
            // Opens the custom URL first; for last-viewed items it then records the identifier as
            // true in the "LastViewed" preferences, written synchronously with commit.
            AppConstants.currDeeplinkMenu = currDeeplinkMenu;
            AppUtils.handleDeeplink(((MainActivity) getActivity()), currDeeplinkMenu.getCustomUrl());

            if (currDeeplinkMenu.isLastViewed()) {
                SharedPreferences sharedPref = getActivity().getSharedPreferences("LastViewed", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(currDeeplinkMenu.getIdentifier(), true);
                editor.commit();
            }

        }
    }

    /**
     * handle on menu item cliced
     * @param menuItemClickEvent position of the item in the list
     * @param currDeeplinkMenu deeplink of the item
     */
    @Override
    public void onDeepLinkTypeForOther(String currDeeplinkMenu, int menuItemClickEvent) {
        // menuItemClickEvent is used directly as an index into menus, so it must be below
        // menus.size(); -1 means no item.
        if (menuItemClickEvent > -1) {
            if (menus != null && menus.size() > 0) {
                finalEndCaseHandling(menus.get(menuItemClickEvent));

            }
        }
    }


    /**
     * select item is called to select the menu.
     * @param currDeeplinkMenu menu item to open
     * @param position position of the item in the list
     */
    private void selectItem(Menu currDeeplinkMenu, int position) {
        FragmentActivity mActivity = getActivity();
        // Maps the type to the code passed to handleClickEvent: gallery, article, video and hpub
        // give 10; pdf and apdf give 20; vid, live and fake give 30; image gives 40. Only some
        // matches ignore case, so "Article" maps to 10 but "Gallery" matches nothing, and
        // unmatched types do nothing.
        int identifier = 0;
        if ("gallery".equals(currDeeplinkMenu.getType())
                || "article".equalsIgnoreCase(currDeeplinkMenu.getType())
                || "video".equals(currDeeplinkMenu.getType())
                || "hpub".equals(currDeeplinkMenu.getType())) {

            identifier = 10;

            ((MainActivity) mActivity).handleClickEvent(currDeeplinkMenu.getIdentifier(), ((MainActivity) mActivity), menus, position, identifier, "", false, false, true, null, "row_click", true);
        } else if ("pdf".equalsIgnoreCase(currDeeplinkMenu.getType())
                || "apdf".equalsIgnoreCase(currDeeplinkMenu.getType())) {

            identifier = 20;
            ((MainActivity) mActivity).handleClickEvent(currDeeplinkMenu.getIdentifier(), ((MainActivity) mActivity), menus, position, identifier, "", false, false, true, null, "row_click", true);

        } else if ("menu".equals(currDeeplinkMenu.getType())) {
            // A "menu" item with an hpub URL is handled as an hpub package rather than as a plain
            // sub-menu.
            if (currDeeplinkMenu.getHpubUrl() != null && !currDeeplinkMenu.getHpubUrl().isEmpty()) {
                handleHpubClick(currDeeplinkMenu);
            } else {
                // A last-viewed menu with a stored URL reopens that URL and stops; without one it
                // falls through to show its children.
                if (currDeeplinkMenu.isLastViewed()) {
                    AppConstants.currDeeplinkMenu = currDeeplinkMenu;
                    String tempUrl = AppUtils.getLastViewedUrl(getActivity(), currDeeplinkMenu.getIdentifier());
                    if (tempUrl != null) {
                        AppUtils.handleDeeplink(((MainActivity) getActivity()), tempUrl);
                        return;
                    }
                }
                String showTitle = currDeeplinkMenu.getTitle();
                String carouseView = currDeeplinkMenu.getLayout();
                // This local menus holds the clicked item's children and hides the field. Children
                // replace the grandparent fragment; with no children, only a "module" layout still
                // replaces it, and any other case does nothing.
                ArrayList<Menu> menus = AppFeedManager.getMenus(currDeeplinkMenu.getIdentifier());
                if (menus != null && !menus.isEmpty()) {
                    ((BaseFragment) getParentFragment().getParentFragment()).replaceFragment(showTitle, sectionIdentifier, menus, carouseView, currDeeplinkMenu.getIdentifier());
                } else if ("module".equalsIgnoreCase(currDeeplinkMenu.getLayout())) {
                    ((BaseFragment) getParentFragment().getParentFragment()).replaceFragment(showTitle, sectionIdentifier, menus, carouseView, currDeeplinkMenu, (MainActivity) mActivity);
                }
            }
        } else if ("vid".equals(currDeeplinkMenu.getType()) || "live".equalsIgnoreCase(currDeeplinkMenu.getType()) || "fake".equalsIgnoreCase(currDeeplinkMenu.getType())) {
            identifier = 30;

            ((MainActivity) mActivity).handleClickEvent(currDeeplinkMenu.getIdentifier(), ((MainActivity) mActivity), menus, position, identifier, "", false, false, true, null, "row_click", true);
        } else if ("image".equals(currDeeplinkMenu.getType())) {
            identifier = 40;

            ((MainActivity) mActivity).handleClickEvent(currDeeplinkMenu.getIdentifier(), ((MainActivity) mActivity), menus, position, identifier, "", false, false, true, null, "row_click", true);
        }
    }

    /**
     * Helper method to handle a click on an hpub menu
     *
     * @param currDeeplinkMenu selected item
     */
    private void handleHpubClick(Menu currDeeplinkMenu) {
        // Uses the same test as checkForOffline: a book.json that parses into a Book with chapters
        // marks a package that is present on the device.
        boolean isAssessmentQuiz = false;
        String path = FileManager.getFolderOnExternalDirectory("Hpubs/" + currDeeplinkMenu.getIdentifier()).getAbsolutePath();
        String configPath = path + "/book.json";
        File file = new File(configPath);
        if (file.exists()) {
            Book book = AppUtils.getBookforSingle(FileManager.getFolderOnExternalDirectory("Hpubs/" + currDeeplinkMenu.getIdentifier()).getAbsolutePath());
            if (book != null) {
                if (book.getChapters() != null)
                    isAssessmentQuiz = true;
            }
        }
        // Without internet, a package that is not on the device cannot open, so an alert is shown
        // instead.
        if (!AppUtils.isInternetAvailableOnDevice() && !isAssessmentQuiz) {
            UiUtil.showAlertDialog(((MainActivity) getParentFragment().getActivity()), getParentFragment().getActivity().getString(R.string.no_internet_msg), false);
            return;
        }
        ArrayList<Menu> menus = AppFeedManager.getMenus(currDeeplinkMenu.getIdentifier());
        String showTitle = currDeeplinkMenu.getTitle();
        String carouseView = currDeeplinkMenu.getLayout();
        // Nothing happens when the item has no children; a locked item shows the locked-feed
        // alert.
        if (menus != null && !menus.isEmpty()) {
            if (((MainActivity) getParentFragment().getActivity()).mPurchaseHelper.isLocked(currDeeplinkMenu)) {
                UiUtil.showAlertDialog(getParentFragment().getActivity(), getContext().getString(R.string.feed_locked_msg), false);
            } else {
                ((BaseFragment) getParentFragment().getParentFragment()).replaceFragment(showTitle, sectionIdentifier, menus, carouseView, currDeeplinkMenu.getIdentifier());
                String assetsPath = FileManager.getFolderOnExternalDirectory("Hpubs/" + currDeeplinkMenu.getIdentifier()).getAbsolutePath();
                // The fragment is replaced first, then an activity opens on the first child.
                // Present packages open in WebViewActivity and others in CoverActivity, both with
                // request code 5001 and started from the host activity rather than this fragment.
                if (isAssessmentQuiz) {
                    Intent intent = new Intent(getParentFragment().getActivity(), WebViewActivity.class);
                    intent.putExtra("menu", menus.get(0));
                    intent.putExtra("position", 0);
                    intent.putExtra("menus", menus);
                    intent.putExtra("isComingFromDeepLink", true);
                    intent.setAction(Intent.ACTION_VIEW);
                    getParentFragment().getActivity().startActivityForResult(intent, 5001);
                } else {
                    Intent intent = new Intent(getParentFragment().getActivity(), CoverActivity.class);
                    intent.putExtra("menu", currDeeplinkMenu);
                    intent.putExtra("menu1", menus.get(0));
                    intent.putExtra("position", 0);
                    intent.putExtra("isComingFromDeepLink", true);
                    getParentFragment().getActivity().startActivityForResult(intent, 5001);
                }
            }
        }
    }

    /**
     * Custom Scalling for Carousel
     * @param scaleFactor vertical scale of the item view
     */
    public void scaleImage(float scaleFactor) {
        // menus is set in onCreateView after view, so a non-null menus means view is already
        // inflated.
        if (menus != null) {
            view.setScaleY(scaleFactor);
            view.invalidate();
        }

    }


    /**
     * Looks at every item, so several defaults can all open; the default flag comes from isDefault
     * on phones and isTabletDefault on tablets.
     */
    public void openDefaultSectionHandling() {
        if (menus != null && menus.size() != 0 && getActivity() != null)
            for (int i = 0; i < menus.size(); i++) {
                Menu curMenu = menus.get(i);
                boolean defaultOnDevice = AppUtils.isSmartPhone(getContext()) ? curMenu.isDefault() : curMenu.isTabletDefault();
                // Defaults open only while the pager shows this carousel's page.
                if (defaultOnDevice && ((MainActivity) getActivity()).viewPager.getCurrentItem() == sectionIdentifier) {
                    // AppFeedManager's per-identifier flag, set right after the click, makes each
                    // default open at most once.
                    if (!AppFeedManager.isDefaultStateGetForSpecificTheme(curMenu.getIdentifier())) {
                        onRowClickedEvent(curMenu, i);
                        AppFeedManager.setIsDefaultStateGetForSpecificTheme(curMenu.getIdentifier());
                    }
                }
            }
    }


    /**
     * Saving an item from this carousel does nothing.
     */
    @Override
    public void onSaveMenuItemClick(int article_position, String article_id, boolean willSkipLogin) {
    }

}

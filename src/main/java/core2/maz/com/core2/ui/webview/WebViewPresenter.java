/*
 * Turns taps on the article web view's clipping, share, save and navigation options into calls
 * back on the IWebView it is given. That view also supplies the selected Menu, the lock state and
 * the menu list that every decision reads. Clip, share and save are gated the same way: when
 * metering exists, MeteringManager decides per item identifier, otherwise the view's lock flag
 * does. Save adds an internet check, skips ad, extra and header items, and may send the user to
 * login first. Deep-link navigation keeps its state in static fields of AppFeedManager and
 * AppConstants, and the presenter also maps article titles to PDF files.
 */
package core2.maz.com.core2.ui.webview;

import android.content.SharedPreferences;
import android.util.Log;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.AnswersWrapper;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class WebViewPresenter implements IWebViewPresenter {

    /**
     * The view is the presenter's only state; it is set once in the constructor and every method
     * calls back into it.
     */
    IWebView iWebView;

    public WebViewPresenter(IWebView iWebView) {
        this.iWebView = iWebView;
    }


    @Override
    public void performClickOnImageCropOption() {
        // The analytics event is sent on every tap, before the permission check, so denied
        // attempts are counted too.
        GoogleAnalyaticHandler.logEventToGA("Share", "Clippings (Scissors) Button");

        // With metering the item's identifier decides; without it the view's own lock flag does,
        // and the same message is shown for a denial either way.
        if (MeteringManager.isMeteringExist()) {
            if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(false, iWebView.getSelectedMenu().getIdentifier())) {
                AnswersWrapper.logClipShareEvent(iWebView.getSelectedMenu());
                iWebView.cropArticle();
            } else {
                iWebView.showAlertDialog(R.string.msg_for_unable_to_crop);

            }
        } else {

            if (iWebView.isLocked()) {
                iWebView.showAlertDialog(R.string.msg_for_unable_to_crop);
            } else {
                AnswersWrapper.logClipShareEvent(iWebView.getSelectedMenu());
                iWebView.cropArticle();
            }
        }
    }

    @Override
    public void performClickOnShareArticle() {

        if (MeteringManager.isMeteringExist()) {
            if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(false, iWebView.getSelectedMenu().getIdentifier())) {
                iWebView.shareArticle();
            } else {
                iWebView.showAlertDialog(R.string.feed_locked_share_msg);
            }
        } else {

            if (iWebView.isLocked()) {
                iWebView.showAlertDialog(R.string.feed_locked_share_msg);
            } else {
                iWebView.shareArticle();
            }
        }
    }

    @Override
    public void performClickOnSaveArticle() {

        // Checked before anything else, so an offline tap shows the no-internet alert even for ad
        // or header items.
        if (!AppUtils.isInternetAvailableOnDevice()) {
            iWebView.showAlertDialog(R.string.no_internet_msg);
            return;
        }

        Menu selectedMenu = iWebView.getSelectedMenu();

        // Ad, extra and header items cannot be saved, and the tap is ignored without a message.
        if (selectedMenu.getType().equalsIgnoreCase("ad") || selectedMenu.getType().equalsIgnoreCase("extra")) {
            return;
        }

        if ("ad".equalsIgnoreCase(selectedMenu.getType())
                || "header".equalsIgnoreCase(selectedMenu.getType())) {
            return;
        }

        if (MeteringManager.isMeteringExist()) {

            if (AppUtils.isInternetAvailableOnDevice()) {
                // The login prompt is shown only when the user is neither signed in nor has chosen
                // to skip for good, sync is on, and the item is not already in the cached save
                // list; an item already saved goes straight on to the permission check.
                if (!PersistentManager.isUserAuthenticationDone() && !PersistentManager.getForeverSkip()
                        && (CachingManager.getSaveList() == null || !CachingManager.getSaveList().contains(selectedMenu.getIdentifier()))
                        && AppUtils.isUserSyncOn()) {
                    // The metering path opens login through the base activity, while the
                    // non-metering path below uses goToLoginActivity.
                    iWebView.goToBaseActivityLoginMethod();
                } else if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(false, iWebView.getSelectedMenu().getIdentifier())) {
                    iWebView.handleSaveAction();
                } else {
                    iWebView.showAlertDialog(R.string.feed_locked_save_msg);
                }
            } else {
                iWebView.showAlertDialog(R.string.no_internet_msg);
            }
        } else {
            if (!PersistentManager.isUserAuthenticationDone() && !PersistentManager.getForeverSkip()
                    && (CachingManager.getSaveList() == null || !CachingManager.getSaveList().contains(selectedMenu.getIdentifier()))
                    && AppUtils.isUserSyncOn()) {
                iWebView.goToLoginActivity();
            } else if (!iWebView.isLocked()) {
                iWebView.handleSaveAction();
            } else {
                iWebView.showAlertDialog(R.string.feed_locked_save_msg);
            }
        }


    }

    @Override
    public void performClickToGoGigyaActivity() {
        iWebView.goToGigyaActivity();
    }

    @Override
    public void performClickOnContentMenuOption(String contentDeepLinkUrl) {
        if (contentDeepLinkUrl != null) {
            //create url segment
            ArrayList<String> menuSetList = AppUtils.prepareCustomUrlList(contentDeepLinkUrl);
            // The list must hold at least one segment, since its last entry is read unguarded.
            // Example: segments ending in "abc", "item" give itemId "abc", and both are removed;
            // when the last segment is not "item", itemId stays "" and is matched against the menu
            // list as is.
            int lastSegmentIndex = menuSetList.size() - 1;
            String lastSegment = menuSetList.get(lastSegmentIndex);
            String itemId = "";
            if (lastSegment.equalsIgnoreCase("item")) {
                menuSetList.remove(lastSegmentIndex);
                int identifierIndex = menuSetList.size() - 1;
                itemId = menuSetList.get(identifierIndex);
                menuSetList.remove(identifierIndex);

            }
            AppFeedManager.getItem(itemId);
            boolean existInListAlready = false;
            int index = 0;
            // The index counts null entries as well, so it stays equal to the item's position in
            // the view's list; identifiers are compared ignoring case, and the first match wins.
            for (Menu iMenu : iWebView.getMenuList()) {
                if (iMenu != null && iMenu.getIdentifier().equalsIgnoreCase(itemId)) {
                    existInListAlready = true;
                    iWebView.setCurrentItem(index);
                    break;
                }
                index++;
            }
            // An item not in the current list is handed back with result -1, leaving the URL in
            // AppFeedManager.contentDeepLinkUrl for whoever handles that result.
            if (!existInListAlready) {
                AppFeedManager.contentDeepLinkUrl = contentDeepLinkUrl;
                iWebView.setWebResult(-1);
            }


        }
    }

    @Override
    public void performClickOnHomeMenuOption() {
        // Only a deep-link menu that was just opened and is marked last-viewed records where the
        // user was: the URL built from its custom URL and the current article identifier is stored
        // in the "LastViewed" preferences under the menu identifier plus "url".
        if (AppConstants.currDeeplinkMenu != null && AppConstants.isDeeplinkAccessed) {
            if (AppConstants.currDeeplinkMenu.isLastViewed()) {
                //save in preference
                String identifier = iWebView.getSelectedMenu().getIdentifier();

                SharedPreferences.Editor editor = iWebView.getSharedPreferenceObject("LastViewed").edit();
                String deepLinkSecondUrl = AppUtils.getDeeplinkUrl(AppConstants.currDeeplinkMenu.getCustomUrl(), identifier);
                editor.putString(AppConstants.currDeeplinkMenu.getIdentifier() + "url", deepLinkSecondUrl);
                // commit writes synchronously, before the result is set below.
                editor.commit();

                // Clearing the flag stores the position once per deep-link access.
                AppConstants.isDeeplinkAccessed = false;
            }

        }
        // The result -1 is set on every path, whether or not anything was stored.
        iWebView.setWebResult(-1);
    }

    @Override
    public File getPdfFilePath(String titleName) {
        // Only builds the path under the external "Pdfs" folder; for example, "Issue 5" gives
        // "Issue 5.pdf" there, and no file is created.
        File folderOnExternalDirectory = FileManager.getFolderOnExternalDirectory("Pdfs");
        File filePdf = new File(folderOnExternalDirectory, (titleName + ".pdf"));
        return filePdf;
    }

    @Override
    public void deletaPdfFile(String titleName) {
        // delete returns false when the file is absent, and that outcome is only logged.
        boolean delete = getPdfFilePath(titleName).delete();
        Log.d("WebPdf", "onBackPressed: " + delete);
    }


}

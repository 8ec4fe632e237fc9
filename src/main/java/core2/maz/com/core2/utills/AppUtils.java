/*
 * Static helpers that the app's screens call for feed shaping, date and price text, sharing,
 * banner ads, offline storage, downloads, deeplinks and login bookkeeping. The list builders take
 * menus from the cached feed and either insert DFP ad slots, using the feed's ad frequency and
 * first-ad index, or group articles into mosaic rows. Offline saving runs as a chain:
 * savedArticleForOffline fetches a JSON bundle, the save methods rewrite the image URLs in its
 * HTML to local hash names, write the page and its resources into the Archive folder and start the
 * image downloads. Deeplinks are parsed into feed and item identifiers and replayed as fragment
 * pushes on a MainActivity tab, with an internal web page as the fallback. Most methods read
 * CachingManager and AppFeedManager directly, so they assume the feed is already loaded; the
 * static state kept here is the country table, the ad trackers and the isArticle flag.
 */
package core2.maz.com.core2.utills;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.moat.analytics.mobile.bbg.MoatFactory;
import com.moat.analytics.mobile.bbg.WebAdTracker;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.constants.Constant;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.apiclient.BConnectAPICallback;
import core2.maz.com.core2.data.api.apiclient.BConnectAPIClient;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPICallback;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPIClient;
import core2.maz.com.core2.data.api.requestmodel.AddSubscriptionModel;
import core2.maz.com.core2.data.api.responsemodel.Book;
import core2.maz.com.core2.data.api.responsemodel.Chapter;
import core2.maz.com.core2.data.api.responsemodel.Content;
import core2.maz.com.core2.data.api.responsemodel.LoginUiMetaData;
import core2.maz.com.core2.data.api.responsemodel.MetaData;
import core2.maz.com.core2.data.api.responsemodel.ModuleResponseModel;
import core2.maz.com.core2.data.api.responsemodel.SubscriptionResponseModel;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.CtaModel;
import core2.maz.com.core2.data.model.DfpAd;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.LoginPlaceHolder;
import core2.maz.com.core2.data.model.LoginResponseModel;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.MenuAccess;
import core2.maz.com.core2.data.model.ModuleAd;
import core2.maz.com.core2.data.model.ModuleDfpAd;
import core2.maz.com.core2.data.model.MosaicArticleModel;
import core2.maz.com.core2.data.model.NoHeaderMenuList;
import core2.maz.com.core2.data.model.SaveHtmlResponseContainer;
import core2.maz.com.core2.data.model.SubscriberDataModel;
import core2.maz.com.core2.data.model.Subscriptions;
import core2.maz.com.core2.features.analytics.AnswersWrapper;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.usersync.PurchaseSynUtils;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.CoverActivity;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.ui.fragments.SaveFragment;
import core2.maz.com.core2.ui.login.LoginActivity;
import core2.maz.com.core2.ui.webview.WebViewActivity;
import core2.maz.com.core2.utills.asynctasks.DownloadAndSaveImageAsyncTask;
import core2.maz.com.core2.utills.asynctasks.DownloadZipAynkTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All members are static, and the static fields below are process-wide state shared by every
 * caller.
 */
public class AppUtils {

    /**
     * Maps a two-letter region code to a continent code. It is filled on the first
     * getContinentFromCountryCode call and then reused for the life of the process. Lookups are
     * case-sensitive, so callers must pass upper-case codes such as "FR".
     */
    private static HashMap<String, String> countryMap = new HashMap<>();
    /**
     * Set to true by handleDeeplink when an item link resolves to a feed item; nothing in this
     * class sets it back to false.
     */
    public static boolean isArticle = false;
    /**
     * Holds one viewability tracker per list position. When the banner at a position loads again,
     * for example after its row is rebound, displayDfpAd stops and removes the old tracker before
     * it stores the new one, so each position keeps one running tracker.
     */
    public static HashMap<Integer, WebAdTracker> trackerMap = new HashMap<>();
    /**
     * The last tracker created by displayDfpAd; it only bridges creation and storage in
     * trackerMap, and every position shares it.
     */
    private static WebAdTracker adTracker;

    /**
     * True only for a non-null string with at least one non-whitespace character: null, "" and "
     * " all give false. This is the same result as isNotEmpty.
     */
    public static boolean containsData(String checkString) {
        return !(checkString == null || checkString.trim().equals(""));
    }

    public static void openIntentForURL(Activity context, String url) {
        Intent openWebsiteIntent = null;

        Uri realLink = Uri.parse(url);
        if (!realLink.toString().startsWith("http://") && !realLink.toString().startsWith("https://"))
            realLink = Uri.parse("http://" + realLink);

        openWebsiteIntent = new Intent(Intent.ACTION_VIEW, realLink);
        if (!isEmpty(openWebsiteIntent.resolveActivity(context.getPackageManager()))) {
            context.startActivity(openWebsiteIntent);
        }
    }

    /**
     * Reads the application context's configuration, so it works without an activity; a square or
     * undefined orientation counts as not portrait.
     */
    public static boolean isDeviceInPortraitView() {
        return MyApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;
    }

    /**
     * Fills the metrics from the activity's default display. With a null activity the metrics are
     * returned as constructed, with every size zero, instead of throwing.
     */
    public static DisplayMetrics getDisplayMetrics(Activity context) {

        DisplayMetrics metrics = new DisplayMetrics();
        if (!isEmpty(context)) {
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }

    /**
     * Width in pixels from the context's resources; a null context gives 360 so layout math still
     * has a non-zero width.
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetric = null;
        if (!isEmpty(context)) {
            displayMetric = context.getResources().getDisplayMetrics();
        }
        return displayMetric != null ? displayMetric.widthPixels : 360;
    }

    /**
     * Same as getScreenWidth, but a null context falls back to 1080 pixels.
     */
    public static int getScreenWidthPDF(Context context) {
        DisplayMetrics displayMetric = null;
        if (!isEmpty(context)) {
            displayMetric = context.getResources().getDisplayMetrics();
        }
        return displayMetric != null ? displayMetric.widthPixels : 1080;
    }

    /**
     * The cover width is 70% of the shorter screen side, so it is the same in both orientations:
     * 1080x1920 gives 1080*70/100 = 756, and 1920x1080 also gives 756. Integer math truncates, and
     * a null context gives 0.
     */
    private static int getCoverNewWidth(Context context) {

        if (context != null) {

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int value;
            if (displayMetrics.heightPixels > displayMetrics.widthPixels)
                value = ((displayMetrics.widthPixels * 70) / 100);
            else
                value = ((displayMetrics.heightPixels * 70) / 100);

            return value;
        } else {
            return 0;
        }
    }

    /**
     * The is_tab_or_mobile dimension is 0 in the phone resource set, so a zero value means phone.
     * A null context is treated as a phone.
     */
    public static boolean isSmartPhone(Context context) {
        if (context != null) {
            return context.getResources().getDimension(R.dimen.is_tab_or_mobile) == 0;
        } else {
            return true;
        }

    }

    /**
     * Groups a feed list into mosaic rows. View types: 7 for a DFP ad, 6 for an ad or extra menu,
     * 8 for a header, 1 for a single article and 2 for two articles side by side. Articles
     * alternate between one single row and one paired row; ads and headers are emitted as they
     * come and do not change that rhythm. A null list gives null, not an empty list. Every item
     * that is not a DFP ad must be a Menu, since it is cast.
     */
    @SuppressWarnings("deprecation")
    public static ArrayList<MosaicArticleModel> prepareModel(ArrayList<ItemNAd> itemNAdArrayList) {

        ArrayList<MosaicArticleModel> articleModels = new ArrayList<>();
        if (itemNAdArrayList == null)
            return null;

        // jump is how far i moves after a pair: 2 for two neighbours, plus one for each ad or
        // extra item stepped over between them. secondViewJump is the offset from i to the
        // candidate partner and grows together with jump.
        int jump = 2;
        boolean isSingleViewNeeded = true;
        int secondViewJump = 1;
        boolean isSecondArtcleViewNeeded;
        // Trace for articles A, B, C, D, E: A is single, B and C form a pair, D is single, and E,
        // being last, falls through to a single row. Result: A | B+C | D | E.
        for (int i = 0; i < itemNAdArrayList.size(); ) {
            MosaicArticleModel ad = new MosaicArticleModel();
            ad.setPosition(i);
            if (itemNAdArrayList.get(i).isDfpAd()) {
                ad.setArticle1(itemNAdArrayList.get(i));
                ad.setViewType(7);
                articleModels.add(ad);
                i = i + 1;
                continue;
            }
            Menu menu = (Menu) itemNAdArrayList.get(i);

            if ("ad".equalsIgnoreCase(menu.getType()) || "header".equalsIgnoreCase(menu.getType()) || "extra".equalsIgnoreCase(menu.getType())) {

                if ("ad".equalsIgnoreCase(menu.getType()) || "extra".equalsIgnoreCase(menu.getType())) {

                    ad.setArticle1(itemNAdArrayList.get(i));
                    ad.setViewType(6);
                    articleModels.add(ad);
                    i = i + 1;

                } else if ("header".equalsIgnoreCase(menu.getType())) {
                    ad.setArticle1(itemNAdArrayList.get(i));
                    ad.setViewType(8);
                    articleModels.add(ad);
                    i = i + 1;

                }
                continue;
            }

            // The first article, and the first article after each pair, gets a row to itself.
            if (isSingleViewNeeded) {
                ad.setArticle1(itemNAdArrayList.get(i));
                ad.setViewType(1);
                articleModels.add(ad);
                i = i + 1;
                isSingleViewNeeded = false;
                continue;
            }

            // The last item cannot be paired, so it goes to the single-row code at the end of the
            // loop.
            if (i != itemNAdArrayList.size() - 1) {
                ad.setArticle1(itemNAdArrayList.get(i));
                isSecondArtcleViewNeeded = true;
                while (isSecondArtcleViewNeeded) {
                    int nextAdvertIndex = i + secondViewJump;
                    if (nextAdvertIndex < itemNAdArrayList.size()) {

                        // An ad, DFP ad or extra item between the two articles is stepped over.
                        // For A, B, ad, C with B at index 1, the ad at 2 moves secondViewJump to 2
                        // and jump to 3, C at 3 becomes the partner, and i moves to 4. The
                        // stepped-over ad does not get a row of its own. A header in that slot is
                        // not stepped over.
                        if (itemNAdArrayList.get(nextAdvertIndex).isDfpAd() || ((Menu) itemNAdArrayList.get(nextAdvertIndex)).getType().equalsIgnoreCase("ad")
                                || ((Menu) itemNAdArrayList.get(nextAdvertIndex)).getType().equalsIgnoreCase("extra")) {
                            secondViewJump = secondViewJump + 1;
                            jump = jump + 1;
                            isSecondArtcleViewNeeded = true;
                            continue;
                        }
                        ad.setArticle2(itemNAdArrayList.get(i + secondViewJump));
                    } else {
                        ad.setSecondPosition(i);
                        ad.setViewType(1);
                        articleModels.add(ad);
                        i = i + 1;
                        //Reset the flags
                        secondViewJump = 1;
                        jump = 2;
                        break;
                    }
                    // A partner was found: its index is recorded, i advances past both articles
                    // and any stepped-over ads, and the counters reset so the next article is
                    // single.
                    ad.setViewType(2);
                    ad.setSecondPosition(i + secondViewJump);
                    i = i + jump;
                    jump = 2;
                    isSingleViewNeeded = true;
                    isSecondArtcleViewNeeded = false;
                    secondViewJump = 1;

                    articleModels.add(ad);

                }
                continue;
            }

            ad.setArticle1(itemNAdArrayList.get(i));
            ad.setViewType(1);
            articleModels.add(ad);
            i = i + 1;
        }
        return articleModels;
    }


    /**
     * Unlike getDisplayMetrics, this reads the activity without a null check, so a null activity
     * throws.
     */
    public static int getHeightOfDevice(Activity context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }

    /**
     * Days become whole months by integer division by 30: 30 to 59 days give "Monthly ", 90 to 119
     * "Quarterly ", 180 to 209 "Half Year " and 360 to 389 "Annual ", so 365 days qualify. Any
     * other count, such as 28 or 60, gives "". The labels keep a trailing space for concatenation.
     */
    public static String getDurationStringForMembership(int durationinDays) {
        String convertedDuration = "";
        int durationinMontsh = durationinDays / 30;

        if (durationinMontsh == 1)
            convertedDuration = "Monthly ";
        else if (durationinMontsh == 3)
            convertedDuration = "Quarterly ";
        else if (durationinMontsh == 6)
            convertedDuration = "Half Year ";
        else if (durationinMontsh == 12)
            convertedDuration = "Annual ";
        return convertedDuration;
    }

    /**
     * Exactly 7 days gives the week label. Otherwise the days become whole months by integer
     * division by 30, so 30 to 59 days give one month, 60 to 89 two and 90 to 119 three. Other
     * lengths, such as 14 days, give "".
     */
    public static String getFreeTrialText(int freetrialindays) {

        String freeTrialConvertedText = "";
        if (freetrialindays == 7) {
            freeTrialConvertedText = "1 Week Free Trial  ";
        } else {
            int freetrialinmonths = freetrialindays / 30;
            if (freetrialinmonths == 1)
                freeTrialConvertedText = "1 Month Free Trial";
            else if (freetrialinmonths == 2)
                freeTrialConvertedText = "2 Months Free Trial";

            else if (freetrialinmonths == 3)
                freeTrialConvertedText = "3 Months Free Trial";
        }
        return freeTrialConvertedText;
    }

    /**
     * Returns the first subscription flagged as default, or the first in the list when none is
     * flagged. Null or empty input gives null.
     */
    public static Subscriptions getBestValue(ArrayList<Subscriptions> subscriptionList) {

        if (subscriptionList == null || subscriptionList.isEmpty())
            return null;

        for (Subscriptions subscriptions : subscriptionList) {
            if (subscriptions.isDefault())
                return subscriptions;
        }

        return subscriptionList.get(0);
    }

    /**
     * Case-insensitive match on the in-app purchase identifier. Entries with no iap, or with an
     * empty identifier, are skipped. Returns null when nothing matches or the list is null or
     * empty.
     */
    public static Subscriptions getSubscritpionOnTheBasisOfIdentifier(ArrayList<Subscriptions> subscriptionList, String identifier) {

        if (subscriptionList == null || subscriptionList.isEmpty())
            return null;

        for (Subscriptions subscriptions : subscriptionList) {
            if (subscriptions.getIap()!=null && !TextUtils.isEmpty(subscriptions.getIap().getIdentifier()) && subscriptions.getIap().getIdentifier().equalsIgnoreCase(identifier))
                return subscriptions;
        }

        return null;
    }

    /**
     * The input is in milliseconds. Minutes are not wrapped into hours: 125000 gives "02 : 05" and
     * 3600000 gives "60 : 00". Seconds are what remains after the whole minutes.
     */
    public static String convertSecondsToMinutes(long time) {
        return String.format("%02d : %02d", TimeUnit.MILLISECONDS.toMinutes(time),
                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
    }

    /**
     * Same split as above, with a format from the caller; showCounterForLockedFeed passes "%d :
     * %d" and keeps only the part before the colon.
     */
    public static String convertSecondsToMinutes(long time, String format) {
        return String.format(format, TimeUnit.MILLISECONDS.toMinutes(time),
                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
    }

    /**
     * Only a locked item can be expired. A locked item whose menu access has timed equal to 0 is
     * expired at once. Otherwise the stored unlock state decides: "Expired" or "Locked" mean
     * expired, while a stored remaining time or an empty value means not expired. purchaseHelper
     * is used only when menu is non-null and must then be non-null.
     */
    public static boolean isExpired(Menu menu, PurchaseHelper purchaseHelper) {
        if (menu != null) {
            boolean isMenuLocked = purchaseHelper.isLocked(menu);
            if (isMenuLocked) {
                // timed = 0 means no free access is granted for this item
                if (menu.getMenuAccess() != null && menu.getMenuAccess().getTimed() == 0) {
                    return true;
                }
                String unlockItemLastTime = PersistentManager.getFeedUnLockedTime(menu.getIdentifier());
                if (unlockItemLastTime.equals("Expired") || unlockItemLastTime.equals("Locked"))
                    return true;
                else
                    return false;
            }

        }
        return false;
    }

    /**
     * True only when the subscriber-type metadata exists and both its login type names and its
     * login types are non-empty; if either list is missing or empty there is no print subscription
     * option.
     */
    public static boolean hasPrintSubscription() {
        if (CachingManager.getSubscriberTypeMetaData() != null &&
                CachingManager.getSubscriberTypeMetaData().getLoginTypeNames() != null && !CachingManager.getSubscriberTypeMetaData().getLoginTypeNames().isEmpty()
                && CachingManager.getSubscriberTypeMetaData().getLoginTypes() != null && !CachingManager.getSubscriberTypeMetaData().getLoginTypes().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Today's date as MM/dd/yyyy in the US locale, so the digits are ASCII whatever the device
     * locale; "" if formatting throws.
     */
    public static String getCurrentDate() {

        String dateInString = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            Date date = new Date();
            dateInString = sdf.format(date);
        } catch (Exception ex) {

        }
        return dateInString;
    }

    /**
     * Converts yyyy-MM-dd to MM/dd/yyyy in the default locale. Unparsable input logs the stack
     * trace and returns null; a null argument is not caught, because parse throws
     * NullPointerException.
     */
    public static String parseDateToMMddyyyy(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date parsed = null;
        String outputText = null;
        try {
            parsed = inputFormat.parse(date);
            outputText = outputFormat.format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputText;
    }

    /**
     * The save feature keeps two lists in step in CachingManager: the saved Menu objects and their
     * identifiers. This removes the item from both; when the saved list is null or empty nothing
     * happens.
     */
    public static void removeSaveitem(Menu menuItem) {
        if (CachingManager.getSaveItemList() != null && !CachingManager.getSaveItemList().isEmpty()) {
            CachingManager.getSaveItemList().remove(menuItem);
            CachingManager.getSaveList().remove(menuItem.getIdentifier());
        }
    }

    /**
     * A new save goes to the front of the Menu list but to the end of the identifier list, so the
     * two lists hold the same items in different orders; the identifier list serves membership
     * tests such as the contains check in saveAllItems. When nothing is saved yet, both lists are
     * replaced by new one-element lists.
     */
    public static void addSaveitem(Menu menuItem) {
        if (CachingManager.getSaveItemList() != null && !CachingManager.getSaveItemList().isEmpty()) {
            CachingManager.getSaveItemList().add(0, menuItem);
            CachingManager.getSaveList().add(menuItem.getIdentifier());
        } else {
            ArrayList<Menu> menuList = new ArrayList<>();
            ArrayList<String> saveList = new ArrayList<>();
            menuList.add(menuItem);
            saveList.add(menuItem.getIdentifier());
            CachingManager.setSaveItemList(menuList);
            CachingManager.setSaveList(saveList);
        }
    }

    /**
     * Saves every child of a feed. When saves already exist, the feed's own identifier is added to
     * the identifier list, ad and header children are skipped, children already saved are skipped,
     * the first new child goes to the front and the rest are appended.
     */
    public static void saveAllItems(Menu menu) {
        ArrayList<Menu> list = AppFeedManager.getMenus(menu.getIdentifier());

        if (CachingManager.getSaveItemList() != null && !CachingManager.getSaveItemList().isEmpty()) {
            boolean isSaveMenu = true;
            CachingManager.getSaveList().add(menu.getIdentifier());
            for (Menu menuItem : list) {
                //Skip Ad or header Type article
                if (!menuItem.getType().equalsIgnoreCase("ad") && !menuItem.getType().equalsIgnoreCase("header")) {
                    if (!CachingManager.getSaveList().contains(menuItem.getIdentifier())) {
                        if (isSaveMenu) {
                            CachingManager.getSaveItemList().add(0, menuItem);
                            isSaveMenu = false;
                        } else {
                            CachingManager.getSaveItemList().add(menuItem);
                        }
                        CachingManager.getSaveList().add(menuItem.getIdentifier());

                    }
                }
            }
        } else {
            // When nothing is saved yet, the lists are rebuilt from the children, skipping ad,
            // header, pdf and apdf types, and the feed's own identifier is not added.
            ArrayList<Menu> menuList = new ArrayList<>();
            ArrayList<String> saveList = new ArrayList<>();
            for (Menu menuItem : list) {
                //Skip Ad, header or pdf Type article
                if ("ad".equalsIgnoreCase(menuItem.getType()) || "header".equalsIgnoreCase(menuItem.getType())
                        || "pdf".equalsIgnoreCase(menuItem.getType()) || "apdf".equalsIgnoreCase(menuItem.getType()))
                    continue;
                menuList.add(menuItem);
                saveList.add(menuItem.getIdentifier());

            }
            CachingManager.setSaveItemList(menuList);
            CachingManager.setSaveList(saveList);
        }

    }


    /**
     * For an unlocked item, this shares a store link to this app, not the PDF itself: an Amazon
     * link when AppConstants.isAmazon is set, otherwise a Play link. The item title is the
     * subject, and the share event's label depends on isFromContent. A locked item only gets an
     * alert, and a null menu does nothing.
     */
    public static void sharePDF(Menu menu, Activity context, PurchaseHelper purchaseHelper, boolean isFromContent) {

        if (menu != null) {
            if (!purchaseHelper.isLocked(menu)) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, (AppConstants.isAmazon ? "https://www.amazon.com/gp/mas/dl/android?p=" : "https://play.google.com/store/apps/details?id=")
                        + context.getPackageName() + "\n\n");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, menu.getTitle());
                context.startActivity(Intent.createChooser(sharingIntent, "Share"));

                if (isFromContent) {
                    GoogleAnalyaticHandler.logEventToGA("Share",
                            "Share from Content", GoogleAnalyaticHandler.getItemPath(menu));
                } else {
                    GoogleAnalyaticHandler.logEventToGA("Share",
                            "Share from Feed", GoogleAnalyaticHandler.getItemPath(menu));
                }
            } else {
                UiUtil.showAlertDialog(context, "Please purchase this feed to share this content", false);
            }
        }
    }

    /**
     * @param isFromContentView check whether the call is coming from contentActivity or Listing fragment
     */
    public static void shareArticle(Menu menu, Context context, boolean isFromContentView) {
        // The share text depends on the parent feed. For a shareable parent without an hpub URL,
        // the item's source URL is shared, or its content URL when it has no source URL; an hpub
        // parent shares the content URL. With no parent, or one that is not shareable, the app's
        // store link is shared. context must be an Activity, and the chooser result returns to it
        // under request code 3241.
        AnswersWrapper.logShareEvent(menu);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "";

        Menu feedItem = AppFeedManager.getParent(menu.getIdentifier());
        boolean isShareable = false;
        if (feedItem != null)
            isShareable = feedItem.isShareable();
        if (isShareable) {

            if (feedItem.getHpubUrl() == null) {

                if (menu.getSourceUrl() != null) {

                    shareBody = menu.getSourceUrl() + "\n\n";
                } else {

                    shareBody = menu.getContentUrl() + "\n\n";
                }
            } else {

                shareBody = menu.getContentUrl() + "\n\n";
            }
        } else {
            String url = AppConstants.isAmazon ? "https://www.amazon.com/gp/mas/dl/android?p=" : "https://play.google.com/store/apps/details?id=";
            shareBody = url + context.getPackageName() + "\n\n";
        }

        if (isFromContentView) {
            GoogleAnalyaticHandler.logEventToGA("Share",
                    "Share from Content", GoogleAnalyaticHandler.getItemPath(menu));

        } else {
            GoogleAnalyaticHandler.logEventToGA("Share",
                    "Share from Feed", GoogleAnalyaticHandler.getItemPath(menu));
        }

        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, menu.getTitle());
        ((Activity) context).startActivityForResult(Intent.createChooser(sharingIntent, "Share"), 3241);
    }

    /**
     * Shares the app's store link, with the app name as subject, whatever the menu; menu is used
     * only for the analytics path. Any exception, for example a context that is not an Activity,
     * is swallowed and no share happens.
     */
    public static void shareApp(Context context, String trackingName, Menu menu, boolean isFromContentView) {
        try {
            String url = AppConstants.isAmazon ? "https://www.amazon.com/gp/mas/dl/android?p=" : "https://play.google.com/store/apps/details?id=";
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "";
            shareBody = url + context.getPackageName() + "\n\n";
            String trackingSection = AppFeedManager.sectionTitle + '|' + trackingName;

            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.kAppName));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            ((Activity) context).startActivityForResult(Intent.createChooser(sharingIntent, "Share"), 3241);

            if (isFromContentView) {
                GoogleAnalyaticHandler.logEventToGA("Share",
                        "Share from Content", GoogleAnalyaticHandler.getItemPath(menu));

            } else {
                GoogleAnalyaticHandler.logEventToGA("Share",
                        "Share from Feed", GoogleAnalyaticHandler.getItemPath(menu));

            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Video ads play only when AppConstants.showAd is set and either the Android video ad tag or
     * the getSpotxId value in the app feed is non-empty. The feed must already be cached, since it
     * is read without a null check. A whitespace-only ad tag counts as empty, while the spotx id
     * is checked by length only.
     */
    public static boolean playAd() {
        String org_id = null;
        String spotxAndroid = null;

        if (CachingManager.getAppFeed().getSpotxId() != null) {
            org_id = CachingManager.getAppFeed().getSpotxId();
        }

        if (CachingManager.getAppFeed().getVideoAds() != null) {

            spotxAndroid = CachingManager.getAppFeed().getVideoAds().getAndroid();
        }

        if (((spotxAndroid != null && !isEmpty(spotxAndroid)) && AppConstants.showAd)) {

            return true;
        } else if (org_id != null && org_id.length() > 0 && AppConstants.showAd) {

            return true;
        }
        return false;
    }


    /**
     * True when ads are enabled and the feed's getSpotxId value is non-empty; the video ad tag is
     * not consulted.
     */
    public static boolean isNotSpotX() {
        String org_id = null;

        if (CachingManager.getAppFeed().getSpotxId() != null) {
            org_id = CachingManager.getAppFeed().getSpotxId();
        }
        if (org_id != null && org_id.length() > 0 && AppConstants.showAd) {

            return true;
        }
        return false;
    }

    /**
     * Splits a deeplink on slashes that are not part of "://" and then drops the first piece,
     * which holds the scheme and host. When the link contains "item", its last piece must have the
     * form "name?key=value". The name, the value cut at the first '&' and the key are appended in
     * that order. Trace: "<scheme>://<host>/s1/view?item=42&x=1" splits into three pieces and
     * yields ["s1", "view", "42", "item"]; handleDeeplink relies on the trailing "item" to find
     * the id. A last piece without '?' and '=' throws ArrayIndexOutOfBoundsException.
     */
    public static ArrayList<String> prepareCustomUrlList(String deeplinkValue) {
        ArrayList<String> deeplinkList = new ArrayList<>();
        String[] list = deeplinkValue.split("(?<![\\:\\/])\\/");
        String parts = list[list.length - 1];
        for (int i = 0; i < list.length; i++) {
            if (deeplinkValue.contains("item")) {
                if (i != 0 && i != list.length - 1) {
                    deeplinkList.add(list[i]);
                }
            } else {
                if (i != 0) {
                    deeplinkList.add(list[i]);
                }
            }
        }

        if (deeplinkValue.contains("item")) {
            String[] itemQuery = parts.split("\\?");
            deeplinkList.add(itemQuery[0]);
            String[] item = itemQuery[1].split("=");
            if (item[1].contains("&")) {
                String[] idBundleArr = item[1].split("&");
                deeplinkList.add(idBundleArr[0]);
                deeplinkList.add(item[0]);
            } else {
                deeplinkList.add(item[1]);
                deeplinkList.add(item[0]);
            }

        }
        return deeplinkList;
    }

    /**
     * Loads one banner into mPublisherAdView. randomNumber carries the size chosen on an earlier
     * bind: 0 asks for a new random pick among the sizes enabled in AppConfig, and the returned
     * pick can be passed back to keep the same size when the row is reused. With all three sizes
     * enabled, 1 is BANNER, 2 MEDIUM_RECTANGLE and 3 LARGE_BANNER. With two enabled, the numbers
     * map onto those two in the order written below, so a stored number only means the same size
     * under the same flags. One enabled size, or none, returns 0.
     */
    public static int displayDfpAd(final PublisherAdView mPublisherAdView, int randomNumber, final View view_line_top, final View view_line_bottom, final int position) {

        // The view collapses to zero height so an empty slot takes no space; it must already have
        // layout params.
        ViewGroup.LayoutParams params = mPublisherAdView.getLayoutParams();
        // Collapse the ad view until the ad is loaded
        params.height = 0;
        mPublisherAdView.setLayoutParams(params);

        if (AppConfig.DFP_BANNER_SIZE && AppConfig.DFP_LARGE_BANNER_SIZE && AppConfig.DFP_MEDIUM_RECT_SIZE) {
            Random random = new Random();
            if (randomNumber == 0)
                randomNumber = random.nextInt(3) + 1;

            if (randomNumber == 1)
                mPublisherAdView.setAdSizes(AdSize.BANNER);
            else if (randomNumber == 2)
                mPublisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            else if (randomNumber == 3)
                mPublisherAdView.setAdSizes(AdSize.LARGE_BANNER);

        } else if (AppConfig.DFP_BANNER_SIZE && AppConfig.DFP_LARGE_BANNER_SIZE && !AppConfig.DFP_MEDIUM_RECT_SIZE) {
            Random random = new Random();
            if (randomNumber == 0)
                randomNumber = random.nextInt(2) + 1;

            if (randomNumber == 1)
                mPublisherAdView.setAdSizes(AdSize.BANNER);
            else if (randomNumber == 2)
                mPublisherAdView.setAdSizes(AdSize.LARGE_BANNER);

        } else if (AppConfig.DFP_BANNER_SIZE && !AppConfig.DFP_LARGE_BANNER_SIZE && AppConfig.DFP_MEDIUM_RECT_SIZE) {
            Random random = new Random();
            if (randomNumber == 0)
                randomNumber = random.nextInt(2) + 1;

            if (randomNumber == 1)
                mPublisherAdView.setAdSizes(AdSize.BANNER);
            else if (randomNumber == 2)
                mPublisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);

        } else if (!AppConfig.DFP_BANNER_SIZE && AppConfig.DFP_LARGE_BANNER_SIZE && AppConfig.DFP_MEDIUM_RECT_SIZE) {
            Random random = new Random();
            if (randomNumber == 0)
                randomNumber = random.nextInt(2) + 1;

            if (randomNumber == 1)
                mPublisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            else if (randomNumber == 2)
                mPublisherAdView.setAdSizes(AdSize.LARGE_BANNER);

        } else if ((AppConfig.DFP_BANNER_SIZE && !AppConfig.DFP_LARGE_BANNER_SIZE && !AppConfig.DFP_MEDIUM_RECT_SIZE)) {
            mPublisherAdView.setAdSizes(AdSize.BANNER);
            randomNumber = 0;

        } else if ((!AppConfig.DFP_BANNER_SIZE && AppConfig.DFP_LARGE_BANNER_SIZE && !AppConfig.DFP_MEDIUM_RECT_SIZE)) {
            mPublisherAdView.setAdSizes(AdSize.LARGE_BANNER);
            randomNumber = 0;

        } else if ((!AppConfig.DFP_BANNER_SIZE && !AppConfig.DFP_LARGE_BANNER_SIZE && AppConfig.DFP_MEDIUM_RECT_SIZE)) {
            mPublisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            randomNumber = 0;

        } else {
            randomNumber = 0;
        }

        mPublisherAdView.setAdListener(new AdListener() {


            // On failure the view stays collapsed and the divider lines around it are hidden, so
            // no empty framed gap remains.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (view_line_top != null)
                    view_line_top.setVisibility(View.GONE);
                if (view_line_bottom != null)
                    view_line_bottom.setVisibility(View.GONE);
            }

            // Restores the natural height with a 7 dp bottom margin; the view's layout params must
            // be MarginLayoutParams or the cast throws.
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();


                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPublisherAdView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.bottomMargin = Math.round(AppUtils.dipToPixels(MyApplication.getAppContext(), 7));
                mPublisherAdView.setLayoutParams(params);

                /*
                 * Track the banner.
                 * */
                if (!AppConfig.IS_STAGING &&  AppConstants.isBloomberg()) {
                    // Outside staging builds, and only for the brand that AppConstants checks, any
                    // tracker already stored for this position is stopped before a new one starts,
                    // so repeated loads at one position do not stack trackers.
                    if (trackerMap.get(position) != null) {
                        trackerMap.get(position).stopTracking();
                        trackerMap.remove(position);
                    }
                    adTracker = MoatFactory.create().createWebAdTracker(mPublisherAdView);
                    adTracker.startTracking();
                    trackerMap.put(position, adTracker);

                }
            }
        });

        // The listed test devices are served test ads; all other devices get live ads.
        PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder()
                .addTestDevice("19A54BC8BEAF0B73D90675B6F36643BF")
                .addTestDevice("A46B0D4D0EA20093CFBD2FA0A25091C0")
                .build();

        mPublisherAdView.loadAd(publisherAdRequest);

        // The size index actually used, or 0 when no random choice was involved.
        return randomNumber;

    }


    /**
     * DFP ads are shown only when the banner ad unit string resource is non-empty and the cached
     * feed has a non-zero ad frequency; a missing feed gives false. A frequency of -1 counts as
     * enabled here, and getAdFrequency turns it into 5.
     */
    public static boolean hasDfpAd() {
        String adUnit = MyApplication.getAppContext().getResources().getString(R.string.kDFPBannerAdUnitId);
        if (adUnit != null && adUnit.length() > 0) {
            if (CachingManager.getAppFeed() != null) {
                if (CachingManager.getAppFeed().getAdFrequency() != 0)
                    return true;
                else
                    return false;
            }
        }
        return false;
    }


    /**
     * Inserts DFP ad slots into a menu list. Only items that are neither header nor ad are
     * counted. An ad goes in before the next item once the count reaches the first ad index, and
     * again every getAdFrequency() counted items after that. Trace with first index 2 and
     * frequency 3 over articles A to H: A B ad C D E ad F G H. No ad follows H, because ads are
     * only inserted while items remain. The same DfpAd instance fills every slot.
     */
    public static ArrayList<ItemNAd> getItemNAdList(ArrayList<Menu> menuList) {
        ArrayList<ItemNAd> itemNAdList = new ArrayList<>();
        DfpAd dfpAd = new DfpAd();
        int firstIndex = 0, itemCount = 0;
        boolean isAdAdded = false;

        // A configured first index of 0 is treated as 1, so with that setting the first ad follows
        // the first counted item. getFirstAdIndex itself returns 5 when the feed is missing or
        // sets -1.
        int addIndex = getFirstAdIndex();
        if (addIndex != 0)
            firstIndex = addIndex;
        else {

            firstIndex = 1;
        }
        for (int i = 0; i < menuList.size(); ) {
            // isAdAdded blocks a second ad in a row. After an ad the count does not change until a
            // counted item is added, and headers or ads in between leave the flag set.
            if (itemCount >= firstIndex && (itemCount - firstIndex) % AppUtils.getAdFrequency() == 0 && !isAdAdded) {
                itemNAdList.add(dfpAd);
                isAdAdded = true;
            } else {
                itemNAdList.add(menuList.get(i));
                if (!"header".equalsIgnoreCase(menuList.get(i).getType()) && !"ad".equalsIgnoreCase(menuList.get(i).getType())) {
                    itemCount = itemCount + 1;
                    isAdAdded = false;
                }
                i++;
            }
        }
        return itemNAdList;
    }

    /**
     * Module version of getItemNAdList. A module counts when its first story is not of type ad,
     * and modules without stories do not count. A frequency of 0 turns ads off instead of being
     * used as a divisor. Null or empty input gives an empty list.
     */
    public static ArrayList<ModuleAd> getModuleAdList(ArrayList<ModuleResponseModel> moduleResponseModelArrayList) {
        ArrayList<ModuleAd> moduleAdList = new ArrayList<>();
        int firstIndex = 0, itemCount = 0;
        boolean isAdAdded = false;

        int addIndex = getFirstAdIndex();
        if (addIndex != 0)
            firstIndex = addIndex;
        else {

            firstIndex = 1;
        }

        if (moduleResponseModelArrayList == null || moduleResponseModelArrayList.isEmpty())
            return moduleAdList;
        ModuleDfpAd moduleDfpAd = new ModuleDfpAd();

        for (int i = 0; i < moduleResponseModelArrayList.size(); ) {
            if (itemCount >= firstIndex && getAdFrequency() != 0 && (itemCount - firstIndex) % AppUtils.getAdFrequency() == 0 && !isAdAdded) {
                moduleAdList.add(moduleDfpAd);
                isAdAdded = true;
            } else {
                moduleAdList.add(moduleResponseModelArrayList.get(i));
                if (moduleResponseModelArrayList.get(i).getStories() != null && !moduleResponseModelArrayList.get(i).getStories().isEmpty()) {
                    if (!moduleResponseModelArrayList.get(i).getStories().get(0).getType().equalsIgnoreCase("ad"))
                        itemCount = itemCount + 1;
                }
                i++;
                isAdAdded = false;
            }
        }
        return moduleAdList;
    }

    /**
     * Today plus AppConfig.MINIMUM_DAYS_TO_VERIFY_LOGIN days, as MM/dd/yyyy in the US locale. The
     * config value is parsed outside the try, so a non-numeric value throws NumberFormatException
     * to the caller instead of returning "".
     */
    public static String getNextValidationDate() {
        int daysToVerify = Integer.parseInt(AppConfig.MINIMUM_DAYS_TO_VERIFY_LOGIN);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, daysToVerify);
            return sdf.format(calendar.getTime());
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Stored in the private "mPrintSub" preferences, where null removes the key. commit writes
     * synchronously, so getDateForPrintSubValidation sees the value straight afterwards.
     */
    public static void storeDateForPrintSubValidation(Context context, String nextValidationDate) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("mPrintSub", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sharedPreferences.edit();
        if (nextValidationDate == null)
            editor.remove("nextValidationDate");
        else
            editor.putString("nextValidationDate", nextValidationDate);

        editor.commit();
    }

    /**
     * Returns "" when no date has been stored, since that is the default passed to getString.
     */
    public static String getDateForPrintSubValidation(Activity context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("mPrintSub", Context.MODE_PRIVATE);
        String date;
        date = sharedPreferences.getString("nextValidationDate", "");
        if (date != null)
            return date;
        return null;
    }


    /**
     * Converts dp to pixels by the display density: 7 dp at density 2.0 gives 14.0 px. The result
     * is a float, which displayDfpAd rounds.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    //Return Noheader list after deleting headers, deeplinks and ads from itemNAd list
    public static NoHeaderMenuList getNoHeaderList(ArrayList<ItemNAd> itemNAdList, int laterStartHeadervisibleIndex) {
        // Builds the header-free list of Menu items. Before laterStartHeadervisibleIndex, each
        // removed row (a header, a deeplink or a DFP ad) is counted into headerIndex; from that
        // index on, removed rows are not counted. Menus of type ad are kept. Trace with index 3
        // over [header, A, dfpAd, B, header, C]: the list is [A, B, C] and headerIndex is 2. The
        // index must not exceed the list size.
        ArrayList<Menu> menuList = new ArrayList<>();
        int headerIndex = 0;
        for (int i = 0; i < laterStartHeadervisibleIndex; i++) {
            if (!itemNAdList.get(i).isDfpAd()) {
                if ((((Menu) itemNAdList.get(i)).getType().equalsIgnoreCase("header") || ((Menu) itemNAdList.get(i)).getType().equalsIgnoreCase("deeplink"))) {
                    headerIndex++;
                } else {
                    menuList.add((Menu) itemNAdList.get(i));
                }
            } else {  // Ad found
                headerIndex++;
            }
        }
        for (int j = laterStartHeadervisibleIndex; j < itemNAdList.size(); j++) {
            if (!itemNAdList.get(j).isDfpAd()) {
                if (!(((Menu) itemNAdList.get(j)).getType().equalsIgnoreCase("header") || ((Menu) itemNAdList.get(j)).getType().equalsIgnoreCase("deeplink"))) {
                    menuList.add((Menu) itemNAdList.get(j));
                }
            }


        }
        return new NoHeaderMenuList(menuList, null, headerIndex);
    }

    /**
     * Parses yyyy-MM-dd in the default time zone to epoch milliseconds at local midnight.
     * Unparsable or null input logs the error and returns 0, which sorts before any real date.
     */
    public static long getMilliSeconds(String dateCover) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        long milliSecCoverDate = 0;
        try {
            date = (Date) sdf.parse(dateCover);
            milliSecCoverDate = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return milliSecCoverDate;
    }

    /*
     * function to get milliseconds from a date in MM/dd/yyyy format*/

    public static long getMilliSecondsYearFormat(String dateCover) {
        // Same as getMilliSeconds for MM/dd/yyyy input, also returning 0 on failure.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date date;
        long milliSecCoverDate = 0;
        try {
            date = (Date) sdf.parse(dateCover);
            milliSecCoverDate = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return milliSecCoverDate;
    }

    /**
     * Cuts a timestamp down to local midnight of its day by formatting it as yyyy-MM-dd and
     * parsing that back; the repeated format and parse steps give the same value. Returns 0 only
     * if parsing fails.
     */
    public static long getDate(long activeSubscriptionMillis) {
        Date dt = new Date(activeSubscriptionMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(dt);
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        long milliSecCoverDate = 0;
        try {
            date = sdf.format(dt);
            date = sdf.format(sdf.parse(date));
            milliSecCoverDate = sdf.parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return milliSecCoverDate;
    }


    /**
     * Formats the timestamp as yyyy-MM-dd in the default time zone; "" only if formatting throws.
     */
    public static String getDateFromMillis(long activeSubscriptionMillis) {
        Date dt = new Date(activeSubscriptionMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = "";
        try {
            date = sdf.format(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }


    /**
     * Same as getDateFromMillis but in MM/dd/yyyy order.
     */
    public static String getDateFromMillisMDYFormat(long milliSeconds) {
        Date dt = new Date(milliSeconds);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String date = "";
        try {
            date = sdf.format(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }


    /**
     * True when the active network reports itself connected. If the query itself throws, the
     * answer is true, so an unknown state counts as online and the caller's request decides.
     */
    public static boolean isInternetAvailableOnDevice() {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) MyApplication.getAppContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetInfo != null
                    && activeNetInfo.isConnected();
        } catch (Exception ex) {

        }
        return true;
    }

    /**
     * duration is a point in time in epoch milliseconds, compared with cover dates and the current
     * time. What counts here is the stored unlock list that getFeedNearestToDuration updates.
     */
    public static void checkAnyIssueUnlockBySubscription(long duration) {
        getFeedNearestToDuration(prepareLockedItemList(), duration);
    }

    /**
     * A snapshot of all feed items that are locked, not special and have a cover date, sorted by
     * ListComparator. The keys are copied first, so the loop walks a fixed list even if
     * AppFeedManager.myMap changes meanwhile.
     */
    public static ArrayList<Menu> prepareLockedItemList() {

        HashMap<String, Menu> myMap = AppFeedManager.myMap;
        ArrayList<Menu> lockList = new ArrayList<>();
        CopyOnWriteArrayList<String> identifierList = new CopyOnWriteArrayList<>(myMap.keySet());
        for (String identifier : identifierList) {
            Menu menu = myMap.get(identifier);

            if (menu.isLocked() && !menu.isSpecial() && !(menu.getCoverDate() == null))
                lockList.add(menu);
        }
        Collections.sort(lockList, new ListComparator());

        return lockList;
    }


    /**
     * Finds which locked issues a subscription starting at duration unlocks. A duration in the
     * future returns null and stores nothing. If any locked cover date is at or after duration, no
     * item is picked. Otherwise, walking the sorted list, it collects the leading run of items
     * that share one cover date. For X=d1, Y=d1, Z=d2 it records X when Y matches, then Y when Z
     * differs, and stops, giving [X, Y]. If the first two dates differ the result is just the
     * first item, and a one-item list yields nothing.
     */
    private static List<String> getFeedNearestToDuration(List<Menu> lockedList, long duration) {

        List<String> unlockedList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        long currentTimeInMillis = calendar.getTimeInMillis();
        if (duration > currentTimeInMillis)
            return null;
        boolean isDateLarge = false;
        for (Menu menu : lockedList) {

            // Any cover date at or after the subscription time turns off the pick below.
            if (AppUtils.getMilliSeconds(menu.getCoverDate()) >= duration) {
                isDateLarge = true;
            }
        }

        if (!isDateLarge) {

            Menu featureItem = null;
            int loopIndex = 0;
            long previousDurationInMillis = 0;

            for (Menu menu : lockedList) {

                String coverDate = menu.getCoverDate();


                loopIndex = loopIndex + 1;

                long nextDurationInMillis = AppUtils.getMilliSeconds(coverDate);


                if (nextDurationInMillis < duration) {

                    // The date changed after at least one earlier item, so the previous item ends
                    // the run.
                    if (previousDurationInMillis > 0 && previousDurationInMillis != nextDurationInMillis) {
                        unlockedList.add(featureItem.getIdentifier());
                        break;
                    }
                    // Same date as the previous item, so that item is recorded. When this is the
                    // last item of the list it is recorded too, since no later pass would add it.
                    if (previousDurationInMillis == nextDurationInMillis) {
                        unlockedList.add(featureItem.getIdentifier());

                        if (lockedList.size() == loopIndex)
                            unlockedList.add(menu.getIdentifier());

                    }
                    featureItem = menu;
                    previousDurationInMillis = nextDurationInMillis;
                }

            }
        }


        // Picked identifiers are appended to the stored comma-separated string. The presence test
        // is String.contains on the whole stored string, not a comparison per identifier. The
        // string is written back even when nothing was added.
        String unLockedItems = PersistentManager.getNearestUnlockFeedIdentifiers();
        for (String identifier : unlockedList) {

            if (!unLockedItems.contains(identifier))
                unLockedItems = unLockedItems + "," + identifier;

        }

        Log.e("UnlockedFeedItems", "getFeedNearestToDuration:" + " " + unLockedItems);
        PersistentManager.setNearestUnlockFeedIdentifiers(unLockedItems);
        return unlockedList;

    }



    /*
     * function to delete all downloaded pdf files from external drive*/
    public static void deletePdf() {

        // Deletes each entry directly inside the Pdfs folder and keeps the folder itself.
        // File.delete removes only files and empty folders, so a non-empty subfolder would remain.
        File dir = FileManager.getFolderOnExternalDirectory("Pdfs");
        if (dir.isDirectory()) {

            String[] allFiles = dir.list();
            for (int i = 0; i < allFiles.length; i++) {
                new File(dir, allFiles[i]).delete();
            }
        }
    }

    /*
     *  func to recursively delete files from a folder
     */
    public static void deleteRecursive(File fileOrDirectory) {

        // Each child is first deleted directly, which works for files and empty folders, then
        // recursed into so that non-empty folders are emptied and removed; the argument itself is
        // deleted last. Failures are not reported.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {

                child.delete();
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /*
     *  func to delete the files of a folder, keeping font files
     */
    public static void deleteRecursiveCache(File fileOrDirectory) {
        // Deletes the top-level files whose names contain neither .otf nor .ttf, so downloaded
        // fonts survive a cache clear. The folder itself stays, and so do non-empty subfolders,
        // since File.delete does not remove them.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                if (!child.getName().contains(".otf") && !child.getName().contains(".ttf")) {
                    child.delete();
                }

            }
        }
    }

    /*
    *  func to delete a file from a folder
    */

    public static void deleteZip(String identifier, String fileReferenceFolder) {
        // Deletes the entry named identifier inside the given external folder; a missing file or a
        // non-empty folder is left as it is, with no error.
        File folder = FileManager.getFolderOnExternalDirectory(fileReferenceFolder);
        File fileToBeDeleted = new File(folder.getAbsolutePath() + "/" + identifier);

        fileToBeDeleted.delete();


    }

    /*
     * function to get height and Width according to aspect ratio*/
    public static int[] getHeightAndWidth(int picwidth, int picHeight) {

        // Scales the size to fit inside 1000 x 1000 while keeping its aspect ratio, without
        // enlarging. A zero width or height falls back to 750 x 1000. Trace: 2000 x 1000 gives
        // ratio min(0.5, 1.0) = 0.5, so 1000 x 500; 500 x 400 gives min(2.0, 2.5), capped at 1, so
        // 500 x 400 is unchanged.
        int highX = 1000;
        int highY = 1000;


        if (picwidth != 0 && picHeight != 0) {

        } else {
            picwidth = 750;
            picHeight = 1000;
        }


        float aspect = 1;
        float ratio = Math.min((float) highX / picwidth, (float) highY / picHeight);
        ratio = Math.min(aspect, ratio);
        int[] finalDimen = new int[2];
        finalDimen[0] = Math.round(picwidth * ratio);
        finalDimen[1] = Math.round(picHeight * ratio);
        return finalDimen;
    }


    /**
     * An item is locked when its feed flag says so and its identifier is not in
     * AppFeedManager.unlockItemList; an entry in that list overrides the flag.
     */
    public static boolean isLocked(Menu menu) {
        if (menu.isLocked()) {
            String identifier = menu.getIdentifier();
            if (!AppFeedManager.unlockItemList.contains(identifier))
                return true;
        }
        return false;
    }

    //We will return defaullt height and width to calculate the proportion
    //we need to width and height to get some kind of idea for calulating the height
    public static int[] getGridHeightWidth(ArrayList<Menu> children) {
        // The first child with a non-zero height supplies the width and height, and anything wider
        // than 1.2 : 1 is replaced by 600 x 500. Trace: 1920 x 1080 has ratio 1.78 and becomes 600
        // x 500, while 800 x 1000 is kept. If no child reports a height, 750 x 1000 is returned.
        int[] finalDimen = new int[2];
        finalDimen[0] = 750;
        finalDimen[1] = 1000;

        for (Menu menu : children) {
            if (menu.getHeight() != 0) {
                finalDimen[0] = menu.getWidth();
                finalDimen[1] = menu.getHeight();

                if ((float) finalDimen[0] / finalDimen[1] > 1.2) {
                    finalDimen[0] = 600;
                    finalDimen[1] = 500;
                }
                return finalDimen;
            }
        }


        return finalDimen;
    }

    /*
     * NO-HEADER CONTENT
     *
     * function to define the type of content
     * 0 if the first content item is a menu or there is none, 1 otherwise
     * */

    public static int getContentType(ArrayList<Menu> childrenList) {
        // Ad and header children are skipped when looking for the first item, so a list of only
        // ads and headers gives 0.
        if (childrenList == null || childrenList.size() == 0)
            return 0;

        for (Menu menuItem : childrenList) {
            if (!menuItem.getType().equalsIgnoreCase("ad") && !menuItem.getType().equalsIgnoreCase("header"))
                return menuItem.getType().equalsIgnoreCase("menu") ? 0 : 1;

        }


        return 0;
    }


    /**
     * Reads <path>/book.json in one read sized by available(), decodes it as UTF-8 and parses the
     * whole book. A missing file or an IO error gives null; a JSON error gives the partly filled
     * Book from getJsonModel.
     */
    public static Book getBook(String path) {

        File jsonFile = new File(path + "/book.json");

        if (jsonFile.exists()) {
            FileInputStream is;
            try {
                is = new FileInputStream(jsonFile.getAbsoluteFile());

                int length = is.available();
                byte[] data = new byte[length];
                is.read(data);
                is.close();
                String jsonString = new String(data, "UTF-8");

                return getJsonModel(jsonString);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Flattens each content entry of each chapter object into one Chapter list. Each Chapter
     * carries the metadata (id and section) of the chapter object it came from, plus a
     * sub-metadata id "<id>-<index within that chapter>", so the second entry of chapter "s1" gets
     * "s1-1". The top-level and per-chapter "contents" arrays and each "metadata" object are
     * required; if one is missing, parsing stops there and the partly filled Book is returned.
     */
    private static Book getJsonModel(String jsonResponse) {
        Book book = new Book();
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            JSONArray jsonArrayContent = jsonObject.getJSONArray("contents");
            book.setTitle(jsonObject.optString("title"));
            int chapterSize = jsonArrayContent.length();
            ArrayList<Chapter> chapterList = new ArrayList<>();
            for (int i = 0; i < chapterSize; i++) {
                JSONObject chapterObject = jsonArrayContent.getJSONObject(i);
                JSONArray contentArray = chapterObject.getJSONArray("contents");
                MetaData metaData = new MetaData();
                JSONObject metaObject = chapterObject.getJSONObject("metadata");
                metaData.setIdentifier(metaObject.optString("id"));
                metaData.setSection(metaObject.optString("section"));
                ArrayList<Content> contentList = new ArrayList<>();
                for (int j = 0; j < contentArray.length(); j++) {
                    Chapter chapter = new Chapter();
                    Content content = new Content();
                    JSONObject contentObject = (JSONObject) contentArray.get(j);
                    chapter.setUrl(contentObject.optString("url"));
                    chapter.setTitle(contentObject.optString("title"));
                    chapter.setPreview(contentObject.optString("preview"));
                    chapter.setMetadata(metaData);
                    String subMetaDataId = metaData.getIdentifier() + "-" + j;
                    chapter.setSubMetaData(subMetaDataId);
                    chapterList.add(chapter);
                    contentList.add(content);
                }
                book.setChapters(chapterList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return book;

    }

    /**
     * Same file read as getBook, but only the first entry is parsed, through
     * getJsonModelforOneItem.
     */
    public static Book getBookforSingle(String path) {

        File jsonFile = new File(path + "/book.json");

        if (jsonFile.exists()) {
            FileInputStream is;
            try {
                is = new FileInputStream(jsonFile.getAbsoluteFile());

                int length = is.available();
                byte[] data = new byte[length];
                is.read(data);
                is.close();
                String jsonString = new String(data, "UTF-8");

                return getJsonModelforOneItem(jsonString);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads only the first content entry of the first chapter object. The entry's own metadata is
     * preferred, with the chapter's metadata as fallback. An empty per-chapter contents array
     * makes get(0) throw JSONException, which is logged, and the Book is returned with its title
     * and no chapters.
     */
    private static Book getJsonModelforOneItem(String jsonResponse) {
        Book book = new Book();
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            JSONArray jsonArrayContent = jsonObject.optJSONArray("contents");
            book.setTitle(jsonObject.optString("title"));
            int chapterSize = jsonArrayContent.length();
            ArrayList<Chapter> chapterList = new ArrayList<>();
            // Only the first content of the first chapter is read
            for (int i = 0; i < 1; i++) {
                JSONObject chapterObject = jsonArrayContent.getJSONObject(i);
                JSONArray contentArray = chapterObject.getJSONArray("contents");
                Chapter chapter = new Chapter();
                for (int j = 0; j < 1; j++) {
                    Content content = new Content();
                    JSONObject contentObject = (JSONObject) contentArray.get(j);
                    content.setUrl(contentObject.optString("url"));
                    chapter.setTitle(contentObject.optString("title"));
                    chapter.setPreview(contentObject.optString("preview"));
                    MetaData metaData = new MetaData();
                    JSONObject metaObject = contentObject.optJSONObject("metadata");
                    if (metaObject == null)
                        metaObject = chapterObject.getJSONObject("metadata");
                    metaData.setIdentifier(metaObject.optString("id"));
                    metaData.setSection(metaObject.optString("section"));
                    chapter.setMetadata(metaData);
                    chapter.setUrl(contentObject.optString("url"));
                    chapterList.add(chapter);
                }
                book.setChapters(chapterList);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return book;

    }


    /**
     * Reads the flag stored for the identifier in the "LastViewed" preferences; false when nothing
     * has been stored.
     */
    public static boolean isLastView(Activity context, String identifier) {
        SharedPreferences prefs = context.getSharedPreferences("LastViewed", Context.MODE_PRIVATE);

        boolean selected = prefs.getBoolean(identifier, false);

        return selected;
    }

    /**
     * The URL lives under the key url + "url" in the same "LastViewed" preferences; null when
     * absent.
     */
    public static String getLastViewedUrl(Activity context, String url) {
        SharedPreferences prefs = context.getSharedPreferences("LastViewed", Context.MODE_PRIVATE);
        String selectedUrl = prefs.getString(url + "url", null);

        return selectedUrl;
    }

    /**
     * Keeps everything before the first '=' in the template and appends deeplinkValue: template
     * "page?id=old" with value "42" gives "page?id=42". A template without '=' gets "=" and the
     * value appended; an empty template gives "".
     */
    public static String getDeeplinkUrl(String constant, String deeplinkValue) {

        if (TextUtils.isEmpty(constant))
            return "";

        String[] constantValue = constant.split("=");

        String url = constantValue[0];
        url = url + "=" + deeplinkValue;
        return url;


    }

    /**
     * Timed access means menu access with a positive timed value in seconds; a null menu or null
     * access gives false.
     */
    public static boolean isTimeAccess(Menu menu) {
        if (menu != null && menu.getMenuAccess() != null && menu.getMenuAccess().getTimed() > 0)
            return true;
        return false;
    }

    /**
     * Shows the free-access counter for a timed item. The stored unlock state per identifier is ""
     * or "0" before first use, a remaining time in milliseconds while access runs, "Expired" once
     * it has run out, and "Locked" for items with no timed access.
     */
    public static void showCounterForLockedFeed(Menu menu, TextView gridCounterText, Context context) {
        String unlockItemLastTime = PersistentManager.getFeedUnLockedTime(menu.getIdentifier());
        MenuAccess menuAccess = menu.getMenuAccess();
        // First display stores the full allowance as the starting remaining time. timed 300
        // becomes 300000 ms, formatted as "5 : 0"; the part before the colon gives "You have 5
        // minutes of free access.", and exactly 60000 ms uses the singular. A null menu access
        // leaves the text view as it was.
        if (unlockItemLastTime.equals("") || unlockItemLastTime.equals("0")) {
            if (menuAccess != null) {
                long duration = menuAccess.getTimed() * 1000;  //Duration in seconds from server
                if (duration > 0) {
                    PersistentManager.setFeedUnLockedTime(menu.getIdentifier(), String.valueOf(duration));  //Just to set intial value
                    String secondFormat = "%d : %d";
                    String time = AppUtils.convertSecondsToMinutes(duration, secondFormat);
                    gridCounterText.setVisibility(View.VISIBLE);
                    if (duration == 60000) {
                        gridCounterText.setText("You have " + time.split(":")[0] + "minute of free access.");
                    } else {
                        gridCounterText.setText("You have " + time.split(":")[0] + "minutes of free access.");
                    }

                } else {
                    // No timed allowance: the counter is hidden and "Locked" is recorded, so later
                    // calls take the Locked branch.
                    gridCounterText.setVisibility(View.GONE);
                    PersistentManager.setFeedUnLockedTime(menu.getIdentifier(), "Locked");
                }
            }
        } else {

            if (unlockItemLastTime.equals("Expired")) {
                gridCounterText.setVisibility(View.VISIBLE);
                gridCounterText.setText(context.getResources().getString(R.string.access_expired_msg));
            } else if (unlockItemLastTime.equals("Locked")) {
                gridCounterText.setVisibility(View.GONE);
            } else {
                gridCounterText.setVisibility(View.VISIBLE);
                // Any stored value other than the markers must be numeric, or Long.valueOf throws
                // NumberFormatException. menuAccess must be non-null on this path.
                long remaingDuration = Long.valueOf(unlockItemLastTime);
                gridCounterText.setVisibility(View.VISIBLE);
                if (remaingDuration != 0) {
                    // A remaining time equal to the full allowance means the clock has not
                    // started, so the allowance message is repeated. Otherwise a running countdown
                    // such as "04 : 30 remaining" is shown in black.
                    if (remaingDuration == (menuAccess.getTimed() * 1000)) {
                        String time = AppUtils.convertSecondsToMinutes(remaingDuration, "%d : %d");
                        if (remaingDuration == 60000) {
                            gridCounterText.setText("You have " + time.split(":")[0] + "minute of free access.");
                        } else {
                            gridCounterText.setText("You have " + time.split(":")[0] + "minutes of free access.");
                        }
                    } else {
                        String time = AppUtils.convertSecondsToMinutes(remaingDuration);
                        gridCounterText.setText(time + " remaining");
                        gridCounterText.setTextColor(Color.BLACK);
                    }
                } else {
                    //Locked The Item
                    gridCounterText.setVisibility(View.VISIBLE);
                    gridCounterText.setText(context.getResources().getString(R.string.access_expired_msg));
                    // Zero remaining becomes the "Expired" marker, so isExpired treats the item as
                    // expired from now on.
                    PersistentManager.setFeedUnLockedTime(menu.getIdentifier(), "Expired");
                }


            }
        }
    }

    /**
     * The skip offset for video ads from the feed; 0 when no feed is cached.
     */
    public static int getVideoAdSkipAfter() {
        return CachingManager.getAppFeed() == null ? 0 : CachingManager.getAppFeed().getVideoAdSkipAfter();
    }

    /**
     * A feed value of 0 falls back to an interval of 5. The feed must be cached, since it is not
     * null-checked.
     */
    public static int getSpotXAdInterval() {
        int spotXFrequency = CachingManager.getAppFeed().getVideoAdFrequency();
        if (spotXFrequency != 0)
            return spotXFrequency;
        else
            return 5;
    }

    /**
     * The feed's ad frequency, with -1 or a missing feed mapped to 5. A feed value of 0 is
     * returned as 0, and getModuleAdList checks for that before using it as a divisor.
     */
    private static int getAdFrequency() {
        if (CachingManager.getAppFeed() != null) {
            int adFrequency = CachingManager.getAppFeed().getAdFrequency();
            if (adFrequency != -1)
                return adFrequency;
            else
                return 5;
        } else
            return 5;

    }

    /**
     * The first ad position from the feed, with -1 or a missing feed mapped to 5; callers treat a
     * returned 0 as 1.
     */
    private static int getFirstAdIndex() {
        if (CachingManager.getAppFeed() != null) {
            int firstIndex = CachingManager.getAppFeed().getFirstAdIndex();
            if (firstIndex != -1)
                return firstIndex;
            else
                return 5;
        } else
            return 5;

    }

    /**
     * Tints the EditText cursor by reflection on private TextView fields. The cursor drawable
     * resource is read from the TextView and tinted with SRC_IN. It is then written as a
     * two-element array, the same drawable twice, into mCursorDrawable. That field lives on
     * TextView before API 16 and on the editor object from API 16 on. Any reflection failure is
     * swallowed and the default cursor stays.
     */
    public static void setCursorColor(EditText view, int color) {
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(view);

            Drawable drawable = getDrawable(view.getContext(), drawableResId);
            if (drawable == null)
                return;
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = {drawable, drawable};

            Object editor = view;
            final Class<?> cursorEditor;
            if (Build.VERSION.SDK_INT < 16) {
                cursorEditor = TextView.class;
            } else {
                field = TextView.class.getDeclaredField("mEditor");
                field.setAccessible(true);
                editor = field.get(view);
                cursorEditor = editor.getClass();
            }

            field = cursorEditor.getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
        } catch (Exception ignored) {
        }
    }


    /**
     * Uses Resources.getDrawable(int) before API 21 and Context.getDrawable from API 21, which
     * applies the context theme.
     */
    private static Drawable getDrawable(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version < 21) {
            return context.getResources().getDrawable(id);
        } else {
            return context.getDrawable(id);
        }
    }

    /**
     * Drops items of type ad and extra and keeps headers; every item must have a non-null type.
     */
    public static ArrayList<Menu> getListWithoutExtraType(ArrayList<Menu> menuList) {
        ArrayList<Menu> finalList = new ArrayList<>();
        for (Menu menuTemp : menuList) {
            if (!menuTemp.getType().equalsIgnoreCase("ad") && !menuTemp.getType().equalsIgnoreCase("extra")) {
                finalList.add(menuTemp);
            }
        }
        return finalList;
    }

    /**
     * Title-cases text: the first character, and each character after a space, apostrophe, hyphen
     * or slash, is upper-cased, and all others are lower-cased. "o'neil-SMITH jr" becomes
     * "O'Neil-Smith Jr".
     */
    public static String changeStringCase(final String s) {
        final StringBuilder sb = new StringBuilder();
        boolean capitalize = true;
        final String s1 = " '-/";
        for (final char c : s.toCharArray()) {
            final char converted = capitalize ? Character.toUpperCase(c) : Character.toLowerCase(c);
            sb.append(converted);
            capitalize = s1.indexOf(converted) >= 0;
        }
        return sb.toString();
    }


    /**
     * Puts a full-screen overlay, inflated from progress_spinner, on top of the activity's decor
     * view and returns its ProgressBar hidden; showProgressBar and hideProgressBar then toggle it.
     * The decor view must already exist, since peekDecorView returns null before the window
     * content is created. The overlay itself stays attached.
     */
    public static ProgressBar addProgressBar(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().peekDecorView();

        LayoutInflater inflater = (LayoutInflater)
                activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.progress_spinner, root, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        root.addView(popupView, params);
        root.invalidate();
        ProgressBar progressBar = popupView.findViewById(R.id.ProgressBar);
        progressBar.setVisibility(ProgressBar.INVISIBLE);
        return progressBar;
    }

    /**
     * Both toggles accept null and change only the bar's visibility; the overlay added by
     * addProgressBar is not removed.
     */
    public static void hideProgressBar(ProgressBar progressBar) {
        if (progressBar != null)
            progressBar.setVisibility(ProgressBar.INVISIBLE);
    }

    public static void showProgressBar(ProgressBar progressBar) {
        if (progressBar != null)
            progressBar.setVisibility(ProgressBar.VISIBLE);
    }

    /**
     * When the user is logged in to the BConnect account, the subscription is posted to the
     * server. Success shows a toast on staging builds only, and an error shows an alert on
     * context. When not logged in, the purchase token, package and product id go into the private
     * "BBDigitalSub" preferences with activeSub true. That path needs
     * getAdditionalProviderData().getGoogle() to be non-null.
     */
    public static void addBBDigitalSub(final Activity context, final AddSubscriptionModel addSubscriptionModel) {
        BConnectPreference bConnectPreference = BConnectPreference.get();
        if (bConnectPreference.getBConnectIsLogin()) {
            String userKey = bConnectPreference.getUserKey();
            String userServerId = bConnectPreference.getUserId();
            BConnectAPIClient.getRequest().addUserSubscriptions(userKey, userServerId, addSubscriptionModel).enqueue(new BConnectAPICallback<Object>(context) {
                @Override
                public void onSuccess(Object object) {
                    Log.d("Success", "onSuccess() called with: o = [" + object + "]");
                    showToast("Request: " + addSubscriptionModel.toString() + " Response: " + object.toString());
                }

                @Override
                public void onError(String errors) {
                    UiUtil.showAlertDialog(context, errors, false);
                }
            });
        } else {
            SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("BBDigitalSub", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("activeSub", true);
            editor.putString("token", addSubscriptionModel.getSubscriptionId());
            editor.putString("package", addSubscriptionModel.getAdditionalProviderData().getGoogle().getPackageName());
            editor.putString("productId", addSubscriptionModel.getAdditionalProviderData().getGoogle().getProductId());
            editor.commit();
        }
    }

    /**
     * Follows the item, its menu access and its iap without null checks, so the identifier must
     * name a cached item with purchasable access.
     */
    public static float getPrice(String identifier) {
        float price = 0;
        price = AppFeedManager.getItem(identifier).getMenuAccess().getIap().getPrice();
        return price;
    }

    /**
     * Login opens only when user sync is on in the feed; otherwise nothing happens. The result
     * returns to the activity under request code 10003, and the slide-up animation replaces the
     * default transition.
     */
    public static void launchLoginActivity(Activity activity, final boolean isFirstSave, boolean isComingFromSaveFragment) {
        if (AppUtils.isUserSyncOn()) {
            Intent intent = new Intent(activity, LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirstSave", true);
            bundle.putBoolean("is_comimg_from_save_fragment", isComingFromSaveFragment);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 10003);
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }

    }

    /**
     * A thin Gson wrapper: malformed JSON throws JsonSyntaxException to the caller, and a null
     * response string gives null.
     */
    public static <T> T parseJson(String response, Class<T> tClass) {
        Gson gson = new Gson();
        T model = gson.fromJson(response, tClass);
        return model;
    }


    /**
     * Takes the parent feed of the identifier and checks whether the file named by the first
     * chapter of its unpacked hpub (book.json under Hpubs/<parent id>) exists. False when there is
     * no parent or no readable book.
     */
    public static boolean isHpubAvailLocally(String identifier) {
        Menu menu = AppFeedManager.getParent(identifier);

        if (menu != null) {
            String pathHtml = FileManager.getFolderOnExternalDirectory("Hpubs" + "/" + menu.getIdentifier()).getAbsolutePath();

            Book book = AppUtils.getBookforSingle(pathHtml);
            if (book != null && book.getChapters() != null && !book.getChapters().isEmpty()) {
                String url = book.getChapters().get(0).getUrl();
                File file = new File(pathHtml + "/" + url);

                if (file.exists())
                    return true;
                else
                    return false;
            }
        }
        return false;

    }

    /**
     * Turns each row of AppConfig.kSubscriberLoginPlaceHolders into a LoginPlaceHolder: the login
     * type is row[0] parsed as an integer, and the values are the whole row, row[0] included. A
     * null or empty config gives null; a non-numeric first cell throws NumberFormatException.
     */
    public static ArrayList<LoginPlaceHolder> getLoginType() {
        ArrayList<LoginPlaceHolder> arrayList = new ArrayList<>();

        String[][] loginPlaceholderArray = AppConfig.kSubscriberLoginPlaceHolders;
        if (loginPlaceholderArray != null && loginPlaceholderArray.length > 0) {

            for (int i = 0; i < loginPlaceholderArray.length; i++) {
                LoginPlaceHolder loginPlaceHolderModel = new LoginPlaceHolder();
                ArrayList<String> itemList = new ArrayList<>();

                for (int j = 0; j < loginPlaceholderArray[i].length; j++) {

                    itemList.add(loginPlaceholderArray[i][j]);
                    loginPlaceHolderModel.setLoginType(Integer.valueOf(loginPlaceholderArray[i][0]));
                }
                loginPlaceHolderModel.setValues(itemList);
                arrayList.add(loginPlaceHolderModel);
            }
        } else {
            return null;
        }

        return arrayList;
    }

    /**
     * The toolbar gets the feed's primary colour, or the default colour when no feed is cached;
     * the status bar follows the same rule.
     */
    public static void setToolBarAndStatusBarColor(Toolbar toolBar, Activity context) {
        Feed feed = CachingManager.getAppFeed();
        if (feed != null) {
            toolBar.setBackgroundColor(CachingManager.getPrimaryColor(feed, context));
        } else {
            toolBar.setBackgroundColor(CachingManager.getMazDefaultColor(context));
        }

        setStatusBarColor(context);
    }


    /**
     * Window.setStatusBarColor exists only from API 21 on, so this must not run on older devices.
     */
    public static void setStatusBarColor(Activity context){
        Feed feed = CachingManager.getAppFeed();
        if (feed != null) {
            context.getWindow().setStatusBarColor(CachingManager.getPrimaryColor(feed, context));
        } else {
            context.getWindow().setStatusBarColor(CachingManager.getMazDefaultColor(context));
        }
    }

    /**
     * Fetches the user's subscriptions with the stored user key and id. On success, the first
     * active one sets the stored active-subscription flag, clears
     * AppConstants.isSubscritpionPurchasedChecked and ends the loop; with none active nothing
     * changes. The toasts appear only on staging builds with the test-alert preference on.
     */
    public static void getSub(final Activity context, final AddSubscriptionModel addSubscriptionModel) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final BConnectPreference bConnectPreference = BConnectPreference.get();
        String userKey = bConnectPreference.getUserKey();
        String userServerId = bConnectPreference.getUserId();
        BConnectAPIClient.getRequest().getUserSubscriptions(userKey, userServerId, true, true, "BW").enqueue(new BConnectAPICallback<List<SubscriptionResponseModel>>(context) {
            @Override
            public void onSuccess(List<SubscriptionResponseModel> response) {
                Log.d("Success", "onSuccess() called with: o = [" + response + "]");
                if (addSubscriptionModel != null) {
                    showToast("Request: " + addSubscriptionModel.toString() + " Response: " + response.toString());
                } else {
                    showToast("Response: " + response.toString());
                }
                for (int i = 0; i < response.size(); i++) {
                    if (response.get(i).isActive()) {
                        AppConstants.isSubscritpionPurchasedChecked = false;
                        bConnectPreference.setIsActiveSub(true);
                        return;
                    }
                }
            }

            @Override
            public void onError(String errors) {
                Log.d("Error", "onError() called with: errors = [" + errors + "]");
                if (!TextUtils.isEmpty(errors) && !errors.equalsIgnoreCase("null"))
                    showToast(errors);
                else
                    showToast("No Subscriptions Available");
            }
        });
    }

    /**
     * True when any child is a vid or live item; a null or empty list gives false.
     */
    public static boolean showChromeCastButton(ArrayList<Menu> childrenList) {

        if (childrenList == null || childrenList.isEmpty())
            return false;

        for (Menu menu : childrenList) {
            if (menu != null && ("vid".equalsIgnoreCase(menu.getType()) || "live".equalsIgnoreCase(menu.getType())))
                return true;

        }


        return false;
    }

    /**
     * Only article and image items are cached automatically.
     */
    public static boolean isAutoCacheType(Menu childMenuItem) {
        if ("article".equalsIgnoreCase(childMenuItem.getType()) ||
                "image".equalsIgnoreCase(childMenuItem.getType())) {
            return true;
        }
        return false;
    }

    /**
     * Fetches the article's offline bundle. Every ".html" in the content URL is replaced by
     * ".json", and the response lists the HTML, resources and images. A single article saves all
     * resources and downloads its images in parallel; a bulk save keeps only the first two
     * resources and queues images on the serial executor. Errors are ignored, and a null content
     * URL does nothing.
     */
    public static void savedArticleForOffline(final Menu menu, final boolean isSingleArticle, final boolean isAutoCacheEnable) {
        final String contentUrl = menu.getContentUrl();
        if (contentUrl != null) {
            String url = replaceUrlExtension(contentUrl, ".html", ".json");

            MazConnectAPIClient.getRequest().getHtmlResponse(url).enqueue(new MazConnectAPICallback<SaveHtmlResponseContainer>() {
                @Override
                public void onSuccess(SaveHtmlResponseContainer obj) {
                    if (!isEmpty(obj)) {
                        if (isSingleArticle) {
                            AppUtils.saveHtmlResponse(menu, obj);
                        } else {
                            AppUtils.saveAllHtmlResponse(menu, obj, isAutoCacheEnable);
                        }
                    }
                }

                @Override
                public void onError(String errors) {
                }
            });
        }
    }

    /**
     * The page is written as <identifier>.html in the Archive folder after its image URLs are
     * rewritten to local names. The images are then downloaded under the full path from
     * getImageFileName, with an empty folder argument.
     */
    private static void saveHtmlResponse(Menu menu, SaveHtmlResponseContainer obj) {
        // Save every resource file of the article
        ArrayList<String> resourcestArrayList = obj.getResources();
        for (int i = 0; resourcestArrayList != null && i < resourcestArrayList.size(); i++) {
            getJsonResponse(menu, resourcestArrayList.get(i), false);
        }

        ArrayList<String> imagesArrayList = obj.getImages();
        String htmlPage = parseHtmlPage(obj);
        FileManager.writeSavedFile(getArticleDirectory(menu, false) /* path */
                        + File.separator + menu.getIdentifier() + ".html" /* file name */, htmlPage,
                menu.getIdentifier());
        if (imagesArrayList != null && !imagesArrayList.isEmpty()) {
            //Download all images inside of the article.
            for (String imageUrl : imagesArrayList) {
                String imageName = getImageFileName(menu, imageUrl); /* Image name */
                new DownloadAndSaveImageAsyncTask(imageUrl, imageName, 3, "")
                        .executeOnExecutor(DownloadAndSaveImageAsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * This method is used to save all article at one time using save option.
     * Download cssList if exists at given directory
     */
    private static void saveAllHtmlResponse(final Menu menu, final SaveHtmlResponseContainer htmlObj, boolean isAutoCache) {
        // Bulk-save variant of saveHtmlResponse: only the first two resource URLs are fetched.
        // Images get bare names with the archive folder passed separately and are queued on
        // SERIAL_EXECUTOR, so a feed-wide save downloads one image at a time.
        ArrayList<String> resourcesArrayList = htmlObj.getResources();

        if (resourcesArrayList != null) {
            //Download the first resource
            if (resourcesArrayList.size() >= 1)
                getJsonResponse(menu, resourcesArrayList.get(0), isAutoCache);
            //Download the second resource
            if (resourcesArrayList.size() >= 2)
                getJsonResponse(menu, resourcesArrayList.get(1), isAutoCache);
        }
        final ArrayList<String> imagesArrayList = htmlObj.getImages();
        String htmlPage = parseHtmlPage(htmlObj);
        FileManager.writeSavedFile(getArticleDirectory(menu, isAutoCache) + File.separator + menu.getIdentifier() + ".html", htmlPage,
                menu.getIdentifier());
        if (imagesArrayList != null && !imagesArrayList.isEmpty()) {
            for (String imageUrl : imagesArrayList) {
                String IMAGE_NAME = getImageName(imageUrl); /* Image name */
                String isArticleArchiveFolder = getArticleDirectory(menu, isAutoCache);
                new DownloadAndSaveImageAsyncTask(imageUrl, IMAGE_NAME, 3, isArticleArchiveFolder).executeOnExecutor(DownloadAndSaveImageAsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    /**
     * Downloads one resource and writes its body to the path from getFileName. Errors, including
     * onFailure, are dropped silently. The whole body is read into a String before writing.
     */
    private static void getJsonResponse(final Menu menu, final String urlLink, final boolean isAutoCache) {
        MazConnectAPIClient.getRequest().getJsonResponse(urlLink).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {                    /* then write this response to text file */
                if (!AppUtils.isEmpty(response)) {
                    try {
                        FileManager.writeSavedFile(getFileName(urlLink, menu, isAutoCache), response.body().string(), menu.getIdentifier());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(final Call<ResponseBody> call, final Throwable t) {
            }
        });
    }

    /**
     * Runs the bulk save for each child of the feed; each child sends its own request.
     */
    public static void savedAllArticleForOffline(Menu menu) {
        ArrayList<Menu> parentArrayList = AppFeedManager.getMenus(menu.getIdentifier());

        if (parentArrayList != null && !parentArrayList.isEmpty()) {
            for (Menu childMenuItem : parentArrayList) {
                savedArticleForOffline(childMenuItem, false, false);
            }
        }
    }

    /**
     * Downloads the item's main image into the Archive folder as <hash>.jpg, the name
     * getAutoCachedImageFile later looks for.
     */
    public static void saveImageForOffline(Menu menu) {
        String IMAGE_NAME = getImageName(menu.getImage()); /* Image name */
        String filePath = getArticleDirectory(menu, true);
        new DownloadAndSaveImageAsyncTask(menu.getImage(), IMAGE_NAME, 3, filePath)
                .executeOnExecutor(DownloadAndSaveImageAsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Expects a downloaded file Audios/<identifier>.<ext>, where ext is everything after the last
     * '.' in the content URL, so a URL ending in "track.mp3" gives "Audios/<identifier>.mp3". A
     * query string after the extension would be carried into the name.
     */
    public static boolean isAudioAvailableOffline(Menu feed) {
        if (!isEmpty(feed.getContentUrl())) {
            String tempUrl = feed.getContentUrl();
            String filename = tempUrl.substring(tempUrl.lastIndexOf(".") + 1);
            filename = "Audios" + File.separator + feed.getIdentifier() + "." + filename;
            if (FileManager.getFileOnExternalDirectory(filename) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Target image width in pixels for each layout, used to pick the closest image size. On a 1080
     * px wide screen, carousel gives 864, grid 432, module 540, and mosaic, chooser and fullTile
     * 1080. Cards, edge, list and podcast use fixed widths, and unknown layouts get the screen
     * width.
     */
    private static int getBestUrlWidthForTheme(String layout) {
        int bestUrlWidth;
        switch (layout) {
            case "carousel":
                bestUrlWidth = getScreenWidth(MyApplication.getAppContext()) * 80 / 100;
                break;
            case "cards":
                bestUrlWidth = 384;
                break;
            case "edge":
                bestUrlWidth = 414;
                break;
            case "list":
                bestUrlWidth = 150;
                break;
            case "coverList":
                bestUrlWidth = getCoverNewWidth(MyApplication.getAppContext());
                break;
            case "podcast":
                bestUrlWidth = 236;
                break;
            case "mosaic":
            case "chooser":
            case "fullTile":
                bestUrlWidth = getScreenWidth(MyApplication.getAppContext());
                break;
            case "grid":
                bestUrlWidth = getScreenWidth(MyApplication.getAppContext()) * 40 / 100;
                break;
            case "module":
                bestUrlWidth = getScreenWidth(MyApplication.getAppContext()) * 50 / 100;
                break;
            default:
                bestUrlWidth = getScreenWidth(MyApplication.getAppContext());
                break;
        }
        return bestUrlWidth;
    }

    /**
     * Pre-caches the cover image at the size its feed's layout would show; without a layout, the
     * screen width is used.
     */
    @SuppressLint("CheckResult")
    public static void saveCoverImageForOffline(Menu webConnectMenu, Menu activeFeed) {
        int currentScreenWidth = getScreenWidth(MyApplication.getAppContext());
        int bestUrlWidth;
        if (activeFeed.getLayout() != null)
            bestUrlWidth = getBestUrlWidthForTheme(activeFeed.getLayout());
        else
            bestUrlWidth = currentScreenWidth;
        String bestUrl = ImageCoverHandler.getBestImageUrl(webConnectMenu.getSizes(), bestUrlWidth, webConnectMenu.getImage());
        cacheCoverImage(webConnectMenu.getImage(), bestUrl);
    }

    /**
     * This method is used to cached the cover artwork using glide.
     *
     * @param originalImageUrl
     * @param imageUrl
     */
    private static void cacheCoverImage(final String originalImageUrl, final String imageUrl) {
        // Downloads only into Glide's disk cache with the DATA strategy, so the original bytes are
        // stored and later loads of the same URL can decode from disk. submit is not awaited, and
        // both listeners return false so Glide handles the outcome itself.
        Glide.with(MyApplication.getAppContext())
                .download(imageUrl)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        try {
                            // The retry is posted to run after this callback returns, not from
                            // inside it. It downloads the original URL, once: when that fails
                            // too, there is no further retry.
                            if (TextUtils.equals(imageUrl, originalImageUrl))
                                return false;
                            final Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //give a try to download the original image url
                                    cacheCoverImage(originalImageUrl, originalImageUrl);
                                }
                            });
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .submit();
    }

    /**
     * Returns the Archive folder itself.
     */
    private static File getAutoCachedItemFile(Menu childMenuItem) {
        String filePath = FileManager.getFolderOnExternalDirectory("Archive").getAbsolutePath();
        File file = new File(filePath);
        return file;
    }

    /**
     * Matches the <identifier>.html name that the save paths write into Archive.
     */
    public static File getAutoCachedArticleFile(Menu childMenuItem) {
        String filePath = FileManager.getFolderOnExternalDirectory("Archive").getAbsolutePath();
        File file = new File(filePath + "/" + childMenuItem.getIdentifier() + ".html");
        return file;
    }

    /**
     * Matches the <hash>.jpg name used when images are saved.
     */
    public static File getAutoCachedImageFile(Menu childMenuItem) {
        String filePath = FileManager.getFolderOnExternalDirectory("Archive").getAbsolutePath();
        File file = new File(filePath + "/" + AppUtils.getImageName(childMenuItem.getImage()));
        return file;
    }

    /**
     * Plain text replacement of every occurrence anywhere in the string, not only at the end;
     * parseHtmlPage also uses it to swap image URLs inside HTML.
     */
    private static String replaceUrlExtension(String xmlFileUrl, String oldExt, String newExt) {
        /* Replace the old extension with the new one */
        xmlFileUrl = xmlFileUrl.replace(oldExt, newExt);
        return xmlFileUrl;
    }

    /**
     * Returns the HTML with each listed image URL replaced by the local file name from
     * getImageName, so saved pages load their images from the archive folder.
     */
    private static String parseHtmlPage(SaveHtmlResponseContainer obj) {
        String html = obj.getHtml();
        ArrayList<String> imagesArrayList = obj.getImages();
        if (imagesArrayList != null && !imagesArrayList.isEmpty()) {    //replace every image url in the page by its local file name
            for (String imageUrl : imagesArrayList) {

                String imagename = getImageName(imageUrl); /* Image name */
                // Inside HTML attributes "&" appears as "&amp;", so the URL is encoded the same
                // way before the text replacement.
                String imageUrlToReplace = imageUrl.replace("&", "&amp;");
                html = replaceUrlExtension(html, imageUrlToReplace, imagename);
            }
        }
        return html;
    }

    /**
     * The local name is the URL's String.hashCode plus ".jpg", whatever the real format. hashCode
     * can be negative, giving names like "-123.jpg", and different URLs can share a hash. A null
     * URL is caught and gives null.
     */
    private static String getImageName(String imageUrl) {
        String imagename = null;
        try {
            imagename = String.valueOf(imageUrl.hashCode()) + ".jpg";
        } catch (Exception e) {
        }
        return imagename;
    }

    /**
     * The full archive path for an image, used when the download task gets no separate folder.
     */
    private static String getImageFileName(Menu menu, String imageUrl) {
        String imagename = getImageName(imageUrl); /* Image name */
        String imageattachPath = getArticleDirectory(menu, false) + File.separator + imagename; /* Image full path */
        return imageattachPath;
    }

    /**
     * Returns the Archive folder for every menu and flag, so single saves, bulk saves and
     * auto-cache all share one folder.
     */
    private static String getArticleDirectory(Menu menu, boolean isAutoCache) {
        return FileManager.getFolderOnExternalDirectory("Archive" + "").getAbsolutePath();
    }

    /**
     * Returns {@code true} if last file name contains "offline-default.css", else return {@code false}
     *
     * @param urlLink
     * @return
     */
    public static boolean isFileNameContainCssExtension(String urlLink) {
        // Only the last path segment is tested, and it matches whenever it contains the stylesheet
        // name.
        String[] tempArr = urlLink.split("/");
        String fileNameWithExtension = tempArr[tempArr.length - 1];
        if (!TextUtils.isEmpty(fileNameWithExtension) && fileNameWithExtension.contains("offline-default.css")) {
            //Common css file found
            return true;
        }
        return false;
    }

    /**
     * @param urlLink
     * @param menu
     * @param isAutoCache check whether it is coming from auto cache feature
     * @return
     */
    private static String getFileName(String urlLink, Menu menu, boolean isAutoCache) {
        // The last path segment of the URL, inside Archive. The common offline stylesheet gets the
        // item identifier as a prefix, so each article keeps its own copy: "offline-default.css"
        // for item 42 becomes "Archive/42-offline-default.css". Other files keep their plain
        // names, so same-named resources of different articles map to the same file.
        String filePath = getArticleDirectory(menu, isAutoCache);
        String[] tempArr = urlLink.split("/");
        String fileNameWithExtension = tempArr[tempArr.length - 1];

        if (isFileNameContainCssExtension(urlLink)) {
            fileNameWithExtension = menu.getIdentifier() + "-" + fileNameWithExtension; /* prefix the common css file with the identifier */
            return filePath + File.separator + fileNameWithExtension;
        } else {
            return filePath + File.separator + fileNameWithExtension;
        }
    }

    /**
     * Get font name from url
     *
     * @param fontUrl
     * @return
     */
    public static String getFontNameFromUrl(String fontUrl) {
        // The last path segment of the URL; "" for null or empty input.
        String fontName = "";
        if (TextUtils.isEmpty(fontUrl))
            return fontName;
        String[] temp = fontUrl.split("/");
        fontName = temp[temp.length - 1];
        return fontName;
    }

    /**
     * This method is used to make show toast.
     *
     * @param message
     */
    public static void showToast(String message) {
        // Only on staging builds with the alert-test preference on: the message is appended to the
        // API detail log file and shown as a long toast. On any other build the call does nothing.
        if (AppConfig.IS_STAGING &&  PersistentManager.isAlertTestEnableOnStaging()) {
            FileManager.writeContentInFile(DirectoryUtils.getApiDetailDirectoryFileObject(), DirectoryUtils.getApiDetailLogFileObject(), "\n\n" + message + "\n\n");
            Toast.makeText(MyApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This method is used for to show logs.
     *
     * @param message
     */
    public static void showLogs(String message) {
        // Logs at info level, only on staging builds with the log-test preference on.
        if (AppConfig.IS_STAGING && PersistentManager.isLogsTestEnableOnStaging()) {
            Log.i("RequestResponse: ", message);
        }
    }

    /**
     * Sets the download controls of a feed row. Deeplinks hide everything; live and fake items
     * hide all but the download icon, which keeps its state. Items with an hpub, pdf, apdf or
     * download URL show the download icon until isShowDownload is true; after that a local file
     * found shows the offline container, and a running download shows its progress. Other types
     * show the download icon, plus the done icon unless the type is menu. activity must be a
     * MainActivity on the downloadable path.
     */
    public static void handleDownloadIcon(Menu menuMenuItem, ProgressBar progressBar, ImageView downloadIcon, ImageView downloadDoneIcon, ImageView deleteIcon, LinearLayout gridOfflineContainer, TextView txtPressToCache, final Activity activity) {

        txtPressToCache.setTextColor(CachingManager.getSecondaryColor(CachingManager.getAppFeed(), activity));

        String familyType = menuMenuItem.getType();

        if ("deeplink".equalsIgnoreCase(familyType)) {
            downloadIcon.setVisibility(View.GONE);
            downloadDoneIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            gridOfflineContainer.setVisibility(View.GONE);
            txtPressToCache.setVisibility(View.GONE);

        } else if ("live".equalsIgnoreCase(familyType) || "fake".equalsIgnoreCase(familyType)) {
            downloadDoneIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            gridOfflineContainer.setVisibility(View.GONE);
            txtPressToCache.setVisibility(View.GONE);
        } else if (menuMenuItem.getHpubUrl() != null || "pdf".equalsIgnoreCase(familyType) || "apdf".equalsIgnoreCase(familyType) || menuMenuItem.getDownloadUrl() != null) {
            ((MainActivity) activity).isLocked(menuMenuItem);

            if (!menuMenuItem.isShowDownload()) {
                downloadIcon.setVisibility(View.VISIBLE);
                downloadDoneIcon.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.GONE);
                gridOfflineContainer.setVisibility(View.GONE);
                txtPressToCache.setVisibility(View.GONE);

            } else {
                downloadIcon.setVisibility(View.INVISIBLE);
                downloadDoneIcon.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.VISIBLE);
                Book book = null;
                File fileDonwloaded = null;
                File[] fileDownloadArry = null;

                // Hpub items are checked through the first chapter file named in their book.json;
                // download-URL items count as downloaded when their folder has any entry.
                if (menuMenuItem.getHpubUrl() != null) {
                    fileDownloadArry = null;
                    String pathHtml = FileManager.getFolderOnExternalDirectory("Hpubs" + "/" + menuMenuItem.getIdentifier()).getAbsolutePath();
                    book = AppUtils.getBookforSingle(pathHtml);
                } else if (!TextUtils.isEmpty(menuMenuItem.getDownloadUrl())) {
                    book = null;
                    File dir = FileManager.getFolderOnExternalDirectory("Hpubs" + "/" + menuMenuItem.getIdentifier());
                    fileDownloadArry = dir.listFiles();
                }

                // PDFs are looked up as Pdfs/<identifier>.pdf, and this replaces the hpub check
                // for pdf and apdf types.
                if ("pdf".equalsIgnoreCase(menuMenuItem.getType()) || "apdf".equalsIgnoreCase(menuMenuItem.getType())) {
                    String pathPDF = FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath();
                    fileDonwloaded = new File(pathPDF, "/" + menuMenuItem.getIdentifier() + ".pdf");

                } else {
                    if (book != null && book.getChapters() != null && !book.getChapters().isEmpty()) {
                        String url = book.getChapters().get(0).getUrl();
                        String pathHtml = FileManager.getFolderOnExternalDirectory("Hpubs" + "/" + menuMenuItem.getIdentifier()).getAbsolutePath();
                        fileDonwloaded = new File(pathHtml + "/" + url);
                    }

                }


                if ((fileDonwloaded != null && fileDonwloaded.exists()) || (fileDownloadArry != null && fileDownloadArry.length > 0)) {
                    gridOfflineContainer.setVisibility(View.VISIBLE);
                    deleteIcon.setVisibility(View.GONE);
                    downloadDoneIcon.setVisibility(View.GONE);
                    txtPressToCache.setVisibility(View.GONE);

                } else {
                    downloadDoneIcon.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    gridOfflineContainer.setVisibility(View.GONE);
                    txtPressToCache.setVisibility(View.GONE);

                }


                // The percentage of a running download in AppFeedManager.progressMap overrides the
                // state above. At 99 or more the entry is removed and the row switches to the
                // offline container, so the next bind sees a finished download.
                if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menuMenuItem.getIdentifier())) {
                    deleteIcon.setVisibility(View.GONE);
                    downloadDoneIcon.setVisibility(View.GONE);
                    gridOfflineContainer.setVisibility(View.GONE);
                    txtPressToCache.setVisibility(View.VISIBLE);

                    progressBar.setProgress(AppFeedManager.progressMap.get(menuMenuItem.getIdentifier()));

                    if (progressBar.getProgress() >= 99) {
                        progressBar.setProgress(0);
                        AppFeedManager.progressMap.remove(menuMenuItem.getIdentifier());
                        deleteIcon.setVisibility(View.GONE);
                        downloadDoneIcon.setVisibility(View.GONE);
                        gridOfflineContainer.setVisibility(View.VISIBLE);
                        txtPressToCache.setVisibility(View.GONE);

                    }
                } else {
                    progressBar.setProgress(0);
                }
            }
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
            downloadDoneIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            gridOfflineContainer.setVisibility(View.GONE);
            txtPressToCache.setVisibility(View.GONE);
            if (!"menu".equalsIgnoreCase(familyType)) {
                downloadDoneIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts a download for a row; context must be a MainActivity. No network gives an alert, a
     * locked item gives the locked message, and when five downloads are already tracked a toast
     * asks the user to wait. The URL is the hpub URL, the PDF content URL or the download URL, in
     * that order, with the feed signature appended. Returns true only when a download task was
     * started.
     */
    public static boolean handleDownLoadAction(Menu subMenu, Context context) {

        boolean isInternetAvailable = isInternetAvailableOnDevice();

        if (isInternetAvailable) {
            MainActivity mainActivity = (MainActivity) context;
            if (!mainActivity.isLocked(subMenu)) {
                // Fewer than five tracked entries lets a new download start, so at most five run
                // at once.
                if (AppFeedManager.progressMap == null || AppFeedManager.progressMap.size() < 5) {

                    String url = null;
                    try {
                        if (subMenu.getHpubUrl() != null) {
                            url = subMenu.getHpubUrl() + AppFeedManager.getSignature();
                        } else if ("pdf".equalsIgnoreCase(subMenu.getType()) || "apdf".equalsIgnoreCase(subMenu.getType())) {
                            url = subMenu.getContentUrl() + AppFeedManager.getSignature();
                        } else {
                            url = subMenu.getDownloadUrl() + AppFeedManager.getSignature();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    new DownloadZipAynkTask(url, subMenu.getIdentifier(), false).executeOnExecutor(DownloadZipAynkTask.THREAD_POOL_EXECUTOR);

                    // Google analytics
                    {
                        GoogleAnalyaticHandler.logEventToGA("Downloads",
                                "Download", subMenu.getTitle());
                    }
                    return true;
                } else {
                    Toast.makeText(context.getApplicationContext(), "Please wait for downloads to finish", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                UiUtil.showAlertDialog((MainActivity) context, context.getString(R.string.feed_locked_download_msg), false);
                return false;
            }

        } else {
            UiUtil.showAlertDialog((MainActivity) context, context.getString(R.string.no_internet_msg), false);
        }
        return false;
    }

    /**
     * Confirms removal of a downloaded item. OK deletes path recursively, hides the offline
     * container, shows the download icon and logs the deletion; Cancel only closes the dialog.
     */
    public static void showDialog( final File path, final View offlineContainer, final View download, final String title, Context context) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.confirm_offline_title));

        builder.setMessage(context.getString(R.string.confirm_offline_message));

        builder.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                AppUtils.deleteRecursive(path);   /* Go for Delete of files*/
                offlineContainer.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
                // Google analytics
                {
                    GoogleAnalyaticHandler.logEventToGA("Downloads",
                            "Delete Download", title);
                }

            }
        })
                .setNegativeButton("Cancel", null).show();

    }

    /**
     * Handles an internal deeplink.
     *
     * @param activity   current context
     * @param stringText formatted text
     */
    public static void handleDeeplink(MainActivity activity, String stringText) {
        // An empty bodyUrl means handle() opens no web page when the link cannot be resolved.
        handleDeeplink(activity, stringText, "");
    }


    /**
     * Routes an in-app link. Web links open in an external app. Otherwise the keyword tests run in
     * order (sub, save, settings, register), and each is a substring test on the whole text, so
     * any link containing "sub" anywhere opens subscriptions. Everything else goes through
     * prepareCustomUrlList into a path of feed identifiers plus, for item links, an item id. The
     * first identifier must match a tab in positionList; unresolvable links fall back to handle(),
     * which opens bodyUrl in the internal web page.
     */
    public static void handleDeeplink(final MainActivity activity, final String stringText, String bodyUrl) {
        if (stringText != null) {
            if (stringText.contains("http:") || stringText.contains("https:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(stringText));
                activity.startActivity(intent);

                return;
            }

            boolean isItemUrl = stringText.contains("item");
            if (stringText.contains("sub")) {

                activity.callSubscriptionActivity();

            } else if (stringText.contains("save")) {
                // The save section is expected to be the last page of the pager.
                activity.viewPager.setCurrentItem(activity.sectionFragment.size() - 1);

            } else if (stringText.contains("settings")) {
                activity.callSettingActivity();
            } else if (stringText.contains("register")) {
                /*----Open user info page if not already logged in---*/
                if (!PersistentManager.isUserAuthenticationDone()) {
                    AppUtils.launchLoginActivity(activity, true, false);
                }
            } else {
                // For item links the list ends with the item id followed by the literal "item".
                // Both are removed, so only the feed path remains in mArrayList and itemId keeps
                // the id; other links leave itemId empty.
                final ArrayList<String> mArrayList = prepareCustomUrlList(stringText);
                int len = mArrayList.size();

                String itemId = "";
                String lastTempValue;
                if (len > 0) {
                    int lastIndex = len - 1;
                    lastTempValue = mArrayList.get(lastIndex);
                    if (lastTempValue.equalsIgnoreCase("item")) {
                        mArrayList.remove(lastIndex);
                        itemId = mArrayList.get(mArrayList.size() - 1);
                        mArrayList.remove(mArrayList.size() - 1);
                    }
                } else {
                    return;
                }
                //Check `mArrayList` with `positionList` where feeds are not created
                if (activity.sectionFragment != null && !activity.sectionFragment.isEmpty()) {
                    // We are using position list from Main Activty where tabs are created
                    int feedIndex = activity.positionList.indexOf(mArrayList.get(0));
                    if (feedIndex > -1) {
                        if (mArrayList != null && mArrayList.size() > 0) {
                            Menu menu = AppFeedManager.myMap.get(mArrayList.get(0));
                            // A module feed with a deeper path is not navigated inside the app;
                            // the item opens as a web page instead.
                            if (menu != null && menu.getLayout().equalsIgnoreCase("module") && mArrayList.size() > 1) { //Article in the inner level
                                handle(isItemUrl, activity, bodyUrl, itemId);
                                return;
                            }
                        }
                        // The tab's back stack is cleared before switching, so the deeplinked
                        // screens are built from the feed root.
                        if (activity.mStacks.get(feedIndex) != null) {
                            activity.mStacks.get(feedIndex).clear();
                            activity.viewPager.setCurrentItem(feedIndex);
                        }

                        // Walks the path: each identifier but the last pushes its feed screen onto
                        // the tab, and the last one is resolved and opened, after which the method
                        // returns.
                        for (int j = 0; j < mArrayList.size(); j++) {
                            ArrayList<Menu> childrenList = AppFeedManager.getMenus(mArrayList.get(j));
                            String identifier = mArrayList.get(j);

                            Menu selectedMenuItem = null;
                            Menu menuMenuItem = AppFeedManager.myMap.get(identifier);

                            if (activity.sectionFragment.get(feedIndex) instanceof BaseFragment) {
                                final BaseFragment baseFragment = (BaseFragment) activity.sectionFragment.get(feedIndex);
                                if (j != mArrayList.size() - 1) {
                                    Menu responseFeed = AppFeedManager.myMap.get(mArrayList.get(j));
                                    if (responseFeed != null) {
                                        String layout = responseFeed.getLayout();
                                        baseFragment.replaceAndFragment(responseFeed.getTitle(), responseFeed.getIdentifier(), feedIndex, childrenList, layout, activity);
                                    }
                                } else {
                                    if (menuMenuItem == null) {
                                        // Fallback lookup by identifier minus one. Identifiers
                                        // that are not numeric skip this lookup.
                                        try {
                                            String preIdentifier = String.valueOf(Integer.valueOf(identifier) - 1);
                                            menuMenuItem = AppFeedManager.myMap.get(preIdentifier);
                                            childrenList = AppFeedManager.getMenus(preIdentifier);
                                        } catch (NumberFormatException ignored) {
                                        }
                                    }

                                    // Still unresolved: the handler steps back one screen if the
                                    // tab has more than one, then falls back to the web page.
                                    if (menuMenuItem == null) {
                                        if (activity.mStacks != null && activity.mStacks.get(feedIndex).size() > 1) {
                                            Fragment previousFrag = (Fragment) activity.mStacks.get(feedIndex).elementAt(activity.mStacks.get(feedIndex).size() - 2);
                                            activity.mStacks.get(feedIndex).pop();
                                            baseFragment.replaceFragment(previousFrag);
                                        }
                                        handle(isItemUrl, activity, bodyUrl, itemId);
                                        return;
                                    }

                                    String layout = menuMenuItem.getLayout();

                                    // Item link: mark the deeplink access, open the feed list,
                                    // find the item and open it in the viewer for its type.
                                    if (lastTempValue.equalsIgnoreCase("item")) {
                                        isArticle = true;
                                        AppConstants.isDeeplinkAccessed = true;
                                        //Without metering, an expired item goes back to the previous screen

                                        if (!MeteringManager.isMeteringExist() && activity.isExpired(menuMenuItem)) {
                                            // The top of the stack is the screen to go back to,
                                            // and its title argument is restored on the activity.
                                            Fragment previousFrag = (Fragment) activity.mStacks.get(feedIndex).elementAt(activity.mStacks.get(feedIndex).size() - 1);
                                            activity.setTitle(previousFrag.getArguments().getString("title"));
                                            baseFragment.replaceFragment(previousFrag);
                                            return;
                                        }

                                        String path = null;
                                        File htmlFile = null;
                                        if (menuMenuItem.getHpubUrl() != null) {
                                            path = FileManager.getFolderOnExternalDirectory("Hpubs" + "/" + menuMenuItem.getIdentifier()).getAbsolutePath();
                                            htmlFile = new File(path + "/book.json");
                                            htmlFile.exists();
                                        }
                                        // A non-hpub feed gets its list screen first, so closing
                                        // the item returns to it; an hpub feed opens its viewer
                                        // directly below.
                                        if (menuMenuItem.getHpubUrl() == null || menuMenuItem.getHpubUrl().isEmpty()) {
                                            if (layout.equalsIgnoreCase("module")) {
                                                baseFragment.replaceFragment(menuMenuItem.getTitle(), feedIndex, childrenList, layout, menuMenuItem, activity);
                                            } else {
                                                baseFragment.replaceFragment(menuMenuItem.getTitle(), feedIndex, childrenList, layout, itemId, activity, menuMenuItem.getIdentifier());
                                            }
                                        }

                                        // Module feeds keep their items in the module list, so the
                                        // children are rebuilt from it before the item is searched
                                        // for.
                                        if (layout.equalsIgnoreCase("module")) {
                                            ArrayList<ModuleResponseModel> moduleResponseModelArrayList = AppFeedManager.getModuleList(menuMenuItem.getIdentifier());
                                            childrenList = CachingManager.getMenuList(moduleResponseModelArrayList);
                                        }

                                        // selectedPosition ends at the item's index in
                                        // childrenList, or at 0 when the item is not found,
                                        // because the counter wraps to 0 on reaching the list
                                        // size.
                                        int selectedPosition = 0;
                                        if (childrenList != null && !childrenList.isEmpty()) {
                                            for (Menu itemMenuItem : childrenList) {
                                                if (itemMenuItem.getIdentifier().equals(itemId)) {
                                                    selectedMenuItem = itemMenuItem;
                                                    break;
                                                } else {
                                                    selectedPosition = selectedPosition + 1;
                                                    if (selectedPosition == childrenList.size())
                                                        selectedPosition = 0;
                                                }
                                            }
                                        }

                                        // An item that is not in this feed is looked up across all
                                        // items, while childrenList and the position stay those of
                                        // the feed.
                                        if (selectedMenuItem == null)
                                            selectedMenuItem = AppFeedManager.getItem(itemId);

                                        if (selectedMenuItem != null) {
                                            // Hpub items open in the web viewer when book.json is
                                            // unpacked, otherwise in the cover screen; both report
                                            // back under request code 5001.
                                            if ((menuMenuItem.getHpubUrl() != null && !menuMenuItem.getHpubUrl().isEmpty())) {
                                                if (childrenList != null && !childrenList.isEmpty()) {
                                                    String path1 = FileManager.getFolderOnExternalDirectory("Hpubs" + "/" + menuMenuItem.getIdentifier()).getAbsolutePath();
                                                    File htmlFile1 = new File(path1 + "/book.json");
                                                    final ArrayList<Menu> subChildrenList = childrenList;
                                                    final int finalSelectedPosition = selectedPosition;
                                                    if (htmlFile1.exists()) {
                                                        Intent intent = new Intent(activity, WebViewActivity.class);
                                                        intent.putExtra("menu", subChildrenList.get(finalSelectedPosition));
                                                        intent.putExtra("position", finalSelectedPosition);
                                                        intent.putExtra("menus", subChildrenList);
                                                        intent.putExtra("item_type", true);
                                                        intent.setAction(Intent.ACTION_VIEW);
                                                        activity.startActivityForResult(intent, 5001);
                                                        return;
                                                    }

                                                    Intent intent = new Intent(activity, CoverActivity.class);
                                                    intent.putExtra("menu", menuMenuItem);
                                                    intent.putExtra("menu1", subChildrenList.get(finalSelectedPosition));
                                                    intent.putExtra("position", finalSelectedPosition);
                                                    activity.startActivityForResult(intent, 5001);
                                                    return;

                                                }
                                                return;
                                            } else if ("vid".equals(selectedMenuItem.getType()) || "live".equalsIgnoreCase(selectedMenuItem.getType())) {
                                                // The numeric type codes match getMenuType: 30 for
                                                // video or live, 70 audio, 20 pdf, 40 image and 10
                                                // for all other types.
                                                activity.handleClickEvent(itemId, activity, childrenList, selectedPosition, 30, "", false, false, true, null, "row_click", true); //isV1Click Last Arguement TRue due to deeplink
                                            } else if ("audio".equals(selectedMenuItem.getType())) {
                                                activity.handleClickEvent(itemId, activity, childrenList, selectedPosition, 70, "", false, false, true, null, "row_click", true); //isV1Click Last Arguement TRue due to deeplink
                                            } else if ("pdf".equalsIgnoreCase(selectedMenuItem.getType()) || "apdf".equalsIgnoreCase(selectedMenuItem.getType())) {
                                                activity.handleClickEvent(itemId, activity, childrenList, selectedPosition, 20, "", false, false, true, null, "row_click", true); //isV1Click Last Arguement TRue due to deeplink
                                            } else if ("image".equals(selectedMenuItem.getType())) {
                                                activity.handleClickEvent(itemId, activity, childrenList, selectedPosition, 40, "", false, false, true, null, "row_click", true); //isV1Click Last Arguement TRue due to deeplink
                                            } else {
                                                activity.handleClickEvent(itemId, activity, childrenList, selectedPosition, 10, "", false, layout.equalsIgnoreCase("module"), true, null, "row_click", true); //isV1Click Last Arguement TRue due to deeplink
                                            }
                                        } else {
                                            //Try to open latest web page
                                            handle(isItemUrl, activity, bodyUrl, itemId);
                                        }
                                    } else {
                                        // Not an item link: open the feed itself
                                        if (menuMenuItem.getLayout().equalsIgnoreCase("module")) {
                                            baseFragment.replaceFragment(menuMenuItem.getTitle(), feedIndex, childrenList, layout, menuMenuItem, activity);
                                        } else {
                                            baseFragment.replaceFragment(menuMenuItem.getTitle(), feedIndex, childrenList, layout, menuMenuItem.getIdentifier());
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                    } else { // If no tab exists for the feed, open it in the internal web page
                        handle(isItemUrl, activity, bodyUrl, itemId);
                    }
                } else {
                    handle(isItemUrl, activity, bodyUrl, itemId);
                }
            }
        }
    }


    /**
     * Calls MainActivity.callInternalWebActivity to open the internal webpage.
     *
     * @param isItemUrl   check url is generated for item or fof article
     * @param activity    current context
     * @param bodyUrl     body url to be loaded for item or for articles
     * @param menuTitleId menu identifier used to generated title
     */
    public static void handle(boolean isItemUrl, MainActivity activity, String bodyUrl, String menuTitleId) {
        // Opens bodyUrl in the internal web screen only for item links with a non-empty body URL
        // and item id. When metering is active, its check must pass first.
        if (isItemUrl
                && !TextUtils.isEmpty(bodyUrl)
                && !TextUtils.isEmpty(menuTitleId)) {
            if (MeteringManager.isMeteringExist()) {
                if (activity.isMeteringConditionVerify(menuTitleId, 0, "", "articleNotExistEvent", bodyUrl, false))
                    MainActivity.callInternalWebActivity(bodyUrl, activity, menuTitleId);
            } else {
                MainActivity.callInternalWebActivity(bodyUrl, activity, menuTitleId);
            }
        }
    }

    /**
     * This method is used to get continent from country code.
     *
     * @param countryCode
     * @return
     */
    public static String getContinentFromCountryCode(String countryCode) {
        // The region code lookup is case-sensitive and returns the toString of the
        // Constant.Continent constant named by the stored code, such as EU or AS; an unknown
        // region gives null. Each stored continent code must be a constant name of that enum, or
        // valueOf throws IllegalArgumentException.
        if (countryMap == null || countryMap.size() == 0)
            fillCountryMapData();
        if (countryMap.get(countryCode) != null)
            return Constant.Continent.valueOf(countryMap.get(countryCode)).toString();
        else
            return null;
    }

    /**
     * This method is used to generate data for country map list.
     */
    public static void fillCountryMapData() {
        // Fills the table once, and later calls return early. It is not synchronized.
        if (null != countryMap && countryMap.size() > 0)
            return;

        if (null == countryMap)
            countryMap = new HashMap<String, String>();

        countryMap.put("AD", "EU");
        countryMap.put("AE", "AS");
        countryMap.put("AF", "AS");
        countryMap.put("AG", "NA");
        countryMap.put("AI", "NA");
        countryMap.put("AL", "EU");
        countryMap.put("AM", "AS");
        countryMap.put("AN", "NA");
        countryMap.put("AO", "AF");
        countryMap.put("AP", "AS");
        countryMap.put("AQ", "AN");
        countryMap.put("AR", "SA");
        countryMap.put("AS", "OC");
        countryMap.put("AT", "EU");
        countryMap.put("AU", "OC");
        countryMap.put("AW", "NA");
        countryMap.put("AX", "EU");
        countryMap.put("AZ", "AS");
        countryMap.put("BA", "EU");
        countryMap.put("BB", "NA");
        countryMap.put("BD", "AS");
        countryMap.put("BE", "EU");
        countryMap.put("BF", "AF");
        countryMap.put("BG", "EU");
        countryMap.put("BH", "AS");
        countryMap.put("BI", "AF");
        countryMap.put("BJ", "AF");
        countryMap.put("BL", "NA");
        countryMap.put("BM", "NA");
        countryMap.put("BN", "AS");
        countryMap.put("BO", "SA");
        countryMap.put("BR", "SA");
        countryMap.put("BS", "NA");
        countryMap.put("BT", "AS");
        countryMap.put("BV", "AN");
        countryMap.put("BW", "AF");
        countryMap.put("BY", "EU");
        countryMap.put("BZ", "NA");
        countryMap.put("CA", "NA");
        countryMap.put("CC", "AS");
        countryMap.put("CD", "AF");
        countryMap.put("CF", "AF");
        countryMap.put("CG", "AF");
        countryMap.put("CH", "EU");
        countryMap.put("CI", "AF");
        countryMap.put("CK", "OC");
        countryMap.put("CL", "SA");
        countryMap.put("CM", "AF");
        countryMap.put("CN", "AS");
        countryMap.put("CO", "SA");
        countryMap.put("CR", "NA");
        countryMap.put("CU", "NA");
        countryMap.put("CV", "AF");
        countryMap.put("CX", "AS");
        countryMap.put("CY", "AS");
        countryMap.put("CZ", "EU");
        countryMap.put("DE", "EU");
        countryMap.put("DJ", "AF");
        countryMap.put("DK", "EU");
        countryMap.put("DM", "NA");
        countryMap.put("DO", "NA");
        countryMap.put("DZ", "AF");
        countryMap.put("EC", "SA");
        countryMap.put("EE", "EU");
        countryMap.put("EG", "AF");
        countryMap.put("EH", "AF");
        countryMap.put("ER", "AF");
        countryMap.put("ES", "EU");
        countryMap.put("ET", "AF");
        countryMap.put("EU", "EU");
        countryMap.put("FI", "EU");
        countryMap.put("FJ", "OC");
        countryMap.put("FK", "SA");
        countryMap.put("FM", "OC");
        countryMap.put("FO", "EU");
        countryMap.put("FR", "EU");
        countryMap.put("FX", "EU");
        countryMap.put("GA", "AF");
        countryMap.put("GB", "EU");
        countryMap.put("GD", "NA");
        countryMap.put("GE", "AS");
        countryMap.put("GF", "SA");
        countryMap.put("GG", "EU");
        countryMap.put("GH", "AF");
        countryMap.put("GI", "EU");
        countryMap.put("GL", "NA");
        countryMap.put("GM", "AF");
        countryMap.put("GN", "AF");
        countryMap.put("GP", "NA");
        countryMap.put("GQ", "AF");
        countryMap.put("GR", "EU");
        countryMap.put("GS", "AN");
        countryMap.put("GT", "NA");
        countryMap.put("GU", "OC");
        countryMap.put("GW", "AF");
        countryMap.put("GY", "SA");
        countryMap.put("HK", "AS");
        countryMap.put("HM", "AN");
        countryMap.put("HN", "NA");
        countryMap.put("HR", "EU");
        countryMap.put("HT", "NA");
        countryMap.put("HU", "EU");
        countryMap.put("ID", "AS");
        countryMap.put("IE", "EU");
        countryMap.put("IL", "AS");
        countryMap.put("IM", "EU");
        countryMap.put("IN", "AS");
        countryMap.put("IO", "AS");
        countryMap.put("IQ", "AS");
        countryMap.put("IR", "AS");
        countryMap.put("IS", "EU");
        countryMap.put("IT", "EU");
        countryMap.put("JE", "EU");
        countryMap.put("JM", "NA");
        countryMap.put("JO", "AS");
        countryMap.put("JP", "AS");
        countryMap.put("KE", "AF");
        countryMap.put("KG", "AS");
        countryMap.put("KH", "AS");
        countryMap.put("KI", "OC");
        countryMap.put("KM", "AF");
        countryMap.put("KN", "NA");
        countryMap.put("KP", "AS");
        countryMap.put("KR", "AS");
        countryMap.put("KW", "AS");
        countryMap.put("KY", "NA");
        countryMap.put("KZ", "AS");
        countryMap.put("LA", "AS");
        countryMap.put("LB", "AS");
        countryMap.put("LC", "NA");
        countryMap.put("LI", "EU");
        countryMap.put("LK", "AS");
        countryMap.put("LR", "AF");
        countryMap.put("LS", "AF");
        countryMap.put("LT", "EU");
        countryMap.put("LU", "EU");
        countryMap.put("LV", "EU");
        countryMap.put("LY", "AF");
        countryMap.put("MA", "AF");
        countryMap.put("MC", "EU");
        countryMap.put("MD", "EU");
        countryMap.put("ME", "EU");
        countryMap.put("MF", "NA");
        countryMap.put("MG", "AF");
        countryMap.put("MH", "OC");
        countryMap.put("MK", "EU");
        countryMap.put("ML", "AF");
        countryMap.put("MM", "AS");
        countryMap.put("MN", "AS");
        countryMap.put("MO", "AS");
        countryMap.put("MP", "OC");
        countryMap.put("MQ", "NA");
        countryMap.put("MR", "AF");
        countryMap.put("MS", "NA");
        countryMap.put("MT", "EU");
        countryMap.put("MU", "AF");
        countryMap.put("MV", "AS");
        countryMap.put("MW", "AF");
        countryMap.put("MX", "NA");
        countryMap.put("MY", "AS");
        countryMap.put("MZ", "AF");
        countryMap.put("NA", "AF");
        countryMap.put("NC", "OC");
        countryMap.put("NE", "AF");
        countryMap.put("NF", "OC");
        countryMap.put("NG", "AF");
        countryMap.put("NI", "NA");
        countryMap.put("NL", "EU");
        countryMap.put("NO", "EU");
        countryMap.put("NP", "AS");
        countryMap.put("NR", "OC");
        countryMap.put("NU", "OC");
        countryMap.put("NZ", "OC");
        countryMap.put("OM", "AS");
        countryMap.put("PA", "NA");
        countryMap.put("PE", "SA");
        countryMap.put("PF", "OC");
        countryMap.put("PG", "OC");
        countryMap.put("PH", "AS");
        countryMap.put("PK", "AS");
        countryMap.put("PL", "EU");
        countryMap.put("PM", "NA");
        countryMap.put("PN", "OC");
        countryMap.put("PR", "NA");
        countryMap.put("PS", "AS");
        countryMap.put("PT", "EU");
        countryMap.put("PW", "OC");
        countryMap.put("PY", "SA");
        countryMap.put("QA", "AS");
        countryMap.put("RE", "AF");
        countryMap.put("RO", "EU");
        countryMap.put("RS", "EU");
        countryMap.put("RU", "EU");
        countryMap.put("RW", "AF");
        countryMap.put("SA", "AS");
        countryMap.put("SB", "OC");
        countryMap.put("SC", "AF");
        countryMap.put("SD", "AF");
        countryMap.put("SE", "EU");
        countryMap.put("SG", "AS");
        countryMap.put("SH", "AF");
        countryMap.put("SI", "EU");
        countryMap.put("SJ", "EU");
        countryMap.put("SK", "EU");
        countryMap.put("SL", "AF");
        countryMap.put("SM", "EU");
        countryMap.put("SN", "AF");
        countryMap.put("SO", "AF");
        countryMap.put("SR", "SA");
        countryMap.put("ST", "AF");
        countryMap.put("SV", "NA");
        countryMap.put("SY", "AS");
        countryMap.put("SZ", "AF");
        countryMap.put("TC", "NA");
        countryMap.put("TD", "AF");
        countryMap.put("TF", "AN");
        countryMap.put("TG", "AF");
        countryMap.put("TH", "AS");
        countryMap.put("TJ", "AS");
        countryMap.put("TK", "OC");
        countryMap.put("TL", "AS");
        countryMap.put("TM", "AS");
        countryMap.put("TN", "AF");
        countryMap.put("TO", "OC");
        countryMap.put("TR", "EU");
        countryMap.put("TT", "NA");
        countryMap.put("TV", "OC");
        countryMap.put("TW", "AS");
        countryMap.put("TZ", "AF");
        countryMap.put("UA", "EU");
        countryMap.put("UG", "AF");
        countryMap.put("UM", "OC");
        countryMap.put("US", "NA");
        countryMap.put("UY", "SA");
        countryMap.put("UZ", "AS");
        countryMap.put("VA", "EU");
        countryMap.put("VC", "NA");
        countryMap.put("VE", "SA");
        countryMap.put("VG", "NA");
        countryMap.put("VI", "NA");
        countryMap.put("VN", "AS");
        countryMap.put("VU", "OC");
        countryMap.put("WF", "OC");
        countryMap.put("WS", "OC");
        countryMap.put("YE", "AS");
        countryMap.put("YT", "AF");
        countryMap.put("ZA", "AF");
        countryMap.put("ZM", "AF");
        countryMap.put("ZW", "AF");

    }

    /**
     * Get index of itemNAdArrayList by identifier.
     * If found return position else return -1.
     *
     * @param itemNAdArrayList
     * @param identifier
     * @return
     */
    public static int getPositionByIdentifierForItemNAd(ArrayList<ItemNAd> itemNAdArrayList, String identifier) {
        // Skips DFP ad slots and compares identifiers case-insensitively, returning the first
        // match. identifier must be non-null when the list has items.
        int index = -1;
        if (itemNAdArrayList != null && itemNAdArrayList.size() != 0) {
            for (int i = 0; i < itemNAdArrayList.size(); i++) {
                if (!itemNAdArrayList.get(i).isDfpAd() && identifier.equalsIgnoreCase(((Menu) itemNAdArrayList.get(i)).getIdentifier())) {
                    index = i;
                    break;
                } else
                    continue;
            }
        }
        return index;
    }

    /**
     * Get index of menusArrayList by identifier.
     * If found return position else return -1.
     *
     * @param menusArrayList
     * @param identifier
     * @return
     */
    public static int getPositionByIdentifierForMenus(ArrayList<Menu> menusArrayList, String identifier) {
        // The same search over a plain Menu list; Menu also has isDfpAd, so ad slots mixed into
        // the list are skipped.
        int index = -1;
        if (menusArrayList != null && menusArrayList.size() != 0) {
            for (int i = 0; i < menusArrayList.size(); i++) {
                if (!menusArrayList.get(i).isDfpAd() && identifier.equalsIgnoreCase(menusArrayList.get(i).getIdentifier())) {
                    index = i;
                    break;
                } else
                    continue;
            }
        }
        return index;
    }

    /**
     * Drops ad items and items without a type; null or empty input gives an empty list.
     */
    public static ArrayList<Menu> getListWithoutAd(ArrayList<Menu> menusArrayList) {
        ArrayList<Menu> finalList = new ArrayList<>();

        if (menusArrayList == null || menusArrayList.isEmpty())
            return finalList;

        for (Menu menuItem : menusArrayList) {
            if (menuItem.getType() != null && !menuItem.getType().equalsIgnoreCase("ad"))
                finalList.add(menuItem);
        }
        return finalList;
    }


    /**
     * Sets a text colour with a pressed state, where the pressed colour is the purchase label
     * colour with its alpha set to 0x55 (about 33% opacity). "#336699" gives "#55336699", and
     * "#FF336699" drops its "FF" and also gives "#55336699". Values shorter than 7 characters,
     * such as "#369", fall back to black. The colour must start with '#', so that split puts the
     * hex part at index 1.
     */
    public static void setColorForTap(TextView textview) {

        LoginUiMetaData uimetaData = CachingManager.getLoginUiMetaData();

        String purchaseColor = "#000000";

        if (uimetaData != null && uimetaData.getNewSub() != null &&
                uimetaData.getNewSub().getColors() != null &&
                uimetaData.getNewSub().getColors().getPurLabelColor() != null) {

            purchaseColor = uimetaData.getNewSub().getColors().getPurLabelColor() ;

        }

        if(purchaseColor.length() < 7) purchaseColor = "#000000";

        String[] pressedColors = purchaseColor.split("#");
        if (pressedColors[1].length() > 6)
            pressedColors[1] = "#55" + pressedColors[1].substring(2);
        else
            pressedColors[1] = "#55" + pressedColors[1];

        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{-android.R.attr.state_pressed} // not pressed

        };


        int[] colors = new int[]{
                Color.parseColor(pressedColors[1]),
                Color.parseColor(purchaseColor)
        };

        ColorStateList myList = new ColorStateList(states, colors);

        textview.setTextColor(myList);
    }

    /**
     * Same pressed-state scheme as setColorForTap, using the unified login text button colour.
     */
    public static void setColorForBBTap(TextView textview) {

        LoginUiMetaData uimetaData = CachingManager.getLoginUiMetaData();

        String purchaseColor = "#000000";

        if (uimetaData != null && uimetaData.getUnifiedLoginColor() != null &&
                uimetaData.getUnifiedLoginColor().getTxtButtonColor() != null) {

            purchaseColor = uimetaData.getUnifiedLoginColor().getTxtButtonColor();

        }

        if(purchaseColor.length() < 7) purchaseColor = "#000000";

        String[] pressedColors = purchaseColor.split("#");
        if (pressedColors[1].length() > 6)
            pressedColors[1] = "#55" + pressedColors[1].substring(2);
        else
            pressedColors[1] = "#55" + pressedColors[1];

        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{-android.R.attr.state_pressed} // not pressed

        };


        int[] colors = new int[]{
                Color.parseColor(pressedColors[1]),
                Color.parseColor(purchaseColor)
        };

        ColorStateList myList = new ColorStateList(states, colors);

        textview.setTextColor(myList);
    }


    /**
     * Same scheme with a stronger 0x90 alpha (about 56% opacity), applying the CTA background
     * colour as the text colour. Without a cached feed or CTA model the text colour is left as it
     * was.
     */
    public static void setCTAColorForTap(TextView textview) {

        if (CachingManager.getAppFeed()!= null &&
                CachingManager.getAppFeed().getCtaModel() != null) {

            CtaModel ctaModel = CachingManager.getAppFeed().getCtaModel();

            String purchaseColor = "#000000";

            if (ctaModel != null && ctaModel.getBgColor() != null) {

                purchaseColor = ctaModel.getBgColor();

            }

            if(purchaseColor.length() < 7) purchaseColor = "#000000";

            String[] pressedColors = purchaseColor.split("#");
            if (pressedColors[1].length() > 6)
                pressedColors[1] = "#90" + pressedColors[1].substring(2);
            else
                pressedColors[1] = "#90" + pressedColors[1];

            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed}, // pressed
                    new int[]{-android.R.attr.state_pressed} // not pressed

            };


            int[] colors = new int[]{
                    Color.parseColor(pressedColors[1]),
                    Color.parseColor(purchaseColor)
            };

            ColorStateList myList = new ColorStateList(states, colors);

            textview.setTextColor(myList);
        }
    }


    /**
     * Request body for redeeming a code: the token as "code", the app id, and the fixed app type
     * "ComboApp".
     */
    public static JSONObject getUnlockObject(String token){

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("code", token);
            jsonObject.put("app_id", AppConfig.AppId);
            jsonObject.put("app_type", "ComboApp");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }


    /**
     * Compares the package of the top task's activity with this app's package; an empty task list
     * gives false.
     */
    public static boolean isApplicationSentToBackground() {
        ActivityManager am = (ActivityManager) MyApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return !tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(MyApplication.getInstance().getPackageName());
    }


    /**
     * Subscription length in days from the feed, converted to milliseconds. The 24l literal makes
     * the product a long, so 30 days gives 2,592,000,000 without int overflow. Returns 0 when no
     * identifier matches; the feed must be cached and every subscription must have an iap.
     */
    public static long getSubDurationInMilliSecs(String identifierStr) {

        ArrayList<Subscriptions> subscriptions = CachingManager.getAppFeed().getSubscriptions();

         for(int i=0; i< subscriptions.size(); i++)
         {
             if(subscriptions.get(i).getIap().getIdentifier().equals(identifierStr))
                return subscriptions.get(i).getDuration()* 24l * 60 * 60 * 1000;
         }

            return 0;

    }


    /**
     * The same conversion for the free-trial days: 7 days gives 604,800,000 ms.
     */
    public static long getSubFreeTrailInMilliSecs(String identifierStr) {

        ArrayList<Subscriptions> subscriptions = CachingManager.getAppFeed().getSubscriptions();

        for(int i=0; i< subscriptions.size(); i++)
        {
            if(subscriptions.get(i).getIap().getIdentifier().equals(identifierStr))
                return subscriptions.get(i).getFreeTrial() * 24l * 60 * 60 * 1000;
        }

        return 0;

    }


    /**
     * Projects the next end date by adding whole periods to the last end date, then the free
     * trial. The number of periods is the elapsed time divided by the period, rounded to nearest,
     * plus one; when the last end date has not passed, it is one period. Trace with a 30-day
     * period and the last end 45 days ago: 45/30 = 1.5 rounds to 2, so 3 periods, giving the last
     * end plus 90 days plus the trial. Formatted as MM/dd/yyyy in the US locale.
     */
    public static String getNewEndDate(String identifier, long last_end_date_milliseconds)
    {
        String newEndDate = "";

        long durationInMilliSeconds = AppUtils.getSubDurationInMilliSecs(identifier);
        long freeTrailInMilliSeconds = AppUtils.getSubFreeTrailInMilliSecs(identifier);

        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        // Number of whole subscription periods elapsed since the last end date
        int periodsElapsed = Math.round((float) (System.currentTimeMillis() - last_end_date_milliseconds) / durationInMilliSeconds);
        int periods = periodsElapsed > 0 ? 1 + periodsElapsed : 1;

        newEndDate = format.format( new Date(last_end_date_milliseconds + periods * durationInMilliSeconds + freeTrailInMilliSeconds));

        return newEndDate;
    }

    /**
     * The start plus the trial length as MM/dd/yyyy in the US locale; null only if formatting
     * throws.
     */
    public static String getFreeTrailEndDate(long freetrialStartDate, long freeTrailInMilliSeconds)
    {
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            String newEndDate = format.format(new Date(freetrialStartDate + freeTrailInMilliSeconds));

            return newEndDate;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * This flag and isUserSyncOn are read from the cached feed, and both are false when no feed is
     * cached.
     */
    public static boolean isSingleSignOn()
    {
        Feed feed = CachingManager.getAppFeed();
        if(feed ==null)
            return false;

        return feed.isSingleSignOn();
    }

    public static boolean isUserSyncOn()
    {
        Feed feed = CachingManager.getAppFeed();
        if(feed ==null)
            return false;

        return feed.isUserSync();
    }

    /**
     * Rebel builds send no subscriber updates; this build is not one.
     */
    public static boolean isRebel() {
        return false;
    }



    /**
     * Returns the display width in pixels from getDisplayMetrics; a null activity gives 0.
     */
    public static int getFullTileColumnWidth(int totalNofColumns, Activity activity) {

        totalNofColumns = (int)getDisplayMetrics(activity).widthPixels;
        return totalNofColumns;

    }



    /**
     * <p>Checks if a collection is empty or null.</p>
     *
     * @param coll the collection to check, may be null
     * @return {@code true} if empty or null
     */
    public static boolean isEmpty(final Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    /**
     * <p>Checks if a Map is empty or null.</p>
     *
     * @param map the Map to check, may be null
     * @return {@code true} if empty or null
     */
    public static boolean isEmpty(final Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * <p>Checks if an array of Objects is empty or null.</p>
     *
     * @param array the array to test
     * @return {@code true} if the array is empty or null
     */
    public static boolean isEmpty(final Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * The isEmpty overload is chosen at compile time. A String declared as Object reaches this
     * one, which only checks null, so isEmpty((Object) " ") is false while isEmpty(" ") is true.
     */
    public static boolean isEmpty(final Object object) {
        return object == null;
    }


    /**
     * Whitespace-only strings count as empty, the same rule as containsData.
     */
    public static boolean isEmpty(final String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * <p>Checks if a String is not empty (""), not null and not whitespace only.</p>
     *
     * @param value the String to check, may be null
     * @return {@code true} if the String is not empty and not null and not whitespace
     */

    public static boolean isNotEmpty(final String value) {
        return !isEmpty(value);
    }


    /**
     * Maps a type to the click codes that handleClickEvent receives: 30 for vid, 20 pdf or apdf,
     * 40 image, and 10 for all other types. The switch is case-sensitive, so "VID" gives 10, and a
     * null type throws NullPointerException.
     */
    public static int getMenuType(final Menu menuItem) {
        int currentItemType = 10;

        switch (menuItem.getType()) {
            case "vid":
                currentItemType = 30;
                break;
            case "pdf":
            case "apdf":
                currentItemType = 20;
                break;
            case "image":
                currentItemType = 40;
                break;
        }

        return currentItemType;
    }


    /**
     * Records a successful login or sign-up. For analytics, a "login" type logs a login; any other
     * type logs a login when the account already existed and a sign-up otherwise. Then the user
     * id, token, unified-login flag and display name are stored, a print subscription is added
     * when both its dates are present, and the all-access flag is set when active. Any exception
     * ends the method silently, so a failure part-way leaves the earlier values stored and the
     * authentication flag possibly unset.
     */
    public static void storeDataInSharedPreference(final LoginResponseModel loginResponseModel, String loginType,  String fbEmail, String registrationMethod) {
        try {
        if (loginType.equalsIgnoreCase("login")) {
            AnswersWrapper.logLoginEvent(loginType);
        } else {
            if(loginResponseModel.isAlready_exists()) {
                AnswersWrapper.logLoginEvent(loginType);
            }else {
                AnswersWrapper.logSignUpEvent(loginType);
            }
        }

        if (AppConfig.isEnableFaceBookAnalytics) {
            logFBLoginEvent(registrationMethod);
        }

            SaveFragment.isLaunchLoginActivity = false;
            PersistentManager.setUserId(loginResponseModel.getUser_id());
            PersistentManager.setAuthToken(loginResponseModel.getAuth_token());
            PersistentManager.setIsUnifiedLogin(loginResponseModel.isUnified_login());
            PersistentManager.setDisplayName(loginResponseModel.getDisplay_name());
            if (loginResponseModel != null && loginResponseModel.getSubscriberdata() != null) {
                final SubscriberDataModel subscriberdata = loginResponseModel.getSubscriberdata();
                if(!AppUtils.isEmpty(subscriberdata.getStartdate()) && !AppUtils.isEmpty(subscriberdata.getEnddate()))
                    PurchaseHelper.getInstance().insertPrintSubscription(subscriberdata.getStartdate() , subscriberdata.getEnddate());

                if (subscriberdata.isAllAccessActive()) { //Checks if user has bought all access subscription..
                    PersistentManager.setPrintSubAllAccessValue(true);
                }
            }
            if (fbEmail != null) {
                PersistentManager.setFBEmail(fbEmail);
            }

            // Authentication is marked done only after the profile values above are stored.
            PersistentManager.setIsUserAuthenticationDone(true);

            // Outside the AppConstants brand check, stored print-subscription info is linked to
            // the new account; without it, purchases are fetched from the store and from the
            // server.
            if(!AppConstants.isBloomberg()) {

                if (!TextUtils.isEmpty(PersistentManager.getPrintSubUserInfo())) {
                    PurchaseSynUtils.linkPrintSubToLoginAppUserRequest();
                } else {
                    //Initiate method to get all purchases made by user
                    PurchaseHelper.getInstance().fetchAllPurchases("");
                    PurchaseSynUtils.callGetPurchasesMadeByUser();
                }
            }

            GoogleAnalyaticHandler.sendRegistrationEventToGA(loginType, loginResponseModel.isAlready_exists());

        } catch (Exception e) {
        }
    }

    /**
     * Reports the registration method under the standard complete-registration event name, through
     * the app logger held by MyApplication.
     */
    private static void logFBLoginEvent(String registrationMethod) {
        Bundle eventParameters = new Bundle();
        eventParameters.putString("fb_registration_method", registrationMethod);
        logFbEvent("fb_mobile_complete_registration", eventParameters);
    }

    private static void logFbEvent(String eventName, Bundle eventParameters) {
        MyApplication.getInstance().getAppLoggerInstance().logEvent(eventName, eventParameters);
    }

    /**
     * Accepts every host name.
     */
    public static boolean checkHostNameValid(String checkHostnameValid) {
        return true;
    }

    /**
     * Maps a day count to a label by ranges: 336 to 372 Annual, 168 to 186 Half Yearly, 84 to 93
     * Quarterly, 56 to 62 Bi Monthly, 28 to 31 Monthly, exactly 7 Weekly, and "" for anything
     * else. So 365 gives Annual and 45 gives "". Unlike getDurationStringForMembership, these
     * labels have no trailing space.
     */
    public static String getDuration(int noOfDays) {
        if (noOfDays >= 336 && noOfDays <= 372)
            return "Annual";
        else if (noOfDays >= 168 && noOfDays <= 186)
            return "Half Yearly";
        else if(noOfDays >= 84 && noOfDays <= 93)
            return "Quarterly";
        else  if(noOfDays >= 56 && noOfDays <= 62)
            return "Bi Monthly";
        else if (noOfDays >= 28 && noOfDays <= 31)
            return "Monthly";
         else if(noOfDays == 7)
            return "Weekly";
        else
            return "";
    }
}

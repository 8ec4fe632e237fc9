/*
 * Static facade over the shared ApplicationCache singleton: every getter and setter here forwards
 * to ApplicationCache.getInstance(), so all callers read and write one in-memory store of feed
 * data, menus, fonts, saved items, prices, progress, UI metadata and feature flags. Next to these
 * pass-throughs sit helpers that turn feed colour strings into Android colour ints with resource
 * fallbacks, insert text before a URL's last dot, choose a saved or unsaved icon from files in
 * external storage, and flatten modular story lists into Menu lists through AppFeedManager.
 * setSaveOrUnSavedIcon and getAdTagUrl read the feed back through getAppFeed, so setAppFeed has to
 * run before them; getAdTagUrl calls methods on that feed without a null check.
 */
package core2.maz.com.core2.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.responsemodel.FontItemModel;
import core2.maz.com.core2.data.api.responsemodel.GdprData;
import core2.maz.com.core2.data.api.responsemodel.ItemListResponseModel;
import core2.maz.com.core2.data.api.responsemodel.ItemResponseModel;
import core2.maz.com.core2.data.api.responsemodel.LoginUiMetaData;
import core2.maz.com.core2.data.model.UnifiedLoginUrls;
import core2.maz.com.core2.data.api.responsemodel.ModuleResponseModel;
import core2.maz.com.core2.data.api.responsemodel.ResetPasswordResponse;
import core2.maz.com.core2.data.api.responsemodel.StoryResponseModel;
import core2.maz.com.core2.data.api.responsemodel.SubscriberTypeMetaData;
import core2.maz.com.core2.data.api.responsemodel.SubscriptionUiMetaData;
import core2.maz.com.core2.data.api.responsemodel.VideoAds;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.managers.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class CachingManager {

    /**
     * Stores the feed that getAppFeed returns, which setSaveOrUnSavedIcon and getAdTagUrl then
     * read; the colour helpers do not read it and take a feed argument instead.
     */
    public static void setAppFeed(Feed feed) {
        ApplicationCache.getInstance().setFeed(feed);
    }

    public static Feed getAppFeed() {
        return ApplicationCache.getInstance().getFeed();
    }

    public static void setSections(ArrayList<Menu> sections) {
        ApplicationCache.getInstance().setSections(sections);
    }

    public static ArrayList<Menu> getSections() {
        return ApplicationCache.getInstance().getSections();
    }

    public static void setFonts(ArrayList<FontItemModel> fontItemModels) {
        ApplicationCache.getInstance().setFonts(fontItemModels);
    }

    public static ArrayList<FontItemModel> getFonts() {
        return ApplicationCache.getInstance().getFonts();
    }

    public static void setFontsMap(HashMap<String, String> fontsMap) {
        ApplicationCache.getInstance().setFontsMap(fontsMap);
    }

    public static HashMap<String, String> getFontsMap() {
        return ApplicationCache.getInstance().getFontsMap();
    }

    public static void setSearchResult(ArrayList<Menu> searchResult) {
        ApplicationCache.getInstance().setSearchResult(searchResult);
    }

    public static ArrayList<Menu> getSearchResult() {
        return ApplicationCache.getInstance().getSearchResult();
    }

    /**
     * Empties the cached search result through the cache's own clear call rather than by passing
     * null to setSearchResult.
     */
    public static void clearSeacrhResult() {
        ApplicationCache.getInstance().clearSearchResult();
    }

    public static void setSectionMap(HashMap<String, Menu> sectionMap) {
        ApplicationCache.getInstance().setSectionMap(sectionMap);
    }

    public static HashMap<String, Menu> getSectionMap() {
        return ApplicationCache.getInstance().getSectionMap();
    }

    public static void setFragmentStack(HashMap<Integer, Stack<Fragment>> mStacks) {
        ApplicationCache.getInstance().setmStacks(mStacks);
    }

    public static HashMap<Integer, Stack<Fragment>> getFragmentStack() {
        return ApplicationCache.getInstance().getmStacks();
    }

    public static void setFragmentList(List<Fragment> fragmentList) {
        ApplicationCache.getInstance().setSectionFragment(fragmentList);
    }

    public static List<Fragment> getFragmentList() {
        return ApplicationCache.getInstance().getSectionFragment();
    }

    public static ArrayList<String> getSaveList() {
        return ApplicationCache.getInstance().getSaveList();
    }

    public static void setSaveList(ArrayList<String> saveList) {
        ApplicationCache.getInstance().setSaveList(saveList);
    }

    public static HashMap<String, Menu> getSaveMap() {
        return ApplicationCache.getInstance().getSaveMap();
    }

    public static void setSaveMap(HashMap<String, Menu> saveMap) {
        ApplicationCache.getInstance().setSaveMap(saveMap);
    }

    public static ArrayList<Menu> getSaveItemList() {
        return ApplicationCache.getInstance().getSaveItemList();
    }

    public static void setSaveItemList(ArrayList<Menu> itemList) {
        ApplicationCache.getInstance().setSaveItemList(itemList);
    }

    public static HashMap<String, String> getPriceList() {
        return ApplicationCache.getInstance().getPriceList();
    }

    /**
     * Adds or replaces one price in the cached price map; a repeated id overwrites the earlier
     * price. Unlike setProgress, this creates no map, so it needs getPriceList to return an
     * existing one.
     */
    public static void setPriceList(String id, String price) {
        ApplicationCache.getInstance().getPriceList().put(id, price);
    }

    /**
     * Creates the progress map the first time it is needed, then stores the value; a repeated key
     * replaces its earlier value.
     */
    public static void setProgress(String key, Integer value) {
        if (ApplicationCache.getInstance().getProgressList() == null) {
            HashMap<String, Integer> hashMap = new HashMap<>();
            ApplicationCache.getInstance().setProgressList(hashMap);
        }
        ApplicationCache.getInstance().getProgressList().put(key, value);
    }

    public static HashMap<String, Integer> getProgressList() {
        return ApplicationCache.getInstance().getProgressList();
    }

    /**
     * A null feed or an empty colour string falls back to the default blue resource; any other
     * string goes through getColor, so a too-short value such as "FFF" gives black rather than the
     * fallback.
     */
    public static int getPrimaryColor(Feed feed, Context context) {
        if (feed == null || TextUtils.isEmpty(feed.getPrimaryColor()))
            return ContextCompat.getColor(context, R.color.default_maz_blue_color);
        else
            return getColor(feed.getPrimaryColor());
    }

    public static int getTabBarColor(Feed feed, Context context) {
        if (feed == null || TextUtils.isEmpty(feed.getTabBarColor()))
            return ContextCompat.getColor(context, R.color.default_maz_blue_color);
        else
            return getColor(feed.getTabBarColor());
    }

    public static int getSecondaryColor(Feed feed, Context context) {
        if (feed == null || TextUtils.isEmpty(feed.getSecondaryColor()))
            return ContextCompat.getColor(context, R.color.default_maz_blue_color);
        else
            return getColor(feed.getSecondaryColor());
    }

    /**
     * Same pattern as the other colour getters, but the fallback is the splash background colour
     * resource.
     */
    public static int getSplashBackgroundColor(Feed feed, Context context) {
        if (feed == null || TextUtils.isEmpty(feed.getSplashBackgroundColor()))
            return ContextCompat.getColor(context, R.color.kSplashBackgroundColor);
        else
            return getColor(feed.getSplashBackgroundColor());
    }

    /**
     * Uses the feed's secondary colour, like getSecondaryColor, but falls back to white instead of
     * the default blue.
     */
    public static int getTabTextSelectedColor(Feed feed, Context context) {
        if (feed == null || TextUtils.isEmpty(feed.getSecondaryColor()))
            return ContextCompat.getColor(context, R.color.white);
        else
            return getColor(feed.getSecondaryColor());
    }

    public static int getMazDefaultColor(Context context){
        return ContextCompat.getColor(context, R.color.default_maz_blue_color);
    }

    /**
     * Normalises the prefix first. For example, "0xFF0000" becomes "#FF0000", "FF0000" becomes
     * "#FF0000", and "#FF0000" stays as it is. Strings of length 0 or 1 skip this step.
     */
    public static int getColor(String color) {
        if (!TextUtils.isEmpty(color) && color.length() > 1) {
            Character char1 = color.charAt(0);
            Character char2 = color.charAt(1);
            if ((char1 == '0' && char2 == 'x') || (char1 == '0' && char2 == 'X')) {
                color = "#" + color.substring(2);
            } else if (char1 != '#') {
                color = "#" + color;
            }

        }
        // Null reaches this check only when the input itself was null, because the prefix step
        // never yields null; it gives black.
        if (color == null)
            return Color.parseColor("#000000");

        // Anything shorter than "#RRGGBB" after normalising gives black. For example, "" and
        // "#FFF" both return black. Strings of 7 or more characters, including "#AARRGGBB", go to
        // Color.parseColor, which throws IllegalArgumentException if it cannot parse them.
        if (color.length() < 7) {
            return Color.parseColor("#000000");
        }

        return Color.parseColor(color);
    }

    public static String appendTextInUrl(String url, String append) {
        StringBuilder sb = new StringBuilder();
        if (url != null && url.length() > 0) {
            int lastIndex = url.lastIndexOf(".");
            if (lastIndex != -1) {
                sb = new StringBuilder(url);
                sb.insert(lastIndex, append);
            }
        }

        return sb.toString();
    }

    public static void setSaveOrUnSavedIcon(ImageView view, boolean isSaved, int placeholder, Context context) {

        // The feed URLs only decide whether a downloaded image is used; the image itself is read
        // from a fixed file name below. The unsaved state checks getSavedIconUrl and the saved
        // state checks getSavedFillIconUrl; a null feed counts as empty.
        String unsavedIcon = getAppFeed() == null ? "" : TextUtils.
                isEmpty(getAppFeed().getSavedIconUrl()) ? "" : getAppFeed().
                getSavedIconUrl();
        String savedIcon = getAppFeed() == null ? "" : TextUtils.
                isEmpty(getAppFeed().getSavedFillIconUrl()) ? "" : getAppFeed().
                getSavedFillIconUrl();
        if (isSaved) {
            // With no filled-icon URL in the feed, the drawable resource passed as placeholder is
            // shown.
            if (TextUtils.isEmpty(savedIcon)) {
                view.setImageDrawable(ContextCompat.getDrawable(context, placeholder));
            } else {
                File dir = FileManager.getFolderOnExternalDirectory("saved_filled_images");
                String path = dir.getAbsolutePath() + File.separator + "saved_filled.png";
                // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                // decoded, and setImageBitmap(null) then leaves the view with no image rather than
                // the placeholder.
                Bitmap bmp = BitmapFactory.decodeFile(path);
                view.setImageBitmap(bmp);
            }
        } else {
            if (TextUtils.isEmpty(unsavedIcon)) {
                view.setImageDrawable(ContextCompat.getDrawable(context, placeholder));
            } else {
                // Unsaved icons come from a different folder and file name than the filled saved
                // icon above.
                File dir = FileManager.getFolderOnExternalDirectory("saved_images");
                String path = dir.getAbsolutePath() + File.separator + "saved.png";
                Bitmap bmp = BitmapFactory.decodeFile(path);
                view.setImageBitmap(bmp);
            }
        }
    }

    /**
     * Returns an empty list when modules is null. Otherwise each module's stories are converted on
     * their own and appended, so the result keeps module order, then story order.
     */
    public static ArrayList<Menu> getMenuList(ArrayList<ModuleResponseModel> modules){
        ArrayList<Menu> menuList = new ArrayList<>();

        if(modules != null) {

            for (ModuleResponseModel module : modules) {
                ArrayList<ItemResponseModel> stories = new ArrayList<>();

                for (StoryResponseModel obj : module.getStories()) {
                    // Null stories are skipped. For a module with stories [A(2up, pair B), null,
                    // C], the list becomes [A, B, C].
                    if (obj != null) {
                        stories.add(obj);
                        // "2up" stories carry a paired story that is listed right after them
                        if ("2up".equalsIgnoreCase(obj.getaType())) {
                            stories.add(obj.getPair());
                        }
                    }
                }

                // Wraps the collected stories in an ItemListResponseModel and converts its items
                // with AppFeedManager.prepareMenuList, using the fixed arguments shown.
                ItemListResponseModel itemListResponseModel = new ItemListResponseModel(stories);
                ArrayList<Menu> items = AppFeedManager.prepareMenuList(itemListResponseModel.getItems(), null, false, true);

                menuList.addAll(items);
            }
        }

        return menuList;
    }

    /**
     * Linear scan that returns the index of the first menu whose identifier matches
     * case-insensitively, or -1 for a null or empty list or no match. identifier is dereferenced
     * for each item, so it must be non-null whenever the list has entries. For example, "news"
     * matches an item with identifier "NEWS".
     */
    public static int getMenuPositionInCaseModularData(ArrayList<Menu> menuItems, String identifier){
        if(menuItems != null && menuItems.size() > 0){
            for(int i=0 ; i<menuItems.size();i++){
                if(identifier.equalsIgnoreCase(menuItems.get(i).getIdentifier())){
                    return i;
                }
            }
        }

        return -1;
    }

    public static void setLoginUiMetaData(LoginUiMetaData loginUiMetaData) {
        ApplicationCache.getInstance().setLoginUiMetaData(loginUiMetaData);
    }

    public static LoginUiMetaData getLoginUiMetaData() {
        return ApplicationCache.getInstance().getLoginUiMetaData();
    }

    /** The URL block of the cached login UI metadata, or null when either is missing. */
    public static UnifiedLoginUrls getUnifiedLoginUrls() {
        LoginUiMetaData metaData = getLoginUiMetaData();
        return metaData != null ? metaData.getUnifiedLoginUrls() : null;
    }

    /**
     * The method says restore while the cache field says reset; both names refer to the same
     * stored ResetPasswordResponse.
     */
    public static void setRestorePasswordMetaData(ResetPasswordResponse resetPasswordResponse) {
        ApplicationCache.getInstance().setResetPasswordResponse(resetPasswordResponse);
    }

    public static ResetPasswordResponse getRestorePasswordMetaData() {
        return ApplicationCache.getInstance().getResetPasswordResponse();
    }

    public static void setSubscriptionUiMetaData(SubscriptionUiMetaData subscriptionUiMetaData) {
        ApplicationCache.getInstance().setSubscriptionUiMetaData(subscriptionUiMetaData);
    }

    public static SubscriptionUiMetaData getSubscriptionUiMetaData() {
        return ApplicationCache.getInstance().getSubscriptionUiMetaData();
    }

    public static void setShowDownload(boolean showDownload) {
        ApplicationCache.getInstance().setShowDownload(showDownload);
    }

    /**
     * Reads back the flag stored by setShowDownload; the cache exposes it with the isShowDownload
     * getter.
     */
    public static boolean getShowDownload() {
        return ApplicationCache.getInstance().isShowDownload();
    }

    /**
     * The spelling "Meat" is only in this setter's name; it stores the same value that
     * getSubscriberTypeMetaData returns.
     */
    public static void setSubscriberTypeMeatData(SubscriberTypeMetaData subscriberTypeMeatData) {
        ApplicationCache.getInstance().setSubscriberTypeMetaData(subscriberTypeMeatData);
    }

    public static SubscriberTypeMetaData getSubscriberTypeMetaData() {
        return ApplicationCache.getInstance().getSubscriberTypeMetaData();
    }

    public static void setGdprData(GdprData gdprData) {
        ApplicationCache.getInstance().setGdprData(gdprData);
    }

    public static GdprData getGdprData() {
        return ApplicationCache.getInstance().getGdprData();
    }

    public static void setVideoAds(VideoAds videoAds) {
        ApplicationCache.getInstance().setVideoAds(videoAds);
    }

    public static VideoAds getVideoAds() {
        return ApplicationCache.getInstance().getVideoAds();
    }

    public static void setSpotxKeys(List<String> spotxKeys) {
        ApplicationCache.getInstance().setSpotxKeys(spotxKeys);
    }

    public static List<String> getSpotxKeys() {
        return ApplicationCache.getInstance().getSpotxKeys();
    }

    public static void setCcMenu(boolean ccMenu) {
        ApplicationCache.getInstance().setCcMenu(ccMenu);
    }

    public static boolean isCcMenu() {
        return ApplicationCache.getInstance().isCcMenu();
    }

    public static void setSingleSignOn(boolean singleSignOn) {
        ApplicationCache.getInstance().setSingleSignOn(singleSignOn);
    }

    public static boolean isSingleSignOn() {
        return ApplicationCache.getInstance().isSingleSignOn();
    }

    public static void setUserSync(boolean userSync) {
        ApplicationCache.getInstance().setUserSync(userSync);
    }

    public static boolean isUserSync() {
        return ApplicationCache.getInstance().isUserSync();
    }

    /**
     * Reads the Android ad tag from the cached feed's own VideoAds, not from the VideoAds stored
     * through setVideoAds. Returns null when the feed has no video ads, and calls methods on
     * getAppFeed() without a null check, so a feed must be cached first.
     */
    public static String getAdTagUrl(){
        if(getAppFeed().getVideoAds() != null){
            return getAppFeed().getVideoAds().getAndroid();
        }
        return null;
    }
}

/*
 * Keeps feed data, section and saved-item lookups, server UI metadata and back-stack fragments in
 * one lazily created object that lives for the process. getInstance builds the object on the first
 * call and returns the same one afterwards. Every other member is a plain field read or write, and
 * getters hand back the stored reference itself, so a caller that changes a returned list or map
 * changes the cached one. Apart from priceList, every reference field is null until its setter
 * runs, and the booleans start false.
 */
package core2.maz.com.core2.data.cache;

import android.support.v4.app.Fragment;

import core2.maz.com.core2.data.api.responsemodel.FontItemModel;
import core2.maz.com.core2.data.api.responsemodel.GdprData;
import core2.maz.com.core2.data.api.responsemodel.LoginUiMetaData;
import core2.maz.com.core2.data.api.responsemodel.ResetPasswordResponse;
import core2.maz.com.core2.data.api.responsemodel.SubscriberTypeMetaData;
import core2.maz.com.core2.data.api.responsemodel.SubscriptionUiMetaData;
import core2.maz.com.core2.data.api.responsemodel.VideoAds;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * In-memory cache of the app's feed and screen state, one instance for the process. CachingManager
 * is its static front.
 */
public class ApplicationCache {

    /**
     * Null until the first getInstance call; nothing in this class resets it, so clearing state
     * goes through the setters.
     */
    private static ApplicationCache instance;

    private Feed feed;
    private ArrayList<Menu> sections;
    /**
     * Set apart from sections; the class does not keep the list and the map in step, so replacing
     * one leaves the other as it was.
     */
    private HashMap<String, Menu> sectionMap;
    private ArrayList<FontItemModel> fonts;
    private HashMap<String, String> fontsMap;
    private ArrayList<Menu> searchResult;
    private ArrayList<String> saveList;
    /**
     * saveList, saveMap and saveItemList are three independent fields; replacing one leaves the
     * other two as they were.
     */
    private HashMap<String, Menu> saveMap;
    private ArrayList<Menu> saveItemList;
    /**
     * The only field created eagerly, and it has no setter, so callers add and remove prices on
     * the map that getPriceList returns; it is never null.
     */
    private HashMap<String, String> priceList = new HashMap<>();
    private HashMap<String, Integer> progressList;
    /**
     * Each Integer key maps to its own Stack of Fragments; the cache holds those Fragment
     * references for as long as the map stays set.
     */
    private HashMap<Integer, Stack<Fragment>> mStacks;
    private List<Fragment> sectionFragment;
    private LoginUiMetaData loginUiMetaData;
    private ResetPasswordResponse resetPasswordResponse;
    private SubscriptionUiMetaData subscriptionUiMetaData;
    private SubscriberTypeMetaData subscriberTypeMetaData;
    private GdprData gdprData;
    /**
     * videoAds, singleSignOn and userSync also exist as fields on Feed; the cache keeps its own
     * copies, so setting one side leaves the other unchanged.
     */
    private VideoAds videoAds;
    private List<String> spotxKeys;
    private boolean showDownload;
    private boolean ccMenu;
    private boolean singleSignOn;
    private boolean userSync;

    /**
     * Synchronized so that two threads making the first call at once can't each build an instance;
     * later calls only pay for the lock and the null check.
     */
    public static synchronized ApplicationCache getInstance() {
        if (instance == null)
            instance = new ApplicationCache();
        return instance;
    }

    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public ArrayList<Menu> getSections() {
        return sections;
    }

    public void setSections(ArrayList<Menu> sections) {
        this.sections = sections;
    }

    public HashMap<String, Menu> getSectionMap() {
        return sectionMap;
    }

    public void setSectionMap(HashMap<String, Menu> sectionMap) {
        this.sectionMap = sectionMap;
    }

    public ArrayList<FontItemModel> getFonts() {
        return fonts;
    }

    public void setFonts(ArrayList<FontItemModel> fonts) {
        this.fonts = fonts;
    }

    public HashMap<String, String> getFontsMap() {
        return fontsMap;
    }

    public void setFontsMap(HashMap<String, String> fontsMap) {
        this.fontsMap = fontsMap;
    }

    public ArrayList<Menu> getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(ArrayList<Menu> searchResult) {
        this.searchResult = searchResult;
    }

    /**
     * Empties the existing list in place instead of dropping it, so any other holder of that list
     * sees it empty; a null list stays null.
     */
    public void clearSearchResult() {
        if (searchResult != null)
            searchResult.clear();
    }

    public ArrayList<String> getSaveList() {
        return saveList;
    }

    public void setSaveList(ArrayList<String> saveList) {
        this.saveList = saveList;
    }

    public HashMap<String, Menu> getSaveMap() {
        return saveMap;
    }

    public void setSaveMap(HashMap<String, Menu> saveMap) {
        this.saveMap = saveMap;
    }

    public ArrayList<Menu> getSaveItemList() {
        return saveItemList;
    }

    public void setSaveItemList(ArrayList<Menu> saveItemList) {
        this.saveItemList = saveItemList;
    }

    public HashMap<String, String> getPriceList() {
        return priceList;
    }

    public HashMap<String, Integer> getProgressList() {
        return progressList;
    }

    public void setProgressList(HashMap<String, Integer> progressList) {
        this.progressList = progressList;
    }

    public HashMap<Integer, Stack<Fragment>> getmStacks() {
        return mStacks;
    }

    public void setmStacks(HashMap<Integer, Stack<Fragment>> mStacks) {
        this.mStacks = mStacks;
    }

    public List<Fragment> getSectionFragment() {
        return sectionFragment;
    }

    public void setSectionFragment(List<Fragment> sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    public LoginUiMetaData getLoginUiMetaData() {
        return loginUiMetaData;
    }

    public void setLoginUiMetaData(LoginUiMetaData loginUiMetaData) {
        this.loginUiMetaData = loginUiMetaData;
    }

    public ResetPasswordResponse getResetPasswordResponse() {
        return resetPasswordResponse;
    }

    public void setResetPasswordResponse(ResetPasswordResponse resetPasswordResponse) {
        this.resetPasswordResponse = resetPasswordResponse;
    }

    public SubscriptionUiMetaData getSubscriptionUiMetaData() {
        return subscriptionUiMetaData;
    }

    public void setSubscriptionUiMetaData(SubscriptionUiMetaData subscriptionUiMetaData) {
        this.subscriptionUiMetaData = subscriptionUiMetaData;
    }

    public SubscriberTypeMetaData getSubscriberTypeMetaData() {
        return subscriberTypeMetaData;
    }

    public void setSubscriberTypeMetaData(SubscriberTypeMetaData subscriberTypeMetaData) {
        this.subscriberTypeMetaData = subscriberTypeMetaData;
    }

    public GdprData getGdprData() {
        return gdprData;
    }

    public void setGdprData(GdprData gdprData) {
        this.gdprData = gdprData;
    }

    public VideoAds getVideoAds() {
        return videoAds;
    }

    public void setVideoAds(VideoAds videoAds) {
        this.videoAds = videoAds;
    }

    public List<String> getSpotxKeys() {
        return spotxKeys;
    }

    public void setSpotxKeys(List<String> spotxKeys) {
        this.spotxKeys = spotxKeys;
    }

    public boolean isShowDownload() {
        return showDownload;
    }

    public void setShowDownload(boolean showDownload) {
        this.showDownload = showDownload;
    }

    public boolean isCcMenu() {
        return ccMenu;
    }

    public void setCcMenu(boolean ccMenu) {
        this.ccMenu = ccMenu;
    }

    public boolean isSingleSignOn() {
        return singleSignOn;
    }

    public void setSingleSignOn(boolean singleSignOn) {
        this.singleSignOn = singleSignOn;
    }

    public boolean isUserSync() {
        return userSync;
    }

    public void setUserSync(boolean userSync) {
        this.userSync = userSync;
    }
}

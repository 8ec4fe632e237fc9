/*
 * Holds the app feed in the form the screens read: theme colors and logo as strings, the
 * saved-items labels and colors, the section tree as Menu objects, sponsor and subscription
 * offers, ad placement numbers, video ad settings and banner groups. Every member is a plain
 * getter or setter with no checks or conversion. Getters return the stored objects themselves, so
 * a caller that edits a returned list or map edits the feed. Reference fields are null and numbers
 * 0 until set.
 */
package core2.maz.com.core2.data.model;

import core2.maz.com.core2.data.api.responsemodel.BannerModel;
import core2.maz.com.core2.data.api.responsemodel.VideoAds;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app feed as the screens use it, made from AppFeedResponseModel by AppFeedManager.
 */
public class Feed {
    /**
     * Kept as the string it was given; nothing here parses it, so any comparison of two values is
     * up to the caller.
     */
    private String modified;
    /**
     * The color fields are raw strings, and a malformed value passes through here unchecked.
     */
    private String primaryColor;
    private String secondaryColor;
    private String tabBarColor;
    private String splashBackgroundColor;
    private String borderColor;
    private String bgColor;
    private String textColor;
    private String buttonColor;
    private String logo;
    /**
     * savedIconUrl through savedEmptyText form one group of saved-items settings, each a string
     * with no default.
     */
    private String savedIconUrl;
    private String savedFillIconUrl;
    private String savedLabel;
    private String savedBgColor;
    private String savedTextColor;
    private String savedEmptyText;
    /**
     * The setter stores the given list itself; if the same list is also handed to
     * ApplicationCache.setSections, both objects point at one list and see each other's changes.
     */
    private ArrayList<Menu> sections;
    /**
     * Null until setSponsor is called.
     */
    private Sponsor sponsor;
    /**
     * Each entry is one subscription offer; the list is null, not empty, when nothing set it.
     */
    private ArrayList<Subscriptions> subscriptions;
    private String subscriptionLabel;
    private boolean subscriptionAllAccess;
    /**
     * The ad placement numbers are stored as given; no range check is made, so 0 (the value when
     * unset) or a negative value reaches the caller unchanged.
     */
    private int adFrequency;
    private int firstAdIndex;
    /**
     * The video ad numbers follow the same rule as adFrequency and firstAdIndex: stored as given,
     * 0 when never set.
     */
    private int videoAdFrequency;
    private int firstVideoAdIndex;
    private int videoAdSkipAfter;
    private String spotxId;
    /**
     * ApplicationCache keeps fields with the same names; nothing here copies values between them.
     */
    private VideoAds videoAds;
    /**
     * Null until setCtaModel is called; nothing here builds a default.
     */
    private CtaModel ctaModel;
    private boolean singleSignOn;
    private boolean userSync;
    /**
     * Keys are banner group ids; get on an unknown id returns null, not an empty list, so lookups
     * need a null check.
     */
    private HashMap<String, ArrayList<BannerModel>> bannerGroups;

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public String getTabBarColor() {
        return tabBarColor;
    }

    public void setTabBarColor(String tabBarColor) {
        this.tabBarColor = tabBarColor;
    }

    public String getSplashBackgroundColor() {
        return splashBackgroundColor;
    }

    public void setSplashBackgroundColor(String splashBackgroundColor) {
        this.splashBackgroundColor = splashBackgroundColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSavedIconUrl() {
        return savedIconUrl;
    }

    public void setSavedIconUrl(String savedIconUrl) {
        this.savedIconUrl = savedIconUrl;
    }

    public String getSavedFillIconUrl() {
        return savedFillIconUrl;
    }

    public void setSavedFillIconUrl(String savedFillIconUrl) {
        this.savedFillIconUrl = savedFillIconUrl;
    }

    public String getSavedLabel() {
        return savedLabel;
    }

    public void setSavedLabel(String savedLabel) {
        this.savedLabel = savedLabel;
    }

    public String getSavedBgColor() {
        return savedBgColor;
    }

    public void setSavedBgColor(String savedBgColor) {
        this.savedBgColor = savedBgColor;
    }

    public String getSavedTextColor() {
        return savedTextColor;
    }

    public void setSavedTextColor(String savedTextColor) {
        this.savedTextColor = savedTextColor;
    }

    public String getSavedEmptyText() {
        return savedEmptyText;
    }

    public void setSavedEmptyText(String savedEmptyText) {
        this.savedEmptyText = savedEmptyText;
    }

    public ArrayList<Menu> getSections() {
        return sections;
    }

    public void setSections(ArrayList<Menu> sections) {
        this.sections = sections;
    }

    public Sponsor getSponsor() {
        return sponsor;
    }

    public void setSponsor(Sponsor sponsor) {
        this.sponsor = sponsor;
    }

    public ArrayList<Subscriptions> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(ArrayList<Subscriptions> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public String getSubscriptionLabel() {
        return subscriptionLabel;
    }

    public void setSubscriptionLabel(String subscriptionLabel) {
        this.subscriptionLabel = subscriptionLabel;
    }

    public boolean isSubscriptionAllAccess() {
        return subscriptionAllAccess;
    }

    public void setSubscriptionAllAccess(boolean subscriptionAllAccess) {
        this.subscriptionAllAccess = subscriptionAllAccess;
    }

    public int getAdFrequency() {
        return adFrequency;
    }

    public void setAdFrequency(int adFrequency) {
        this.adFrequency = adFrequency;
    }

    public int getFirstAdIndex() {
        return firstAdIndex;
    }

    public void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = firstAdIndex;
    }

    public int getVideoAdFrequency() {
        return videoAdFrequency;
    }

    public void setVideoAdFrequency(int videoAdFrequency) {
        this.videoAdFrequency = videoAdFrequency;
    }

    public int getFirstVideoAdIndex() {
        return firstVideoAdIndex;
    }

    public void setFirstVideoAdIndex(int firstVideoAdIndex) {
        this.firstVideoAdIndex = firstVideoAdIndex;
    }

    public int getVideoAdSkipAfter() {
        return videoAdSkipAfter;
    }

    public void setVideoAdSkipAfter(int videoAdSkipAfter) {
        this.videoAdSkipAfter = videoAdSkipAfter;
    }

    public String getSpotxId() {
        return spotxId;
    }

    public void setSpotxId(String spotxId) {
        this.spotxId = spotxId;
    }

    public VideoAds getVideoAds() {
        return videoAds;
    }

    public void setVideoAds(VideoAds videoAds) {
        this.videoAds = videoAds;
    }

    public CtaModel getCtaModel() {
        return ctaModel;
    }

    public void setCtaModel(CtaModel ctaModel) {
        this.ctaModel = ctaModel;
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


    /** The feed's banner groups by id; a menu names its group with its bannerId. */
    public HashMap<String, ArrayList<BannerModel>> getBannerGroups() {
        return bannerGroups;
    }

    public void setBannerGroups(HashMap<String, ArrayList<BannerModel>> bannerGroups) {
        this.bannerGroups = bannerGroups;
    }
}

/*
 * Holds the parsed app feed, next to whatever MasterResponse adds. The feed covers content
 * sections, fonts, theme colors, icon URLs, banner groups, subscription, login and password-reset
 * UI metadata, GDPR data, and ad and video-ad placement settings. Jackson writes each field
 * directly from the JSON key in its @JsonProperty, so properties with only a getter are still
 * filled during parsing. After parsing the object is mostly read through getters, and only some
 * properties have setters for later changes. A key missing from the feed leaves the Java default
 * (null, 0 or false), except for adFrequency, firstAdIndex and logoPlacement, which have their own
 * initial values.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import core2.maz.com.core2.data.model.BannerGroupSegmentation;
import core2.maz.com.core2.data.model.CtaModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keys with no matching property are dropped during parsing, so new keys in the feed do not make
 * the whole parse fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppFeedResponseModel extends MasterResponse {

    /**
     * This is null when the feed has no sections key. Code that iterates over it must check for
     * null first.
     */
    @JsonProperty("sections")
    private ArrayList<SectionResponseModel> sections;
    @JsonProperty("fonts")
    private ArrayList<FontItemModel> fonts;
    /**
     * This is kept as the raw string from the feed and is never parsed into a date here.
     */
    @JsonProperty("modified")
    private String modified;
    /**
     * The primary and secondary colors are read through getPrimaryThemeColor and
     * getSecondaryThemeColor, not through getters named after the fields.
     */
    @JsonProperty("primaryColor")
    private String primaryColor;
    @JsonProperty("secondaryColor")
    private String secondaryColor;
    @JsonProperty("sponsor")
    private SponsorResponseModel sponsor;
    /**
     * The annotation fixes the JSON key as isGeoFence, while the accessors are isGeoFence() and
     * setGeoFence().
     */
    @JsonProperty("isGeoFence")
    private boolean isGeoFence;
    @JsonProperty("defaultCountry")
    private String defaultCountry;
    @JsonProperty("defaultCountryName")
    private String defaultCountryName;
    /**
     * This maps each key of the JSON bannerGroups object to its list of banners. For example,
     * {"top":[{...},{...}]} gives one entry, "top", holding two BannerModel objects.
     */
    @JsonProperty("bannerGroups")
    private HashMap<String, ArrayList<BannerModel>> bannerGroups;
    @JsonProperty("bannerGroupSegmentation")
    private BannerGroupSegmentation bannerGroupSegmentation;
    @JsonProperty("subscriptionTitle")
    private String subscriptionTitle;
    @JsonProperty("subscriptionLabel")
    private String subscriptionLabel;
    @JsonProperty("subscriptionAllAccess")
    private boolean subscriptionAllAccess;
    /**
     * This is exposed as getSubscriptionModels, not getSubscriptions.
     */
    @JsonProperty("subscriptions")
    private ArrayList<SubscriptionModel> subscriptions;
    @JsonProperty("hideSubscriberLogin")
    private boolean hideSubscriberLogin;
    @JsonProperty("logo")
    private ArticleCoverModel logo;
    @JsonProperty("savedLabel")
    private String savedLabel;
    /**
     * The three video-ad numbers have no initial value, so they are 0 when the key is absent. A
     * missing value cannot be told apart from an explicit 0.
     */
    @JsonProperty("videoAdFrequency")
    private int videoAdFrequency;
    @JsonProperty("firstVideoAdIndex")
    private int firstVideoAdIndex;
    @JsonProperty("videoAdSkipAfter")
    private int videoAdSkipAfter;
    /**
     * The -1 survives parsing when the key is absent, because Jackson only writes keys that are
     * present. A feed without adFrequency therefore gives getAdFrequency() == -1, while
     * "adFrequency": 0 gives 0. This lets callers tell "not sent" from zero.
     */
    @JsonProperty("adFrequency")
    private int adFrequency = -1;
    /**
     * The same -1 sentinel applies here. It is replaced only when the feed contains firstAdIndex.
     */
    @JsonProperty("firstAdIndex")
    private int firstAdIndex = -1;
    /**
     * This is read through getSpotXIdResponseModel.
     */
    @JsonProperty("spotxIds")
    private SpotXIdResponseModel spotxIds;
    /**
     * This is read through getCtaModel, not a getter named after ctaMetadata. There is no setter.
     */
    @JsonProperty("ctaMetadata")
    private CtaModel ctaMetadata;
    @JsonProperty("borderColor")
    private String borderColor;
    @JsonProperty("bgColor")
    private String bgColor;
    @JsonProperty("textColor")
    private String textColor;
    @JsonProperty("buttonColor")
    private String buttonColor;
    /**
     * The accessors spell this LoginUiMetaData, while the key is loginUIMetadata. The annotation
     * keeps the key fixed if the accessors are renamed.
     */
    @JsonProperty("loginUIMetadata")
    private LoginUiMetaData loginUIMetadata;
    /**
     * The key is restorePasswordMetadata, but its type is ResetPasswordResponse.
     */
    @JsonProperty("restorePasswordMetadata")
    private ResetPasswordResponse restorePasswordMetadata;
    @JsonProperty("splashBackgroundColor")
    private String splashBackgroundColor;
    @JsonProperty("subscriptionUIMetadata")
    private SubscriptionUiMetaData subscriptionUIMetadata;
    /**
     * This defaults to "left" when the key is absent. A JSON null in the feed overwrites the
     * default with null, so reading code still has to handle null.
     */
    @JsonProperty("logoPlacement")
    private String logoPlacement = "left";
    @JsonProperty("searchIconUrl")
    private String searchIconUrl;
    @JsonProperty("settingIconUrl")
    private String settingIconUrl;
    @JsonProperty("tabBarColor")
    private String tabBarColor;
    @JsonProperty("savedIconUrl")
    private String savedIconUrl;
    @JsonProperty("savedFillIconUrl")
    private String savedFillIconUrl;
    @JsonProperty("savedBgColor")
    private String savedBgColor;
    @JsonProperty("savedEmptyText")
    private String savedEmptyText;
    @JsonProperty("savedTextColor")
    private String savedTextColor;
    @JsonProperty("subscriptionIconUrl")
    private String subscriptionIconUrl;
    /**
     * The accessors are named getSubscriberTypeMetaData and setSubscriberTypeMetaData, in the
     * singular, while the key is plural.
     */
    @JsonProperty("subscriberTypesMetadata")
    private SubscriberTypeMetaData subscriberTypesMetadata;
    @JsonProperty("gdpr")
    private GdprData gdpr;
    /**
     * Like the other primitive flags, singleSignOn, userSync and ccMenu are false when absent.
     */
    @JsonProperty("singleSignOn")
    private boolean singleSignOn;
    @JsonProperty("userSync")
    private boolean userSync;
    @JsonProperty("ccMenu")
    private boolean ccMenu;
    /**
     * This is declared as a List, unlike the other collections, which are ArrayList.
     */
    @JsonProperty("spotxKeys")
    private List<String> spotxKeys;
    @JsonProperty("videoAds")
    private VideoAds videoAds;

    /**
     * This is the only way to read ctaMetadata.
     */
    public CtaModel getCtaModel() {
        return ctaMetadata;
    }

    public String getSavedFillIconUrl() {
        return savedFillIconUrl;
    }

    public boolean isCcMenu() {
        return ccMenu;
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

    public GdprData getGdpr() {
        return gdpr;
    }

    public void setGdpr(GdprData gdpr) {
        this.gdpr = gdpr;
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

    public SubscriberTypeMetaData getSubscriberTypeMetaData() {
        return subscriberTypesMetadata;
    }

    public void setSubscriberTypeMetaData(SubscriberTypeMetaData subscriberTypesMetadata) {
        this.subscriberTypesMetadata = subscriberTypesMetadata;
    }

    public String getTabBarColor() {
        return tabBarColor;
    }

    public LoginUiMetaData getLoginUiMetaData() {
        return loginUIMetadata;
    }

    public void setLoginUiMetaData(LoginUiMetaData loginUIMetadata) {
        this.loginUIMetadata = loginUIMetadata;
    }

    public ResetPasswordResponse getRestorePasswordMetadata() {
        return restorePasswordMetadata;
    }

    public void setRestorePasswordMetadata(ResetPasswordResponse restorePasswordMetadata) {
        this.restorePasswordMetadata = restorePasswordMetadata;
    }

    public SubscriptionUiMetaData getSubscriptionUiMetaData() {
        return subscriptionUIMetadata;
    }

    public void setSubscriptionUiMetaData(SubscriptionUiMetaData subscriptionUIMetadata) {
        this.subscriptionUIMetadata = subscriptionUIMetadata;
    }

    public void setSections(ArrayList<SectionResponseModel> sections) {
        this.sections = sections;
    }

    /**
     * The list returned here is the object's own list, so changes made through it also change this
     * model.
     */
    public ArrayList<SectionResponseModel> getSections() {
        return sections;
    }

    public String getSavedLabel() {
        return savedLabel;
    }

    public void setSavedLabel(String savedLabel) {
        this.savedLabel = savedLabel;
    }

    public String getModified() {
        return modified;
    }

    public SponsorResponseModel getSponsor() {
        return sponsor;
    }

    /**
     * This is null when the feed has no bannerGroups. Looking up a group name that is not present
     * returns null, not an empty list.
     */
    public HashMap<String, ArrayList<BannerModel>> getBannerGroups() {
        return bannerGroups;
    }

    public String getSubscriptionTitle() {
        return subscriptionTitle;
    }

    public String getSubscriptionLabel() {
        return subscriptionLabel;
    }

    public boolean isSubscriptionAllAccess() {
        return subscriptionAllAccess;
    }

    public boolean isHideSubscriberLogin() {
        return hideSubscriberLogin;
    }

    public ArrayList<SubscriptionModel> getSubscriptionModels() {
        return subscriptions;
    }

    /**
     * This returns the value from the primaryColor key.
     */
    public String getPrimaryThemeColor() {
        return primaryColor;
    }

    public String getSecondaryThemeColor() {
        return secondaryColor;
    }

    public ArticleCoverModel getLogo() {
        return logo;
    }

    public boolean isGeoFence() {
        return isGeoFence;
    }

    public void setGeoFence(boolean geoFence) {
        isGeoFence = geoFence;
    }

    public String getDefaultCountry() {
        return defaultCountry;
    }

    public void setDefaultCountry(String defaultCountry) {
        this.defaultCountry = defaultCountry;
    }

    public String getDefaultCountryName() {
        return defaultCountryName;
    }

    public void setDefaultCountryName(String defaultCountryName) {
        this.defaultCountryName = defaultCountryName;
    }

    /**
     * Returns -1 when the feed did not send adFrequency. Callers need to handle -1 as well as real
     * values.
     */
    public int getAdFrequency() {
        return adFrequency;
    }

    /**
     * Returns -1 when the feed did not send firstAdIndex.
     */
    public int getFirstAdIndex() {
        return firstAdIndex;
    }

    public int getFirstVideoAdIndex() {
        return firstVideoAdIndex;
    }

    public int getVideoAdFrequency() {
        return videoAdFrequency;
    }

    public SpotXIdResponseModel getSpotXIdResponseModel() {
        return spotxIds;
    }

    public String getSplashBackgroundColor() {
        return splashBackgroundColor;
    }

    /**
     * Returns "left" unless the feed supplied another value or null.
     */
    public String getLogoPlacement() {
        return logoPlacement;
    }

    public String getSettingIconUrl() {
        return settingIconUrl;
    }

    public String getSearchIconUrl() {
        return searchIconUrl;
    }

    public String getSavedIconUrl() {
        return savedIconUrl;
    }

    public String getSavedBgColor() {
        return savedBgColor;
    }

    public String getSavedEmptyText() {
        return savedEmptyText;
    }

    public String getSavedTextColor() {
        return savedTextColor;
    }

    public String getSubscriptionIconUrl() {
        return subscriptionIconUrl;
    }

    public int getVideoAdSkipAfter() {
        return videoAdSkipAfter;
    }

    public BannerGroupSegmentation getBannerGroupSegmentation() {
        return bannerGroupSegmentation;
    }

    public ArrayList<FontItemModel> getFonts() {
        return fonts;
    }

    public void setFonts(ArrayList<FontItemModel> fonts) {
        this.fonts = fonts;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    @Override
    public String toString() {
        return "AppFeedResponseModel{" +
                "sections=" + sections +
                ", fonts=" + fonts +
                ", modified='" + modified + '\'' +
                ", primaryColor='" + primaryColor + '\'' +
                ", secondaryColor='" + secondaryColor + '\'' +
                ", sponsor=" + sponsor +
                ", isGeoFence=" + isGeoFence +
                ", defaultCountry='" + defaultCountry + '\'' +
                ", defaultCountryName='" + defaultCountryName + '\'' +
                ", bannerGroups=" + bannerGroups +
                ", bannerGroupSegmentation=" + bannerGroupSegmentation +
                ", subscriptionTitle='" + subscriptionTitle + '\'' +
                ", subscriptionLabel='" + subscriptionLabel + '\'' +
                ", subscriptionAllAccess=" + subscriptionAllAccess +
                ", subscriptions=" + subscriptions +
                ", hideSubscriberLogin=" + hideSubscriberLogin +
                ", logo=" + logo +
                ", savedLabel='" + savedLabel + '\'' +
                ", videoAdFrequency=" + videoAdFrequency +
                ", firstVideoAdIndex=" + firstVideoAdIndex +
                ", videoAdSkipAfter=" + videoAdSkipAfter +
                ", adFrequency=" + adFrequency +
                ", firstAdIndex=" + firstAdIndex +
                ", spotxIds=" + spotxIds +
                ", ctaMetadata=" + ctaMetadata +
                ", borderColor='" + borderColor + '\'' +
                ", bgColor='" + bgColor + '\'' +
                ", textColor='" + textColor + '\'' +
                ", buttonColor='" + buttonColor + '\'' +
                ", loginUIMetadata=" + loginUIMetadata +
                ", restorePasswordMetadata=" + restorePasswordMetadata +
                ", splashBackgroundColor='" + splashBackgroundColor + '\'' +
                ", subscriptionUIMetadata=" + subscriptionUIMetadata +
                ", logoPlacement='" + logoPlacement + '\'' +
                ", searchIconUrl='" + searchIconUrl + '\'' +
                ", settingIconUrl='" + settingIconUrl + '\'' +
                ", tabBarColor='" + tabBarColor + '\'' +
                ", savedIconUrl='" + savedIconUrl + '\'' +
                ", savedFillIconUrl='" + savedFillIconUrl + '\'' +
                ", savedBgColor='" + savedBgColor + '\'' +
                ", savedEmptyText='" + savedEmptyText + '\'' +
                ", savedTextColor='" + savedTextColor + '\'' +
                ", subscriptionIconUrl='" + subscriptionIconUrl + '\'' +
                ", subscriberTypesMetadata=" + subscriberTypesMetadata +
                ", gdpr=" + gdpr +
                ", singleSignOn=" + singleSignOn +
                ", userSync=" + userSync +
                ", spotxKeys=" + spotxKeys +
                ", videoAds=" + videoAds +
                '}';
    }
}

/*
 * Mutable bean for one feed entry, filled by Jackson with unknown keys ignored, and inheriting the
 * error field from MasterResponse. It carries display text, dates and duration as the server's raw
 * strings, several content URLs, layout and flag fields, an access model, captions and two
 * ad-targeting maps. Nothing here parses or validates values. The two maps carry both a Jackson
 * deserializer and a Gson adapter, so each library reads them as a map.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * One entry of an item feed (a submenu or a content item) as the server sends it; AppFeedManager turns it into a Menu.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemResponseModel extends MasterResponse {
    /**
     * Raw type string; nothing here restricts it to known values.
     */
    @JsonProperty("type")
    private String type;
    @JsonProperty("identifier")
    private String identifier;
    @JsonProperty("title")
    private String title;
    @JsonProperty("subtitle")
    private String subtitle;
    @JsonProperty("summary")
    private String summary;
    @JsonProperty("label")
    private String label;
    @JsonProperty("feedTitle")
    private String feedTitle;
    /**
     * modified, published and coverDate stay as the server's strings; no format is checked or
     * parsed here.
     */
    @JsonProperty("modified")
    private String modified;
    @JsonProperty("published")
    private String published;
    @JsonProperty("coverDate")
    private String coverDate;
    /**
     * Kept as a string, so callers parse it themselves.
     */
    @JsonProperty("duration")
    private String duration;
    /**
     * Nested cover image; null when the entry has none.
     */
    @JsonProperty("cover")
    private ArticleCoverModel cover;
    /**
     * contentUrl, sourceUrl, customUrl, hpubUrl and downloadUrl are separate keys. Each stays null
     * unless the server sends it, and nothing here picks one over the others.
     */
    @JsonProperty("contentUrl")
    private String contentUrl;
    @JsonProperty("sourceUrl")
    private String sourceUrl;
    @JsonProperty("customUrl")
    private String customUrl;
    @JsonProperty("hpubUrl")
    private String hpubUrl;
    @JsonProperty("downloadUrl")
    private String downloadUrl;
    @JsonProperty("bannerId")
    private String bannerId;
    @JsonProperty("layout")
    private String layout;
    /**
     * locked, special, shareable, isDefault, isTabletDefault, lastViewed and showDownLoad default
     * to false when their keys are missing.
     */
    @JsonProperty("locked")
    private boolean locked;
    @JsonProperty("special")
    private boolean special;
    @JsonProperty("shareable")
    private boolean shareable;
    @JsonProperty("isDefault")
    private boolean isDefault;
    @JsonProperty("isTabletDefault")
    private boolean isTabletDefault;
    @JsonProperty("lastViewed")
    private boolean lastViewed;
    /**
     * Starts true, unlike the other flags, so an entry whose JSON has no showAd key still shows
     * ads and only an explicit false turns them off. showVideoAd and showGigyaAd work the same
     * way.
     */
    @JsonProperty("showAd")
    private boolean showAd = true;
    @JsonProperty("showVideoAd")
    private boolean showVideoAd = true;
    @JsonProperty("showGigyaAd")
    private boolean showGigyaAd = true;
    @JsonProperty("showDownLoad")
    private boolean showDownLoad;
    /**
     * Access rules for the entry; null when the server sends none.
     */
    @JsonProperty("access")
    private MenuAccessModel access;
    /**
     * Null, not an empty list, when the key is absent.
     */
    @JsonProperty("closedCaptions")
    private ArrayList<CaptionModel> closedCaptions;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFeedTitle() {
        return feedTitle;
    }

    public void setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getPublished() {
        return published;
    }

    public String getCoverDate() {
        return coverDate;
    }

    public void setCoverDate(String coverDate) {
        this.coverDate = coverDate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public ArticleCoverModel getCover() {
        return cover;
    }

    public void setCover(ArticleCoverModel cover) {
        this.cover = cover;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    public String getHpubUrl() {
        return hpubUrl;
    }

    public void setHpubUrl(String hpubUrl) {
        this.hpubUrl = hpubUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public boolean isShareable() {
        return shareable;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isTabletDefault() {
        return isTabletDefault;
    }

    public void setTabletDefault(boolean isTabletDefault) {
        this.isTabletDefault = isTabletDefault;
    }

    public boolean isLastViewed() {
        return lastViewed;
    }

    public void setLastViewed(boolean lastViewed) {
        this.lastViewed = lastViewed;
    }

    public boolean isShowAd() {
        return showAd;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public boolean isShowVideoAd() {
        return showVideoAd;
    }

    public void setShowVideoAd(boolean showVideoAd) {
        this.showVideoAd = showVideoAd;
    }

    public boolean isShowGigyaAd() {
        return showGigyaAd;
    }

    public void setShowGigyaAd(boolean showGigyaAd) {
        this.showGigyaAd = showGigyaAd;
    }

    public boolean isShowDownLoad() {
        return showDownLoad;
    }

    public void setShowDownLoad(boolean showDownLoad) {
        this.showDownLoad = showDownLoad;
    }

    public MenuAccessModel getAccess() {
        return access;
    }

    public void setAccess(MenuAccessModel access) {
        this.access = access;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it change this object.
     */
    public ArrayList<CaptionModel> getClosedCaptions() {
        return closedCaptions;
    }

    public void setClosedCaptions(ArrayList<CaptionModel> closedCaptions) {
        this.closedCaptions = closedCaptions;
    }

    /**
     * Arrays of single-key objects, read into one map each.
     */
    @JsonProperty("videoAdTag")
    @JsonDeserialize(using = ItemDeserializer.class)
    @JsonAdapter(ItemTypeElementAdapterFactory.class)
    private Map<String, Object> videoAdTag;

    /**
     * Under Gson, ItemTypeAdapterFactory merges an array like [{"k":"v"},{"n":2}] into {k=v,
     * n=2.0}, keeping only the first key of each object. Numbers become Double, so 2 becomes 2.0.
     */
    @JsonProperty("spotxKvp")
    @JsonDeserialize(using = ItemDeserializer.class)
    @JsonAdapter(ItemTypeAdapterFactory.class)
    private Map<String, Object> spotxKvp;

    /**
     * No setters exist for the two maps, so only deserialization fills them. The getters return
     * the stored map itself, or null when the key was missing.
     */
    public Map<String, Object> getVideoAdTag() {
        return videoAdTag;
    }

    public Map<String, Object> getSpotxKvp() {
        return spotxKvp;
    }

}

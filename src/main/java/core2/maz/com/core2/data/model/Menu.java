/*
 * Stores, as plain fields, what the screens read about one tree node: text, layout and type
 * strings, image size, several URLs, access and display flags, caption tracks and ad key-value
 * maps. All members are bare getters and setters, so no field is validated, and getters return the
 * stored objects, arrays and maps themselves. Menu does not override isDfpAd, so it answers with
 * ItemNAd's result, while DfpAd returns true; a list of ItemNAd entries can hold both.
 */
package core2.maz.com.core2.data.model;

import core2.maz.com.core2.data.api.responsemodel.CaptionModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * One entry of the feed tree: a section, a submenu (type "menu") or a content item, as the screens show it.
 */
public class Menu extends ItemNAd {
    private String identifier;
    private String title;
    private String subtitle;
    private String summary;
    private String label;
    private String feedTitle;
    /**
     * A free string; nothing here limits it to known values.
     */
    private String type;
    private String layout;
    /**
     * modified and coverDate are strings kept as given; no date parsing happens in this class.
     */
    private String modified;
    private String coverDate;
    /**
     * A String here, while SponsorResponseModel and SubscriptionModel hold their duration as an
     * int; converting between them is left to callers.
     */
    private String duration;
    private String image;
    /**
     * width and height are 0 when unset, so a caller that divides one by the other to get an
     * aspect ratio must handle 0 first.
     */
    private int width;
    private int height;
    /**
     * getSizes returns the array itself, not a copy, so writing to an element changes this Menu;
     * the array is null until set.
     */
    private int[] sizes;
    private String contentUrl;
    private String sourceUrl;
    private String customUrl;
    private String hpubUrl;
    private String downloadUrl;
    /**
     * Key into Feed.getBannerGroups; an id with no entry gets null back from that HashMap rather
     * than an empty list.
     */
    private String bannerId;
    /**
     * False by default, so a Menu whose setLocked was never called reads as unlocked.
     */
    private boolean locked;
    private boolean special;
    private boolean shareable;
    /**
     * isDefault and isTabletDefault are two separate flags, both false until set; setting one
     * leaves the other alone.
     */
    private boolean isDefault;
    private boolean isTabletDefault;
    private boolean lastViewed;
    /**
     * The three ad flags start true, unlike every other boolean here, so a Menu built without
     * calling their setters allows ads until a setter turns them off.
     */
    private boolean showAd = true;
    private boolean showVideoAd = true;
    private boolean showGigyaAd = true;
    /**
     * A field of its own, apart from ApplicationCache's showDownload flag; nothing here ties the
     * two.
     */
    private boolean showDownload;
    private boolean displayFeaturedHeader;
    /**
     * Null until set, so callers reading access rules must handle a menu with no MenuAccess.
     */
    private MenuAccess menuAccess;
    /**
     * Null, not empty, when no captions were set.
     */
    private ArrayList<CaptionModel> closedCaptions;
    /**
     * Values are typed Object, so each reader casts to the type it expects; the getters hand back
     * the stored map, and changes through it show in this Menu.
     */
    private Map<String, Object> spotxKvp;
    private Map<String, Object> videoAdTag;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int[] getSizes() {
        return sizes;
    }

    public void setSizes(int[] sizes) {
        this.sizes = sizes;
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

    public boolean isShowDownload() {
        return showDownload;
    }

    public void setShowDownload(boolean showDownload) {
        this.showDownload = showDownload;
    }

    public boolean isDisplayFeaturedHeader() {
        return displayFeaturedHeader;
    }

    public void setDisplayFeaturedHeader(boolean displayFeaturedHeader) {
        this.displayFeaturedHeader = displayFeaturedHeader;
    }

    public MenuAccess getMenuAccess() {
        return menuAccess;
    }

    public void setMenuAccess(MenuAccess menuAccess) {
        this.menuAccess = menuAccess;
    }

    public ArrayList<CaptionModel> getClosedCaptions() {
        return closedCaptions;
    }

    public void setClosedCaptions(ArrayList<CaptionModel> closedCaptions) {
        this.closedCaptions = closedCaptions;
    }

    public Map<String, Object> getSpotxKvp() {
        return spotxKvp;
    }

    public void setSpotxKvp(Map<String, Object> spotxKvp) {
        this.spotxKvp = spotxKvp;
    }

    public Map<String, Object> getVideoAdTag() {
        return videoAdTag;
    }

    public void setVideoAdTag(Map<String, Object> videoAdTag) {
        this.videoAdTag = videoAdTag;
    }

}

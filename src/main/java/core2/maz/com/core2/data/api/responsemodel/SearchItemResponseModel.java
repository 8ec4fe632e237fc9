/*
 * Describes one search result, with a Jackson @JsonProperty binding each JSON key to a field.
 * Several getters keep the names used by SaveArticleResponseModel while reading differently named
 * keys: getLayout reads "regularLayout", getDescription reads "summary" and getMenuAccessModel
 * reads "access". The cover, logo, access and background fields use the plain model types, not the
 * "Response" variants.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchItemResponseModel {

    @JsonProperty("type")
    private String type;

    @JsonProperty("identifier")
    private String identifier;

    @JsonProperty("title")
    private String title;

    @JsonProperty("cover")
    private ArticleCoverModel cover;

    @JsonProperty("modified")
    private String modified;

    @JsonProperty("locked")
    private boolean locked;

    @JsonProperty("shareable")
    private boolean shareable;

    @JsonProperty("coverDate")
    private String coverDate;

    @JsonProperty("contentUrl")
    private String contentUrl;

    @JsonProperty("isDefault")
    private boolean isDefault;

    @JsonProperty("access")
    private MenuAccessModel access;

    @JsonProperty("regularLayout")
    private String regularLayout;

    @JsonProperty("background")
    private SectionBackgroundModel background;

    @JsonProperty("summary")
    private String summary;

    @JsonProperty("subtitle")
    private String subtitle;

    @JsonProperty("bannerId")
    private String bannerId;

    @JsonProperty("customUrl")
    private String customUrl;

    @JsonProperty("logo")
    private ArticleCoverModel logo;

    @JsonProperty("special")
    private boolean special;

    /**
     * Starts true, like showVideoAd and showGigyaAd, so a result that leaves a flag out keeps that
     * ad type on.
     */
    @JsonProperty("showAd")
    private boolean showAd = true;

    @JsonProperty("thumbOrientation")
    private String thumbOrientation;

    @JsonProperty("feedTitle")
    private String feedTitle;

    /**
     * The menu that contains this result, parsed as a full ItemResponseModel. It is null when the
     * key is absent.
     */
    @JsonProperty("parentMenu")
    private ItemResponseModel parentMenu;

    @JsonProperty("showVideoAd")
    private boolean showVideoAd = true;

    @JsonProperty("showGigyaAd")
    private boolean showGigyaAd = true;

    /**
     * Jackson binds this field by the "videoAdTag" key. The Gson JsonAdapter factory applies only
     * if Gson parses this class.
     */
    @JsonProperty("videoAdTag")
    @JsonAdapter(ItemTypeElementAdapterFactory.class)
    private  Map<String, Object> videoAdTag;

    public Map<String, Object> getVideoAdTag() {
        return videoAdTag;
    }

    public String getType(){
        return type;
    }

    public String getModified() {
        return modified;
    }

    public String getCoverDate() {
        return coverDate;
    }

    /**
     * Returns contentUrl. This class has no separate getContentUrl, so getItems is the only way to
     * read that value.
     */
    public String getItems(){
        return contentUrl;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isShareable() {
        return shareable;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getIdentifier(){
        return identifier;
    }

    public String getTitle(){
        return title;
    }

    public ArticleCoverModel getArticleCoverModel(){
        return cover;
    }

    public MenuAccessModel getMenuAccessModel(){
        return access;
    }

    public String getLayout(){
        return regularLayout;
    }

    public SectionBackgroundModel getBackgroundModel(){
        return background;
    }

    public String getDescription() {
        return summary;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBannerId(){
        return bannerId;
    }

    public String getCustomUrl(){
        return customUrl;
    }

    public ArticleCoverModel getLogo() {
        return logo;
    }

    public boolean isSpecial(){
        return special;
    }

    public boolean isShowAd(){
        return showAd;
    }
    public String getThumbOrientation() {
        return thumbOrientation;
    }

    public String getFeedTitle() {
        return feedTitle;
    }

    public ItemResponseModel getParentMenu() {
        return parentMenu;
    }

    public boolean isShowVideoAd(){return showVideoAd;}

    public boolean isShowGigyaAd(){return showGigyaAd;}

    @JsonProperty("closedCaptions")
    private  ArrayList<CaptionModel> closedCaptions;

    public ArrayList<CaptionModel> getClosedCaptions() {
        return closedCaptions;
    }

    public void setClosedCaptions(ArrayList<CaptionModel> closedCaptions) {
        this.closedCaptions = closedCaptions;
    }

    /**
     * Bound to "spotxKvp". The setter lets callers replace the parsed map.
     */
    @JsonProperty("spotxKvp")
    @JsonAdapter(ItemTypeAdapterFactory.class)
    private Map<String, Object> spotxKvp;

    public Map<String, Object> getSpotxKvp() {
        return spotxKvp;
    }

    public void setSpotxKvp(Map<String, Object> spotxKvp) {
        this.spotxKvp = spotxKvp;
    }
}

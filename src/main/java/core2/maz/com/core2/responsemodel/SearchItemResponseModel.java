/*
 * One search result parsed from JSON, combining text fields, cover and logo images, a background,
 * access settings, a parent menu item and display flags. Several JSON keys land in fields with
 * different names, so the annotations rather than the field names decide the binding. There are no
 * setters; after Jackson fills the object it is read-only.
 */
package core2.maz.com.core2.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchItemResponseModel {

    /**
     * The cover and logo keys both parse into ArticleCoverModel, so the same image structure
     * serves two roles.
     */
    @JsonProperty("cover")
    private ArticleCoverModel articleCoverModel;

    @JsonProperty("background")
    private SectionBackgroundModel backgroundModel;

    @JsonProperty("bannerId")
    private String bannerId;

    @JsonProperty("coverDate")
    private String coverDate;

    @JsonProperty("customUrl")
    private String customUrl;

    /**
     * The summary key is stored as description and returned by getDescription.
     */
    @JsonProperty("summary")
    private String description;

    @JsonProperty("feedTitle")
    private String feedTitle;

    @JsonProperty("identifier")
    private String identifier;

    @JsonProperty("isDefault")
    private boolean isDefault;

    /**
     * Despite its name, this field is a single string taken from contentUrl, not a collection of
     * items.
     */
    @JsonProperty("contentUrl")
    private String items;

    /**
     * Bound to regularLayout, so a plain layout key in the JSON is ignored.
     */
    @JsonProperty("regularLayout")
    private String layout;

    @JsonProperty("locked")
    private boolean locked;

    @JsonProperty("logo")
    private ArticleCoverModel logo;

    /**
     * Nested access object; its timed value and IAPModel come from MenuAccessModel's own key
     * mapping.
     */
    @JsonProperty("access")
    private MenuAccessModel menuAccessModel;

    @JsonProperty("modified")
    private String modified;

    /**
     * A whole ItemResponseModel is parsed here, so a result can carry its parent menu entry
     * inline.
     */
    @JsonProperty("parentMenu")
    private ItemResponseModel parentMenu;

    @JsonProperty("shareable")
    private boolean shareable;

    @JsonProperty("special")
    private boolean special;

    @JsonProperty("subtitle")
    private String subtitle;

    @JsonProperty("thumbOrientation")
    private String thumbOrientation;

    @JsonProperty("title")
    private String title;

    @JsonProperty("type")
    private String type;

    /**
     * The three ad flags start as true in their initializers, which run before Jackson assigns
     * values, so a missing key means true while a missing locked or special key means false.
     */
    @JsonProperty("showAd")
    private boolean showAd = true;

    @JsonProperty("showVideoAd")
    private boolean showVideoAd = true;

    @JsonProperty("showGigyaAd")
    private boolean showGigyaAd = true;

    /**
     * Jackson needs this no-argument constructor; it also triggers the true defaults of the ad
     * flags.
     */
    public SearchItemResponseModel(){}

    public ArticleCoverModel getArticleCoverModel() {
        return articleCoverModel;
    }

    public SectionBackgroundModel getBackgroundModel() {
        return backgroundModel;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getCoverDate() {
        return coverDate;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getFeedTitle() {
        return feedTitle;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getItems() {
        return items;
    }

    public String getLayout() {
        return layout;
    }

    public ArticleCoverModel getLogo() {
        return logo;
    }

    public MenuAccessModel getMenuAccessModel() {
        return menuAccessModel;
    }

    public String getModified() {
        return modified;
    }

    public ItemResponseModel getParentMenu() {
        return parentMenu;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getThumbOrientation() {
        return thumbOrientation;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isShareable() {
        return shareable;
    }

    public boolean isShowAd() {
        return showAd;
    }

    public boolean isShowGigyaAd() {
        return showGigyaAd;
    }

    public boolean isShowVideoAd() {
        return showVideoAd;
    }

    public boolean isSpecial() {
        return special;
    }
}

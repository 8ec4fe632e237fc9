/*
 * Holds one saved article or menu entry read from a response, with a read-only getter for each
 * field and setters only for the content URL, the closed captions and the "spotxKvp" map. Child
 * entries come back as a list of this same type, so one response can form a tree of any depth. The
 * three ad flags start true, the other booleans start false, and objects and strings start null.
 * toString prints every field, including the nested children, for logging.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Jackson skips JSON keys that have no matching property instead of failing, so extra fields in a
 * response do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaveArticleResponseModel {
    private String type;
    private String identifier;
    private String title;
    /**
     * The cover is read through getArticleCoverModel rather than a getter named after the field.
     * The logo uses the same type and has its own getter.
     */
    private ArticleCoverModelResponse cover;
    private ArticleCoverModelResponse logo;
    private String modified;
    private boolean locked;
    private boolean shareable;
    private String coverDate;
    private boolean isDefault;
    private boolean isTabletDefault;
    private MenuAccessModelResponse menuAccessModel;
    private String layout;
    private SectionBackgroundModelResponse backgroundModel;
    private String description;
    private String subtitle;
    private String bannerId;
    private String customUrl;
    private String pdfUrl;
    private String sourceUrl;
    private String contentUrl;
    /**
     * These three flags start true, so ads stay on when a response leaves a flag out. Only an
     * explicit false turns one off.
     */
    private boolean showAd = true;
    private boolean showVideoAd = true;
    private boolean showGigyaAd = true;
    private boolean special;
    private String label;
    private String hpubUrl;
    private String hpubInfo;
    private boolean lastViewed;
    private boolean showCover;
    private boolean showContent;
    private String tocCustomUrl;
    private boolean showHome;
    private boolean phoneIsDefaultPDFView;
    private boolean padIsDefaultPDFView;
    /**
     * This list is null rather than empty when the response has no such key, so callers must check
     * for null before testing membership.
     */
    private List<String> blockCountries;
    private boolean webViewDefault;
    private String hpubModified;
    private String contentNavBarTitleType;
    private String sectionName;
    private String downloadUrl;
    private boolean showDownLoad;
    private ArrayList<CaptionModel> closedCaptions;

    /**
     * The Jackson annotation binds the "videoAdTag" key. Jackson does not read Gson's JsonAdapter,
     * which applies only when Gson handles this class and then uses the named factory. Unlike
     * spotxKvp, this map has no setter.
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

    public String getIdentifier(){
        return identifier;
    }

    public String getTitle(){
        return title;
    }

    /**
     * Returns the cover field under a different name.
     */
    public ArticleCoverModelResponse getArticleCoverModel(){
        return cover;
    }

    public ArticleCoverModelResponse getLogo() {
        return logo;
    }

    public String getModified() {
        return modified;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isShareable() {
        return shareable;
    }

    public String getCoverDate() {
        return coverDate;
    }

    /**
     * Returns contentUrl, the same value as getContentUrl, so setContentUrl changes what both
     * getters return.
     */
    public String getItems(){
        return contentUrl;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isTabletDefault(){
        return isTabletDefault;
    }

    public MenuAccessModelResponse getMenuAccessModel(){
        return menuAccessModel;
    }

    public String getLayout(){
        return layout;
    }

    public SectionBackgroundModelResponse getBackgroundModel(){
        return backgroundModel;
    }

    public String getDescription() {
        return description;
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

    public String getPdfUrl(){
        return pdfUrl;
    }

    public String getSourceUrl(){
        return sourceUrl;
    }

    public boolean isShowAd(){
        return showAd;
    }

    public boolean isShowVideoAd(){return showVideoAd;}

    public boolean isShowGigyaAd(){return showGigyaAd;}

    public boolean isSpecial(){
        return special;
    }

    public String getLabel() {
        return label;
    }

    public String getHpubUrl() {
        return hpubUrl;
    }

    public String getHpubInfo() {
        return hpubInfo;
    }

    public boolean isLastViewed() {
        return lastViewed;
    }

    public boolean isShowCover() {
        return showCover;
    }

    public boolean isShowContent() {
        return showContent;
    }

    public String getTocCustomUrl() {
        return tocCustomUrl;
    }

    public boolean isShowHome() {
        return showHome;
    }

    public boolean isPhoneIsDefaultPDFView() {
        return phoneIsDefaultPDFView;
    }

    public boolean isPadIsDefaultPDFView() {
        return padIsDefaultPDFView;
    }

    public List<String> getBlockCountries() {
        return blockCountries;
    }

    public boolean isWebViewDefault() {
        return webViewDefault;
    }

    public String getHpubModified() {
        return hpubModified;
    }

    public String getContentNavBarTitleType() {
        return contentNavBarTitleType;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isShowDownLoad() {
        return showDownLoad;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * The only URL that can be changed after parsing. Setting it also changes what getItems
     * returns.
     */
    public void setContentUrl(String contentUrl){
        this.contentUrl = contentUrl;
    }

    /**
     * Each child entry can hold its own contents list, so visiting every item needs recursion. The
     * list is null, not empty, when the response has no children.
     */
    private ArrayList<SaveArticleResponseModel> contents;

    public ArrayList<SaveArticleResponseModel> getContents() {
        return contents;
    }

    public ArrayList<CaptionModel> getClosedCaptions() {
        return closedCaptions;
    }

    public void setClosedCaptions(ArrayList<CaptionModel> closedCaptions) {
        this.closedCaptions = closedCaptions;
    }

    /**
     * Bound to the "spotxKvp" key. Gson, if used, goes through ItemTypeAdapterFactory here, while
     * videoAdTag uses ItemTypeElementAdapterFactory. The map can be replaced through its setter.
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

    /**
     * Quotes string fields in single quotes and prints null as "null". The contents list prints
     * each child's toString in turn, so the output grows with the whole subtree.
     */
    @Override
    public String toString() {
        return "SaveArticleResponseModel{" +
                "type='" + type + '\'' +
                ", identifier='" + identifier + '\'' +
                ", title='" + title + '\'' +
                ", cover=" + cover +
                ", logo=" + logo +
                ", modified='" + modified + '\'' +
                ", locked=" + locked +
                ", shareable=" + shareable +
                ", coverDate='" + coverDate + '\'' +
                ", isDefault=" + isDefault +
                ", isTabletDefault=" + isTabletDefault +
                ", menuAccessModel=" + menuAccessModel +
                ", layout='" + layout + '\'' +
                ", backgroundModel=" + backgroundModel +
                ", description='" + description + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", bannerId='" + bannerId + '\'' +
                ", customUrl='" + customUrl + '\'' +
                ", pdfUrl='" + pdfUrl + '\'' +
                ", sourceUrl='" + sourceUrl + '\'' +
                ", showAd=" + showAd +
                ", showVideoAd=" + showVideoAd +
                ", showGigyaAd=" + showGigyaAd +
                ", special=" + special +
                ", label='" + label + '\'' +
                ", hpubUrl='" + hpubUrl + '\'' +
                ", hpubInfo='" + hpubInfo + '\'' +
                ", lastViewed=" + lastViewed +
                ", showCover=" + showCover +
                ", showContent=" + showContent +
                ", tocCustomUrl='" + tocCustomUrl + '\'' +
                ", showHome=" + showHome +
                ", phoneIsDefaultPDFView=" + phoneIsDefaultPDFView +
                ", padIsDefaultPDFView=" + padIsDefaultPDFView +
                ", blockCountries=" + blockCountries +
                ", webViewDefault=" + webViewDefault +
                ", hpubModified='" + hpubModified + '\'' +
                ", contentNavBarTitleType='" + contentNavBarTitleType + '\'' +
                ", sectionName='" + sectionName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", showDownLoad=" + showDownLoad +
                ", contentUrl='" + contentUrl + '\'' +
                ", closedCaptions=" + closedCaptions +
                ", contents=" + contents +
                ", spotxKvp=" + spotxKvp +
                ", videoAdTag=" + videoAdTag +
                '}';
    }
}

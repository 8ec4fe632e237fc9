/*
 * A story within a module, extending ItemResponseModel with a byline, a published string, a
 * summary with its cover image, a title with its cover image, a tag label, an aType string, an
 * in-issue flag and an optional paired story. Jackson fills the fields from their keys, and the
 * setters let code assemble or adjust a story by hand. A paired story is a full
 * StoryResponseModel, so pairs nest through the same class.
 */
package core2.maz.com.core2.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoryResponseModel extends ItemResponseModel {

    @JsonProperty("byLine")
    private String byLine;

    /**
     * Primitive flag, so a missing isInIssue key leaves it false; its accessors are isInIssue and
     * setInIssue.
     */
    @JsonProperty("isInIssue")
    private boolean isInIssue;

    /**
     * Parsed recursively into another StoryResponseModel, which may carry its own pair; it is null
     * when the key is absent.
     */
    @JsonProperty("pair")
    private StoryResponseModel pair;

    @JsonProperty("published")
    private String published;

    @JsonProperty("summary")
    private String summary;

    @JsonProperty("summaryCover")
    private ArticleCoverModel summaryCover;

    /**
     * The getter and setter are spelled getaType and setaType; binding relies on the aType key
     * here, not on those names.
     */
    @JsonProperty("aType")
    private String aType;

    @JsonProperty("tagLabel")
    private String tagLabel;

    /**
     * This class keeps its own title field bound to the title key, read through the overriding
     * getter below.
     */
    @JsonProperty("title")
    private String title;

    @JsonProperty("titleCover")
    private ArticleCoverModel titleCover;

    public StoryResponseModel() {
    }

    public String getByLine() {
        return byLine;
    }

    public StoryResponseModel getPair() {
        return pair;
    }

    public String getPublished() {
        return published;
    }

    public String getSummary() {
        return summary;
    }

    public ArticleCoverModel getSummaryCover() {
        return summaryCover;
    }

    public String getTagLabel() {
        return tagLabel;
    }

    /**
     * Returns this class's title field, so code holding the object through an ItemResponseModel
     * reference still gets the story's own title.
     */
    @Override
    public String getTitle() {
        return title;
    }

    public ArticleCoverModel getTitleCover() {
        return titleCover;
    }

    public String getaType() {
        return aType;
    }

    public boolean isInIssue() {
        return isInIssue;
    }

    public void setByLine(String byLine) {
        this.byLine = byLine;
    }

    public void setInIssue(boolean inIssue) {
        isInIssue = inIssue;
    }

    public void setPair(StoryResponseModel pair) {
        this.pair = pair;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSummaryCover(ArticleCoverModel summaryCover) {
        this.summaryCover = summaryCover;
    }

    public void setTagLabel(String tagLabel) {
        this.tagLabel = tagLabel;
    }

    /**
     * Only this class's title field changes; getTitle reads that same field.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleCover(ArticleCoverModel titleCover) {
        this.titleCover = titleCover;
    }

    public void setaType(String aType) {
        this.aType = aType;
    }
}

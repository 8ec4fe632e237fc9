/*
 * Carries a story's extra JSON fields on top of those inherited from ItemResponseModel. Jackson
 * reads them through the annotated fields, and callers use plain getters and setters. Unknown keys
 * are dropped instead of failing the parse. A key absent from the JSON leaves its field null, or
 * false for isInIssue.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoryResponseModel extends ItemResponseModel{



    @JsonProperty("tagLabel")
    private String tagLabel;
    @JsonProperty("aType")
    private String aType;
    @JsonProperty("byLine")
    private String byLine;
    @JsonProperty("isInIssue")
    private boolean isInIssue;
    /**
     * A nested story of the same type, so a paired story can itself carry a further pair; null
     * when the key is absent.
     */
    @JsonProperty("pair")
    private StoryResponseModel pair;
    @JsonProperty("titleCover")
    private ArticleCoverModel titleCover;
    @JsonProperty("summaryCover")
    private ArticleCoverModel summaryCover;

    public String getTagLabel() {
        return tagLabel;
    }

    public void setTagLabel(String tagLabel) {
        this.tagLabel = tagLabel;
    }

    /**
     * Keeping the a lowercase after get makes Jackson's derived property name aType, which matches
     * the annotated field.
     */
    public String getaType() {
        return aType;
    }

    public void setaType(String aType) {
        this.aType = aType;
    }

    public String getByLine() {
        return byLine;
    }

    public void setByLine(String byLine) {
        this.byLine = byLine;
    }

    public boolean isInIssue() {
        return isInIssue;
    }

    public void setInIssue(boolean inIssue) {
        isInIssue = inIssue;
    }

    public StoryResponseModel getPair() {
        return pair;
    }

    public void setPair(StoryResponseModel pair) {
        this.pair = pair;
    }

    public ArticleCoverModel getTitleCover() {
        return titleCover;
    }

    public void setTitleCover(ArticleCoverModel titleCover) {
        this.titleCover = titleCover;
    }

    public ArticleCoverModel getSummaryCover() {
        return summaryCover;
    }

    public void setSummaryCover(ArticleCoverModel summaryCover) {
        this.summaryCover = summaryCover;
    }
}

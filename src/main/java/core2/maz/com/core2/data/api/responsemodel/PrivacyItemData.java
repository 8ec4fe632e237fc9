package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One consent entry of the GDPR data: its text and the policy URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrivacyItemData {
    @JsonProperty("text")
    private String text;
    /**
     * Null when the entry has no "url" key, so a caller cannot count on a link.
     */
    @JsonProperty("url")
    private String url;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

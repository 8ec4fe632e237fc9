/*
 * Read-only Jackson model: two text fields plus a nested PrivacyData, with toString for readable
 * output.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Model class for GDPR response data
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class GdprData {

    /**
     * Field names copy the JSON's snake_case keys. There are no setters, so only Jackson fills
     * these, through the field annotations.
     */
    @JsonProperty("header_text")
    private String header_text;
    @JsonProperty("submit_text")
    private String submit_text;
    @JsonProperty("privacy")
    private PrivacyData privacy;

    public String getHeader_text() {
        return header_text;
    }

    public String getSubmit_text() {
        return submit_text;
    }

    public PrivacyData getPrivacy() {
        return privacy;
    }

    /**
     * The privacy part prints through PrivacyData.toString.
     */
    @Override
    public String toString() {
        return "GdprData{" +
                "header_text='" + header_text + '\'' +
                ", submit_text='" + submit_text + '\'' +
                ", privacy=" + privacy +
                '}';
    }
}

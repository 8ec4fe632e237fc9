/*
 * Jackson model for one screen's settings, filled from JSON: a header image string, an allowSkip
 * flag, the fb, em and tw flags, and a nested UnifiedLoginStrings object read from the "strings"
 * key.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import core2.maz.com.core2.data.model.UnifiedLoginStrings;

/**
 * Keys the JSON has but this class doesn't declare are skipped instead of failing the whole parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FirstSaveResponseModel {

    /**
     * Stays null when the response has no "headerImage" key.
     */
    @JsonProperty("headerImage")
    private String headerImage;
    /**
     * These primitive booleans are false when their key is missing, so an absent flag reads as
     * off.
     */
    @JsonProperty("allowSkip")
    private boolean allowSkip;
    @JsonProperty("fb")
    private boolean fb;
    @JsonProperty("em")
    private boolean em;
    @JsonProperty("tw")
    private boolean tw;

    //region UnifiedLoginStrings model object
    @JsonProperty("strings")
    private UnifiedLoginStrings unifiedLoginStrings;
    //endregion UnifiedLoginStrings model object


    //region Getters and Setters
    public String getHeaderImage() {
        return headerImage;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public boolean isAllowSkip() {
        return allowSkip;
    }

    public void setAllowSkip(boolean allowSkip) {
        this.allowSkip = allowSkip;
    }

    public boolean isFb() {
        return fb;
    }

    public void setFb(boolean fb) {
        this.fb = fb;
    }

    public boolean isEm() {
        return em;
    }

    public void setEm(boolean em) {
        this.em = em;
    }

    public boolean isTw() {
        return tw;
    }

    public void setTw(boolean tw) {
        this.tw = tw;
    }

    public UnifiedLoginStrings getUnifiedLoginStrings() {
        return unifiedLoginStrings;
    }

    public void setUnifiedLoginStrings(UnifiedLoginStrings unifiedLoginStrings) {
        this.unifiedLoginStrings = unifiedLoginStrings;
    }

    //endregion Getters and Setters
}

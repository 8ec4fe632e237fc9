/*
 * Holds a response with a header image URL, an allowSkip flag, three boolean flags and a
 * UnifiedLoginStrings block. Jackson fills each field from the key named in its @JsonProperty. It
 * has the same shape as ExistingSubscriberResponseModel but is a separate type.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import core2.maz.com.core2.data.model.UnifiedLoginStrings;

/**
 * Keys with no matching property are dropped during parsing instead of making the whole parse
 * fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AfterNewSubPurchaseResponseModel {
    @JsonProperty("headerImage")
    private String headerImage;
    @JsonProperty("allowSkip")
    private boolean allowSkip;
    /**
     * Each primitive flag is false when its key is absent, so a missing key cannot be told apart
     * from an explicit false.
     */
    @JsonProperty("fb")
    private boolean fb;
    @JsonProperty("em")
    private boolean em;
    @JsonProperty("tw")
    private boolean tw;
    /**
     * The field is named strings to match the key, but the getter and setter below are named for
     * UnifiedLoginStrings.
     */
    @JsonProperty("strings")
    private UnifiedLoginStrings strings;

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
        return strings;
    }

    public void setUnifiedLoginStrings(UnifiedLoginStrings strings) {
        this.strings = strings;
    }
}

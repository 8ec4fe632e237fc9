/*
 * Holds a response with a header image URL, three boolean flags, an allowSkip flag and a
 * UnifiedLoginStrings block. Jackson fills each field from its @JsonProperty key. Unlike
 * AfterExistSubLoginResponseModel, which has the same fields, this class drops unknown keys.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import core2.maz.com.core2.data.model.UnifiedLoginStrings;

/**
 * Keys with no matching property are dropped during parsing instead of making the parse fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExistingSubscriberResponseModel {
    @JsonProperty("headerImage")
    private String headerImage;
    /**
     * The flags are primitives, so each one reads false when its key is missing from the response.
     */
    @JsonProperty("fb")
    private boolean fb;
    @JsonProperty("em")
    private boolean em;
    @JsonProperty("tw")
    private boolean tw;
    /**
     * The key is "strings", but the accessors call it UnifiedLoginStrings. This is null when the
     * key is absent.
     */
    @JsonProperty("strings")
    private UnifiedLoginStrings strings;
    /**
     * This is false when absent, so the response has to send true explicitly for the value to be
     * true.
     */
    @JsonProperty("allowSkip")
    private boolean allowSkip;

    public String getHeaderImage() {
        return headerImage;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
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

    public boolean isAllowSkip() {
        return allowSkip;
    }

    public void setAllowSkip(boolean allowSkip) {
        this.allowSkip = allowSkip;
    }
}

/*
 * Holds a response with a header image URL, three boolean flags, an allowSkip flag and a
 * UnifiedLoginStrings block. Jackson fills each field from the JSON key in its @JsonProperty.
 * Because the class has no @JsonIgnoreProperties, what happens to keys that match no property
 * depends on how the mapper is configured.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import core2.maz.com.core2.data.model.UnifiedLoginStrings;

public class AfterExistSubLoginResponseModel {
    @JsonProperty("headerImage")
    private String headerImage;
    /**
     * Primitive flags such as this one stay false when the key is missing, so a missing key looks
     * the same as an explicit false.
     */
    @JsonProperty("fb")
    private boolean fb;
    @JsonProperty("em")
    private boolean em;
    @JsonProperty("tw")
    private boolean tw;
    /**
     * The JSON key is "strings", but the field and its accessors are named unifiedLoginStrings.
     * The annotation is what ties the key to the field.
     */
    @JsonProperty("strings")
    private UnifiedLoginStrings unifiedLoginStrings;
    /**
     * This is false when the key is absent.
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
        return unifiedLoginStrings;
    }

    public void setUnifiedLoginStrings(UnifiedLoginStrings unifiedLoginStrings) {
        this.unifiedLoginStrings = unifiedLoginStrings;
    }

    public boolean isAllowSkip() {
        return allowSkip;
    }

    public void setAllowSkip(boolean allowSkip) {
        this.allowSkip = allowSkip;
    }
}

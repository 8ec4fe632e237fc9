/*
 * Call-to-action display settings bound from JSON by Jackson. They cover colors, texts for the
 * remaining, full, completed and locked states, two subscription options with texts, button titles
 * and Android types, a registration flag and a nested metering ViewModel. Most fields have setters
 * so code can adjust them after parsing. The two Android types and the two button titles have only
 * getters, so their values come solely from JSON.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CtaModel {

    /**
     * Colors, like every text here, are kept as raw strings; nothing in this class parses or
     * validates them.
     */
    @JsonProperty("bgColor")
    private String bgColor;
    @JsonProperty("textColor")
    private String textColor;
    @JsonProperty("remainingText")
    private String remainingText;
    /**
     * Nested object; null when the metering key is absent, so getMetering callers must check it.
     */
    @JsonProperty("metering")
    private ViewModel metering;
    @JsonProperty("fullText")
    private String fullText;
    @JsonProperty("completedText")
    private String completedText;

    @JsonProperty("lockedText")
    private String lockedText;
    @JsonProperty("lockedSub1Text")
    private String lockedSub1Text;
    @JsonProperty("sub1Text")
    private String sub1Text;
    @JsonProperty("sub2Text")
    private String sub2Text;

    /**
     * Read-only: no setter exists, so this and androidSub2Type are set only by deserialization.
     */
    @JsonProperty("androidSub1Type")
    private String androidSub1Type;
    @JsonProperty("androidSub2Type")
    private String androidSub2Type;
    /**
     * Held as a String, not a boolean, so callers compare its text themselves; an absent key gives
     * null.
     */
    @JsonProperty("registerRequired")
    private String registerRequired;

    /**
     * Getter only, like sub2ButtonTitle, so changing these titles requires new JSON.
     */
    @JsonProperty("sub1ButtonTitle")
    private String sub1ButtonTitle;

    @JsonProperty("sub2ButtonTitle")
    private String sub2ButtonTitle;

    @JsonProperty("buttonColor")
    private String buttonColor;

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getFullText() {
        return fullText;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public String getRemainingText() {
        return remainingText;
    }

    public void setRemainingText(String remainingText) {
        this.remainingText = remainingText;
    }

    public String getCompletedText() {
        return completedText;
    }

    public void setCompletedText(String completedText) {
        this.completedText = completedText;
    }

    public ViewModel getMetering() {
        return metering;
    }

    public String getLockedText() {
        return lockedText;
    }

    public void setLockedText(String lockedText) {
        this.lockedText = lockedText;
    }

    public String getLockedSub1Text() {
        return lockedSub1Text;
    }

    public void setLockedSub1Text(String lockedSub1Text) {
        this.lockedSub1Text = lockedSub1Text;
    }

    public String getSub1Text() {
        return sub1Text;
    }

    public void setSub1Text(String sub1Text) {
        this.sub1Text = sub1Text;
    }

    public String getSub2Text() {
        return sub2Text;
    }

    public void setSub2Text(String sub2Text) {
        this.sub2Text = sub2Text;
    }


    /**
     * Setter for the metering object read by getMetering; passing null clears it.
     */
    public void setMetering(ViewModel metering) {
        this.metering = metering;
    }

    public String getAndroidSub1Type() {
        return androidSub1Type;
    }

    public String getAndroidSub2Type() {
        return androidSub2Type;
    }

    public String getRegisterRequired() {
        return registerRequired;
    }

    public void setRegisterRequired(String registerRequired) {
        this.registerRequired = registerRequired;
    }

    public String getSub1ButtonTitle() {
        return sub1ButtonTitle;
    }

    public String getSub2ButtonTitle() {
        return sub2ButtonTitle;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }
}

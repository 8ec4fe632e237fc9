/*
 * Holds the string values for the unified login screen that its accessors name as colors, read by
 * Jackson from JSON with unknown keys ignored. Each value stays the raw string from the payload;
 * nothing here parses or validates it, and an absent key leaves null. Several accessors are named
 * differently from their JSON keys, so a maintainer must follow the field each one reads rather
 * than the method name.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UnifiedLoginColor {

    @JsonProperty("bg")
    private String bg;
    @JsonProperty("bgHighlight")
    private String bgHighlight;
    @JsonProperty("border")
    private String border;
    @JsonProperty("headerText")
    private String headerText;
    @JsonProperty("bgButton")
    private String bgButton;
    @JsonProperty("buttonTypeText")
    private String buttonTypeText;
    @JsonProperty("buttonLabel")
    private String buttonLabel;
    @JsonProperty("purButtonColor")
    private String purButtonColor;
    @JsonProperty("purLabelColor")
    private String purLabelColor;
    @JsonProperty("purNameColor")
    private String purNameColor;
    @JsonProperty("disclaimerText")
    private String disclaimerText;

    /**
     * getBgColor and setBgColor read and write the bg key.
     */
    public String getBgColor() {
        return bg;
    }

    public void setBgColor(String bgColor) {
        this.bg = bgColor;
    }

    public String getBgHighlightColor() {
        return bgHighlight;
    }

    public void setBgHighlightColor(String bgHighlight) {
        this.bgHighlight = bgHighlight;
    }

    public String getBorderColor() {
        return border;
    }

    public void setBorderColor(String border) {
        this.border = border;
    }

    public String getHeaderTextColor() {
        return headerText;
    }

    public void setHeaderTextColor(String headerText) {
        this.headerText = headerText;
    }

    /**
     * getButtonColor maps to the bgButton key, not to buttonLabel.
     */
    public String getButtonColor() {
        return bgButton;
    }

    public void setButtonColor(String buttonColor) {
        this.bgButton = buttonColor;
    }

    /**
     * getButtonTextColor maps to the buttonLabel key, while the buttonTypeText key is reached
     * through getTxtButtonColor below.
     */
    public String getButtonTextColor() {
        return buttonLabel;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonLabel = buttonTextColor;
    }

    public String getTxtButtonColor() {
        return buttonTypeText;
    }

    public void setTxtButtonColor(String txtButtonColor) {
        this.buttonTypeText = txtButtonColor;
    }

    /**
     * The three pur keys keep the same names in their accessors.
     */
    public String getPurButtonColor() {
        return purButtonColor;
    }

    public void setPurButtonColor(String purButtonColor) {
        this.purButtonColor = purButtonColor;
    }

    public String getPurLabelColor() {
        return purLabelColor;
    }

    public void setPurLabelColor(String purLabelColor) {
        this.purLabelColor = purLabelColor;
    }

    public String getPurNameColor() {
        return purNameColor;
    }

    public void setPurNameColor(String purNameColor) {
        this.purNameColor = purNameColor;
    }

    /**
     * disclaimerText is stored like the other values, but its accessors carry no Color suffix.
     */
    public String getDisclaimerText() {
        return disclaimerText;
    }

    public void setDisclaimerText(String disclaimerText) {
        this.disclaimerText = disclaimerText;
    }
}

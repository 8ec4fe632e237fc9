/*
 * Holds display settings for a subscription screen as strings read by Jackson from keys of the
 * same names: mostly colours and texts, plus an image URL. The class has only plain getters and
 * setters with no parsing or validation, so every value stays in whatever text form the JSON
 * supplies. Two labels start with built-in text, and every other field is null until the JSON or a
 * setter provides it. Unknown keys are ignored.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionUiMetaData {

    /**
     * Kept as a raw string, and nothing here checks that it is a well-formed URL.
     */
    @JsonProperty("headerImageUrl")
    private String headerImageUrl;
    /**
     * Colour fields such as this one are stored exactly as sent, with no conversion to a colour
     * value in this class.
     */
    @JsonProperty("highlightColor")
    private String highlightColor;
    @JsonProperty("borderColor")
    private String borderColor;
    @JsonProperty("loginButtonText")
    private String loginButtonText;
    @JsonProperty("bgColor")
    private String bgColor;
    @JsonProperty("headerTextColor")
    private String headerTextColor;
    @JsonProperty("loginHeader")
    private String loginHeader;

    @JsonProperty("membershipTitle")
    private String membershipTitle;

    @JsonProperty("disclaimerTextColor")
    private String disclaimerTextColor;

    @JsonProperty("buttonTextColor")
    private String buttonTextColor;

    @JsonProperty("buttonColor")
    private String buttonColor;

    /**
     * The default survives only when the JSON omits this key; an explicit null in the JSON
     * replaces it with null through the setter.
     */
    @JsonProperty("bestValueLabel")
    private String bestValueLabel = "best value";

    public String getMembershipTitle() {
        return membershipTitle;
    }

    /**
     * Although it is declared between methods, it is initialised like any other field before
     * Jackson sets values. The same rule applies as for bestValueLabel: an absent key keeps the
     * default, and an explicit null clears it.
     */
    @JsonProperty("restorePurchaseButtonText")
    private String restorePurchaseButtonText ="RESTORE PURCHASES";

    public String getBestValueLabel() {
        return bestValueLabel;
    }

    public void setBestValueLabel(String bestValueLabel) {
        this.bestValueLabel = bestValueLabel;
    }

    public String getRestorePurchaseButtonText() {
        return restorePurchaseButtonText;
    }

    public void setRestorePurchaseButtonText(String restorePurchaseButtonText) {
        this.restorePurchaseButtonText = restorePurchaseButtonText;
    }

    public void setMembershipTitle(String membershipTitle) {
        this.membershipTitle = membershipTitle;
    }

    public String getLoginHeader() {
        return loginHeader;
    }

    public void setLoginHeader(String loginHeader) {
        this.loginHeader = loginHeader;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public String getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(String highlightColor) {
        this.highlightColor = highlightColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public String getLoginButtonText() {
        return loginButtonText;
    }

    public void setLoginButtonText(String loginButtonText) {
        this.loginButtonText = loginButtonText;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getHeaderTextColor() {
        return headerTextColor;
    }

    public void setHeaderTextColor(String headerTextColor) {
        this.headerTextColor = headerTextColor;
    }

    public String getDisclaimerTextColor() {
        return disclaimerTextColor;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setDisclaimerTextColor(String disclaimerTextColor) {
        this.disclaimerTextColor = disclaimerTextColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }
}

/*
 * Holds login-screen settings read from JSON: strings named for colors, three boolean flags, and
 * texts for several prompts (login, sign-up, first save, after print, new subscriber, registration
 * wall). Jackson fills each field from its annotated key and ignores keys it does not know. Every
 * field also has a public getter and setter, so values can be read or overridden after parsing.
 */
package core2.maz.com.core2.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginUiMetaData {

    /**
     * Color values are kept exactly as sent; nothing here parses or checks their format, so a
     * malformed value only shows up where a caller converts it.
     */
    @JsonProperty("bgColor")
    private String bgColor;

    @JsonProperty("buttonColor")
    private String buttonColor;

    @JsonProperty("buttonTextColor")
    private String buttonTextColor;

    /**
     * em, fb and tw are primitives, so a missing key leaves them false, which cannot be told apart
     * from an explicit false.
     */
    @JsonProperty("em")
    private boolean em;

    @JsonProperty("fb")
    private boolean fb;

    @JsonProperty("headerTextColor")
    private String headerTextColor;

    @JsonProperty("textLinkColor")
    private String textLinkColor;

    @JsonProperty("tw")
    private boolean tw;

    /**
     * Unlike the flags, the text fields are left null when their key is absent, so code that shows
     * them must allow for null.
     */
    @JsonProperty("txtAfterPrint")
    private String txtAfterPrint;

    @JsonProperty("txtFirstSave")
    private String txtFirstSave;

    @JsonProperty("txtLogin")
    private String txtLogin;

    @JsonProperty("txtNewSubscriber")
    private String txtNewSubscriber;

    @JsonProperty("txtRegistrationWall")
    private String txtRegistrationWall;

    @JsonProperty("txtSignUp")
    private String txtSignUp;

    /**
     * Jackson uses this no-argument constructor to create the object before it assigns the
     * annotated fields.
     */
    public LoginUiMetaData(){}

    public String getBgColor() {
        return bgColor;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public String getHeaderTextColor() {
        return headerTextColor;
    }

    public String getTextLinkColor() {
        return textLinkColor;
    }

    public String getTxtAfterPrint() {
        return txtAfterPrint;
    }

    public String getTxtFirstSave() {
        return txtFirstSave;
    }

    public String getTxtLogin() {
        return txtLogin;
    }

    public String getTxtNewSubscriber() {
        return txtNewSubscriber;
    }

    public String getTxtRegistrationWall() {
        return txtRegistrationWall;
    }

    public String getTxtSignUp() {
        return txtSignUp;
    }

    /**
     * The boolean getters use the is prefix; the JSON binding still comes from the explicit keys
     * on the fields, not from these method names.
     */
    public boolean isEm() {
        return em;
    }

    public boolean isFb() {
        return fb;
    }

    public boolean isTw() {
        return tw;
    }

    /**
     * Setters store whatever they are given without checks, so a null or empty string replaces a
     * parsed value as-is.
     */
    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public void setEm(boolean em) {
        this.em = em;
    }

    public void setFb(boolean fb) {
        this.fb = fb;
    }

    public void setHeaderTextColor(String headerTextColor) {
        this.headerTextColor = headerTextColor;
    }

    public void setTextLinkColor(String textLinkColor) {
        this.textLinkColor = textLinkColor;
    }

    public void setTw(boolean tw) {
        this.tw = tw;
    }

    public void setTxtAfterPrint(String txtAfterPrint) {
        this.txtAfterPrint = txtAfterPrint;
    }

    public void setTxtFirstSave(String txtFirstSave) {
        this.txtFirstSave = txtFirstSave;
    }

    public void setTxtLogin(String txtLogin) {
        this.txtLogin = txtLogin;
    }

    public void setTxtNewSubscriber(String txtNewSubscriber) {
        this.txtNewSubscriber = txtNewSubscriber;
    }

    public void setTxtRegistrationWall(String txtRegistrationWall) {
        this.txtRegistrationWall = txtRegistrationWall;
    }

    public void setTxtSignUp(String txtSignUp) {
        this.txtSignUp = txtSignUp;
    }
}

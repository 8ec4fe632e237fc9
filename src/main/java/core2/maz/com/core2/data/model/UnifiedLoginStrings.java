/*
 * Holds text and one image reference for the unified login screen, bound by Jackson from JSON keys
 * with the same names as the fields, with unknown keys ignored. Every value is a plain string that
 * stays null when its key is absent. Accessor names often differ from the keys, so the mapping
 * below matters when adding a key or renaming a method.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UnifiedLoginStrings {

    @JsonProperty("header")
    private String header;
    @JsonProperty("txtFirstSave")
    private String txtFirstSave;
    @JsonProperty("login")
    private String login;
    @JsonProperty("register")
    private String register;
    @JsonProperty("existingAccount")
    private String existingAccount;
    @JsonProperty("noAccount")
    private String noAccount;
    @JsonProperty("restore")
    private String restore;
    @JsonProperty("subscriberHeader")
    private String subscriberHeader;
    @JsonProperty("headerImage")
    private String headerImage;
    @JsonProperty("bestVal")
    private String bestVal;

    /**
     * getLoginHeader reads and writes the header key.
     */
    public String getLoginHeader() {
        return header;
    }

    public void setLoginHeader(String header) {
        this.header = header;
    }

    public String getTxtFirstSave() {
        return txtFirstSave;
    }

    public void setTxtFirstSave(String txtFirstSave) {
        this.txtFirstSave = txtFirstSave;
    }

    /**
     * getTxtLogin reads the login key, and getTxtSignUp below reads the register key.
     */
    public String getTxtLogin() {
        return login;
    }

    public void setTxtLogin(String login) {
        this.login = login;
    }

    public String getTxtSignUp() {
        return register;
    }

    public void setTxtSignUp(String signUp) {
        this.register = signUp;
    }

    public String getTxtExistingAccount() {
        return existingAccount;
    }

    public void setTxtExistingAccount(String existingAccount) {
        this.existingAccount = existingAccount;
    }

    public String getTxtNoAccount() {
        return noAccount;
    }

    public void setTxtNoAccount(String noAccount) {
        this.noAccount = noAccount;
    }

    /**
     * getRestorePurchaseButtonText reads the restore key.
     */
    public String getRestorePurchaseButtonText() {
        return restore;
    }

    public void setRestorePurchaseButtonText(String restorePurchase) {
        this.restore = restorePurchase;
    }

    public String getSubscriberHeader() {
        return subscriberHeader;
    }

    public void setSubscriberHeader(String subscriberHeader) {
        this.subscriberHeader = subscriberHeader;
    }

    /**
     * headerImage is only a string here; nothing in this class loads or checks it.
     */
    public String getHeaderImage() {
        return headerImage;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public String getBestVal() {
        return bestVal;
    }

    public void setBestVal(String bestVal) {
        this.bestVal = bestVal;
    }
}

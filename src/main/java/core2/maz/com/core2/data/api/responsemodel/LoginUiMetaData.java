/*
 * Top-level login UI configuration from the server. It holds colors, urls, a barrier header string
 * and several nested screen models keyed "firstSave", "existingSubscriber", "afterNewSubPur",
 * "afterExistSubLogin" and "newSub". The field-level @JsonProperty annotations bind the JSON keys,
 * so accessor names may differ from them. For example, getFirstSaveResponseModel returns the
 * "firstSave" object. Unknown keys are ignored, and any section missing from the JSON stays null.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import core2.maz.com.core2.data.model.UnifiedLoginColor;
import core2.maz.com.core2.data.model.UnifiedLoginUrls;

/**
 * Model class to handle server response for login UI configuration
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginUiMetaData {

    //region Configuration objects
    @JsonProperty("colors")
    private UnifiedLoginColor colors;
    /**
     * Exposed as getUnifiedLoginUrls and setUnifiedLoginUrls.
     */
    @JsonProperty("urls")
    private UnifiedLoginUrls urls;
    /**
     * Exposed through the accessors named FirstSaveResponseModel.
     */
    @JsonProperty("firstSave")
    private FirstSaveResponseModel firstSave;
    @JsonProperty("existingSubscriber")
    private ExistingSubscriberResponseModel existingSubscriber;
    /**
     * The key is the short form "afterNewSubPur". Its accessors use the longer
     * AfterNewSubPurchaseResponseModel name.
     */
    @JsonProperty("afterNewSubPur")
    private AfterNewSubPurchaseResponseModel afterNewSubPur;
    @JsonProperty("afterExistSubLogin")
    private AfterExistSubLoginResponseModel afterExistSubLogin;
    /**
     * Stays null when the response has no "barrierHeaderText" key.
     */
    @JsonProperty("barrierHeaderText")
    private String barrierHeaderText;
    /**
     * Has a getter but no setter, so only Jackson fills it.
     */
    @JsonProperty("newSub")
    private NewSubResponse newSub;



    /**
     * Returns null when the response had no "firstSave" section.
     */
    public FirstSaveResponseModel getFirstSaveResponseModel() {
        return firstSave;
    }

    public void setFirstSaveResponseModel(FirstSaveResponseModel firstSave) {
        this.firstSave = firstSave;
    }

    public ExistingSubscriberResponseModel getExistingSubscriberResponseModel() {
        return existingSubscriber;
    }

    public void setExistingSubscriberResponseModel(ExistingSubscriberResponseModel existingSubscriber) {
        this.existingSubscriber = existingSubscriber;
    }

    public AfterNewSubPurchaseResponseModel getAfterNewSubPurchaseResponseModel() {
        return afterNewSubPur;
    }

    public void setAfterNewSubPurchaseResponseModel(AfterNewSubPurchaseResponseModel afterNewSubPur) {
        this.afterNewSubPur = afterNewSubPur;
    }

    public AfterExistSubLoginResponseModel getAfterExistSubLoginResponseModel() {
        return afterExistSubLogin;
    }

    public void setAfterExistSubLoginResponseModel(AfterExistSubLoginResponseModel afterExistSubLogin) {
        this.afterExistSubLogin = afterExistSubLogin;
    }
    //endregion Configuration objects

    public UnifiedLoginColor getUnifiedLoginColor() {
        return colors;
    }

    public void setUnifiedLoginColor(UnifiedLoginColor unifiedLoginColor) {
        this.colors = unifiedLoginColor;
    }

    public UnifiedLoginUrls getUnifiedLoginUrls() {
        return urls;
    }

    public void setUnifiedLoginUrls(UnifiedLoginUrls unifiedLoginUrls) {
        this.urls = unifiedLoginUrls;
    }

    /**
     * Returns null if "newSub" was missing.
     */
    public NewSubResponse getNewSub() {
        return newSub;
    }

    public String getBarrierHeaderText() {
        return barrierHeaderText;
    }

    public void setBarrierHeaderText(String barrierHeaderText) {
        this.barrierHeaderText = barrierHeaderText;
    }
}

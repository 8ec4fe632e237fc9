package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import core2.maz.com.core2.data.model.UnifiedLoginStrings;
import core2.maz.com.core2.data.model.UnifiedLoginUrls;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewSubResponseModel {

    //region UnifiedLoginStrings model object
    @SerializedName("strings")
    @Expose
    private UnifiedLoginStrings unifiedLoginStrings;
    //endregion UnifiedLoginStrings model object

    //region UnifiedLoginUrls model object
    @SerializedName("urls")
    @Expose
    private UnifiedLoginUrls unifiedLoginUrls;
    //endregion UnifiedLoginUrls model object

    //region Getters and Setters - Start
    public UnifiedLoginStrings getUnifiedLoginStrings() {
        return unifiedLoginStrings;
    }

    public void setUnifiedLoginStrings(UnifiedLoginStrings unifiedLoginStrings) {
        this.unifiedLoginStrings = unifiedLoginStrings;
    }

    public UnifiedLoginUrls getUnifiedLoginUrls() {
        return unifiedLoginUrls;
    }

    public void setUnifiedLoginUrls(UnifiedLoginUrls unifiedLoginUrls) {
        this.unifiedLoginUrls = unifiedLoginUrls;
    }

    //endregion Getters and Setters - End
}

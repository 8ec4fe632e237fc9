/*
 * Jackson bean for the progress reply: a success flag, an error string, and the item_views map of
 * ArticleProgressItem values by string key. ignoreUnknown lets the server add fields without
 * failing the read.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.HashMap;

/**
 * item_views reply: reading positions by item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticlesProgressResponseModel {
    /**
     * Defaults to false when the key is missing, so an absent flag reads as failure.
     */
    @JsonProperty("success")
    private boolean success;
    @JsonProperty("error")
    private String error;
    @JsonProperty("item_views")
    private HashMap<String, ArticleProgressItem> item_views;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public HashMap<String, ArticleProgressItem> getItem_views() {
        return item_views;
    }

    public void setItem_views(HashMap<String, ArticleProgressItem> item_views) {
        this.item_views = item_views;
    }

}

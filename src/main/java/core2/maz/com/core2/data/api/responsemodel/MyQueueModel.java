/*
 * Jackson model holding the item list read from the "content" key.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyQueueModel extends MasterResponse{

    @JsonProperty("content")
    private ArrayList<ItemResponseModel> content;

    /**
     * Returns the stored list itself, or null when "content" was absent.
     */
    public ArrayList<ItemResponseModel> getContents() {
        return content;
    }
}

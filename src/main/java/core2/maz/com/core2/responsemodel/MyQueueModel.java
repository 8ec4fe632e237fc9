/*
 * A MasterResponse whose content key is parsed into a list of ItemResponseModel objects. The list
 * stays null when the key is missing, and since there is no setter, only Jackson fills it.
 */
package core2.maz.com.core2.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyQueueModel extends MasterResponse {

    @JsonProperty("content")
    private ArrayList<ItemResponseModel> contents;

    public ArrayList<ItemResponseModel> getContents() {
        return contents;
    }
}

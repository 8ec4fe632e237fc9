/*
 * Wraps a list of item models, with unknown JSON keys ignored, built either empty or from a
 * supplied list.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemListResponseModel extends MasterResponse {

    private ArrayList<ItemResponseModel> items;

    /**
     * Starts with an empty list so getItems never returns null on this path.
     */
    public ItemListResponseModel() {
        items = new ArrayList<ItemResponseModel>();
    }

    @JsonCreator
    public ItemListResponseModel(ArrayList<ItemResponseModel> items) {
        this.items = items;
    }

    public ArrayList<ItemResponseModel> getItems() {
        return items;
    }
}

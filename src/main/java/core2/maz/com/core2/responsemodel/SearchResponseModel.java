/*
 * Top-level search response: the result list under content, parsed into SearchItemResponseModel
 * objects, and the query text under search_string. Both stay null when their keys are missing.
 */
package core2.maz.com.core2.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResponseModel {

    @JsonProperty("content")
    private ArrayList<SearchItemResponseModel> content;

    /**
     * This key is snake_case, unlike the camelCase field, so the explicit name is needed for
     * binding.
     */
    @JsonProperty("search_string")
    private String searchString;

    public SearchResponseModel() {
    }

    public ArrayList<SearchItemResponseModel> getContent() {
        return content;
    }

    public String getSearchString() {
        return searchString;
    }
}

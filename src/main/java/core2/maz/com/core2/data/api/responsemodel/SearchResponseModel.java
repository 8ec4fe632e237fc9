/*
 * Top-level body of a search reply: the "content" array becomes a list of SearchItemResponseModel,
 * and "search_string" is read through getSearchString. Either one is null when its key is absent.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResponseModel {
    @JsonProperty("content")
    private ArrayList<SearchItemResponseModel> content;
    @JsonProperty("search_string")
    private String search_string;

    public ArrayList<SearchItemResponseModel> getContent(){
        return content;
    }

    public String getSearchString(){
        return  search_string;
    }
}

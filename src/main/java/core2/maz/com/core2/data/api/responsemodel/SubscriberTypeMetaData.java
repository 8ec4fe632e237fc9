/*
 * Three collections describing login types, filled by Jackson from the matching JSON keys and
 * returned as-is by the getters. Callers therefore share, and can modify, the very lists and map
 * this object holds; each stays null when its key is absent.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriberTypeMetaData {
    @JsonProperty("loginTypeNames")
    private ArrayList<String> loginTypeNames;

    /**
     * JSON object keys arrive as strings, and Jackson converts each one to an Integer, so a key
     * such as "2" becomes 2 and a non-numeric key makes the parse fail.
     */
    @JsonProperty("loginTypePlaceHolders")
    private HashMap<Integer,ArrayList<String>> loginTypePlaceHolders;

    @JsonProperty("loginTypes")
    private ArrayList<Integer> loginTypes;

    public ArrayList<String> getLoginTypeNames() {
        return loginTypeNames;
    }

    public void setLoginTypeNames(ArrayList<String> loginTypeNames) {
        this.loginTypeNames = loginTypeNames;
    }

    public HashMap<Integer, ArrayList<String>> getLoginTypePlaceHolders() {
        return loginTypePlaceHolders;
    }

    public void setLoginTypePlaceHolders(HashMap<Integer, ArrayList<String>> loginTypePlaceHolders) {
        this.loginTypePlaceHolders = loginTypePlaceHolders;
    }

    public ArrayList<Integer> getLoginTypes() {
        return loginTypes;
    }

    public void setLoginTypes(ArrayList<Integer> loginTypes) {
        this.loginTypes = loginTypes;
    }
}

/*
 * Holds, for one audience segment, a list of strings for each platform key (amazon, roku, apple,
 * google), bound by Jackson.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerSegment {

    /**
     * Fields are package-private and have no setters, so only JSON or code in this package can
     * fill them; an absent key leaves its list null.
     */
    @JsonProperty("amazon")
    ArrayList<String> amazon;
    @JsonProperty("roku")
    ArrayList<String> roku;
    @JsonProperty("apple")
    ArrayList<String> apple;
    @JsonProperty("google")
    ArrayList<String> google;

    public ArrayList<String> getAmazon() {
        return amazon;
    }

    public ArrayList<String> getRoku() {
        return roku;
    }

    public ArrayList<String> getApple() {
        return apple;
    }

    public ArrayList<String> getGoogle() {
        return google;
    }
}

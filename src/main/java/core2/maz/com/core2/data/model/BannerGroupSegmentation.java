/*
 * Holds one BannerSegment per audience key (sub, non_sub, logged_in, logged_out, all), filled by
 * Jackson from JSON and exposed only through getters.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extra JSON keys are skipped instead of failing; an absent audience key leaves its field null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerGroupSegmentation {

    @JsonProperty("sub")
    private BannerSegment sub;

    @JsonProperty("non_sub")
    private BannerSegment non_sub;

    @JsonProperty("logged_in")
    private BannerSegment logged_in;

    @JsonProperty("logged_out")
    private BannerSegment logged_out;

    @JsonProperty("all")
    private BannerSegment all;

    public BannerSegment getSub() {
        return sub;
    }

    public BannerSegment getNon_sub() {
        return non_sub;
    }

    public BannerSegment getLogged_in() {
        return logged_in;
    }

    public BannerSegment getLogged_out() {
        return logged_out;
    }

    public BannerSegment getAll() {
        return all;
    }

}

/*
 * Holds video ad settings read by Jackson from the android, vidParameter and videoAdtype keys,
 * ignoring any others, with a toString that prints all three values.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoAds {
    @JsonProperty("android")
    private String android;

    @JsonProperty("vidParameter")
    private String vidParameter;

    @JsonProperty("videoAdtype")
    private String videoAdtype;

    public String getVideoAdtype() {
        return videoAdtype;
    }

    public void setVideoAdtype(String videoAdtype) {
        this.videoAdtype = videoAdtype;
    }

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public String getVidParameter() {
        return vidParameter;
    }

    public void setVidParameter(String vidParameter) {
        this.vidParameter = vidParameter;
    }

    @Override
    public String toString() {
        // Fields print in quotes even when null, so an unset android appears as android='null' and
        // looks the same as the literal text null.
        return "VideoAds{" +
                "videoAdtype='" + videoAdtype + '\'' +
                ", android='" + android + '\'' +
                ", vidParameter='" + vidParameter + '\'' +
                '}';
    }
}

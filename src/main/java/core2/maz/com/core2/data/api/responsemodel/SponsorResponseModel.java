/*
 * Binds the feed's sponsor JSON into private fields. Jackson fills each field from the key of the
 * same name, skips keys the class doesn't declare, and leaves absent keys at null or 0. The
 * gradient key is read into a nested SectionGradientResponseModel.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The sponsor block of the app feed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SponsorResponseModel {
    @JsonProperty("name")
    private String name;
    @JsonProperty("header")
    private String header;
    @JsonProperty("image")
    private String image;
    /**
     * Read as an int, so a missing key leaves 0; the class gives the number no unit or range.
     */
    @JsonProperty("duration")
    private int duration;
    @JsonProperty("actionText")
    private String actionText;
    @JsonProperty("actionUrl")
    private String actionUrl;
    /**
     * Colors, like the image and action URL, are kept as raw strings; nothing here parses or
     * checks them.
     */
    @JsonProperty("bgColor")
    private String bgColor;
    /**
     * Null when the JSON has no gradient object.
     */
    @JsonProperty("gradient")
    private SectionGradientResponseModel gradient;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public SectionGradientResponseModel getGradient() {
        return gradient;
    }

    public void setGradient(SectionGradientResponseModel gradient) {
        this.gradient = gradient;
    }

}

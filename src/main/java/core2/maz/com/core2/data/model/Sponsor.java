/*
 * Holds what the sponsor screen shows as plain fields: name, header, image, display time, an
 * action label and link, and a background. The background can be a single colour string or a
 * SectionGradient. Because the class implements Serializable, every field type must be
 * serializable too.
 */
package core2.maz.com.core2.data.model;

import java.io.Serializable;

/**
 * Sponsor shown on the sponsor screen; duration is in seconds.
 */
public class Sponsor implements Serializable {
    private String name;
    private String header;
    private String image;
    /**
     * Kept as an int with no range check, so zero or a negative value is stored as given.
     */
    private int duration;
    private String actionText;
    /**
     * Stored as raw text; nothing here checks that it is a valid link.
     */
    private String actionUrl;
    /**
     * Sits beside the gradient field below; this class does not decide which of the two is used.
     */
    private String bgColor;
    /**
     * The field's type must stay Serializable. Otherwise, serializing a Sponsor with a gradient
     * set throws NotSerializableException.
     */
    private SectionGradient sponsorBGGradient;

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

    public SectionGradient getSponsorBGGradient() {
        return sponsorBGGradient;
    }

    public void setSponsorBGGradient(SectionGradient sponsorBGGradient) {
        this.sponsorBGGradient = sponsorBGGradient;
    }

}

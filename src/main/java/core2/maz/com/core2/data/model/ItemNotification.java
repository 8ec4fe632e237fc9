/*
 * Holds the identifier, title, type and URLs of one item from a push payload as strings. Being
 * Serializable, with only String fields, it can be written whole through Java serialization, for
 * example into an Intent extra or Bundle.
 */
package core2.maz.com.core2.data.model;

import java.io.Serializable;

/**
 * Item carried by a push notification payload.
 */
public class ItemNotification implements Serializable {
    private String identifier;
    private String title;
    /**
     * A free string; nothing here limits it to known values.
     */
    private String type;
    private String contentUrl;
    private String url;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

/*
 * Holds a push notification payload bound by Jackson: the keys identifier, l_url and category
 * become strings, item becomes a nested ItemNotification, and any other key is ignored. Java
 * serialization of an instance also needs ItemNotification to be serializable, since the class
 * implements Serializable and item is not transient.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import core2.maz.com.core2.data.api.responsemodel.MasterResponse;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushNotificationModel extends MasterResponse implements Serializable {

    @JsonProperty("identifier")
    private String identifier;
    /**
     * The JSON key is l_url but the accessors are getUrl and setUrl; the field annotation is what
     * keeps the key fixed.
     */
    @JsonProperty("l_url")
    private String l_url;
    @JsonProperty("category")
    private String category;
    @JsonProperty("item")
    private ItemNotification item;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getUrl() {
        return l_url;
    }

    public void setUrl(String url) {
        this.l_url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ItemNotification getItemNotification() {
        return item;
    }

    public void setItemNotification(ItemNotification item) {
        this.item = item;
    }
}

/*
 * Plain holder for one subscription choice: type, category name, identifier, label, screen name
 * and price, exposed only through getters and setters.
 */
package core2.maz.com.core2.data.model;

public class SubscriptionInfo {

    /**
     * Every String field starts as an empty string rather than null, so reading an unset field
     * gives "" and string methods can be called on it without a null check; a setter can still
     * store null.
     */
    String subscriptionType = "";
    String categoryName = "";
    String identifier="";
    String lable ="";
    String screenName="";
    /**
     * Stays 0.0f until setPrice is called.
     */
    float price;

    public String getCategoryName() {
        return categoryName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getLable() {
        return lable;
    }

    public float getPrice() {
        return price;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }
}

/*
 * Plain mutable bean for a subscription request body. It holds a provider and type, the
 * subscription id and email, the subscriber's name and postal address, and an
 * AdditionalProviderData object for extra provider data. Callers fill it through setters, every
 * field starts null, and nothing here checks or validates the values.
 */
package core2.maz.com.core2.data.api.requestmodel;

/**
 * Body of the BConnect subscription add and validate calls.
 */
public class AddSubscriptionModel {
    private String provider;
    private String type;
    /**
     * Printed by toString, unlike the email, name and address fields.
     */
    private String subscriptionId;
    private String subscriptionEmail;
    private String firstName;
    private String lastName;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String postalCode;
    private String country;
    /**
     * Nested object sent inside the body; toString prints it through that class's own toString.
     */
    private AdditionalProviderData additionalProviderData;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getSubscriptionEmail() {
        return subscriptionEmail;
    }

    public void setSubscriptionEmail(String subscriptionEmail) {
        this.subscriptionEmail = subscriptionEmail;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public AdditionalProviderData getAdditionalProviderData() {
        return additionalProviderData;
    }

    public void setAdditionalProviderData(AdditionalProviderData additionalProviderData) {
        this.additionalProviderData = additionalProviderData;
    }

    @Override
    public String toString() {
        // Prints only provider, type, subscriptionId and the nested provider data, so log lines
        // built from it leave out the email, name and address fields; a null field prints as the
        // text null.
        return "AddSubscriptionModel{" +
                "provider='" + provider + '\'' +
                ", type='" + type + '\'' +
                ", subscriptionId='" + subscriptionId + '\'' +
                ", additionalProviderData=" + additionalProviderData +
                '}';
    }

}

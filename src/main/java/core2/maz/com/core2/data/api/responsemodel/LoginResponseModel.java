/*
 * Jackson bean of the login reply: auth token, numeric user id, display name, an already_exists
 * flag, a success flag, error text and nested subscriber data. Unknown keys are ignored. It
 * declares its own error field and overrides getError and setError to use it, so these accessors
 * read this field rather than the one in MasterResponse.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import core2.maz.com.core2.data.model.SubscriberDataModel;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponseModel extends MasterResponse {
    @JsonProperty("auth_token")
    private String auth_token;

    /**
     * A long, so a missing user_id reads as 0 rather than null.
     */
    @JsonProperty("user_id")
    private long user_id;

    public boolean isAlready_exists() {
        return already_exists;
    }

    public void setAlready_exists(boolean already_exists) {
        this.already_exists = already_exists;
    }

    /**
     * Defaults to false when the key is missing.
     */
    @JsonProperty("already_exists")
    private boolean already_exists;

    /**
     * False (or absent) when the server turned the sign-in down; error then says why.
     */
    @JsonProperty("success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }



    @JsonProperty("display_name")
    private String display_name;

    @JsonProperty("error")
    private String error;

    /**
     * The Java name differs from the JSON key. Renaming the field keeps the mapping; changing the
     * annotation string breaks it.
     */
    @JsonProperty("subscriberdata")
    private SubscriberDataModel subscriptionDataModel;


    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    /**
     * Reads this class's own error field, which the overridden setter below writes.
     */
    @Override
    public String getError() {
        return error;
    }

    @Override
    public void setError(String error) {
        this.error = error;
    }

    public SubscriberDataModel getSubscriptionDataModel() {
        return subscriptionDataModel;
    }

    public void setSubscriptionDataModel(SubscriberDataModel subscriptionDataModel) {
        this.subscriptionDataModel = subscriptionDataModel;
    }

    /**
     * Leaves out error, already_exists and subscriber data, and masks auth_token.
     */
    @Override
    public String toString() {
        return "LoginResponseModel{" +
                "user_id=" + user_id +
                ", auth_token=" + (auth_token == null ? null : "'***'") +
                ", display_name='" + display_name + '\'' +
                '}';
    }
}

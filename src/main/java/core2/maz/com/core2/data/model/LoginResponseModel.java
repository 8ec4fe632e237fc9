/*
 * Maps the server's auth reply. Jackson binds each snake_case key to the field of the same name,
 * skips unknown keys, and leaves missing ones at null, 0 or false. A reply therefore reads as
 * failed unless it sends success as true, and the nested subscriberdata object is null when
 * absent.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply of the register, sign-in, password and print-credential calls.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponseModel {
    @JsonProperty("auth_token")
    private String auth_token;
    /**
     * A long, so ids beyond the int range fit; 0 when the key is missing.
     */
    @JsonProperty("user_id")
    private long user_id;
    @JsonProperty("display_name")
    private String display_name;
    @JsonProperty("already_exists")
    private boolean already_exists;
    @JsonProperty("error")
    private String error;
    @JsonProperty("unified_login")
    private boolean unified_login;
    @JsonProperty("subscriberdata")
    private SubscriberDataModel subscriberdata;

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public boolean isAlready_exists() {
        return already_exists;
    }

    public void setAlready_exists(boolean already_exists) {
        this.already_exists = already_exists;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean isUnified_login() {
        return unified_login;
    }

    public void setUnified_login(boolean unified_login) {
        this.unified_login = unified_login;
    }

    public SubscriberDataModel getSubscriberdata() {
        return subscriberdata;
    }

    public void setSubscriberdata(SubscriberDataModel subscriberdata) {
        this.subscriberdata = subscriberdata;
    }

    /**
     * Public and annotated, and also read through isSuccess; with no setter, Jackson writes the
     * field directly.
     */
    @JsonProperty("success")
    public boolean success;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "LoginResponseModel{" +
                "success=" + success +
                ", user_id=" + user_id +
                ", display_name='" + display_name + '\'' +
                ", error='" + error + '\'' +
                '}';
    }

}

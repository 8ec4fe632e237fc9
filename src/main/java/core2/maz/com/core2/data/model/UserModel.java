/*
 * Builds the user payload for one kind of sign-in. The payload is created either from an integer
 * type that picks which fields to fill, or as a temporary user from a name alone. Fields left
 * unset stay null or false, and gdpr is filled only through its setter. toString prints the
 * readable fields and masks the secret ones.
 */
package core2.maz.com.core2.data.model;

import core2.maz.com.core2.constants.AppConstants;

import java.io.Serializable;

public class UserModel implements Serializable {
    private String tw_auth_secret;
    private String tw_oauth_token;
    private String display_name;
    private String fb_oauth_token;
    private boolean temp_user;
    private String temp_username;
    private String email;
    private String password;
    private String key;
    /**
     * Java serialization of a UserModel also needs GdprModel to be serializable, because this
     * field is not transient.
     */
    private GdprModel gdpr;

    public GdprModel getGdpr() {
        return gdpr;
    }

    public void setGdpr(GdprModel gdpr) {
        this.gdpr = gdpr;
    }

    private String app_id;
    private String app_type;

    /**
     * The temporary-user constructor sets app_id and temp_user but leaves app_type and every
     * credential null.
     */
    public UserModel(String temp_username) {
        super();
        this.app_id = AppConstants.APP_ID;
        this.temp_user = true;
        this.temp_username = temp_username;
    }

    /**
     * Types 0 and 1 fill the same fields. For type 2 with email "a@b" and password "p", only
     * app_id, email and fb_oauth_token are set, so the password is dropped and app_type stays
     * null. Type 4 keeps only the two tw_ values, and any type outside 0 to 5 leaves every field
     * unset, including app_id.
     */
    public UserModel(int type, String email, String password, String fb_oauth_token, String tw_oauth_token, String tw_auth_secret) {
        switch (type) {
            case 0:
                this.app_id = AppConstants.APP_ID;
                this.app_type = "ComboApp";
                this.email = email;
                // When isBloomberg() is true, MAZ_API_KEY is sent in key and the password argument
                // is not stored.
                if (AppConstants.isBloomberg()) {
                    this.key = AppConstants.MAZ_API_KEY;
                } else {
                    this.password = password;
                }
                break;

            case 1:
                this.app_id = AppConstants.APP_ID;
                this.app_type = "ComboApp";
                this.email = email;
                if (AppConstants.isBloomberg()) {
                    this.key = AppConstants.MAZ_API_KEY;
                } else {
                    this.password = password;
                }
                break;

            case 2:
                this.app_id = AppConstants.APP_ID;
                this.email = email;
                this.fb_oauth_token = fb_oauth_token;
                break;

            case 3:
                this.app_id = AppConstants.APP_ID;
                this.app_type = "ComboApp";
                this.email = email;
                break;

            case 4:
                this.app_id = AppConstants.APP_ID;
                this.tw_auth_secret = tw_auth_secret;
                this.tw_oauth_token = tw_oauth_token;
                break;

            case 5:
                this.app_id = AppConstants.APP_ID;
                this.email = email;
                break;
        }

    }

    /**
     * The output masks the password and OAuth secrets, and leaves out key and gdpr.
     */
    @Override
    public String toString() {
        return "UserModel{" +
                "temp_username='" + temp_username + '\'' +
                ", temp_user=" + temp_user +
                ", tw_auth_secret=" + (tw_auth_secret == null ? null : "'***'") +
                ", tw_oauth_token=" + (tw_oauth_token == null ? null : "'***'") +
                ", display_name='" + display_name + '\'' +
                ", fb_oauth_token=" + (fb_oauth_token == null ? null : "'***'") +
                ", email='" + email + '\'' +
                ", password=" + (password == null ? null : "'***'") +
                ", app_id='" + app_id + '\'' +
                ", app_type='" + app_type + '\'' +
                '}';
    }
}

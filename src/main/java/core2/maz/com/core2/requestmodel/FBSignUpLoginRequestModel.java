/*
 * Adds display_name and fb_oauth_token strings to the fields inherited from
 * MasterLoginRequestModel; both stay null until their setters run and are stored without checks.
 */
package core2.maz.com.core2.requestmodel;

public class FBSignUpLoginRequestModel extends MasterLoginRequestModel {

    private String display_name;

    private String fb_oauth_token;


    public String getDisplay_name() {
        return display_name;
    }

    public String getFb_oauth_token() {
        return fb_oauth_token;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setFb_oauth_token(String fb_oauth_token) {
        this.fb_oauth_token = fb_oauth_token;
    }
}

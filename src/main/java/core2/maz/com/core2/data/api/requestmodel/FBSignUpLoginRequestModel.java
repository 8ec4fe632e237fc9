/*
 * Request body for a Facebook sign-up or login; adds an OAuth token and a display name to the
 * fields inherited from MasterLoginRequestModel.
 */
package core2.maz.com.core2.data.api.requestmodel;

public class FBSignUpLoginRequestModel extends MasterLoginRequestModel {
    /**
     * Snake_case names here and in the accessors make the derived JSON property names match the
     * field names.
     */
    private String fb_oauth_token;
    private String display_name;

    public String getFb_oauth_token() {
        return fb_oauth_token;
    }

    public void setFb_oauth_token(String fb_oauth_token) {
        this.fb_oauth_token = fb_oauth_token;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }
}

/*
 * Extends MasterLoginRequestModel with tw_auth_token, tw_auth_secret and display_name strings,
 * each null until set.
 */
package core2.maz.com.core2.requestmodel;

public class TwitterLoginRequestModel extends MasterLoginRequestModel {

    private String tw_auth_token;

    private String tw_auth_secret;

    private String display_name;


    public String getDisplay_name() {
        return display_name;
    }

    public String getTw_auth_secret() {
        return tw_auth_secret;
    }

    public String getTw_auth_token() {
        return tw_auth_token;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setTw_auth_secret(String tw_auth_secret) {
        this.tw_auth_secret = tw_auth_secret;
    }

    public void setTw_auth_token(String tw_auth_token) {
        this.tw_auth_token = tw_auth_token;
    }

    @Override
    public String toString() {
        // The token and secret never appear: each prints as '***' when set or null when unset,
        // while display_name is printed in full, so their values stay out of this string.
        return "TwitterLoginRequestModel{" +
                "tw_auth_token=" + (tw_auth_token == null ? null : "'***'") +
                ", tw_auth_secret=" + (tw_auth_secret == null ? null : "'***'") +
                ", display_name='" + display_name + '\'' +
                '}';
    }
}

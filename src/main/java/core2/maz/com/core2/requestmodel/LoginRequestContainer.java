/*
 * Wraps one EmailLoginRequestModel, and with it the password, under app_user for a login request.
 */
package core2.maz.com.core2.requestmodel;

public class LoginRequestContainer extends MasterRequest {

    private EmailLoginRequestModel app_user;

    public EmailLoginRequestModel getApp_user() {
        return app_user;
    }

    public void setApp_user(EmailLoginRequestModel app_user) {
        this.app_user = app_user;
    }
}

/*
 * Wraps one FBSignUpLoginRequestModel as app_user; the field is package-private rather than
 * private.
 */
package core2.maz.com.core2.requestmodel;

public class FacebookRequestContainer extends MasterRequest {

    FBSignUpLoginRequestModel app_user;

    public FBSignUpLoginRequestModel getApp_user() {
        return app_user;
    }

    public void setApp_user(FBSignUpLoginRequestModel app_user) {
        this.app_user = app_user;
    }
}

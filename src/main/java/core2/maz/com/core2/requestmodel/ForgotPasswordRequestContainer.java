/*
 * Wraps one ForgotPasswordRequestModel under app_user as a request object; app_user stays null
 * until set.
 */
package core2.maz.com.core2.requestmodel;

public class ForgotPasswordRequestContainer extends MasterRequest {
    private ForgotPasswordRequestModel app_user;

    public ForgotPasswordRequestModel getApp_user() {
        return app_user;
    }

    public void setApp_user(ForgotPasswordRequestModel app_user) {
        this.app_user = app_user;
    }
}

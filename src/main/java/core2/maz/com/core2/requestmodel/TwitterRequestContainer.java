/*
 * Wraps one TwitterLoginRequestModel under app_user for a Twitter login request; app_user is null
 * until set.
 */
package core2.maz.com.core2.requestmodel;

public class TwitterRequestContainer extends MasterRequest {

    private TwitterLoginRequestModel app_user;

    public TwitterLoginRequestModel getApp_user() {
        return app_user;
    }

    public void setApp_user(TwitterLoginRequestModel app_user) {
        this.app_user = app_user;
    }


}

/*
 * Wraps a TwitterLoginRequestModel under the property app_user, next to whatever MasterRequest
 * contributes.
 */
package core2.maz.com.core2.data.api.requestmodel;

public class TwitterRequestContainer extends MasterRequest {

    private TwitterLoginRequestModel app_user;

    public TwitterLoginRequestModel getApp_user() {
        return app_user;
    }

    public void setApp_user(TwitterLoginRequestModel app_user) {
        this.app_user = app_user;
    }
}

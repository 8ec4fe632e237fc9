/*
 * Request wrapper holding an EmailSignUpLoginRequestModel as app_user and a force flag that is
 * false unless set; it extends the MasterRequest of its own package.
 */
package core2.maz.com.core2.requestmodel;

public class EmailSignUpLoginRequestContainer extends MasterRequest {
    private EmailSignUpLoginRequestModel app_user;
    private boolean force;

    public EmailSignUpLoginRequestModel getApp_user() {
        return app_user;
    }

    public boolean isForce() {
        return force;
    }

    public void setApp_user(EmailSignUpLoginRequestModel app_user) {
        this.app_user = app_user;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    @Override
    public String toString() {
        // app_user is printed through its own toString, or as null when unset.
        return "EmailSignUpLoginRequestContainer{" +
                "app_user=" + app_user +
                ", force=" + force +
                '}';
    }
}

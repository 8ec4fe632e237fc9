/*
 * Request body that adds an app user and two flags, external and force, to BaseModel. It only
 * holds values.
 */
package core2.maz.com.core2.data.model;

/**
 * Body of the register, sign-in and password calls.
 */
public class RegisterUserModel extends BaseModel {
    private UserModel app_user;
    /**
     * Both flags default to false until a caller sets them.
     */
    private boolean external;
    private boolean force;

    public UserModel getApp_user() {
        return app_user;
    }

    public void setApp_user(UserModel app_user) {
        this.app_user = app_user;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

}

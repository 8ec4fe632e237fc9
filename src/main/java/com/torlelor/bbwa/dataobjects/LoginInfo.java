package com.torlelor.bbwa.dataobjects;

/**
 * The body of an email sign-in request.
 */
public class LoginInfo {
    /**
     * Final fields; the object cannot change once built.
     */
    public final String email;
    public final String password;

    public LoginInfo(String email, String password) {
        this.email = email;
        this.password = password;
    }
}

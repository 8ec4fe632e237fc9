/*
 * Immutable account-creation payload in which username is always null. Preferences sets both the
 * marketing and the email-alert flags from the single emailPromoAgreed choice, and fixes the email
 * format to "html".
 */
package com.torlelor.bbwa.dataobjects;

public class LoginCreateUserInfo
{
    public final String email;
    public final String username;
    public final String password;
    public final String firstName;
    public final String lastName;
    public final Preferences preferences;

    public LoginCreateUserInfo(String email, String password, String firstname, String lastName, boolean emailPromoAgreed) {
        this.email = email;
        this.username = null; // always left null
        this.password = password;
        this.firstName = firstname;
        this.lastName = lastName;
        this.preferences = new Preferences(emailPromoAgreed);
    }

    public static class Preferences {
        public final boolean marketingFlag;
        public final boolean emailAlertsFlag;
        public final String emailFormat;

        public Preferences(boolean emailPromoAgreed) {
            this.marketingFlag = emailPromoAgreed;
            this.emailAlertsFlag = emailPromoAgreed;
            this.emailFormat = "html";
        }
    }
}

/*
 * Builds the subscriber data for one of two login forms through its constructors. One form takes
 * account, zip, email, user and password; the other takes a name and an address. The fields of the
 * form not used stay null. There are no setters, so the values cannot change after construction.
 */
package core2.maz.com.core2.data.model;

/**
 * Print subscriber data for one login type; only the fields of that type are filled.
 */
public class SubscribeDataModel {
    private String login_type;
    private String account;
    private String zipCode;
    private String email;
    private String user;
    private String password;
    private String firstname;
    private String lastname;
    private String address1;
    private String address2;
    private String city;
    private String state;

    /**
     * Turns the numeric login type into text, so 2 becomes "2". Both constructors then store the
     * login type in the same String form.
     */
    public SubscribeDataModel(int login_type, String account, String zipCode, String email, String user, String password) {
        this.login_type = String.valueOf(login_type);
        this.account = account;
        this.zipCode = zipCode;
        this.email = email;
        this.user = user;
        this.password = password;
    }

    /**
     * Takes the login type already as text and stores it unchanged. zipCode and email are the only
     * fields shared with the other constructor.
     */
    public SubscribeDataModel(String login_type, String firstname, String lastname, String address1, String address2, String city, String state, String zipCode, String email) {
        this.login_type = login_type;
        this.firstname = firstname;
        this.lastname = lastname;
        this.address1 = address1;
        this.address2 = address2;
        this.city = city;
        this.state = state;
        this.zipCode = zipCode;
        this.email = email;
    }
}

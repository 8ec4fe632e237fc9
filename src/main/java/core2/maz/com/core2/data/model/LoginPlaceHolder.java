/*
 * Mutable pair of an int login type and a list of string values. Both fields are package-visible
 * and stay 0 and null until set.
 */
package core2.maz.com.core2.data.model;

import java.util.ArrayList;

public class LoginPlaceHolder {
    int loginType;
    ArrayList<String> values;


    public int getLoginType() {
        return loginType;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }
}

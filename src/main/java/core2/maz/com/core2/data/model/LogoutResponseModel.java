/*
 * Maps the sign-out reply the same way as the login reply: snake_case keys bound by name, unknown
 * keys skipped, missing ones left null, 0 or false, and success false unless sent as true.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.ArrayList;

/**
 * sign_out reply; a returned token and user id belong to a new temporary user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LogoutResponseModel {
    @JsonProperty("auth_token")
    private String auth_token;
    /**
     * 0 when the reply has no user_id.
     */
    @JsonProperty("user_id")
    private long user_id;
    @JsonProperty("error")
    private String error;
    @JsonProperty("already_exists")
    private boolean already_exists;
    /**
     * Elements are typed Object, so Jackson fills them with its untyped forms: maps for JSON
     * objects, lists for arrays, and strings, numbers and booleans for the rest.
     */
    @JsonProperty("contents")
    private ArrayList<Object> contents;

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean isAlready_exists() {
        return already_exists;
    }

    public void setAlready_exists(boolean already_exists) {
        this.already_exists = already_exists;
    }

    public ArrayList<Object> getContents() {
        return contents;
    }

    public void setContents(ArrayList<Object> contents) {
        this.contents = contents;
    }

    @JsonProperty("success")
    public boolean success;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "LogoutResponseModel{" +
                "success=" + success +
                ", user_id=" + user_id +
                ", error='" + error + '\'' +
                '}';
    }

}

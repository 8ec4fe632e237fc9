/*
 * Holds the saved-articles reply in plain fields: token, user id, an error string and a list of
 * SaveArticleResponseModel entries, each read through its getter.
 */
package core2.maz.com.core2.data.api.responsemodel;

import java.util.ArrayList;

/**
 * app_user_items reply: the user's saved articles.
 */
public class SavedArticlesResponseModel {
    private String auth_token;
    private long user_id;
    private String error;
    private ArrayList<SaveArticleResponseModel> contents;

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

    /**
     * Returns the stored list itself, so a caller's changes show up here; null when no contents
     * were set.
     */
    public ArrayList<SaveArticleResponseModel> getContents() {
        return contents;
    }

    public void setContents(ArrayList<SaveArticleResponseModel> contents) {
        this.contents = contents;
    }

    /**
     * A public field with no getter or setter, unlike the other fields; false until written.
     */
    public boolean success;

    @Override
    public String toString() {
        return "SavedArticlesResponseModel{" +
                "success=" + success +
                ", user_id=" + user_id +
                ", error='" + error + '\'' +
                ", contents=" + contents +
                '}';
    }

}

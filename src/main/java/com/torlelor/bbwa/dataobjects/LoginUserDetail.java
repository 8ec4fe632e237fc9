/*
 * Wraps a user Result and exposes its fields through getters that tolerate a null result: with no
 * result, isValid returns false and the other getters return null.
 */
package com.torlelor.bbwa.dataobjects;

public class LoginUserDetail
{
    public final Result result;

    public LoginUserDetail(Result result) {
        this.result = result;
    }

    /**
     * Validity depends only on the canComment flag, so a result with an email and names but
     * canComment false is still invalid.
     */
    public boolean isValid() { return (result != null) ? result.canComment : false; }
    public String getEmail() { return (result != null) ? result.email : null; }
    public String getFirstName() { return (result != null) ? result.firstName : null; }
    public String getLastName() { return (result != null) ? result.lastName : null; }

    public static class Result
    {
        public final String id;
        public final String email;
        public final String firstName;
        public final String lastName;
        public final String socialId;
        public final boolean canComment;

        public Result(String id, String email, String firstName, String lastName, String socialId, boolean canComment)
        {
            this.id = id;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.socialId = socialId;
            this.canComment = canComment;
        }
    }
}

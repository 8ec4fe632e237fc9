// Stand-in for Crashlytics Answers (not served by any registry): only the members this app calls.
package com.crashlytics.android.answers;

/** A user signed in. */
public class LoginEvent extends AnswersEvent<LoginEvent> {
    public LoginEvent putMethod(String method) {
        return put("method", method);
    }

    public LoginEvent putSuccess(boolean success) {
        return put("success", success);
    }
}

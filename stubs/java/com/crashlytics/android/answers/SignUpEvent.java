// Stand-in for Crashlytics Answers (not served by any registry): only the members this app calls.
package com.crashlytics.android.answers;

/** A user signed up. */
public class SignUpEvent extends AnswersEvent<SignUpEvent> {
    public SignUpEvent putMethod(String method) {
        return put("method", method);
    }

    public SignUpEvent putSuccess(boolean success) {
        return put("success", success);
    }
}

// Stand-in for Crashlytics Answers (not served by any registry): only the members this app calls.
package com.crashlytics.android.answers;

/** A piece of content was viewed. */
public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {
    public ContentViewEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }
}

// Stand-in for Crashlytics Answers (not served by any registry): only the members this app calls.
package com.crashlytics.android.answers;

/** A search was made. */
public class SearchEvent extends AnswersEvent<SearchEvent> {
    public SearchEvent putQuery(String query) {
        return put("query", query);
    }
}

/*
 * Unwraps the feed's top-level issue object, which is null when the feed has none.
 */
package com.torlelor.bbwa.dataobjects;

/**
 * The widget feed, {"issue":{...}}.
 */
public class WidgetIssueDetailWrapper {
    private WidgetIssueDetail issue;

    public WidgetIssueDetail getWidgetDetails() {
        return issue;
    }
}

package com.torlelor.bbwa.dataobjects;

/**
 * Holds the Issue parsed from an issue response.
 */
public class IssueWrapper
{
    private Issue issue;

    public IssueWrapper() {}

    public Issue getIssue() { return issue; }
}

package com.torlelor.bbwa.dataobjects;

import android.text.TextUtils;

import java.util.Date;

/**
 * A subscription answer from the server, {"result":{status,startDate,endDate,token}} with dates in
 * epoch seconds, or an error {"error":{code,message,title}}. A subscription is valid while its
 * status is "valid" and the current time lies before its end date.
 */
public class SubscriptionResponse {
    public static final String STATUS_VALID = "valid";

    public Result result;
    public Error error;

    public static class Result {
        public String status;
        public long startDate;
        public long endDate;
        public String token;
    }

    public static class Error {
        public int code;
        public String message;
        public String title;
    }

    public SubscriptionResponse() {
    }

    /**
     * Builds a successful response. Dates are epoch seconds, not milliseconds.
     */
    public SubscriptionResponse(String status, long startDateSeconds, long endDateSeconds, String token) {
        result = new Result();
        result.status = status;
        result.startDate = startDateSeconds;
        result.endDate = endDateSeconds;
        result.token = token;
    }

    public SubscriptionResponse(int errorCode, String message, String title) {
        error = new Error();
        error.code = errorCode;
        error.message = message;
        error.title = title;
    }

    public String getStatus() {
        return (result != null) ? result.status : null;
    }

    public String getToken() {
        return (result != null) ? result.token : null;
    }

    /**
     * Creates an empty result when none exists, so a token can be attached even to an error-only
     * response.
     */
    public void setToken(String token) {
        if (result == null) {
            result = new Result();
        }
        result.token = token;
    }

    public long getStartDateSeconds() {
        return (result != null) ? result.startDate : 0;
    }

    public long getEndDateSeconds() {
        return (result != null) ? result.endDate : 0;
    }

    /**
     * Null when no start date is known.
     */
    public Date getStartDate() {
        // Zero or negative seconds mean no date. Seconds are multiplied by 1000 for Date, so
        // 1500000000 becomes 1500000000000 ms.
        return (getStartDateSeconds() > 0) ? new Date(getStartDateSeconds() * 1000) : null;
    }

    /**
     * Null when no end date is known.
     */
    public Date getEndDate() {
        return (getEndDateSeconds() > 0) ? new Date(getEndDateSeconds() * 1000) : null;
    }

    public boolean isValid() {
        // Status is compared ignoring case, and a null status never matches.
        return STATUS_VALID.equalsIgnoreCase(getStatus()) && isWithinDates(new Date());
    }

    /**
     * A preview subscription counts while the current time lies between its start and end dates.
     */
    public boolean isWithinGracePeriod() {
        // Same test as isValid: the status must match and the current time must lie within the
        // dates.
        return isValid();
    }

    public boolean isIssueIncludedInSubscription(Date issueDate) {
        return issueDate != null && isWithinDates(issueDate);
    }

    public boolean isPriorToStartDate(Date issueDate) {
        Date startDate = getStartDate();
        return issueDate != null && startDate != null && issueDate.before(startDate);
    }

    private boolean isWithinDates(Date date) {
        Date startDate = getStartDate();
        Date endDate = getEndDate();
        // Both bounds are inclusive. Without an end date no date is within. Without a start date,
        // only the end date limits.
        return endDate != null && !date.after(endDate) && (startDate == null || !date.before(startDate));
    }

    /**
     * Fills the fields this response lacks from an earlier response; the earlier one may be null.
     */
    public void merge(SubscriptionResponse other) {
        // Only the other response's result is used; its error is never copied.
        if (other == null || other.result == null) {
            return;
        }
        if (result == null) {
            result = new Result();
        }
        if (TextUtils.isEmpty(result.status)) {
            result.status = other.result.status;
        }
        // Zero or negative dates count as missing, matching getStartDate and getEndDate.
        if (result.startDate <= 0) {
            result.startDate = other.result.startDate;
        }
        if (result.endDate <= 0) {
            result.endDate = other.result.endDate;
        }
        if (TextUtils.isEmpty(result.token)) {
            result.token = other.result.token;
        }
    }

    public String getErrorMessage() {
        return (error != null) ? error.message : null;
    }

    public String getErrorTitle() {
        return (error != null) ? error.title : null;
    }
}

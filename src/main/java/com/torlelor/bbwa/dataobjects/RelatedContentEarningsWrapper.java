package com.torlelor.bbwa.dataobjects;

public class RelatedContentEarningsWrapper {
    private RelatedContentEarnings earnings;

    /**
     * Return earnings or null if earnings is not available
     */
    public RelatedContentEarnings getRelatedContentEarnings() {
        // May be null when the payload had no earnings.
        return earnings;
    }
}

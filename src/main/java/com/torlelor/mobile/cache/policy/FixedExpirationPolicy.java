package com.torlelor.mobile.cache.policy;

/**
 * Simple policy that expires at a fixed point in time.
 */
public class FixedExpirationPolicy extends ExpirationPolicy {
    private static final long serialVersionUID = -7259544625758724113L;
    private long mExpirationTime;

    public FixedExpirationPolicy(long expirationTime) {
        mExpirationTime = expirationTime;
    }

    @Override
    public boolean hasExpired() {
        // Expires only once the current time passes the stored instant; at exactly mExpirationTime
        // the item is still valid.
        return System.currentTimeMillis() > mExpirationTime;
    }
}

package com.torlelor.mobile.cache.policy;

/**
 * Expiration policy that invalidates the cache after a certain amount of time after the last
 * time it was touched.
 *
 */
public class ExpirationSinceLastTouchedPolicy extends ExpirationPolicy {
    private static final long serialVersionUID = -4023514606984839821L;
    private long mDuration;

    /**
     * The duration is in milliseconds and is compared against the wall clock, so changes to the
     * system time shift expiry.
     */
    public ExpirationSinceLastTouchedPolicy(long durationInMillis) {
        mDuration = durationInMillis;
    }

    @Override
    public boolean hasExpired() {
        // Strictly greater, so an item touched exactly mDuration milliseconds ago has not yet
        // expired; with no prior touch this is measured from zero.
        return System.currentTimeMillis() - getLastTouchedTime() > mDuration;
    }
}

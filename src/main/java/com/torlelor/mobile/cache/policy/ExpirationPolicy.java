package com.torlelor.mobile.cache.policy;

/**
 * Abstract expiration policy that handles setting the 'last touched' time.
 */
public abstract class ExpirationPolicy  implements ICacheExpirationPolicy {
    private static final long serialVersionUID = 4066029604352164445L;
    private long mLastTouchedTime;

    /**
     * Stays 0 until touch() is first called, so a never-touched item counts from the epoch.
     */
    public long getLastTouchedTime() {
        return mLastTouchedTime;
    }

    @Override
    public void touch() {
        mLastTouchedTime = System.currentTimeMillis();
    }
}

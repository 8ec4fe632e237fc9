/*
 * Expiration policy for items that should stay indefinitely: hasExpired always returns false and
 * touch does nothing.
 */
package com.torlelor.mobile.cache.policy;

/**
 * Implementation of {@link ICacheExpirationPolicy} that never expires.
 */
public class KeepForeverExpirationPolicy implements ICacheExpirationPolicy {
    private static final long serialVersionUID = 8284411491589194868L;

    @Override
    public boolean hasExpired() {
        return false;
    }

    @Override
    public void touch() {
    }
}

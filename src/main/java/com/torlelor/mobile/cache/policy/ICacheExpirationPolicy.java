package com.torlelor.mobile.cache.policy;

import java.io.Serializable;

/**
 * Interface for determining the expiration of a cache item. In order to support
 * persist and reload.
 */
public interface ICacheExpirationPolicy extends Serializable {
    /**
     * Returns true if a cache item should be invalidated.
     */
    boolean hasExpired();
    /**
     * Called to 'touch' the item to track access time.
     */
    void touch();
}

package com.torlelor.mobile.cache;

import com.torlelor.mobile.cache.policy.ICacheExpirationPolicy;

/**
 * Keys given to these methods are relative; implementations may add a namespace prefix.
 */
public interface ICache<T> {

    /**
     * Gets an item from the cache. Will evict items from the cache that have expired. Touches the
     * expiration policy as a side effect.
     */
    public T get(String cacheKey);

    /**
     * Checks for resource existence in cache without updating the time stamp to reflect hit.
     * 
     * @param cacheKey
     * @return true if key exists, false otherwise
     */
    public boolean contains(String cacheKey);

    /**
     * Replaces any existing entry under the same key, together with its policy.
     */
    public void put(String cacheKey, T objectToCache, ICacheExpirationPolicy expirationPolicy);

    public void putWithFixedExpiration(String cacheKey, T objectToCache,
            long cacheExpirationInMillis);

    public void putWithExpirationAfterTouched(String cacheKey, T objectToCache, long timeToLive);

    public void putWithExpirationAfterCurrentTime(String cacheKey, T objectToCache, long timeToLive);

    /**
     * The entry stays until remove() is called or the store drops it.
     */
    public void putForever(String cacheKey, T objectToCache);

    public void remove(String cacheKey);
}

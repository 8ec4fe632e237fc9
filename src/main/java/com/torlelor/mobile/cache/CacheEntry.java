/*
 * Holds one cache record: the full store key, which Cache builds by adding its prefix, the cached
 * value and the policy that decides when the value expires.
 */
package com.torlelor.mobile.cache;

import com.torlelor.mobile.cache.policy.ICacheExpirationPolicy;

public class CacheEntry<T> {
    private String mKey;
    private T mValue;
    private ICacheExpirationPolicy mExpirationPolicy;

    public CacheEntry(String key, T value, ICacheExpirationPolicy expirationPolicy) {
        mKey = key;
        mValue = value;
        mExpirationPolicy = expirationPolicy;
    }

    public String getKey() {
        return mKey;
    }

    public T getValue() {
        return mValue;
    }

    public ICacheExpirationPolicy getExpirationPolicy() {
        return mExpirationPolicy;
    }
}

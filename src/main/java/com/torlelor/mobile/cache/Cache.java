package com.torlelor.mobile.cache;

import com.torlelor.mobile.cache.policy.ExpirationAfterCurrentTimePolicy;
import com.torlelor.mobile.cache.policy.ExpirationSinceLastTouchedPolicy;
import com.torlelor.mobile.cache.policy.FixedExpirationPolicy;
import com.torlelor.mobile.cache.policy.ICacheExpirationPolicy;
import com.torlelor.mobile.cache.policy.KeepForeverExpirationPolicy;
import com.torlelor.mobile.command.ICommand;
import com.torlelor.mobile.command.ICommandQueuer;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys are stored under mKeyPrefix + cacheKey, so several caches can share one store without their
 * keys colliding.
 */
public class Cache<T> implements ICache<T> {

    protected final ICacheStore<T> mCacheStore;
    protected final String mKeyPrefix;
    protected final ICommandQueuer mBackgroundQueuer;
    private final Map<String, Object> mPendingTouches = new HashMap<String, Object>();

    public Cache(String keyPrefix, ICacheStore<T> cacheStore, ICommandQueuer backgroundQueuer) {
        mCacheStore = cacheStore;
        mKeyPrefix = keyPrefix;
        mBackgroundQueuer = backgroundQueuer;
    }

    /**
     * Gets an item from the cache. Will evict items from the cache that have expired. Touches the
     * expiration policy as a side effect.
     */
    @Override
    public T get(String cacheKey) {
        // The prefix is added here. Passing an already prefixed key would prefix it twice and
        // miss.
        final CacheEntry<T> cacheEntry = mCacheStore.get((mKeyPrefix + cacheKey));
        return ((cacheEntry != null) ? (getOrExpireEntry(cacheEntry)) : null);
    }

    /**
     * Return null if the entry has expired, otherwise touch the expiration policy and return the
     * value. NOTE: We need to remove the expired item from the cache as well as return null.
     */
    protected T getOrExpireEntry(final CacheEntry<T> cacheEntry) {
        final ICacheExpirationPolicy expirationPolicy = cacheEntry.getExpirationPolicy();
        // An expired entry reads as a miss at once, but its removal is queued, so contains() on
        // the raw store may still see it until the queue runs.
        if (expirationPolicy.hasExpired()) {
            // Eviction runs on the background queue so that get() does not wait on store writes.
            mBackgroundQueuer.enqueue(new ICommand() {
                @Override
                public void process() {
                    mCacheStore.remove(cacheEntry.getKey());
                }
            });
            return null;
        }
        // The touch and write-back run later on the queue. They are skipped if a put or remove
        // of this key was made in between, so this entry cannot overwrite newer data.
        final Object touch = new Object();
        synchronized (mPendingTouches) {
            mPendingTouches.put(cacheEntry.getKey(), touch);
        }
        mBackgroundQueuer.enqueue(new ICommand() {
            @Override
            public void process() {
                synchronized (mPendingTouches) {
                    if (mPendingTouches.get(cacheEntry.getKey()) != touch) {
                        return;
                    }
                    mPendingTouches.remove(cacheEntry.getKey());
                    expirationPolicy.touch();
                    // The entry is written back because the touched policy state lives in the
                    // stored entry, not only in this object.
                    mCacheStore.put(cacheEntry);
                }
            }
        });
        return cacheEntry.getValue();
    }

    /**
     * Checks for resource existence in cache without updating the time stamp to reflect hit.
     * 
     * @param cacheKey
     * @return true if key exists, false otherwise
     */
    @Override
    public boolean contains(String cacheKey) {
        // Does not touch or evict. Whether expiry is checked depends on the store;
        // GenericCacheStore checks it.
        return mCacheStore.contains((mKeyPrefix + cacheKey));
    }

    @Override
    public void put(String cacheKey, T objectToCache, ICacheExpirationPolicy expirationPolicy) {
        synchronized (mPendingTouches) {
            mPendingTouches.remove(mKeyPrefix + cacheKey);
            mCacheStore.put(new CacheEntry<T>((mKeyPrefix + cacheKey), objectToCache,
                    expirationPolicy));
        }
    }

    @Override
    public void putWithFixedExpiration(String cacheKey, T objectToCache,
            long cacheExpirationInMillis) {

        // The expiry value is passed through as given; the policy decides how it is read.
        put(cacheKey, objectToCache, new FixedExpirationPolicy(cacheExpirationInMillis));
    }

    @Override
    public void putWithExpirationAfterTouched(String cacheKey, T objectToCache,
            long timeToLive) {
        put(cacheKey, objectToCache, new ExpirationSinceLastTouchedPolicy(timeToLive));

    }

    @Override
    public void putWithExpirationAfterCurrentTime(String cacheKey, T objectToCache,
            long timeToLive) {
        put(cacheKey, objectToCache, new ExpirationAfterCurrentTimePolicy(timeToLive));

    }

    @Override
    public void putForever(String cacheKey, T objectToCache) {
        put(cacheKey, objectToCache, new KeepForeverExpirationPolicy());
    }

    @Override
    public void remove(String cacheKey) {
        synchronized (mPendingTouches) {
            mPendingTouches.remove(mKeyPrefix + cacheKey);
            mCacheStore.remove((mKeyPrefix + cacheKey));
        }
    }
}

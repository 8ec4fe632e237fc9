/*
 * Keeps typed cache entries in a byte-oriented persistence layer. Put encodes the value with the
 * given formatter and the policy with Java serialization, and get reverses both. An entry whose
 * value or policy cannot be decoded is deleted from persistence and reported as a miss, so callers
 * only receive complete entries. Contains reads just the policy bytes and answers false for
 * expired or unreadable entries, but it does not delete them.
 */
package com.torlelor.mobile.cache.generic;

import com.torlelor.mobile.cache.CacheEntry;
import com.torlelor.mobile.cache.ICacheStore;
import com.torlelor.mobile.cache.ICacheValueFormatter;
import com.torlelor.mobile.cache.policy.ICacheExpirationPolicy;
import com.torlelor.mobile.logging.ILogger;

public class GenericCacheStore<T> implements ICacheStore<T> {

    private final ICacheValueFormatter<T> mFormatter;
    private final IGenericCachePersistenceLayer mCachePersistance;
    private final Serializer<ICacheExpirationPolicy> mPolicySerializer;
    private final ILogger mLogger;
    
    public GenericCacheStore(ICacheValueFormatter<T> formatter, IGenericCachePersistenceLayer cachePersistence, ILogger logger) {
        mFormatter = formatter;
        mCachePersistance = cachePersistence;
        mPolicySerializer = new Serializer<ICacheExpirationPolicy>(logger);
        mLogger = logger;
    }

    @Override
    public void put(CacheEntry<T> cacheEntry) {
        // Serializer returns null when serialization fails, so null policy bytes can be stored; a
        // later get then fails to decode them and drops the entry.
        mCachePersistance.put(cacheEntry.getKey(), mFormatter.toCacheValue(cacheEntry.getValue()), mPolicySerializer.toBytes(cacheEntry.getExpirationPolicy()));
        

    }

    @Override
    public CacheEntry<T> get(String cacheKey) {
        GenericCacheEntry entry = mCachePersistance.get(cacheKey);
        CacheEntry<T> result = null;
        if (entry != null) {
            T value = null;
            ICacheExpirationPolicy policy = null;
            try {
                value = mFormatter.fromCacheValue(entry.getValue());
                policy = mPolicySerializer.fromBytes(entry.getExpirationPolicy());
            }
            catch (Exception e) {
                mLogger.warn("Caught exception when deserializing cache entry: "+ e.getMessage());
            }
            
            // A value that decodes to null counts as unreadable, the same as one that threw.
            if (value != null && policy != null) {
                result = new CacheEntry<T>(entry.getKey(), value, policy);
            }
            else {
                // Unreadable entry: drop it and treat it as a cache miss.
                remove(entry.getKey());
            }
                
        }
        
        return result;
    }

    @Override
    public void remove(String cacheKey) {
        mCachePersistance.remove(cacheKey);
    }

    @Override
    public boolean contains(String cacheKey) {
        // Only the policy bytes are fetched, so the value is never decoded here.
        byte[] entryExpirationBytes = mCachePersistance.getExpirationBytes(cacheKey);
        boolean result = false;
        if (entryExpirationBytes != null) {
            ICacheExpirationPolicy policy = null;
            
            try {
                policy = mPolicySerializer.fromBytes(entryExpirationBytes);
            }
            catch (Exception e) {
                mLogger.warn("Caught exception when deserializing cache policy: "+ e.getMessage());
                
            }
            
            if (policy != null) {
                // An expired entry gives false here but stays stored; only Cache.get queues its
                // removal.
                result = !policy.hasExpired();
            }
        }
        return result;
    }

   
}

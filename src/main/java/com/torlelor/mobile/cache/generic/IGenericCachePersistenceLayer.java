/*
 * Byte-level storage behind GenericCacheStore; getExpirationBytes lets contains skip loading the
 * value.
 */
package com.torlelor.mobile.cache.generic;

public interface IGenericCachePersistenceLayer {
    public void put(String key, byte[] value, byte[] expirationPolicy);
    public GenericCacheEntry get(String key);
    public void remove(String key);
    public byte[] getExpirationBytes(String key);
}

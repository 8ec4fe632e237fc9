/*
 * Converts cached values to bytes and back; decoding may throw.
 */
package com.torlelor.mobile.cache;

public interface ICacheValueFormatter<T> {

    public byte[] toCacheValue(T objectToCache);

    public T fromCacheValue(byte[] cachedObjectAsBytes) throws Exception;
}

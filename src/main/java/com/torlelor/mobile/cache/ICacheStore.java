/*
 * Storage contract that Cache calls with full, prefixed keys and whole entries.
 */
package com.torlelor.mobile.cache;

public interface ICacheStore<T> {

	public void put(CacheEntry<T> cacheEntry);

	public CacheEntry<T> get(String cacheKey);

	public void remove(String cacheKey);

	public boolean contains(String cacheKey);
}

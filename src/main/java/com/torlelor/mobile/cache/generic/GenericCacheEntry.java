/*
 * Holds an entry in raw form as the persistence layer keeps it: the key, the formatted value bytes
 * and the serialized expiration policy bytes, which GenericCacheStore decodes.
 */
package com.torlelor.mobile.cache.generic;

public class GenericCacheEntry {

        private String mKey;
        private byte[] mValue;
        private byte[] mExpirationPolicy;
        
        public GenericCacheEntry(String key, byte[] value, byte[] expirationPolicy) {
            mKey = key;
            mValue = value;
            mExpirationPolicy = expirationPolicy;
        }
        
        public String getKey() {
            return mKey;
        }
        
        public byte[] getValue() {
            return mValue;
        }
        
        public byte[] getExpirationPolicy() {
            return mExpirationPolicy;
        }
}

/*
 * Formats any Serializable value with Java object serialization through Serializer. Encoding
 * failures give null bytes. Decoding gives null on I/O or missing-class errors and throws only
 * InvalidClassException; GenericCacheStore treats both outcomes as unreadable and removes the
 * entry.
 */
package com.torlelor.mobile.cache.generic;

import com.torlelor.mobile.cache.ICacheValueFormatter;
import com.torlelor.mobile.logging.ILogger;

import java.io.InvalidClassException;
import java.io.Serializable;

public class SerializableFormatter<T extends Serializable> implements ICacheValueFormatter<T> {

    private final Serializer<T> mSerializer; 
    
    public SerializableFormatter(ILogger logger) {
        mSerializer= new Serializer<T>(logger);
    }
    
    @Override
    public byte[] toCacheValue(T objectToCache) {
        return mSerializer.toBytes(objectToCache);
    }

    @Override
    public T fromCacheValue(byte[] cachedObjectAsBytes)
            throws InvalidClassException {
        return mSerializer.fromBytes(cachedObjectAsBytes);
    }

    

}

/*
 * Turns a Serializable object into bytes with ObjectOutputStream and back with ObjectInputStream,
 * logging most failures instead of throwing them.
 */
package com.torlelor.mobile.cache.generic;

import com.torlelor.mobile.logging.ILogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Serializer<T extends Serializable> {

    private final ILogger mLogger;

    public Serializer(ILogger logger) {
        mLogger = logger;
    }

    public byte[] toBytes(T objectToCache) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] objectAsBytes = null;
        try {
            final ObjectOutput out = new ObjectOutputStream(baos);

            out.writeObject(objectToCache);
            objectAsBytes = baos.toByteArray();
            out.close();
            baos.close();
        } catch (IOException e) {
            mLogger.error("IOException: Error serializing " + objectToCache.getClass()+ " "
                    + e.getMessage());

        }

        return objectAsBytes;
    }

    public T fromBytes(byte[] objectAsBytes) throws InvalidClassException {
        // A null array makes this constructor throw before the try block, so that exception
        // reaches the caller.
        final ByteArrayInputStream bais = new ByteArrayInputStream(objectAsBytes);
        T object = null;
        try {

            final ObjectInput in = new ObjectInputStream(bais);
            // After erasure the cast checks only Serializable, so a value of the wrong type fails
            // later, where the caller uses it.
            object = (T) in.readObject();
            in.close();
            bais.close();
        } catch (InvalidClassException e) {
            throw e;
        } catch (IOException e) {
            mLogger.error("IOException: Error deserializing object " + e.getMessage());
        } catch (ClassNotFoundException e) {
            mLogger.error("ClassNotFoundException: Error deserializing object " + e.getMessage());
        }

        return object;
    }
}

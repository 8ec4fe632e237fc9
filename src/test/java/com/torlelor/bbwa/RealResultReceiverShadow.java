package com.torlelor.bbwa;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * ResultReceiver as Android runs it: Robolectric's own shadow calls onReceiveResult on the sending
 * thread; this one runs the framework's send, which posts to the receiver's handler.
 */
@Implements(ResultReceiver.class)
public class RealResultReceiverShadow {
    /**
     * The ResultReceiver this shadow stands in for.
     */
    @RealObject
    private ResultReceiver realReceiver;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        // @Direct calls the framework's own send, not this shadow, so the call does not recurse
        // and the result is posted to the receiver's handler.
        reflector(Sender.class, realReceiver).send(resultCode, resultData);
    }

    @ForType(ResultReceiver.class)
    interface Sender {
        @Direct
        void send(int resultCode, Bundle resultData);
    }
}

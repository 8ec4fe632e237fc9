/*
 * Android bound service: each onBind call creates a new authenticator around this service and
 * returns that authenticator's binder to the caller.
 */
package com.torlelor.bbwa.login;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BloombergAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Return a BloombergAuthenticator binder
        BloombergAuthenticator authenticator = new BloombergAuthenticator(this);
        return authenticator.getIBinder();
    }
}

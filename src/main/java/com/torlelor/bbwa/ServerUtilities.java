package com.torlelor.bbwa;

import android.content.Context;

import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.webservices.WebServiceManager;
import com.google.android.gcm.GCMRegistrar;

import java.util.Random;

/**
 * Utilities for device and server communication for registering and unregistering
 * with Google Cloud Messaging Service.
 */
public class ServerUtilities {

    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();
    
    private static final String TAG = ServerUtilities.class.getSimpleName();

    /**
     * Register this account/device pair within the server.
     * 
     * @return whether the registration succeeded or not.
     */
    static boolean register(final Context context, final String regId) {
    	DebugUtils.Log.i(TAG,"Registering device (regId = " + regId + ")");
        // Jitter of 0 to 999 ms spreads retries across devices, for example a 2,500 ms first wait.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        
        // Once GCM returns a registration id, we need to register it in the
        // server. As the server might be down, we will retry it a couple
        // times.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
        	DebugUtils.Log.d(TAG,"Attempt #" + i + " to register");
            if (WebServiceManager.getInstance(context).sendGCMRegistrationUpdate(regId, true, "en-US")) {
                GCMRegistrar.setRegisteredOnServer(context, true);
                return true;
            }
            DebugUtils.Log.e(TAG,"Failed to register on attempt " + i);
            
            // No sleep after the last attempt.
            if (i == MAX_ATTEMPTS) {
            	break;
            }
            
            try {
            	DebugUtils.Log.d(TAG,"Sleeping for " + backoff + " ms before retry");
                Thread.sleep(backoff);
            } catch (InterruptedException e) {
                // Activity finished before we complete - exit.
            	DebugUtils.Log.d(TAG,"Thread interrupted: abort remaining retries!");
                // Restores the interrupt flag so callers can still see the cancellation.
                Thread.currentThread().interrupt();
                return false;
            }
            // increase backoff exponentially
            backoff *= 2;
        }

        return false;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    static void unregister(final Context context, final String regId) {
    	DebugUtils.Log.i(TAG,"unregistering device (regId = " + regId + ")");
    	// The server flag is cleared only if the server confirms; otherwise it stays set.
    	if (WebServiceManager.getInstance(context).sendGCMRegistrationUpdate(regId, false, "en-US")) {
    		GCMRegistrar.setRegisteredOnServer(context, false);
    	}
    }
}

// Stand-in for Firebase Instance ID (not served by any registry): only the members this app calls.
package com.google.firebase.iid;

import java.util.UUID;

/** Holds this install's instance token, created locally on first use. */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            // A random local id in this stub; the real getToken returns a server-issued token, or
            // null until one exists.
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}

// Stand-in for Play services Cast (not served by any registry): only the members this app calls.
package com.google.android.gms.cast.framework;

/**
 * isConnected is always false in this stub; the real Session reports whether its device is
 * connected.
 */
public abstract class Session {
    public boolean isConnected() {
        return false;
    }
}

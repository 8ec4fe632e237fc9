// Stand-in for Play services Cast (not served by any registry): only the members this app calls.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/** Tracks listeners; no cast device is ever found, so there is never a current session. */
public class SessionManager {
    private final List<SessionManagerListener<?>> listeners = new ArrayList<>();

    /**
     * Always null in this stub; the real manager returns the cast session that is connected.
     */
    public CastSession getCurrentCastSession() {
        return null;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }
}

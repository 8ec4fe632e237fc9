// Stand-in for the Conviva LivePass SDK (not served by any registry): only the members this app calls.
package com.conviva;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the open monitoring sessions by id. No Conviva server is reachable, so nothing is
 * reported.
 */
public final class LivePass {
    private static String customerKey;
    private static boolean traces;
    private static int nextSessionId;
    private static final Map<Integer, ConvivaContentInfo> sessions = new HashMap<>();

    private LivePass() {
    }

    public static synchronized void init(String key, Context context) throws Exception {
        if (key == null || context == null) {
            throw new IllegalArgumentException("LivePass.init needs a customer key and a context");
        }
        customerKey = key;
    }

    public static void toggleTraces(boolean on) {
        traces = on;
    }

    public static synchronized int createSession(Object streamer, ConvivaContentInfo contentInfo) throws Exception {
        if (customerKey == null) {
            throw new IllegalStateException("LivePass is not initialized");
        }
        if (contentInfo == null) {
            throw new IllegalArgumentException("contentInfo is null");
        }
        int id = nextSessionId++;
        sessions.put(id, contentInfo);
        return id;
    }

    public static synchronized void cleanupSession(int sessionId) {
        sessions.remove(sessionId);
    }
}

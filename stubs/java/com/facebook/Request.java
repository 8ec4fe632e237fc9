// Stand-in for the Facebook SDK (not served by any registry; one stand-in for the 3.x Session API and the 4.x LoginManager API): only the members this app calls.
package com.facebook;

import com.facebook.model.GraphUser;

/** A Graph API request (3.x API). Facebook cannot be reached, so every request ends in an error. */
public class Request {
    private final Session session;
    private final String graphPath;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(Session session, String graphPath) {
        this.session = session;
        this.graphPath = graphPath;
    }

    /**
     * Drops the callback; the SDK calls it on completion.
     */
    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, "me");
    }

    public static Response executeAndWait(Request request) {
        if (request.session == null || !request.session.isOpened()) {
            return new Response(null, new FacebookException("Session: no open session for " + request.graphPath));
        }
        return new Response(null, new FacebookException("Facebook cannot be reached: " + request.graphPath));
    }
}

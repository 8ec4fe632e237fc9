// Stand-in for the Facebook SDK (not served by any registry; one stand-in for the 3.x Session API and the 4.x LoginManager API): only the members this app calls.
package com.facebook;

/** The answer to a Graph API request (3.x API): a graph object or an error. */
public class Response {
    private final Object graphObject;
    private final FacebookException error;

    Response(Object graphObject, FacebookException error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }

    public final <T> T getGraphObjectAs(Class<T> graphObjectClass) {
        return graphObjectClass.isInstance(graphObject) ? graphObjectClass.cast(graphObject) : null;
    }
}

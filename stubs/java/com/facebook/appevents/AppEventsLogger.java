// Stand-in for the Facebook SDK (not served by any registry; one stand-in for the 3.x Session API and the 4.x LoginManager API): only the members this app calls.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

/** App event logging. Facebook cannot be reached here, so events are dropped. */
public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
    }
}

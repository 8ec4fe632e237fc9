// Stand-in for the Facebook SDK (not served by any registry; one stand-in for the 3.x Session API and the 4.x LoginManager API): only the members this app calls.
package com.facebook;

import android.content.Intent;

/** Routes activity results to the SDK's callbacks (4.x API). */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Drops every result, unlike the SDK.
                    return false;
                }
            };
        }
    }
}

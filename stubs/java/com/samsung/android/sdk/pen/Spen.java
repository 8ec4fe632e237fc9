// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/** The SDK entry point: this stand-in draws with plain Android views, so every pen feature is available. */
public class Spen {

    public static final int DEVICE_PEN = 0;

    private boolean initialized;

    public void initialize(Context context) throws SsdkUnsupportedException {
        // Only a null context fails in this stub; the real SDK throws on devices it does not
        // support.
        if (context == null) {
            throw new SsdkUnsupportedException("no context");
        }
        initialized = true;
    }

    public boolean isFeatureEnabled(int feature) {
        return feature == DEVICE_PEN;
    }
}

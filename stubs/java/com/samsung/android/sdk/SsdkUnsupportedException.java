// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}

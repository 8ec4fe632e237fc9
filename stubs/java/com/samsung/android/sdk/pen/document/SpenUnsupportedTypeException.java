// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.document;

public class SpenUnsupportedTypeException extends Exception {
    public SpenUnsupportedTypeException(String message) {
        super(message);
    }
}

// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.util;

import android.content.Context;

import java.util.HashMap;

/** Registers extra fonts for text boxes; this stand-in draws text with the system fonts only. */
public class SpenFont {
    public SpenFont(Context context, HashMap<String, String> fontMap) {
    }
}

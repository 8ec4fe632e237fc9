// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen;

public class SpenSettingTextInfo {
    public String font = "Roboto";
    public int color = 0xFF000000;
    public float size = 20;
}

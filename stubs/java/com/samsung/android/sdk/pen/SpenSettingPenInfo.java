// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen;

public class SpenSettingPenInfo {
    public String name = "com.samsung.android.sdk.pen.pen.preload.InkPen";
    public int color = 0xFF000000;
    public float size = 10;
}

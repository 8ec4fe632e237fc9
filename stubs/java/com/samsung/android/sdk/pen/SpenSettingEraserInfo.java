// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen;

public class SpenSettingEraserInfo {
    public float size = 20;
}

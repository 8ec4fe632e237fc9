// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.engine;

/** One item of a control's context menu. */
public class SpenContextMenuItemInfo {
    public int id;
    public String name;
    public boolean enable = true;
}

// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.engine;

/** A control opened on a selected object of the surface view; close() ends it. */
public class SpenControlBase {

    final SpenSurfaceView surfaceView;

    SpenControlBase(SpenSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void close() {
        surfaceView.closeControl();
    }

    public String getText(boolean selectedOnly) {
        return null;
    }

    public void appendText(String text) {
    }

    public void removeText() {
    }

    public void selectAllText() {
    }

    public int getTextCursorPosition() {
        return 0;
    }

    public void setTextCursorPosition(int position) {
    }
}

// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.settingui;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

/** A popup window shown below an anchor view. */
class SPenDropdownView {

    protected final View anchor;
    protected final PopupWindow window;

    SPenDropdownView(View anchor) {
        this.anchor = anchor;
        this.window = new PopupWindow(anchor.getContext());
        this.window.setOutsideTouchable(true);
    }

    public void setContentView(View root) {
        window.setContentView(root);
    }

    public void setBackgroundDrawable(Drawable background) {
        window.setBackgroundDrawable(background);
    }

    /** Prepares the window; subclasses place it with showAsDropDown. */
    public void show() {
        window.setTouchable(true);
    }

    public void dismiss() {
        window.dismiss();
    }

    protected int getScreenWidth() {
        return metrics().widthPixels;
    }

    protected float getDensity() {
        return metrics().density;
    }

    private DisplayMetrics metrics() {
        return anchor.getContext().getResources().getDisplayMetrics();
    }
}

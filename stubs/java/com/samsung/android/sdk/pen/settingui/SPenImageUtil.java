// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Loads the setting UI's images by name (from the app's drawables; none are bundled, so a
 * missing name gives null) and scales dp values by the density.
 */
class SPenImageUtil {

    /** Pixels per point: the display density. */
    public final float mOnePT;
    private final Context context;

    SPenImageUtil(Context context, String customImagePath, float density) {
        this.context = context;
        this.mOnePT = density;
    }

    public Drawable setDrawableImg(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    public Drawable setDrawableSelectImg(String defaultName, String pressName, String focusName) {
        StateListDrawable states = new StateListDrawable();
        Drawable pressed = setDrawableImg(pressName);
        Drawable focused = setDrawableImg(focusName);
        Drawable normal = setDrawableImg(defaultName);
        if (pressed != null) {
            states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        }
        if (focused != null) {
            states.addState(new int[] { android.R.attr.state_focused }, focused);
        }
        if (normal != null) {
            states.addState(new int[0], normal);
        }
        return states;
    }

    public int getIntValueAppliedDensity(float value) {
        return Math.round(value * mOnePT);
    }

    public boolean equalsFloat(float a, float b) {
        return Math.abs(a - b) < 0.0001f;
    }
}

package com.torlelor.bbwa.config;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * Check box preference, the counterpart of StyledSwitchPreference for layouts that use a check
 * box instead of a switch.
 */
public class StyledCheckBoxPreference extends CheckBoxPreference {

    /**
     * The preference inflater calls this constructor for entries declared in XML.
     */
    public StyledCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Saves SharedPreferences edits with apply where that method exists and with commit otherwise.
 */
package com.torlelor.android.util;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

/**
 * Dynamic reflection based utilities that allow calling of some newly introduced methods.
 */
public class ReflectionUtils {

    // apply dynamics
    static Method sApplyMethod = null;

    static {
        try {
            // Looked up once at class load; any failure leaves the field null, which selects
            // commit.
            sApplyMethod = SharedPreferences.Editor.class.getMethod("apply");
        }
        catch (Exception ex) {
            sApplyMethod = null;
        }
    }

    public static void commitOrApply(SharedPreferences.Editor editor) {
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
            }
            catch (Exception ex) {
                // If the reflective call throws, the edit is written synchronously with commit
                // instead.
                editor.commit();
            }
        }
        else {
            editor.commit();
        }
    }
}

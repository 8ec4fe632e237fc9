package com.torlelor.bbwa.app;

/**
 * Implement this interface in activities where you are showing dialog fragments
 */
public interface DialogFragmentDismissListener {
    /** Called when a dialog fragment is dismissed */
    void onDialogDismissed();
}

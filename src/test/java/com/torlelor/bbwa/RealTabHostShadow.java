package com.torlelor.bbwa;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * TabHost as Android runs it: Robolectric's own shadow keeps the tabs in a list of its own and
 * puts their indicators on the TabHost; with this one (and Spec) the framework's TabWidget and
 * tab switching run.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}

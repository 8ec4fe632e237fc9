/*
 * Reads the host app's identity from the app Context and its package manager, asking the platform
 * again on each call.
 */
package com.brarevio.internal.util.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brarevio.internal.core.SPXContext;

/** The host app's name, package, version and uid, as sent with ad requests. */
public class AppInfo {
    private final Context _ctx;

    public AppInfo(SPXContext context) {
        _ctx = context.getAppContext();
    }

    public String getAppName() {
        ApplicationInfo info = _ctx.getApplicationInfo();
        CharSequence label = info != null ? _ctx.getPackageManager().getApplicationLabel(info) : null;
        // Without an application label, the package name stands in.
        return label != null ? label.toString() : getPkgName();
    }

    public String getPkgName() {
        return _ctx.getPackageName();
    }

    public String getAppVersionName() {
        try {
            String name = _ctx.getPackageManager().getPackageInfo(_ctx.getPackageName(), 0).versionName;
            // A missing version name and a failed package lookup both give "", so callers never
            // get null here.
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getUid() {
        ApplicationInfo info = _ctx.getApplicationInfo();
        // The uid goes out as decimal text, e.g. 10123 becomes "10123".
        return info != null ? String.valueOf(info.uid) : "";
    }
}

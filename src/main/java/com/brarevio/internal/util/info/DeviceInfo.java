/*
 * Collects device facts for ad requests from platform services, the default locale, display
 * metrics and Build constants, each read fresh on every call. Location comes from the SPXContext's
 * location manager, with 0.0 when it knows none.
 */
package com.brarevio.internal.util.info;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.brarevio.internal.core.SPXContext;

import java.util.Locale;
import java.util.MissingResourceException;

/** Device facts sent with ad requests; connection types follow OpenRTB (0 unknown, 1 ethernet, 2 wifi, 3 cellular). */
public class DeviceInfo {
    private final SPXContext _spx;
    private final Context _ctx;

    public DeviceInfo(SPXContext context) {
        _spx = context;
        _ctx = context.getAppContext();
    }

    public String getCarrierId() {
        TelephonyManager tm = (TelephonyManager) _ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // The network operator string is taken as is; a missing telephony service or an empty
        // operator gives null.
        String operator = tm != null ? tm.getNetworkOperator() : null;
        return operator == null || operator.isEmpty() ? null : operator;
    }

    public int getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) _ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            info = cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (SecurityException e) {
            // No ACCESS_NETWORK_STATE permission: the type stays unknown.
        }
        if (info == null) {
            return 0;
        }
        // E.g. an active Wi-Fi network gives 2; any other type, such as Bluetooth or VPN, counts
        // as unknown and gives 0.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                return 3;
            default:
                return 0;
        }
    }

    public String getCountryCode() {
        try {
            // Three-letter country code, e.g. "USA"; a locale whose country has no three-letter
            // code falls back to its two-letter one, which may be empty.
            return Locale.getDefault().getISO3Country();
        } catch (MissingResourceException e) {
            return Locale.getDefault().getCountry();
        }
    }

    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public int getDeviceWidth() {
        DisplayMetrics metrics = _ctx.getResources().getDisplayMetrics();
        // Pixels of the current display metrics, so width and height swap when the orientation
        // changes.
        return metrics.widthPixels;
    }

    public int getDeviceHeight() {
        DisplayMetrics metrics = _ctx.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public String getDeviceMake() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceOs() {
        return "Android";
    }

    public String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public double getLatitude() {
        Location location = _spx.getLocationManager().getCurrentLocation();
        // No known location gives 0.0, which cannot be told apart from a real reading at 0
        // degrees.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        Location location = _spx.getLocationManager().getCurrentLocation();
        return location != null ? location.getLongitude() : 0.0;
    }
}

/*
 * Tracks the device's latest location by taking the provider's last known fix at construction,
 * then replacing it on each update from the system location service. The update limits come from
 * the shared settings, and the provider depends on which location permission is granted.
 * getCurrentLocation() returns null until a fix exists, or when permission, the service or
 * registration is unavailable.
 */
package com.brarevio.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.brarevio.internal.core.LocationManager;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.SPXLog;

@SuppressWarnings("FieldCanBeLocal")
public class DefaultLocationManager implements LocationManager, LocationListener {
    private final String TAG = DefaultLocationManager.class.getSimpleName();
    private SPXContext _ctx;
    private Location _location;

    public DefaultLocationManager(SPXContext context) {
        _ctx = context;
        // The defaults apply when the settings hold no value: at least 35000 ms and 100 metres
        // between updates.
        Long minimumWaitTimeInMilliSeconds = _ctx.getSettings().getLong("dlm.min_update_time", 35000);
        float minimumDistanceChanged = _ctx.getSettings().getFloat("dlm.min_update_distance", 100.0f);
        _location = null;
        String provider = null;
        // Coarse permission is checked first, so holding both permissions selects the network
        // provider. Fine permission alone selects the passive provider.
        if (checkPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            provider = android.location.LocationManager.NETWORK_PROVIDER;
        } else if (checkPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            provider = android.location.LocationManager.PASSIVE_PROVIDER;
        }
        if (provider != null) {
            android.location.LocationManager locationManager = (android.location.LocationManager)_ctx.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // A failure here is only logged. A last known fix read before the failure is kept,
                // but no updates are registered.
                try {
                    _location = locationManager.getLastKnownLocation(provider);
                    locationManager.requestLocationUpdates(provider, minimumWaitTimeInMilliSeconds, minimumDistanceChanged, this);
                } catch (Exception e) {
                    SPXLog.w(TAG, "Location not enabled.");
                }
            }
        } else {
            SPXLog.w(TAG, "Location permission not granted.");
        }
    }

    private boolean checkPermissions(String permission) {
        return _ctx.getAppContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Nullable
    @Override
    public Location getCurrentLocation() {
        return _location;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The location service calls this for each update that passes the time and distance
        // limits, and the newest fix replaces the old one.
        _location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}

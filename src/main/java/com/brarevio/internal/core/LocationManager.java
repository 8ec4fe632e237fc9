package com.brarevio.internal.core;

import android.location.Location;

/** Source of the device location sent with ad requests. */
public interface LocationManager {
    /** The latest known location, or null when none is known. */
    Location getCurrentLocation();
}

package core2.maz.com.core2.managers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class PermissionManager {

    /**
     * True when external storage may be written; otherwise asks for it with the given request
     * code and returns false, so the caller retries from onRequestPermissionsResult.
     */
    public static boolean isStoragePermissionGranted(Activity activity, int requestCode) {
        // When the permission is already granted, this returns true without asking.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        // Asks again on every call while denied. With "don't ask again" set, the result comes back
        // at once as denied.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }
}

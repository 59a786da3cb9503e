package helpers;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import config.AppConfig;

public final class PermissionHelper {

    private static PermissionCallback pending;

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return whether fine or coarse location is granted, or location is not denied for good
     * (never denied, or the system would still show a rationale)
     */
    public static boolean hasLocationAccess(Activity activity) {
        return isGranted(activity, ACCESS_FINE_LOCATION) || isGranted(activity, ACCESS_COARSE_LOCATION)
                || !AppConfig.getDeniedPermissions().contains(ACCESS_FINE_LOCATION)
                || activity.shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION);
    }

    /** Asks for the permission; ModuleActivity passes the answer to onRequestPermissionsResult. */
    public static void request(AppCompatActivity activity, String permission, PermissionCallback callback) {
        pending = callback;
        ActivityCompat.requestPermissions(activity, new String[] {permission}, 1);
    }

    public static void onRequestPermissionsResult(String[] permissions, int[] results) {
        PermissionCallback callback = pending;
        pending = null;
        if (callback == null) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted(permissions[i]);
            } else {
                AppConfig.addDeniedPermission(permissions[i]);
                callback.onDenied(permissions[i]);
            }
        }
    }
}

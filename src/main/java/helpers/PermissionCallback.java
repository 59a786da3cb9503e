package helpers;

/**
 * Answer to a runtime permission request made through PermissionHelper.
 */
public interface PermissionCallback {

    void onGranted(String permission);

    void onDenied(String permission);
}

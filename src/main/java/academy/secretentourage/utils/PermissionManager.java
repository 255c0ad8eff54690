package academy.secretentourage.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionManager {

    private static final String PREFS = "SE_ANDROID";

    public static final int CAMERA_PERMISSION_REQUEST = 100;
    public static final int AUDIO_PERMISSION_REQUEST = 101;
    public static final int STORAGE_PERMISSION_REQUEST = 103;

    public enum Permission {
        CAMERA(Manifest.permission.CAMERA),
        AUDIO(Manifest.permission.RECORD_AUDIO),
        READ_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
        WRITE_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        public String perm;

        Permission(String perm) {
            this.perm = perm;
        }
    }

    /**
     *  True for android above 5.1 (runtime permissions)
     * @return True if runtime permissions apply
     */
    private boolean hasRuntimePermissions() {
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Permission check for android 6.0 and up
     * @param permission Permission string
     * @param activity Current activity context
     * @return Permission check result
     */
    @TargetApi(Build.VERSION_CODES.M)
    private int checkSelfPermission(String permission, Activity activity) {
        return(ContextCompat.checkSelfPermission(activity, permission));
    }

    /**
     * Check if user has access to permission
     * @param permission Permission string
     * @param activity Current context
     * @return True if has perm false if not
     */
    public boolean hasPermission(String permission, Activity activity) {
        if (hasRuntimePermissions()) {
            return(checkSelfPermission(permission, activity) == PackageManager.PERMISSION_GRANTED);
        }
        return(true);
    }

    /**
     * Ask for a single permission
     * @param activity Current context
     * @param permission Permission string
     * @param requestID Results ID
     */
    public void askForSinglePermission(Activity activity, String permission, int requestID) {
        markAsAsked(permission);
        ActivityCompat.requestPermissions(activity, new String[] {permission}, requestID);
    }

    /**
     * Ask for multiple permission
     * @param activity Current context
     * @param permissions Array of permissions
     * @param requestID Request ID
     */
    public void askForPermissions(Activity activity, String[] permissions, int requestID) {
        for (String perm : permissions) {
            markAsAsked(perm);
        }
        ActivityCompat.requestPermissions(activity, permissions, requestID);
    }

    /**
     * Check if we should ask for permission
     * @param permission Permission string
     * @return True if we should, false if we shouldn't
     */
    public boolean shouldWeAsk(String permission) {
        SharedPreferences prefs = ApplicationData.getAppContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return(prefs.getBoolean(permission, true));
    }

    /**
     * Mark as asked for permission so we don't keep asking
     * @param permission Permission
     */
    public void markAsAsked(String permission) {
        // Mark as asked so we don't keep asking every single time
        SharedPreferences prefs = ApplicationData.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(permission, false);
        editor.apply();
    }
}

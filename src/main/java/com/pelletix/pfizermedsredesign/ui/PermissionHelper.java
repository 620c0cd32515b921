/*
 * Drives runtime permission requests and keeps their state in PreferenceStore. requestPermission
 * returns true at once when the permission is held. Otherwise it shows one of three things and
 * returns false: a rationale dialog whose OK starts the system request, a dialog linking to the
 * app's settings when a stored denied flag is set, or the system request itself. Dialog text is
 * picked by request code and dialog identifier. updatePermissionState and savePermissionState
 * mirror the current storage and camera grant state into preferences keyed by the permission name.
 */
package com.pelletix.pfizermedsredesign.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import com.pelletix.au.PfizerMeds.R;

public class PermissionHelper {

    /**
     * Request code 1 picks the camera strings, 2 the storage strings, and any other code the
     * default strings. An identifier other than "deny_dialog" or "go_to_setting_dialog" returns
     * null.
     */
    private static String getPermissionMessage(Activity activity, int requestCode, String dialogIdentifier) {

        String message = null;
        switch (requestCode) {
            case 1:
                if (dialogIdentifier.equals("deny_dialog")) {
                    message = activity.getString(R.string.permission_camera_alert);
                } else if (dialogIdentifier.equals("go_to_setting_dialog")) {
                    message = activity.getString(R.string.permission_camera_denied);
                }
                break;
            case 2:
                if (dialogIdentifier.equals("deny_dialog")) {
                    message = activity.getString(R.string.permission_storage_alert);
                } else if (dialogIdentifier.equals("go_to_setting_dialog")) {
                    message = activity.getString(R.string.permission_storage_denied);
                }
                break;
            default:
                if (dialogIdentifier.equals("deny_dialog")) {
                    message = activity.getString(R.string.permission_default_alert);
                } else if (dialogIdentifier.equals("go_to_setting_dialog")) {
                    message = activity.getString(R.string.permission_default_denied);
                }
                break;
        }
        return message;
    }

    private static void showPermissionSettingsDialog(final Activity activity, CharSequence message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.permission_title));
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.permission_go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's details page in system settings through a "package:" URI, where
                // the user can grant the permission by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
        builder.create().show();

    }

    private static void showPermissionRationale(Activity activity, String message, DialogInterface.OnClickListener clickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.permission_title));
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.ok), clickListener);
        builder.create().show();
    }

    public static boolean requestPermission(final Activity activity, final String permission, final int requestCode) {

        boolean hasPermission = (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
        if (hasPermission) {
            return true;
        }
        // The system asks for a rationale after an earlier denial that did not block further
        // prompts. OK then requests again, and the outcome arrives in the activity's
        // onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

            showPermissionRationale(activity, getPermissionMessage(activity, requestCode, "deny_dialog"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }
            });
        } else {
            // Without a rationale, the case is either a first request or a blocked one. The stored
            // denied flag separates the two and sends the blocked case to settings.
            if (wasPermissionDenied(permission)) {
                // The two-argument Html.fromHtml exists only from API 24; older APIs use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    showPermissionSettingsDialog(activity, Html.fromHtml(getPermissionMessage(activity, requestCode, "go_to_setting_dialog"), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    showPermissionSettingsDialog(activity, Html.fromHtml(getPermissionMessage(activity, requestCode, "go_to_setting_dialog")));
                }
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        }
        // False even after a prompt is shown, since the grant is only known once the result
        // arrives.
        return false;
    }

    /**
     * Only storage and camera have stored flags; any other permission reads as not denied and goes
     * to the system prompt.
     */
    private static boolean wasPermissionDenied(String permission) {
        boolean wasPermissionDenied;
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                wasPermissionDenied = (boolean) PreferenceStore.getPreference("has_storage_denied", false);
                break;
            case Manifest.permission.CAMERA:
                wasPermissionDenied = (boolean) PreferenceStore.getPreference("has_camera_denied", false);
                break;
            default:
                wasPermissionDenied = false;
                break;
        }
        return wasPermissionDenied;
    }


    /**
     * Compares each stored grant value with the live check and writes PERMISSION_GRANTED (0) or
     * PERMISSION_DENIED (-1) on a mismatch, returning true if either changed. A missing value
     * defaults to -1 and reads as not granted. So a never-saved denied permission changes nothing,
     * while a never-saved granted camera writes 0 and returns true.
     */
    public static boolean updatePermissionState(Context context) {
        boolean isAnyPermissionChanged = false;
        // The cast needs the preference to be stored as an int, which the writes below do.
        final boolean isStorageGranted = PackageManager.PERMISSION_GRANTED == (int) PreferenceStore.getPreference(Manifest.permission.WRITE_EXTERNAL_STORAGE, -1);
        boolean isCameraGranted = PackageManager.PERMISSION_GRANTED == (int) PreferenceStore.getPreference(Manifest.permission.CAMERA, -1);
        boolean isCurrentlyStorageGranted = false;
        int permissionState = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        isCurrentlyStorageGranted = permissionState == PackageManager.PERMISSION_GRANTED;
        if (isStorageGranted != isCurrentlyStorageGranted) {
            isAnyPermissionChanged = true;
            PreferenceStore.putPreference(Manifest.permission.WRITE_EXTERNAL_STORAGE, (isCurrentlyStorageGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED));
        }

        boolean isCurrentlyCameraGranted = false;
        permissionState = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA);
        isCurrentlyCameraGranted = permissionState == PackageManager.PERMISSION_GRANTED;

        if (isCameraGranted != isCurrentlyCameraGranted) {
            isAnyPermissionChanged = true;
            PreferenceStore.putPreference(Manifest.permission.CAMERA, (isCurrentlyCameraGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED));
        }
        return isAnyPermissionChanged;
    }

    /**
     * Does the same syncing as updatePermissionState without reporting whether anything changed.
     */
    public static void savePermissionState(Context context) {
        final boolean isStorageGranted = PackageManager.PERMISSION_GRANTED == (int) PreferenceStore.getPreference(Manifest.permission.WRITE_EXTERNAL_STORAGE, -1);
        final boolean isCameraGranted = PackageManager.PERMISSION_GRANTED == (int) PreferenceStore.getPreference(Manifest.permission.CAMERA, -1);
        boolean isCurrentlyStorageGranted = false;
        int permissionState = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        isCurrentlyStorageGranted = permissionState == PackageManager.PERMISSION_GRANTED;
        if (isStorageGranted != isCurrentlyStorageGranted) {
            PreferenceStore.putPreference(Manifest.permission.WRITE_EXTERNAL_STORAGE, (isCurrentlyStorageGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED));
        }

        boolean isCurrentlyCameraGranted = false;
        permissionState = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA);
        isCurrentlyCameraGranted = permissionState == PackageManager.PERMISSION_GRANTED;

        if (isCameraGranted != isCurrentlyCameraGranted) {
            PreferenceStore.putPreference(Manifest.permission.CAMERA, (isCurrentlyCameraGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED));
        }
    }
}

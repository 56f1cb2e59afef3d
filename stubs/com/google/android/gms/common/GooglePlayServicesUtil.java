// Stand-in for Google Play services' availability check: the device's Play services app is not
// rebuilt here. It is taken as available when its package is installed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            // This stub checks only that the package is installed, so it never returns
            // SERVICE_VERSION_UPDATE_REQUIRED or SERVICE_DISABLED, unlike the library, which also
            // checks the version and enabled state.
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String message;
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING: message = "Google Play services is missing."; break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: message = "Google Play services must be updated."; break;
            case ConnectionResult.SERVICE_DISABLED: message = "Google Play services must be enabled."; break;
            default: return null;
        }
        return new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).create();
    }
}

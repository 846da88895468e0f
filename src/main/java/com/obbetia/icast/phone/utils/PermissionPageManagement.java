/*
 * Sends the user from an activity to the system settings page of this app.
 */
package com.obbetia.icast.phone.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionPageManagement {
    /**
     * The request code the settings page returns with in onActivityResult.
     */
    public static final int REQUEST_CODE = 8090;

    /**
     * Opens the system page of this app's details, where its permissions are granted.
     */
    public static void goToSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the settings page at this one app instead of a list of all apps.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}

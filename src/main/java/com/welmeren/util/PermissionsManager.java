/*
 * A singleton that checks and requests Android runtime permissions. `requestPermissions` asks only
 * for the permissions not yet granted and tags the request with `PERMISISONS_REQUEST`, so the
 * activity can match the result callback to it.
 */
package com.welmeren.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionsManager {

    private static final String TAG = "PermissionsManager";

    public static final int PERMISISONS_REQUEST = 1000;

    private PermissionsManager() {

    }

    public static PermissionsManager getInstance() {
        // The holder class is loaded on first access, so the instance is created the first time
        // `getInstance` is called.
        return Loader.INSTANCE;
    }

    private static class Loader {
        static volatile PermissionsManager INSTANCE = new PermissionsManager();
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The check stops at the first permission not granted. An empty array returns true.
     */
    public boolean hasAllPermissions(Activity activity, String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (!hasPermission(activity, permissions[i])) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(Activity activity, String[] permissions) {
        ArrayList<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missingPermissions.add(permission);
            }
        }

        // The request is sent even when nothing is missing, in which case it carries an empty
        // array.
        ActivityCompat.requestPermissions(activity, missingPermissions.toArray(new String[missingPermissions.size()]), PERMISISONS_REQUEST);

    }


}

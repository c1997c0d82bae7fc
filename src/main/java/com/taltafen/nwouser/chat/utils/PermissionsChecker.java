/*
 * Wraps a Context so callers can check runtime permissions through
 * ContextCompat.checkSelfPermission.
 */
package com.taltafen.nwouser.chat.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether any of the given runtime permissions is not granted yet.
 */
public class PermissionsChecker {
    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context;
    }

    /**
     * Stops at the first denied permission. With no permissions passed, it returns false.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}

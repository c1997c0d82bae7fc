/*
 * Shows short or long toasts from string resource ids, using the application context so that no
 * activity is needed.
 */
package com.quickblox.sample.core.utils;

import android.widget.Toast;

import com.quickblox.sample.core.CoreApp;

public class Toaster {

    public static void shortToast(int text) {
        Toast.makeText(CoreApp.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(int text) {
        Toast.makeText(CoreApp.getInstance(), text, Toast.LENGTH_LONG).show();
    }
}

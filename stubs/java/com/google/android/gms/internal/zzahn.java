// Stand-in for com.google.android.gms.internal.zzahn (an obfuscated internal of an old Play-services build, in no
// public artifact): runOnUiThread runs the Runnable at once on the main thread (as Activity.runOnUiThread does),
// otherwise posts it to the main looper.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public class zzahn {

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }
}

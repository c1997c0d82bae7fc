// Stand-in for com.google.android.gms.internal.zzahn (an obfuscated internal of an old Play-services build, in no
// public artifact): runOnUiThread posts the Runnable to the main looper.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public class zzahn {

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

// Stand-in for the QuickBlox SDK's Performer (not served by any registry): a request whose result is already known;
// performAsync answers through the callback on the main looper.
package com.quickblox.core.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBEntityCallback;

public class Performer<T> {

    private final T result;

    public Performer(T result) {
        this.result = result;
    }

    public void performAsync(final QBEntityCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result, new Bundle());
            }
        });
    }
}

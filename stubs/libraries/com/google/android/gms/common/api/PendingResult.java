/* Stand-in for Google Play services (a host program that a phone has and this machine does not): written from the app's calls. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result that is handed to its callback on the main looper. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}

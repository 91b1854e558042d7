// Stand-in for Play services PendingResult: the result is ready at once; await returns it, a callback gets it posted to the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) { this.result = result; }

    /**
     * Returns at once; time and unit are ignored.
     */
    public R await(long time, TimeUnit unit) { return result; }

    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}

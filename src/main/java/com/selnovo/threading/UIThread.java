/*
 * Lazily created singleton that forwards runnables to a Handler on the main looper, so posted work
 * runs on the UI thread.
 */
package com.selnovo.threading;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler for UI Thread.
 */
public class UIThread implements MainThread {
    private static MainThread sMainThread;

    private Handler mHandler;

    private UIThread() {
        // Binding to the main looper lets code on any thread obtain this instance.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void post(Runnable runnable) {

        mHandler.post(runnable);
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMillisecond) {
        mHandler.postDelayed(runnable, delayMillisecond);
    }

    public static MainThread getInstance() {
        if (sMainThread == null)
            sMainThread = new UIThread();
        return sMainThread;
    }
}

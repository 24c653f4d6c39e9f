/*
 * Contract for running a Runnable on a thread, immediately or after a delay.
 */
package com.selnovo.threading;

/**
 * Main thread helper;
 */
public interface MainThread {
    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delayMillisecond);
}

/*
 * Progress callbacks: run with or without an int progress value, and setProgress.
 */
package com.selnovo.views;

public interface ICustomProgressView {
    public void run();
    public void setProgress(int progress);

    public void run(int progress);
}

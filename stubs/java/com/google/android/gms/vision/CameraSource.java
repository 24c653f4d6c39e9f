// Stand-in for Google Mobile Vision (play-services-vision): a camera that feeds frames to a
// Detector. There is no camera here: start(...) only marks the source as running (the preview
// surface stays blank), and the stand-in-only static showBarcodes(...) plays the part of holding
// codes in front of the lens: every running source hands its detector one Frame carrying them,
// on the caller's thread.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private static final List<CameraSource> RUNNING = new ArrayList<>();

    private final Detector<?> detector;
    private final int facing;
    private final Size previewSize;
    private final float fps;
    private final boolean autoFocus;

    private CameraSource(Builder builder) {
        this.detector = builder.detector;
        this.facing = builder.facing;
        this.previewSize = new Size(builder.width, builder.height);
        this.fps = builder.fps;
        this.autoFocus = builder.autoFocus;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (RUNNING) {
            if (!RUNNING.contains(this)) {
                RUNNING.add(this);
            }
        }
        return this;
    }

    public void stop() {
        synchronized (RUNNING) {
            RUNNING.remove(this);
        }
    }

    public void release() {
        stop();
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * Stand-in only: shows the given barcodes to every running camera (one frame each).
     */
    public static void showBarcodes(Barcode... barcodes) {
        List<CameraSource> running;
        synchronized (RUNNING) {
            running = new ArrayList<>(RUNNING);
        }
        Frame frame = new Frame.Builder().setBarcodes(barcodes).build();
        for (CameraSource source : running) {
            source.detector.receiveFrame(frame);
        }
    }

    public static class Builder {
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;
        private int width = 1024;
        private int height = 768;
        private float fps = 30.0f;
        private boolean autoFocus;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            this.fps = fps;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            this.autoFocus = autoFocusEnabled;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}

// Stand-in for Google Mobile Vision (play-services-vision): finds items of type T in Frames;
// receiveFrame passes what detect found on to the Processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private final Object processorLock = new Object();
    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        synchronized (processorLock) {
            if (processor == null) {
                throw new IllegalStateException("Detector processor must first be set with setProcessor in order to receive detection results.");
            }
            processor.receiveDetections(new Detections<>(items, isOperational()));
        }
    }

    public void setProcessor(Processor<T> processor) {
        synchronized (processorLock) {
            if (this.processor != null) {
                this.processor.release();
            }
            this.processor = processor;
        }
    }

    public void release() {
        synchronized (processorLock) {
            if (processor != null) {
                processor.release();
                processor = null;
            }
        }
    }

    /**
     * Stores the operational flag but gives no getter for it; the Vision API's Detections exposes
     * it through detectorIsOperational() and also carries frame metadata.
     */
    public static class Detections<T> {
        private final SparseArray<T> detectedItems;
        private final boolean operational;

        public Detections(SparseArray<T> detectedItems, boolean operational) {
            this.detectedItems = detectedItems;
            this.operational = operational;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }
}

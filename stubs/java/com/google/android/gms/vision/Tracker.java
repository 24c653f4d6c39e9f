// Stand-in for Google Mobile Vision (play-services-vision): follows one detected item through
// successive frames. Subclasses override the hooks they need.
package com.google.android.gms.vision;

public class Tracker<T> {

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}

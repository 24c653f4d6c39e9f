package com.selnovo.qrscanner;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Follows one QR code across camera frames: its graphic is shown on the overlay while the code is
 * seen and removed when it is lost.
 */
class QRGraphicTracker extends Tracker<Barcode> {

    private final GraphicOverlay<QRGraphic> overlay;
    private final QRGraphic graphic;

    QRGraphicTracker(GraphicOverlay<QRGraphic> overlay, QRGraphic graphic) {
        this.overlay = overlay;
        this.graphic = graphic;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        graphic.updateItem(item);
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
        overlay.add(graphic);
        graphic.updateItem(item);
    }

    /**
     * The code was not seen in the last frame; it may come back, so only its graphic goes.
     */
    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {
        overlay.remove(graphic);
    }

    @Override
    public void onDone() {
        overlay.remove(graphic);
    }
}

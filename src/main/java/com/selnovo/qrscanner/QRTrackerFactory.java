package com.selnovo.qrscanner;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Factory for creating a tracker and associated graphic to be associated with a new barcode.  The
 * multi-processor uses this factory to create barcode trackers as needed -- one for each barcode.
 */
class QRTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private GraphicOverlay<QRGraphic> mGraphicOverlay;

    QRTrackerFactory(GraphicOverlay<QRGraphic> barcodeGraphicOverlay) {
        mGraphicOverlay = barcodeGraphicOverlay;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        QRGraphic graphic = new QRGraphic(mGraphicOverlay);
        return new QRGraphicTracker(mGraphicOverlay, graphic);
    }
}

// Stand-in for Google Mobile Vision (play-services-vision): one picture handed to a Detector.
// Nothing here decodes pixels, so a frame also carries the barcodes that are in the picture
// (set with the stand-in-only Builder.setBarcodes); BarcodeDetector reports those.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Frame {
    private final Bitmap bitmap;
    private final List<Barcode> barcodes;

    private Frame(Bitmap bitmap, List<Barcode> barcodes) {
        this.bitmap = bitmap;
        this.barcodes = barcodes;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Stand-in only: the barcodes in the picture.
     */
    public List<Barcode> getBarcodes() {
        return barcodes;
    }

    public static class Builder {
        private Bitmap bitmap;
        private final List<Barcode> barcodes = new ArrayList<>();

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /**
         * Stand-in only: the barcodes that the picture shows.
         */
        public Builder setBarcodes(Barcode... barcodes) {
            this.barcodes.clear();
            this.barcodes.addAll(Arrays.asList(barcodes));
            return this;
        }

        public Frame build() {
            return new Frame(bitmap, Collections.unmodifiableList(new ArrayList<>(barcodes)));
        }
    }
}

// Stand-in for Google Mobile Vision (play-services-vision): one picture handed to a Detector.
// Nothing here decodes pixels, so a frame is described by the barcodes that are in the picture
// (stand-in-only Builder.setBarcodes); BarcodeDetector reports those.
package com.google.android.gms.vision;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Frame {
    private final List<Barcode> barcodes;

    private Frame(List<Barcode> barcodes) {
        this.barcodes = barcodes;
    }

    /**
     * Stand-in only: the barcodes in the picture.
     */
    public List<Barcode> getBarcodes() {
        return barcodes;
    }

    public static class Builder {
        private final List<Barcode> barcodes = new ArrayList<>();

        /**
         * Stand-in only: the barcodes that the picture shows.
         */
        public Builder setBarcodes(Barcode... barcodes) {
            this.barcodes.clear();
            this.barcodes.addAll(Arrays.asList(barcodes));
            return this;
        }

        public Frame build() {
            return new Frame(Collections.unmodifiableList(new ArrayList<>(barcodes)));
        }
    }
}

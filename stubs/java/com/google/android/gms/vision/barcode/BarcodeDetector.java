// Stand-in for Google Mobile Vision (play-services-vision): reports the barcodes that a Frame
// carries (see Frame), keeping only the formats asked for. The same raw value keeps the same id
// from frame to frame, so a MultiProcessor follows it with one Tracker.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.util.HashMap;
import java.util.Map;

public final class BarcodeDetector extends Detector<Barcode> {
    private final int formats;
    private final Map<String, Integer> ids = new HashMap<>();

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    public synchronized SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        for (Barcode barcode : frame.getBarcodes()) {
            if (formats != Barcode.ALL_FORMATS && (barcode.format & formats) == 0) {
                continue;
            }
            Integer id = ids.get(barcode.rawValue);
            if (id == null) {
                id = ids.size();
                ids.put(barcode.rawValue, id);
            }
            found.put(id, barcode);
        }
        return found;
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}

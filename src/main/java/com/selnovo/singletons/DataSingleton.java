/*
 * Keeps one lazily created, shared map of bitmaps keyed by string. setPdfBitmaps merges entries
 * into it, and getPdfBitmaps looks one up, returning null for unknown keys.
 */
package com.selnovo.singletons;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Use to store the global variables.
 */
public class DataSingleton {

    private static DataSingleton ourInstance;
    private Map<String,Bitmap> pdfBitmaps;

    private DataSingleton() {
    }

    public static DataSingleton getInstance() {
        if (ourInstance == null) {
            ourInstance = new DataSingleton();
        }
        return ourInstance;
    }

    public void setPdfBitmaps(Map<String, Bitmap> pdfBitmaps) {
        // A null argument is treated as empty, so the call only makes sure the map exists; putAll
        // replaces entries whose keys are already present.
        if (pdfBitmaps == null) {
            pdfBitmaps = new HashMap<>();
        }
        if (this.pdfBitmaps == null) {
            this.pdfBitmaps = new HashMap<>();
        }
        this.pdfBitmaps.putAll(pdfBitmaps);
    }

    public Bitmap getPdfBitmaps(String key) {

        if(pdfBitmaps ==null){
            pdfBitmaps = new HashMap<>();
        }

        return pdfBitmaps.get(key);
    }
}

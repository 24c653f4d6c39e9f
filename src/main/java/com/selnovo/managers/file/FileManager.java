/*
 * Builds paths inside the app-private hc_files directory, both for downloaded HCFile records and
 * for bitmaps saved as JPEG.
 */
package com.selnovo.managers.file;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;

import com.selnovo.models.HCFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager {

    public static File createFile(Context ctx, HCFile hcFile) {

        ContextWrapper cw = new ContextWrapper(ctx);

        File directory = cw.getDir("hc_files", Context.MODE_PRIVATE);

        if (!directory.exists()) {
            directory.mkdir();
        }

        // Only the path is built and stored as the record's uri; the file itself appears when a
        // stream is opened on it. A record named hc_file_report with extension pdf maps to
        // hc_file_report.pdf in this directory.
        File file = new File(directory, hcFile.getNameFile() + "." + hcFile.getExtension());
        hcFile.setUri(Uri.fromFile(file).getPath());

        return file;
    }

    public static String saveBitmapToFile(Context context, Bitmap bitmap, String fileName) {
        FileOutputStream outputStream = null;
        Uri uri = null;
        String pathFile = null;
        try {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("hc_files", Context.MODE_PRIVATE);

            if (!directory.exists()) {
                directory.mkdir();
            }

            File fileToSave = new File(directory, fileName);
            uri = Uri.fromFile(fileToSave);
            outputStream = new FileOutputStream(uri.getPath());
            // Always JPEG at quality 70, whatever extension fileName carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
            pathFile = uri.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when any step above threw, otherwise the absolute path of the saved image.
        return pathFile;
    }
}

/*
 * Streams the body of an HTTP GET for an HCFile's origin link to disk in 4096-byte chunks,
 * reporting whole-percent progress to an optional DataManager callback. DataManager.downloadFile
 * calls it on the thread doing the lookup and saves the record only after it returns.
 */
package com.selnovo.managers.file;

import android.content.Context;
import android.os.Environment;

import com.selnovo.models.HCFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HCDownloadManager {

    private Context ctx;
    /**
     * May be null, in which case progress is simply not reported.
     */
    private DataManager.OnHCFileCallback callback;

    public HCDownloadManager(Context ctx, DataManager.OnHCFileCallback callback) {
        this.ctx = ctx;
        this.callback = callback;
    }

    /**
     * Copies the response into the app-private file and also into SelnoVo/Media on external
     * storage. A non-200 response or a failed transfer throws, so DataManager records no file.
     */
    public void downloadFile(HCFile file) {
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;
        OutputStream outputStream2 = null;
        try {
            URL url = new URL(file.getOriginLink());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // A server that sends no length gives -1 here, which turns off progress reports
                // below but not the copy.
                int fileLength = urlConnection.getContentLength();
                inputStream = urlConnection.getInputStream();

                // Besides returning the target, this sets the record's uri, which DataManager
                // later stores.
                File hcFile = FileManager.createFile(ctx, file);
                outputStream = new FileOutputStream(hcFile);

                File folder = new File(Environment.getExternalStorageDirectory()
                        + File.separator + "SelnoVo" + File.separator + "Media");
                folder.mkdirs();

                File media = new File(folder, file.getNameFile() + "." + file.getExtension());

                // An existing file of the same name in the media folder is left as it is and gets
                // no second copy; outputStream2 then stays null.
                if (!media.exists()) {
                    if (media.createNewFile()) {
                        outputStream2 = new FileOutputStream(media);
                    }
                }

                byte buffer[] = new byte[4096];

                long total = 0;
                int count;

                while ((count = inputStream.read(buffer)) != -1) {
                    total += count;
                    if (fileLength > 0) {
                        // total is a long, so total * 100 can't overflow; for example 2048 of 8192
                        // bytes reports 25.
                        showProgress((int) (total * 100 / fileLength));
                    }
                    outputStream.write(buffer, 0, count);

                    if (outputStream2 != null) {
                        outputStream2.write(buffer, 0, count);
                    }
                }
            } else {
                throw new IOException("HTTP " + urlConnection.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping in an unchecked exception lets the failure reach DataManager.checkFile,
            // which turns it into a null result.
            throw new IllegalStateException(e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream2 != null) {
                    outputStream2.close();
                }
            } catch (IOException ignored) {
            }

            // Runs after the streams close, even when closing one of them failed.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private void showProgress(int progress) {
        if (callback != null) {
            callback.onPublishProgress(progress);
        }
    }
}

/*
 * Downloads the file at an intent's "url" extra into the folder named by its "path" extra, then
 * records where it was saved. IntentService runs onHandleIntent on its worker thread.
 * onHandleIntent reads both extras and passes non-empty URLs to downloadData. downloadData fetches
 * the URL with HTTP GET and streams it into a new file. It then stores the URL-to-path mapping
 * through AAH_Utils.savePath, so AAH_Utils.isVideoDownloaded reports true for that URL afterwards.
 */
package com.selnovo.autoplayvideos;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class AAH_DownloadService extends IntentService {

    public AAH_DownloadService() {
        super(AAH_DownloadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String folderPath = intent.getStringExtra("path");

        // A null or empty URL skips the download; the folder path is not checked here.
        if (!TextUtils.isEmpty(url)) {
            downloadData(url, folderPath);
        }

        stopSelf();
    }

    private boolean downloadData(String url, String path) {
        try {

            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdir();
            }

            // The file name is the current time in milliseconds plus .mp4, so a clock reading of
            // 1234 gives 1234.mp4.
            File mediaFile = new File(folder, (new Date().getTime()) + ".mp4");
            if (!mediaFile.exists()) {
                mediaFile.createNewFile();
            }

            URL downloadUrl = new URL(url);
            HttpURLConnection c = (HttpURLConnection) downloadUrl.openConnection();
            c.setRequestMethod("GET");
            c.connect();

            FileOutputStream fos = null;
            InputStream is = null;
            try {
                fos = new FileOutputStream(mediaFile);
                is = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len1);
                }
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } finally {
                        c.disconnect();
                    }
                }
            }

            // Reached only when the copy finished without an exception, so a failed download
            // stores no path for the URL.
            AAH_Utils.savePath(getApplicationContext(), url, mediaFile.getAbsolutePath());

            return true;

        } catch (Exception e) {
            return false;
        }
    }
}

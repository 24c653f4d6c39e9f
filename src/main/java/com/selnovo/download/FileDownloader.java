package com.selnovo.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.selnovo.presenters.interfaces.IDownloadFilePresenter;
import com.selnovo.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Implements downloading a file to external storage
 */
public class FileDownloader implements IDownloadFilePresenter {
    /**
     * onPreExecute builds a ProgressDialog from this, so it needs a context that can show dialogs.
     */
    Context context;

    public FileDownloader(Context mContext) {
        this.context = mContext;
    }


    /* Starts a new AsyncTask that downloads the file */
    @Override
    public void getDownloadFile(String url) {
        // Each call starts an independent task; only the first argument is read.
        new DownloadFileFromUrl().execute(url);
    }


    /**
     * Support class for downloading file from back end
     */
    public class DownloadFileFromUrl extends AsyncTask<String, String, String> {

        private String folder;
        private ProgressDialog progressDialog;

        /**
         * Before starting background thread toShow Progress Bar Dialog *
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable. showResult dismisses it after both success and failure.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Downloading file in background thread *
         */
        @Override
        protected String doInBackground(String... fileUrl) {
            int count;
            try {
                URL url = new URL(fileUrl[0]);
                URLConnection connection = url.openConnection();
                // The length read after connecting is -1 when unknown, and then no progress is
                // published.
                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                String fileName = CommonUtils.getFileNameFromPath(url.toString());

                folder = Environment.getExternalStorageDirectory() + File.separator + "SelnoVo" + File.separator + "Media/";
                File docFolder = new File(folder);
                if (!docFolder.exists()) {
                    docFolder.mkdirs();
                }
                File outputFile = new File(docFolder, fileName);
                // The trailing separator and canonical paths reject names that resolve elsewhere.
                // "../a.pdf" becomes .../SelnoVo/a.pdf, and "../Media2/x" cannot pass by
                // sharing the "Media" prefix.
                String folderPath = docFolder.getCanonicalPath() + File.separator;
                if (!outputFile.getCanonicalPath().startsWith(folderPath)) {
                    input.close();
                    throw new IOException("Invalid file name: " + fileName);
                }
                // Output stream
                OutputStream output = null;
                try {
                    output = new FileOutputStream(outputFile);

                    byte data[] = new byte[1024];
                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        if (lenghtOfFile > 0) {
                            // total is a long, so total * 100 cannot overflow. E.g. 512 of 2048 bytes
                            // publishes "25".
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                } finally {
                    // closing streams
                    if (output != null) {
                        output.close();
                    }
                    input.close();
                }
                return "Downloaded at: " + folder;
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                return "Something went wrong";
            }
        }

        /**
         * After completing background task Dismiss the progress dialog *
         */
        @Override
        protected void onPostExecute(String message) {
            showResult(message);
        }

        /**
         * Updating progress bar *
         */
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }

        protected void updateProgress(String... progress) {
            // Parses back the percentage string built in doInBackground.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        protected void showResult(String message) {
            progressDialog.dismiss();
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}

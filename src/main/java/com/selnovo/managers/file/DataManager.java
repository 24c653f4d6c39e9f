/*
 * Resolves a remote link to a local HCFile: a stored record is reused when its file still exists
 * on disk, otherwise the file is downloaded, described and saved to the database. getHCFileAsync
 * runs the same lookup on the application's executor and hands the result, or null on any
 * exception, to onSuccess, while HCDownloadManager reports progress through the same callback.
 */
package com.selnovo.managers.file;

import android.content.Context;

import com.selnovo.HCApplication;
import com.selnovo.models.HCFile;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class DataManager {

    private Context ctx;
    private OnHCFileCallback callback;

    public DataManager(Context ctx) {
        this.ctx = ctx;
    }

    public void getHCFileAsync(final String url, final OnHCFileCallback fileCallback) {
        this.callback = fileCallback;
        // The task runs on a separate instance carrying the callback, so downloadFile can pass it
        // to HCDownloadManager for progress reports; with a null callback nothing is looked up or
        // downloaded.
        final DataManager worker = new DataManager(ctx);
        worker.callback = fileCallback;
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                if (fileCallback != null) {
                    fileCallback.onSuccess(worker.checkFile(url));
                }
            }
        });
    }

    public HCFile getHCFile(String link) {
        return checkFile(link);
    }

    private HCFile checkFile(String link) {
        DataBaseManager dbManager = new DataBaseManager(ctx);
        HCFile file = dbManager.findFile(link);
        try {
            // A record whose file was deleted from disk causes a fresh download under the same
            // link.
            if (file == null || !(new File(file.getUri()).exists())) {
                file = downloadFile(link);
            }
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    private HCFile downloadFile(String link) {
        HCFile file = new HCFile();
        file.setCreatedAt(System.currentTimeMillis());
        file.setOriginLink(link);
        file.setNameFile(getFileName(link));
        file.setParentFolder(getParentDirectory());
        file.setExtension(getFileExtension(link));
        HCDownloadManager downloadManager = new HCDownloadManager(ctx, callback);
        // Downloading comes before saving, so a failed transfer throws before any record is
        // inserted, and FileManager.createFile has already set the uri that gets saved.
        downloadManager.downloadFile(file);
        saveFileToDatabase(file);
        return file;
    }

    private String getFileName(String link) {
        // For example, a link ending in /docs/report.pdf gives the name hc_file_report and, from
        // getFileExtension, the extension pdf.
        return "hc_file_" + FilenameUtils.getBaseName(link);
    }

    private String getFileExtension(String link) {
        return FilenameUtils.getExtension(link);
    }

    private String getParentDirectory() {
        return "documents";
    }

    private void saveFileToDatabase(HCFile file) {
        DataBaseManager dbManager = new DataBaseManager(ctx);
        dbManager.insertNewFile(file);
        dbManager.closeRealm();
    }

    public interface OnHCFileCallback {
        void onSuccess(HCFile file);

        void onFailure();

        void onPublishProgress(int progress);
    }
}

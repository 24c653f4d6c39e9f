/*
 * Downloads the banner image named in the app-wide banner map into the media cache, then shows it
 * in a GifDecoderView as an animated stream or a decoded bitmap. One shared BannerDownloader holds
 * the current view, the callback and the loading flag, and each DownloadBannerTask reads them when
 * it finishes. Callers get a task from startDownloadingFile, execute it themselves, and call
 * release when the view goes away so that a late result touches nothing.
 */
package com.selnovo.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.selnovo.singletons.AppSingleton;
import com.selnovo.ui.GifDecoderView;
import com.selnovo.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads the banner image and shows it in the banner view
 */
public class BannerDownloader {
    /**
     * Shared by every task and set true only while doInBackground runs, so startDownloadingFile
     * refuses a new task only once an earlier one is working in the background.
     */
    private boolean isLoading = false;
    private static BannerDownloader mInstance = null;
    private IBannerDownloadCallback mCallback;
    private GifDecoderView bannerView;

    private BannerDownloader() {
    }

    /**
     * The view and callback are replaced even when null is returned, so a download already running
     * reports to the most recent caller. The returned task is not started here.
     */
    public DownloadBannerTask startDownloadingFile(Context mContext, GifDecoderView bannerView, IBannerDownloadCallback callback) {
        this.mCallback = callback;
        this.bannerView = bannerView;

        return isLoading ? null : new DownloadBannerTask(mContext);
    }

    /**
     * With these cleared, showBanner returns early, so a task that finishes after the screen is
     * gone neither touches the view nor calls back.
     */
    public void release() {
        mCallback = null;
        bannerView = null;
    }

    public static synchronized BannerDownloader getInstance() {
        if (mInstance == null) {
            mInstance = new BannerDownloader();
        }

        return mInstance;
    }

    /**
     * As an inner class it reads the outer view, callback and flag when it finishes, not copies
     * taken when it was created.
     */
    public class DownloadBannerTask extends AsyncTask<String, Void, Boolean> {
        private boolean isAnimationBanner = false;
        private String mFilename;
        private File mCacheFile;
        private long mFileSize;
        private InputStream inputStream;
        private Context mContext;
        private Map<String, String> mBannerObject;
        private Bitmap mBitmap;

        public DownloadBannerTask(Context mContext) {
            this.mContext = mContext;
            // The banner map is read once, at construction, and the URL later comes from its
            // BANNER_IMAGE entry; the f_url arguments are never read.
            this.mBannerObject = AppSingleton.getInstance().getBanner();
        }

        @Override
        protected Boolean doInBackground(String... f_url) {
            if (mBannerObject == null) {
                return false;
            }

            isLoading = true;

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                String sUrl = mBannerObject.get("BANNER_IMAGE");
                URL url = new URL(sUrl);
                Uri uri = Uri.parse(sUrl);

                if (TextUtils.isEmpty(mFilename)) {
                    // The cache file is named after the last path segment, so a URL ending in
                    // /img/top.gif is cached as top.gif, and another banner with the same last
                    // segment reuses that file.
                    mFilename = uri.getLastPathSegment().replace("/", "_");
                }

                connection = (HttpURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                input = new BufferedInputStream(connection.getInputStream());

                // Only an all-digit header is used. When it is missing, mFileSize stays 0, the
                // cache check below never matches, and the image is fetched again.
                String size = connection.getHeaderField("Content-Length");
                if (!TextUtils.isEmpty(size) && TextUtils.isDigitsOnly(size)) {
                    mFileSize = Long.parseLong(size);
                }

                byte data[] = new byte[8192];
                long total = 0;
                int count;

                // With a Content-Length of 20480 and a cached file of 20480 bytes, the task
                // returns true without writing, and the finally block still closes the opened
                // stream and disconnects.
                mCacheFile = new File(CommonUtils.checkMediaCache(), mFilename);
                // Skip the download when the cached file already has the full size
                if (mCacheFile.length() > 0 && mFileSize > 0 && mCacheFile.exists() && mCacheFile.length() == mFileSize) {
                    isLoading = false;

                    return true;
                }

                output = new BufferedOutputStream(new FileOutputStream(mCacheFile));

                while ((count = input.read(data)) > 0) {
                    total += count;

                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Any failure, including a malformed URL or an HTTP error while opening the
                // stream, clears the flag and returns false, so showBanner calls onDownloadFailed.
                isLoading = false;

                return false;
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }

            isLoading = false;

            return true;
        }

        /**
         * After completing background task shows the banner *
         */
        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            showBanner(isSuccessful);
        }

        protected void showBanner(Boolean result) {
            if (mCallback == null || bannerView == null) {
                return;
            }
            // A missing map hides the view. Otherwise any URL containing ".gif" is streamed to the
            // view for animation, and other images are decoded into a bitmap from the cached file.
            if (result) {
                if (mBannerObject == null) {
                    bannerView.setVisibility(View.GONE);
                } else {
                    isAnimationBanner = mBannerObject.get("BANNER_IMAGE").contains(".gif");
                    bannerView.setVisibility(View.VISIBLE);

                    File file = new File(CommonUtils.checkMediaCache(), mFilename);
                    try {
                        if (isAnimationBanner) {
                            inputStream = new FileInputStream(file);
                            bannerView.setStream(inputStream);
                        } else {
                            mBitmap = BitmapFactory.decodeFile(file.getPath());
                            bannerView.setImageBitmap(mBitmap);
                        }
                    } catch (FileNotFoundException e) {
                        mCallback.onDownloadFailed();
                    }

                    mCallback.onFinishedDownload(mBannerObject.get("BANNER_LINK"));
                }
            } else {
                mCallback.onDownloadFailed();
            }
        }
    }
}

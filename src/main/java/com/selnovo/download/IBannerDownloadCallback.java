package com.selnovo.download;

/**
 * Banner download callback interface
 */
public interface IBannerDownloadCallback {
    /**
     * Receives the banner's BANNER_LINK value after the image reaches the view.
     */
    void onFinishedDownload(String link);
    void onDownloadFailed();
}

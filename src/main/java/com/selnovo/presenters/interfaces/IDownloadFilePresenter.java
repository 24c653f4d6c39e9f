/*
 * Declares one call that fetches a download from a URL string.
 */
package com.selnovo.presenters.interfaces;

public interface IDownloadFilePresenter {
    void getDownloadFile(String url);
}

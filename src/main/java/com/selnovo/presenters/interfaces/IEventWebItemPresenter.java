/*
 * Declares web item presenter calls to load a URL and release.
 */
package com.selnovo.presenters.interfaces;

public interface IEventWebItemPresenter {
    public void getData(String url);
    void release();
}

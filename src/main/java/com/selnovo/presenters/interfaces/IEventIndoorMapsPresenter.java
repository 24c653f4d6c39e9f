/*
 * Declares the indoor maps presenter: load data and download a map from an image URL.
 */
package com.selnovo.presenters.interfaces;

public interface IEventIndoorMapsPresenter {
    void getData();

    void downloadMap(String imgUrl);
}

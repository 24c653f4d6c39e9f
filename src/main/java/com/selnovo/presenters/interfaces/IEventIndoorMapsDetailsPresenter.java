/*
 * Declares the indoor map details presenter: load one map by id, then release.
 */
package com.selnovo.presenters.interfaces;

public interface IEventIndoorMapsDetailsPresenter {
    void getData(String indoorMapId);

    void release();
}

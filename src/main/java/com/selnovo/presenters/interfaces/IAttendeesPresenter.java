/*
 * Declares the attendee list presenter: load, search, release, and return the color scheme string.
 */
package com.selnovo.presenters.interfaces;

public interface IAttendeesPresenter {
    void getData();

    void release();

    void searchData(String searchString);

    String getColorScheme();
}

/*
 * Declares the about dialog presenter's calls: contact request, theme fetch and release.
 */
package com.selnovo.presenters.interfaces;

public interface IAboutThisAppDialogPresenter {
    void postContactMeRequest();

    void release();

    void getAppTheme();
}

/*
 * Declares profile bio presenter calls to load config, post the profile and release.
 */
package com.selnovo.presenters.interfaces;

public interface IProfileBioPresenter {
    void release();

    void getConfig();

    void postUserProfile();
}

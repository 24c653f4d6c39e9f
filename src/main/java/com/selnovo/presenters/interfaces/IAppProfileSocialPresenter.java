/*
 * Declares profile social presenter calls; getFBUserPhoto returns a photo string for an id.
 */
package com.selnovo.presenters.interfaces;

public interface IAppProfileSocialPresenter {
    void updateUserProfile();

    String getFBUserPhoto(String fbId);

    void getAccess(String eventId, String userId);
}

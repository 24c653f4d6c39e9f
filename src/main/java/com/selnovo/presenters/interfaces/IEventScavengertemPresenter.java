/*
 * Declares the scavenger item presenter: load by id, report a completed hunt with a completion
 * listener, release.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.managers.net.FireBaseManager;

public interface IEventScavengertemPresenter {

    void getData(String itemId);

    void release();

    void completedScavengerHunt(String eventId, String userId, String itemId, FireBaseManager.OnCompletionListener onCompletionListener);
}

/*
 * Declares the notification presenter: load, mark read with a completion listener, discard, accept
 * contact swaps, release.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.managers.net.FireBaseManager;

public interface IEventNotificationPresenter {
    void getData();

    void release();

    void notificationRead(String id, FireBaseManager.OnCompletionListener onCompletionListener);

    void notificationDiscard(String id);

    void acceptContactSwap(String senderId, String notificationId);
}

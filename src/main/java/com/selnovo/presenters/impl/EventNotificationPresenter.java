/*
 * Runs the notification list of an event: it registers with EventDataWrapper for the event's
 * colour scheme and for notification list updates, and forwards both to the view. Accepting a
 * contact swap, discarding a notification and marking one as read each run as a task on the
 * application executor against Firebase. getData must be followed by release to remove both
 * registrations.
 */
package com.selnovo.presenters.impl;

import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.HCNotification;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.observers.INotificationObserver;
import com.selnovo.presenters.interfaces.IEventNotificationPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.views.IEventNotificationsView;

import java.util.List;

public class EventNotificationPresenter implements IConfigurationEventObserver, INotificationObserver,
    IEventNotificationPresenter
{
    public static final int REQUEST_CODE = 2005;
    private static final String TAG = "EventNotificationPresen";
    private IEventNotificationsView view;
    /**
     * Taken once from the profile when the presenter is created and used for every discard and
     * read; accepting a swap reads the profile id again when it runs.
     */
    private String currentUserId;

    public EventNotificationPresenter(IEventNotificationsView view)
    {
        this.view = view;
        currentUserId = AppSingleton.getInstance().getProfile().getUserId();
    }

    @Override
    public void getData()
    {
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        EventDataWrapper.getInstance().addNotificationObserver(this);
    }

    @Override
    public void release()
    {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        EventDataWrapper.getInstance().removeNotificationObserver(this);
    }

    /**
     * The notification id and the requesting user are passed to the executor task, which accepts
     * and then discards the notification.
     */
    @Override
    public void acceptContactSwap(String notificationId, String userId)
    {
        HCApplication.addTaskToExecutor(new AcceptContactSwapRunnable(notificationId, userId));
    }

    @Override
    public void notificationDiscard(String notification)
    {
        HCApplication.addTaskToExecutor(new DiscardNotification(notification));
    }
    /**
     * The caller's listener is handed through to Firebase unchanged and is called when the read
     * finishes.
     */
    @Override
    public void notificationRead(String notification, final FireBaseManager.OnCompletionListener completionListener){
        HCApplication.addTaskToExecutor(new ReadNotification(notification, completionListener));

    }

    @Override
    public void notifyUpdate(Event currentEvent)
    {
        if (currentEvent != null)
        {
            view.applyColorScheme(currentEvent.getColourScheme());
        }
    }

    /**
     * The whole list is passed to the view, and its size is logged.
     */
    @Override
    public void notifyUpdate(List<HCNotification> notification)
    {
        view.updateData(notification);
        Log.e(TAG, "notifyUpdate: "+notification.size() );
    }

    private class AcceptContactSwapRunnable implements Runnable
    {
        private String requesterId;
        private String notificationId;

        public AcceptContactSwapRunnable(String notificationId, String userId)
        {
            this.requesterId = userId;
            this.notificationId = notificationId;
        }

        @Override
        public void run()
        {
            // The discard is requested right away without waiting for the accept; the completion
            // listener requests it again once the accept completes.
            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            firebaseManager.acceptContactSwap(AppSingleton.getInstance().getProfile().getUserId(),
                requesterId, new OnCompletionListener(notificationId));
            firebaseManager.notificationDiscards(notificationId, currentUserId);
        }
    }

    private class DiscardNotification implements Runnable{
        private String notificationId;


        public DiscardNotification(String notificationId)
        {
            this.notificationId = notificationId;

        }

        /**
         * Removes the notification for currentUserId only.
         */
        @Override
        public void run()
        {
            FireBaseManager.getInstance()
                .notificationDiscards(notificationId, currentUserId);
        }


    }

    private class ReadNotification implements Runnable{
        private String notificationId;
        FireBaseManager.OnCompletionListener completionListener;
        public ReadNotification (String notificationId, FireBaseManager.OnCompletionListener completionListener){
            this.notificationId = notificationId;
            this.completionListener = completionListener;
        }

        @Override
        public void run()
        {
            FireBaseManager.getInstance().notificationRead(notificationId, currentUserId, completionListener);
        }
    }

    /**
     * On success the notification is discarded for currentUserId; an error changes nothing.
     */
    private class OnCompletionListener implements FireBaseManager.OnCompletionListener
    {
        private String notificationId;

        public OnCompletionListener(String notificationId)
        {
            this.notificationId = notificationId;
        }

        @Override
        public void onComplete()
        {
            FireBaseManager.getInstance().notificationDiscards(notificationId, currentUserId);
        }

        @Override
        public void onError(String error, String message)
        {

        }
    }
}

/*
 * Keeps the current user's notification list for the current event in step with Firebase and
 * pushes it to observers. startListening subscribes to discards, session ratings and session
 * attendees. The first non-null ratings result drops the ratings subscription and subscribes to
 * notifications, and every notifications result then subscribes to read markers. Notifications are
 * filtered using the discard ids, rated sessions and attendee map held at the moment they arrive,
 * then read markers set viewed flags, the unread count and sort order. addOrUpdateNotification
 * separately saves notifications to the local database on a background executor.
 */
package com.selnovo.managers.data.event;

import android.content.Context;
import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.comparators.NotificationComparator;
import com.selnovo.managers.file.DataBaseManager;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.HCNotification;
import com.selnovo.models.db.SessionRating;
import com.selnovo.observers.IEventDataObserver;
import com.selnovo.singletons.AppSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NotificationManager implements IEventDataManager {

    /**
     * Shared unread total, reset to 0 on every read-marker result and then set to the unread list
     * size when that result is non-null.
     */
    public static int unreadCount;
    private static final String TAG = "NotificationManager";
    private static final int NOTIFICATION_MESSAGE = 1001;
    private static final int NOTIFICATION_DISCARDS_MESSAGE = 1002;
    /**
     * Lazily created single instance; destroy sets it back to null.
     */
    private static NotificationManager sManager;
    /**
     * Stays null when no event was current at construction; then addOrUpdateNotification does
     * nothing and kept notifications get a null event id.
     */
    private String eventId;
    private String currentUserId;

    private Status currentStatus;
    /**
     * Ids of notifications the current user discarded; entries are only added while the instance
     * lives and are cleared in destroy.
     */
    private List<String> notificationDiscarded;
    /**
     * Ids of kept notifications without a read marker for the current user, rebuilt on each
     * read-marker result.
     */
    private List<String> unreadList;
    private List<IEventDataObserver> observers;
    private List<HCNotification> notifications;
    /**
     * Session ids the current user has already rated, rebuilt on each ratings result and used by
     * filterData.
     */
    private List<String> alreadyRatedList;
    /**
     * Session id mapped to a map keyed by attendee user id; null until the first attendee result,
     * and while null every SESSION MESSAGE notification is dropped.
     */
    private HashMap<String, HashMap<String, Boolean>> attendeeSessions;

    /**
     * Event and user are read once here, so a later change is only seen after destroy and a new
     * getInstance; the profile must already be set because its user id is read without a null
     * check.
     */
    private NotificationManager() {
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            this.eventId = AppSingleton.getInstance().getCurrentEvent().getEventId();
        }
        this.currentUserId = AppSingleton.getInstance().getProfile().getUserId();
        this.notificationDiscarded = new ArrayList<>();
        this.observers = new ArrayList<>();
        this.notifications = new ArrayList<>();
        this.alreadyRatedList = new ArrayList<>();
        this.unreadList = new ArrayList<>();
    }

    /**
     * Creates the instance on first call, with no locking.
     */
    public static NotificationManager getInstance() {
        if (sManager == null) {
            sManager = new NotificationManager();
        }
        return sManager;
    }

    /**
     * Skips subscribing when already WORKING, so repeated start calls add no duplicate listeners;
     * a fresh instance has a null status and starts.
     */
    @Override
    public void start() {
        if (currentStatus != Status.WORKING) {
            startListening();
        }
    }

    /**
     * Unsubscribes unconditionally, even if start was never called.
     */
    @Override
    public void stop() {
        stopListening();
    }

    @Override
    public void destroy() {
        // Drops the singleton so the next getInstance() rebuilds it with the then-current event
        // and user. Stops listening first if still WORKING.
        if (currentStatus == Status.WORKING) {
            stopListening();
        }
        try {
            observers.clear();
            notifications.clear();
            notificationDiscarded.clear();
            sManager = null;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifications are not subscribed here; GetSessionRatingCallback subscribes them once ratings
     * are known, so the first filter pass can already exclude rated sessions.
     */
    private void startListening() {
        currentStatus = Status.WORKING;

        FireBaseManager.getInstance().subscribeForGetItem(FireBaseManager.getInstance().
                getPathManager().getNotificationDiscards(), new GetNotificationDiscardsCallback());

        FireBaseManager.getInstance().subscribeForGetData(FireBaseManager.getInstance()
                .getPathManager().getSessionRatings(), new GetSessionRatingCallback(), SessionRating.class);

        FireBaseManager.getInstance().subscribeForGetItem(FireBaseManager.getInstance()
                .getPathManager().getSessionsAttendees(), new GetSessionAttendeeCallback());
    }

    /**
     * Also unsubscribes the notifications and read-marker paths, which only callbacks subscribed.
     */
    private void stopListening() {
        currentStatus = Status.STOPPED;
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getNotifications());
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getNotificationDiscards());
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getNotificationRead());
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getSessionRatings());
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getSessionsAttendees());
    }

    @Override
    public void subscribe(IEventDataObserver observer) {
        if (!observers.contains(observer)) {
            this.observers.add(observer);
        }
    }

    @Override
    public void unSubscribe(IEventDataObserver observer) {
        observers.remove(observer);
        if (observers.isEmpty()) {
            stopListening();
        }
    }

    /**
     * Observers receive the manager's own list, which later callbacks clear and refill in place.
     */
    private void notifyObservers() {
        for (IEventDataObserver observer : observers) {
            observer.notifyNotificationsUpdate(notifications);
        }
    }

    /**
     * On the executor, each notification is inserted when no row exists for its id and the current
     * event, otherwise updated; nothing is queued when eventId is null.
     */
    public void addOrUpdateNotification(final Context context, final List<HCNotification> hcNotifications) {

        if (eventId != null) {
            HCApplication.addTaskToExecutor(new Runnable() {
                @Override
                public void run() {
                    DataBaseManager db=new DataBaseManager(context);
                    for (HCNotification notification : hcNotifications) {
                        if (db.getNotification(notification.getNotificationId(), eventId) == null) {
                            db.addNotification(notification);
                        } else {
                            db.updateNotification(notification);
                        }
                    }
                }
            });
        }

    }

    /**
     * Handles each notifications snapshot: removes discarded ids, filters, publishes, then
     * subscribes to read markers.
     */
    private class GetNotificationsCallback implements IFirebaseManager.OnItemsResultCallback<HCNotification> {

        @Override
        public void onItemsResult(HashMap<String, HCNotification> items) {
            // Removes discarded entries by key from the incoming map, before filtering.
            for (String notificationIdDiscard : notificationDiscarded) {
                items.remove(notificationIdDiscard);
            }
            // The whole list is replaced on every snapshot, so entries from earlier snapshots do
            // not linger.
            notifications.clear();
            notifications.addAll(filterData(items));
            // Observers are notified here with every entry unviewed; the read-marker callback
            // corrects viewed flags and sorts afterwards.
            notifyObservers();
            FireBaseManager.getInstance().
                    subscribeForGetItem(FireBaseManager.getInstance().
                            getPathManager().getNotificationRead(), new GetNotificationReadCallback());
        }

        @Override
        public void onFailure() {
            //nothing
        }

        /**
         * Keeps the notifications that are meant for the current user, by level and type.
         *
         * @param data items keyed by notification id
         * @return the notifications to show, marked as not viewed
         */
        private List<HCNotification> filterData(HashMap<String, HCNotification> data) {
            List<HCNotification> result = new ArrayList<>();
            for (String key : data.keySet()) {
                HCNotification hcNotification = data.get(key);
                // Outer check: a USER-level item passes only if its user id matches the current
                // user; any other level passes regardless of user id. For example level "user"
                // with another id is dropped, level "EVENT" is kept. Comparisons ignore case.
                if (hcNotification.getLevel().equalsIgnoreCase("USER")
                        && hcNotification.getUserId().equalsIgnoreCase(currentUserId)
                        || !hcNotification.getLevel().equalsIgnoreCase("USER")) {
                    // An EVENT rating prompt is kept unless its session is in alreadyRatedList;
                    // the size check only skips the lookup on an empty list, with the same
                    // outcome.
                    if (hcNotification.getLevel().equalsIgnoreCase("EVENT") && hcNotification.getType().equalsIgnoreCase("SESSION RATING")) {
                        if (alreadyRatedList.size() != 0) {
                            if (!alreadyRatedList.contains(hcNotification.getSessionId())) {
                                hcNotification.setNotificationId(key);
                                hcNotification.setEventId(eventId);
                                hcNotification.setViewed(false);
                                result.add(hcNotification);
                            }
                        } else {
                            hcNotification.setNotificationId(key);
                            hcNotification.setEventId(eventId);
                            hcNotification.setViewed(false);
                            result.add(hcNotification);
                        }
                    } else if (hcNotification.getLevel().equalsIgnoreCase("SESSION") && hcNotification.getType().equalsIgnoreCase("SESSION RATING")) {
                        // Session rating prompts are kept only when the prompt names this user
                        // and the session is unrated. An empty rated list keeps them all.
                        if (hcNotification.getUserId() != null && hcNotification.getUserId().equalsIgnoreCase(currentUserId)) {
                            if (!alreadyRatedList.contains(hcNotification.getSessionId())) {
                                hcNotification.setNotificationId(key);
                                hcNotification.setEventId(eventId);
                                hcNotification.setViewed(false);
                                result.add(hcNotification);
                            }
                        }
                    } else if (hcNotification.getLevel().equalsIgnoreCase("SESSION") && hcNotification.getType().equalsIgnoreCase("MESSAGE")) {
                        if (attendeeSessions != null) {
                            if (attendeeSessions.containsKey(hcNotification.getSessionId())) {
                                HashMap<String, Boolean> listAttendees = attendeeSessions.get(hcNotification.getSessionId());
                                if (listAttendees != null && listAttendees.containsKey(currentUserId)) {
                                    hcNotification.setNotificationId(key);
                                    hcNotification.setEventId(eventId);
                                    hcNotification.setViewed(false);
                                    result.add(hcNotification);
                                }
                            }
                        }
                    } else {
                        hcNotification.setNotificationId(key);
                        hcNotification.setEventId(eventId);
                        hcNotification.setViewed(false);
                        result.add(hcNotification);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Read markers map notification id to a map keyed by user id; a non-null value under the
     * current user's id marks that notification read.
     */
    private class GetNotificationReadCallback implements IFirebaseManager.OnMapResultCallback {

        @Override
        public void onItemResult(HashMap item) {
            unreadCount = 0;
            // A null result leaves unreadCount at 0 and neither changes flags nor notifies.
            if (item != null) {
                List<String> ids = new ArrayList<>();//readNotificationIds
                unreadList.clear();
                for (Object key : item.keySet()) {
                    HashMap<String, Boolean> value = (HashMap<String, Boolean>) item.get(key);
                    if (value.get(currentUserId) != null) {
                        ids.add((String) key);
                    }
                }
                // Example: kept A, B, C and markers showing the current user under A only give A
                // viewed, unreadList [B, C] and unreadCount 2.
                for (HCNotification notification : notifications) {
                    if (ids.contains(notification.getNotificationId())) {
                        notification.setViewed(true);
                    } else {
                        notification.setViewed(false);
                        unreadList.add(notification.getNotificationId());
                    }
                }
                unreadCount = unreadList.size();
                Log.e(TAG, "onItemResult: unreadCount" + unreadList.size());
                // Order comes from NotificationComparator and is applied only here and after
                // discards.
                Collections.sort(notifications, new NotificationComparator());
                notifyObservers();
            }
        }

        @Override
        public void onFailure() {
            // On failure the read-marker listener is removed, leaving viewed flags as they were.
            FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getNotificationRead());
        }
    }

    /**
     * Rebuilds alreadyRatedList from the ratings snapshot and then starts the notifications
     * subscription.
     */
    private class GetSessionRatingCallback implements IFirebaseManager.OnItemsResultCallback<SessionRating> {

        @Override
        public void onItemsResult(HashMap<String, SessionRating> items) {
            // Unsubscribes on the first result, so later rating changes do not reach
            // alreadyRatedList until listening restarts.
            FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance()
                    .getPathManager().getSessionRatings());
            if (items != null) {
                alreadyRatedList.clear();
                for (String key : items.keySet()) {
                    SessionRating sessionRating = items.get(key);
                    if (sessionRating != null) {
                        // Only ratings by the current user count.
                        if (sessionRating.getUserId().equalsIgnoreCase(currentUserId)) {
                            alreadyRatedList.add(sessionRating.getSessionId());
                        }
                    }
                }
                // Reached only for a non-null snapshot; a null one leaves notifications
                // unsubscribed.
                FireBaseManager.getInstance().subscribeForGetData(FireBaseManager.getInstance().getPathManager().getNotifications(), new GetNotificationsCallback(), HCNotification.class);

            }
        }

        @Override
        public void onFailure() {
            Log.e(TAG, "onFailure: GetSessionRatingCallback");
            FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getSessionRatings());
            FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getNotifications());
        }
    }

    /**
     * Same map shape as read markers: discard ids are added, then removed from the current list,
     * which is sorted and republished. Together with the removal in GetNotificationsCallback,
     * discards take effect whichever result arrives first.
     */
    private class GetNotificationDiscardsCallback implements IFirebaseManager.OnMapResultCallback {

        @Override
        public void onItemResult(HashMap item) {

            if (item != null) {
                for (Object key : item.keySet()) {
                    HashMap<String, Boolean> value = (HashMap<String, Boolean>) item.get(key);
                    if (value.get(currentUserId) != null) {
                        notificationDiscarded.add((String) key);
                    }
                }

                List<HCNotification> notDiscarded = new ArrayList<>();

                for (HCNotification hcNotification : notifications) {
                    if (!notificationDiscarded.contains(hcNotification.getNotificationId())) {
                        notDiscarded.add(hcNotification);
                    }
                }
                notifications.clear();
                notifications.addAll(notDiscarded);
                Collections.sort(notifications, new NotificationComparator());
                notifyObservers();
            }
        }

        @Override
        public void onFailure() {
            Log.e(TAG, "onFailure: GetNotificationDiscardsCallback");
        }
    }

    /**
     * Stores the attendee map as received; a null result keeps the previous map. Nothing is
     * refiltered here, so it applies from the next notifications snapshot.
     */
    private class GetSessionAttendeeCallback implements IFirebaseManager.OnMapResultCallback {

        @Override
        public void onItemResult(HashMap item) {
            if (item != null) {
                attendeeSessions = item;
            }
        }

        @Override
        public void onFailure() {
            //nothing
        }
    }
}

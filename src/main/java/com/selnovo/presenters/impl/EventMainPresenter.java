package com.selnovo.presenters.impl;

import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.comparators.PageComparator;
import com.selnovo.managers.data.app.AppDataWrapper;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.LivePolling;
import com.selnovo.models.db.AppConfig;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.HCNotification;
import com.selnovo.models.db.Message;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Room;
import com.selnovo.models.db.Sponsor;
import com.selnovo.models.db.SponsorCategory;
import com.selnovo.models.net.Profile;
import com.selnovo.observables.IEventSponsorObserver;
import com.selnovo.observers.IAppConfigurationDataObserver;
import com.selnovo.observers.IAttendeesObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.observers.IEventLivePollingObserver;
import com.selnovo.observers.IMessageObserver;
import com.selnovo.observers.INotificationObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IEventMainPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.views.IEventMainView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Presenter of the event container screen. It feeds the view with the user's profile, the app
 * configuration, the event configuration (colours), the attendees, the sponsor banners, the drawer
 * pages, the unread message and notification counts and the live polls, and it writes the
 * attendee's check-in.
 */
public class EventMainPresenter implements IEventMainPresenter, IConfigurationEventObserver,
        IAppConfigurationDataObserver, IAttendeesObserver, IEventSponsorObserver, IEventLivePollingObserver {

    private static final String TAG = "EventMainPresenter";

    private IEventMainView view;
    private AuthPreferences pref;
    /**
     * Path of the pages subscription, kept so that releaseEventData unsubscribes the same path.
     */
    private String pagesPath;
    /**
     * Path of the raw subscription to all chat messages of the event, used for the unread count.
     */
    private String messagesPath;
    /**
     * Ids of the chat rooms the current user takes part in, from the last rooms update.
     */
    private Set<String> myRoomIds = new HashSet<>();
    /**
     * Last raw chat messages map: room id to (message id to message fields).
     */
    private Map<String, Object> allMessages;
    /**
     * True between getData and release, while this presenter is registered with the wrappers.
     */
    private boolean registered;
    private boolean destroyed;
    private GetPagesRunnable getPagesRunnable;
    /**
     * Separate observer objects, because their notifyUpdate methods erase to the same signatures
     * as the attendee and sponsor ones.
     */
    private final NotificationObserver notificationObserver = new NotificationObserver();
    private final MessageObserver messageObserver = new MessageObserver();

    public EventMainPresenter(IEventMainView view) {
        this.view = view;
        this.pref = new AuthPreferences(HCApplication.mApplicationContext != null
                ? HCApplication.mApplicationContext : view.getContext());
    }

    /**
     * Registers with the data wrappers. Every registration is idempotent, so the repeated call
     * from onResume only re-delivers the cached values. The pages follow once the attendees
     * arrive (the view calls getPages from setAttendee).
     */
    @Override
    public void getData() {
        if (destroyed) {
            return;
        }
        Profile profile = AppSingleton.getInstance().getProfile();
        if (profile != null) {
            view.setUserData(profile);
        }
        registered = true;
        AppDataWrapper.getInstance().addAppConfigurationObserver(this);
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        EventDataWrapper.getInstance().addAttendeesObserver(this);
        EventDataWrapper.getInstance().addSponsorsObserver(this);
        EventDataWrapper.getInstance().addNotificationObserver(notificationObserver);
        EventDataWrapper.getInstance().addMessagesObserver(messageObserver);
        EventDataWrapper.getInstance().addLivePollingObserver(this);
        subscribeForMessages();
    }

    /**
     * Loads the drawer pages of the event on the executor. A repeated call while subscribed does
     * nothing; the subscription lasts through pauses and keeps delivering changes until
     * releaseEventData, so coming back to the screen keeps the page the user was on.
     */
    @Override
    public void getPages() {
        if (destroyed || pagesPath != null) {
            return;
        }
        FireBaseManager manager = FireBaseManager.getInstance();
        if (manager.getPathManager() == null) {
            view.updatePages(null);
            return;
        }
        pagesPath = manager.getPathManager().getPagesPath();
        if (getPagesRunnable == null) {
            getPagesRunnable = new GetPagesRunnable();
        }
        HCApplication.addTaskToExecutor(getPagesRunnable);
    }

    /**
     * Writes the check-in of the given attendee (the view passes the current user's id) under
     * E/attendees/<id>/checked_in, with the UTC check-in time as value.
     */
    @Override
    public void setCheckedIn(String attendeeId) {
        if (attendeeId == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        FireBaseManager.getInstance().setCheckIn(attendeeId, format.format(new Date()));
    }

    /**
     * Stops all updates to the view but the pages (called when the screen pauses). getData
     * registers again. A second call does nothing, so that no data manager is created again after
     * releaseEventData.
     */
    @Override
    public void release() {
        if (!registered) {
            return;
        }
        registered = false;
        AppDataWrapper.getInstance().removeAppConfigurationObserver(this);
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        EventDataWrapper.getInstance().removeAttendeesObserver(this);
        EventDataWrapper.getInstance().removeSponsorsObserver(this);
        EventDataWrapper.getInstance().removeNotificationObserver(notificationObserver);
        EventDataWrapper.getInstance().removeMessagesObserver(messageObserver);
        EventDataWrapper.getInstance().removeLivePollingObserver(this);
        FireBaseManager manager = FireBaseManager.getInstance();
        if (messagesPath != null) {
            manager.unSubscribe(messagesPath);
            messagesPath = null;
        }
    }

    /**
     * Ends the pages subscription and drops every cached data holder and manager of the event, so
     * that the next event starts with empty caches. Called when the event screen is destroyed.
     */
    @Override
    public void releaseEventData() {
        release();
        if (pagesPath != null) {
            FireBaseManager.getInstance().unSubscribe(pagesPath);
            pagesPath = null;
        }
        if (getPagesRunnable != null) {
            HCApplication.removeTaskFromExecutor(getPagesRunnable);
        }
        EventDataWrapper.getInstance().destroy();
        AppSingleton.getInstance().setSponsorWithBanners(new ArrayList<Sponsor>());
        EventMainActivity.currLivePoll = null;
    }

    /**
     * Remembers the poll whose dialog is shown, so that the screens do not open the same question
     * again.
     */
    @Override
    public void dialogQueId(LivePolling livePolling) {
        if (livePolling != null && livePolling.getQuestionsForShowing() != null) {
            EventMainActivity.currLivePoll = livePolling;
        }
    }

    /**
     * Final teardown: after this no callback reaches the view.
     */
    @Override
    public void destroy() {
        release();
        destroyed = true;
        getPagesRunnable = null;
        allMessages = null;
        myRoomIds.clear();
    }

    //---------------------------------------------------//
    //---------------Observers Associated----------------//
    //---------------------------------------------------//

    /**
     * The view changes its texts here, so the call is posted to the UI thread (configuration
     * updates arrive on the executor).
     */
    @Override
    public void notifyUpdate(final AppConfig appConfig) {
        if (!destroyed && appConfig != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        view.setConfig(appConfig);
                    }
                }
            });
        }
    }

    @Override
    public void notifyUpdate(Event event) {
        if (!destroyed && event != null) {
            view.applyColorScheme(event);
        }
    }

    @Override
    public void notifyUpdate(List<Attendee> attendees) {
        if (!destroyed && attendees != null) {
            view.setAttendee(new ArrayList<>(attendees));
        }
    }

    /**
     * Sponsors of every category go to the view in one list; the view keeps those with banners.
     */
    @Override
    public void notifyUpdate(HashMap<SponsorCategory, List<Sponsor>> sponsorCategories) {
        if (destroyed || sponsorCategories == null) {
            return;
        }
        List<Sponsor> sponsors = new ArrayList<>();
        for (List<Sponsor> list : sponsorCategories.values()) {
            if (list != null) {
                for (Sponsor sponsor : list) {
                    if (sponsor != null && !sponsors.contains(sponsor)) {
                        sponsors.add(sponsor);
                    }
                }
            }
        }
        view.updateData(sponsors);
    }

    @Override
    public void notifyPollQuestions(HashMap<String, PollQuestion> pollQuestions) {
        if (!destroyed && pollQuestions != null) {
            view.notifyPollQuestionsOfView(pollQuestions);
        }
    }

    @Override
    public void notifyPollVotes(ConcurrentHashMap<String, PollVote> pollVotes) {
        if (!destroyed && pollVotes != null) {
            view.notifyPollVotesOfView(pollVotes);
        }
    }

    @Override
    public void notifyPollAnswers(LinkedHashMap<String, PollAnswer> pollAnswers) {
        if (!destroyed && pollAnswers != null) {
            view.notifyPollAnswersOfView(pollAnswers);
        }
    }

    //---------------------------------------------------//
    //---------------Unread chat messages----------------//
    //---------------------------------------------------//

    /**
     * Reads all chat messages of the event as a raw map, because the read flag "is_viewed" that
     * the receiver sets on a message is not part of the Message model.
     */
    private void subscribeForMessages() {
        FireBaseManager manager = FireBaseManager.getInstance();
        if (manager.getPathManager() == null || messagesPath != null) {
            return;
        }
        messagesPath = manager.getPathManager().getAllMessages();
        manager.subscribeForGetItem(messagesPath, new GetAllMessagesCallback());
    }

    /**
     * A message counts as unread when it is in one of the user's rooms, was sent by someone else
     * and has not been marked viewed.
     */
    private void countUnreadMessages() {
        if (destroyed) {
            return;
        }
        String userId = pref.getUserId();
        int unread = 0;
        Map<String, Object> rooms = allMessages;
        if (rooms != null) {
            for (String roomId : rooms.keySet()) {
                if (!myRoomIds.contains(roomId) || !(rooms.get(roomId) instanceof Map)) {
                    continue;
                }
                Map<?, ?> roomMessages = (Map<?, ?>) rooms.get(roomId);
                for (Object value : roomMessages.values()) {
                    if (!(value instanceof Map)) {
                        continue;
                    }
                    Map<?, ?> message = (Map<?, ?>) value;
                    Object sender = message.get("user_id");
                    Object viewed = message.get(Message.IS_VIEWED);
                    boolean fromOther = sender == null || userId == null
                            || !userId.equalsIgnoreCase(sender.toString());
                    if (fromOther && !Boolean.TRUE.equals(viewed)) {
                        unread++;
                    }
                }
            }
        }
        view.showUnreadMessages(unread);
    }

    private class NotificationObserver implements INotificationObserver {

        /**
         * Unread notifications are those the read-state subscription has not marked as viewed.
         */
        @Override
        public void notifyUpdate(List<HCNotification> notifications) {
            if (destroyed || notifications == null) {
                return;
            }
            int unread = 0;
            for (HCNotification notification : new ArrayList<>(notifications)) {
                if (notification != null && !notification.isViewed()) {
                    unread++;
                }
            }
            view.showUnreadNotifications(unread);
        }
    }

    private class MessageObserver implements IMessageObserver {

        /**
         * Keeps the ids of the user's chat rooms and recounts the unread messages.
         */
        @Override
        public void notifyUpdate(HashMap<Room, List<Message>> messages) {
            if (destroyed || messages == null) {
                return;
            }
            String userId = pref.getUserId();
            Set<String> roomIds = new HashSet<>();
            for (Room room : messages.keySet()) {
                if (room != null && room.getRoomId() != null) {
                    if (userId == null || userId.equalsIgnoreCase(room.getUser1Id())
                            || userId.equalsIgnoreCase(room.getUser2Id())) {
                        roomIds.add(room.getRoomId());
                    }
                }
            }
            myRoomIds = roomIds;
            countUnreadMessages();
        }
    }

    private class GetAllMessagesCallback implements IFirebaseManager.OnMapResultCallback {

        @Override
        public void onItemResult(HashMap object) {
            allMessages = object != null ? new HashMap<String, Object>(object) : null;
            countUnreadMessages();
        }

        @Override
        public void onFailure() {
            Log.e(TAG, "onFailure: chat messages");
        }
    }

    //---------------------------------------------------//
    //---------------------Pages-------------------------//
    //---------------------------------------------------//

    private class GetPagesRunnable implements Runnable {

        @Override
        public void run() {
            String path = pagesPath;
            if (path != null) {
                FireBaseManager.getInstance().subscribeForGetData(path, new GetPagesCallback(), Page.class);
            }
        }
    }

    /**
     * Pages get their node key as id and go to the view sorted by page order, as a new list on
     * every delivery (the menu adapter adds its built-in pages to the list it is given).
     */
    private class GetPagesCallback implements IFirebaseManager.OnItemsResultCallback<Page> {

        @Override
        public void onItemsResult(HashMap<String, Page> items) {
            if (destroyed) {
                return;
            }
            if (items == null) {
                view.updatePages(null);
                return;
            }
            List<Page> pages = new ArrayList<>();
            for (String key : items.keySet()) {
                Page page = items.get(key);
                if (page != null) {
                    page.setId(key);
                    pages.add(page);
                }
            }
            Collections.sort(pages, new PageComparator());
            view.updatePages(pages);
        }

        @Override
        public void onFailure() {
            if (!destroyed) {
                view.updatePages(null);
            }
        }
    }
}

/*
 * Acts as the single hub between screens and the per-category data managers: notifications, chat
 * messages, attendees, configuration, feed, speakers, sessions, exhibitors, sponsors, info booth
 * and live polling. For each category it keeps a list of UI observers and a cache of the latest
 * data. Adding an observer replays the cache to it, subscribes this wrapper to that category's
 * manager and starts the manager when needed. Removing the last observer unsubscribes the wrapper.
 * Managers push fresh data back through the notify methods, which replace the cache and pass it on
 * to that category's observers. destroy clears the observer lists and tears down every manager,
 * then drops the shared instance so the next getInstance begins empty.
 */
package com.selnovo.managers.data.event;

import android.util.Log;

import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Exhibitor;
import com.selnovo.models.db.HCNotification;
import com.selnovo.models.db.InfoBooth;
import com.selnovo.models.db.Message;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Post;
import com.selnovo.models.db.Room;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.Speaker;
import com.selnovo.models.db.Sponsor;
import com.selnovo.models.db.SponsorCategory;
import com.selnovo.observables.IEventDataObservable;
import com.selnovo.observables.IEventExhibitorObserver;
import com.selnovo.observables.IEventSessionsObserver;
import com.selnovo.observables.IEventSpeakerObserver;
import com.selnovo.observables.IEventSponsorObserver;
import com.selnovo.observers.IAttendeesObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.observers.IEventDataObserver;
import com.selnovo.observers.IEventFeedObserver;
import com.selnovo.observers.IEventInfoBoothObserver;
import com.selnovo.observers.IEventLivePollingObserver;
import com.selnovo.observers.IMessageObserver;
import com.selnovo.observers.INotificationObserver;
import com.selnovo.singletons.AppSingleton;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A class that wraps all the different services and provides a singular entry point
 * for all events' data.
 */
public class EventDataWrapper implements IEventDataObservable, IEventDataObserver {

    /**
     * Log tag used by the live polling add and remove messages.
     */
    private static final String TAG = "EventDataWrapper";
    /**
     * Shared instance, created lazily by getInstance and set back to null by destroy.
     */
    private static EventDataWrapper sInstance;
    /**
     * Latest event configuration. It is null until the configuration manager delivers one, and
     * destroy and removeConfigurationEventObserver set it back to null.
     */
    private Event event;

    /**
     * Notification:
     */
    private List<INotificationObserver> notificationObservers;

    /**
     * P2P Chat messages:
     */
    private List<IMessageObserver> messageObservers;

    //Saves who I'm talking to -> list of messages
    private HashMap<Room, List<Message>> messages;

    /**
     * Attendees:
     */
    private List<IAttendeesObserver> attendeesObservers;

    /**
     * Configuration:
     */
    private List<IConfigurationEventObserver> confEventObservers;

    /**
     * Last notification list pushed in; it is replayed to a newly added notification observer when
     * it is not empty.
     */
    private List<HCNotification> notifications;

    /**
     * Raw Attendees:
     */
    private List<Attendee> attendeeList;


    /**
     * Event-Feed:
     */

    //Feed members:
    private List<IEventFeedObserver> eventFeedObservers;
    //TODO:needed?
    private List<Post> posts;

    //Holds General Live Polling data:
    private HashMap<String, PollQuestion> questions;
    /**
     * Poll answers keyed by id. As a LinkedHashMap it keeps the order in which the latest update
     * inserted them, and observers iterate in that order.
     */
    private LinkedHashMap<String, PollAnswer> answers;
    /**
     * Poll votes. This stays null until the first notifyPollVotes call, so addLivePollingObserver
     * skips the vote replay before then.
     */
    private ConcurrentHashMap<String, PollVote> votes;
    //Observer for LivePolling questions\answers\votes
    private CopyOnWriteArrayList<IEventLivePollingObserver> livePollingObservers;

    /**
     * Info booth:
     */
    private List<InfoBooth> infoBoothData;
    private List<IEventInfoBoothObserver> infoBoothObservers;

    /**
     * Sponsors:
     */
    private List<IEventSponsorObserver> sponsorsObservers;
    /**
     * Sponsors grouped by category. Observers receive this map itself, and later updates clear and
     * refill it in place.
     */
    private HashMap<SponsorCategory, List<Sponsor>> sponsors;

    /**
     * Exhibitors:
     */
    private List<IEventExhibitorObserver> exhibitorObservers;
    /**
     * Cached exhibitors. Observers are handed this same list instance, so a later update changes
     * what they already hold.
     */
    private List<Exhibitor> exhibitors;

    /**
     * Speakers:
     */
    private List<IEventSpeakerObserver> speakerObservers;
    /**
     * Speakers keyed by string id; observers receive this map instance itself.
     */
    private ConcurrentHashMap<String, Speaker> speakers;

    /**
     * Sessions:
     */
    private List<IEventSessionsObserver> sessionObservers;
    /**
     * Sessions keyed by string id; each accepted update replaces every entry.
     */
    private HashMap<String, Session> sessions;

    /**
     * Creates the wrapper on first use. After destroy, the next call builds a fresh one whose
     * caches are empty.
     */
    public static EventDataWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new EventDataWrapper();
        }
        return sInstance;
    }

    /**
     * Builds every observer list and cache empty. votes is the exception: it stays null until the
     * first votes update.
     */
    private EventDataWrapper() {
        this.answers = new LinkedHashMap<>();
        //tracks the live polling question
        questions = new HashMap<>();

        //live polling observers
        livePollingObservers = new CopyOnWriteArrayList<>();

        //tracks the broadcast messages received
        infoBoothData = new ArrayList<>();
        infoBoothObservers = new ArrayList<>();

        //holds sponsors data mapped by category
        sponsors = new HashMap<>();
        sponsorsObservers = new ArrayList<>();

        //holds exhibitors data
        exhibitors = new ArrayList<>();
        exhibitorObservers = new ArrayList<>();

        //	Speaker
        speakers = new ConcurrentHashMap<>();
        speakerObservers = new ArrayList<>();

        //Sessions
        sessions = new HashMap<>();
        sessionObservers = new ArrayList<>();

        //Data needed:
        posts = new ArrayList<>();

        //Event-Feed
        eventFeedObservers = new ArrayList<>();

        //Attendees observers
        attendeesObservers = new ArrayList<>();

        //Attendees Data
        attendeeList = new ArrayList<>();

        //Configuration observers
        confEventObservers = new ArrayList<>();

        //Message - observers
        messageObservers = new ArrayList<>();

        //Notification - observers
        notificationObservers = new ArrayList<>();
        notifications = new ArrayList<>();
        messages = new HashMap<>();
    }

    /**
     * Destroy method that resets the entire system.
     */
    public void destroy() {

        /**Clear observers*/
        notificationObservers.clear();
        messageObservers.clear();
        confEventObservers.clear();
        attendeesObservers.clear();
        eventFeedObservers.clear();
        speakerObservers.clear();
        sessionObservers.clear();
        exhibitorObservers.clear();
        sponsorsObservers.clear();
        infoBoothObservers.clear();


        /**Reset Data holders*/
        event = null;

        /**Destroy Managers*/
        EventInfoboothManager.getInstance().destroy();
        // Each manager's destroy drops its own instance. The exhibitor and feed managers also
        // detach their Firebase listener first.
        EventSponsorsManager.getInstance().destroy();
        EventSpeakersManager.getInstance().destroy();
        EventSessionsManager.getInstance().destroy();
        NotificationManager.getInstance().destroy();
        P2PChatMessagesManager.getInstance().destroy();
        EventConfigurationManager.getInstance().destroy();
        EventAttendeesManager.getInstance().destroy();
        EventFeedManager.getInstance().destroy();
        EventExhibitorManager.getInstance().destroy();
        LivePollingManager.getInstance().destroy();

        /**Destroy instance*/
        sInstance = null;
    }

    /**
     * Cached notifications are replayed even when the observer was already registered. The list
     * then holds at least this observer, so the isEmpty check always passes and
     * NotificationManager is subscribed and started on every call.
     */
    @Override
    public void addNotificationObserver(INotificationObserver observer) {
        if (!notificationObservers.contains(observer)) {
            notificationObservers.add(observer);
        }

        if (!notifications.isEmpty()) {
            observer.notifyUpdate(notifications);
        }
        if (!notificationObservers.isEmpty()) {
            NotificationManager.getInstance().subscribe(this);
            NotificationManager.getInstance().start();
        }
    }

    /**
     * NotificationManager keeps feeding the wrapper until the last notification observer leaves;
     * only then is the wrapper unsubscribed.
     */
    @Override
    public void removeNotificationObserver(INotificationObserver observer) {
        if (notificationObservers.contains(observer)) {
            notificationObservers.remove(observer);
        }
        if (notificationObservers.isEmpty()) {
            NotificationManager.getInstance().unSubscribe(this);
        }
    }

    /**
     * The incoming list is copied into the cache, so the cache does not change if the caller later
     * changes its list. Observers get the caller's list, not the cache.
     */
    @Override
    public void notifyNotificationsUpdate(List<HCNotification> notifications) {
        this.notifications.clear();
        this.notifications.addAll(notifications);
        for (INotificationObserver observer : notificationObservers) {
            observer.notifyUpdate(notifications);
        }
    }

    /**
     * Same flow as notifications: replay the cached room map when it is not empty, then subscribe
     * to and start P2PChatMessagesManager.
     */
    @Override
    public void addMessagesObserver(IMessageObserver observer) {
        if (!messageObservers.contains(observer)) {
            messageObservers.add(observer);
        }

        if (!messages.isEmpty()) {
            observer.notifyUpdate(messages);
        }

        if (!messageObservers.isEmpty()) {
            P2PChatMessagesManager.getInstance().subscribe(this);
            P2PChatMessagesManager.getInstance().start();
        }
    }

    @Override
    public void removeMessagesObserver(IMessageObserver observer) {
        if (messageObservers.contains(observer)) {
            messageObservers.remove(observer);
        }

        if (messageObservers.isEmpty()) {
            P2PChatMessagesManager.getInstance().unSubscribe(this);
        }
    }

    /**
     * Only a newly added observer gets the cached event. The manager is started only while no
     * event is cached, so once an event has arrived new observers are served from the cache. The
     * wrapper subscribes on every call, after the start.
     */
    @Override
    public void addConfigurationEventObserver(IConfigurationEventObserver observer) {
        if (!confEventObservers.contains(observer)) {
            confEventObservers.add(observer);
            if (event != null) {
                observer.notifyUpdate(event);
            }
        }

        if (event == null) {
            EventConfigurationManager.getInstance().start();
        }
        EventConfigurationManager.getInstance().subscribe(this);
    }

    /**
     * Every removal clears the cached event, not just the last one. The next
     * addConfigurationEventObserver therefore finds no event, replays nothing and starts the
     * manager again.
     */
    @Override
    public void removeConfigurationEventObserver(IConfigurationEventObserver observer) {
        if (confEventObservers.contains(observer)) {
            confEventObservers.remove(observer);
        }

        if (confEventObservers.isEmpty()) {
            EventConfigurationManager.getInstance().unSubscribe(this);
        }

        //Todo: is it OK?
        event = null;
    }

    /**
     * attendeeList is created in the constructor and never reassigned, so the null check always
     * passes and a new observer gets the list even when it is empty. Here the manager is started
     * before the wrapper subscribes.
     */
    @Override
    public void addAttendeesObserver(IAttendeesObserver observer) {
        if (!attendeesObservers.contains(observer)) {
            attendeesObservers.add(observer);
            if (attendeeList != null) {
                observer.notifyUpdate(attendeeList);
            }
        }

        if (!attendeesObservers.isEmpty()) {
            EventAttendeesManager.getInstance().start();
            EventAttendeesManager.getInstance().subscribe(this);
        }
    }

    @Override
    public void removeAttendeesObserver(IAttendeesObserver observer) {
        if (attendeesObservers.contains(observer)) {
            attendeesObservers.remove(observer);
        }

        if (attendeesObservers.isEmpty()) {
            EventAttendeesManager.getInstance().unSubscribe(this);
        }
    }

    /**
     * The condition empties the cache and is true in both cases: removeAll reports a change when
     * there were entries, and size is 0 when there were none. Each call therefore replaces the
     * cached rooms, and observers get the incoming map. E.g. cache {A, B} plus update {C}: A and B
     * are removed, removeAll returns true, and the cache becomes {C}.
     */
    @Override
    public void notifyMessagesInRoomsUpdate(HashMap<Room, List<Message>> messages) {
        if (this.messages.keySet().removeAll(this.messages.keySet())
                || this.messages.size() == 0) {
            this.messages.putAll(messages);
            for (IMessageObserver observer : messageObservers) {
                observer.notifyUpdate(messages);
            }
        }
    }

    /**
     * A null event is ignored and the previous one kept. Otherwise the event is cached and stored
     * as the app's current event, its id is stored as the event name, and configuration observers
     * are told.
     */
    @Override
    public void notifyEventConfigurationUpdate(Event newEvent) {
        if (newEvent != null) {
            this.event = newEvent;
            AppSingleton.getInstance().setCurrentEvent(newEvent);
            AppSingleton.getInstance().setEventName(newEvent.getEventId());
            for (IConfigurationEventObserver observer : confEventObservers) {
                observer.notifyUpdate(newEvent);
            }
        }
    }

    /**
     * Null is ignored and the old list kept. If an observer's callback adds or removes an
     * attendees observer during the loop, the iterator throws ConcurrentModificationException. The
     * cache is already replaced by then, the remaining observers miss this update, and the error
     * is only printed.
     */
    @Override
    public void notifyAttendeesUpdate(List<Attendee> attendees) {
        if (attendees != null) {
            try{
                attendeeList.clear();
                attendeeList.addAll(attendees);
                for (IAttendeesObserver attendeesObserver : attendeesObservers) {
                    attendeesObserver.notifyUpdate(attendees);
                }
            }catch (ConcurrentModificationException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a newly added observer gets the cached posts, even when there are none yet. When
     * EventFeedManager.subscribe first adds the wrapper, it replays its own posts, if any, back
     * through notifyFeedUpdate to all feed observers.
     */
    @Override
    public void addFeedObserver(IEventFeedObserver observer) {
        if (!eventFeedObservers.contains(observer)) {
            eventFeedObservers.add(observer);
            observer.notifyFeedUpdates(posts);
        }

        if(!eventFeedObservers.isEmpty()){
            EventFeedManager.getInstance().subscribe(this);
            EventFeedManager.getInstance().start();
        }
    }

    @Override
    public void removeFeedObserver(IEventFeedObserver observer) {
        if (eventFeedObservers.contains(observer)) {
            eventFeedObservers.remove(observer);
        }

        if(eventFeedObservers.isEmpty()){
            EventFeedManager.getInstance().unSubscribe(this);
        }
    }

    /**
     * Null is ignored. Otherwise the cached posts are replaced wholesale, and observers receive
     * the incoming list.
     */
    @Override
    public void notifyFeedUpdate(List<Post> posts) {
        if (posts != null) {
            this.posts.clear();
            this.posts.addAll(posts);
            for (IEventFeedObserver feedObserver : eventFeedObservers) {
                feedObserver.notifyFeedUpdates(posts);
            }
        }
    }

    /**
     * New posts go to the front of the cache, so the newest come first. E.g. cache [p1, p2] plus
     * [p3] gives [p3, p1, p2]. Observers get only the new posts.
     */
    @Override
    public void notifyNewPost(List<Post> posts) {
        if (posts != null){
            this.posts.addAll(0, posts);
            for (IEventFeedObserver feedObserver : eventFeedObservers) {
                feedObserver.notifyNewPost(posts);
            }
        }
    }

    /**
     * A new observer gets the cached speaker map only if it is not empty; the wrapper then
     * subscribes to and starts EventSpeakersManager.
     */
    @Override
    public void addSpeakersObserver(IEventSpeakerObserver observer) {
        if (!speakerObservers.contains(observer)) {
            speakerObservers.add(observer);

            if (!speakers.isEmpty()) {
                observer.notifySpeakersUpdate(speakers);
            }
        }

        if(!speakerObservers.isEmpty()){
            EventSpeakersManager.getInstance().subscribe(this);
            EventSpeakersManager.getInstance().start();
        }

    }

    @Override
    public void removeSpeakersObserver(IEventSpeakerObserver observer) {
        if (speakerObservers.contains(observer)) {
            speakerObservers.remove(observer);
        }

        if(speakerObservers.isEmpty()){
            EventSpeakersManager.getInstance().unSubscribe(this);
        }
    }

    @Override
    public void addSessionsObserver(IEventSessionsObserver observer) {
        if (!sessionObservers.contains(observer)) {
            sessionObservers.add(observer);

            if (!sessions.isEmpty()) {
                observer.notifySessionsUpdate(sessions);
            }
        }

        if(!sessionObservers.isEmpty()){
            EventSessionsManager.getInstance().subscribe(this);
            EventSessionsManager.getInstance().start();
        }

    }

    /**
     * Unlike the other remove methods here, the last session observer leaving also stops the
     * sessions manager instead of only unsubscribing the wrapper.
     */
    @Override
    public void removeSessionsObserver(IEventSessionsObserver observer) {
        if (sessionObservers.contains(observer)) {
            sessionObservers.remove(observer);
        }

        if(sessionObservers.isEmpty()){
            EventSessionsManager.getInstance().unSubscribe(this);
            EventSessionsManager.getInstance().stop();
        }

    }

    /**
     * Null is ignored. Otherwise the condition empties the cache and is true whether it had
     * entries or not, so the new map's entries replace it. Observers are told only if the result
     * is non-empty. E.g. 4 cached speakers then an empty map leaves 0 and no callback, while
     * observers still holding this map see it empty.
     */
    @Override
    public void notifySpeakersUpdate(ConcurrentHashMap<String, Speaker> speakers) {
        if (speakers != null) {
            if (this.speakers.keySet().removeAll(this.speakers.keySet())
                    || this.speakers.size() == 0) {
                this.speakers.putAll(speakers);
                for (IEventSpeakerObserver observer : speakerObservers) {
                    if (!this.speakers.isEmpty()){
                        observer.notifySpeakersUpdate(this.speakers);
                    }
                }
            }
        }
    }

    /**
     * Same replace-then-notify rule as speakers: the cache always takes the new map's entries, but
     * an empty result notifies nobody.
     */
    @Override
    public void notifySessionsUpdate(HashMap<String, Session> sessions) {
        if (sessions != null) {
            if (this.sessions.keySet().removeAll(this.sessions.keySet())
                    || this.sessions.size() == 0) {
                this.sessions.putAll(sessions);
                for (IEventSessionsObserver observer : sessionObservers) {
                    if (!this.sessions.isEmpty()){
                        observer.notifySessionsUpdate(this.sessions);
                    }
                }
            }
        }
    }

    /**
     * A new observer always gets the cached list, even when it is empty. It receives the wrapper's
     * own list, not a copy.
     */
    @Override
    public void addExhibitorsObserver(IEventExhibitorObserver observer) {
        if (!exhibitorObservers.contains(observer)) {
            exhibitorObservers.add(observer);

            observer.notifyExhibitorsUpdate(exhibitors);
        }

        if(!exhibitorObservers.isEmpty()){
            EventExhibitorManager.getInstance().subscribe(this);
            EventExhibitorManager.getInstance().start();
        }
    }

    @Override
    public void removeExhibitorsObserver(IEventExhibitorObserver observer) {
        if (exhibitorObservers.contains(observer)) {
            exhibitorObservers.remove(observer);
        }

        if(exhibitorObservers.isEmpty()){
            EventExhibitorManager.getInstance().unSubscribe(this);
        }
    }

    /**
     * The manager's list is copied into the cache. Observers then get the cache itself, which the
     * next update clears and refills in place.
     */
    @Override
    public void notifyExhibitorsUpdate(List<Exhibitor> exhibitors) {
        this.exhibitors.clear();
        this.exhibitors.addAll(exhibitors);
        for (IEventExhibitorObserver observer : exhibitorObservers) {
            observer.notifyExhibitorsUpdate(this.exhibitors);
        }
    }


    /**
     * A new observer always gets the sponsors map, even when it is empty.
     */
    @Override
    public void addSponsorsObserver(IEventSponsorObserver observer) {
        if (!sponsorsObservers.contains(observer)) {
            sponsorsObservers.add(observer);

            observer.notifyUpdate(sponsors);
        }

        if(!sponsorsObservers.isEmpty()) {
            EventSponsorsManager.getInstance().subscribe(this);
            EventSponsorsManager.getInstance().start();
        }
    }

    @Override
    public void removeSponsorsObserver(IEventSponsorObserver observer) {
        if (sponsorsObservers.contains(observer)) {
            sponsorsObservers.remove(observer);
        }

        if(sponsorsObservers.isEmpty()){
            EventSponsorsManager.getInstance().unSubscribe(this);
        }
    }

    /**
     * The condition empties the cache and is true whether it held entries or not, so each update
     * replaces all categories. E.g. cached {Gold, Silver} plus update {Gold} leaves only Gold.
     */
    @Override
    public void notifySponsorsUpdate(HashMap<SponsorCategory, List<Sponsor>> sponsors) {
        if (this.sponsors.keySet().removeAll(this.sponsors.keySet())
                || this.sponsors.size() == 0) {
            this.sponsors.putAll(sponsors);
            for (IEventSponsorObserver observer : sponsorsObservers) {
                observer.notifyUpdate(this.sponsors);
            }
        }
    }

    /**
     * A new observer always gets the cached info booth list, even when it is empty.
     */
    @Override
    public void addInfoBoothObserver(IEventInfoBoothObserver observer) {
        if (!infoBoothObservers.contains(observer)) {
            infoBoothObservers.add(observer);

            observer.notifyInfoBoothUpdate(infoBoothData);
        }

        if(!infoBoothObservers.isEmpty()){
            EventInfoboothManager.getInstance().subscribe(this);
            EventInfoboothManager.getInstance().start();
        }
    }

    @Override
    public void removeInfoBoothObserver(IEventInfoBoothObserver observer) {
        if (infoBoothObservers.contains(observer)) {
            infoBoothObservers.remove(observer);
        }

        if(infoBoothObservers.isEmpty()){
            EventInfoboothManager.getInstance().unSubscribe(this);
        }
    }

    /**
     * The cache is copied from data, and observers receive the incoming list itself.
     */
    @Override
    public void notifyInfoBoothUpdate(List<InfoBooth> data) {
        this.infoBoothData.clear();
        this.infoBoothData.addAll(data);
        for (IEventInfoBoothObserver infoBoothObserver : infoBoothObservers) {
            infoBoothObserver.notifyInfoBoothUpdate(data);
        }
    }

    /**
     * Replays answers, then questions, each only when non-empty, and votes once the first votes
     * update has created that map. Notify loops over a CopyOnWriteArrayList run on a snapshot, so
     * observers can be added or removed while one is in progress.
     */
    @Override
    public void addLivePollingObserver(IEventLivePollingObserver observer) {
        if (!livePollingObservers.contains(observer)) {
            livePollingObservers.add(observer);

            Log.e(TAG, "addLivePollingObserver: " );

            if (!answers.isEmpty()) {
                observer.notifyPollAnswers(answers);
            }
            if (!questions.isEmpty()) {
                observer.notifyPollQuestions(questions);
            }

            if(votes != null){
                observer.notifyPollVotes(votes);
            }
        }

        if(!livePollingObservers.isEmpty()){
            LivePollingManager.getInstance().subscribe(this);
            LivePollingManager.getInstance().start();
        }
    }

    /**
     * Any exception while removing or unsubscribing is printed and swallowed, so callers never see
     * it.
     */
    @Override
    public void removeLivePollingObserver(IEventLivePollingObserver observer) {
        try {
            if (livePollingObservers.contains(observer)) {
                livePollingObservers.remove(observer);
                Log.e(TAG, "removeLivePollingObserver: " );
            }

            if(livePollingObservers.isEmpty()){
                LivePollingManager.getInstance().unSubscribe(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The condition empties the cache and is true whether it had entries or not, so every update
     * replaces all answers. putAll re-inserts in the incoming map's order: an update {a2, a1}
     * leaves observers iterating a2 then a1.
     */
    @Override
    public void notifyPollAnswers(LinkedHashMap<String, PollAnswer> pollAnswers) {
        if (answers.keySet().removeAll(answers.keySet())
                || answers.size() == 0) {
            answers.putAll(pollAnswers);
            for (IEventLivePollingObserver observer : livePollingObservers) {
                observer.notifyPollAnswers(answers);
            }
        }
    }

    /**
     * Null or empty updates are dropped and the cached questions kept, e.g. 3 cached questions and
     * an empty map leave all 3. A non-empty map replaces the cache, and every live polling
     * observer gets it.
     */
    @Override
    public void notifyPollQuestions(HashMap<String, PollQuestion> pollQuestions) {
        if (pollQuestions != null) {
            if (!pollQuestions.isEmpty()) {
                if (questions.keySet().removeAll(questions.keySet())
                        || questions.size() == 0) {
                    questions.putAll(pollQuestions);
                    for (IEventLivePollingObserver observer : livePollingObservers) {

                        //Responding to any questions regardless the state.
                        observer.notifyPollQuestions(questions);
                    }
                }

            }
        }
    }

    /**
     * Synchronized, so two calls run one at a time and never interleave the lazy creation,
     * clearing and refill of votes. After the first call, each update replaces all votes and every
     * observer gets the cache, even when it is empty.
     */
    @Override
    public synchronized void notifyPollVotes(ConcurrentHashMap<String, PollVote> pollVotes) {
        if (this.votes == null) {
            this.votes = new ConcurrentHashMap<>();
        }
            if (votes.keySet().removeAll(votes.keySet())
                    || votes.size() == 0) {
                votes.putAll(pollVotes);
                for (IEventLivePollingObserver observer : livePollingObservers) {
                    observer.notifyPollVotes(votes);
                }
            }
    }
}

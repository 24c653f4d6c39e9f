/*
 * Drives a single agenda session screen: it loads tracks, then all sessions, the chosen session
 * and that session's attendee map from Firebase, links sessions to their tracks, and pushes the
 * session, attendees and check-in state to the view. Loading is a chain of executor tasks,
 * GetDataRunnable then GetSessionByIdRunnable, so the tracks map is filled before sessions are
 * linked to it. Sessions sharing the shown session's start value are gathered as breakout
 * sessions, and a separate attendee read per breakout records which ones the user already attends,
 * which countConflictBreakoutCurrSession reports. Check-in, check-out and calendar tasks write
 * through FireBaseManager, live poll callbacks are forwarded to the view, and release drops the
 * observers and the session, tracks, all-sessions and attendee subscriptions made during loading.
 */
package com.selnovo.presenters.impl;

import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.managers.data.event.EventAttendeesManager;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.Track;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.observers.IEventLivePollingObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IEventAgendaSessionPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventAgendaSessionViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives configuration updates and live poll data as an observer of EventDataWrapper once
 * getData has registered it.
 */
public class EventAgendaSessionPresenter implements IConfigurationEventObserver, IEventLivePollingObserver,IEventAgendaSessionPresenter {

    private static final String TAG = "EventAgendaSessionPrese";
    private IEventAgendaSessionViewController view;
    /**
     * Id of the current user, matched case-insensitively against attendee keys to decide check-in
     * state.
     */
    private String userId;
    /**
     * Mirror of the last attendee list sent to the view; it is cleared and refilled in place, so
     * the list returned by getAttendeesOfSession stays the same object.
     */
    private List<Attendee> attendeesOfSession;
    /**
     * Key of the shown session, set by getData; the Firebase paths and check-in calls for this
     * session use it, so getData must run before the other calls.
     */
    private String sessionId;
    /**
     * Shown session, null until GetSessionByIdCallback delivers it.
     */
    private Session session;
    /**
     * Tracks keyed by their Firebase key, which sessions reference through getTrackId.
     */
    private HashMap<String, Track> tracks;
    /**
     * Sessions that have a page id, keyed by Firebase key; emptied and refilled on each sessions
     * update.
     */
    private HashMap<String, Session> sessions ;
    private HashMap<String, Session> breakoutSessionsOFsameTrack ;
    /**
     * Holds the same entries as checkedBreakoutSessionOfCurrSession and is cleared and filled
     * alongside it.
     */
    private HashMap<String, Session> checkedBreakoutSession ;
    /**
     * Sessions sharing the shown session's start value, keyed by session key; checkBreakoutSession
     * replaces it with a new map each time.
     */
    private HashMap<String, Session> breakoutSessionsOfCurrSession;
    /**
     * Subset of the breakout sessions whose attendee map contains the user; its size is the
     * conflict count.
     */
    private HashMap<String, Session> checkedBreakoutSessionOfCurrSession;

    /**
     * Last poll questions received, kept so checkInSession can show them at once.
     */
    private HashMap<String, PollQuestion> questions;

    public EventAgendaSessionPresenter(IEventAgendaSessionViewController view) {
        this.view = view;
        attendeesOfSession = new ArrayList<>();
        tracks = new HashMap<>();
        sessions = new HashMap<>();
        breakoutSessionsOFsameTrack = new HashMap<>();
        checkedBreakoutSession =new HashMap<>();

        breakoutSessionsOfCurrSession=  new HashMap<>();
        checkedBreakoutSessionOfCurrSession =new HashMap<>();

        questions = new HashMap<>();

        // Prefers the id from the loaded profile and falls back to the stored auth preferences
        // when the profile has none.
        this.userId = AppSingleton.getInstance().getProfile().getUserId();
        if (this.userId == null)
            this.userId = new AuthPreferences(HCApplication.mApplicationContext).getUserId();
    }

    @Override
    public void getData(String sessionId) {
        this.sessionId = sessionId;
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        // Starts the load chain; tracks are fetched first and the session reads are queued from
        // their callback.
        HCApplication.addTaskToExecutor(new GetDataRunnable());
        EventDataWrapper.getInstance().addLivePollingObserver(this);
    }

    @Override
    public Session getSession() {
        return session;
    }

    @Override
    public List<Attendee> getAttendeesOfSession() {
        return attendeesOfSession;
    }

    @Override
    public void checkInSession() {

        // The check-in write runs on the executor, while any poll questions already received are
        // sent to the view right away without waiting for the write.
        HCApplication.addTaskToExecutor(new CheckInSessionRunnable());
        if(!questions.isEmpty()){
            view.notifyPollQuestionsOfView(questions);
        }
    }

    @Override
    public void checkInBreakoutSession() {
       // Queues a check-out for each breakout session, then the check-in for this session.
       if(breakoutSessionsOfCurrSession !=null ) {
           for (String key : breakoutSessionsOfCurrSession.keySet()) {
               HCApplication.addTaskToExecutor(new CheckOutSessionOfSameTrackRunnable(key));
           }
       }
        checkInSession();
    }

    @Override
    public void checkOutSession() {

        HCApplication.addTaskToExecutor(new CheckOutSessionRunnable());
    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getSessionsPath() + "/" + sessionId);
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getTracksPath());
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getSessionsAttendees() + sessionId);
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getSessionsPath());
        EventDataWrapper.getInstance().removeLivePollingObserver(this);
    }

    @Override
    public int countConflictBreakoutCurrSession() {
        // The count is filled only as the breakout attendee reads answer, so it can be zero early
        // in loading.
        if(checkedBreakoutSessionOfCurrSession!=null){
            return checkedBreakoutSessionOfCurrSession.size();
        }
        return 0;
    }

    /**
     * First link of the load chain: reads all tracks.
     */
    private class GetDataRunnable implements Runnable {

        @Override
        public void run() {
            FireBaseManager.getInstance().subscribeForGetData(FireBaseManager.getInstance().getPathManager().getTracksPath(), new GetTrackCallback(), Track.class);
        }

        private void setTrackId(HashMap<String, Track> tracks) {
            for (String key : tracks.keySet()) {
                Track track = tracks.get(key);
                // Each track gets the current System.nanoTime value as its numeric id and its
                // Firebase key as its key.
                track.setId(System.nanoTime());
                track.setKey(key);
            }
        }

        private class GetTrackCallback implements IFirebaseManager.OnItemsResultCallback<Track> {
            @Override
            public void onItemsResult(HashMap<String, Track> result) {
                // The tracks subscription is dropped on the first answer, making this a one-time
                // read.
                FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getTracksPath());
                if(result!=null) {
                    tracks.clear();
                    tracks.putAll(result);
                    setTrackId(tracks);
                    // Session loading is queued only after the tracks are stored, so
                    // setSessionTrack can find them.
                    HCApplication.addTaskToExecutor(new GetSessionByIdRunnable());
                }
            }

            @Override
            public void onFailure() {
                FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getTracksPath());
                // On failure the sessions are still loaded, just without tracks to attach.
                HCApplication.addTaskToExecutor(new GetSessionByIdRunnable());
            }
        }
    }

    /**
     * Second link: subscribes to all sessions, to the shown session and to its attendee map; these
     * stay live until release.
     */
    private class GetSessionByIdRunnable implements Runnable {


        @Override
        public void run() {
            FireBaseManager.getInstance().subscribeForGetData(FireBaseManager.getInstance().getPathManager().getSessionsPath(), new GetSessionsCallback(), Session.class);

            FireBaseManager.getInstance().subscribeForGetItem(FireBaseManager.getInstance().getPathManager().getSessionsPath() + "/" + sessionId,
                    new GetSessionByIdCallback(), Session.class);
            FireBaseManager.getInstance().subscribeForGetItem(FireBaseManager.getInstance().getPathManager().getSessionsAttendees() + sessionId,
                    new GetSessionAttendeesCallback());
        }
    }
    private class GetSessionsCallback implements IFirebaseManager.OnItemsResultCallback<Session> {
        @Override
        public void onItemsResult(HashMap<String, Session> result) {
           if(result!=null) {
               synchronized (EventAgendaSessionPresenter.this) {
                   sessions.clear();
                   for(String key:result.keySet()) {
                       Session currentSession = result.get(key);
                       // Sessions without a page id stay out of the map and so are never treated
                       // as breakouts.
                       if(currentSession.getPageId() != null) {
                           sessions.put(key, currentSession);
                       }
                   }
                   // Ids are copied from the keys before tracks are attached and breakouts
                   // compared by id.
                   setSessionId(sessions);
                   setSessionTrack(sessions, tracks);

                   // Breakout state is rebuilt on each update. It compares against the session
                   // field; if the single-session read arrives later, GetSessionByIdCallback
                   // rebuilds it then.
                   checkedBreakoutSessionOfCurrSession.clear();
                   checkedBreakoutSession.clear();
                   checkBreakoutSession(session);
               }
           }
        }
        @Override
        public void onFailure() {
        }

    }

    /**
     * Attaches the track named by the session's track id; a null or empty id or an unknown track
     * leaves the session's track as it was.
     */
    private void setSessionTrackForSinglesession(Session currentSession, HashMap<String, Track> tracks) {
            String trackId = currentSession.getTrackId();
            if (trackId != null && !trackId.isEmpty()) {
                Track track = tracks.get(trackId);
                if (track != null) {
                    currentSession.setTrack(track);
                }
            }

    }

    /**
     * Copies each map key into its session as the id, which checkBreakoutSession compares to skip
     * the shown session.
     */
    private void setSessionId(HashMap<String, Session> sessions){
        for(String key:sessions.keySet()) {
            Session currentSess=sessions.get(key);
            currentSess.setId(key);
        }
    }

    /**
     * Same linking as setSessionTrackForSinglesession, applied to each session in the map.
     */
    private void setSessionTrack(HashMap<String, Session> sessions, HashMap<String, Track> tracks) {
        for(String key:sessions.keySet()){
            Session currentSession = sessions.get(key);
            String trackId = currentSession.getTrackId();
            if(trackId != null && !trackId.isEmpty()) {
                Track track = tracks.get(trackId);
                if (track != null) {
                    sessions.get(key).setTrack(track);
                }
            }
        }
    }

    // Other sessions starting at the same time as the current one are its breakout sessions
    private void checkBreakoutSession(Session currentSession){
        // A new map is assigned rather than cleared, so a null session leaves it empty.
        breakoutSessionsOfCurrSession = new HashMap<>();

        if(currentSession!=null) {
            for (String key : sessions.keySet()) {
                Session tempSession = sessions.get(key);
                // Start values are compared as strings ignoring case: with the shown session at
                // "100", a session at "100" with a different id becomes a breakout and one at
                // "200" does not; the shown session itself is skipped by id.
                if (currentSession != null && tempSession != null && currentSession.getStartDateTimeUnix() != null
                        && tempSession.getStartDateTimeUnix() != null
                        && session.getStartDateTimeUnix().equalsIgnoreCase(tempSession.getStartDateTimeUnix())
                        && !currentSession.getId().equals(tempSession.getId())) {
                    breakoutSessionsOfCurrSession.put(key, tempSession);
                    // Both the shown session and its partner are flagged as breakout.
                    session.setBreakOut(true);
                    tempSession.setBreakOut(true);
                }
            }
            if (!breakoutSessionsOfCurrSession.isEmpty()) {
                for (String key : breakoutSessionsOfCurrSession.keySet()) {
                    // Each breakout gets its own attendee read to find out whether the user is
                    // already there.
                    HCApplication.addTaskToExecutor(new GetSessionAttendeeByCurrIdRunnable(key));
                }
            }
        }
    }

    /**
     * Handles the shown session; it may arrive before or after the full sessions list, and both
     * callbacks rebuild the breakout state under the same lock.
     */
    private class GetSessionByIdCallback implements IFirebaseManager.OnItemResultCallback<Session> {
        @Override
        public void onItemResult(Session result) {
            if (result != null) {
                synchronized (EventAgendaSessionPresenter.this) {
                    session = result;
                    // The id comes from sessionId so that the self-skip in checkBreakoutSession
                    // matches this session.
                    session.setId(sessionId);
                    setSessionTrackForSinglesession(session, tracks);
                    checkedBreakoutSessionOfCurrSession.clear();
                    checkedBreakoutSession.clear();
                    checkBreakoutSession(session);
                }
                // The view is updated after the lock is released.
                view.setSessionData(session);

            }
        }
        @Override
        public void onFailure() {
            Log.v("AGENDA", "GET SESSION IS FAILED");
        }
    }


    /**
     * One-time read of a breakout session's attendee map; its sessionId field holds the breakout's
     * key and shadows the presenter's field.
     */
    private class GetSessionAttendeeByCurrIdRunnable implements Runnable{

        private String sessionId;
        public GetSessionAttendeeByCurrIdRunnable(String sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public void run() {
            FireBaseManager.getInstance().subscribeForGetItem(FireBaseManager.getInstance().getPathManager().getSessionsAttendees() + sessionId,
                    new GetSessionAttendeesCallback());
        }

        // Records the breakout session as checked when the current user is among its attendees
        private class GetSessionAttendeesCallback implements IFirebaseManager.OnMapResultCallback {

            @Override
            public void onItemResult(HashMap result) {
                if (result != null) {
                    HashMap<String, Attendee> attendees =
                            EventAttendeesManager.getInstance().getAttendees();

                    List<Attendee> checkedInAttendees = new ArrayList<>();

                    for (String attendeeId : (Set<String>) result.keySet()) {

                        // If the user's id is a key in the map, whatever its value, the breakout
                        // is recorded in both checked maps.
                        if (userId.equalsIgnoreCase(attendeeId)) {
                            checkedBreakoutSessionOfCurrSession.put(sessionId, sessions.get(sessionId));
                            checkedBreakoutSession.put(sessionId, sessions.get(sessionId));
                            Log.d("CHECKIN", "checkedBreakoutSessionOfCurrSession: " +sessions.get(sessionId).getTitle());
                        }
                    }
                }
                // The subscription is dropped after the first answer, whether the map was null or
                // not.
                FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getSessionsAttendees() + sessionId);
            }

            @Override
            public void onFailure() {
                Log.v("Live Poll", "GET ATTENDEES OF SESSION IS FAILED");
            }
        }
    }

    /**
     * Live handler for the shown session's attendee map, keyed by attendee id with Boolean values.
     */
    private class GetSessionAttendeesCallback implements IFirebaseManager.OnMapResultCallback {

        @Override
        public void onItemResult(HashMap result) {
            if (result != null) {
                HashMap<String, Attendee> attendees =
                        EventAttendeesManager.getInstance().getAttendees();
                List<Attendee> checkedInAttendees=new ArrayList<>();
                boolean isCheckedIn = false;
                // The user counts as checked in when its id is a key, even if the value is false,
                // while only entries set to true become listed attendees.
                for (String attendeeId : (Set<String>) result.keySet()) {
                    if (userId.equalsIgnoreCase(attendeeId)) {
                        isCheckedIn = true;
                    }
                    if ((Boolean) result.get(attendeeId)) {
                        // Attendees that EventAttendeesManager does not know are left out of the
                        // list.
                        Attendee attendee = attendees.get(attendeeId);
                        if (attendee != null) {
                            checkedInAttendees.add(attendee);
                        }

                    }
                }

                view.setCheckedView(isCheckedIn);
                view.setAttendees(checkedInAttendees);
                attendeesOfSession.clear();
                attendeesOfSession.addAll(checkedInAttendees);
            } else {
                // A null map shows the user as not checked in and clears both the view's list and
                // the mirror.
                view.setCheckedView(false);
                view.setAttendees(new ArrayList<Attendee>());
                attendeesOfSession.clear();
                attendeesOfSession.addAll(new ArrayList<Attendee>());
            }
        }

        @Override
        public void onFailure() {
            Log.v("AGENDA", "GET ATTENDEES OF SESSION IS FAILED");
        }
    }

    private class CheckInSessionOfSameTrackRunnable implements Runnable {

        private String sessionIdOfTrack;
        public CheckInSessionOfSameTrackRunnable(String sessionIdOfTrack) {
            this.sessionIdOfTrack = sessionIdOfTrack;
        }
            @Override
        public void run() {
                FireBaseManager.getInstance().checkInSession(AppSingleton.getInstance().getCurrentEvent().getEventId(),
                        sessionIdOfTrack,
                        userId
                );
        }
    }


    /**
     * Checks the user into the shown session under the current event.
     */
    private class CheckInSessionRunnable implements Runnable {

        @Override
        public void run() {
            FireBaseManager.getInstance().checkInSession(AppSingleton.getInstance().getCurrentEvent().getEventId(),
                    sessionId,
                    userId
            );
        }
    }

    /**
     * Checks the user out of a breakout session by key; checkInBreakoutSession queues one per
     * breakout.
     */
    private class CheckOutSessionOfSameTrackRunnable implements Runnable {

        private String sessionIdOfTrack;
        public CheckOutSessionOfSameTrackRunnable(String sessionIdOfTrack) {
            this.sessionIdOfTrack = sessionIdOfTrack;
        }
        @Override
        public void run() {
            FireBaseManager.getInstance().checkOutSession(AppSingleton.getInstance().getCurrentEvent().getEventId(),
                    sessionIdOfTrack,
                    userId);

        }

    }

    /**
     * Checks the user out of the shown session under the current event.
     */
    private class CheckOutSessionRunnable implements Runnable {

        @Override
        public void run() {
            FireBaseManager.getInstance().checkOutSession(AppSingleton.getInstance().getCurrentEvent().getEventId(),
                    sessionId,
                    userId);
        }
    }

    @Override
    public void addSessionToCalendar() {
        HCApplication.addTaskToExecutor(new AddSessionToCalendarRunnable());
    }

    @Override
    public void showLivePollDialog() {

        addAfterLivePollHandle();
    }

    /**
     * Drops only the all-sessions subscription; each poll callback calls this first.
     */
    private void releaseForLivePoll(){
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getSessionsPath());
    }

    /**
     * Re-subscribes to the attendee map and to all sessions, restoring the sessions updates that
     * the poll callbacks dropped.
     */
    private void addAfterLivePollHandle(){
        FireBaseManager.getInstance().subscribeForGetItem(FireBaseManager.getInstance().getPathManager().getSessionsAttendees() + sessionId,
                new GetSessionAttendeesCallback());

        FireBaseManager.getInstance().subscribeForGetData(FireBaseManager.getInstance().getPathManager().getSessionsPath(), new GetSessionsCallback(), Session.class);
    }

    private class AddSessionToCalendarRunnable implements Runnable {
        @Override
        public void run() {
            // Nothing happens while the session has not loaded yet.
            if (getSession() != null) {
                FireBaseManager.getInstance().checkInSession(AppSingleton.getInstance().getCurrentEvent().getEventId(),
                        sessionId,
                        userId,
                        new FireBaseManager.OnCompletionListener() {
                            @Override
                            public void onComplete() {
                                // On success the view is marked checked in before the calendar
                                // entry is added; on error the entry is still added but the
                                // check-in view is left as it was.
                                view.setCheckedView(true);
                                CommonUtils.addSessionToCalendar(view.getContext(), getSession());
                            }

                            @Override
                            public void onError(String s, String s1) {
                                CommonUtils.addSessionToCalendar(view.getContext(), getSession());
                            }
                        });
            }
        }
    }

    /**
     * Applies the event's colour scheme when a configuration update carries an event.
     */
    @Override
    public void notifyUpdate(Event event) {
        if (event != null) {
            view.applyColorScheme(event.getColourScheme());
        }
    }

    @Override
    public void notifyPollQuestions(HashMap<String, PollQuestion> questions) {
        releaseForLivePoll();
        // The cached map is refilled in place with the incoming entries, while the view receives
        // the incoming map itself.
        if (this.questions != null){
            if(!this.questions.isEmpty()) this.questions.clear();
            this.questions.putAll(questions);
        }
        view.notifyPollQuestionsOfView(questions);
    }

    @Override
    public void notifyPollAnswers(LinkedHashMap<String, PollAnswer> answers) {
        releaseForLivePoll();
        view.notifyPollAnswersOfView(answers);
    }

    @Override
    public void notifyPollVotes(ConcurrentHashMap<String, PollVote> votes) {
        releaseForLivePoll();
        view.notifyPollVotesOfView(votes);
    }
}

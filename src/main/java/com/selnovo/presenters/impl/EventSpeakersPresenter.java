/*
 * Loads one speaker's profile and the sessions they give, pushes both to the speaker screen, and
 * keeps that screen in step with event colour changes and live polling. getData records the
 * speaker id, registers this presenter with the shared EventDataWrapper and queues a runnable on
 * the application executor. The runnable opens two Firebase subscriptions, one for the speaker
 * record and one for the speaker's session map. The session map then triggers a fetch of all
 * sessions, which are filtered and sorted before they reach the view. release must be called on
 * the same presenter to drop the observers, both subscriptions and the queued task.
 */
package com.selnovo.presenters.impl;

import com.selnovo.HCApplication;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.Speaker;
import com.selnovo.models.db.SpeakerSession;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.observers.IEventLivePollingObserver;
import com.selnovo.presenters.interfaces.IEventSpeakersPresenter;
import com.selnovo.views.ISpeakerActivityView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EventSpeakersPresenter implements IConfigurationEventObserver
        , IEventLivePollingObserver
        , IEventSpeakersPresenter {
    private ISpeakerActivityView view;
    /**
     * Kept so release can rebuild the exact speaker and speaker-sessions paths that the runnable
     * subscribed to.
     */
    private String speakerId;
    /**
     * Created lazily by getData and set back to null by release, so one runnable is reused until
     * release and a fresh one is built afterwards.
     */
    private EventSpeakersPresenter.GetDataRunnable getDataRunnable;

    public EventSpeakersPresenter(ISpeakerActivityView view) {
        this.view = view;
    }

    private class GetDataRunnable implements Runnable {
        /**
         * Copy of the id given at construction; the runnable keeps it even if the outer speakerId
         * changes later.
         */
        private String speakerId;

        public GetDataRunnable(String speakerId) {
            this.speakerId = speakerId;
        }

        @Override
        public void run() {
            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            firebaseManager.subscribeForGetItem(firebaseManager.getPathManager().
                            getSpeakersPath() + "/" + speakerId
                    , new EventSpeakersPresenter.GetDataRunnable.GetDataCallback(), Speaker.class);
            firebaseManager.subscribeForGetItem(firebaseManager.getPathManager().getSpeakersSessionsPath()
                    + "/" + speakerId,new GetSessionsBySpeakerCallback());
        }

        private class GetDataCallback implements IFirebaseManager.OnItemResultCallback<Speaker> {
            @Override
            public void onItemResult(Speaker speaker) {
                // A null speaker leaves the view as it was.
                if (speaker != null) {
                    view.setSpeakerData(speaker);
                }
            }

            @Override
            public void onFailure() {
            }
        }

        /**
         * Receives the speaker's session map, keyed by session id with a boolean flag, and turns
         * it into the list of sessions shown for the speaker.
         */
        private class GetSessionsBySpeakerCallback implements  IFirebaseManager.OnMapResultCallback{

            @Override
            public void onItemResult(HashMap map) {
                if (map != null) {
                    final List<SpeakerSession> speakerSessions = new ArrayList<>();
                    final FireBaseManager firebaseManager = FireBaseManager.getInstance();
                    for (Object key:map.keySet()){
                        // Each value is unboxed to boolean, so a null value throws
                        // NullPointerException and a non-Boolean value throws ClassCastException.
                        speakerSessions.add(new SpeakerSession((String )key, ((boolean)map.get(key))));
                    }

                    firebaseManager.subscribeForGetData(firebaseManager.getPathManager().getSessionsPath(),
                            new IFirebaseManager.OnItemsResultCallback<Session>() {
                                @Override
                                public void onItemsResult(HashMap<String, Session> data) {
                                    // Unsubscribes at the first answer, and also on failure below,
                                    // so the full sessions list is read once per speaker-sessions
                                    // result.
                                    firebaseManager.unSubscribe(firebaseManager.getPathManager().getSessionsPath());
                                    if (data!= null){
                                        // Writes each map key into its Session as id, so the
                                        // sessions handed to the view carry their ids.
                                        setSessionId(data);
                                        List<Session> sessions = new ArrayList<>();
                                        for (int i=0;i<speakerSessions.size();i++){
                                            SpeakerSession speakerSession = speakerSessions.get(i);
                                            // Only sessions flagged true and present in the
                                            // sessions map are kept; until sorted, their order
                                            // follows the speaker map's key iteration.
                                            if (speakerSession.isAvailable()){
                                                Session session = data.get(speakerSession.getSessionId());
                                                if (session != null){
                                                    sessions.add(session);
                                                }
                                            }
                                        }
                                        Collections.sort(sessions, new Comparator<Session>() {
                                            @Override
                                            public int compare(Session o1, Session o2) {
                                                // Orders by the decimal text of the start times,
                                                // compared character by character; e.g. 5000 against
                                                // 7200 differs first at '5' versus '7', so the 5000
                                                // session comes first.
                                                return Long.toString(o1.getStartTimeInMilliseconds())
                                                        .compareToIgnoreCase(Long.toString(o2.getStartTimeInMilliseconds()));
                                            }
                                        });
                                        view.setSpeakerSession(sessions);
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    firebaseManager.unSubscribe(firebaseManager.getPathManager().getSessionsPath());
                                }
                            },Session.class);
                }
            }
            /**
             * Assumes no null values in data; a null entry would throw on setId.
             */
            private void setSessionId(HashMap<String, Session> data) {
                for (String key:data.keySet()){
                    Session session = data.get(key);
                    session.setId(key);
                }
            }

            @Override
            public void onFailure() {

            }
        }


    }

    /**
     * @param speakerId of the speaker.
     * @description called by the view to get data by getDataRunnable.
     */
    @Override
    public void getData(String speakerId) {
        this.speakerId = speakerId;
        // An existing runnable is reused, and it keeps the speaker id it was built with.
        if (getDataRunnable == null) {
            getDataRunnable = new EventSpeakersPresenter.GetDataRunnable(speakerId);
        }
        // Registers as colour-scheme observer here and as live-polling observer below; release
        // removes both, so the calls must pair up.
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        HCApplication.addTaskToExecutor(getDataRunnable);

        EventDataWrapper.getInstance().addLivePollingObserver(this);
    }

    /**
     * @description sent by view to release presenter resources.
     */
    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        FireBaseManager firebaseManager = FireBaseManager.getInstance();
        firebaseManager.unSubscribe(firebaseManager.getPathManager().getSpeakersPath() + "/" + speakerId);

        firebaseManager.unSubscribe(firebaseManager.getPathManager().getSpeakersSessionsPath() + "/" + speakerId);
        // Removing the task and nulling the field lets the next getData queue a newly built
        // runnable.
        HCApplication.removeTaskFromExecutor(getDataRunnable);
        getDataRunnable = null;
        EventDataWrapper.getInstance().removeLivePollingObserver(this);
    }

    /**
     * applied new colour scheme on screen widgets.
     */
    @Override
    public void notifyUpdate(Event event) {
        // Null events are ignored, keeping the current colours.
        if (event != null) {
            view.applyColourScheme(event.getColourScheme());
        }
    }

    /**
     * @description live polling observer.
     */
    @Override
    public void notifyPollQuestions(HashMap<String, PollQuestion> data) {
        // Poll data is forwarded to the view untouched; the same holds for answers and votes
        // below.
        view.notifyPollQuestionsOfView(data);
    }

    @Override
    public void notifyPollAnswers(LinkedHashMap<String, PollAnswer> data) {
        view.notifyPollAnswersOfView(data);
    }

    @Override
    public void notifyPollVotes(ConcurrentHashMap<String, PollVote> data) {
        view.notifyPollVotesOfView(data);
    }
}

/*
 * Tracks live polling data from three FireBaseManager paths (votes, questions and answers) and
 * relays each to observers. Each callback copies ids from the map keys, refills its map and asks
 * LivePollingHandler to notify. The handler keeps at most one pending message per kind and
 * delivers it 200 ms later with whatever the field holds by then, so a burst of results collapses
 * into one notification. Observers see the questions that are live and displayed as questions
 * together with the finished ones, or only the finished ones when none are live. destroy
 * unsubscribes and nulls every map and the observer list.
 */
package com.selnovo.managers.data.event;

import android.os.Handler;
import android.os.Message;

import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.observers.IEventDataObserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LivePollingManager implements IEventDataManager {
    /**
     * Each kind has its own message code, so hasMessages can check for a pending notification of
     * that kind alone.
     */
    private final static int ANSWERS_MESSAGE = 1001;
    private final static int QUESTIONS_MESSAGE = 1002;
    private final static int VOTES_MESSAGE = 1003;
    /**
     * Delay in milliseconds before a queued notification is delivered; results that arrive within
     * it share one notification.
     */
    private final static long MESSAGE_DELAY = 200;

    private static LivePollingManager sInstance;
    private Status currentStatus;

    /**
     * Built with the no-argument Handler constructor, so its messages run on the Looper of the
     * thread that first calls getInstance.
     */
    private LivePollingHandler notifyObserverHandler = new LivePollingHandler();

    private LinkedHashMap<String, PollAnswer> answers = new LinkedHashMap<String, PollAnswer>();
    private HashMap<String, PollQuestion> questions = new HashMap<String, PollQuestion>();
    /**
     * Collects FINISHED questions when no question is live. After such a result, the questions
     * field points to this same map, and later results keep the two fields sharing it.
     */
    private HashMap<String, PollQuestion> finishedQuestion = new HashMap<String, PollQuestion>();
    private ConcurrentHashMap<String, PollVote> votes = new ConcurrentHashMap<String, PollVote>();

    /**
     * A copy-on-write list lets observers be added or removed while the handler is iterating over
     * it.
     */
    private CopyOnWriteArrayList<IEventDataObserver> observers = new CopyOnWriteArrayList<IEventDataObserver>();

    public static final LivePollingManager getInstance() {
        if (sInstance == null) {
            sInstance = new LivePollingManager();
        }
        return sInstance;
    }

    private LivePollingManager() {
    }

    @Override
    public void start() {
        if (currentStatus != Status.WORKING) {
            startListening();
        }
    }

    @Override
    public void stop() {
        if (currentStatus == Status.WORKING) {
            stopListening();
        }
    }

    private void startListening() {
        currentStatus = Status.WORKING;
        FireBaseManager fireBaseManager = FireBaseManager.getInstance();
        fireBaseManager.subscribeForGetData(fireBaseManager.getPathManager().getPollVotes(), new GetPollVotesCallback(), PollVote.class);
        fireBaseManager.subscribeForGetData(fireBaseManager.getPathManager().getPollQuestions(), new GetPollQuestionCallback(), PollQuestion.class);
        fireBaseManager.subscribeForGetData2(fireBaseManager.getPathManager().getPollAnswers(), new GetPollAnswersCallback(), PollAnswer.class);
    }

    private void stopListening() {
        currentStatus = Status.STOPPED;
        FireBaseManager fireBaseManager = FireBaseManager.getInstance();
        fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getPollVotes());
        fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getPollQuestions());
        fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getPollAnswers());
    }

    @Override
    public void subscribe(IEventDataObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
            // A new observer gets the current votes, answers and questions at once, in that order,
            // rather than waiting for the next message.
            observer.notifyPollVotes(votes);
            observer.notifyPollAnswers(answers);
            observer.notifyPollQuestions(questions);
        }
    }

    @Override
    public void unSubscribe(IEventDataObserver observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    @Override
    public void destroy() {
        stopListening();
        answers = null;
        questions = null;
        finishedQuestion = null;
        votes = null;
        observers = null;
        sInstance = null;
    }

    private synchronized void notifyPollVotesObservers(ConcurrentHashMap<String, PollVote> data) {
        // After destroy the observers field is null. A message still queued at that point reaches
        // these methods, and the check makes it a no-op.
        if (observers != null) {
            for (IEventDataObserver observer : observers) {
                observer.notifyPollVotes(data);
            }
        }
    }

    private void notifyPollQuestionsObservers(HashMap<String, PollQuestion> questions) {
        if (observers != null) {
            for (IEventDataObserver observer : observers) {
                observer.notifyPollQuestions(questions);
            }
        }
    }

    private void notifyPollAnswersObservers(LinkedHashMap<String, PollAnswer> answers) {
        if (observers != null) {
            for (IEventDataObserver observer : observers) {
                observer.notifyPollAnswers(answers);
            }
        }
    }

    /**
     * Posts a votes message only if none is pending. For example, results at 0, 50 and 150 ms lead
     * to one message at 200 ms, and observers get the map as filled by the 150 ms result.
     */
    private void sendVotes() {
        if (!notifyObserverHandler.hasMessages(VOTES_MESSAGE)) {
            notifyObserverHandler.sendEmptyMessageDelayed(VOTES_MESSAGE, MESSAGE_DELAY);
        }
    }

    private void sendQuestions() {
        if (!notifyObserverHandler.hasMessages(QUESTIONS_MESSAGE)) {
            notifyObserverHandler.sendEmptyMessageDelayed(QUESTIONS_MESSAGE, MESSAGE_DELAY);
        }
    }

    private void sendAnswers() {
        if (!notifyObserverHandler.hasMessages(ANSWERS_MESSAGE)) {
            notifyObserverHandler.sendEmptyMessageDelayed(ANSWERS_MESSAGE, MESSAGE_DELAY);
        }
    }

    /*############################################### Callbacks ###########################*/
    private class GetPollQuestionCallback implements IFirebaseManager.OnItemsResultCallback<PollQuestion> {

        @Override
        public void onItemsResult(HashMap<String, PollQuestion> itemsMap) {
            if (itemsMap != null) {
                setIds(itemsMap);

                // Calling removeAll on a key set with itself empties the map and returns true if
                // the map had entries. If the map was already empty, the size test is true
                // instead, so the block runs for every non-null result with both maps cleared.
                if (questions.keySet().removeAll(questions.keySet()) || questions.size() == 0) {
                    if (finishedQuestion.keySet().removeAll(finishedQuestion.keySet()) || finishedQuestion.size() == 0) {
                        // The first pass keeps only questions whose status is LIVE and whose
                        // display is QUESTION, ignoring case.
                        for (String key : itemsMap.keySet()) {
                            PollQuestion question = itemsMap.get(key);
                            if (question.getStatus().equalsIgnoreCase("LIVE") && question.getDisplay().equalsIgnoreCase("QUESTION")) {
                                questions.put(key, question);
                            }
                        }

                        // With no such question, observers get only the FINISHED questions, and
                        // questions is pointed at finishedQuestion. For example, {q1 FINISHED, q2
                        // LIVE with another display} gives questions = {q1}.
                        if (questions.isEmpty()) {
                            for (String key : itemsMap.keySet()) {
                                PollQuestion question = itemsMap.get(key);
                                if (question.getStatus().equalsIgnoreCase("FINISHED")) {
                                    finishedQuestion.put(key, question);
                                }
                            }
                            questions = finishedQuestion;
                            sendQuestions();
                        } else {
                            // Otherwise the FINISHED questions are added beside the live ones. For
                            // example, {q1 LIVE as QUESTION, q2 FINISHED} gives {q1, q2}.
                            for (String key : itemsMap.keySet()) {
                                PollQuestion question = itemsMap.get(key);
                                if (question.getStatus().equalsIgnoreCase("FINISHED")) {
                                    questions.put(key, question);
                                }
                            }
                            sendQuestions();
                        }
                    }
                }
            }
        }

        /**
         * The map key is the question's id in the data and is copied onto each object before
         * filtering.
         */
        private void setIds(HashMap<String, PollQuestion> itemsMap) {
            for (String key : itemsMap.keySet()) {
                PollQuestion pollQuestion = itemsMap.get(key);
                pollQuestion.setPollQuestionId(key);
            }
        }

        @Override
        public void onFailure() {

        }
    }
     private class GetPollAnswersCallback implements IFirebaseManager.OnItemsResultCallback2<PollAnswer> {

         @Override
         public void onItemsResult(LinkedHashMap<String, PollAnswer> itemsMap) {

             if (itemsMap != null) {
                 setIds(itemsMap);
                 // Answers are replaced whenever the new result differs from the held answers,
                 // including a result with fewer entries. A notification is always scheduled.
                 if (!answers.equals(itemsMap)) {
                     if (answers.keySet().removeAll(answers.keySet()) || answers.size() == 0) {
                         answers.putAll(itemsMap);
                     }
                 }
                 sendAnswers();
             }
         }

         private void setIds(HashMap<String, PollAnswer> itemsMap) {
             for (String key : itemsMap.keySet()) {
                 PollAnswer pollAnswer = itemsMap.get(key);
                 pollAnswer.setPollAnswerId(key);
             }
         }

         @Override
         public void onFailure() {

         }
     }

    private class GetPollVotesCallback implements IFirebaseManager.OnItemsResultCallback<PollVote> {

        @Override
        public void onItemsResult(HashMap<String, PollVote> itemsMap) {
            if (itemsMap != null) {
                setIds(itemsMap);
                // Uses the same self-removeAll clearing as the questions callback, so each
                // non-null result replaces all votes and schedules a notification.
                if (votes.keySet().removeAll(votes.keySet()) || votes.size() == 0){
                    votes.putAll(itemsMap);
                    sendVotes();
                }
            }
        }

        @Override
        public void onFailure() {

        }

        private void setIds(HashMap<String, PollVote> itemsMap) {
            for (String key : itemsMap.keySet()) {
                PollVote pollVote = itemsMap.get(key);
                pollVote.setPollVoteId(key);
            }
        }
    }

    private class LivePollingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Each kind reads its field at delivery time, so it sends the newest data rather than
            // the data that triggered the message.
            switch (msg.what) {
                case ANSWERS_MESSAGE:
                    notifyPollAnswersObservers(answers);
                    break;
                case QUESTIONS_MESSAGE:
                    notifyPollQuestionsObservers(questions);
                    break;
                case VOTES_MESSAGE:
                    notifyPollVotesObservers(votes);
                    break;
            }
        }
    }


}

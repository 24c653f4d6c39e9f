/*
 * Loads the feedback forms, their choice items and the current user's earlier answers from three
 * Firebase subscriptions, links the choices into their forms and shows the result. It also
 * collects the user's new answers for a later push. getData starts the subscriptions on the app
 * executor, and each callback replaces its own map while holding the presenter's lock. Whichever
 * of forms or choices arrives later attaches the choices to the forms. Answers picked in the UI
 * build up in newAnswers until pushAnswers sends them and marks the user as having submitted, and
 * release drops all three subscriptions.
 */
package com.selnovo.presenters.impl;

import com.selnovo.HCApplication;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.FeedbackAnswer;
import com.selnovo.models.db.FeedbackChoiceItem;
import com.selnovo.models.db.FeedbackForm;
import com.selnovo.presenters.interfaces.IEventFeedbackPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.views.IEventFeedbackView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EventFeedbackPresenter implements IEventFeedbackPresenter {
    private static final String TAG = EventFeedbackPresenter.class.getSimpleName();
    boolean unusedFlag = false;
    private IEventFeedbackView view;
    private FireBaseManager manager;
    /**
     * Answers already stored for this event, keyed by their database key and filtered to
     * currentUserId; the whole map is replaced on each update.
     */
    private HashMap<String, FeedbackAnswer> feedbackAnswers;
    /**
     * Choice items keyed by their database key; each one names its form through getFeedbackFormId.
     */
    private HashMap<String, FeedbackChoiceItem> feedbackChoice;
    private HashMap<String, FeedbackForm> feedbackForms;
    /**
     * Read once at construction from the profile held by AppSingleton, so a profile must already
     * be set when this presenter is created.
     */
    private String currentUserId;
    private boolean isFromActivity;
    /**
     * Answers chosen in this session and not yet pushed; it is synchronized because the UI thread
     * adds to it while PushAnswersRunnable copies it.
     */
    private List<FeedbackAnswer> newAnswers;

    public EventFeedbackPresenter(IEventFeedbackView view, boolean isFromActivity) {
        manager = FireBaseManager.getInstance();
        this.view = view;
        this.isFromActivity = isFromActivity;
        this.newAnswers = Collections.synchronizedList(new ArrayList<FeedbackAnswer>());
        this.feedbackAnswers = new HashMap<>();
        this.feedbackChoice = new HashMap<>();
        this.feedbackForms = new HashMap<>();
        this.currentUserId = AppSingleton.getInstance().getProfile().getUserId();
    }

    @Override
    public void getData() {
        view.showProgressDialog();
        // The progress dialog stays up until the first callback that reaches showData.
        HCApplication.addTaskToExecutor(new GetDataRunnable());
    }

    /**
     * add child feedbackChoice items to FeedbackForms through composition method
     *
     * @param feedbackForms
     * @param feedbackChoice
     */
    private void setDataToFeedbackForm(HashMap<String, FeedbackForm> feedbackForms, HashMap<String, FeedbackChoiceItem> feedbackChoice) {
        for (String key : feedbackChoice.keySet()) {
            FeedbackChoiceItem item = feedbackChoice.get(key);
            // An item whose form id matches no loaded form is skipped here but stays in
            // feedbackChoice, so a later forms update can link it. For example, with forms {f1}
            // and choices {c1 -> f1, c2 -> f2}, only c1 is added to f1.
            FeedbackForm form = feedbackForms.get(item.getFeedbackFormId());
            if (form != null) form.getChoiceItems().add(item);
        }
    }

    /**
     * The callbacks run on executor threads while the view reads on the UI thread, so the view
     * gets copies, taken while the caller holds the presenter's lock.
     */
    private void showData() {
        view.showData(new HashMap<>(feedbackForms), new HashMap<>(feedbackChoice),
                new HashMap<>(feedbackAnswers));
        view.dismissProgressDialog();
    }

    @Override
    public void pushAnswers() {
        HCApplication.addTaskToExecutor(new PushAnswersRunnable());
    }

    @Override
    public void release() {
        // Unsubscribes from the same three paths that GetDataRunnable subscribed to.
        manager.unSubscribe(manager.getPathManager().getFeedbackAnswers());
        manager.unSubscribe(manager.getPathManager().getFeedbackForms());
        manager.unSubscribe(manager.getPathManager().getFeedbackChoices());
    }

    @Override
    public void addAnswer(FeedbackAnswer feedbackAnswer) {
        // Membership is decided by FeedbackAnswer.equals. A matching answer is removed and the new
        // one is appended, so the list keeps one entry per equal answer and the latest one
        // replaces the earlier.
        if (!newAnswers.contains(feedbackAnswer)) {
            newAnswers.add(feedbackAnswer);
        } else {
            newAnswers.remove(feedbackAnswer);
            newAnswers.add(feedbackAnswer);
        }
    }

    @Override
    public FeedbackAnswer getAnswer(String feedBackFormId) {
        FeedbackAnswer answer = null;
        // Scans the whole list, so when several answers share the form id the last one wins;
        // returns null when none match.
        for (FeedbackAnswer ans : newAnswers) {
            if (ans.getFeedbackFormId().equals(feedBackFormId)) {
                answer = ans;
            }
        }
        return answer;
    }


    //Fetch Data Runnable class
    private class GetDataRunnable implements Runnable {
        @Override
        public void run() {
            // The three subscriptions start back to back, and the callbacks below cope with their
            // results arriving in any order.
            getFeedbackAnswers();
            getFeedbackChoices();
            getFeedbackForms();
        }

        private void getFeedbackAnswers() {
            manager.subscribeForGetData(manager.getPathManager().getFeedbackAnswers(),
                    new GetFeedbackAnswersCallback(), FeedbackAnswer.class);
        }

        private void getFeedbackChoices() {
            manager.subscribeForGetData(manager.getPathManager().getFeedbackChoices(),
                    new GetFeedbackChoicesCallback(), FeedbackChoiceItem.class);
        }

        private void getFeedbackForms() {
            manager.subscribeForGetData(manager.getPathManager().getFeedbackForms(),
                    new GetFeedbackFormsCallback(), FeedbackForm.class);
        }
    }

    //Push Data Runnable class

    private class PushAnswersRunnable implements Runnable {
        @Override
        public void run() {
            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            // Every collected answer is pushed before the user is marked as having submitted. A
            // copy is walked, since the UI thread may still add answers meanwhile.
            for (FeedbackAnswer feedbackAnswer : new ArrayList<>(newAnswers)) {
                firebaseManager.pushAnswerOfFeedback(feedbackAnswer);
            }
            firebaseManager.setFeedBackSubmitted(currentUserId, new FireBaseManager.OnCompletionListener() {
                @Override
                public void onComplete() {
                    // When the presenter was created from an activity, the view is not told about
                    // the submission here.
                    if (!isFromActivity)
                        view.showFeedbackSubmitted();
                }

                @Override
                public void onError(String errorTag, String errorMessage) {

                }
            });
        }
    }

    //CallBack classes
    private class GetFeedbackFormsCallback implements IFirebaseManager.OnItemsResultCallback<FeedbackForm> {
        @Override
        public void onItemsResult(HashMap<String, FeedbackForm> result) {
            if (result != null) {
                // Copies each map key into its form as the feedback item id before the form is
                // stored.
                setIds(result);
                synchronized (EventFeedbackPresenter.this) {
                    feedbackForms.clear();
                    feedbackForms.putAll(result);
                    // Links the current choices into the newly received form objects, so choices
                    // that arrived first are not lost.
                    setDataToFeedbackForm(feedbackForms, feedbackChoice);
                    showData();
                }
            }
        }

        @Override
        public void onFailure() {
            manager.unSubscribe(manager.getPathManager().getFeedbackForms());
        }

        private void setIds(HashMap<String, FeedbackForm> items) {
            for (String key : items.keySet()) {
                FeedbackForm item = items.get(key);
                item.setFeedbackItemId(key);
            }
        }
    }

    private class GetFeedbackChoicesCallback implements IFirebaseManager.OnItemsResultCallback<FeedbackChoiceItem> {
        @Override
        public void onItemsResult(HashMap<String, FeedbackChoiceItem> result) {
            if (result != null) {
                setIds(result);
                synchronized (EventFeedbackPresenter.this) {
                    feedbackChoice.clear();
                    feedbackChoice.putAll(result);
                    // An empty choice map leaves the forms and the view untouched.
                    if (!feedbackChoice.isEmpty()) {
                        // Forms may already hold choices from an earlier pass; clearing them first
                        // stops a repeat update from adding each item twice.
                        for (FeedbackForm form : feedbackForms.values()) form.getChoiceItems().clear();
                        setDataToFeedbackForm(feedbackForms, feedbackChoice);
                        showData();
                    }
                }
            }
        }

        @Override
        public void onFailure() {
            manager.unSubscribe(manager.getPathManager().getFeedbackChoices());
        }

        private void setIds(HashMap<String, FeedbackChoiceItem> items) {
            for (String key : items.keySet()) {
                FeedbackChoiceItem item = items.get(key);
                item.setId(key);
            }
        }
    }

    private class GetFeedbackAnswersCallback implements IFirebaseManager.OnItemsResultCallback<FeedbackAnswer> {
        @Override
        public void onItemsResult(HashMap<String, FeedbackAnswer> result) {
            if (result != null) {
                setIds(result);
                synchronized (EventFeedbackPresenter.this) {
                    feedbackAnswers.clear();
                    feedbackAnswers.putAll(result);
                    // Answers are not shown on their own before any forms exist; the forms
                    // callback later shows these stored answers along with the forms.
                    if (!feedbackForms.isEmpty()) {
                        showData();
                    }
                }
            }
        }

        @Override
        public void onFailure() {
            manager.unSubscribe(manager.getPathManager().getFeedbackAnswers());
        }

        private void setIds(HashMap<String, FeedbackAnswer> items) {
            HashMap<String, FeedbackAnswer> filtered = new HashMap<>();
            for (String key : items.keySet()) {
                FeedbackAnswer item = items.get(key);
                item.setId(key);
                // Keeps only the answers whose user id matches currentUserId, ignoring case.
                if (item.getUserId().equalsIgnoreCase(currentUserId))
                    filtered.put(key, item);
            }
            // The caller's map is rewritten in place, so onItemsResult stores only the filtered
            // answers.
            items.clear();
            items.putAll(filtered);
        }
    }
}

/*
 * Feedback screen callbacks: progress, a submitted confirmation, and one showData call that
 * carries forms, choice items and answers.
 */
package com.selnovo.views;

import com.selnovo.models.db.FeedbackAnswer;
import com.selnovo.models.db.FeedbackChoiceItem;
import com.selnovo.models.db.FeedbackForm;

import java.util.HashMap;

public interface IEventFeedbackView {
    void showProgressDialog();
    void dismissProgressDialog();
    /**
     * All three maps are keyed by string and arrive together in a single call.
     */
    void showData(HashMap<String, FeedbackForm> forms, HashMap<String, FeedbackChoiceItem> choices, HashMap<String, FeedbackAnswer> answers);
    void showFeedbackSubmitted();
}

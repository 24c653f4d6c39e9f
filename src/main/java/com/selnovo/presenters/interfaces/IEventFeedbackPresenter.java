/*
 * Declares the feedback presenter: load data, add answers, look up an answer by question id, push
 * answers, release.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.models.db.FeedbackAnswer;

public interface IEventFeedbackPresenter {
    void getData();

    void release();

    void pushAnswers();

    void addAnswer(FeedbackAnswer feedbackAnswer);

    FeedbackAnswer getAnswer(String questionId);
}

/*
 * Declares the session details presenter: load data, rate and comment, download documents, and
 * list, post and vote on questions. The session and its attendee list are supplied through setters
 * rather than through getData.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.adapters.QuestionAdapter;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Document;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.SessionQuestionVote;

import java.util.List;

public interface IAgendaSessionDetailsPresenter {
    void getData();

    void release();

    void PostComment(int rating, boolean isRated, String ratingId, String comment);

    void downloadDocument(Document doc);

    void getQuestionOfSession();

    void postNewQuestion(String question);

    void setSession(Session session);

    void setAttendeesOfSession(List<Attendee> attendeesOfSession);

    /**
     * The vote outcome is reported through the adapter's callback rather than a return value, and
     * isUpVote picks the vote direction.
     */
    void likeQuestion(SessionQuestionVote vote, String questionId, boolean isUpVote, QuestionAdapter.LikeQuestionCallback callback);

    /**
     * Takes the same isRated, ratingId and comment arguments as PostComment, with stars in place
     * of rating.
     */
    void setSessionRating(int stars, boolean isRated, String ratingId, String comment);
}

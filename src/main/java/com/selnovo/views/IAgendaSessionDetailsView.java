/*
 * Contract for a session details screen: it receives the Session and its related videos,
 * documents, speakers, attendees, comment, rating and questions, along with a colour scheme and an
 * interactivity flag, and it exposes two Context getters.
 */
package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.HCFile;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Document;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.SessionQuestion;
import com.selnovo.models.db.Speaker;
import com.selnovo.models.db.Video;

import java.util.List;

public interface IAgendaSessionDetailsView {
    void setSessionData(Session session);

    void setInteractivityMode(boolean isInteractive);

    void setVideoData(List<Video> videos);

    void setDocumentsData(List<Document> documents);

    void showPdfFile(String url);

    /**
     * Takes both the HCFile wrapper and its Document, unlike showPdfFile, which takes only a URL
     * string.
     */
    void showMediaFile(HCFile hcFile, Document document);

    void setSpeakersData(List<Speaker> speakers);

    void setAttendeesData(List<Attendee> attendees);

    void applyColorScheme(Event activeEvent, String colorScheme);

    Context getContext();

    Context getAppContext();

    void setComment(String comment);

    /**
     * Reports whether a rating already exists, together with the string id of the survey.
     */
    void isAlreadyRated(boolean isRated, String surveyId);

    /**
     * The rate arrives as a long, and isEditable says whether the rating may still be changed.
     */
    void showSessionRate(boolean isEditable, long rate);

    void showQuestions(List<SessionQuestion> sessionQuestions);
}

/*
 * Drives the detail screen of one agenda session. It pulls that session's questions, votes,
 * ratings, speakers, documents and videos through the shared FireBaseManager, filters them to this
 * session and hands the results to the IAgendaSessionDetailsView. Public methods only queue
 * Runnables on the application executor, and each Runnable either subscribes to a database path
 * with a callback or writes data. Questions and votes live in two maps that both callbacks merge
 * and sort, so the screen gets a full list whichever snapshot arrives second. getData registers
 * this object as an observer and release removes it and unsubscribes every path, so the two calls
 * belong together.
 */
package com.selnovo.presenters.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.adapters.QuestionAdapter;
import com.selnovo.comparators.QuestionComparator;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.file.DataManager;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.HCFile;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Document;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.SessionQuestion;
import com.selnovo.models.db.SessionQuestionVote;
import com.selnovo.models.db.SessionRating;
import com.selnovo.models.db.Speaker;
import com.selnovo.models.db.Video;
import com.selnovo.observables.IEventSpeakerObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IAgendaSessionDetailsPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.singletons.DataSingleton;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAgendaSessionDetailsView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FilenameUtils;

/**
 * Implements interface of IAgendaSessionDetailsPresenter
 */
public class AgendaSessionDetailsPresenter implements IEventSpeakerObserver, IConfigurationEventObserver, IAgendaSessionDetailsPresenter {

    /**
     * Shared database singleton; every subscribe, unsubscribe and write in the nested Runnables
     * and callbacks goes through this field or the same singleton.
     */
    private FireBaseManager manager;

    private IAgendaSessionDetailsView view;

    /**
     * Id of the shown session, compared ignoring case when filtering questions, documents, videos
     * and ratings, and appended to the speakers path.
     */
    private String sessionId;

    /**
     * Questions of this session keyed by database key; each questions snapshot replaces it wholly,
     * and the votes callback reads it.
     */
    private HashMap<String, SessionQuestion> sessionQuestionHashMap;

    /**
     * Latest snapshot of all question votes across sessions; votes whose question is not in
     * sessionQuestionHashMap are dropped during the merge.
     */
    private HashMap<String, SessionQuestionVote> sessionQuestionVoteHashMap;
    /**
     * Speaker directory copied from the speakers observer; GetSessionSpeakersCallback looks
     * session speaker ids up here.
     */
    private ConcurrentHashMap<String, Speaker> speakers;

    private Session session;

    /**
     * Set through setAttendeesOfSession and read when GetDataRunnable runs, so it must be set
     * before then to be shown.
     */
    private List<Attendee> attendeesOfSession;

    /**
     * Database key of the current user's rating for this session; null until
     * GetSessionRatingCallback finds it or a rating write returns it, and passed along with every
     * later rating or comment write.
     */
    private String ratingid;
    /**
     * Creates instance of AgendaSessionDetailsPresenter
     *
     * @param view
     * @param sId
     */
    public AgendaSessionDetailsPresenter(IAgendaSessionDetailsView view, String sId) {
        this.view = view;
        sessionQuestionVoteHashMap = new HashMap<>();
        sessionQuestionHashMap = new HashMap<>();
        this.sessionId = sId;
        speakers = new ConcurrentHashMap<>();
        attendeesOfSession = new ArrayList<>();
        // The same singleton is kept for the presenter's lifetime, so release can unsubscribe the
        // paths it subscribed.
        manager = FireBaseManager.getInstance();
    }

    @Override
    public void getData() {
        // Speaker updates trigger GetSessionSpeakers, so the session's speaker list is only
        // fetched once notifySpeakersUpdate fires after this registration.
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        EventDataWrapper.getInstance().addSpeakersObserver(this);
        // Both tasks run on the executor and the method returns at once; their completion order is
        // not fixed.
        HCApplication.addTaskToExecutor(new GetDataRunnable());
        HCApplication.addTaskToExecutor(new CheckRateForThisSessionRunnable());

    }

    @Override
    public void getQuestionOfSession() {
        // Questions and votes are subscribed separately; each callback merges its new data with
        // the other's last snapshot.
        HCApplication.addTaskToExecutor(new GetQuestionOfSessionRunnable());
        HCApplication.addTaskToExecutor(new GetQuestionLikesRunnable());
    }

    @Override
    public void postNewQuestion(String question) {
        HCApplication.addTaskToExecutor(new PostNewQuestionRunnable(question));
    }

    @Override
    public void setSessionRating(final int value, boolean isRated, String ratingNote, String comment) {
        // The rating is written with an empty comment; PostComment writes the comment with the
        // same rating value and the known rating key.
        HCApplication.addTaskToExecutor(new PostSessionRatingRunnable(value, isRated, ratingNote, comment));

    }
    @Override
    public void PostComment(final int value, boolean isRated, String ratingNote, String comment) {
        HCApplication.addTaskToExecutor(new PostCommentRunnable(value, isRated,ratingNote,comment));
    }
    @Override
    public void likeQuestion(SessionQuestionVote myVote, String questionId, boolean bLike, QuestionAdapter.LikeQuestionCallback callback) {
        HCApplication.addTaskToExecutor(new LikeQuestionRunnable(myVote, questionId, bLike, callback));
    }
    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        EventDataWrapper.getInstance().removeSpeakersObserver(this);

        // Undoes every subscription this class can make; the speakers path is built exactly as in
        // GetSessionSpeakers so the unsubscribe matches.
        manager.unSubscribe(manager.getPathManager().getSessionQuestion());
        manager.unSubscribe(manager.getPathManager().getSessionQuestionVotes());
        manager.unSubscribe(manager.getPathManager().getDocumentsPath());
        manager.unSubscribe(manager.getPathManager().getVideosPath());
        manager.unSubscribe(manager.getPathManager().getSessionsSpeakersPath() + "/" + this.sessionId);
        manager.unSubscribe(manager.getPathManager().getSessionRatings());
    }
    @Override
    public void notifyUpdate(Event event) {
        // Null events are ignored; otherwise the colour scheme and interactivity mode follow the
        // event.
        if (event != null) {
            view.applyColorScheme(event, event.getColourScheme());
            view.setInteractivityMode(event.isInteractivityEnabled());
        }
    }

    @Override
    public void notifySpeakersUpdate(ConcurrentHashMap<String, Speaker> data) {
        // Clearing before refilling drops speakers no longer in the directory, then the session's
        // speaker ids are read again against the new directory.
        this.speakers.clear();
        this.speakers.putAll(data);
        HCApplication.addTaskToExecutor(new GetSessionSpeakers());
    }

    /**
     * Returns a new map holding only questions whose sessionId equals this session's ignoring
     * case. For example, q1 with "S1" and q2 with "s2" and a sessionId of "s1" give {q1}. Every
     * question, kept or not, gets its key written in as questionId.
     */
    private HashMap<String, SessionQuestion> filterForCurrentSession(HashMap<String, SessionQuestion> items) {
        HashMap<String, SessionQuestion> data = new HashMap<>();
        for (String key : items.keySet()) {
            SessionQuestion questionItem = items.get(key);
            questionItem.setQuestionId(key);
            String questionSession = questionItem.getSessionId();

            if (questionSession.equalsIgnoreCase(sessionId)) {
                data.put(key, questionItem);
            }
        }
        return data;
    }

    /**
     * Rebuilds every question's vote map from scratch. All vote maps are first cleared, then each
     * vote is put under its user id into the question named by its sessionQuestionId, so one user
     * holds at most one vote per question.
     */
    private void mergeQuestionWithVotes(HashMap<String, SessionQuestion> items, HashMap<String, SessionQuestionVote> votesList) {
        for (String key : items.keySet()) {
            SessionQuestion question = items.get(key);
            question.getVotes().clear();
        }
        ArrayList<SessionQuestionVote> list = new ArrayList<>(votesList.values());
        for (SessionQuestionVote vote : list) {
            // Stores the map key of this vote as its id by scanning all entries with equals; if
            // equal votes sit under two keys, the last match in iteration order wins.
            for (String key : votesList.keySet()) {
                SessionQuestionVote item = votesList.get(key);
                if (item.equals(vote)) {
                    vote.setId(key);
                }
            }
            // A vote for a question of another session or a removed question finds no entry and is
            // skipped.
            SessionQuestion question = items.get(vote.getSessionQuestionId());
            if (question != null) {
                question.getVotes().put(vote.getUserId(), vote);
            }
        }
    }

    @Override
    public void downloadDocument(Document doc) {
        HCApplication.addTaskToExecutor(new DownloadDocumentRunnable(doc));
    }

    @Override
    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * Prints parameter into console
     *
     * @param message - string message for printing
     */
    private void printLog(String message) {
        Log.d("SESSION_DETAILS", message);
    }

    /**
     * Sets attendees of session
     *
     * @param attendeesOfSession - attendees of session
     */
    @Override
    public void setAttendeesOfSession(List<Attendee> attendeesOfSession) {
        this.attendeesOfSession = attendeesOfSession;
        Log.d("sessionAtt", "setAttendeesOfSession: ");
    }

    private class DownloadDocumentRunnable implements Runnable {

        private Document doc;

        public DownloadDocumentRunnable(Document doc) {
            this.doc = doc;
        }

        @Override
        public void run() {
            // A local DataManager, which hides the presenter's manager field here, resolves the
            // document url to an HCFile.
            DataManager manager = new DataManager(view.getAppContext());
            HCFile file = manager.getHCFile(doc.getFileUrl());
            // Files with a pdf extension, compared ignoring case, go to the PDF viewer; every
            // other case, a null file included, goes to showMediaFile together with the document.
            if (file != null && file.getExtension().equalsIgnoreCase("pdf")) {
                view.showPdfFile(file.getUri());
            } else {
                view.showMediaFile(file, doc);
            }
        }

        /**
         * Renders each page of the PDF at path into an ARGB_8888 bitmap of page size, skipping
         * pages already cached in DataSingleton under their page name, and returns only the newly
         * rendered pages keyed by that name. Below API 21 or after an IOException the returned map
         * is empty or holds the pages rendered so far.
         */
        private Map<String, Bitmap> renderPdfToBitmaps(String path) {
            File file = new File(path);
            Map<String, Bitmap> result = new HashMap<>();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PdfRenderer renderer = null;
                try {
                    ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                    renderer = new PdfRenderer(parcelFileDescriptor);
                    for (int i = 0; i < renderer.getPageCount(); ++i) {
                        String name = getFileNameOfPage(path, i);
                        Bitmap bmp = DataSingleton.getInstance().getPdfBitmaps(name);
                        if (bmp == null) {
                            PdfRenderer.Page page = renderer.openPage(i);
                            // say we render for showing on the screen
                            bmp = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                            page.render(bmp, new Rect(0, 0, page.getWidth(), page.getHeight()), new Matrix(), PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            page.close();
                            result.put(name, bmp);
                        }
                    }
                    // The descriptor is closed after the loop while the renderer is closed in
                    // finally, so the renderer is released even when a page fails.
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (renderer != null) {
                        renderer.close();
                    }
                }

            }
            return result;
        }

        private String getFileNameOfPage(String path, int index) {
            // Example: path "/docs/agenda.pdf" with index 2 gives "agenda_page_2.png".
            return FilenameUtils.getBaseName(path) + "_" + "page_" + Integer.toString(index) + ".png";
        }
    }
    
    private class LikeQuestionRunnable implements Runnable {
        private String questionId;
        private boolean bLike;
        private QuestionAdapter.LikeQuestionCallback callback;
        private SessionQuestionVote myVote;

        public LikeQuestionRunnable(SessionQuestionVote myVote, String questionId, boolean bLike, QuestionAdapter.LikeQuestionCallback callback) {
            this.questionId = questionId;
            this.bLike = bLike;
            this.callback = callback;
            this.myVote = myVote;
        }

        @Override
        public void run() {
            // Sends the vote with the current user's id and forwards the adapter's callback, then
            // records the same "ask_or_upvote_action" gamification action that posting a question
            // does.
            manager.likeQuestion(myVote, questionId, AppSingleton.getInstance().getProfile().getUserId(), bLike, callback);
            //region **************** Gamification
            CommonUtils.performAction(AppSingleton.getInstance().getLoyaltyEndDate(),
                    AppSingleton.getInstance().isLoyalty(), "ask_or_upvote_action",false,"");
            //endregion
        }
    }

    private class GetQuestionLikesRunnable implements Runnable {
        @Override
        public void run() {
            // The subscription stays open, so the callback runs again on each change to the votes
            // until release.
            manager.subscribeForGetData(manager.getPathManager().getSessionQuestionVotes(), new GetQuestionVotesCallback(), SessionQuestionVote.class);
        }

        private class GetQuestionVotesCallback implements IFirebaseManager.OnItemsResultCallback<SessionQuestionVote> {

            @Override
            public void onItemsResult(HashMap<String, SessionQuestionVote> items) {
                // A null snapshot is ignored, leaving the previous votes and question list in
                // place.
                if (items != null) {
                    sessionQuestionVoteHashMap.clear();
                    sessionQuestionVoteHashMap.putAll(items);
                    mergeQuestionWithVotes(sessionQuestionHashMap, sessionQuestionVoteHashMap);
                    ArrayList<SessionQuestion> list = new ArrayList<>(sessionQuestionHashMap.values());
                    // QuestionComparator alone sets the display order; both question and vote
                    // callbacks sort the same way.
                    Collections.sort(list, new QuestionComparator());
                    view.showQuestions(list);
                }
            }

            @Override
            public void onFailure() {
            }
        }
    }

    private class GetQuestionOfSessionRunnable implements Runnable {

        @Override
        public void run() {
            // The subscription covers all sessions' questions; filtering to this session happens
            // in the callback.
            manager.subscribeForGetData(manager.getPathManager().getSessionQuestion(), new GetDataCallback(), SessionQuestion.class);
        }
        private class GetDataCallback implements IFirebaseManager.OnItemsResultCallback<SessionQuestion> {

            @Override
            public void onItemsResult(HashMap<String, SessionQuestion> items) {
                if (items != null) {
                    // Filtering before the map is replaced keeps only this session's questions in
                    // it, and merging with the last vote snapshot keeps vote counts when questions
                    // change without new votes.
                    HashMap<String, SessionQuestion> temp = filterForCurrentSession(items);
                    sessionQuestionHashMap.clear();
                    sessionQuestionHashMap.putAll(temp);
                    mergeQuestionWithVotes(sessionQuestionHashMap, sessionQuestionVoteHashMap);
                    ArrayList<SessionQuestion> list = new ArrayList<>(sessionQuestionHashMap.values());
                    Collections.sort(list, new QuestionComparator());
                    view.showQuestions(list);
                }
            }

            @Override
            public void onFailure() {
            }

        }

    }

    private class PostNewQuestionRunnable implements Runnable {

        private String question;

        public PostNewQuestionRunnable(String question) {
            this.question = question;
        }

        @Override
        public void run() {
            // The user id is read when the task runs, not when it was queued.
            String userId = AppSingleton.getInstance().getProfile().getUserId();
            FireBaseManager.getInstance().postNewQuestion(sessionId, userId, question);
            //region **************** Gamification
            CommonUtils.performAction(AppSingleton.getInstance().getLoyaltyEndDate(),
                    AppSingleton.getInstance().isLoyalty(), "ask_or_upvote_action",false,"");
            //endregion
        }
    }

    private class PostSessionRatingRunnable implements Runnable {

        private int value;
        private boolean isRated;
        String ratingNote;
        String comment;
        public PostSessionRatingRunnable(int value, boolean isRated, String ratingNote, String comment)
        {
            this.value = value;
            this.isRated  = isRated;
            this.ratingNote = ratingNote;
            this.comment = comment;
        }
        @Override
        public void run() {
            String userId = AppSingleton.getInstance().getProfile().getUserId();

            // Writes the rating with an empty comment and the currently known rating key;
            // onComplete keeps the returned key for later writes, and errors are ignored.
            FireBaseManager.getInstance().setSessionRating(sessionId, userId, value, isRated,ratingid,"",new FireBaseManager.OnCompletionListenerForRating() {
                @Override
                public void onComplete(String ratingId) {
                    ratingid = ratingId;
                }

                @Override
                public void onError(String ratingId, String text) {

                }
            });

            // The view is updated right after the write is started, without waiting for
            // onComplete, so the rating shows even if the write fails.
            view.setComment(comment);
            view.showSessionRate(true, value);

        }
    }
    private class PostCommentRunnable implements Runnable {

        private int value;
        private boolean isRated;
        String ratingNote;
        String comment;
        public PostCommentRunnable(int value, boolean isRated, String ratingNote, String comment)
        {
            this.value = value;
            this.isRated  = isRated;
            this.ratingNote = ratingNote;
            this.comment = comment;
        }
        @Override
        public void run() {
            String userId = AppSingleton.getInstance().getProfile().getUserId();

             // Same write but carrying the comment; the view's comment and the centered toast are
             // only set in onComplete, so a failed write shows nothing.
             FireBaseManager.getInstance().setSessionRating(sessionId, userId, value, isRated,ratingid,comment,new FireBaseManager.OnCompletionListenerForRating() {
                 @Override
                 public void onComplete(String rId) {
                    ratingid =  rId;
                    view.setComment(comment);
                    // The application context is used for the toast because this code runs off the
                    // view.
                    Toast toast = Toast.makeText(HCApplication.mApplicationContext, R.string.session_rated, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                 }

                 @Override
                 public void onError(String ratingId, String text) {

                 }
             });
       }


    }


    private class CheckRateForThisSessionRunnable implements Runnable {
        @Override
        public void run() {
            checkSessionRate();
        }

        private void checkSessionRate() {
            manager.subscribeForGetData(manager.getPathManager().getSessionRatings(), new GetSessionRatingCallback(), SessionRating.class);
        }

        private class GetSessionRatingCallback implements IFirebaseManager.OnItemsResultCallback<SessionRating> {

            @Override
            public void onItemsResult(HashMap<String, SessionRating> items) {
                // Unsubscribing in the first callback turns this into a one-time read of the
                // ratings.
                manager.unSubscribe(manager.getPathManager().getSessionRatings());
                if (items != null) {
                    String userId = AppSingleton.getInstance().getProfile().getUserId();
                    // Falls back to the user id stored in AuthPreferences when the profile has
                    // none.
                    if(userId==null)
                    {
                        AuthPreferences authPreferences = new AuthPreferences(view.getAppContext());
                        userId = authPreferences.getUserId();
                    }
                    boolean rated = false;
                    // Stops at the first rating matching both user and session ignoring case; its
                    // key becomes ratingid and its comment and rating go to the view.
                    for (String key : items.keySet()) {
                        SessionRating item = items.get(key);
                        if (item != null) {
                            if (item.getUserId().equalsIgnoreCase(userId) && item.getSessionId().equalsIgnoreCase(sessionId)) {

                                rated = true;
                                ratingid= key ;
                                view.setComment(item.getComment());
                                view.showSessionRate(true, item.getRating());
                                break;
                            }
                        }
                    }
                    // The view is told the result either way: false with a null key, or true with
                    // the found key.
                    if (!rated) {
                        view.isAlreadyRated(false,null);
                        return;
                    }
                    view.isAlreadyRated(true,ratingid);

                }
            }

            @Override
            public void onFailure() {
                manager.unSubscribe(manager.getPathManager().getSessionRatings());
            }
        }
    }
    private class GetSessionSpeakers implements Runnable {
        @Override
        public void run() {
            getSpeakersForThisSession();
        }

        private void getSpeakersForThisSession() {
            // The item at the session's speakers path is a map from speaker id to a boolean flag.
            manager.subscribeForGetItem(manager.getPathManager().getSessionsSpeakersPath() + "/" + sessionId, new GetSessionSpeakersCallback());
        }

        private class GetSessionSpeakersCallback implements IFirebaseManager.OnMapResultCallback {

            @Override
            public void onItemResult(HashMap data) {
                try {
                    printLog("Speakers of Session is received");
                    if (data != null) {
                        List<Speaker> speakersData = new ArrayList<>();
                        Set<Map.Entry> entry = data.entrySet();
                        for (Map.Entry<String, Boolean> pairs : entry) {
                            // Keeps only ids flagged true that exist in the directory; example:
                            // {a:true, b:false, c:true} with a directory holding a and b gives
                            // [a]. Any exception while reading the map is caught and printed, and
                            // the view is then not updated.
                            if (pairs.getValue()) {
                                Speaker item = speakers.get(pairs.getKey());
                                if (item != null) {
                                    speakersData.add(item);
                                }
                            }
                        }
                        view.setSpeakersData(speakersData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                printLog("Speakers of Session is not received");
                // On failure the subscription is dropped; the list is only fetched again when
                // notifySpeakersUpdate fires.
                manager.unSubscribe(manager.getPathManager().getSessionsSpeakersPath() + "/" + sessionId);

            }

        }

    }

    private class GetDataRunnable implements Runnable {
        @Override
        public void run() {
            // The first two steps push values set earlier through the setters; the last two open
            // database subscriptions.
            getAttendeesOfSession();
            getSessionData();
            getDocsForThisSession();
            getVideosOfSession();
            Log.d("tag_agenda", "sessionId - " + manager.getPathManager().getSessionsAttendees() + sessionId);
        }

        /**
         * Gets attendees for this session
         */
        private void getAttendeesOfSession() {
            // An empty or null list leaves the view's attendees untouched.
            if (attendeesOfSession != null && !attendeesOfSession.isEmpty())
                view.setAttendeesData(attendeesOfSession);
        }

        /**
         * Gets info for this session
         */
        private void getSessionData() {
            if (session != null) {
                view.setSessionData(session);
            }
        }

        /**
         * Gets documents for this session
         */
        private void getDocsForThisSession() {
            manager.subscribeForGetData(manager.getPathManager().getDocumentsPath(), new GetDocumentsCallback(), Document.class);
        }

        /**
         * Gets videos for this session
         */
        private void getVideosOfSession() {
            manager.subscribeForGetData(manager.getPathManager().getVideosPath(), new GetVideoCallback(), Video.class);
        }

        private class GetVideoCallback implements IFirebaseManager.OnItemsResultCallback<Video> {

            @Override
            public void onItemsResult(HashMap<String, Video> items) {
                printLog("Videos of Session is received");
                List<Video> videosData = new ArrayList<>();
                if (items != null) {
                    for (String key : items.keySet()) {
                        Video item = items.get(key);
                        // Videos are matched to this session ignoring case; a null snapshot yields
                        // an empty list.
                        if (item.getSessionId().equalsIgnoreCase(sessionId)) {
                            videosData.add(item);
                        }
                    }
                }
                // The view gets the list even when empty, so a snapshot with no videos for this
                // session clears the shown ones.
                view.setVideoData(videosData);
            }

            @Override
            public void onFailure() {
                printLog("Videos of Session is not received");
            }

        }

        private class GetDocumentsCallback implements IFirebaseManager.OnItemsResultCallback<Document> {

            @Override
            public void onItemsResult(HashMap<String, Document> items) {
                printLog("Documents of Session is received");
                List<Document> docData = new ArrayList<>();
                if (items != null) {
                    for (String key : items.keySet()) {
                        Document item = items.get(key);
                        // Documents that are null or have no session id are skipped before the
                        // case-insensitive session match.
                        if (item != null && item.getSessionId() != null && item.getSessionId().equalsIgnoreCase(sessionId))
                            docData.add(item);
                    }
                }
                // As with videos, an empty list is still sent, replacing any documents shown
                // before.
                view.setDocumentsData(docData);
            }

            @Override
            public void onFailure() {
                printLog("Documents of Session is not received");
            }

        }

    }
}

/*
 * Shows one agenda session's details: an HTML description in a WebView, the speakers, the
 * attendees, the documents and videos, and a five-star rating with an optional comment.
 * onCreateView reads the arguments and builds the presenter. onViewCreated wires the views and
 * then calls presenter.getData(), and the presenter answers through the IAgendaSessionDetailsView
 * callbacks, most of which post their UI work to the main thread. A star tap goes to
 * presenter.setSessionRating, and the presenter's later showSessionRate call can open the comment
 * dialog. A document tap goes through checkPermission to presenter.downloadDocument, and then to
 * showMediaFile or showPdfFile. The fields doc, docList, videoList, commentTxt, isAlreadyRated and
 * ratingId carry state between these steps.
 */
package com.selnovo.fragments.events.agenda;

import android.Manifest;
import android.animation.Animator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.events.EventAttendeeProfileActivity;
import com.selnovo.activities.events.EventSpeakerProfileActivity;
import com.selnovo.activities.viewers.FullImageViewerActivity;
import com.selnovo.activities.viewers.FullVideoViewerActivity;
import com.selnovo.activities.viewers.PDFViewerActivity;
import com.selnovo.activities.viewers.VideoViewerActivity;
import com.selnovo.dialogs.PostCommentDialog;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.holders.impl.AgendaSessionDocViewHolder;
import com.selnovo.holders.impl.AgendaSessionSpeakerViewHolder;
import com.selnovo.holders.impl.AgendaSessionUserMemberViewHolder;
import com.selnovo.models.HCFile;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Document;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.SessionQuestion;
import com.selnovo.models.db.Speaker;
import com.selnovo.models.db.Video;
import com.selnovo.presenters.impl.AgendaSessionDetailsPresenter;
import com.selnovo.presenters.interfaces.IAgendaSessionDetailsPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.ExpandableLayout;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAgendaSessionDetailsView;
import com.selnovo.views.IEventAgendaSessionViewController;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaSessionDetailsFragment extends Fragment implements IAgendaSessionDetailsView {

    private static final String TAG = "AgendaSessionDetailsFra";
    private TextView whoGoingTitle;
    private TextView descriptionTitle;
    private TextView speakersTitle;
    private TextView documentsTitle;
    private LayoutInflater inflater;
    /**
     * Set only by newInstance and never put in the arguments, so a fragment the system recreates
     * from its Bundle has this as null.
     */
    private IEventAgendaSessionViewController controller;
    private IAgendaSessionDetailsPresenter presenter;
    private LinearLayout contentBox;
    private View speakersBox;
    private View docsBox;
    private View twoStar;
    private View oneStar;
    private View threeStar;
    private View fourStar;
    private View fiveStar;
    private LinearLayout members;
    private LinearLayout speakersView;
    private LinearLayout docsView;
    private LinearLayout videosView;
    private WebView descriptionData;
    private ProgressDialog progressDialog;
    /**
     * The documents last rendered by addDocs; each document row's tag is an index into this list.
     */
    private List<Document> docList;
    private String sessionId;
    private LinearLayout attendeesBox;
    private boolean isShowSessionFeedback;
    /**
     * Filled by the presenter through isAlreadyRated() and passed back unchanged with every rating
     * and comment request.
     */
    private String ratingId;
    private boolean isAlreadyRated = false;
    /**
     * The comment the presenter last reported through setComment; it prefills the comment dialog
     * and is sent along with each rating.
     */
    private String commentTxt;
    private View rateThisSessionBox;
    /**
     * The document waiting on the storage permission result, so onRequestPermissionsResult and the
     * Retry button can download it.
     */
    private Document doc;
    private View descriptionContainer;
    /**
     * True only after a star tap since the last onResume; showSessionRate opens the comment dialog
     * only while it is set.
     */
    private boolean ratingClicked = false;
    /**
     * The videos last rendered by addVideos, indexed by each video row's tag.
     */
    private List<Video> videoList;
    private HCTextView tvShowMore;
    /**
     * Found in the host activity's layout, not in this fragment's view, as is transparentView.
     */
    private ExpandableLayout descriptionBox;
    private View transparentView;
    /**
     * Set by setSessionData; showSessionRate and addAttendees read it, so they depend on that
     * callback having run first.
     */
    private Session session;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read here as well, because newInstance's direct field writes are lost
        // when the system recreates the fragment; only the arguments Bundle survives.
        if (getArguments() != null) {
            sessionId = getArguments().getString("sessionId");
            isShowSessionFeedback = getArguments().getBoolean("isShowSessionFeedback");
        }
        // A new presenter is built each time the view is created, bound to this view and to the
        // session id.
        presenter = new AgendaSessionDetailsPresenter(this, sessionId);

        return inflater.inflate(R.layout.agenda_session_details_frag, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews must run before initListeners and init, which use the fields it fills. getData
        // runs last so that presenter callbacks find every view ready.
        registerAnalytics();
        initViews(view);
        initListeners();
        init();
        presenter.getData();
    }

    private void registerAnalytics() {
        // Records a page-viewed event with Mixpanel, and with Firebase below, tagged with the
        // current event name from AppSingleton.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_project_token));
        mixpanel.track(getString(R.string.page_viewed));

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("APP_ID", "APP_ID_PLACEHOLDER");
        bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        firebaseAnalytics.logEvent(getString(R.string.page_viewed), bundle);
    }

    private void initViews(View view) {

        contentBox = (LinearLayout) view.findViewById(R.id.content_box);
        rateThisSessionBox = view.findViewById(R.id.rate_this_session_box);
        speakersBox = view.findViewById(R.id.speakers_container);
        whoGoingTitle = ((TextView) view.findViewById(R.id.who_is_going));
        descriptionTitle = ((TextView) view.findViewById(R.id.description));
        speakersTitle = ((TextView) view.findViewById(R.id.speakers));
        documentsTitle = ((TextView) view.findViewById(R.id.documents));

        oneStar = view.findViewById(R.id.one_star);
        twoStar = view.findViewById(R.id.two_star);
        threeStar = view.findViewById(R.id.three_star);
        fourStar = view.findViewById(R.id.four_star);
        fiveStar = view.findViewById(R.id.five_star);
        members = (LinearLayout) view.findViewById(R.id.members);
        speakersView = ((LinearLayout) view.findViewById(R.id.speakers_items));
        docsView = ((LinearLayout) view.findViewById(R.id.docs_items));
        videosView = ((LinearLayout) view.findViewById(R.id.videos_items));
        docsBox = view.findViewById(R.id.documents_container);
        descriptionData = (WebView) view.findViewById(R.id.description_data);
        attendeesBox = (LinearLayout) view.findViewById(R.id.attendees_box);
        descriptionContainer = view.findViewById(R.id.description_container);
        tvShowMore = (HCTextView) view.findViewById(R.id.tvShowMore);
        // These two lookups use getActivity(), so they find views only if the host activity's
        // layout has these ids.
        descriptionBox = (ExpandableLayout) getActivity().findViewById(R.id.description_box);
        transparentView = getActivity().findViewById(R.id.transparentView);
    }

    private void initListeners() {
        oneStar.setOnClickListener(new StarClickListener());
        twoStar.setOnClickListener(new StarClickListener());
        threeStar.setOnClickListener(new StarClickListener());
        fourStar.setOnClickListener(new StarClickListener());
        fiveStar.setOnClickListener(new StarClickListener());
        // Show more only works one way: when the description is collapsed it expands it and hides
        // both the fade overlay and itself, and nothing collapses it again.
        tvShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (descriptionBox.isCollapsed()) {
                    descriptionBox.expand(true);
                    transparentView.setVisibility(View.GONE);
                    tvShowMore.setVisibility(View.GONE);
                }
            }
        });

    }

    private void init() {

        inflater = LayoutInflater.from(getActivity());
        // JavaScript must be enabled for the script in onPageFinished to run and report back
        // through the bridge. The name "WebViewResizer" must match the window.WebViewResizer name
        // used in that script.
        descriptionData.getSettings().setJavaScriptEnabled(true);
        descriptionData.setWebViewClient(new CustomWebClient());
        descriptionData.addJavascriptInterface(new WebViewResizer(), "WebViewResizer");
    }

    /**
     * A JavaScript bridge that receives the description body's rendered height. Bridge methods run
     * on a WebView background thread, which is why the view changes are posted to the UI thread.
     */
    private class WebViewResizer {
        @JavascriptInterface
        public void processHeight(final String height) {
            Log.e(TAG, "processHeight: " + height);
            // Only heights from 0 to 78 change anything; for taller content the collapsed box, the
            // overlay and Show more stay as they are. For example, a height of 120 leaves Show
            // more visible, while 50 resizes the box.
            if (Integer.parseInt(height) >= 0 && Integer.parseInt(height) <= 78) {
                UIThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // A height of 0 means the body rendered nothing, so the whole description
                        // section is hidden.
                        if (Integer.parseInt(height) == 0) {
                            //hide desc container
                            descriptionContainer.setVisibility(View.GONE);
                        } else {
                            //resize
                            tvShowMore.setVisibility(View.GONE);
                            // The box collapses to the content height plus 20, converted to
                            // pixels. For 50 this is dpToPx(70). Because the text then fits, Show
                            // more and the overlay are hidden.
                            descriptionBox.setCollapseHeight(CommonUtils.dpToPx(Integer.parseInt(height)+20));
                            descriptionBox.requestLayout();
                            transparentView.setVisibility(View.GONE);

                        }

                    }
                });
            }
        }
    }

    @Override
    public void setSessionData(final Session session) {
        // The session is kept here for showSessionRate and addAttendees and also handed to the
        // presenter.
        this.session = session;
        presenter.setSession(session);
        final FragmentActivity activity = getActivity();
        boolean isAdded = isAdded();
        if (session != null) {
            try {
                if (isAdded && activity != null) {
                    // The description is used only when it is non-null and non-empty; otherwise
                    // the section is hidden.
                    if (session.getDescription() != null && !(session.getDescription() != null && session.getDescription().isEmpty())) {
                        descriptionContainer.setVisibility(View.VISIBLE);
                        // The relative style.css link resolves against the base URL given to
                        // loadDataWithBaseURL, so the sheet is read from the app's assets css
                        // folder.
                        final String base_css = "<head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head>";

                        final String descriptionHtml = base_css + session.getDescription();


                        // Posting to the WebView's queue runs the load on the UI thread after any
                        // pending layout. Once it finishes, onPageFinished triggers the height
                        // report.
                        descriptionData.post(new Runnable() {
                            @Override
                            public void run() {
                                descriptionData.loadDataWithBaseURL("file:///android_asset/css/", descriptionHtml, "text/html", "UTF-8", null);
                                dismissDialog();
                            }
                        });
                    } else {
                        descriptionContainer.setVisibility(View.GONE);
                    }
                    Log.e(TAG, "run: desc:" + session.getId() + ":" + session.getDescription());


                    // The rating box shows only when feedback forms are active and the session is
                    // either booked or of the compulsory type, compared without case. For example,
                    // an unbooked session of type "Compulsory" with active forms shows it.
                    // showSessionRate may later override this.
                    if (session.isBooked() && session.isActiveFeedbackForms()) {
                        rateThisSessionBox.setVisibility(View.VISIBLE);
                    } else if (session.getType() != null && session.getType().equalsIgnoreCase(getString(R.string.compulsory)) && session.isActiveFeedbackForms()) {
                        rateThisSessionBox.setVisibility(View.VISIBLE);
                    } else {
                        rateThisSessionBox.setVisibility(View.GONE);
                    }
                    // Compulsory sessions never list attendees; addAttendees applies the same rule
                    // when attendees arrive.
                    if (session.getType() != null && session.getType().equalsIgnoreCase(getString(R.string.compulsory))) {
                        attendeesBox.setVisibility(View.GONE);
                    }

                    // The progress dialog is dismissed on the normal path and in the catch, so an
                    // exception while binding does not leave it on screen.
                    dismissDialog();
                }
            } catch (Exception e) {
                dismissDialog();
                e.printStackTrace();
            }

        }
    }

    @Override
    public void applyColorScheme(Event event, final String color) {
        // Does nothing if there is no color or the fragment is detached. The color is parsed and
        // applied on the UI thread to the four section titles and Show more.
        if (color != null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    final int parsedColor = CommonUtils.parseColor(color);
                    whoGoingTitle.setTextColor(parsedColor);
                    descriptionTitle.setTextColor(parsedColor);
                    speakersTitle.setTextColor(parsedColor);
                    documentsTitle.setTextColor(parsedColor);
                    tvShowMore.setTextColor(parsedColor);
                }
            });
        }
    }

    @Override
    public void showQuestions(List<SessionQuestion> questions) {
    }

    @Override
    public void setSpeakersData(final List<Speaker> speakers) {
        // A null list is ignored, but an empty one still reaches addSpeakers, which hides the
        // speakers section.
        if (isAdded() && speakers != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    addSpeakers(speakers);
                }
            });

        }
    }

    private void addAttendees(final List<Attendee> attendees) {
        // Attendees are listed only when the session is loaded, its type is known and that type is
        // not compulsory. A session whose type is null therefore hides the box too.
        if ((session != null && session.getType() != null && !session.getType().equalsIgnoreCase(getString(R.string.compulsory)))) {
            if (attendees != null && !attendees.isEmpty()) {
                attendeesBox.setVisibility(View.VISIBLE);
                // The old rows are cleared first, so a repeated callback replaces the list instead
                // of appending to it.
                members.removeAllViews();
                for (Attendee attendee : attendees) {
                    View memberItem = inflater.inflate(R.layout.user_member_item, null);
                    new AgendaSessionUserMemberViewHolder(memberItem).setData(attendee);
                    memberItem.setOnClickListener(new AttendeeClickListener(attendee));
                    members.addView(memberItem);
                }
            } else {
                attendeesBox.setVisibility(View.GONE);
            }

        } else {
            attendeesBox.setVisibility(View.GONE);
        }

    }

    private void addSpeakers(final List<Speaker> speakers) {
        try {

            if (speakers != null && !speakers.isEmpty()) {
                speakersBox.setVisibility(View.VISIBLE);
                speakersView.removeAllViews();
                // Sorts the caller's list in place by title using String.compareTo, which is
                // case-sensitive: "Zed" sorts before "ann". Any exception while building is only
                // logged, so rows added before it stay visible.
                Collections.sort(speakers, new Comparator<Speaker>() {
                    @Override
                    public int compare(Speaker lhs, Speaker rhs) {
                        return lhs.getTitle().compareTo(rhs.getTitle());
                    }
                });
                for (Speaker speaker : speakers) {
                    View speakerItem = inflater.inflate(R.layout.user_speaker_item, null);
                    new AgendaSessionSpeakerViewHolder(speakerItem).setData(speaker);
                    speakerItem.setOnClickListener(new SpeakerClickListener(speaker));
                    speakersView.addView(speakerItem);
                }
            } else {
                speakersBox.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addDocs(final List<Document> documents) {
        // The documents section is shared with videos. It stays visible if this list has items or
        // video rows already exist, so whichever callback runs later decides. For example, no
        // documents but two rendered videos keeps the box visible and only clears the document
        // rows.
        if (documents != null && (!documents.isEmpty() || videosView.getChildCount() != 0)) {
            docList = documents;
            docsBox.setVisibility(View.VISIBLE);
            docsView.removeAllViews();
            for (int counter = 0; counter < documents.size(); counter++) {
                View docItem = inflater.inflate(R.layout.doc_item_view, null);
                new AgendaSessionDocViewHolder(docItem).setData(documents.get(counter));
                // The row's index is stored as its tag, and DocClickListener uses it to look up
                // docList.
                docItem.setTag(counter);
                docsView.addView(docItem);
                docItem.setOnClickListener(new DocClickListener());

            }

        } else {
            docsBox.setVisibility(View.GONE);
        }
    }

    private void addVideos(final List<Video> videos) {


        // Mirrors addDocs: the shared box stays visible when either videos arrive or document rows
        // already exist.
        if (videos != null && (!videos.isEmpty() || docsView.getChildCount() != 0)) {
            videoList = videos;
            docsBox.setVisibility(View.VISIBLE);
            videosView.removeAllViews();
            for (int counter = 0; counter < videos.size(); counter++) {
                Video video = videos.get(counter);
                View docItem = inflater.inflate(R.layout.doc_item_view, null);
                new AgendaSessionDocViewHolder(docItem).setVideoData(video);
                // The tag indexes videoList, which is replaced together with the rows, so tags
                // always match the current list.
                docItem.setTag(counter);
                videosView.addView(docItem);
                docItem.setOnClickListener(new VideoClickListener());
            }

        } else {
            docsBox.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the fields directly for immediate use and also writes sessionId and the feedback flag
     * to the arguments so they survive recreation; the controller is kept only in the field.
     */
    public static AgendaSessionDetailsFragment newInstance(String sessionId, boolean isShowSessionFeedback, IEventAgendaSessionViewController controller) {
        AgendaSessionDetailsFragment ourInstance = new AgendaSessionDetailsFragment();
        ourInstance.sessionId = sessionId;
        ourInstance.isShowSessionFeedback = isShowSessionFeedback;
        ourInstance.controller = controller;
        Bundle args = new Bundle();
        args.putString("sessionId", sessionId);
        args.putBoolean("isShowSessionFeedback", isShowSessionFeedback);
        ourInstance.setArguments(args);
        return ourInstance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears the flag, so a rating result that arrives without a fresh star tap
        // does not open the comment dialog.
        ratingClicked = false;
    }

    @Override
    public void onPause() {
        // Releases the presenter on every pause. A new presenter is made only in onCreateView.
        presenter.release();
        super.onPause();

    }

    @Override
    public void setInteractivityMode(boolean on) {
    }

    /**
     * Slides the content box to its own top offset when the attendee list is visible, or back to 0
     * otherwise, over 500 ms. It then sends the rating together with the stored rated flag, rating
     * id and comment, including a rating of 0 when no star matched.
     */
    private void sendSessionRating(final int rating) {
        int topMargin = 0;
        if (attendeesBox.getVisibility() == View.VISIBLE) {
            topMargin = contentBox.getTop();
        }
        contentBox.animate().translationY(topMargin)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
        presenter.setSessionRating(rating, isAlreadyRated, ratingId, commentTxt);
    }

    /**
     * One instance is attached to each of the five stars. A tap selects every star up to the
     * tapped one and records that count as the rating; for example, the third star selects stars
     * one to three and gives 3.
     */
    private class StarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int rating = 0;
            ratingClicked = true;
            switch (v.getId()) {
                case R.id.one_star:
                    oneStar.setSelected(true);
                    twoStar.setSelected(false);
                    threeStar.setSelected(false);
                    fourStar.setSelected(false);
                    fiveStar.setSelected(false);
                    rating = 1;
                    break;
                case R.id.two_star:
                    oneStar.setSelected(true);
                    twoStar.setSelected(true);
                    threeStar.setSelected(false);
                    fourStar.setSelected(false);
                    fiveStar.setSelected(false);
                    rating = 2;
                    break;
                case R.id.three_star:
                    oneStar.setSelected(true);
                    twoStar.setSelected(true);
                    threeStar.setSelected(true);
                    fourStar.setSelected(false);
                    fiveStar.setSelected(false);
                    rating = 3;
                    break;
                case R.id.four_star:
                    oneStar.setSelected(true);
                    twoStar.setSelected(true);
                    threeStar.setSelected(true);
                    fourStar.setSelected(true);
                    fiveStar.setSelected(false);
                    rating = 4;
                    break;
                case R.id.five_star:
                    oneStar.setSelected(true);
                    twoStar.setSelected(true);
                    threeStar.setSelected(true);
                    fourStar.setSelected(true);
                    fiveStar.setSelected(true);
                    rating = 5;
                    break;
                // Reached only for a view id other than the five stars; it clears the selection
                // and leaves the rating at 0.
                default:
                    oneStar.setSelected(false);
                    twoStar.setSelected(false);
                    threeStar.setSelected(false);
                    fourStar.setSelected(false);
                    fiveStar.setSelected(false);
                    break;
            }

            // Analytics are sent only for a real rating. The property key is the current event's
            // id followed by "_rating", so getCurrentEvent() must not be null at this point.
            if (rating != 0) {
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(getContext(), getString(R.string.mixpanel_project_token));
                try {
                    JSONObject props = new JSONObject();
                    props.put(AppSingleton.getInstance().getCurrentEvent().getEventId() + "_rating", rating);


                    mixpanel.track(getString(R.string.session_rating_given), props);
                } catch (JSONException e) {
                    Log.e("MYAPP", "Unable to add properties to JSONObject", e);
                }

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle bundle = new Bundle();
                bundle.putInt("APP_ID_PLACEHOLDER_" + AppSingleton.getInstance().getCurrentEvent().getEventId() + "_rating", rating);
                firebaseAnalytics.logEvent(getString(R.string.session_rating_given), bundle);
            }
            // The rating is sent even when it is 0.
            sendSessionRating(rating);

        }
    }

    /**
     * Any dialog already showing is dismissed first, so at most one progress dialog is on screen.
     * The shared dialog is dismissed in showMediaFile, showPdfFile, setSessionData or on
     * permission denial.
     */
    private void showDialog() {
        if (isAdded()) {

            dismissDialog();
            HCDialogsHelper.showProgressDialog(getActivity(), getString(R.string.loading_content));
        }
    }

    private void dismissDialog() {
        // Skips the dismissal when there is no activity or it is destroyed, where touching the
        // dialog could fail.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            HCDialogsHelper.dismissProgressDialog();
        }
    }

    @Override
    public void setDocumentsData(final List<Document> documents) {
        if (isAdded() && documents != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    addDocs(documents);
                }
            });

        }
    }

    @Override
    public void setVideoData(final List<Video> videos) {
        if (isAdded() && videos != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    addVideos(videos);
                }
            });

        }
    }

    @Override
    public void setAttendeesData(final List<Attendee> attendees) {
        // Only a non-empty list is handed to the presenter. The UI update is posted in every case,
        // and isAdded is checked when the post runs rather than when it is queued.
        if (presenter != null && attendees != null && !attendees.isEmpty())
            presenter.setAttendeesOfSession(attendees);

        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && attendees != null) {
                    addAttendees(attendees);
                }
            }
        });
    }

    /**
     * Opens the attendee's profile using the attendee's user id.
     */
    private class AttendeeClickListener implements View.OnClickListener {

        private Attendee item;

        public AttendeeClickListener(Attendee item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            startActivity(EventAttendeeProfileActivity.getIntent(getActivity(), item.getUserId()));
        }
    }

    /**
     * Opens the speaker's profile using the speaker's user id.
     */
    private class SpeakerClickListener implements View.OnClickListener {
        private Speaker item;

        public SpeakerClickListener(Speaker item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            startActivity(EventSpeakerProfileActivity.getIntent(getActivity(), item.getUserId()));
        }
    }

    private class VideoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reads the row's tag as an index into videoList and opens the full video viewer with
            // that video's Vimeo id and name.
            startActivity(FullVideoViewerActivity.getIntent(getActivity(), videoList.get((Integer) v.getTag()).getVimeoId(), videoList.get((Integer) v.getTag()).getName()));
        }
    }

    private class DocClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The loading dialog is shown before the permission check and stays up until the file
            // is shown or the permission is denied.
            showDialog();
            checkPermission(docList.get((Integer) v.getTag()));

        }
    }

    @Override
    public void showSessionRate(final boolean isRate, final long rate) {

        if (isShowSessionFeedback && getActivity() != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (isRate) {
                        // This dereferences the session field, so setSessionData must have run
                        // before this callback.
                        if (session.isActiveFeedbackForms()) {
                            rateThisSessionBox.setVisibility(View.VISIBLE);
                            switch ((int) rate) {
                                default:
                                    oneStar.setSelected(false);
                                    twoStar.setSelected(false);
                                    threeStar.setSelected(false);
                                    fourStar.setSelected(false);
                                    fiveStar.setSelected(false);
                                    break;
                                case 1:
                                    oneStar.setSelected(true);
                                    twoStar.setSelected(false);
                                    threeStar.setSelected(false);
                                    fourStar.setSelected(false);
                                    fiveStar.setSelected(false);
                                    break;
                                case 2:
                                    oneStar.setSelected(true);
                                    twoStar.setSelected(true);
                                    threeStar.setSelected(false);
                                    fourStar.setSelected(false);
                                    fiveStar.setSelected(false);
                                    break;
                                case 3:
                                    oneStar.setSelected(true);
                                    twoStar.setSelected(true);
                                    threeStar.setSelected(true);
                                    fourStar.setSelected(false);
                                    fiveStar.setSelected(false);
                                    break;
                                case 4:
                                    oneStar.setSelected(true);
                                    twoStar.setSelected(true);
                                    threeStar.setSelected(true);
                                    fourStar.setSelected(true);
                                    fiveStar.setSelected(false);
                                    break;
                                case 5:
                                    oneStar.setSelected(true);
                                    twoStar.setSelected(true);
                                    threeStar.setSelected(true);
                                    fourStar.setSelected(true);
                                    fiveStar.setSelected(true);
                                    break;
                            }
                            // The comment dialog opens only after a star tap since the last
                            // resume, prefilled with the current comment, and only while the
                            // activity is not finishing.
                            if (getActivity() != null && ratingClicked) {
                                final PostCommentDialog dialog = new PostCommentDialog(getContext(), (int) rate, commentTxt, new PostCommentDialog.OnDismissCallback() {
                                    @Override
                                    public void onSuccessDismiss(String result) {
                                        // Only a non-empty comment that differs from the stored
                                        // one is posted, so closing the dialog with the text
                                        // unchanged sends nothing.
                                        if (result != null && !(result != null && result.isEmpty())) {
                                            if (!result.equals(commentTxt)) {
                                                presenter.PostComment((int) rate, isAlreadyRated, ratingId, result);
                                            }
                                        }

                                    }
                                });
                                if (!getActivity().isFinishing()) {
                                    dialog.show();
                                }
                            }

                        } else {
                            rateThisSessionBox.setVisibility(View.GONE);
                        }
                    } else {
                        rateThisSessionBox.setVisibility(View.GONE);

                    }

                }


            });
        } else {
            // With feedback disabled the box is always hidden, even if setSessionData made it
            // visible.
            if (!isShowSessionFeedback && getActivity() != null) {
                UIThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        rateThisSessionBox.setVisibility(View.GONE);
                    }
                });
            }
        }

    }

    @Override
    public void setComment(String comment) {
        commentTxt = comment;
    }

    @Override
    public Context getAppContext() {
        // Prefers the application context. It falls back to getContext(), which is null once the
        // fragment is detached.
        return getActivity() != null ? getActivity().getApplicationContext() : getContext();
    }

    @Override
    public void isAlreadyRated(boolean isAlreadyRated, String ratingId) {
        this.isAlreadyRated = isAlreadyRated;
        this.ratingId = ratingId;

    }

    /**
     * Identifies the storage permission request made in checkPermission when its result arrives in
     * onRequestPermissionsResult.
     */
    private static final int MY_REQUEST_CODE = 113;

    @Override
    public void showMediaFile(HCFile hcFile, Document document) {
        dismissDialog();
        // Extensions are compared without case. mp4, mov, mpeg and mpg open the video player with
        // the file's uri and the FromDoc flag, jpeg and jpg open the image viewer, and any other
        // extension, such as png, opens nothing after the dialog is dismissed.
        if (hcFile.getExtension().equalsIgnoreCase("mp4") || hcFile.getExtension().equalsIgnoreCase("mov") || hcFile.getExtension().equalsIgnoreCase("mpeg") || hcFile.getExtension().equalsIgnoreCase("mpg")) {
            Intent i = new Intent(getActivity(), VideoViewerActivity.class);
            i.putExtra("url", hcFile.getUri());
            i.putExtra("FromDoc", true);
            startActivity(i);

        } else if (hcFile.getExtension().equalsIgnoreCase("jpeg") || hcFile.getExtension().equalsIgnoreCase("jpg")) {
            startActivity(FullImageViewerActivity.getIntent(getActivity(), hcFile.getUri(), true));
        }

    }

    @Override
    public void showPdfFile(final String path) {
        dismissDialog();
        // The viewer is started on the UI thread, and any exception from starting it, for example
        // if the fragment has detached, is only logged.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getContext() != null) {
                        startActivity(PDFViewerActivity.getIntent(getContext(), path));
                    } else {
                        startActivity(PDFViewerActivity.getIntent(getActivity() != null ? getActivity() : getContext(), path));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, counts as denied, and so
            // does a single denied entry. Only a non-empty array with every entry granted
            // downloads the pending document.
            boolean denied = grantResults.length == 0;
            if (grantResults.length > 0) {
                for (int x = 0; x < grantResults.length; x++) {
                    if (grantResults[x] == PackageManager.PERMISSION_DENIED) {
                        denied = true;
                        break;
                    }
                }
            }

            if (!denied) {
                presenter.downloadDocument(doc);
            } else {
                dismissDialog();
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The message is the app name followed directly by the permission text, with
                    // no separator added here.
                    builder.setMessage(getResources().getString(R.string.app_name) + getString(R.string.required_special_permission));
                    builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Retry repeats the whole check for the same pending document. Exit
                            // closes the host activity.
                            checkPermission(doc);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    });
                    builder.show();

                }
            }
        }
    }

    private void checkPermission(Document doc) {
        // The document is stored before anything else so the asynchronous permission result can
        // download it.
        this.doc = doc;
        // Runtime permissions exist only from API 23. Below that the document downloads at once;
        // from 23 on it downloads only when both storage permissions are granted, and otherwise
        // only the missing ones are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity() != null) {
                if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    presenter.downloadDocument(doc);

                } else {
                    if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        List<String> list = new ArrayList<>();
                        if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }

                        // Copies the missing permissions into an array in the order read then
                        // write; for example, when only write is missing the array holds that
                        // single entry.
                        String[] _list = new String[list.size()];
                        int p = 0;
                        for (String x : list) {
                            _list[p] = x;
                            p++;
                        }

                        // Requesting through the fragment delivers the result to this fragment's
                        // onRequestPermissionsResult with the same request code.
                        this.requestPermissions(_list, MY_REQUEST_CODE);
                    }
                }

            }
        } else {
            presenter.downloadDocument(doc);
        }
    }

    /**
     * Handles links tapped in the description. URLs ending in .png, .jpeg or .jpg (case-sensitive)
     * open the in-app image viewer, and any other URL goes to whichever app handles ACTION_VIEW.
     * Returning true stops the WebView from loading the URL itself.
     */
    private class CustomWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean supportBinding = true;
            if (url.endsWith(".png") || url.endsWith(".jpeg") || url.endsWith(".jpg")) {
                startActivity(FullImageViewerActivity.getIntent(getActivity(), url, false));
            } else {
                if (url != null) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // When no app can open the link it is only logged and the WebView still
                        // stays on the description.
                        Log.e(TAG, "No activity for url: " + url);
                    }
                } else {
                    supportBinding = false;
                }
            }

            return supportBinding;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Once the description has rendered, this script reads the body's offsetHeight and
            // passes it to WebViewResizer.processHeight, which resizes or hides the description
            // box.
            descriptionData.loadUrl("javascript:window.WebViewResizer.processHeight(document.querySelector('body').offsetHeight);");
        }
    }

}

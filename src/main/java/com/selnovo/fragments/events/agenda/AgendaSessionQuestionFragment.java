/*
 * Shows the questions of one agenda session in a vertical list inside the session screen, and lets
 * the user post a new question or like an existing one. The fragment is the view for an
 * AgendaSessionDetailsPresenter built from the session id. On resume it registers that presenter
 * for event configuration updates and asks it for the questions, and on pause it releases the
 * presenter. The presenter calls back showQuestions and applyColorScheme; the color callback
 * stores the event's question mode, which showQuestions passes to the adapter along with the list.
 * Likes from the list and from the question dialog, and new questions from the post dialog, all go
 * to the same presenter, and the host activity is cast to EventAgendaSessionActivity to drive its
 * floating button and view pager.
 */
package com.selnovo.fragments.events.agenda;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selnovo.R;
import com.selnovo.activities.events.EventAgendaSessionActivity;
import com.selnovo.adapters.QuestionAdapter;
import com.selnovo.comparators.SessionQuestionComparator;
import com.selnovo.dialogs.PostNewQuestionDialog;
import com.selnovo.dialogs.QuestionDialog;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.models.HCFile;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Document;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.SessionQuestion;
import com.selnovo.models.db.SessionQuestionVote;
import com.selnovo.models.db.Speaker;
import com.selnovo.models.db.Video;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.impl.AgendaSessionDetailsPresenter;
import com.selnovo.presenters.interfaces.IAgendaSessionDetailsPresenter;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.NpaLinearLayoutManager;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAgendaSessionDetailsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment to show all questions using an RecycleView and QuestionAdapter.
 */

public class AgendaSessionQuestionFragment extends Fragment implements QuestionAdapter.itemClickListener,IAgendaSessionDetailsView {
    private QuestionAdapter adapter;
    private RecyclerView listView;

    private IAgendaSessionDetailsPresenter presenter;
    private String sessionId;
    /**
     * When false, showQuestions hides the list and the floating button instead of filling the
     * list.
     */
    private boolean isShowQuestion;
    /**
     * Set by applyColorScheme from the event, falling back to "public" when the event has no
     * value; it holds null until that callback has run, and is handed to the adapter on every list
     * update.
     */
    private String questionMode;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read again so that the values given to newInstance come back after the
        // system recreates the fragment; with no arguments the fields keep their current values,
        // null and false on a fresh instance.
        if (getArguments() != null) {
            sessionId = getArguments().getString("sessionId");
            isShowQuestion = getArguments().getBoolean("isShowQuestion");
        }
        // A new presenter bound to this session id is built on every view creation, and onResume
        // and onPause act on this instance.
        presenter = new AgendaSessionDetailsPresenter(this, sessionId);
        return inflater.inflate(R.layout.agenda_session_question_frag, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order matters: init attaches the adapter to the listView that initViews looks up.
        initViews(view);
        initListeners();
        init();
    }

    private void initViews(View view) {
        NpaLinearLayoutManager layoutManager = new NpaLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView = (RecyclerView) view.findViewById(R.id.questions_list);
        listView.setLayoutManager(layoutManager);
    }

    private void initListeners() {

   // The floating button belongs to the host activity, so its click listener is attached only
   // while the fragment has one; the cast requires an EventAgendaSessionActivity.
   if(getActivity()!=null)
   {
        ((EventAgendaSessionActivity) getActivity()).fab.setOnClickListener(new PostNewQuestionClickListener());
   }
    }

    private void init() {
        // The adapter gets this fragment for row clicks, which open a QuestionDialog, and a
        // callback that sends likes made in the list to the presenter.
        adapter = new QuestionAdapter(getActivity(), this, new OnQuestionDialogCallback());
        listView.setAdapter(adapter);
    }

    /**
     * The arguments are also kept in a Bundle, so they survive recreation of the fragment.
     */
    public static AgendaSessionQuestionFragment newInstance(String sessionId, boolean isShowQuestion) {
        AgendaSessionQuestionFragment tabFragment = new AgendaSessionQuestionFragment();
        // The fields are also set directly so the instance holds the values even before
        // onCreateView reads them back from the Bundle.
        tabFragment.sessionId = sessionId;
        tabFragment.isShowQuestion = isShowQuestion;
        Bundle args = new Bundle();
        args.putString("sessionId", sessionId);
        args.putBoolean("isShowQuestion", isShowQuestion);
        tabFragment.setArguments(args);
        return tabFragment;
    }

    @Override
    public void itemClick(SessionQuestion question) {
        // Likes made in the dialog go to the presenter, and the presenter's result is relayed to
        // the dialog's own callback so the dialog can reflect the liked or disliked state.
        new QuestionDialog(getActivity(), question, new QuestionDialog.QuestionDialogCallback() {
            @Override
            public void likeAction(SessionQuestionVote vote, String questionId, boolean isLiked,
                                   final QuestionDialog.LikeQuestionCallback callback) {
                presenter.likeQuestion(vote, questionId, isLiked, new QuestionAdapter.LikeQuestionCallback() {
                    @Override
                    public void onLiked(SessionQuestionVote vote) {
                        callback.onLiked(vote);
                    }

                    @Override
                    public void onDisLiked() {
                        callback.onDisLiked();
                    }
                });
            }
        }).show();
    }

    private class QuestionItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }

    private class PostNewQuestionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Back presses and outside touches can't close this dialog, so it is closed only from
            // its own controls; a successful close hands the typed text to
            // QuestionDismissListener.
            PostNewQuestionDialog dialog = new PostNewQuestionDialog(getActivity(), new QuestionDismissListener());
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private class QuestionDismissListener implements PostNewQuestionDialog.OnDismissCallback {
        @Override
        public void onSuccessDismiss(String questionContent) {
            presenter.postNewQuestion(questionContent);
        }
    }

    public class OnQuestionDialogCallback implements QuestionAdapter.QuestionDialogCallback {
        @Override
        public void likeAction(SessionQuestionVote questionVote, String questionId, boolean isLiked, QuestionAdapter.LikeQuestionCallback callback) {
            presenter.likeQuestion(questionVote, questionId, isLiked, callback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is requested on every resume and released on pause, so updates arrive only while
        // the fragment is in the foreground.
        // Only the event configuration (question privacy); the details page loads the rest on the
        // same paths, which take one subscriber each.
        EventDataWrapper.getInstance().addConfigurationEventObserver((IConfigurationEventObserver) presenter);
        presenter.getQuestionOfSession();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.release();
    }

    /**
     * These callbacks of the shared session details view are not used by the questions tab and are
     * left empty.
     */
    @Override
    public void setSessionData(final Session session) {
    }

    @Override
    public void setSpeakersData(List<Speaker> speakersData) {
    }

    @Override
    public void setDocumentsData(List<Document> documentsData) {
    }

    @Override
    public void setVideoData(List<Video> videosData){}

    @Override
    public void setAttendeesData(List<Attendee> attendeesData) {
    }


    @Override
    public void showQuestions(final List<SessionQuestion> questions) {
        // With questions disabled, the list and the button are hidden directly on the calling
        // thread; with them enabled, the update is posted to the UI thread.
        if (isShowQuestion) {

            // A null list or a detached fragment drops the update before anything is posted.
            if (questions == null || !isAdded()) {
                return;
            }
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listView.setVisibility(View.VISIBLE);

                    if (getActivity() != null) {
                        // The button shows only while the pager's page at index 1 is current; on
                        // any other page it is made invisible, which keeps its space in the
                        // layout.
                        if (((EventAgendaSessionActivity) getActivity()).viewPager.getCurrentItem() == 1) {
                            ((EventAgendaSessionActivity) getActivity()).fab.setVisibility(View.VISIBLE);
                        } else {
                            ((EventAgendaSessionActivity) getActivity()).fab.setVisibility(View.INVISIBLE);
                        }
                    }

                    // questionMode is whatever applyColorScheme last stored, or null if it has not
                    // run yet.
                    adapter.updateData(questions,questionMode);

                }
            });
        } else {
            listView.setVisibility(View.GONE);

            if (getActivity() != null) {
                ((EventAgendaSessionActivity) getActivity()).fab.setVisibility(View.INVISIBLE);
            }

        }


    }

    /**
     * Function to sort questions
     *
     * @param questions Will be the list of questions
     * @return ArrayList containing sorted questions
     */
    private List<SessionQuestion> sortQuestions(List<SessionQuestion> questions) {
        // Sorts a copy, so the caller's list keeps its order; the ordering comes from
        // SessionQuestionComparator.
        List<SessionQuestion> tempList = new ArrayList<>();
        tempList.addAll(questions);
        Collections.sort(tempList, new SessionQuestionComparator());

        for (SessionQuestion q : tempList) {
        }
        return tempList;
    }

    @Override
    public void setComment(String message) {

    }

    @Override
    public void showSessionRate(boolean isSuccess, long rate) {

    }

    @Override
    public void setInteractivityMode(boolean isEnabled) {

    }

    @Override
    public void isAlreadyRated(boolean success, String message) {

    }

    @Override
    public Context getAppContext() {
        // Prefers the host activity's application context and falls back to the fragment's own
        // context, which is null when the fragment is detached.
        return getActivity() != null ? getActivity().getApplicationContext() : getContext();
    }

    @Override
    public void showMediaFile(HCFile info, Document document) {

    }

    @Override
    public void showPdfFile(String filePath) {

    }

    @Override
    public void applyColorScheme(final Event e, final String colorScheme) {
        // A null scheme or a detached fragment skips both the question mode update and the button
        // tint.
        if (colorScheme == null || !isAdded()) {
            return;
        }

        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The question mode changes only when an event is given, while the tint is applied
                // whenever an activity is present.
                if (getActivity() != null) {
                    if(e!=null)
                    {
                        // An event without a question setting is treated as public.
                        if(e.getQuestions()==null)
                        {
                            questionMode = "public";
                        }
                        else {
                            questionMode = e.getQuestions();
                        }
                    }
                    ((EventAgendaSessionActivity) getActivity()).fab.setBackgroundTintList(CommonUtils.getColorStateList(colorScheme));
                }
            }
        });
    }
}

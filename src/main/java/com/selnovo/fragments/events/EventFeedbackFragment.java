/*
 * Shows the event's feedback forms in a list, turns each answer the user gives into a
 * FeedbackAnswer for the presenter, or shows a "submitted" panel in place of the list. On each
 * resume a FireBaseManager check of this user's submission decides which of the two is visible.
 * Only when nothing is submitted is presenter.getData called, and its result comes back through
 * showData into the adapter. Adapter callbacks hand text, slider and choice input to
 * presenter.addAnswer, and both the submit button and the adapter's submit callback call
 * presenter.pushAnswers. The presenter, adapter and userId are created in onViewCreated, which the
 * lifecycle runs before onResume and onPause use them.
 */
package com.selnovo.fragments.events;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.adapters.EventFeedbackAdapter;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.FeedbackAnswer;
import com.selnovo.models.db.FeedbackChoiceItem;
import com.selnovo.models.db.FeedbackForm;
import com.selnovo.models.db.Page;
import com.selnovo.presenters.impl.EventFeedbackPresenter;
import com.selnovo.presenters.interfaces.IEventFeedbackPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.HCTextView;
import com.selnovo.ui.NpaLinearLayoutManager;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventFeedbackView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;

public class EventFeedbackFragment extends Fragment implements IEventFeedbackView {

    private RecyclerView feedback;
    private View submitButton;
    private IEventFeedbackPresenter presenter;
    private EventFeedbackAdapter adapter;
    private IEventMainControllerListener listener;
    private LinearLayout llSubmitted;
    private HCTextView tvSubmitMsg;
    /**
     * Title source for the submitted message; it is null when newInstance was given null.
     */
    private Page parentPage;
    /**
     * Read from the profile in init; it is stamped on every answer and ends the path unsubscribed
     * in onPause.
     */
    private String userId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the page back from the arguments, which the framework keeps across re-creation;
        // getArguments is null, and this line throws, when no arguments were set as newInstance
        // does.
        parentPage = (Page) getArguments().getSerializable("page");
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.activity_event_feedback, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each view of the page is counted once in Mixpanel and once in Firebase Analytics, with
        // the event name attached.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_project_token));
        mixpanel.track(getString(R.string.page_viewed));

        // Firebase Page analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle mBundle = new Bundle();
        mBundle.putString("APP_ID", "YOUR_APP_ID");
        mBundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        mFirebaseAnalytics.logEvent(getString(R.string.page_viewed), mBundle);

        // Keyboard-hiding touch listeners go only on the views present now; rows the RecyclerView
        // creates later through the adapter get none. intViews must run before init, because init
        // and applyColorScheme use feedback and submitButton.
        setupUI(view.findViewById(R.id.parent));
        intViews(view);
        init();
    }

    private void init() {
        userId = AppSingleton.getInstance().getProfile().getUserId();
        presenter = new EventFeedbackPresenter(this, false);
        adapter = new EventFeedbackAdapter(getActivity(), new OnFeedbackActionCallback());
        RecyclerView.LayoutManager manager = new NpaLinearLayoutManager(getActivity());
        feedback.setLayoutManager(manager);
        feedback.setAdapter(adapter);
        // Runs last because it needs both the adapter and submitButton to exist.
        applyColorScheme();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter and the submitted check are released on every pause. onResume checks
        // again and can call presenter.getData after it.
        presenter.release();
        FireBaseManager manager = FireBaseManager.getInstance();
        // The path is the feedback-submitted node followed by "/" and this user's id.
        manager.unSubscribe(manager.getPathManager().getFeedBackSubmittedPath() + "/" + userId);
    }

    private void applyColorScheme() {
        Event event = AppSingleton.getInstance().getCurrentEvent();
        // Without a current event or colour scheme, the adapter, status bar and submit button keep
        // their layout defaults.
        if (event == null || event.getColourScheme() == null) {
            return;
        }
        adapter.setEventColor(event.getColourScheme());
        int eventColor = CommonUtils.parseColor(event.getColourScheme());
        // setStatusBarColor exists only from API 21, so older devices keep their bar colour. The
        // flags make the window draw the bar background itself so that the colour shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(CommonUtils.getStatusBarColor(eventColor));
        }
        submitButton.setBackgroundColor(eventColor);
    }

    private void intViews(View view) {
        feedback = (RecyclerView) view.findViewById(R.id.feedback);
        submitButton = view.findViewById(R.id.submit);
        llSubmitted = (LinearLayout) view.findViewById(R.id.llSubmitted);
        tvSubmitMsg = (HCTextView) view.findViewById(R.id.tvSubmitMsg);

        submitButton.setOnClickListener(new SubmitButtonClickListener());
    }

    /**
     * listener and parentPage are set here; parentPage also goes in the arguments, which
     * onCreateView reads back.
     * showFeedbackSubmitted uses the event page keyed "page_feedback" when parentPage is null.
     */
    public static EventFeedbackFragment newInstance(IEventMainControllerListener listener, Page parentPage) {
        EventFeedbackFragment fragment = new EventFeedbackFragment();
        fragment.listener = listener;
        fragment.parentPage = parentPage;
        Bundle args = new Bundle();
        args.putSerializable("page", parentPage);
        fragment.setArguments(args);
    return fragment;
    }

    @Override
    public void showData(final HashMap<String, FeedbackForm> forms, final HashMap<String, FeedbackChoiceItem> choices, final HashMap<String, FeedbackAnswer> answers) {
        // Null or empty forms leave the adapter unchanged, so any list already shown stays;
        // choices and answers are passed on as given, even if null.
        if (forms != null && !forms.isEmpty()) {
            // The adapter update is posted to the UI thread, so showData can be called from any
            // thread.
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    adapter.update(forms, choices, answers);
                }
            });
        }
    }

    @Override
    public void showFeedbackSubmitted() {
        // Unlike showData this changes views directly, so it must be called on the UI thread. A
        // page titled "Survey" gives "Survey " followed by the submitted string.
        llSubmitted.setVisibility(View.VISIBLE);
        feedback.setVisibility(View.GONE);
        tvSubmitMsg.setText((parentPage != null ? parentPage.getTitle() : CommonUtils.getEventPage("page_feedback").getTitle()) + " " + HCApplication.mApplicationContext.getString(R.string.submitted));
    }

    @Override
    public void showProgressDialog() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The isAdded check skips the dialog when the fragment left its activity before
                // the post ran, since getActivity would then be null.
                if (isAdded()) {
                    HCDialogsHelper.showProgressDialog(getActivity(), HCApplication.mApplicationContext.getString(R.string.loading_content));
                }
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        // Dismissal runs 500 ms after the call, and is dropped if the fragment is no longer added
        // by then.
        UIThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    HCDialogsHelper.dismissProgressDialog();
                }
            }
        }, 500);
    }

    @Override
    public void onResume() {

        // The submitted check runs on every resume. Boolean true shows the submitted panel, titled
        // from the "page_feedback" event page even when parentPage is set. False, null and failure
        // all show the list and load the data.
        FireBaseManager.getInstance().isFeedBackSubmitted(new IFirebaseManager.OnObjectResultCallback() {
            @Override
            public void onItemResult(Object item) {
                if (item != null) {
                    // The result must be a Boolean here; any other type would throw on this cast.
                    if ((Boolean) item) {
                        feedback.setVisibility(View.GONE);
                        llSubmitted.setVisibility(View.VISIBLE);
                        tvSubmitMsg.setText(CommonUtils.getEventPage("page_feedback").getTitle() + " " + getString(R.string.submitted));
                    } else {
                        feedback.setVisibility(View.VISIBLE);
                        llSubmitted.setVisibility(View.GONE);
                        presenter.getData();
                    }
                } else {
                    feedback.setVisibility(View.VISIBLE);
                    llSubmitted.setVisibility(View.GONE);
                    presenter.getData();
                }
            }

            @Override
            public void onFailure() {
                feedback.setVisibility(View.VISIBLE);
                llSubmitted.setVisibility(View.GONE);
                presenter.getData();
            }
        });
        super.onResume();
    }


    private class SubmitButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same path as the adapter's submit callback.
            presenter.pushAnswers();
        }
    }

    private class OnFeedbackActionCallback implements EventFeedbackAdapter.OnFeedbackCallback {

        @Override
        public void getComment(final String formId, final String text) {

            MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_project_token));
            mixpanel.track(getString(R.string.event_feedback_given));

            // Firebase feedback given analytics
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle mBundle = new Bundle();
            mBundle.putString("APP_ID", "YOUR_APP_ID");
            mBundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
            mFirebaseAnalytics.logEvent(getString(R.string.event_feedback_given), mBundle);

            // Text and slider answers are built fresh on each callback, so they carry only the
            // latest value for the form; no earlier answer object for it is read.
            FeedbackAnswer answer = new FeedbackAnswer();
            answer.setFeedbackFormId(formId);
            answer.setFeedbackAnswer(text);
            answer.setUserId(userId);
            presenter.addAnswer(answer);
        }

        @Override
        public void getSeekBarValue(final String formId, final int value) {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_project_token));
            mixpanel.track(getString(R.string.event_feedback_given));

            // Firebase feedback given analytics
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("APP_ID", "YOUR_APP_ID");
            bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
            mFirebaseAnalytics.logEvent(getString(R.string.event_feedback_given), bundle);

            FeedbackAnswer answer = new FeedbackAnswer();
            answer.setFeedbackFormId(formId);
            answer.setFeedbackAnswer(value);
            answer.setUserId(userId);
            presenter.addAnswer(answer);
        }

        @Override
        public void getSingleChoice(String formId, String choiceId) {

            MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_project_token));
            mixpanel.track(getString(R.string.event_feedback_given));

            // Firebase feedback given analytics
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("APP_ID", "YOUR_APP_ID");
            bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
            mFirebaseAnalytics.logEvent(getString(R.string.event_feedback_given), bundle);

            FeedbackAnswer f = new FeedbackAnswer();
            f.setFeedbackFormId(formId);
            f.setUserId(userId);
            // The new answer's map is cleared and then given one entry, so it holds just the
            // picked choice: picking B after A sends an answer with {B=true} and no A.
            HashMap<String, Boolean> feedbackChoices = f.getFeedbackChoices();
            feedbackChoices.clear();
            feedbackChoices.put(choiceId, true);
            f.setFeedbackChoices(feedbackChoices);
            presenter.addAnswer(f);
        }

        @Override
        public void getMultiChoice(final String formId, final String choiceId, final boolean isChecked) {

            MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_project_token));
            mixpanel.track(getString(R.string.event_feedback_given));

            // Firebase feedback given analytics
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("APP_ID", "YOUR_APP_ID");
            bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
            mFirebaseAnalytics.logEvent(getString(R.string.event_feedback_given), bundle);

            // Starts from the presenter's stored answer for the form, when there is one, so
            // earlier toggles are kept. Unchecking stores false rather than removing the key:
            // checking A, checking B, then unchecking A leaves {A=false, B=true}.
            FeedbackAnswer answer = presenter.getAnswer(formId);
            if (answer == null) {
                answer = new FeedbackAnswer();
                answer.setFeedbackFormId(formId);
                answer.setUserId(userId);
            }
            HashMap<String, Boolean> feedbackChoices = answer.getFeedbackChoices();
            feedbackChoices.put(choiceId, isChecked);
            answer.setFeedbackChoices(feedbackChoices);
            presenter.addAnswer(answer);
        }

        @Override
        public void submit() {
            presenter.pushAnswers();
        }
    }

    /**
     * Every exception is printed and swallowed. With no focused view getCurrentFocus is null, the
     * call throws, and the keyboard stays as it is; a null activity ends the same way.
     */
    private static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Walks depth-first through the whole tree under the given view, nested groups
            // included.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
}

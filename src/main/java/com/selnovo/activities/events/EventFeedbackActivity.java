/*
 * Presents the current event's feedback form, gathers the user's answers and submits them through
 * a presenter. onCreate logs a page view to Mixpanel and Firebase Analytics, hooks keyboard-hiding
 * touch listeners onto the view tree, binds views, then builds the presenter and list adapter and
 * applies the event colours. Each onResume asks FireBaseManager whether feedback was already
 * submitted: if so a submitted message replaces the list, otherwise the presenter loads data and
 * hands it back through showData. Adapter callbacks turn each input into a FeedbackAnswer for
 * presenter.addAnswer, and submitting pushes the stored answers and closes with RESULT_OK. onPause
 * releases the presenter.
 */
package com.selnovo.activities.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.adapters.EventFeedbackAdapter;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.FeedbackAnswer;
import com.selnovo.models.db.FeedbackChoiceItem;
import com.selnovo.models.db.FeedbackForm;
import com.selnovo.presenters.impl.EventFeedbackPresenter;
import com.selnovo.presenters.interfaces.IEventFeedbackPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventFeedbackView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;

public class EventFeedbackActivity extends AppBaseActivity implements IEventFeedbackView {
    private EventFeedbackAdapter adapter;
    private RecyclerView feedback;
    private View submitButton;
    private Toolbar toolbar;

    private IEventFeedbackPresenter presenter;
    /**
     * Read once in init and stamped on every FeedbackAnswer the adapter callbacks build.
     */
    private String userId;
    /**
     * Container for the submitted message, shown in place of the list when onResume finds feedback
     * already submitted.
     */
    private LinearLayout llSubmitted;
    private HCTextView tvSubmitMsg;
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_event_feedback);
        // Each opening of the screen sends one page-view event to both Mixpanel and Firebase
        // Analytics, tagged with the current event name.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        mixpanel.track(getString(R.string.page_viewed));
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle1 = new Bundle();
        bundle1.putString("APP_ID", "YOUR_APP_ID");
        bundle1.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        mFirebaseAnalytics.logEvent(getString(R.string.page_viewed), bundle1);
        // Runs before the views are bound and before the adapter exists, so only views already in
        // the inflated layout get the keyboard-hiding listener; rows the RecyclerView creates
        // later are not walked.
        setupUI(findViewById(R.id.parent));
        // Must precede init, because init configures the RecyclerView and applyColorScheme touches
        // the toolbar and submit button bound here.
        intViews();
        initListeners();
        init();
    }

    private void init() {
        // Assumes AppSingleton already holds a profile; a null profile would throw here before the
        // screen is usable.
        userId = AppSingleton.getInstance().getProfile().getUserId();
        // Created once here and reused after every onPause release, since onResume calls getData
        // on this same instance.
        presenter = new EventFeedbackPresenter(this, true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        feedback.setLayoutManager(layoutManager);
        // The callback object routes every answer the user gives in a row back to the presenter.
        adapter = new EventFeedbackAdapter(this, new OnFeedbackActionCallback());
        feedback.setAdapter(adapter);
        // Runs last because it needs both the toolbar and the adapter, which takes the raw colour
        // string.
        applyColorScheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released on each pause; onResume asks the same presenter for data again.
        presenter.release();
    }


    private void applyColorScheme() {
        Event event = AppSingleton.getInstance().getCurrentEvent();
        // With no current event or no colour string the toolbar keeps its layout background and
        // only its title is set white; the status bar, adapter and submit button are left
        // unchanged.
        if (event == null || event.getColourScheme() == null) {
            toolbar.setTitleTextColor(Color.WHITE);
        } else {
            adapter.setEventColor(event.getColourScheme());
            int color = CommonUtils.parseColor(event.getColourScheme());
            // Status bar colour applies only from API 21, and only while the window draws system
            // bar backgrounds and is not translucent, hence the two flag changes before setting
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(CommonUtils.getStatusBarColor(color));
            }
            toolbar.setBackgroundColor(color);
            toolbar.setTitleTextColor(Color.WHITE);
            submitButton.setBackgroundColor(color);
        }

    }

    private void initListeners() {
        toolbarListener();
    }

    private void toolbarListener() {
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
    }

    private void intViews() {
        initToolbar();
        feedback = (RecyclerView) findViewById(R.id.feedback);
        submitButton = findViewById(R.id.submit);
        llSubmitted = (LinearLayout) findViewById(R.id.llSubmitted);
        tvSubmitMsg = (HCTextView) findViewById(R.id.tvSubmitMsg);
        // This button and the adapter's submit callback perform the same three steps: push
        // answers, set RESULT_OK, finish.
        submitButton.setOnClickListener(new SubmitButtonClickListener());
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(getString(R.string.event_feedback));
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_white);
    }

    /**
     * Builds a launch intent with no extras; everything the screen shows comes from AppSingleton
     * and the presenter.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, EventFeedbackActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so the caller receives RESULT_CANCELED, unlike the
        // two submit paths.
        finish();
    }

    @Override
    public void showData(final HashMap<String, FeedbackForm> formMap, final HashMap<String, FeedbackChoiceItem> choiceMap, final HashMap<String, FeedbackAnswer> answerMap) {
        // Null or empty forms leave the adapter untouched, so any form already shown stays on
        // screen.
        if (formMap == null || formMap.isEmpty()) {
            return;
        }
        // Posted to the UI thread so the presenter may call this from any thread; the maps are
        // final so the runnable can capture them.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                adapter.update(formMap, choiceMap, answerMap);
            }
        });
    }

    @Override
    public void showFeedbackSubmitted() {
    }

    @Override
    public void showProgressDialog() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                HCDialogsHelper.showProgressDialog(EventFeedbackActivity.this, getString(R.string.loading_content));
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        // Delayed by 500 ms and skipped once the activity is destroyed, so a late dismissal does
        // not run against a finished screen.
        UIThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    HCDialogsHelper.dismissProgressDialog();
                }
            }
        }, 500);
    }

    private class SubmitButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The push is started and the screen closes at once; the outcome of pushAnswers is not
            // awaited before RESULT_OK is set.
            presenter.pushAnswers();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // The check is asynchronous, so the list or the submitted message appears when the
        // callback fires, which can be after super.onResume has run.
        FireBaseManager.getInstance().isFeedBackSubmitted(new IFirebaseManager.OnObjectResultCallback() {
            @Override
            public void onItemResult(Object object) {
                if(object!=null)
                {
                    // The result is cast straight to boolean; a non-Boolean object would throw
                    // ClassCastException here.
                    if((boolean)object)
                    {
                        feedback.setVisibility(View.GONE);
                        llSubmitted.setVisibility(View.VISIBLE);
                        // Message is the configured title of the feedback page plus the submitted
                        // string, e.g. a page title of Survey yields "Survey " followed by the
                        // submitted text.
                        tvSubmitMsg.setText(CommonUtils.getEventPage("page_feedback").getTitle()+ " " + getString(R.string.submitted));
                    }
                    else {
                        feedback.setVisibility(View.VISIBLE);
                        llSubmitted.setVisibility(View.GONE);
                        presenter.getData();
                    }
                }
                else {
                    // A null result is treated the same as not submitted, so the form is loaded.
                    feedback.setVisibility(View.VISIBLE);
                    llSubmitted.setVisibility(View.GONE);
                    presenter.getData();
                }

            }

            @Override
            public void onFailure() {
                // A failed check also falls back to showing and loading the form.
                feedback.setVisibility(View.VISIBLE);
                llSubmitted.setVisibility(View.GONE);
                presenter.getData();
            }
        });
        super.onResume();
    }

    /**
     * Each callback first logs a feedback-given event to Mixpanel and Firebase Analytics, then
     * builds or updates one FeedbackAnswer for the given formId and passes it to
     * presenter.addAnswer.
     */
    private class OnFeedbackActionCallback implements EventFeedbackAdapter.OnFeedbackCallback {
        @Override
        public void getComment(String formId, String comment) {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(EventFeedbackActivity.this, getString(R.string.mixpanel_project_token));
            mixpanel.track(getString(R.string.event_feedback_given));
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(EventFeedbackActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("APP_ID", "YOUR_APP_ID");
            bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
            mFirebaseAnalytics.logEvent(getString(R.string.event_feedback_given), bundle);
            // A fresh answer is built for each comment; any earlier answer for this form is not
            // read here.
            FeedbackAnswer answer = new FeedbackAnswer();
            answer.setFeedbackFormId(formId);
            answer.setFeedbackAnswer(comment);
            answer.setUserId(userId);
            presenter.addAnswer(answer);
        }

        @Override
        public void getSeekBarValue(String formId, int value) {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(EventFeedbackActivity.this, getString(R.string.mixpanel_project_token));
            mixpanel.track(getString(R.string.event_feedback_given));
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(EventFeedbackActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("APP_ID", "YOUR_APP_ID");
            bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
            mFirebaseAnalytics.logEvent(getString(R.string.event_feedback_given), bundle);
            FeedbackAnswer answer = new FeedbackAnswer();
            answer.setFeedbackFormId(formId);
            // Stores the slider's int value as the answer.
            answer.setFeedbackAnswer(value);
            answer.setUserId(userId);
            presenter.addAnswer(answer);
        }

        @Override
        public void getSingleChoice(String formId, String choiceId) {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(EventFeedbackActivity.this, getString(R.string.mixpanel_project_token));
            mixpanel.track(getString(R.string.event_feedback_given));
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(EventFeedbackActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("APP_ID", "YOUR_APP_ID");
            bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
            mFirebaseAnalytics.logEvent(getString(R.string.event_feedback_given), bundle);
            FeedbackAnswer answer = new FeedbackAnswer();
            answer.setFeedbackFormId(formId);
            answer.setUserId(userId);
            // Cleared and then filled with one entry, so this answer carries exactly one choice,
            // marked true.
            HashMap<String,Boolean> choices = answer.getFeedbackChoices();
            choices.clear();
            choices.put(choiceId, true);
            answer.setFeedbackChoices(choices);
            presenter.addAnswer(answer);
        }

        @Override
        public void getMultiChoice(String formId, String choiceId, boolean ischecked) {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(EventFeedbackActivity.this, getString(R.string.mixpanel_project_token));
            mixpanel.track(getString(R.string.event_feedback_given));
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(EventFeedbackActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("APP_ID", "YOUR_APP_ID");
            bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
            mFirebaseAnalytics.logEvent(getString(R.string.event_feedback_given), bundle);
            // Reuses the stored answer so earlier ticks for this form are kept; a new answer is
            // created only when the presenter has none for formId.
            FeedbackAnswer answer = presenter.getAnswer(formId);
            if (answer == null) {
                answer = new FeedbackAnswer();
                answer.setFeedbackFormId(formId);
                answer.setUserId(userId);
            }
            HashMap<String,Boolean> choices = answer.getFeedbackChoices();
            // Unticking stores false rather than removing the key: ticking A, ticking B, then
            // unticking A leaves {A=false, B=true}.
            choices.put(choiceId, ischecked);
            answer.setFeedbackChoices(choices);
            presenter.addAnswer(answer);
        }

        @Override
        public void submit() {
            // Same sequence as the submit button: push, report RESULT_OK, close.
            presenter.pushAnswers();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
    /**
     * When no view has focus getCurrentFocus returns null; the exception that follows is caught
     * and printed, so the call then hides nothing.
     */
    private static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupUI(View view) {
        // EditText views are skipped so touching a text field does not close the keyboard it
        // opens.
        if (!(view instanceof EditText)) {

            // Replaces any touch listener already set on this view.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(EventFeedbackActivity.this);
                    // Returning false leaves the touch unconsumed, so clicks and scrolls still
                    // reach the view.
                    return false;
                }

            });
        }
        // Recursion reaches every descendant present at call time.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }
}

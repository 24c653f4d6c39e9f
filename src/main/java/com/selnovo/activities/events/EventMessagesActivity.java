/*
 * Shows the attendee's conversation rooms as a list and opens a single conversation when the
 * screen was launched from a message notification. onCreate reads the notification flag, logs a
 * page view, and builds the toolbar and RecyclerView. Each onResume asks the presenter for data
 * and each onPause releases it. The presenter answers through updateData and applyColorScheme,
 * which post their view work to the UI thread. The first updateData after a notification launch
 * opens the sender's conversation instead of filling the list.
 */
package com.selnovo.activities.events;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.adapters.EventMessagesAdapter;
import com.selnovo.managers.data.event.EventAttendeesManager;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Message;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Room;
import com.selnovo.presenters.impl.EventMessagePresenter;
import com.selnovo.presenters.interfaces.IEventMessagePresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventMessageView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Activity for having point to point conversations as an attendee
 */
public class EventMessagesActivity extends AppBaseActivity implements IEventMessageView {
    /**
     * One row per room; the adapter is given the whole room-to-messages map on each update.
     */
    private RecyclerView listDialog;
    private EventMessagesAdapter adapter;
    private Toolbar toolbar;
    /**
     * True only while a notification launch has not yet been handled; updateData clears it on its
     * first call, so later updates fill the list normally.
     */
    private boolean bFromNotification = false;
    /**
     * Raw "from_notification" extra; only the text "true", in any letter case, sets the flag.
     */
    String fromNotificationValue;

    /**
     * Created at construction, so it already exists when onResume first calls getData.
     */
    private IEventMessagePresenter presenter = new EventMessagePresenter(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_messages);
        parseIntent(getIntent());
        registerAnalytics();
        initViews();
        initListeners();
        init();
    }

    /**
     * For example, an extra of "TRUE" sets the flag, while an absent extra or "yes" leaves it
     * false.
     */
    private void parseIntent(Intent intent) {
        if(intent.getExtras() != null){
            fromNotificationValue = getIntent().getStringExtra("from_notification");
        }
        if(fromNotificationValue != null && fromNotificationValue.equalsIgnoreCase("true")){
            bFromNotification = true;
        }
        else {
            bFromNotification = false;
        }
    }

    /**
     * Each onCreate logs one page view to Mixpanel and one to Firebase, and tags the Firebase
     * event with the event name held in AppSingleton.
     */
    private void registerAnalytics() {
       MixpanelAPI mMixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        mMixpanel.track(getString(R.string.page_viewed));
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("APP_ID", "YOUR_APP_ID");
        analyticsBundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        mFirebaseAnalytics.logEvent(getString(R.string.page_viewed), analyticsBundle);
    }

    /**
     * Init recycler view adapter and set it
     */
    private void init(){
        adapter = new EventMessagesAdapter(this, listDialog);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listDialog.setLayoutManager(layoutManager);
        listDialog.setAdapter(adapter);
    }

    /**
     * Init views
     */
    private void initViews(){
        listDialog = (RecyclerView) findViewById(R.id.list_dialogs);
        initToolbar();
    }

    /**
     * Init listeners
     */
    private void initListeners(){
        toolbar.setNavigationOnClickListener(new BackClickListener());
    }

    /**
     * Init toolbar
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_white);
        toolbar.setTitleTextColor(Color.WHITE);
        setTitle(getString(R.string.messages));
        setSupportActionBar(toolbar);
    }

    @Override
    public void applyColorScheme(final String color) {
        // View changes are posted through UIThread, so they run on the UI thread whatever thread
        // the presenter calls from.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final int parseColor = CommonUtils.parseColor(color);
                // The status bar colour can only be set from Lollipop on, so older devices get
                // only the toolbar colour; the status bar shade is derived from the parsed colour
                // by CommonUtils.getStatusBarColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(CommonUtils.getStatusBarColor(parseColor));
                }
                toolbar.setBackgroundColor(parseColor);
            }
        });
    }

    /**
     * Get intent for this activity
     */
    public static Intent getIntent(Context context) {
        // A static overload taking a Context; updateData calls the inherited no-argument getIntent
        // to read the launch extras.
        return new Intent(context, EventMessagesActivity.class);
    }

    @Override
    public void updateData(final HashMap<Room, List<Message>> dialogs) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before anything else, so only the first update after a
                // notification launch takes this branch; that update does not reach the adapter.
                if(bFromNotification){
                    bFromNotification = false;
                    Intent intent = getIntent();
                    Bundle bundle = intent.getExtras();
                    String userId = bundle.getString("from_user_id");
                    String roomId = bundle.getString("room_id");
                    // The sender is looked up in the cached attendees; if the cache is null or has
                    // no such user, no conversation opens and the list is not filled on this
                    // update.
                    HashMap<String, Attendee> attendeeHashMap = EventAttendeesManager.getInstance().getAttendees();
                    if(attendeeHashMap != null){
                        if(attendeeHashMap.get(userId) != null){
                            startActivity(EventMessageViewActivity.getIntent(EventMessagesActivity.this, attendeeHashMap.get(userId).getTitle(), userId, roomId));
                        }
                    }
                }
                else {
                    adapter.updateData(dialogs);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is requested every time the screen becomes visible and released in onPause, so
        // presenter work runs only while the screen is in the foreground.
        presenter.getData();
    }

    @Override
    protected void onPause() {
        presenter.release();
        super.onPause();
    }

    @Override
    public void notifyPollQuestionsOfView(HashMap<String, PollQuestion> pollQuestions) {
        // The poll callbacks forward to the notifyPoll methods inherited from AppBaseActivity.
        notifyPollQuestions(pollQuestions);
    }

    @Override
    public void notifyPollAnswersOfView(HashMap<String, PollAnswer> pollAnswers) {
        notifyPollAnswers(pollAnswers);
    }

    @Override
    public void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> pollVotes) {
        notifyPollVotes(pollVotes);
    }

    /**
     * The toolbar arrow takes the same path as the hardware back key, which just finishes the
     * activity.
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }
}

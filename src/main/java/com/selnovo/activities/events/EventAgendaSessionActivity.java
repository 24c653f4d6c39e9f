/*
 * Shows one agenda session: its title, venue, track, time range, attendee count, a booking toggle,
 * and a pager with a details page and an optional questions page. An EventAgendaSessionPresenter
 * built in the constructor loads data and calls back through setSessionData, setAttendees,
 * setCheckedView and applyColorScheme, which post their view work to the UI thread. State set by
 * one callback is read by another: the attendee list decides whether the user counts as booked,
 * the activated flag of the check view drives the booking layout, and the parsed color tints the
 * views. Each onResume reloads the session, and each onPause releases the presenter and stops
 * listening for notification broadcasts.
 */
package com.selnovo.activities.events;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.adapters.AgendaSessionFragmentPageAdapter;
import com.selnovo.dialogs.NotificationAlertDialog;
import com.selnovo.listeners.INotificationAlertListener;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Session;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.EventAgendaSessionPresenter;
import com.selnovo.presenters.interfaces.IEventAgendaSessionPresenter;
import com.selnovo.presenters.interfaces.LivePollDialogInterface;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.CustomViewPager;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventAgendaSessionViewController;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the view-controller contract for the presenter, the live-poll dialog hook and the
 * notification-alert listener, so this one object is handed to the presenter, the page adapter and
 * the alert dialog.
 */
public class EventAgendaSessionActivity extends AppBaseActivity implements INotificationAlertListener, LivePollDialogInterface, IEventAgendaSessionViewController {
    /***************************************************
     * CONSTANTS
     */
    private static final String SESSION_ID = "SESSION_ID";
    private static final String TAG = "EventAgendaSessionActiv";
    /***************************************************
     * CLASS VARIABLES
     */
    private CollapsingToolbarLayout collasing_toolbar;
    private AgendaSessionFragmentPageAdapter adapter;
    private ImageView backBtn;
    private HCTextView checkView;
    private TextView venue, title, sessionDate, sessionTime, sessionAttendees, trackTitle;
    private RelativeLayout rlAttendee;
    /**
     * Parses the session start value, which arrives as text such as "2019-05-14 10:00:00"; a value
     * in any other shape throws ParseException, which is caught where the time row is built.
     */
    private SimpleDateFormat originFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private TabLayout tabLayout;
    public CustomViewPager viewPager;
    public FloatingActionButton fab;
    private String sessionId;
    private HCTextView capacityCount;
    /**
     * Parsed theme color; it stays 0 until applyColorScheme's posted task runs, and the booked
     * icon and text tinted before then get that value.
     */
    private int color;
    private ImageView ivBooked;
    /**
     * Last session handed over by the presenter; the booking toggle reads and updates its booked
     * flag, so a click before the first setSessionData finds it null.
     */
    private Session session;
    /**
     * Latest attendee list from setAttendees; setSessionData reads it to mark the user as booked
     * and to count taken seats.
     */
    private List<Attendee> attendees;
    private IEventAgendaSessionPresenter presenter;
    /***************************************************
     * Activity LIFECYCLE
     */

    public EventAgendaSessionActivity(){
        // The presenter is created here, before onCreate, so it already exists when onCreate asks
        // it for data.
        presenter=new EventAgendaSessionPresenter(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because every findViewById lookup below would
        // return null without it.
        setContentView(R.layout.event_agenda_session_activity);
        registerAnalytics();
        initViews();
        initListeners();
        // Runs last because parseIntent asks the presenter for data, whose callbacks touch the
        // views and listeners set up just before.
        init();
    }

    private void registerAnalytics() {
        // Records the page view in both Mixpanel and Firebase, with the current event name
        // attached to the Firebase event.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        mixpanel.track(getString(R.string.page_viewed));
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle analyticBundle = new Bundle();
        analyticBundle.putString("APP_ID", "YOUR_APP_ID");
        analyticBundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        mFirebaseAnalytics.logEvent(getString(R.string.page_viewed), analyticBundle);
    }
    private void initViews() {
        sessionDate = (TextView) findViewById(R.id.session_date_txt);
        sessionTime = (TextView) findViewById(R.id.session_time_txt);
        sessionAttendees = (TextView) findViewById(R.id.session_attendees_txt);
        checkView = (HCTextView) findViewById(R.id.check_item);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        title = (TextView) findViewById(R.id.about_toolbar_title);
        venue = (TextView) findViewById(R.id.venue);
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        trackTitle = (TextView) findViewById(R.id.track);
        ivBooked = (ImageView) findViewById(R.id.ivBooked);
        capacityCount = (HCTextView) findViewById(R.id.capacityCount);
        rlAttendee = (RelativeLayout) findViewById(R.id.rlAttendee);
        collasing_toolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        fab = (FloatingActionButton) findViewById(R.id.fat_action);
    }
    /**
     * Wires the back button, keeps the tab strip in step with swipes, switches pages on tab taps,
     * opens the calendar flow from the date text, and toggles booking from the check view.
     */
    private void initListeners() {
        backBtn.setOnClickListener(new NavigationIconClickListener());
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabClickListener());
        sessionDate.setOnClickListener(new CalendarClickListener());

        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSessionClickListener(v);
            }
        });
    }
    private void init() {
        // parseIntent must run before initTabs; if the intent has no extras, sessionId stays null
        // and no data is ever requested, including in onResume.
        parseIntent();
        initTabs();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Listens only while in the foreground for local broadcasts with the "notification"
        // action; onPause removes the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("notification"));
        // Asks the presenter for the session every time the activity comes back, so data released
        // in onPause is loaded again; on first start this follows the request already made in
        // parseIntent.
        if (sessionId != null)
            presenter.getData(sessionId);
    }
    /***************************************************
     * OVERRIDDEN METHODS
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Releases the presenter after the receiver is removed; onResume pairs this with a fresh
        // getData call.
        presenter.release();
        super.onPause();

    }
    @Override
    public void setAttendees(final List<Attendee> attendeeList) {
        // A null list is ignored and keeps the earlier one; an empty list is stored and shown as
        // "0" plus the attendees text.
        if(attendeeList != null){
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    attendees = attendeeList;
                    // One attendee uses its own singular string; any other size, for example 12,
                    // is shown as "12" followed by the attendees text.
                    if (attendeeList.size() == 1) {
                        sessionAttendees.setText(getString(R.string.one_attendee));
                    } else {
                        sessionAttendees.setText(Integer.toString(attendeeList.size()) + getString(R.string.attendees));
                    }
                    // The details page gets the list only once the adapter and its details
                    // fragment exist; setSessionData sends it again after building the adapter.
                    if (adapter != null && adapter.getDetailsFragment() != null) {
                        adapter.getDetailsFragment().setAttendeesData(attendeeList);
                    }
                }
            });
        }
    }

    @Override
    public void setCheckedView(final boolean value) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Only the activated state is set here; setSessionData and the click handler read
                // it to decide whether the session shows as booked.
                checkView.setActivated(value);
            }
        });
    }

    @Override
    public void setSessionData(final Session sessionData) {

        if(sessionData != null) {
            // Stored at once so the booking toggle has a session, while the view work waits 200 ms
            // on the UI thread.
            session = sessionData;
            UIThread.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A session without a title is treated as unusable and closes the screen
                        // through onBackPressed.
                        if (!TextUtils.isEmpty(sessionData.getTitle())) {
                            title.setText(sessionData.getTitle());

                            if (sessionData.getVenue() != null) {
                                venue.setText(sessionData.getVenue());
                            } else {
                                venue.setVisibility(View.GONE);
                            }

                            // The profile's user id is used when present; otherwise the id saved
                            // in the auth preferences is used.
                            String userId = AppSingleton.getInstance().getProfile().getUserId();
                            if (userId == null) {
                                AuthPreferences authPreferences = new AuthPreferences(getApplicationContext());
                                userId = authPreferences.getUserId();
                            }

                            // The user counts as booked if their id is in the last attendee list;
                            // with no list yet this step is skipped and the flag keeps its earlier
                            // value.
                            if (attendees != null) {
                                for (int i = 0; i < attendees.size(); i++) {
                                    if (attendees.get(i).getUserId().equals(userId)) {
                                        sessionData.setBooked(true);
                                        break;
                                    }
                                }
                            }

                            //divide the session in three categories
                            if ((sessionData.getType() != null && sessionData.getType().equalsIgnoreCase("optional")) || ((sessionData.getType() == null && sessionData.isBreakOut()))) {

                                checkView.setVisibility(View.VISIBLE);
                                rlAttendee.setVisibility(View.VISIBLE);
                                sessionData.setType(getString(R.string.optional));
                                //the session is optional and open for bookings
                                if (CommonUtils.isSessionSelection(sessionData)) {
                                    checkView.setEnabled(true);
                                    if (checkView.isActivated()) {
                                        checkView.setText(getString(R.string.booked));
                                        Drawable myDrawable = getResources().getDrawable(R.drawable.compulsory);
                                        myDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                                        ivBooked.setVisibility(View.VISIBLE);
                                        ivBooked.setImageDrawable(myDrawable);
                                        capacityCount.setVisibility(View.GONE);
                                        sessionData.setBooked(true);
                                    } else {
                                        // A capacity of -1 means no limit. With capacity 50 and 50
                                        // attendees the toggle turns into a disabled session-full
                                        // label; with 12 attendees and capacity display on, it
                                        // reads "38" plus the seats text.
                                        int attendeeCount = attendees != null ? attendees.size() : 0;
                                        if ((sessionData.getCapacity() != -1) && (attendeeCount >= sessionData.getCapacity())) {
                                            checkView.setEnabled(false);
                                            checkView.setText(R.string.session_full);
                                            checkView.setTextColor(Color.LTGRAY);
                                        } else {
                                            checkView.setText(getString(R.string.book_session));
                                            ivBooked.setVisibility(View.GONE);
                                            if ((sessionData.getCapacity() != -1) && (attendeeCount >= sessionData.getCapacity()))
                                                capacityCount.setVisibility(View.GONE);
                                            else if (sessionData.isCapacity_show()) {
                                                if (sessionData.getCapacity() == -1) {
                                                    capacityCount.setVisibility(View.GONE);
                                                } else {
                                                    capacityCount.setVisibility(View.VISIBLE);
                                                    capacityCount.setText((sessionData.getCapacity() - attendeeCount) + " " + getString(R.string.seats));
                                                }
                                            } else
                                                capacityCount.setVisibility(View.GONE);
                                            sessionData.setBooked(false);
                                        }
                                    }
                                } else {
                                    // Outside the booking window the toggle is always disabled,
                                    // showing booked in the theme color if activated, else not
                                    // available in gray.
                                    if (!checkView.isActivated()) {
                                        //the session is not booked by the user
                                        checkView.setText(R.string.not_available);
                                        checkView.setTextColor(Color.GRAY);
                                        checkView.setEnabled(false);
                                    } else {
                                        checkView.setText(R.string.booked);
                                        checkView.setEnabled(false);
                                        checkView.setTextColor(color);
                                    }
                                }
                            } else {
                                // Compulsory means type "compulsory" in any case, or no type on a
                                // non-breakout session; its type is overwritten with the localized
                                // compulsory string and the attendee row is hidden, while the
                                // check view keeps its layout visibility.
                                if ((sessionData.getType() != null && sessionData.getType().equalsIgnoreCase("compulsory")) || ((sessionData.getType() == null && !sessionData.isBreakOut()))) {
                                    sessionData.setType(getString(R.string.compulsory));

                                    rlAttendee.setVisibility(View.GONE);
                                } else {
                                    // Any other type keeps the attendee row but hides the booking
                                    // toggle.
                                    checkView.setVisibility(View.GONE);
                                }
                            }

                            //show the track name
                            if (sessionData.getTrack() != null && !TextUtils.isEmpty(sessionData.getTrack().getTitle())) {
                                trackTitle.setVisibility(View.VISIBLE);
                                trackTitle.setText(sessionData.getTrack().getTitle());
                                // A missing or malformed track color leaves the default text
                                // color, so the remaining setup still runs.
                                try {
                                    // Color.parseColor accepts forms like "#RRGGBB" or a named
                                    // color and throws IllegalArgumentException otherwise.
                                    if (sessionData.getTrack().getColor() != null) {
                                        trackTitle.setTextColor(Color.parseColor(sessionData.getTrack().getColor()));
                                    }
                                } catch (IllegalArgumentException colorEx) {
                                    Log.e(TAG, "Invalid track color", colorEx);
                                }
                            } else {
                                trackTitle.setVisibility(View.GONE);
                            }

                            //viewpager properties based on activation of QA AND FD
                            initViewPager(sessionData.isActiveFeedbackForms(), sessionData.isActiveQuestionsAnswers());

                            // The questions tab is shown only when QA is on for the session and
                            // interactivity is on for the event, and then only for a compulsory
                            // session or one the user has booked; otherwise only details are
                            // shown.
                            if (sessionData.isActiveQuestionsAnswers() && AppSingleton.getInstance().getCurrentEvent().isInteractivityEnabled()) {
                                if (!checkView.isActivated() && ((sessionData.getType() == null) || !sessionData.getType().equals(getString(R.string.compulsory)))) {
                                    showOnlyDetails();
                                } else {
                                    showDetailsAndQA();
                                }
                            } else {
                                showOnlyDetails();
                            }
                            // adapter was just built by initViewPager, so it is non-null here; the
                            // details fragment gets the session after the type and booked flag
                            // were set above.
                            if (sessionData != null && adapter != null) {
                                adapter.getDetailsFragment().setSessionData(sessionData);
                            }

                            // Re-sends attendees that arrived before the adapter existed, since
                            // setAttendees skips the fragment while it is missing.
                            if (adapter != null && adapter.getDetailsFragment() != null) {
                                if (attendees != null && !attendees.isEmpty()) {
                                    adapter.getDetailsFragment().setAttendeesData(attendees);
                                }
                            }

                            try {
                                if (sessionData.getStartDateTimeUnix() != null) {
                                    // The end time is start plus duration. For a start of 10:00:00
                                    // and a duration of 5400, 5,400,000 ms are added, and the row
                                    // reads the regional forms of 10:00 and 11:30.
                                    Date d = originFormat.parse(sessionData.getStartDateTimeUnix());
                                    String date = CommonUtils.getRegionalTime(AppSingleton.getInstance().getCurrentEvent().getTimeFormat(), d.getTime());
                                    String originalDate = CommonUtils.getAggendaExtDate(AppSingleton.getInstance().getCurrentEvent().getDateFormat(), d.getTime());
                                    long milliseconds = d.getTime();
                                    // duration is given in seconds
                                    long duration = sessionData.getDuration() * 1000L;
                                    milliseconds = milliseconds + duration;
                                    Date d1 = new Date(milliseconds);
                                    String date1 = CommonUtils.getRegionalTime(AppSingleton.getInstance().getCurrentEvent().getTimeFormat(), d1.getTime());
                                    sessionTime.setText(date + " - " + date1);
                                    sessionDate.setText(originalDate);
                                }
                            } catch (ParseException ex) {
                                // A start value that does not parse leaves the date and time rows
                                // as they were, while the rest of the view stays filled.
                                ex.printStackTrace();
                            }

                        } else {
                            onBackPressed();
                        }

                    } catch (Exception ex) {
                        // Any other failure in the view setup is only printed, so the screen may
                        // stay partly filled instead of crashing.
                        ex.printStackTrace();
                    }

                }
            }, 200);
        }
    }

    private void showDetailsAndQA() {
        tabLayout.setVisibility(View.VISIBLE);
        if(adapter!=null) {
            // A count of 2 exposes the questions page and enables swiping; the null checks cover
            // calls made before initViewPager has run.
            adapter.setCount(2);
        }
        viewPager.setPagingEnable(true);
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showOnlyDetails() {
        tabLayout.setVisibility(View.GONE);
        if(adapter!=null) {
            // A count of 1 leaves only the details page and locks swiping, while the tab strip is
            // hidden so the questions tab cannot be tapped.
            adapter.setCount(1);
        }
        viewPager.setPagingEnable(false);
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

    /***************************************************
     * CLASS METHODS
     */
    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // The key must match the one used by getIntent; a missing key gives a null id, which
            // is still passed to getData.
            sessionId = bundle.getString(SESSION_ID);
            // Tags crash reports with the event name and session id before loading begins.
            CommonUtils.setCrashData(getApplicationContext(), AppSingleton.getInstance().getEventName(), sessionId, null);
            presenter.getData(sessionId);
        }
    }


    private void initTabs() {
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // Two tabs are always created, with details selected; showOnlyDetails hides the strip
        // rather than removing the second tab.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.details)), 0, true);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.questions)), 1, false);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.roboto_medium));

        // Applies the font by walking the tab strip: the first child of the TabLayout holds one
        // ViewGroup per tab, and each TextView inside gets the typeface.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(font);
                }
            }
        }
    }

    //create the ViewPager adapter for the session
    private void initViewPager( boolean isForm, boolean isQA) {
        // Built once: a new adapter's fragments would subscribe the same paths as the old ones, which
        // then unsubscribe them on release, leaving the page without documents and speakers.
        if (adapter != null) {
            // Built once: a new adapter's fragments would subscribe the same paths as the old
            // ones, which then unsubscribe them on release, leaving the page without documents and
            // speakers.
            return;
        }
        // The adapter receives the session id and the feedback-form and QA flags, plus this
        // activity in two of its roles.
        adapter = new AgendaSessionFragmentPageAdapter(getSupportFragmentManager(), sessionId,isForm,isQA,this, this);
        viewPager.setAdapter(adapter);
    }
    /***************************************************
     * INTENT
     */
    public static Intent getIntent(Context context, String sessionId) {

        // Builds the launch intent under the same SESSION_ID key that parseIntent reads.
        Intent eventAgendaSessionActivityIntent = new Intent(context, EventAgendaSessionActivity.class);
        eventAgendaSessionActivityIntent.putExtra(SESSION_ID, sessionId);
        return eventAgendaSessionActivityIntent;
    }

    @Override
    public void showDialog() {
        // Passes the live-poll dialog request from the pages on to the presenter.
        presenter.showLivePollDialog();
    }

    @Override
    public void onBackPressed() {
        // Every exit, from the back button, the toolbar icon or a missing title, returns RESULT_OK
        // with FromSessionDetail set to true, so the caller can tell it came back from a session
        // screen.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("FromSessionDetail",true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    //onItemSelect Listeners
    private class NavigationIconClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    private class TabClickListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Keeps the pager on the tapped tab; the floating button is hidden on the details page
            // and visible on any other page.
            viewPager.setCurrentItem(tab.getPosition());
            if (viewPager.getCurrentItem() == 0) {//if first tab selected then hide the fab
                fab.setVisibility(View.INVISIBLE);
            } else {
                fab.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    private class CalendarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Tapping the session date asks the presenter to add the session to the calendar.
            presenter.addSessionToCalendar();
        }
    }

    @Override
    public void onNotificationAlertViewClicked(HashMap<String, String> notification) {
    }
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects the broadcast to carry a serializable HashMap under the "notification" key;
            // only entries whose type is "loyalty_points" open an alert dialog.
            HashMap<String, String> notification = (HashMap<String, String>) intent.getSerializableExtra("notification");
            String event_id = notification.get("event_id");
            String type = notification.get("type");
            if (type != null && type.equals("loyalty_points")) {
                new NotificationAlertDialog(EventAgendaSessionActivity.this, EventAgendaSessionActivity.this, notification, true).show();
            }
        }
    };
    private void checkSessionClickListener(View v) {
        Log.e("checkSession", "onClick: performed" );
        // Toggles booking and updates the views right after calling the presenter, without waiting
        // for a result in this class.
        if (session.isBooked()) {
            // Leaving a session restores the book label, shows seats only when capacity display is
            // on and capacity is not -1, and falls back to details only.
            presenter.checkOutSession();
            checkView.setText(R.string.book_session);
            ivBooked.setVisibility(View.GONE);
            capacityCount.setVisibility(session.isCapacity_show() && session.getCapacity() != -1 ? View.VISIBLE : View.GONE);
            session.setBooked(false);
            showOnlyDetails();
            v.setActivated(false);
        } else {
            //check in session
            if (presenter.countConflictBreakoutCurrSession()>0) {
                presenter.checkInBreakoutSession();
            } else {
                presenter.checkInSession();
            }

            checkView.setText(R.string.booked);

            capacityCount.setVisibility(View.GONE);
            Drawable myDrawable = getResources().getDrawable(R.drawable.compulsory);
            myDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            ivBooked.setVisibility(View.VISIBLE);
            ivBooked.setImageDrawable(myDrawable);
            session.setBooked(true);
            showDetailsAndQA();
            // Setting the activated state keeps this view in step with what setSessionData reads
            // when the session is redrawn.
            v.setActivated(true);
        }
        // The details fragment gets the session with its new booked flag so its own views match
        // the toggle.
        if (adapter != null && adapter.getDetailsFragment() != null){
            adapter.getDetailsFragment().setSessionData(session);
        }
    }

    @Override
    public Context getContext(){
        return EventAgendaSessionActivity.this;
    }

    @Override
    public Session getSessionData() {
        // Returns the presenter's session, which can differ from the field set in setSessionData
        // and updated by the booking toggle.
        return presenter.getSession();
    }

    @Override
    public List<Attendee> getAttendeesOfSession() {
        return presenter.getAttendeesOfSession();
    }



    @Override
    public void applyColorScheme(final String colorM) {
        // A null color is ignored and keeps the earlier theme.
        if (colorM!=null){
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The parsed color is stored for later use in booked icons and labels as well
                    // as applied at once below.
                    color = CommonUtils.parseColor(colorM);
                    // Status bar coloring needs API 21 or later; older devices keep their default
                    // status bar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = EventAgendaSessionActivity.this.getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(CommonUtils.getStatusBarColor(color));
                    }

                    tabLayout.setBackgroundColor(color);
                    checkView.setTextColor(color);
                    capacityCount.setTextColor(color);
                    collasing_toolbar.setBackgroundColor(color);
                }
            });

        }
    }

    @Override
    public void notifyPollQuestionsOfView(HashMap<String, PollQuestion> pollQuestionHashMap) {
        // These three hand the presenter's poll question, answer and vote maps to the matching
        // handlers inherited from the base activity.
        notifyPollQuestions(pollQuestionHashMap);
    }

    @Override
    public void notifyPollAnswersOfView(HashMap<String, PollAnswer> pollAnswerHashMap) {
        notifyPollAnswers(pollAnswerHashMap);
    }

    @Override
    public void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> pollVotesHashSet) {
        notifyPollVotes(pollVotesHashSet);
    }
}

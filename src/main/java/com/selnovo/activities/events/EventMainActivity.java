/*
 * Runs the main event screen: a navigation drawer built from the event's pages, a toolbar with
 * search and unread badges, and the fragment area that menu clicks fill. onCreate wires the views,
 * shows a progress dialog and asks the EventMainPresenter for data. Results come back through the
 * IEventMainView methods, which post their view work to the UI thread. setAttendee stores the
 * attendee list and then asks the presenter for pages, and updatePages builds the drawer menu.
 * Push notifications arrive as a local broadcast while the screen is resumed, or as pending
 * AppUtils flags handled on resume and after pages load.
 */
package com.selnovo.activities.events;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.activities.app.AppLoginEmailActivity;
import com.selnovo.activities.app.AppProfileDetailsActivity;
import com.selnovo.adapters.EventMenuAdapter;
import com.selnovo.dialogs.AboutThisAppDialog;
import com.selnovo.dialogs.EventLivePollingDialog;
import com.selnovo.dialogs.NotificationAlertDialog;
import com.selnovo.fragments.events.EventFeedFragment;
import com.selnovo.fragments.events.EventLoyaltyFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.listeners.INotificationAlertListener;
import com.selnovo.managers.data.event.NotificationManager;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.menu.MenuAction;
import com.selnovo.menu.MenuStrategyFactory;
import com.selnovo.models.LivePolling;
import com.selnovo.models.db.AppConfig;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Sponsor;
import com.selnovo.models.net.Profile;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.EventMainPresenter;
import com.selnovo.presenters.interfaces.IEventMainPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.AppUtils;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventMainView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main event screen
 */
public class EventMainActivity extends AppBaseActivity implements IEventMainControllerListener,
        INotificationAlertListener, IEventMainView {

    private static final String TAG = EventMainActivity.class.getSimpleName();
    EventMenuAdapter menuAdapter;
    List<Page> pages;
    public static LivePolling currLivePoll;
    private View userInfoBox;
    private MenuStrategyFactory menuFabric;
    private TextView messageCount;
    private TextView notificationCount;
    private View notificationsBox;
    private View messageBox;
    private View aboutThisApp;
    private View exitFromEvent;
    private View logoBg;
    private ImageView userImg;
    private TextView userEmail;
    private TextView userName;
    private CoordinatorLayout coordLayout;
    private Toolbar toolbar;
    private MenuAction menuAction;
    private LinearLayout eventMenuItems;
    private DrawerLayout drawerLayout;
    private View leftMenu;
    private LinearLayout llProgress;
    private ProgressBar progressBar;

    /**
     * Search listeners registered by fragments. Every query change is forwarded to all of them;
     * addObserver ignores duplicates.
     */
    private List<SearchActionCallback> observers = new ArrayList<>();
    private MenuItem searchItem;
    /**
     * Stays false until the first onResume. Only later resumes treat a pending push notification
     * as a return from the background.
     */
    private Boolean isViewLoaded = false;
    private ViewGroup viewGroup;
    private ProgressDialog progressDialog;
    /**
     * Created at field initialisation with this activity as its view, so it exists before onCreate
     * calls getData.
     */
    private IEventMainPresenter presenter = new EventMainPresenter(this);
    private TextView copyright;
    private SearchView searchView;
    private Event event;
    private TextView exitTxt;
    private AppConfig appConfig;
    /**
     * Public and replaced wholesale, not merged, each time notifyPollQuestionsOfView delivers a
     * new map.
     */
    public HashMap<String, PollQuestion> questions = new HashMap<>();
    private EventLivePollingDialog dialog;
    /**
     * Built at field initialisation. It supplies the stored current event JSON, the user id, email
     * and name, and is cleared on a single-app logout.
     */
    private AuthPreferences pref = new AuthPreferences(this);
    /**
     * Starts empty so the check-in loop can iterate before setAttendee supplies the real list.
     */
    private List<Attendee> attendeeList;

    /**
     * The order matters: initViews must run before init and initActionBar, which use the toolbar,
     * drawer and menu views it finds. HCApplication.isFirstLoad is set true so the first drawer
     * item click is accepted while the drawer is closed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attendeeList = new ArrayList<>();
        HCApplication.isFirstLoad = true;
        setContentView(R.layout.event_main_activity);
        registerAnalytics();
        initViews();
        init();
        initActionBar();
        setListeners();
        CommonUtils.setTypefaceFromTV(this, viewGroup);
        // The folder is created only if the activity was not destroyed during setup.
        if (!isDestroyed()) {
            initializeCacheFolders();
        }
    }

    /**
     * Create SelnoVo folder in the device's root location.
     */
    private void initializeCacheFolders() {
        // Create cache files
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/SelnoVo");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // The result of mkdirs is ignored. If creation fails, nothing else here reacts.
            mediaStorageDir.mkdirs();
        }
    }

    /**
     * Reads the current event from the stored JSON and tags analytics with it. Mixpanel super
     * properties are registered before the two track calls, so both tracked events carry the
     * prefixed event id. Firebase gets two bundles: page_viewed is logged with APP_ID and the raw
     * EVENT_ID, and session_started with the same prefixed id used for Mixpanel. If no event can
     * be parsed, only the id entries are left out.
     */
    private void registerAnalytics() {
        MixpanelAPI mixpanel =
                MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        Event event = new Gson().fromJson(pref.getCurrentEvent(), Event.class);
        try {
            JSONObject props = new JSONObject();
            if (event != null) {
                props.put(getString(R.string.app_id_event_id),
                        "X97KD1NJGR_" + event.getEventId());
            }
            mixpanel.registerSuperProperties(props);
        } catch (JSONException e) {
            Log.e("MYAPP", "Unable to add properties to JSONObject", e);
        }
        mixpanel.track(getString(R.string.page_viewed));
        mixpanel.track(getString(R.string.session_started));

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        if (event != null) {
            params.putString(getString(R.string.app_id_event_id),
                    "X97KD1NJGR_" + event.getEventId());
        }

        Bundle appParams = new Bundle();
        appParams.putString("APP_ID", "X97KD1NJGR");
        if (event != null) {
            appParams.putString("EVENT_ID", event.getEventId());
        }

        mFirebaseAnalytics.logEvent(getString(R.string.page_viewed), appParams);

        mFirebaseAnalytics.logEvent(getString(R.string.session_started), params);
    }

    /**
     * Looks up every view that later methods touch, so it must run before any of them.
     */
    private void initViews() {
        exitTxt = (TextView) findViewById(R.id.exit_from_event_tv);
        userInfoBox = findViewById(R.id.user_info_box);
        eventMenuItems = (LinearLayout) findViewById(R.id.menu_items);
        coordLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        logoBg = findViewById(R.id.logo_bg);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        leftMenu = findViewById(R.id.menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        userImg = (ImageView) findViewById(R.id.menu_photo);
        userName = (TextView) findViewById(R.id.user_full_name);
        userEmail = (TextView) findViewById(R.id.user_email);
        // The first child of the content root is the inflated layout root. onCreate passes it to
        // CommonUtils.setTypefaceFromTV to restyle the text inside.
        viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        aboutThisApp = findViewById(R.id.about_this_app);
        exitFromEvent = findViewById(R.id.exit_from_event);
        exitTxt = (TextView) findViewById(R.id.exit_from_event_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        llProgress = (LinearLayout) findViewById(R.id.llProgress);
        copyright = (TextView) findViewById(R.id.copyright);
        // The loading panel is tinted only when the singleton already holds an event with a
        // colour. Otherwise it keeps its layout colour.
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            String color = AppSingleton.getInstance().getCurrentEvent().getColourScheme();
            if (color != null)
                llProgress.setBackgroundColor(CommonUtils.parseColor(color));
        }
    }

    /**
     * Sets the toolbar title font through reflection on the Toolbar's private mTitleTextView
     * field. If the field is missing, or the title view does not exist yet and is null, the
     * exception is caught and the default typeface remains.
     */
    private void initActionBar() {
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.roboto_medium));
        // Change the typeface of the toolbar title via reflection
        try {
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView tv = (TextView) f.get(toolbar);
            tv.setTypeface(font);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("X97KD1NJGR".equals("SELNOVO")) {
            aboutThisApp.setVisibility(View.VISIBLE);
            copyright.setVisibility(View.VISIBLE);
        } else {
            aboutThisApp.setVisibility(View.GONE);
            copyright.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        userInfoBox.setOnClickListener(new EditProfileClickListener());
        aboutThisApp.setOnClickListener(new AboutThisAppClickListener());
        exitFromEvent.setOnClickListener(new ExitFromEventClickListener());
    }

    /**
     * Any earlier progress dialog is dismissed first, so the field never loses track of a visible
     * one. Touching outside does not close it; updatePages dismisses it.
     */
    private void showDialog() {
        dismissDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_content));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * The reference is cleared only when the dialog was showing and the activity is alive. In any
     * other case the field keeps its old value.
     */
    private void dismissDialog() {
        if (!isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The toolbar must be the support action bar before the progress dialog and the first data
     * request.
     */
    private void init() {
        initToolbar();
        showDialog();
        presenter.getData();
    }

    /**
     * Presenter event data and resources are released before the framework tears the activity
     * down.
     */
    @Override
    protected void onDestroy() {
        presenter.releaseEventData();
        presenter.destroy();
        super.onDestroy();
    }

    /**
     * Runs on the UI thread and skips the update if the activity has been destroyed. When the
     * profile has no email or full name, the values stored in AuthPreferences are shown instead.
     */
    @Override
    public void setUserData(final Profile profile) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    setUserImage(profile);
                    if (profile.getEmail() != null)
                        userEmail.setText(profile.getEmail());
                    else
                        userEmail.setText(pref.getUserEmail());
                    String fullName;
                    if (profile.getFullName() != null) {
                        fullName = profile.getFullName();
                    } else {
                        fullName = pref.getUserName();
                    }

                    userName.setText(fullName);
                }
            }
        });
    }

    /**
     * Stores the event, which the check-in logic in OnMenuItemClick reads later. On Lollipop and
     * above, the status bar and logo tint use the colour returned by CommonUtils.getStatusBarColor
     * for the main colour. Older versions paint the logo background with the main colour directly.
     */
    @Override
    public void applyColorScheme(Event event) {
        this.event = event;
        final Event finalEvent = event;
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int mainColor = CommonUtils.parseColor(finalEvent.getColourScheme());
                /**
                 * Managing background tint to Main menu background header(app logo background) according to Android version.
                 * ColorStateList is used to achive above condition of Android version.
                 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    // clear FLAG_TRANSLUCENT_STATUS flag:
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // change the status bar color
                    window.setStatusBarColor(CommonUtils.getStatusBarColor(mainColor));
                    ColorStateList colorTint = CommonUtils.getColorStateList(
                            CommonUtils.getStatusBarColor(mainColor));
                    logoBg.setBackgroundTintList(colorTint);
                } else {
                    logoBg.setBackgroundColor(mainColor);
                }

                userInfoBox.setBackgroundColor(mainColor);
                toolbar.setBackgroundColor(mainColor);
            }
        });
    }

    /**
     * Exactly one of the two is visible: the user's circular photo when a small icon URL is
     * present, otherwise the logo background. A null or empty icon counts as no photo.
     */
    private void setUserImage(Profile profile) {
        String icon = profile.getSmallIcon();
        if (icon != null && !icon.isEmpty()) {
            logoBg.setVisibility(View.GONE);
            userImg.setVisibility(View.VISIBLE);
            HCApplication.getImageLoader()
                    .displayImage(icon, userImg, HCApplication.getDisplayImageOptionsCircle());
        } else {
            logoBg.setVisibility(View.VISIBLE);
            userImg.setVisibility(View.GONE);
        }
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        toolbar.setNavigationOnClickListener(new NavigationIconClickListener());
    }

    /**
     * Data is requested again on every resume. The receiver registered here is unregistered in
     * onPause, so broadcasts are handled only while the screen is in the foreground. The first
     * resume only sets isViewLoaded. A pending notification on a later resume from the PAUSED
     * state is cleared before use, so it shows at most once. It opens an alert only for the
     * current event and never for live_poll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.getData();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("notification"));

        /* Handle push notification clicks */
        if (isViewLoaded && AppUtils.appStatus == AppUtils.APP_STATUS.PAUSED) {
            if (AppUtils.bFromNotification) {
                AppUtils.bFromNotification = false;

                String eventId = AppUtils.bNotificationData.get("event_id");
                String type = AppUtils.bNotificationData.get("type");

                if (eventId != null && type != null &&
                        eventId.equals(AppSingleton.getInstance().getCurrentEvent().getEventId()) &&
                        !type.equals("live_poll")) {
                    new NotificationAlertDialog(this, this,
                            AppUtils.bNotificationData).show();
                }
            }
        } else {
            isViewLoaded = true;
        }
    }

    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission_group.LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission_group.LOCATION
                    },
                    0);
        }
    }

    // Handles notification broadcasts while the activity is visible
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Extract data included in the Intent
            HashMap<String, String> notification =
                    (HashMap<String, String>) intent.getSerializableExtra("notification");

            String eventId = notification.get("event_id");
            String type = notification.get("type");
            if (eventId == null ||
                    AppSingleton.getInstance().getCurrentEvent() == null ||
                    eventId.equals(AppSingleton.getInstance().getCurrentEvent().getEventId())) {

                if (type != null && type.equals("loyalty_points")) {
                    new NotificationAlertDialog(EventMainActivity.this,
                            EventMainActivity.this, notification, true).show();
                } else if (type != null && !type.equals("live_poll")) {
                    new NotificationAlertDialog(EventMainActivity.this,
                            EventMainActivity.this, notification).show();
                }
            }

        }
    };

    /**
     * Unregistering here mirrors the registration in onResume. The presenter releases its
     * resources each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        presenter.release();
        super.onPause();
    }

    public static Intent newInstance(Context context) {
        return new Intent(context, EventMainActivity.class);
    }

    /**
     * Keeps only sponsors that have both a banner image and a banner link, and stores them in the
     * singleton. If none qualify, an empty list is stored. For example, three sponsors of which
     * one lacks a link leave two.
     */
    @Override
    public void updateData(List<Sponsor> sponsorList) {
        final List<Sponsor> sponsorWithBanners = new ArrayList<>();
        for (Sponsor sponsor : sponsorList) {
            if (sponsor.getSponsorBannerImage() != null && sponsor.getSponsorBannerLink() != null) {
                sponsorWithBanners.add(sponsor);
            }
        }
        AppSingleton.getInstance().setSponsorWithBanners(sponsorWithBanners);
    }

    private class NavigationIconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            openMenu();
        }
    }

    /**
     * Does nothing while finishing. replace leaves a single fragment in fragment_place, and the
     * class's simple name is recorded in HCApplication.currentFrag. commitAllowingStateLoss avoids
     * an exception when this runs after the state is saved, at the cost of the transaction
     * possibly being lost.
     */
    private void addFragment(Fragment fragment) {
        if (!isFinishing()) {
            String fragTag = fragment.getClass().getSimpleName();
            HCApplication.currentFrag = fragTag;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_place, fragment).commitAllowingStateLoss();
        }
    }

    private void setTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    private void openMenu() {
        drawerLayout.openDrawer(leftMenu);
    }

    private void closeMenu() {
        drawerLayout.closeDrawer(leftMenu);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        initMenu(menu);
        return true;
    }

    /**
     * Item ids 0 and 1 open notifications and messages, but only when the current event has
     * interactivity enabled. Any other id is ignored. The method always reports the click as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Event currentEvent = AppSingleton.getInstance().getCurrentEvent();

        boolean isInteractive = false;
        if (currentEvent != null)
            isInteractive = currentEvent.isInteractivityEnabled();

        switch (itemId) {
            case 0:
                if (isInteractive) {
                    startActivity(EventNotificationsActivity.getIntent(this));
                }
                break;
            case 1:
                if (isInteractive) {
                    startActivity(EventMessagesActivity.getIntent(this));
                }
                break;
        }
        return true;
    }

    /**
     * Clears the menu and inflates either the interactive menu or the plain one, depending on the
     * current event. The message and notification items are null-checked because they may be
     * absent. Their badge views are kept for showUnreadMessages and showUnreadNotifications. Both
     * menus are expected to contain the search item.
     */
    private void initMenu(Menu menu) {
        menu.clear();
        MenuInflater menuInflater = getMenuInflater();

        Event currentEvent = AppSingleton.getInstance().getCurrentEvent();
        if (currentEvent != null && currentEvent.isInteractivityEnabled())
            menuInflater.inflate(R.menu.event_interactivity_menu, menu);
        else
            menuInflater.inflate(R.menu.event_menu, menu);

        searchItem = menu.findItem(R.id.search);

        MenuItem messagesItem = menu.findItem(R.id.message);
        MenuItem notificationsItem = menu.findItem(R.id.notification);

        searchView = (SearchView) searchItem.getActionView();

        if (messagesItem != null) {
            messagesItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    startActivity(EventMessagesActivity.getIntent(EventMainActivity.this));
                    return false;
                }
            });

            // The custom action view gets its own click listener, because taps on a custom action
            // view do not reach the item's OnMenuItemClickListener.
            messagesItem.getActionView().setOnClickListener(new MessageMenuClickListener());
            messageCount = (TextView) messagesItem.getActionView()
                    .findViewById(R.id.message_counter);
            messageBox = messagesItem.getActionView().findViewById(R.id.message_counter_box);
        }

        if (notificationsItem != null) {
            notificationsItem
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            startActivity(EventNotificationsActivity.getIntent(EventMainActivity.this));
                            return false;
                        }
                    });

            notificationsItem.getActionView().setOnClickListener(new NotificationMenuClickListener());
            notificationCount = (TextView) notificationsItem.getActionView()
                    .findViewById(R.id.notification_counter);
            notificationsBox = notificationsItem.getActionView()
                    .findViewById(R.id.notification_counter_box);
        }

        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.roboto_regular));

        // Re-attaches the search view and locks the drawer while search is expanded, via
        // SearchExpandActionListener.
        MenuItemCompat.setActionView(searchItem, searchView);
        MenuItemCompat.setOnActionExpandListener(searchItem, new SearchExpandActionListener());

        // The SearchView's inner text field is found by the search_src_text id so it shows white
        // text and hint in the regular font.
        EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(Color.WHITE);
        searchText.setHintTextColor(Color.WHITE);
        searchText.setTypeface(font);

        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchTextListener());
        searchView.setOnCloseListener(new SearchCloseListener());
    }

    /**
     * Uses a Snackbar anchored to the coordinator layout, not a Toast.
     */
    @Override
    public void showToast(String msg) {
        Snackbar snack = Snackbar.make(coordLayout, msg, Snackbar.LENGTH_LONG);
        snack.show();
    }

    /**
     * A non-null list replaces pages in both the field and the singleton. The drawer menu is then
     * rebuilt on the UI thread through EventMenuAdapter.apply. A null list only dismisses the
     * progress dialog and keeps the previous pages. Afterwards, a notification pending from launch
     * is cleared and routed through processNotificationData.
     */
    @Override
    public void updatePages(final List<Page> pageList) {
        if (pageList != null) {
            pages = pageList;
            AppSingleton.getInstance().setPages(pageList);

            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    menuAdapter = new EventMenuAdapter(EventMainActivity.this,
                            new OnMenuItemClick(), eventMenuItems, pageList);
                    menuAdapter.apply();
                }
            });
        } else {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            });
        }
        if (AppUtils.bFromNotification) {
            AppUtils.bFromNotification = false;
            processNotificationData(AppUtils.bNotificationData);
        }
    }


    @Override
    public void addObserver(SearchActionCallback actionListener) {
        if (!observers.contains(actionListener)) {
            observers.add(actionListener);
        }
    }

    @Override
    public void removeObserver(SearchActionCallback actionListener) {
        if (observers.contains(actionListener)) {
            observers.remove(actionListener);
        }
    }


    @Override
    public void updateUserProfilePhoto(Profile profile) {
        if (profile != null)
            setUserImage(profile);
    }


    @Override
    public void showFragment(Fragment fragment) {
        addFragment(fragment);
    }

    @Override
    public void showDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Locking the drawer closed while the search field is expanded keeps a swipe from opening the
     * menu mid-search; collapsing unlocks it.
     */
    private class SearchExpandActionListener implements MenuItemCompat.OnActionExpandListener {

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            return true;
        }
    }

    /**
     * A submit is consumed without any action. Each text change is pushed to every registered
     * observer, so filtering happens while the user types.
     */
    private class SearchTextListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            for (SearchActionCallback observer : observers) {
                observer.updateDataBySearch(newText);
            }
            return true;
        }
    }

    /**
     * Closing sends an empty query so every observer drops its filter.
     */
    private class SearchCloseListener implements SearchView.OnCloseListener {

        @Override
        public boolean onClose() {
            for (SearchActionCallback observer : observers) {
                observer.updateDataBySearch("");
            }
            return true;
        }
    }

    private class NotificationMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(EventNotificationsActivity.getIntent(EventMainActivity.this));
        }
    }

    private class MessageMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(EventMessagesActivity.getIntent(EventMainActivity.this));
        }
    }

    public interface SearchActionCallback {
        void updateDataBySearch(String query);
    }

    /**
     * Clears the chat pair id and the unread notification count first. With a SINGLE app config
     * the whole task is finished. Otherwise, including when no config has arrived yet, the default
     * back handling runs.
     */
    @Override
    public void onBackPressed() {
        AppSingleton.getInstance().setPairId(null);
        NotificationManager.unreadCount = 0;
        if (appConfig != null && appConfig.getTypeApp().equalsIgnoreCase("SINGLE")) finishAffinity();
        else super.onBackPressed();
    }

    @Override
    public void onNotificationAlertViewClicked(HashMap<String, String> data) {
        processNotificationData(data);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Routes by notification type; missing or unknown types do nothing. Loyalty and feed types open the first
     * page with the matching meta, and do nothing if there is none.
     */
    private void processNotificationData(HashMap<String, String> data) {
        // A null type returns before any routing.
        String type = data.get("type");
        if (type == null) return;
        if (type.equals("session_rating") || type.equals("notification") || type.equals("contact_swap_request")) {
            startActivity(EventNotificationsActivity.getIntent(this));
        } else if (type.equals("event_feedback")) {
            // A feedback notification opens the feedback screen only while the page_feedback page
            // is visible; otherwise a short toast says the item is gone.
            Page page = CommonUtils.getEventPage("page_feedback");
            if (page.isVisible()) {
                startActivity(EventFeedbackActivity.getIntent(this));
            } else {
                Toast.makeText(EventMainActivity.this, R.string.item_no_longer_available, Toast.LENGTH_SHORT).show();
            }
        } else if (type.equals("p2p_message")) {
            Intent intent = EventMessagesActivity.getIntent(EventMainActivity.this);
            // The passed map itself gains from_notification=true. Then every entry becomes a
            // string extra, so the messages screen sees the whole payload.
            data.put("from_notification", "true");
            for (String key : data.keySet()) intent.putExtra(key, data.get(key));
            startActivity(intent);
        } else if (type.equals("loyalty_points")) {
            // Both page searches stop at the first page with the matching meta. They do nothing
            // when pages is still null or no page matches.
            for (int i = 0; pages != null && i < pages.size(); i++) {
                if (pages.get(i).getPageMeta().equals("page_loyalty")) {
                    addFragment(EventLoyaltyFragment.newInstance(EventMainActivity.this,
                            pages.get(i)));
                    break;
                }
            }
        } else if(type.equals("feed_message_like") || type.equals("feed_message_comment") || type.equals("mention") || type.equals("feed_message")) {
            for (int i = 0; pages != null && i < pages.size(); i++) {
                if (pages.get(i).getPageMeta().equals("page_event_feed")) {
                    addFragment(EventFeedFragment.newInstance(EventMainActivity.this,
                            pages.get(i)));
                    break;
                }
            }
        }
    }

    /**
     * Runs on the UI thread. A count of zero hides the badge, and any other count shows it with
     * the number, for example 3 shows "3". Nothing happens until initMenu has found the badge
     * views.
     */
    @Override
    public void showUnreadMessages(final int count) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (messageBox != null && messageCount != null) {
                    if (count == 0) {
                        messageBox.setVisibility(View.GONE);
                    } else {
                        messageBox.setVisibility(View.VISIBLE);
                        messageCount.setText(Integer.toString(count));
                    }
                }
            }
        });
    }

    /**
     * Same rules as showUnreadMessages, applied to the notification badge.
     */
    @Override
    public void showUnreadNotifications(final int count) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (notificationsBox != null && notificationCount != null) {
                    if (count == 0) {
                        notificationsBox.setVisibility(View.GONE);
                    } else {
                        notificationsBox.setVisibility(View.VISIBLE);
                        notificationCount.setText(Integer.toString(count));
                    }
                }
            }
        });
    }

    /**
     * A SINGLE app labels the exit row "log out" and hides it. Any other type labels it as exiting
     * the event. A null config is ignored and the previous one kept.
     */
    @Override
    public void setConfig(AppConfig config) {
        if (config != null) {
            appConfig = config;
            if (appConfig.getTypeApp().equalsIgnoreCase("SINGLE")) {
                exitTxt.setText(getString(R.string.log_out));
                exitFromEvent.setVisibility(View.GONE);
            } else {
                exitTxt.setText(getString(R.string.exit_event));
            }
        }
    }

    /**
     * Stores the questions for later use, then passes the same map on to notifyPollQuestions.
     */
    @Override
    public void notifyPollQuestionsOfView(HashMap<String, PollQuestion> pollQuestions) {
        this.questions = pollQuestions;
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
     * Stores the list the check-in prompt searches, then requests pages. This means the drawer
     * menu is built only after attendees arrive.
     */
    @Override
    public void setAttendee(List<Attendee> attendees) {
        this.attendeeList = attendees;
        presenter.getPages();
    }


    /**
     * Closes the drawer, then shows a non-cancellable about dialog tinted with the current event's
     * colour. Nothing is shown when there is no current event.
     */
    private class AboutThisAppClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            closeMenu();
            if (AppSingleton.getInstance().getCurrentEvent() != null) {
                AboutThisAppDialog dialog = new AboutThisAppDialog(EventMainActivity.this,
                        AppSingleton.getInstance().getCurrentEvent().getColourScheme());
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                showDialog(dialog);
            }
        }
    }

    /**
     * In a SINGLE app this logs the user out: it clears the profile, session and user in the
     * singleton, wipes the stored preferences, opens the email login and finishes. Otherwise, and
     * when no config is known, it behaves like the back button.
     */
    private class ExitFromEventClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (appConfig != null) {
                if (appConfig.getTypeApp().equalsIgnoreCase("SINGLE")) {
                    AppSingleton.getInstance().setProfile(null);
                    AppSingleton.getInstance().setSession(null);
                    AppSingleton.getInstance().setUser(null);
                    pref.clearPreferences();
                    EventMainActivity.this.startActivity(
                            AppLoginEmailActivity.newInstance(EventMainActivity.this));
                    EventMainActivity.this.finish();
                } else {
                    EventMainActivity.this.onBackPressed();
                }
            } else {
                EventMainActivity.this.onBackPressed();
            }
        }
    }

    /**
     * Only request code 321 with a loyalty_points type in the result extras opens the first page
     * whose meta is page_loyalty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 321 && data != null && data.getExtras() != null
                && data.getExtras().getString("type") != null && data.getExtras()
                .getString("type").equals("loyalty_points")) {
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getPageMeta().equals("page_loyalty")) {
                    addFragment(EventLoyaltyFragment.newInstance(EventMainActivity.this,
                            pages.get(i)));
                    break;
                }
            }
        }
    }

    /**
     * Opens the profile details screen, passing true as its flag.
     */
    private class EditProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(AppProfileDetailsActivity.newInstance(EventMainActivity.this, true));
        }
    }

    /**
     * A click is accepted only when the drawer is open, or on the first load while isFirstLoad is
     * still true. isFirstLoad is then set false, so later clicks need the open drawer. The
     * strategy factory and action are created on first use and reused. A page meta with no
     * strategy leaves the fragment unchanged but still updates search and title.
     */
    private class OnMenuItemClick implements EventMenuAdapter.OnMenuItemClickCallback {
        @Override
        public void onClick(final Page page) {
            if (!isDestroyed() &&
                    (drawerLayout.isDrawerOpen(leftMenu) || HCApplication.isFirstLoad)) {
                closeMenu();
                if (menuAction == null) {
                    menuAction = new MenuAction();
                }
                if (menuFabric == null) {
                    menuFabric = new MenuStrategyFactory();
                }
                IMenuStrategy strategy = menuFabric.getStrategy(page.getPageMeta());
                if (strategy != null) {
                    menuAction.setStrategy(strategy);
                    menuAction.setPage(page);
                    menuAction.runAction(EventMainActivity.this);
                }

                // Search is hidden on page_webview pages. The title is set only once initMenu has
                // created the search item.
                if (searchItem != null) {
                    if (page.getPageMeta() != null &&
                            page.getPageMeta().equals("page_webview")) {
                        searchItem.setVisible(false);
                    } else {
                        searchItem.setVisible(true);
                    }

                    setTitle(page.getTitle());
                }
                CommonUtils.setCrashData(getApplicationContext(),
                        AppSingleton.getInstance().getEventName(), null, page.getId());

                // From here on the code reads event, so applyColorScheme must have run before a
                // menu click.
                HCApplication.isFirstLoad = false;
                // Attendee Check In
                if (event.isCheckIn()) {
                    // Check in.
                    String msg = null;
                    // msg holds the checked-in value of the attendee whose user id matches the
                    // stored one. It stays null when no attendee matches.
                    for (Attendee attendee : attendeeList) {
                        if (attendee.getUserId().equals(pref.getUserId())) {
                            msg = attendee.getCheckedIn();
                            break;
                        }
                    }

                    // With a 30 minute window, the first value is the event length plus 30 minutes
                    // and the second is the time left until the end. For an event from 10:00 to
                    // 12:00 the limit is 2h30. At 09:45 there are 2h15 left, so the prompt can
                    // show; at 09:00 there are 3h left, so it does not. After 12:00 the value is
                    // not positive. The prompt therefore covers the half hour before the start
                    // until the end, and only when msg is empty.
                    long waitingTime = 30 * 60 * 1000L;
                    long imWaitingTimeEventEndingTime = event.getEndTimeInMilliseconds() -
                            (event.getStartTimeInMilliseconds() - waitingTime);
                    long eventEndingTime = (event.getEndTimeInMilliseconds() -
                            new Date().getTime());
                    if (eventEndingTime < imWaitingTimeEventEndingTime && eventEndingTime > 0 &&
                            TextUtils.isEmpty(msg)) {
                        // The prompt is built only when there is at least one attendee.
                        if (attendeeList != null && attendeeList.size() > 0) {
                            // The dialog has a transparent background, sits at the top of the
                            // screen, does not dim the screen behind it, and cannot be cancelled.
                            // The user must choose check in or not attending.
                            final Dialog dialog = new Dialog(EventMainActivity.this,
                                    R.style.Dialog);
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams wlp = window.getAttributes();
                            Drawable background = new ColorDrawable(Color.TRANSPARENT);
                            window.setBackgroundDrawable(background);
                            wlp.gravity = Gravity.TOP;
                            wlp.flags &=
                                    ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                            window.setAttributes(wlp);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_checkin);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);

                            CardView cvOuter = (CardView) dialog.findViewById(R.id.cvOuterCard);
                            CardView cvInner = (CardView) dialog.findViewById(R.id.cvInnerCard);
                            final HCTextView tvTitle = (HCTextView) dialog
                                    .findViewById(R.id.tvTitle);
                            final LinearLayout llContent = (LinearLayout) dialog
                                    .findViewById(R.id.llContent);
                            final LinearLayout llButtons = (LinearLayout) dialog
                                    .findViewById(R.id.llButtons);
                            final HCTextView tvMessage = (HCTextView) dialog
                                    .findViewById(R.id.tvMessage);
                            final HCTextView tvCheckIn = (HCTextView) dialog
                                    .findViewById(R.id.tvCheckIn);
                            final HCTextView tvNotAttending = (HCTextView) dialog
                                    .findViewById(R.id.tvNotAttending);
                            final HCTextView tvThankyou = (HCTextView) dialog
                                    .findViewById(R.id.tvThankyou);
                            final ImageView ivThankyou = (ImageView) dialog
                                    .findViewById(R.id.ivThankyou);
                            final RelativeLayout rlThankyou = (RelativeLayout) dialog
                                    .findViewById(R.id.rlThankyou);
                            final ImageView ivNext = (ImageView) dialog.findViewById(R.id.ivNext);

                            // The next arrow hides the intro message and slides in the two choice
                            // buttons.
                            ivNext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tvMessage.setVisibility(View.GONE);
                                    ivNext.setVisibility(View.GONE);
                                    llButtons.setVisibility(View.VISIBLE);
                                    Animation animationSlideOutLeft = AnimationUtils
                                            .loadAnimation(getApplicationContext(),
                                                    R.anim.slide_out_right);
                                    llButtons.startAnimation(animationSlideOutLeft);
                                }
                            });

                            // Sends the check-in through the presenter and swaps the buttons for
                            // the thank-you panel. The timer's ticks do nothing; it only closes
                            // the dialog after 2000 ms.
                            tvCheckIn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    presenter.setCheckedIn(pref.getUserId());
                                    llButtons.setVisibility(View.GONE);
                                    rlThankyou.setVisibility(View.VISIBLE);

                                    Animation animationSlideOutLeft = AnimationUtils
                                            .loadAnimation(getApplicationContext(),
                                                    R.anim.slide_out_right);
                                    rlThankyou.startAnimation(animationSlideOutLeft);
                                    CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            dialog.dismiss();
                                        }
                                    }.start();
                                }
                            });
                            // Nothing is recorded here, so a later accepted click inside the time
                            // window runs the same check again.
                            tvNotAttending.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            // The card, arrow, thank-you icon, check-in button background and
                            // title icon are all tinted with the event's colour using SRC_ATOP.
                            int color = CommonUtils.parseColor(event.getColourScheme());
                            cvOuter.setCardBackgroundColor(color);
                            ivNext.setColorFilter(color);
                            Drawable drawableBtn = HCApplication.mApplicationContext.getResources()
                                    .getDrawable(R.drawable.splash_bg_rounded);
                            drawableBtn.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            tvCheckIn.setBackground(drawableBtn);
                            ivThankyou.setColorFilter(color);
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_checkin);
                            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            tvTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            dialog.show();
                        }
                    }
                }
            }
        }
    }
}

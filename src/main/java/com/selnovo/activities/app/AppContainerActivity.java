/*
 * An activity that shows one container's events in three sections (my events, upcoming and
 * featured) plus a search results section, and opens an event when the user picks one. onCreate
 * creates the presenter, binds the views and reads the container id from the intent. Each onResume
 * asks the presenter for fresh data, and results come back through the view callbacks, each of
 * which posts its UI work through UIThread. Those callbacks record whether each section was empty,
 * and closing a search uses those flags to decide which sections to show again. Choosing an event
 * stores it in AppSingleton and preferences before starting the splash, main or profile screen.
 */
package com.selnovo.activities.app;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventSplashActivity;
import com.selnovo.adapters.DiscoverEventsAdapter;
import com.selnovo.adapters.FeatureEventAdapter;
import com.selnovo.adapters.MyEventsAdapter;
import com.selnovo.dialogs.AddingEventDialog;
import com.selnovo.dialogs.EnterPasswordDialog;
import com.selnovo.dialogs.ErrorDialog;
import com.selnovo.dialogs.NotificationAlertDialog;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.listeners.INotificationAlertListener;
import com.selnovo.listeners.OnDialogActionCallback;
import com.selnovo.managers.HCLocationManager;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Container;
import com.selnovo.models.db.Event;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.AppMainContainerPresenter;
import com.selnovo.presenters.interfaces.IAppMainContainerPresenter;
import com.selnovo.presenters.interfaces.IEventAttendeePresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.AppUtils;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAppMainContainerView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the presenter's view and as the listener for taps on notification alert dialogs, so
 * both paths end in the same event-opening code.
 */
public class AppContainerActivity extends AppBaseActivity implements INotificationAlertListener, IAppMainContainerView {


    private static final String TAG = "AppContainerActivity";

    private static final int RC_BARCODE_CAPTURE = 114;


    private SearchView searchView;
    private Toolbar toolbar;
    private MyEventsAdapter myEventsAdapter;
    private MyEventsAdapter upcomingAdapter;
    private FeatureEventAdapter featureEventAdapter;
    private DiscoverEventsAdapter searchAdapter;

    /**
     * When true, initMenu inflates menu_event; otherwise it inflates menu_event_2.
     */
    private boolean isShowRemoveMenuItem = false;
    /**
     * Holds the most recent AddingEventDialog. The access-granted, access-denied and non-attendee
     * paths put it back into its non-loading state and dismiss it if it is still showing.
     */
    private AddingEventDialog addEventDialog;

    /**
     * Holds the last non-null color string passed to setMainColor. The password dialog uses it as
     * a fallback color when AppSingleton has no current event.
     */
    private String colorScheme;

    private RecyclerView rvMyEvents, rvFeature, rvUpcoming, rvSearch;
    private LinearLayout llMyEvents, llFeature, llUpcoming, llSearch;
    private ImageView ivScan, ivSelnovo;
    private IAppMainContainerPresenter presenter;
    private AppBarLayout appBarLayout;
    private AuthPreferences pref;
    private ProgressDialog progressDialog;
    /**
     * Stays false until the first onResume. Together with AppUtils.appStatus, it decides whether a
     * notification that is waiting should be shown as a dialog.
     */
    private Boolean isViewLoaded = false;
    /**
     * Holds the parsed value of the main color and is passed to every AddingEventDialog. It stays
     * 0 until the runnable posted by setMainColor has run.
     */
    private int primaryColor;

    /**
     * Each of these three flags is written by its show callback and read by the search close
     * button, so only sections whose last list had items come back.
     */
    private boolean isMyEventEmpty = false;
    private boolean isUpcomingEmpty = false;
    private boolean isFeatureEmpty = false;
    /**
     * Comes from the "container" extra. It is passed to presenter.getData on every resume, even
     * when the extra was missing and it is null.
     */
    private String containerId;
    private NestedScrollView scrollview;
    /**
     * Makes sure the dynamic link in the launch intent is handled once, even though
     * showFeatureEvents runs the lookup on every data load.
     */
    private boolean isDynamicLinkHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter has to exist before parseIntent calls getContainerById. initView has to
        // run before init and setListeners, because both use the view fields.
        presenter = new AppMainContainerPresenter(this);
        setContentView(R.layout.activity_container);
        initView();
        parseIntent();
        init();
        setListeners();
    }

    /**
     * When the intent has no extras, containerId stays null and no container lookup is made.
     */
    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            containerId = bundle.getString("container");
            // Tags crash reports with the current event name and this container id.
            CommonUtils.setCrashData(getApplicationContext(), AppSingleton.getInstance().getEventName(), containerId, null);
            presenter.getContainerById(containerId);
        }
    }

    private void initView() {
        ivSelnovo = findViewById(R.id.ivSelnovo);
        appBarLayout = findViewById(R.id.app_bar);
        searchView = findViewById(R.id.search_view);
        toolbar = findViewById(R.id.tool_bar);
        llMyEvents = findViewById(R.id.llMyEvents);
        llFeature = findViewById(R.id.llFeature);
        llUpcoming = findViewById(R.id.llUpcoming);
        llSearch = findViewById(R.id.llSearch);
        rvFeature = findViewById(R.id.rvFeature);
        rvUpcoming = findViewById(R.id.rvUpcoming);
        rvMyEvents = findViewById(R.id.rvMyEvents);
        rvSearch = findViewById(R.id.rvSearch);
        ivScan = findViewById(R.id.ivScan);
        scrollview = findViewById(R.id.scrollView);


    }

    private void init() {
        pref = new AuthPreferences(this);
        initToolbar();

        // Each RecyclerView gets its own LinearLayoutManager, because a layout manager that is
        // already attached to one RecyclerView cannot be attached to another.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        rvSearch.setLayoutManager(layoutManager);
        // The search adapter is created once and refilled through updateData. The other adapters
        // are rebuilt each time their list arrives.
        searchAdapter = new DiscoverEventsAdapter(this, true);
        rvSearch.setAdapter(searchAdapter);
        rvSearch.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        rvMyEvents.setLayoutManager(layoutManager);
        rvMyEvents.setHasFixedSize(true);

        // Only the featured list scrolls horizontally.
        layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        rvFeature.setLayoutManager(layoutManager);
        rvFeature.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        rvUpcoming.setLayoutManager(layoutManager);
        rvUpcoming.setHasFixedSize(true);
    }

    private void setListeners() {
        // Keeps the search field expanded rather than shown as an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // While the query field has focus, the app bar collapses and nested scrolling of
                // the content is turned off. Losing focus expands the app bar and turns nested
                // scrolling back on.
                if (hasFocus) {
                    appBarLayout.setExpanded(false);
                    appBarLayout.setActivated(false);
                    scrollview.setNestedScrollingEnabled(false);

                } else {
                    appBarLayout.setExpanded(true);
                    appBarLayout.setActivated(true);
                    scrollview.setNestedScrollingEnabled(true);
                }
            }
        });

        // search_close_btn is the support SearchView's own id for its clear button.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text to empty still reaches onQueryTextChange, so the presenter
                // receives a search for "".
                searchView.clearFocus();
                searchView.setQuery("", false);
                // After 100 ms the search section is hidden, and each normal section is shown
                // again only if its flag says its last list had items.
                UIThread.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llSearch.setVisibility(View.GONE);
                        if (!isFeatureEmpty) {
                            llFeature.setVisibility(View.VISIBLE);

                        }
                        if (!isUpcomingEmpty) {
                            llUpcoming.setVisibility(View.VISIBLE);

                        }

                        if (!isMyEventEmpty) {
                            llMyEvents.setVisibility(View.VISIBLE);
                        }
                    }
                }, 100);
            }
        });

        searchView.setQueryHint(getString(R.string.search_for_event));

        searchView.setOnQueryTextListener(new SearchTextListener());
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {


                // The offset runs from 0 when the bar is fully expanded to minus the total scroll
                // range when it is collapsed, so scale goes from 0 to -1 and the image scale goes
                // from 1.0 to 0.6. For example, with a range of 200 and an offset of -100, scale
                // is -0.5 and the image scale is 0.8.
                float scale = (float) i / (float) appBarLayout.getTotalScrollRange();


                ivSelnovo.setScaleX(1.0f + (scale * 0.4f));
                ivSelnovo.setScaleY(1.0f + (scale * 0.4f));
            }
        });

        scrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Any scroll of the content hides the soft keyboard.
                CommonUtils.hideKeyboard(AppContainerActivity.this, v);
            }
        });
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
    }

    public void setTitleOfScreen(final String title) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }


    @Override
    public void setMainColor(final String color) {
        // A null color is ignored, which keeps the previous scheme and status bar color.
        if (color != null) {
            colorScheme = color;
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    primaryColor = CommonUtils.parseColor(color);
                    // A light primary color gets the black back arrow and a dark one gets the
                    // white arrow, so the icon contrasts with the toolbar.
                    if (!CommonUtils.isColorDark(primaryColor)) {
                        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24px);

                    } else {
                        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                    }

                    // Window.setStatusBarColor exists only from API 21. The bar background flag
                    // must be set and the translucent status flag cleared before the color is
                    // drawn.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(CommonUtils.getStatusBarColor(primaryColor));
                    }

                }
            });
        }

    }

    /**
     * Builds a two-state background from a single color.
     */
    public static StateListDrawable makeSelector(int color) {
        StateListDrawable res = new StateListDrawable();
        ColorDrawable drawable = new ColorDrawable(color);
        // An alpha of 140 out of 255 makes the pressed state roughly 55% opaque.
        drawable.setAlpha(140);
        res.addState(new int[]{android.R.attr.state_pressed}, drawable);
        // The empty state set matches every state, so it has to be added last, because
        // StateListDrawable uses the first state that matches.
        res.addState(new int[]{}, new ColorDrawable(color));
        return res;
    }

    //*********************** BASE LIFE CYCLE METHODS *********************************************


    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered here and unregistered in onPause, so notification broadcasts
        // only reach this activity while it is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("notification"));
        // On the first resume, or whenever the app status is not PAUSED, this only marks the view
        // as loaded. On a later resume from PAUSED, a notification that is waiting is shown once
        // and its flag is cleared.
        if (!isViewLoaded || AppUtils.appStatus != AppUtils.APP_STATUS.PAUSED) {
            isViewLoaded = true;

        } else {
            if (AppUtils.bFromNotification == true) {
                AppUtils.bFromNotification = false;
                NotificationAlertDialog dialog = new NotificationAlertDialog(AppContainerActivity.this, AppContainerActivity.this,
                        AppUtils.bNotificationData);
                dialog.show();
            }
        }


        // Clearing the query on each resume also fires onQueryTextChange with an empty string.
        searchView.clearFocus();
        searchView.setQuery("", false);

        // Reloads all sections on every resume, which runs the show callbacks again.
        presenter.getData(containerId);
    }


    // Broadcast Receiver
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            HashMap<String, String> notificationData = (HashMap<String, String>) intent.getSerializableExtra("notification");
            String eventID = notificationData.get("event_id");

            String type = notificationData.get("type");
            // A "loyalty_points" type uses the dialog constructor with the extra true argument.
            // Any other type, including a missing one, uses the plain constructor. Both paths skip
            // show() if the activity is already destroyed.
            if (type != null && type.equals("loyalty_points")) {

                NotificationAlertDialog dialog = new NotificationAlertDialog(AppContainerActivity.this, AppContainerActivity.this,
                        notificationData, true);
                if(!isDestroyed()) {
                    dialog.show();
                }

            } else {
                NotificationAlertDialog dialog = new NotificationAlertDialog(AppContainerActivity.this, AppContainerActivity.this,
                        notificationData);
                if(!isDestroyed()) {
                    dialog.show();
                }
            }
        }
    };

    @Override
    protected void onPause() {
        // release is called here and again in onDestroy, and onResume asks for data again after a
        // pause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (searchView != null) {
            CommonUtils.hideKeyboard(AppContainerActivity.this, searchView);
        }
        presenter.release();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        HCLocationManager.getInstance(this).destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu hooks rebuild the menu through initMenu, so a change to isShowRemoveMenuItem
        // takes effect the next time the menu is prepared.
        initMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        initMenu(menu);
        // Returning true lets the menu be displayed.
        return true;
    }

    private void initMenu(Menu menu) {
        // Clearing first stops items from piling up, because onPrepareOptionsMenu runs every time
        // the menu is shown.
        menu.clear();
        MenuInflater menuInflater = getMenuInflater();
        if (isShowRemoveMenuItem)
            menuInflater.inflate(R.menu.menu_event, menu);
        else
            menuInflater.inflate(R.menu.menu_event_2, menu);

    }

    /**
     * The "container" key must match the one parseIntent reads.
     */
    public static Intent newInstance(Context context, String containerId) {
        Intent intent = new Intent(context, AppContainerActivity.class);
        intent.putExtra("container", containerId);
        return intent;
    }

    @Override
    public void showMyEvents(final List<Event> events) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A null or empty list hides the section and records it as empty. Every branch
                // also hides the search section, so a reload ends any search results view.
                if (events == null || events.isEmpty()) {
                    isMyEventEmpty = true;
                    llMyEvents.setVisibility(View.GONE);
                    llSearch.setVisibility(View.GONE);

                } else {
                    isMyEventEmpty = false;
                    llMyEvents.setVisibility(View.VISIBLE);
                    llSearch.setVisibility(View.GONE);
                    // My events get true as the second adapter argument, while upcoming events get
                    // false.
                    myEventsAdapter = new MyEventsAdapter(AppContainerActivity.this, true,
                            events, true);
                    rvMyEvents.setAdapter(myEventsAdapter);
                    // The pending notification is handled only after the adapter is set, because
                    // processNotificationData looks the event up in this adapter.
                    if (AppUtils.bFromNotification == true) {
                        Log.v("From Notification", "YES");
                        processNotificationData(AppUtils.bNotificationData);
                    }
                }
            }
        });
    }

    @Override
    public void showUpcomingEvents(final List<Event> events) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (events == null || events.isEmpty()) {
                    isUpcomingEmpty = true;
                    llUpcoming.setVisibility(View.GONE);
                    llSearch.setVisibility(View.GONE);
                } else {
                    isUpcomingEmpty = false;
                    llUpcoming.setVisibility(View.VISIBLE);
                    llSearch.setVisibility(View.GONE);
                    upcomingAdapter = new MyEventsAdapter(AppContainerActivity.this, false,
                            events, true);
                    rvUpcoming.setAdapter(upcomingAdapter);

                }
            }
        });
    }

    @Override
    public void showFeatureEvents(final List<Event> events) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {

                // Any featured result, empty or not, ends the loading dialog.
                dismissDialog();

                if (events != null && !events.isEmpty()) {

                    isFeatureEmpty = false;
                    llFeature.setVisibility(View.VISIBLE);
                    llSearch.setVisibility(View.GONE);
                    featureEventAdapter = new FeatureEventAdapter(AppContainerActivity.this,
                            events, true);

                    rvFeature.setAdapter(featureEventAdapter);

                } else {
                    isFeatureEmpty = true;
                    llFeature.setVisibility(View.GONE);
                    llSearch.setVisibility(View.GONE);
                }


                // Get deep link from result (may be null if no link is found)
                FirebaseDynamicLinks.getInstance()
                        .getDynamicLink(getIntent())
                        .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                            @Override
                            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                                // The lookup reads getIntent() each time the featured list loads,
                                // so a link in the launch intent is handled only on the first load.
                                if (pendingDynamicLinkData != null && !isDynamicLinkHandled) {
                                    isDynamicLinkHandled = true;
                                    Log.e(TAG, "onSuccess pendingDynamicLinkData: " + pendingDynamicLinkData.getLink());

                                    Uri deepLink = pendingDynamicLinkData.getLink();
                                    // The pair id is the text after the last '/'. A link path
                                    // ending in /events/abc123 gives abc123, a link ending in '/'
                                    // gives an empty id, and a link with no '/' is taken whole.
                                    String pairID = deepLink.toString().substring(deepLink.toString().lastIndexOf("/") + 1, deepLink.toString().length());
                                    // Storing the pair id makes addEvent skip the confirmation
                                    // dialog later on.
                                    AppSingleton.getInstance().setPairId(pairID);
                                    presenter.getEventIdFromPairId(pairID);
                                }


                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                            }
                        });
            }
        });
    }

    @Override
    public void showSearchResult(final List<Event> results) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is dismissed only when there are results. The search section
                // is shown and the other three are hidden either way.
                if (results.size() > 0) {
                    dismissDialog();
                }
                if (llSearch.getVisibility() != View.VISIBLE) {
                    llSearch.setVisibility(View.VISIBLE);
                }

                llMyEvents.setVisibility(View.GONE);
                llFeature.setVisibility(View.GONE);
                llUpcoming.setVisibility(View.GONE);

                searchAdapter.updateData(results);
            }
        });

    }

    /**
     * Opens the add-event dialog tinted with the current primaryColor. Its result comes back
     * through OnAddEventCallback.
     */
    public void SearchEventItemClickListener(Event event) {
        addEventDialog = new AddingEventDialog(AppContainerActivity.this, event, primaryColor,
                new OnAddEventCallback());
        addEventDialog.show();
    }

    /**
     * Any existing progress dialog is dismissed before a new one is shown, and both steps are
     * skipped once the activity is destroyed.
     */
    private void showDialog(String message) {
        dismissDialog();
        if(!isDestroyed()) {
            HCDialogsHelper.showProgressDialog(this, message);
        }
    }

    private void dismissDialog() {
        if(!isDestroyed()) {
            HCDialogsHelper.dismissProgressDialog();
        }
    }

    @Override
    public void addEvent(Event event) {
        // When a dynamic link has set a pair id, the dialog is bypassed and the add callback runs
        // straight away. Without one, the user confirms in AddingEventDialog.
        if (AppSingleton.getInstance().getPairId() != null && !AppSingleton.getInstance().getPairId().isEmpty()) {
            OnAddEventCallback callback = new OnAddEventCallback();
            callback.onAdded(event);
        } else {
            addEventDialog = new AddingEventDialog(AppContainerActivity.this, event, primaryColor,
                    new OnAddEventCallback());
            addEventDialog.show();
        }
        Log.e(TAG, "addEvent: ");
    }

    @Override
    public void openEvent(Event event) {
        // The event is stored in AppSingleton and in preferences as Gson JSON, and the
        // FireBaseManager data is cleared before the next screen opens.
        AppSingleton.getInstance().setCurrentEvent(event);
        AppSingleton.getInstance().setEventName(event.getEventId());
        pref.setCurrentEvent(new Gson().toJson(event));
        FireBaseManager.getInstance(true).clearData();
        dismissProDialog();

        String fullName = AppSingleton.getInstance().getProfile().getFullName();
        // A user with a non-empty full name goes to the event's splash or main screen. Anyone else
        // is sent to create an attendee profile first.
        if (fullName != null && !fullName.isEmpty()) {

            if (showSplashScreenForEvent()) {
                Intent intent = EventSplashActivity.newInstance(this);
                startActivity(intent);
            } else {
                Intent intent = EventMainActivity.newInstance(this);
                startActivity(intent);
            }
        } else {

            Intent intent = AppNewAttendeeProfileActivity.newInstance(this);
            startActivity(intent);
        }

        Log.e(TAG, "openEvent: ");
    }

    @Override
    public void subscribeEvent(Event event) {
        // Shows the loading dialog first, then asks the presenter to subscribe to everything for
        // the event.
        showProgressDialog();
        presenter.subscribeAll(event);
    }

    /**
     * Returns false only when a current event exists and its splash screen value is null or empty.
     * With no current event it returns true, so the splash activity opens.
     */
    private boolean showSplashScreenForEvent() {
        Event curretnEvent = AppSingleton.getInstance().getCurrentEvent();
        if (curretnEvent != null && (curretnEvent.getAppSplashScreen() == null || curretnEvent.getAppSplashScreen().isEmpty())) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void showEvent() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Puts the add dialog back into its non-loading state before dismissing it.
                if (addEventDialog != null) {
                    if (addEventDialog.isShowing()) {
                        addEventDialog.ivClose.setVisibility(View.VISIBLE);
                        addEventDialog.rlContent.setVisibility(View.VISIBLE);
                        addEventDialog.progressBar.setVisibility(View.GONE);
                        addEventDialog.dismiss();
                    }
                }

                FireBaseManager.getInstance(true).clearData();


                String fullName = AppSingleton.getInstance().getProfile().getFullName();
                // This test passes only for a non-null, non-empty name.
                if (fullName != null && (fullName == null || !fullName.isEmpty())) {

                    if (showSplashScreenForEvent()) {
                        Intent intent = EventSplashActivity.newInstance(AppContainerActivity.this);
                        startActivity(intent);
                    } else {
                        Intent intent = EventMainActivity.newInstance(AppContainerActivity.this);
                        startActivity(intent);
                    }

                } else {

                    Intent intent = new Intent(AppContainerActivity.this, AppNewAttendeeProfileActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void showAlertAccessDenied(final String message) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The error dialog cannot be cancelled, so the user must press OK. OK closes the
                // add dialog and opens a password dialog tinted with the current event's scheme,
                // or with colorScheme when there is no current event.
                if(!isDestroyed() ) {
                    final ErrorDialog dialog = new ErrorDialog(AppContainerActivity.this,
                            AppContainerActivity.this.getString(R.string.error), message);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            String color = AppSingleton.getInstance().getCurrentEvent() != null ?
                                    AppSingleton.getInstance().getCurrentEvent().getColourScheme() : colorScheme;
                            if (addEventDialog != null) {
                                if (addEventDialog.isShowing()) {
                                    addEventDialog.ivClose.setVisibility(View.VISIBLE);
                                    addEventDialog.rlContent.setVisibility(View.VISIBLE);
                                    addEventDialog.progressBar.setVisibility(View.GONE);
                                    addEventDialog.dismiss();
                                }
                            }
                            EnterPasswordDialog passDialog = new EnterPasswordDialog(AppContainerActivity.this, color);
                            passDialog.setCallback(new PasswordCallbackDialog());
                            passDialog.show();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public Context getContext() {
        // Returns the application context, not the activity.
        return getApplicationContext();
    }

    /**
     * Posts a show-dialog runnable, calls the presenter, clears the adapter's pending removals and
     * then posts a dismiss. The two posts run in that order.
     */
    public void RemoveEvent(final Event event) {
        if (event != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    showDialog(getString(R.string.removing_events));
                }
            });
            presenter.removeEvents(event);
            myEventsAdapter.clearRemoveObjects();
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            });
        }
    }

    @Override
    public void successRemoved(List<Event> list) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void showProgressDialog() {
        // The show and dismiss entry points post through UIThread, so presenter code can call them
        // from any thread. They do nothing once the activity is destroyed.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(!isDestroyed()) {
                    showDialog(getString(R.string.loading_content));
                }
            }
        });
    }

    @Override
    public void dismissProDialog() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(!isDestroyed()) {
                    dismissDialog();
                }
            }
        });
    }

    @Override
    public void setContainerData(final Container container) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The logo is loaded with Picasso only when it is non-null and non-empty.
                if (container != null && container.getLogo() != null) {
                    if (!container.getLogo().isEmpty()) {
                        Picasso.with(getApplicationContext())
                                .load(container.getLogo())
                                .into(ivSelnovo);
                    }
                }

                // The container background colors the app bar and becomes the main color.
                // setMainColor posts a second runnable for the toolbar and status bar.
                appBarLayout.setBackgroundColor(CommonUtils.parseColor(container.getBackground()));
                setMainColor(container.getBackground());

            }
        });

    }


    //Process Notification Data

    private void processNotificationData(HashMap<String, String> bNotificationData) {
        // Finds the event with the notification's event_id among my events. It returns quietly if
        // that adapter has not been built yet.
        String eventID = bNotificationData.get("event_id");

        int i;

        if (myEventsAdapter == null) {
            return;
        }

        // The loop does not stop at a match, so each event with that id starts its own screen.
        for (i = 0; i < myEventsAdapter.getItemCount(); i++) {

            Event event = myEventsAdapter.getItem(i);
            if (event.getEventId().equals(eventID)) {

                AppSingleton.getInstance().setCurrentEvent(event);
                AppSingleton.getInstance().setEventName(event.getEventId());
                pref.setCurrentEvent(new Gson().toJson(event));
                FireBaseManager.getInstance(true).clearData();

                // The notification flag and data stay set for the screen that opens next.
                AppUtils.bFromNotification = true;
                AppUtils.bNotificationData = bNotificationData;

                if (showSplashScreenForEvent()) {
                    Intent intent = EventSplashActivity.newInstance(this);
                    startActivity(intent);
                } else {
                    Intent intent = EventMainActivity.newInstance(this);
                    startActivity(intent);
                }
            }

        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    //** NotificationAlertDialog delegate


    @Override
    public void onNotificationAlertViewClicked(HashMap<String, String> notificationData) {


        // A tap on a notification alert runs the same lookup as a notification that was waiting on
        // resume.
        processNotificationData(notificationData);
    }


    @Override
    public void onBackPressed() {
        // Clears the stored container id before finishing, and the toolbar's back arrow also goes
        // through this method.
        pref.setContainerId(null);
        super.onBackPressed();
    }

    //******************** OTHERS **********************************

    /**
     * The interface search action callback.
     */
    public interface SearchActionCallback {

        /**
         * Receives the current search text.
         */
        void updateDataBySearch(String s);
    }

    /**
     * The type Password callback dialog.
     */
    private class PasswordCallbackDialog implements OnDialogActionCallback {
        @Override
        public void onAccept() {

        }

        @Override
        public void onNextAction(String pass) {
            // The event name in AppSingleton holds the event id, which onAdded and openEvent store
            // through setEventName.
            String eventId = AppSingleton.getInstance().getEventName();
            presenter.getAccess(eventId, pass);
        }

    }

    private class OnAddEventCallback implements AddingEventDialog.OnAddEventActionCallback {

        @Override
        public void onAdded(final Event event) {
            // Registers the app id as a Mixpanel super property, then tracks event access in both
            // Mixpanel and Firebase Analytics before the access check.
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(AppContainerActivity.this, getString(R.string.mixpanel_project_token));
            try {
                JSONObject props = new JSONObject();
                props.put(getString(R.string.app_id), "YOUR_APP_ID");
                mixpanel.registerSuperProperties(props);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mixpanel.track(getString(R.string.event_accessed));

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppContainerActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("APP_ID", "YOUR_APP_ID");
            bundle.putString("EVENT_ID", event.getEventId());
            mFirebaseAnalytics.logEvent(getString(R.string.event_accessed), bundle);


            // The event becomes current before the access check, so the password callback reads
            // its id from AppSingleton.
            AppSingleton.getInstance().setCurrentEvent(event);
            AppSingleton.getInstance().setEventName(event.getEventId());
            pref.setCurrentEvent(new Gson().toJson(event));


            // For a "password" security type, matched without regard to case, the user's attendee
            // status decides: attendees get access with a null password and others get the
            // password dialog. Any other type gets access straight away.
            if (event != null && event.getEventSec() != null && event.getEventSec().equalsIgnoreCase("password")) {

                FireBaseManager.getAttendeeDetail(AppSingleton.getInstance().getEventName(),
                        AppSingleton.getInstance().getProfile().getUserId(),
                        new IEventAttendeePresenter() {
                            @Override
                            public void didReceivedAttendeeDetail(boolean isAttendee) {
                                if (isAttendee) {
                                    presenter.getAccess(event.getEventId(), null);

                                } else {
                                    if (addEventDialog != null) {
                                        if (addEventDialog.isShowing()) {
                                            addEventDialog.ivClose.setVisibility(View.VISIBLE);
                                            addEventDialog.rlContent.setVisibility(View.VISIBLE);
                                            addEventDialog.progressBar.setVisibility(View.GONE);
                                            addEventDialog.dismiss();
                                        }
                                    }
                                    EnterPasswordDialog passDialog = new EnterPasswordDialog(AppContainerActivity.this, event.getColourScheme());
                                    passDialog.setCallback(new PasswordCallbackDialog());
                                    passDialog.show();
                                }
                            }
                        });
            } else {
                presenter.getAccess(event.getEventId(), null);

            }
        }
    }

    private class SearchTextListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false keeps SearchView's default submit handling, because searching
            // already happens as the text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Every text change, including clearing the field, starts a presenter search.
            presenter.searchEvent(s);
            return false;
        }
    }

    private class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Sends the toolbar arrow through onBackPressed so the container id is cleared as
            // well.
            onBackPressed();
        }
    }


}

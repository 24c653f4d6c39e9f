/*
 * Drives the app's home screen, which shows the user's events, containers, featured and upcoming
 * events, and search results inside a collapsing app bar, with a side drawer for profile, social
 * switches, about and logout. The presenter is created first and asked for data on every resume.
 * It answers through the view methods, which post to the UI thread, show or hide each section, and
 * record per-section empty flags that the search close button and the demo section logic read
 * later. Picking an event runs through AddingEventDialog and OnAddEventCallback, which may check
 * attendee status and ask for a password before the presenter grants access. When an event opens,
 * it is stored in the shared singleton and in preferences, the Firebase manager's data is cleared,
 * and the splash or main event screen starts. Push notifications arrive as a local broadcast or as
 * flags left in AppUtils, and can open the matching event directly.
 */
package com.selnovo.activities.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventSplashActivity;
import com.selnovo.adapters.ContainerAdapter;
import com.selnovo.adapters.DiscoverEventsAdapter;
import com.selnovo.adapters.FeatureEventAdapter;
import com.selnovo.adapters.MyEventsAdapter;
import com.selnovo.dialogs.AboutThisAppDialog;
import com.selnovo.dialogs.AddingEventDialog;
import com.selnovo.dialogs.EnterPasswordDialog;
import com.selnovo.dialogs.ErrorDialog;
import com.selnovo.dialogs.NotificationAlertDialog;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.listeners.INotificationAlertListener;
import com.selnovo.listeners.OnDialogActionCallback;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.social.SocialManager;
import com.selnovo.models.db.AppConfig;
import com.selnovo.models.db.Container;
import com.selnovo.models.db.Event;
import com.selnovo.models.net.Profile;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.AppMainEventsPresenter;
import com.selnovo.presenters.interfaces.IAppMainEventsPresenter;
import com.selnovo.presenters.interfaces.IEventAttendeePresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.AppUtils;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAppMainEventsView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view, so most overridden view methods wrap their UI work in a UIThread
 * post. It also receives taps from notification alert dialogs through the alert listener
 * interface.
 */
public class AppMainEventsActivity extends AppBaseActivity implements INotificationAlertListener, IAppMainEventsView {

    private static final String TAG = "AppMainEventsActivity";
    private static final int RC_BARCODE_CAPTURE = 115;

    private Toolbar toolbar;
    private TwitterAuthClient twitterAuthClient;
    private Switch twitterSwitch;
    private Switch facebookSwitch;
    private Switch linkedInSwitch;
    private View logoBg;
    private View logoutBtn;
    private View menu;
    private TextView fullName;
    private TextView email;
    private ImageView logo;
    private DrawerLayout drawer;
    private View headerView;
    private LinearLayout llDemo;
    private LinearLayout llMyEvents;
    private LinearLayout llFeature;
    private LinearLayout llUpcoming;
    private LinearLayout llMyContainer;

    private SearchView searchView;
    private TextView about;
    private ImageView logoUser;
    private RecyclerView rvMyEvents;
    private RecyclerView rvFeature;
    private RecyclerView rvUpcoming;
    private RecyclerView rvMyContainer;
    private HCTextView btnOpenEvent;

    private MyEventsAdapter myEventsAdapter;
    private FeatureEventAdapter featureEventAdapter;
    private MyEventsAdapter upcomingAdapter;
    private ContainerAdapter containerAdapter;
    private ImageView ivSelnovo;
    private AppBarLayout appBarLayout;
    private TextView aboutThisApp;
    private LinearLayout aboutThisAppLayout;

    /**
     * Stays false until the first onResume. After that, a later resume while the app status is
     * PAUSED may show a notification alert left pending in AppUtils.
     */
    private Boolean isViewLoaded = false;
    private AuthPreferences pref;
    private SocialManager socialManager;
    private IAppMainEventsPresenter presenter;
    private ProgressDialog progressDialog;
    private AddingEventDialog addEventDialog;
    private NestedScrollView scrollview;
    private RecyclerView rvSearch;
    private LinearLayout llSearch;
    private DiscoverEventsAdapter searchAdapter;
    private EnterPasswordDialog enterPasswordDialog;
    /**
     * Holds the last colour scheme set by setMainColor. The access-denied flow uses it as the
     * password dialog colour when no current event is stored.
     */
    private String colorScheme;
    /**
     * These four flags are written by the matching show callbacks when a list arrives null or
     * empty. The search close button reads them to restore only the sections that have content,
     * and the my-events and container pair decides whether the demo section may appear.
     */
    private boolean isMyEventEmpty = false;
    private boolean isContainerEmpty = false;
    private boolean isUpcomingEmpty = false;
    private boolean isFeatureEmpty = false;
    /**
     * Set on the first dynamic link that is found, so later featured-event loads don't resolve the
     * same launch link again.
     */
    private boolean isDynamicLinkHandled = false;
    /**
     * Last password entered in the password dialog. It stays empty until one is entered, and it is
     * passed as the "password" extra whenever the new-attendee profile screen opens.
     */
    private String eventPassword = "";
    /**
     * Parsed from the colour scheme in setMainColor and passed to AddingEventDialog. It is 0 until
     * setMainColor has run.
     */
    private int primaryColor;
    private ImageView ivScan;
    private TextView copyright;

    public interface SearchActionCallback {
        void updateDataBySearch(String keyBoard);
    }

    /**
     * The presenter is built before any view callback can arrive. initView must run before init
     * and setListeners, because both use the fields it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new AppMainEventsPresenter(this);
        setContentView(R.layout.activity_events);

        registerAnalytics();
        initView();
        init();
        setListeners();

    }

    /**
     * Ties Mixpanel tracking on this device to the user id held in the singleton.
     */
    private void registerAnalytics() {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        mixpanel.identify(AppSingleton.getInstance().getUserId());
    }

    /**
     * Only looks up views. Every later method assumes these fields are set, so it must run right
     * after setContentView.
     */
    private void initView() {
        logoutBtn = findViewById(R.id.logout);
        ivSelnovo = (ImageView) findViewById(R.id.ivSelnovo);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        searchView = (SearchView) findViewById(R.id.search_view);

        headerView = findViewById(R.id.header);
        about = (TextView) findViewById(R.id.about);
        aboutThisApp = (TextView) findViewById(R.id.about_this_app_title);
        aboutThisAppLayout = (LinearLayout) findViewById(R.id.about_this_app);
        logoBg = findViewById(R.id.logo_bg);
        logoUser = (ImageView) findViewById(R.id.menu_photo);
        logo = (ImageView) findViewById(R.id.logo);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        drawer = (DrawerLayout) findViewById(R.id.app_drawer_layout);
        menu = findViewById(R.id.app_menu);
        fullName = (TextView) findViewById(R.id.user_full_name);
        email = (TextView) findViewById(R.id.user_email);

        twitterSwitch = (Switch) findViewById(R.id.twitter_switch);
        facebookSwitch = (Switch) findViewById(R.id.facebook_switch);
        linkedInSwitch = (Switch) findViewById(R.id.linked_in_switch);
        llDemo = (LinearLayout) findViewById(R.id.llDemo);
        llMyContainer = (LinearLayout) findViewById(R.id.llMyContainer);
        llMyEvents = (LinearLayout) findViewById(R.id.llMyEvents);
        llFeature = (LinearLayout) findViewById(R.id.llFeature);
        llUpcoming = (LinearLayout) findViewById(R.id.llUpcoming);
        llSearch = (LinearLayout) findViewById(R.id.llSearch);

        rvFeature = (RecyclerView) findViewById(R.id.rvFeature);
        rvMyContainer = (RecyclerView) findViewById(R.id.rvMyContainer);
        rvUpcoming = (RecyclerView) findViewById(R.id.rvUpcoming);
        rvMyEvents = (RecyclerView) findViewById(R.id.rvMyEvents);
        rvSearch = (RecyclerView) findViewById(R.id.rvSearch);
        btnOpenEvent = (HCTextView) findViewById(R.id.btnOpenEvent);
        ivScan = (ImageView) findViewById(R.id.ivScan);
        scrollview = (NestedScrollView) findViewById(R.id.scrollView);
        copyright = (TextView) findViewById(R.id.copyright);
    }

    /**
     * Creates preferences, fills the drawer from the profile, sets switch states, and configures
     * the five lists and the branding views. The preferences object must exist before setData and
     * initSocialButtons, which read from it.
     */
    private void init() {
        pref = new AuthPreferences(AppMainEventsActivity.this);
        initToolbar();
        setData();
        initSocialButtons();
        // The vertical lists turn nested scrolling off so they scroll with the outer
        // NestedScrollView instead of on their own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvSearch.setNestedScrollingEnabled(false);
        rvSearch.setLayoutManager(layoutManager);
        searchAdapter = new DiscoverEventsAdapter(AppMainEventsActivity.this, false);
        rvSearch.setAdapter(searchAdapter);
        rvSearch.setHasFixedSize(true);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        rvMyEvents.setNestedScrollingEnabled(false);
        rvMyEvents.setLayoutManager(layoutManager2);
        rvMyEvents.setHasFixedSize(true);
        // Featured events and containers scroll sideways as single rows and keep their own
        // horizontal scrolling.
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this,
                RecyclerView.HORIZONTAL, false);
        rvFeature.setLayoutManager(layoutManager3);
        rvFeature.setHasFixedSize(true);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        rvUpcoming.setNestedScrollingEnabled(false);
        rvUpcoming.setLayoutManager(layoutManager4);
        rvUpcoming.setHasFixedSize(true);

        LinearLayoutManager containerLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvMyContainer.setLayoutManager(containerLayoutManager);
        rvMyContainer.setHasFixedSize(true);

        // The my-events adapter is made once and refilled with updateData. The upcoming, featured
        // and container lists get a new adapter on each callback.
        myEventsAdapter = new MyEventsAdapter(this, true, false);
        rvMyEvents.setAdapter(myEventsAdapter);

        if ("X97KD1NJGR".equals("SAMPLEAPP")) {
            about.setVisibility(View.VISIBLE);
            aboutThisAppLayout.setVisibility(View.VISIBLE);
            copyright.setVisibility(View.VISIBLE);
        } else {
            about.setVisibility(View.GONE);
            aboutThisAppLayout.setVisibility(View.GONE);
            copyright.setVisibility(View.GONE);
        }
        // A stored non-empty container id immediately launches the container screen on top of this
        // one.
        if (pref.getContainerId() != null && !pref.getContainerId().isEmpty()) {
            startActivity(AppContainerActivity.newInstance(this, pref.getContainerId()));
        }
    }

    /**
     * Each switch is checked when its stored token is non-null. Only null counts as absent, so an
     * empty token still checks the switch.
     */
    private void initSocialButtons() {
        if (pref.getFacebookToken() != null) {
            facebookSwitch.setChecked(true);

        } else {
            facebookSwitch.setChecked(false);
        }

        pref.getTwitterToken();
        pref.getLinkedInToken();

        if (pref.getTwitterToken() != null) {
            twitterSwitch.setChecked(true);

        } else {
            twitterSwitch.setChecked(false);

        }

        if (pref.getLinkedInToken() != null) {
            linkedInSwitch.setChecked(true);

        } else {
            linkedInSwitch.setChecked(false);

        }
    }

    /**
     * Fills a missing email or full name into the shared profile object from preferences, so the
     * singleton itself is changed, not just the labels. It then shows both values and the avatar.
     */
    private void setData() {
        Profile profile = AppSingleton.getInstance().getProfile();

        if (profile.getEmail() == null) {
            profile.setEmail(pref.getUserEmail());
        }
        if (profile.getFullName() == null) {
            profile.setFullName(pref.getUserName());
        }

        email.setText(profile.getEmail());
        fullName.setText(profile.getFullName());

        setUserPhoto(profile);

    }

    /**
     * The Twitter switch listener attached here is detached and reattached in onResume around
     * initSocialButtons.
     */
    private void setListeners() {

        logoutBtn.setOnClickListener(new LogoutClickListener());
        aboutThisAppLayout.setOnClickListener(new AboutThisAppClickListener());
        headerView.setOnClickListener(new EditProfileClickListener());
        twitterSwitch.setOnCheckedChangeListener(new TwitterListener());

        searchView.setIconifiedByDefault(false);
        // Focusing the search box collapses the app bar and hides every content section, so only
        // search results can show. Losing focus restores nothing; the close button does that.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {

                if (b) {
                    appBarLayout.setExpanded(false);
                    llMyContainer.setVisibility(View.GONE);
                    llUpcoming.setVisibility(View.GONE);
                    llMyEvents.setVisibility(View.GONE);
                    llFeature.setVisibility(View.GONE);
                    llDemo.setVisibility(View.GONE);
                }

            }
        });

        // Closing the search clears focus and the query. Clearing the query fires
        // onQueryTextChange with an empty string, which runs one more presenter search.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                searchView.clearFocus();
                searchView.setQuery("", false);

                // After 200 ms, hides the search list and brings back each section whose empty
                // flag is false, then scrolls to the top. A search result posted before the delay
                // ends would be hidden again by this.
                UIThread.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llSearch.setVisibility(View.GONE);
                        // The demo section can only show when both my events and containers are
                        // empty, and here the literal test is false, so it stays hidden either
                        // way.
                        if (isMyEventEmpty && isContainerEmpty) {
                            if ("X97KD1NJGR".equals("SAMPLEAPP")) {
                                llDemo.setVisibility(View.VISIBLE);
                            } else {
                                llDemo.setVisibility(View.GONE);
                            }
                        } else {
                            llDemo.setVisibility(View.GONE);
                        }
                        if (!isFeatureEmpty) {
                            llFeature.setVisibility(View.VISIBLE);
                        }
                        if (!isUpcomingEmpty) {
                            llUpcoming.setVisibility(View.VISIBLE);
                        }
                        if (!isMyEventEmpty) {
                            llMyEvents.setVisibility(View.VISIBLE);
                        }
                        if (!isContainerEmpty) {
                            llMyContainer.setVisibility(View.VISIBLE);
                        }
                        scrollview.smoothScrollTo(0, 0);

                    }
                }, 200);


            }
        });
        searchView.setQueryHint(getString(R.string.search_for_event));
        searchView.setOnQueryTextListener(new SearchTextListener());


        btnOpenEvent.setOnClickListener(new OnDemoEventClickListener());

        // verticalOffset runs from 0 when the bar is fully expanded down to minus the total scroll
        // range when it is collapsed. With a range of 200 and an offset of -100, d is -0.5 and the
        // logo scales to 0.8; fully collapsed it reaches 0.6.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                float d = (float) verticalOffset / appBarLayout.getTotalScrollRange();
                ivSelnovo.setScaleX(1 + 0.4f * d);
                ivSelnovo.setScaleY(1 + 0.4f * d);


            }
        });

        // Any scroll of the main content hides the soft keyboard.
        scrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                CommonUtils.hideKeyboard(AppMainEventsActivity.this, view);
            }
        });

    }

    /**
     * A null or blank URL shows the placeholder icon on the tinted background view. Otherwise the
     * background is hidden and the image loader draws a circular avatar. setMainColor later tints
     * the background only while it is visible.
     */
    private void setUserPhoto(Profile profile) {
        String photoUrl = profile.getSmallIcon();
        if (photoUrl == null || photoUrl.trim().isEmpty()) {
            logoBg.setVisibility(View.VISIBLE);
            logoUser.setVisibility(View.GONE);
            logo.setImageResource(R.drawable.ic_person_outline_white_24px);
        } else {
            logoBg.setVisibility(View.GONE);
            logoUser.setVisibility(View.VISIBLE);
            HCApplication.getImageLoader().displayImage(photoUrl, logoUser, HCApplication.getDisplayImageOptionsCircle());
        }
    }

    /**
     * The toolbar's navigation icon opens the side drawer through NavigationClickListener.
     */
    private void initToolbar() {

        toolbar.setNavigationIcon(R.drawable.ic_reorder);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());

    }

    /**
     * Does nothing when the config has no colour scheme. Otherwise it stores the scheme here and
     * in the singleton, then recolours on the UI thread.
     */
    @Override
    public void setMainColor(final AppConfig appConfig) {
        final String selectedColor = appConfig.getColourScheme();
        if (selectedColor != null) {
            colorScheme = selectedColor;
            AppSingleton.getInstance().setAppColor(selectedColor);
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    primaryColor = CommonUtils.parseColor(selectedColor);
                    // Status bar colouring and background tint lists need Lollipop or later. On
                    // older versions only the logo and the background colours below are applied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        int statusBarColor = CommonUtils.getStatusBarColor(primaryColor);
                        window.setStatusBarColor(statusBarColor);
                        // The avatar background is tinted only if setUserPhoto left it visible,
                        // which happens when the profile has no photo.
                        if (logoBg.getVisibility() == View.VISIBLE) {
                            ColorStateList colorStateList = CommonUtils.getColorStateList(CommonUtils.getStatusBarColor(primaryColor));
                            logoBg.setBackgroundTintList(colorStateList);
                        }
                    }
                    // The dashboard logo replaces the toolbar image only when the config gives a
                    // non-empty URL. Picasso loads it into the view that the app bar offset
                    // listener scales.
                    if (appConfig.getDashboardLogo() != null && !appConfig.getDashboardLogo().isEmpty()) {
                        Picasso.with(getApplicationContext()).load(appConfig.getDashboardLogo()).into(ivSelnovo);
                    }
                    // The negated literal comparison is true, so the demo section always takes the
                    // scheme colour.
                    if (!"X97KD1NJGR".equals("SAMPLEAPP")) {
                        llDemo.setBackgroundColor(Color.parseColor(selectedColor));
                    }
                    appBarLayout.setBackgroundColor(Color.parseColor(selectedColor));
                    headerView.setBackgroundColor(Color.parseColor(selectedColor));
                }

            });


        }

    }

    /**
     * Each resume resets crash data, listens for in-app notifications, refreshes the profile and
     * switches, clears the search and reloads all lists through the presenter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.setCrashData(getApplicationContext(), null, null, null);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("notification"));
        // A pending notification alert is shown only on a resume after the first one, while the
        // app status is PAUSED. The flag is cleared before showing so the alert appears once.
        if (isViewLoaded && AppUtils.appStatus == AppUtils.APP_STATUS.PAUSED) {
            if (AppUtils.bFromNotification == true) {
                AppUtils.bFromNotification = false;
                NotificationAlertDialog notificationAlertDialog = new NotificationAlertDialog(AppMainEventsActivity.this, AppMainEventsActivity.this, AppUtils.bNotificationData);
                if (!isDestroyed()) notificationAlertDialog.show();
            }
        } else {
            isViewLoaded = true;
        }

        setData();

        // The listener is removed while the saved states are applied. Otherwise setting the switch
        // from stored tokens would start a Twitter login or logout.
        twitterSwitch.setOnCheckedChangeListener(null);
        initSocialButtons();
        twitterSwitch.setOnCheckedChangeListener(new TwitterListener());
        searchView.clearFocus();
        searchView.setQuery("", false);
        // Starts the reload whose results come back through showMyEvents, showContainer,
        // showUpcomingEvents and showFeatureEvents.
        presenter.getData();
    }

    /**
     * Undoes onResume: it unregisters the receiver, hides the keyboard and releases the presenter,
     * so no view callbacks are expected while paused.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (searchView != null) CommonUtils.hideKeyboard(this, searchView);
        presenter.release();
        super.onPause();
    }

    /**
     * The presenter is released here as well as in onPause, so release runs at least twice over
     * the activity's lifetime.
     */
    @Override
    protected void onDestroy() {
        presenter.release();
        super.onDestroy();
    }

    /**
     * Builds the intent that opens this screen, with no extras.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, AppMainEventsActivity.class);
    }

    private void openMenu() {
        drawer.openDrawer(menu);
    }

    private void closeMenu() {
        drawer.closeDrawer(menu);
    }

    /**
     * On non-empty data the list is refilled and the search list hidden. Either way the empty flag
     * is updated before the demo decision below reads it.
     */
    @Override
    public void showMyEvents(final List<Event> events) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (events == null || events.isEmpty()) {
                    llMyEvents.setVisibility(View.GONE);
                    llSearch.setVisibility(View.GONE);
                    isMyEventEmpty = true;
                } else {
                    isMyEventEmpty = false;
                    llMyEvents.setVisibility(View.VISIBLE);
                    llSearch.setVisibility(View.GONE);
                    myEventsAdapter.updateData(events);
                    // A pending notification is handled only after the adapter holds the new
                    // events, because processNotificationData searches the adapter's items by
                    // event id.
                    if (AppUtils.bFromNotification == true){
                        Log.v("From Notification","YES");
                        processNotificationData(AppUtils.bNotificationData);
                    }
                }

                // Both showMyEvents and showContainer run this same demo check, so the result
                // depends on whichever of the two lists arrived last.
                if (isContainerEmpty && isMyEventEmpty) {
                    if ("X97KD1NJGR".equals("SAMPLEAPP")) {
                        llDemo.setVisibility(View.VISIBLE);
                    } else {
                        llDemo.setVisibility(View.GONE);
                    }
                } else {
                    llDemo.setVisibility(View.GONE);
                }


            }
        });
    }

    /**
     * Closes the progress dialog, then either hides the section or builds a fresh adapter with the
     * new list.
     */
    @Override
    public void showUpcomingEvents(final List<Event> events) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                if (events == null || events.isEmpty()) {
                    isUpcomingEmpty = true;
                    llUpcoming.setVisibility(View.GONE);
                    llSearch.setVisibility(View.GONE);


                } else {
                    isUpcomingEmpty = false;
                    llUpcoming.setVisibility(View.VISIBLE);
                    llSearch.setVisibility(View.GONE);
                    upcomingAdapter = new MyEventsAdapter(AppMainEventsActivity.this, false, events, false);
                    rvUpcoming.setAdapter(upcomingAdapter);
                }
            }
        });
    }

    /**
     * Closes the progress dialog and fills or hides the featured row. The dynamic link check below
     * only runs when featured events arrive.
     */
    @Override
    public void showFeatureEvents(final List<Event> events) {

        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                if (events == null || events.isEmpty()) {
                    isFeatureEmpty = true;
                    llFeature.setVisibility(View.GONE);
                    llSearch.setVisibility(View.GONE);
                } else {
                    isFeatureEmpty = false;
                    llFeature.setVisibility(View.VISIBLE);
                    llSearch.setVisibility(View.GONE);
                    featureEventAdapter = new FeatureEventAdapter(AppMainEventsActivity.this, events, false);
                    rvFeature.setAdapter(featureEventAdapter);
                }

                // The dynamic link in the launch intent is read every time featured events
                // arrive, but handled only the first time. A found link stores its pair id and
                // asks the presenter to resolve it to an event.
                FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                        .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                            @Override
                            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                                // Get deep link from result (may be null if no link is found)
                                Uri deepLink = null;
                                if (pendingDynamicLinkData != null && !isDynamicLinkHandled) {
                                    isDynamicLinkHandled = true;
                                    Log.e(TAG, "onSuccess pendingDynamicLinkData: " + pendingDynamicLinkData.getLink());
                                    deepLink = pendingDynamicLinkData.getLink();
                                    // The pair id is the text after the last slash of the link, so
                                    // a path ending in "event/pair42" gives "pair42". A link with
                                    // no slash yields the whole string, since lastIndexOf returns
                                    // -1 and the substring starts at 0.
                                    String pairId = deepLink.toString().substring(deepLink.toString().lastIndexOf("/") + 1, deepLink.toString().length());
                                    AppSingleton.getInstance().setPairId(pairId);

                                    presenter.getEventIdFromPairId(pairId);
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

    /**
     * Shows the search list with the new results and hides every other section, including the demo
     * section.
     */
    @Override
    public void showSearchResult(final List<Event> events) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (llSearch.getVisibility() != View.VISIBLE)
                    llSearch.setVisibility(View.VISIBLE);
                searchAdapter.updateData(events);
                llDemo.setVisibility(View.GONE);
                llMyEvents.setVisibility(View.GONE);
                llFeature.setVisibility(View.GONE);
                llUpcoming.setVisibility(View.GONE);
                llMyContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ignored while the drawer is open or the activity is destroyed. Otherwise it opens the
     * add-event dialog with the current primary colour, and OnAddEventCallback receives its
     * result.
     */
    public void SearchEventItemClickListener(Event event) {
        if (drawer.isDrawerOpen(Gravity.START) || this.isDestroyed()) return;

        addEventDialog = new AddingEventDialog(this, event, primaryColor, new OnAddEventCallback());
        if (!this.isDestroyed()) addEventDialog.show();
    }

    /**
     * Switching on starts a Twitter login. Switching off logs out and clears the stored token.
     */
    private class TwitterListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // A new SocialManager is made on every toggle and kept in the field.
            socialManager = new SocialManager(AppMainEventsActivity.this);
            if (b) {
                try {
                    // The returned client is needed by onActivityResult to finish the login for
                    // request code 140.
                    twitterAuthClient = socialManager.loginTwitter(AppMainEventsActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                socialManager.logoutTwitter();
                pref.setTwitterToken(null);
            }
        }
    }

    /**
     * Splits on whether the profile has a full name. With a name, access is requested through the
     * presenter. Without one, the flow goes to the new-attendee profile screen. Password-protected
     * events first check attendee status. Analytics are sent in every case.
     */
    private class OnAddEventCallback implements AddingEventDialog.OnAddEventActionCallback {
        @Override
        public void onAdded(final Event event) {
            String userFullName = AppSingleton.getInstance().getProfile().getFullName();
            // The condition holds only when the full name is non-null and non-empty.
            if (userFullName != null && (userFullName == null || !userFullName.isEmpty())) {

                // The event is stored before the attendee lookup, because the lookup and later
                // password handling read the event id back from the singleton.
                AppSingleton.getInstance().setCurrentEvent(event);
                AppSingleton.getInstance().setEventName(event.getEventId());
                pref.setCurrentEvent(new Gson().toJson(event));

                // The security type is matched against "password" ignoring case. Any other value,
                // or none, skips the attendee check.
                if (event != null && event.getEventSec() != null && event.getEventSec().equalsIgnoreCase("password")) {
                    FireBaseManager.getAttendeeDetail(AppSingleton.getInstance().getEventName(), AppSingleton.getInstance().getProfile().getUserId(), new IEventAttendeePresenter() {
                        @Override
                        public void didReceivedAttendeeDetail(boolean isAttendee) {

                            // Existing attendees are granted access without a password.
                            if (isAttendee) {
                                presenter.getAccess(event.getEventId(), null);
                            } else {
                                // Before closing, the add dialog is put back into its loaded
                                // state, with close and content visible and the progress bar
                                // hidden. The password dialog then replaces it.
                                if (addEventDialog != null && addEventDialog.isShowing()) {
                                    addEventDialog.ivClose.setVisibility(View.VISIBLE);
                                    addEventDialog.rlContent.setVisibility(View.VISIBLE);
                                    addEventDialog.progressBar.setVisibility(View.GONE);
                                    addEventDialog.dismiss();
                                }

                                enterPasswordDialog = new EnterPasswordDialog(AppMainEventsActivity.this, event.getColourScheme());
                                enterPasswordDialog.setCallback(new PasswordCallbackDialog());
                                if (!isDestroyed()) enterPasswordDialog.show();
                            }
                        }
                    });
                    Log.e(TAG, "onAdded: " + event.getEventId());
                } else {
                    Log.e(TAG, "onAdded: " + event.getEventId());
                    presenter.getAccess(event.getEventId(), null);
                }
            } else {
                // Without a full name, the same event is stored, but successful paths lead to the
                // profile screen instead of the presenter.
                AppSingleton.getInstance().setCurrentEvent(event);
                AppSingleton.getInstance().setEventName(event.getEventId());
                pref.setCurrentEvent(new Gson().toJson(event));

                if (event != null && event.getEventSec() != null && event.getEventSec().equalsIgnoreCase("password")) {
                    FireBaseManager.getAttendeeDetail(AppSingleton.getInstance().getEventName(), AppSingleton.getInstance().getProfile().getUserId(), new IEventAttendeePresenter() {
                        @Override
                        public void didReceivedAttendeeDetail(boolean isAttendee) {

                            if (isAttendee) {
                                // An attendee without a name goes to the profile screen with
                                // whatever password was last entered, which is empty if none was.
                                Intent intent = new Intent(AppMainEventsActivity.this, AppNewAttendeeProfileActivity.class);
                                intent.putExtra("password", eventPassword);
                                startActivity(intent);
                            } else {
                                if (addEventDialog != null && addEventDialog.isShowing()) {
                                    addEventDialog.ivClose.setVisibility(View.VISIBLE);
                                    addEventDialog.rlContent.setVisibility(View.VISIBLE);
                                    addEventDialog.progressBar.setVisibility(View.GONE);
                                    addEventDialog.dismiss();
                                }

                                enterPasswordDialog = new EnterPasswordDialog(AppMainEventsActivity.this, event.getColourScheme());
                                enterPasswordDialog.setCallback(new PasswordCallbackDialog());
                                if (!isDestroyed()) enterPasswordDialog.show();
                            }
                        }
                    });
                    Log.e(TAG, "onAdded: " + event.getEventId());
                } else {
                    // For an open event the add dialog is closed and the profile screen starts
                    // directly, without a presenter call.
                    if (addEventDialog != null && addEventDialog.isShowing()) {
                        addEventDialog.ivClose.setVisibility(View.VISIBLE);
                        addEventDialog.rlContent.setVisibility(View.VISIBLE);
                        addEventDialog.progressBar.setVisibility(View.GONE);
                        addEventDialog.dismiss();
                    }
                    Intent intent = new Intent(AppMainEventsActivity.this, AppNewAttendeeProfileActivity.class);
                    intent.putExtra("password", eventPassword);
                    startActivity(intent);
                }
            }

            // Registers the app id as a Mixpanel super property, so later tracked events also
            // carry it, then tracks the access.
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(AppMainEventsActivity.this, getString(R.string.mixpanel_project_token));
            JSONObject props = null;
            try {
                props = new JSONObject();
                props.put(AppMainEventsActivity.this.getString(R.string.app_id), "X97KD1NJGR");
                mixpanel.registerSuperProperties(props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mixpanel.track(getString(R.string.event_accessed));

            // firebase analytics
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(AppMainEventsActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("APP_ID", "X97KD1NJGR");
            // Firebase Analytics logs the same access, with the app and event ids as parameters.
            bundle.putString("EVENT_ID", event.getEventId());

            firebaseAnalytics.logEvent(getString(R.string.event_accessed), bundle);

        }
    }

    /**
     * Every change to the query text, including clearing it, starts a presenter search. Submitting
     * adds nothing, and returning false leaves default SearchView handling in place.
     */
    private class SearchTextListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            presenter.searchEvent(s);
            return false;
        }
    }

    private class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            openMenu();
        }
    }

    /**
     * Clears the session in the singleton, preferences and Firebase Auth before leaving.
     * finishAffinity closes this task's stack, and then the login screen starts.
     */
    private class LogoutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            presenter.release();
            AppSingleton.getInstance().setProfile(null);
            AppSingleton.getInstance().setSession(null);
            AppSingleton.getInstance().setUser(null);
            pref.clearPreferences();
            FirebaseAuth.getInstance().signOut();
            finishAffinity();
            startActivity(AppLoginEmailActivity.newInstance(AppMainEventsActivity.this));
        }
    }

    private class EditProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startActivity(AppProfileDetailsActivity.newInstance(AppMainEventsActivity.this, true));
        }
    }

    /**
     * Asks the presenter for the demo event; the answer arrives through showDemoEvent.
     */
    private class OnDemoEventClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            presenter.getDemoEvent();
        }
    }

    /**
     * Posts to the UI thread because the presenter may call it from another thread. No dialog is
     * shown once the activity is destroyed.
     */
    @Override
    public void showProgressDialog() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) showDialog(getString(R.string.loading_content));
            }
        });
    }

    /**
     * Same pattern as showMyEvents: it updates the empty flag, fills or hides the container row,
     * then re-runs the demo check.
     */
    @Override
    public void showContainer(final List<Container> containers) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (containers == null || containers.isEmpty()) {
                    llMyContainer.setVisibility(View.GONE);
                    llSearch.setVisibility(View.GONE);
                    isContainerEmpty = true;
                } else {
                    isContainerEmpty = false;
                    llMyContainer.setVisibility(View.VISIBLE);
                    llSearch.setVisibility(View.GONE);
                    containerAdapter = new ContainerAdapter(AppMainEventsActivity.this, containers);
                    rvMyContainer.setAdapter(containerAdapter);
                }

                if (isContainerEmpty && isMyEventEmpty) {
                    if ("X97KD1NJGR".equals("SAMPLEAPP")) {
                        llDemo.setVisibility(View.VISIBLE);
                    } else {
                        llDemo.setVisibility(View.GONE);
                    }
                } else {
                    llDemo.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Returns the application context, not this activity, so whatever the presenter does with it
     * is not tied to this screen.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * Posts the dismissal so it can be called from any thread.
     */
    @Override
    public void dismissProDialog() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) dismissDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Twitter login request code
            case 140:
                twitterAuthClient.onActivityResult(requestCode, resultCode, intent);
                // On success the switch is already on, so nothing changes. On failure, unchecking
                // it fires TwitterListener with false, which logs out and clears the token.
                if (resultCode == (Activity.RESULT_OK)) {
                    twitterSwitch.setChecked(true);
                } else {
                    twitterSwitch.setChecked(false);
                }
                break;

        }
    }

    /**
     * Lets the presenter run the same add flow as the add-event dialog.
     */
    @Override
    public void addEvent(Event event) {
        new OnAddEventCallback().onAdded(event);
    }


    /**
     * Handles the password dialog's result. onAccept has no effect.
     */
    private class PasswordCallbackDialog implements OnDialogActionCallback {
        @Override
        public void onAccept() {

        }

        @Override
        public void onNextAction(String password) {
            // A null password is ignored. Otherwise it is kept for later profile screen launches,
            // then checked against the event id stored in the singleton by the add flow.
            if (password != null) {
                eventPassword = password;

                String userFullName = AppSingleton.getInstance().getProfile().getFullName();
                // With a full name, the presenter requests access with the password. Without one,
                // it only checks the event's security. The results arrive via showEvent,
                // redirectToProfile or showAlertAccessDenied.
                if (userFullName != null && (userFullName == null || !userFullName.isEmpty())) {
                    String eventId = AppSingleton.getInstance().getEventName();
                    presenter.getAccess(eventId, password);
                } else {
                    String eventId = AppSingleton.getInstance().getEventName();
                    presenter.checkEventSecurity(eventId, password);

                }
            }
        }
    }

    /**
     * Shows the about dialog unless the activity is destroyed.
     */
    private class AboutThisAppClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AboutThisAppDialog dialog = new AboutThisAppDialog(AppMainEventsActivity.this);
            if (!isDestroyed()) dialog.show();
        }
    }

    /**
     * Forwards to the presenter's subscribeAll for the given event.
     */
    @Override
    public void subsribeEvent(Event event) {
        presenter.subscribeAll(event);
    }

    /**
     * Stores the event in the singleton and preferences, clears the Firebase manager's cached
     * data, and closes any progress dialog.
     */
    @Override
    public void openEvent(final Event event) {
        Log.e(TAG, "openEvent: " + event.getEventId());

        AppSingleton.getInstance().setCurrentEvent(event);
        AppSingleton.getInstance().setEventName(event.getEventId());
        pref.setCurrentEvent(new Gson().toJson(event));

        // clear data
        FireBaseManager.getInstance(true).clearData();
        dismissProDialog();

        // A user with a full name enters the event, through the splash screen when
        // showSplashScreenForEvent says so. A user without one first goes to the profile screen.
        String userFullName = AppSingleton.getInstance().getProfile().getFullName();
        if (userFullName != null && !userFullName.isEmpty()) {
            if (showSplashScreenForEvent()) {
                startActivity(EventSplashActivity.newInstance(this));
            } else {
                startActivity(EventMainActivity.newInstance(this));
            }
        } else {

            startActivity(AppNewAttendeeProfileActivity.newInstance(AppMainEventsActivity.this));
        }
    }

    /**
     * Closes an open password dialog, then opens the profile screen with the last entered
     * password.
     */
    @Override
    public void redirectToProfile() {
        if (enterPasswordDialog != null && enterPasswordDialog.isShowing())
            enterPasswordDialog.dismiss();
        Intent intent = new Intent(AppMainEventsActivity.this, AppNewAttendeeProfileActivity.class);
        intent.putExtra("password", eventPassword);
        startActivity(intent);
    }

    /**
     * Registered only between onResume and onPause for the local "notification" action. The intent
     * must carry a String map under "notification", since the type lookup reads it directly.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HashMap<String, String> notificationData = (HashMap<String, String>) intent.getSerializableExtra("notification");
            String type = notificationData.get("type");
            // Loyalty-point notifications use the alert dialog's four-argument form with true.
            // Every other type, or a missing type, uses the plain form.
            if (type != null && type.equals("loyalty_points")) {
                NotificationAlertDialog notificationAlertDialog = new NotificationAlertDialog(AppMainEventsActivity.this, AppMainEventsActivity.this, notificationData, true);
                if (!AppMainEventsActivity.this.isDestroyed()) notificationAlertDialog.show();
            } else {
                NotificationAlertDialog notificationAlertDialog = new NotificationAlertDialog(AppMainEventsActivity.this, AppMainEventsActivity.this, notificationData);
                if (!AppMainEventsActivity.this.isDestroyed()) notificationAlertDialog.show();
            }
        }
    };

    /**
     * Called after access is granted. On the UI thread it clears cached event data, closes the add
     * and password dialogs, then starts the event.
     */
    @Override
    public void showEvent() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {

                // clear data
                FireBaseManager.getInstance(true).clearData();

                if (addEventDialog != null && addEventDialog.isShowing()) {
                    addEventDialog.ivClose.setVisibility(View.VISIBLE);
                    addEventDialog.rlContent.setVisibility(View.VISIBLE);
                    addEventDialog.progressBar.setVisibility(View.GONE);
                    addEventDialog.dismiss();
                }

                // Unlike the add dialog, the password dialog is dismissed without checking whether
                // it is showing.
                if (enterPasswordDialog != null) {
                    enterPasswordDialog.dismiss();
                }

                if (!showSplashScreenForEvent()) {
                    startActivity(EventMainActivity.newInstance(AppMainEventsActivity.this));
                } else {
                    startActivity(EventSplashActivity.newInstance(AppMainEventsActivity.this));
                }
            }
        });

    }

    /**
     * Returns true when no current event is stored or when the event has a non-empty splash screen
     * value. A null or empty value returns false and skips the splash.
     */
    private boolean showSplashScreenForEvent() {
        Event event = AppSingleton.getInstance().getCurrentEvent();
        if (event == null || (event.getAppSplashScreen() != null && !event.getAppSplashScreen().isEmpty())) {
            return true;
        }
        return false;
    }

    /**
     * Closes any earlier progress dialog first, so at most one is left showing.
     */
    private void showDialog(String message) {
        dismissDialog();
        if (!isDestroyed())
            HCDialogsHelper.showProgressDialog(this, message);
    }

    private void dismissDialog() {
        if (!isDestroyed())
            HCDialogsHelper.dismissProgressDialog();
    }

    /**
     * Shows an error that can't be dismissed by back or outside taps. Only its OK button closes
     * it, and then a new password dialog opens.
     */
    @Override
    public void showAlertAccessDenied(final String msg) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    final ErrorDialog dialog = new ErrorDialog(AppMainEventsActivity.this, getString(R.string.error), msg);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isDestroyed()) {
                                dialog.dismiss();

                                // The local colour prefers the current event's scheme and falls
                                // back to the activity's field when no event is stored.
                                String colorScheme = AppSingleton.getInstance().getCurrentEvent() != null ? AppSingleton.getInstance().getCurrentEvent().getColourScheme() : AppMainEventsActivity.this.colorScheme;

                                if (addEventDialog != null && addEventDialog.isShowing()) {
                                    addEventDialog.ivClose.setVisibility(View.VISIBLE);
                                    addEventDialog.rlContent.setVisibility(View.VISIBLE);
                                    addEventDialog.progressBar.setVisibility(View.GONE);
                                    addEventDialog.dismiss();
                                }
                                enterPasswordDialog = new EnterPasswordDialog(AppMainEventsActivity.this, colorScheme);
                                enterPasswordDialog.setCallback(new PasswordCallbackDialog());
                                if (!isDestroyed()) enterPasswordDialog.show();
                            }
                        }
                    });
                    if (!isDestroyed()) dialog.show();
                }
            }
        });
    }

    /**
     * A null event is ignored. The demo always starts with the splash screen, whatever
     * showSplashScreenForEvent would return.
     */
    @Override
    public void showDemoEvent(final Event event) {
        if (event != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    AppSingleton.getInstance().setCurrentEvent(event);
                    AppSingleton.getInstance().setEventName(event.getEventId());
                    pref.setCurrentEvent(new Gson().toJson(event));
                    // clear data
                    FireBaseManager.getInstance(true).clearData();
                    startActivity(EventSplashActivity.newInstance(AppMainEventsActivity.this));
                }
            });

        }
    }

    /**
     * Posts a progress dialog, asks the presenter to remove the event, clears the adapter's
     * removal state, then posts the dismissal. Both posts are queued in that order.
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

    /**
     * Opens the notified event if it is in the user's events. If not, it falls back to the stored
     * container. In either case the notification flag and data are set again.
     */
    private void processNotificationData(HashMap<String, String> data){
        boolean bFromNotification_Outside = true;
        String event_id = data.get("event_id");
        // Compares each adapter item's event id with the "event_id" value. Every match starts the
        // event screen.
        for (int i = 0; i < myEventsAdapter.getItemCount(); i++) {
            Event myEvent = myEventsAdapter.getItem(i);
            if (myEvent.getEventId().equals(event_id)) {
                bFromNotification_Outside = false;
                AppSingleton.getInstance().setCurrentEvent(myEvent);
                AppSingleton.getInstance().setEventName(myEvent.getEventId());
                pref.setCurrentEvent(new Gson().toJson(myEvent));
                // clear data
                FireBaseManager.getInstance(true).clearData();
                AppUtils.bFromNotification = true;
                AppUtils.bNotificationData = data;

                if (!showSplashScreenForEvent()) {
                    startActivity(EventMainActivity.newInstance(AppMainEventsActivity.this));
                } else {
                    startActivity(EventSplashActivity.newInstance(AppMainEventsActivity.this));
                }
            }
        }

        // if push arrive the event user have not joined on, just open Container
        if (bFromNotification_Outside == true) {
            // The container screen opens only when a non-empty container id is stored. Otherwise
            // the notification is dropped without changing the flags.
            if (pref.getContainerId() != null && !pref.getContainerId().isEmpty()) {
                startActivity(AppContainerActivity.newInstance(this, pref.getContainerId()));
                AppUtils.bFromNotification = true;
                AppUtils.bNotificationData = data;
            }
        }
    }

    /**
     * Tapping a notification alert runs the same handling as a notification that arrives after my
     * events load.
     */
    @Override
    public void onNotificationAlertViewClicked(HashMap<String, String> data) {
        processNotificationData(data);
    }

    /**
     * Passes the id straight to the presenter's deleteContainer.
     */
    public void deleteUserContainer(String Id) {
        presenter.deleteContainer(Id);
    }

}

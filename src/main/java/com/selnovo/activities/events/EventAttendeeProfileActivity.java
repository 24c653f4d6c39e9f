/*
 * Shows one attendee's profile screen and lets the user request a contact swap or open a chat. On
 * creation it reads the attendee id from the launching intent and asks the presenter to load it.
 * The presenter then calls back through the view interface (setAttendeeData, setData,
 * setMyAttendee and the button callbacks), and most of these post their view work to the main
 * thread through UIThread. setData fills each field from the user and falls back to the attendee
 * stored by setAttendeeData. The description HTML is drawn in a WebView whose client measures the
 * page after load and reports the height back through a JavaScript bridge, which then shrinks or
 * hides the description area.
 */
package com.selnovo.activities.events;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.activities.viewers.FullImageViewerActivity;
import com.selnovo.listeners.EmailClickListener;
import com.selnovo.listeners.PhoneClickListener;
import com.selnovo.listeners.WebClickListener;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.User;
import com.selnovo.presenters.impl.AttendeeActivityPresenter;
import com.selnovo.presenters.interfaces.IAttendeeActivityPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.ExpandableLayout;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAttendeeActivityView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Attendee activity screen. Shows rich data, description and contact details of an
 * Attendee. And let`s user to send a contact swap invitation.
 *
 * @see com.selnovo.models.db.Attendee
 * @see com.selnovo.presenters.impl.AttendeeActivityPresenter
 */
public class EventAttendeeProfileActivity extends AppBaseActivity implements IAttendeeActivityView {

    private final static String TAG = "EventAttendeeProfileAct";
    /**
     * Intent extra key. It is written by getIntent and read back by parseIntent, so both sides
     * always use the same key.
     */
    private final static String ATTENDEE_PROFILE_ID = "ATTENDEE_PROFILE_ID";

    /**
     * Created at field initialisation with this activity as its view, so callbacks can arrive as
     * soon as getData is called; it is released in onDestroy.
     */
    private IAttendeeActivityPresenter presenter = new AttendeeActivityPresenter(this);

    /**
     * Id taken from the intent extras. setData looks it up in myAttendeeList to decide whether
     * contact details may be shown.
     */
    private String attendeeId;
    private ViewGroup viewGroup;
    private View headerView;
    private Toolbar toolbar;
    private Button messageBtn;
    private Button addToContactsBtn;
    private ImageView photo;
    private TextView placeHolder;
    private TextView fullName;
    private TextView companyName;
    private TextView email;
    private TextView phone;
    private TextView web;
    private TextView descriptionTitle;
    private TextView contactDetailsTitle;
    private View phoneBox;
    private View emailBox;
    private View webBox;
    /**
     * Set by setAttendeeData before it posts its UI work. setData reads it as the fallback source
     * for every field, so the fallback only applies once attendee data has arrived.
     */
    private Attendee attendee;
    private HCTextView tvShowMore;
    private ExpandableLayout descriptionContent;
    private View dividerView;
    private View descriptionBox;
    private View contactDetailsBox;
    private View logoBox;
    private WebView webView;
    private View transparentView;
    private ImageView emailIcon;
    private ImageView phoneIcon;
    private ImageView webSiteIcon;
    /**
     * Defaults to true and is overwritten in onCreate only when a current event exists. With no
     * event, contact details stay gated by myAttendeeList.
     */
    private boolean isContactSwap = true;

    /**
     * Stays null until the presenter calls setMyAttendee. In contact-swap events a null list hides
     * the contact details.
     */
    private ArrayList<String> myAttendeeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_attendee_profile);
        registerAnalytics();
        // The event flag is read before any callback can run, because setData and
        // showAddContactButton branch on isContactSwap.
        Event event = AppSingleton.getInstance().getCurrentEvent();
        if (event != null)
            isContactSwap = event.isContact_swap();
        // The order matters. Views must be looked up before listeners are attached to them, and
        // init starts the presenter load whose callbacks write into these views.
        initViews();
        initListeners();
        init();
        // Applied last, so the typeface reaches every text view under the root layout found in
        // initViews.
        CommonUtils.setTypefaceFromTV(this, viewGroup);
    }

    /**
     * Logs the page view to Mixpanel and to Firebase Analytics; the Firebase event carries the
     * current event name as EVENT_ID.
     */
    private void registerAnalytics() {
        MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        mixpanelAPI.track(getString(R.string.page_viewed));
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("APP_ID", "YOUR_APP_ID");
        bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        firebaseAnalytics.logEvent(getString(R.string.page_viewed), bundle);
    }

    private void init() {
        parseIntent();
        // JavaScript is enabled because onPageFinished measures the page with a javascript: URL.
        // The bridge name registered here must match the window.WebViewResizer name used in that
        // script.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.setWebViewClient(new CustomWebClient());
        webView.addJavascriptInterface(new WebViewResizer(), "WebViewResizer");
    }

    /**
     * With no extras nothing is loaded and the toolbar keeps its default icon. With extras but no
     * id, the toolbar is set up but no data is requested.
     */
    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            attendeeId = bundle.getString(ATTENDEE_PROFILE_ID);
            if (attendeeId != null) {
                CommonUtils.setCrashData(getApplicationContext(), AppSingleton.getInstance().getEventName(), attendeeId, null);
                // Starts the asynchronous load whose results come back through setAttendeeData,
                // setData and the other view callbacks.
                presenter.getData(attendeeId);
            }
            toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_white);
            // getSupportActionBar is non-null here only because initToolbar has already called
            // setSupportActionBar.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void initListeners() {
        toolbar.setNavigationOnClickListener(new BackClickListener());
        messageBtn.setOnClickListener(new MessageClickListener());
        addToContactsBtn.setOnClickListener(new AddToContactsClickListener());
        tvShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding is one-way: the button and the fade overlay are hidden together, and
                // nothing in this class shows them again.
                if (descriptionContent.isCollapsed()) {
                    descriptionContent.expand(true);
                    transparentView.setVisibility(View.GONE);
                    tvShowMore.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initViews() {
        logoBox = findViewById(R.id.user_logo_placeholder);
        placeHolder = (TextView)findViewById(R.id.user_name_placeholder);
        descriptionBox = findViewById(R.id.description_box);
        contactDetailsBox = findViewById(R.id.contact_details_box);
        dividerView = findViewById(R.id.divider);
        descriptionTitle = (TextView) findViewById(R.id.description);
        contactDetailsTitle = (TextView) findViewById(R.id.contact_details);
        emailIcon = (ImageView) findViewById(R.id.email_icon);
        webSiteIcon = (ImageView) findViewById(R.id.web_site_icon);
        phoneIcon = (ImageView) findViewById(R.id.phone_icon);
        headerView = findViewById(R.id.header);
        emailBox = findViewById(R.id.email_box);
        webBox = findViewById(R.id.web_box);
        phoneBox = findViewById(R.id.phone_box);
        messageBtn = (Button) findViewById(R.id.btn_message);
        addToContactsBtn = (Button) findViewById(R.id.btn_add_to_contacts);
        photo = (ImageView) findViewById(R.id.photo);
        fullName = (TextView) findViewById(R.id.name);
        companyName = (TextView) findViewById(R.id.company_name);
        email = (TextView) findViewById(R.id.email);
        phone = (TextView) findViewById(R.id.phone);
        web = (TextView) findViewById(R.id.web);
        // The first child of the content frame is the root of the inflated layout. It is kept as
        // the starting point for setTypefaceFromTV.
        viewGroup = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content))
                .getChildAt(0);
        descriptionContent = (ExpandableLayout) findViewById(R.id.description_content);
        webView = (WebView) findViewById(R.id.web_view);
        tvShowMore = (HCTextView) findViewById(R.id.tvShowMore);
        transparentView = findViewById(R.id.transparent_view);
        // The toolbar is looked up here, so initListeners and parseIntent, which use it, must run
        // after initViews.
        initToolbar();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the base class tears down, so it stops calling back
        // into a destroyed view.
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void applyColorScheme(final String colorScheme) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A null or empty scheme leaves the layout's default colors unchanged.
                if (colorScheme != null && !colorScheme.isEmpty()) {
                    int color = CommonUtils.parseColor(colorScheme);
                    // The status bar color and the image tint lists need API 21, so older devices
                    // only get the text, header and toolbar colors below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = EventAttendeeProfileActivity.this.getWindow();
                        // setStatusBarColor has no effect unless the window draws the system bar
                        // backgrounds and the translucent status flag is cleared.
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(CommonUtils.getStatusBarColor(color));
                        emailIcon.setImageTintList(CommonUtils.getColorStateList(colorScheme));
                        phoneIcon.setImageTintList(CommonUtils.getColorStateList(colorScheme));
                        webSiteIcon.setImageTintList(CommonUtils.getColorStateList(colorScheme));
                    }

                    tvShowMore.setTextColor(color);
                    descriptionTitle.setTextColor(color);
                    contactDetailsTitle.setTextColor(color);
                    headerView.setBackgroundColor(color);
                    toolbar.setBackgroundColor(color);
                }
            }
        });
    }

    @Override
    public void setData(final User user) {
        if (user != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The photo is chosen in order: the user's small icon if it contains "http",
                    // else the attendee's, else the initials placeholder built from the user's
                    // title. For example, a null user icon and an attendee icon with an http URL
                    // loads the attendee's picture.
                    if (user.getIconSmall()!=null && user.getIconSmall().contains("http")) {
                        logoBox.setVisibility(View.GONE);
                        photo.setVisibility(View.VISIBLE);
                        Picasso.with(getApplicationContext()).load(user.getIconSmall()).into(photo);
                    }
                    else if(attendee!=null && attendee.getIconSmall()!=null && attendee.getIconSmall().contains("http")) {
                        logoBox.setVisibility(View.GONE);
                        photo.setVisibility(View.VISIBLE);
                        Picasso.with(getApplicationContext()).load(attendee.getIconSmall()).into(photo);
                    }else {
                        photo.setVisibility(View.GONE);
                        logoBox.setVisibility(View.VISIBLE);
                        placeHolder.setText(CommonUtils.getShortcutsUserName(user.getTitle()));
                    }
                    if (user.getTitle() != null) {
                        // Values are percent-decoded before display, so "Sales%20Team" shows as
                        // "Sales Team".
                        fullName.setText(Uri.decode(user.getTitle()));
                    }else if(attendee!=null && attendee.getTitle()!=null)
                        fullName.setText(Uri.decode(attendee.getTitle()));
                    if (user.getSubTitle() != null) {
                        companyName.setText(Uri.decode(user.getSubTitle()));
                    }else if(attendee!=null && attendee.getSubTitle()!=null)
                        companyName.setText(Uri.decode(attendee.getSubTitle()));
                    if (user.getDescription() != null && !user.getDescription().trim().isEmpty()) {
                        // A stylesheet link is prepended to the description. With the base URL
                        // below, the relative "style.css" resolves to css/style.css in the app's
                        // assets.
                        String body = "<head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head>" + user.getDescription();
                        webView.loadDataWithBaseURL("file:///android_asset/css/" , body, "text/html", "UTF-8",null);
                        dividerView.setVisibility(View.VISIBLE);
                        descriptionBox.setVisibility(View.VISIBLE);
                    } else if(attendee!=null && attendee.getDescription()!=null && !attendee.getDescription().trim().isEmpty()) {
                        String body = "<head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head>" + attendee.getDescription();
                        webView.loadDataWithBaseURL("file:///android_asset/css/" , body, "text/html", "UTF-8",null);
                        dividerView.setVisibility(View.VISIBLE);
                        descriptionBox.setVisibility(View.VISIBLE);
                    } else{
                        descriptionBox.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                    }

                    // Email, website and phone each follow the same rule: the user value if it is
                    // not blank after trimming, otherwise the attendee value under the same test,
                    // otherwise the row is hidden. Each shown row gets a click listener bound to
                    // the decoded text.
                    if (user.getEmailAddress() != null && !user.getEmailAddress().trim().isEmpty()) {
                        String emailText = Uri.decode(user.getEmailAddress());
                        email.setText(emailText);
                        emailBox.setOnClickListener(new EmailClickListener(EventAttendeeProfileActivity.this, emailText));
                        emailBox.setVisibility(View.VISIBLE);
                    } else if(attendee!=null && attendee.getEmailAddress()!=null && !attendee.getEmailAddress().trim().isEmpty()) {
                        String emailText = Uri.decode(attendee.getEmailAddress());
                        email.setText(emailText);
                        emailBox.setOnClickListener(new EmailClickListener(EventAttendeeProfileActivity.this, emailText));
                        emailBox.setVisibility(View.VISIBLE);
                    } else {
                        emailBox.setVisibility(View.GONE);
                    }
                    if (user.getWebsiteAddress() != null && !user.getWebsiteAddress().trim().isEmpty()) {
                        final String webUrl = Uri.decode(user.getWebsiteAddress());
                        web.setText(webUrl);
                        webBox.setOnClickListener(new WebClickListener(EventAttendeeProfileActivity.this, webUrl));
                        webBox.setVisibility(View.VISIBLE);
                    } else if(attendee!=null && attendee.getWeb()!=null && !attendee.getWeb().trim().isEmpty()) {
                        final String webUrl = Uri.decode(attendee.getWeb());
                        web.setText(webUrl);
                        webBox.setOnClickListener(new WebClickListener(EventAttendeeProfileActivity.this, webUrl));
                        webBox.setVisibility(View.VISIBLE);
                    } else {
                        webBox.setVisibility(View.GONE);
                    }
                    if (user.getPhoneNumber() != null && !user.getPhoneNumber().trim().isEmpty()) {
                        final String phoneText = Uri.decode(user.getPhoneNumber());
                        phone.setText(phoneText);
                        phoneBox.setOnClickListener(new PhoneClickListener(EventAttendeeProfileActivity.this, phoneText));
                        phoneBox.setVisibility(View.VISIBLE);
                    } else if(attendee!=null && attendee.getPhoneNumber()!=null && !attendee.getPhoneNumber().trim().isEmpty()) {
                        final String phoneText = Uri.decode(attendee.getPhoneNumber());
                        phone.setText(phoneText);
                        phoneBox.setOnClickListener(new PhoneClickListener(EventAttendeeProfileActivity.this, phoneText));
                        phoneBox.setVisibility(View.VISIBLE);
                    }  else {
                        phoneBox.setVisibility(View.GONE);
                    }
                    // The contact section is hidden when all three rows are hidden. Otherwise, in
                    // contact-swap events it shows only when this attendee's id is in
                    // myAttendeeList, which is read at the moment this runnable runs. In other
                    // events it always shows, together with the message button.
                    if(phoneBox.getVisibility()==View.GONE && webBox.getVisibility()==View.GONE
                            && emailBox.getVisibility()==View.GONE){
                        contactDetailsBox.setVisibility(View.GONE);
                    }
                    else {
                        if(isContactSwap){
                            if(myAttendeeList!=null
                                    && myAttendeeList.contains(attendeeId))
                                contactDetailsBox.setVisibility(View.VISIBLE);
                            else
                                contactDetailsBox.setVisibility(View.GONE);
                        }else {
                            contactDetailsBox.setVisibility(View.VISIBLE);
                            messageBtn.setVisibility(View.VISIBLE);
                            addToContactsBtn.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setAttendeeData(final Attendee attendeeData) {
        if (attendeeData != null) {
            // Stored on the calling thread before posting, so a setData runnable queued afterwards
            // already sees it.
            attendee = attendeeData;
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (attendeeData.getIconSmall()!=null && attendeeData.getIconSmall().contains("http")) {
                        logoBox.setVisibility(View.GONE);
                        photo.setVisibility(View.VISIBLE);
                        Picasso.with(getApplicationContext()).load(attendeeData.getIconSmall()).into(photo);
                    }
                    else{
                        photo.setVisibility(View.GONE);
                        logoBox.setVisibility(View.VISIBLE);
                        placeHolder.setText(CommonUtils.getShortcutsUserName(attendeeData.getTitle()));
                    }
                    if (attendeeData.getTitle() != null)
                        fullName.setText(Uri.decode(attendeeData.getTitle()));
                    if (attendeeData.getSubTitle() != null)
                        companyName.setText(Uri.decode(attendeeData.getSubTitle()));
                    if (attendeeData.getDescription() != null && !attendeeData.getDescription().trim().isEmpty()) {
                        descriptionBox.setVisibility(View.VISIBLE);
                        String body = "<head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head>" + attendeeData.getDescription();
                        webView.loadDataWithBaseURL("file:///android_asset/css/" , body, "text/html", "UTF-8",null);
                    } else {
                        descriptionBox.setVisibility(View.GONE);
                    }

                    // The email, website and phone rows each rebind their click listener to the
                    // newly decoded value, replacing any listener set earlier by setData.
                    if (attendeeData.getEmailAddress() != null) {
                        String emailText = Uri.decode(attendeeData.getEmailAddress());
                        email.setText(emailText);
                        emailBox.setOnClickListener(new EmailClickListener(EventAttendeeProfileActivity.this, emailText));
                        emailBox.setVisibility(View.VISIBLE);
                    } else {
                        emailBox.setVisibility(View.GONE);
                    }
                    if (attendeeData.getWeb() != null) {
                        final String webUrl = Uri.decode(attendeeData.getWeb());
                        web.setText(webUrl);
                        webBox.setOnClickListener(new WebClickListener(EventAttendeeProfileActivity.this, webUrl));
                        webBox.setVisibility(View.VISIBLE);
                    } else {
                        webBox.setVisibility(View.GONE);
                    }
                    if (attendeeData.getPhoneNumber() != null) {
                        final String phoneText = Uri.decode(attendeeData.getPhoneNumber());
                        phone.setText(phoneText);
                        phoneBox.setOnClickListener(new PhoneClickListener(EventAttendeeProfileActivity.this, phoneText));
                        phoneBox.setVisibility(View.VISIBLE);
                    } else {
                        phoneBox.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Notifies the analytics libraries of contact swap actions.
     */
    private void analyticsTrackContactSwap() {
        // Same reporting as registerAnalytics, but under the contact-swap-requested event name.
        MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        mixpanelAPI.track(getString(R.string.contact_swap_requested));
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("APP_ID", "YOUR_APP_ID");
        bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        firebaseAnalytics.logEvent(getString(R.string.contact_swap_requested), bundle);
    }

    @Override
    public void addButtonIsAdded() {
        addToContactsBtn.setVisibility(View.GONE);
        addToContactsBtn.setText(getString(R.string.added));
        addToContactsBtn.setEnabled(false);
        messageBtn.setVisibility(View.VISIBLE);
        contactDetailsBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissAddButton() {
        // Gives the same visible result as addButtonIsAdded but leaves the add button's text and
        // enabled state unchanged.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                addToContactsBtn.setVisibility(View.GONE);
                messageBtn.setVisibility(View.VISIBLE);
                contactDetailsBox.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showAddContactButton() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Both buttons appear only when the current event has interactivity enabled. In
                // contact-swap events both are shown; otherwise only messaging is offered. Without
                // interactivity only the add button is hidden, and the message button keeps its
                // current state.
                if (AppSingleton.getInstance().getCurrentEvent() != null
                        && AppSingleton.getInstance().getCurrentEvent().isInteractivityEnabled()) {
                    if(isContactSwap) {
                        messageBtn.setVisibility(View.VISIBLE);
                        addToContactsBtn.setVisibility(View.VISIBLE);
                    }else {
                        messageBtn.setVisibility(View.VISIBLE);
                        addToContactsBtn.setVisibility(View.GONE);
                    }
                } else {
                    addToContactsBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showAddContactButton(final String buttonText) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (buttonText != null) {
                    addToContactsBtn.setText(buttonText);
                }
                addToContactsBtn.setEnabled(false);
            }
        });
    }

    @Override
    public void notifyPollQuestionsOfView(HashMap<String, PollQuestion> items) {
        // The three poll callbacks forward their maps unchanged to the base activity's poll
        // handlers.
        notifyPollQuestions(items);
    }

    @Override
    public void notifyPollAnswersOfView(HashMap<String, PollAnswer> items) {
        notifyPollAnswers(items);
    }

    @Override
    public void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> items) {
        notifyPollVotes(items);
    }

    /**
     * Adds a contact swap invitation.
     */
    private class AddToContactsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Uses the attendee held by the presenter, not the field here, so a tap before loading
            // completes does nothing.
            Attendee attendee1 = presenter.getAttendee();
            if (attendee1 != null) {
                analyticsTrackContactSwap();
                // The button is disabled before the request goes out, so repeated taps cannot send
                // a second swap request.
                addToContactsBtn.setText(getString(R.string.request_sent));
                addToContactsBtn.setEnabled(false);
                presenter.contactSwap(attendee1.getUserId());
            }
        }
    }

    /**
     * Opens the chat screen.
     */
    private class MessageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            final Attendee attendee = presenter.getAttendee();
            if (attendee != null) {
                // Opens the chat with the attendee's title and user id; the last argument is
                // passed as null.
                startActivity(EventMessageViewActivity.getIntent(
                        getApplicationContext(),
                        attendee.getTitle(),
                        attendee.getUserId(),
                        null));
            }
        }
    }

    /**
     * Back button.
     */
    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            finish();
        }
    }

    /**
     * JavaScript bridge that receives the rendered description height.
     */
    private class WebViewResizer {

        /**
         * Called from the page script after each load, on a WebView background thread, so the view
         * changes are posted to the main thread. Only heights from 0 to 79 inclusive are handled;
         * larger values leave the collapsed layout and the show-more button as they are.
         */
        @JavascriptInterface
        public void processHeight(final String height) {
            Log.e(TAG, "processHeight: "+height);
            if (height != null && Integer.parseInt(height) >= 0 && Integer.parseInt(height) <= 79) {
                UIThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // A height of 0 means the description rendered empty, so the whole box is
                        // hidden. Any other accepted height, for example 40, becomes a collapse
                        // height of dpToPx(40). The show-more button and overlay are then hidden
                        // because the content already fits.
                        if(Integer.parseInt(height) == 0){
                            descriptionBox.setVisibility(View.GONE);
                        }else {
                            tvShowMore.setVisibility(View.GONE);
                            descriptionContent.setCollapseHeight(CommonUtils.dpToPx(Integer.parseInt(height)));
                            descriptionContent.requestLayout();
                            transparentView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the launch intent for this screen. The id stored under ATTENDEE_PROFILE_ID is what
     * parseIntent reads back.
     */
    public static Intent getIntent(Context context, String attendeeId) {
        Intent intent = new Intent(context, EventAttendeeProfileActivity.class);
        intent.putExtra(ATTENDEE_PROFILE_ID, attendeeId);
        return intent;
    }

    @Override
    public void setMyAttendee(ArrayList<String> items) {
        // Only keeps the reference. The next setData runnable uses it to decide whether contact
        // details are visible.
        myAttendeeList = items;
    }

    private class CustomWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links ending in .png, .jpeg or .jpg open in the full-screen image viewer. The match
            // is case-sensitive, so a name ending in .JPG goes to the generic handler below.
            if(url.endsWith(".png") || url.endsWith(".jpeg") || url.endsWith(".jpg")){
                startActivity(FullImageViewerActivity.getIntent(EventAttendeeProfileActivity.this.getApplicationContext() , url, false));
                return true;
            }
            if (url != null) {
                // Other links are handed to any app that can view them, and a missing handler is
                // only logged. Returning true keeps the WebView on the description instead of
                // navigating away.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "No activity for url: " + url);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs once the description has loaded and passes the body's offsetHeight to
            // processHeight through the bridge registered in init.
            webView.loadUrl("javascript:window.WebViewResizer.processHeight(document.querySelector('body').offsetHeight);");
        }
    }
}

/*
 * Shows one event speaker's profile: the speaker id arrives as an intent extra, and onCreate
 * passes it to the presenter, which calls back through the ISpeakerActivityView methods. Each
 * callback posts its view changes to the UI thread, filling in contact rows, social icons, photo
 * or initials, the session list and the colour scheme. The HTML description is loaded into a
 * WebView; when the page finishes, injected JavaScript reports the body height to WebViewResizer,
 * which fits the collapsible box to short text, while longer text stays collapsed behind a "Show
 * more" button. The presenter is released in onPause.
 */
package com.selnovo.activities.events;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.activities.viewers.FullImageViewerActivity;
import com.selnovo.listeners.EmailClickListener;
import com.selnovo.listeners.PhoneClickListener;
import com.selnovo.listeners.WebClickListener;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.Speaker;
import com.selnovo.presenters.impl.EventSpeakersPresenter;
import com.selnovo.presenters.interfaces.IEventSpeakersPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.ExpandableLayout;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.ISpeakerActivityView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EventSpeakerProfileActivity extends AppBaseActivity implements ISpeakerActivityView {

    /**
     * Extra key written by the static getIntent factory and read back in parseIntent; both must
     * use this same key.
     */
    private static final String SPEAKER_ID_KEY = "SPEAKER_ID_KEY";
    /* An ExpandableLayout that limit the size of the speaker description text.*/
    private ExpandableLayout descriptionContent;
    /* An ImageView that contains the speaker photo in case of available, else is equal to 'View.GONE'*/
    private ImageView logo;
    /* A LinearLayout that wraps up the title of the user.*/
    private View headerView;
    /* A LinearLayout that contains Facebook icon image.*/
    private View fbView;
    /* A LinearLayout that contains LinkedIn icon image.*/
    private View lnView;
    /* A LinearLayout that contains Twitter icon image.*/
    private View twView;
    /* A LinearLayout that contains the web site details.*/
    private View webBox;
    /* A TextView that used as 'Show more' button.*/
    private TextView readMore;
    /* A LinearLayout which wraps up the sessions of the speaker.*/
    private View sessionContainer;
    /* A LinearLayout that contains the web social accounts.*/
    private View socialBox;
    /* A LinearLayout that contains the email details.*/
    private View emailBox;
    /* A LinearLayout that contains the phone details.*/
    private View phoneBox;
    /* A LinearLayout that contains the contact details avatar placeholder.*/
    private View logoBox;
    /* A LinearLayout that contains the contact details.*/
    private View contactDetailsBox;
    /* A LinearLayout that contains the description.*/
    private View descriptionBox;
    /* A LinearLayout that presents the sessions of the speaker.*/
    private LinearLayout sessionBox;
    /* A TextView that presents the company name of the user.*/
    private TextView companyName;
    /* A TextView that presents the sessions title.*/
    private TextView sessionsTitle;
    /* A TextView that presents the description title.*/
    private TextView descriptionTitle;
    /* A TextView that presents the contact details title.*/
    private TextView contactDetailsTitle;
    /* A TextView that presents the name of the user.*/
    private TextView fullName;
    /* A TextView that presents the email of the user.*/
    private TextView email;
    /* A TextView that presents the phone number of the user.*/
    private TextView phone;
    /* A TextView that presents the website address of the user.*/
    private TextView web;
    /* A TextView that avatar placeholder.*/
    private TextView placeHolder;
    /* A View that separates the title and the body.*/
    private View view;
    /* A WebView that presents the speaker description.*/
    private WebView webView;
    /* A View which help us to take control on touch events.*/
    private View transparentView;
    /* A ProgressBar.*/
    private ProgressBar progressBar;
    /* A ViewGroup.*/
    private ViewGroup viewGroup;
    /* A Toolbar that wraps up all the toolbar elements.*/
    private Toolbar toolbar;
    /**
     * The three contact icons are tinted with the event colour in applyColourScheme, only on
     * Lollipop and later.
     */
    private ImageView webSiteIcon;
    private ImageView phoneIcon;
    private ImageView emailIcon;
    /**
     * Built as the object is created, with this activity as its view, so callbacks can arrive as
     * soon as getData is called.
     */
    private IEventSpeakersPresenter presenter = new EventSpeakersPresenter(this);
    /**
     * Log tag used by the WebView client and by the height bridge.
     */
    private static final String TAG = "EventSpeakerProfileActi";

    /**
     * The order of steps matters: initViews must assign toolbar and webView before init and
     * initToolbarListener use them.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_speaker_profile);
        // Records a page view once per creation of the activity.
        registerAnalytics();
        initViews();
        initToolbarListener();
        // Requests the speaker data and configures the WebView.
        init();
        initListeners();
        // Runs last, so every TextView under the layout root already exists when the typeface is
        // applied.
        CommonUtils.setTypefaceFromTV(this, viewGroup);
    }

    private void registerAnalytics() {
        // Tracks the page-viewed event in Mixpanel with the project token from resources.
        MixpanelAPI mMixpanelAPI = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        mMixpanelAPI.track(getString(R.string.page_viewed));
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("APP_ID", "YOUR_APP_ID");
        // The event name comes from the app-wide singleton, so it reflects whichever event is
        // currently selected.
        bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        mFirebaseAnalytics.logEvent(getString(R.string.page_viewed), bundle);
    }

    /**
     * Only the "Show more" text needs a listener here; contact and session rows get theirs when
     * data arrives.
     */
    private void initListeners() { readMore.setOnClickListener(new ReadMoreClickListener());}

    private void init() {
        //Parse intent, if intent extras are null no data is requested.
        parseIntent();
        // The navigation icon is set here, after initViews has called initToolbar, because toolbar
        // is null until then.
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_white);
        // JavaScript must be enabled, or onPageFinished's injected script cannot call back into
        // WebViewResizer with the page height.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebClient());
        // The name registered here must match the window.WebViewResizer object used in the script
        // that onPageFinished injects.
        webView.addJavascriptInterface(new WebViewResizer(), "WebViewResizer");
    }

    private void initToolbarListener() {
        toolbar.setNavigationOnClickListener(new BackClickListener());
    }

    private void initViews() {
        readMore = (TextView) findViewById(R.id.tvShowMore);
        sessionContainer = findViewById(R.id.sessions_ll);
        contactDetailsBox = findViewById(R.id.contact_details_box);
        descriptionBox = findViewById(R.id.description_ll);
        sessionsTitle = (TextView) findViewById(R.id.sessions);
        descriptionTitle = (TextView) findViewById(R.id.description);
        contactDetailsTitle = (TextView) findViewById(R.id.contact_details);
        phoneIcon = (ImageView) findViewById(R.id.phone_icon);
        webSiteIcon = (ImageView) findViewById(R.id.web_site_icon);
        emailIcon = (ImageView) findViewById(R.id.email_icon);
        headerView = findViewById(R.id.header);
        logoBox = findViewById(R.id.user_logo_placeholder);
        logo = (ImageView) findViewById(R.id.logo);
        socialBox = findViewById(R.id.socials_box);
        fbView = findViewById(R.id.facebook);
        twView = findViewById(R.id.twitter);
        lnView = findViewById(R.id.in);
        emailBox = findViewById(R.id.email_box);
        phoneBox = findViewById(R.id.phone_box);
        webBox = findViewById(R.id.web_box);
        fullName = (TextView) findViewById(R.id.name);
        email = (TextView) findViewById(R.id.email);
        phone = (TextView) findViewById(R.id.phone);
        web = (TextView) findViewById(R.id.web);
        companyName = (TextView) findViewById(R.id.company_name);
        placeHolder = (TextView) findViewById(R.id.user_name_placeholder);
        // The first child of the content frame is the root of the inflated layout, which is later
        // handed to the typeface helper.
        viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        sessionBox = (LinearLayout) findViewById(R.id.session_box);
        view = findViewById(R.id.view);
        descriptionContent = (ExpandableLayout) findViewById(R.id.description_content);
        webView = (WebView) findViewById(R.id.web_view);
        transparentView = findViewById(R.id.transparent_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Assigns toolbar, which the navigation listener and icon setup depend on.
        initToolbar();
    }

    /**
     * Change status bar color and toolbar color.
     */
    @Override
    public void applyColourScheme(final String colour) {
        // The presenter may call this from any thread, so all view changes are posted to the UI
        // thread.
        UIThread.getInstance().post(new Runnable() {
            @Override public void run() {
                // The colour string is parsed once; the icon tints below take the string itself,
                // while the progress bar tint takes the parsed int.
                final int color = CommonUtils.parseColor(colour);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = EventSpeakerProfileActivity.this.getWindow();
                    // Status bar colouring needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
                    // translucent status flag cleared, or setStatusBarColor has no effect.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                    // The status bar uses a colour derived from the toolbar colour rather than the
                    // same value.
                    window.setStatusBarColor(CommonUtils.getStatusBarColor(color));
                    // setImageTintList exists from API 21, which is why the icon tints sit inside
                    // the Lollipop check.
                    webSiteIcon.setImageTintList(CommonUtils.getColorStateList(colour));
                    phoneIcon.setImageTintList(CommonUtils.getColorStateList(colour));
                    emailIcon.setImageTintList(CommonUtils.getColorStateList(colour));
                }
                // Progress bar tint lists are also an API 21 feature; on older devices the bar
                // keeps its default colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progressBar.setIndeterminateTintList(CommonUtils.getColorStateList(color));
                }
                // The text and background colours below work on every API level, so they stay
                // outside the version checks.
                readMore.setTextColor(color);
                sessionsTitle.setTextColor(color);
                contactDetailsTitle.setTextColor(color);
                descriptionTitle.setTextColor(color);
                headerView.setBackgroundColor(color);
                toolbar.setBackgroundColor(color);
            }
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title text is hidden, so the toolbar shows only the navigation icon and the header
        // view carries the speaker's name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Goes through the Bundle of the Intent and extracts the necessary data for further use.
     */
    private void parseIntent() {
        // getIntent() here is the Activity's own method, not the static two-argument factory
        // below.
        Bundle bundle = getIntent().getExtras();

        // If there are no extras, no data is requested and the layout keeps its inflated defaults.
        if (bundle != null) {
            String speakerId = bundle.getString(SPEAKER_ID_KEY);
            // Records the event name and speaker id as crash context before the load starts.
            CommonUtils.setCrashData(getApplicationContext(), AppSingleton.getInstance().getEventName(), speakerId, null);
            // This is the only place data is requested, so it happens once per onCreate.
            presenter.getData(speakerId);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // Lets the presenter drop its work while the screen is not in the foreground.
        presenter.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * @return Intent to start the EventSpeakerProfileActivity class.
     */
    public static Intent getIntent(Context context, String id) {
        // Callers build the launch intent here, so the id is stored under the key that parseIntent
        // reads.
        Intent intent = new Intent(context, EventSpeakerProfileActivity.class);
        intent.putExtra(SPEAKER_ID_KEY, id);
        return intent;
    }

    /**
     * @param speaker -  Speaker object
     */
    @Override
    public void setSpeakerData(final Speaker speaker) {
        // A null speaker changes nothing, leaving every view as it was inflated.
        if (speaker != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override public void run() {
                    // Social icons are set first; the contact section decision at the end depends
                    // only on the web, phone and email rows.
                    initSocialNetworks(speaker);
                    // - FULL NAME
                    if (speaker.getTitle() != null && !speaker.getTitle().isEmpty()) {
                        // Name and company have no else branch, so an empty value leaves the text
                        // already shown in the view.
                        fullName.setText(Uri.decode(speaker.getTitle()));
                    }
                    // - EMAIL ADDRESS
                    if (speaker.getEmailAddress() != null && !speaker.getEmailAddress().isEmpty() && speaker.isShowEmail()) {
                        String mail = Uri.decode(speaker.getEmailAddress());
                        email.setText(mail);
                        emailBox.setOnClickListener(new EmailClickListener(EventSpeakerProfileActivity.this, mail));
                        emailBox.setVisibility(View.VISIBLE);
                    } else {
                        emailBox.setVisibility(View.GONE);
                    }

                    // - DESCRIPTION
                    if (speaker.getDescription() != null && !speaker.getDescription().trim().isEmpty()) {
                        descriptionBox.setVisibility(View.VISIBLE);
                        view.setVisibility(View.VISIBLE);
                        // A head element linking style.css is prepended to the description HTML so
                        // the page picks up the app's stylesheet.
                        String summary = "<head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head>" + speaker.getDescription();
                        // With the assets css folder as base URL, the relative href resolves to
                        // style.css in that folder; loading also fires onPageStarted and
                        // onPageFinished.
                        webView.loadDataWithBaseURL("file:///android_asset/css/", summary, "text/html", "UTF-8", null);
                    } else {
                        descriptionBox.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                    }

                    // - MOBILE NUMBER
                    if (speaker.getMobileNumber() != null && !speaker.getMobileNumber().isEmpty()) {
                        // The phone number is used as given, while email, website, name and
                        // company are URI-decoded first.
                        String _phone = speaker.getMobileNumber();
                        phone.setText(_phone);
                        phoneBox.setVisibility(View.VISIBLE);
                        phoneBox.setOnClickListener(new PhoneClickListener(EventSpeakerProfileActivity.this, _phone));
                    } else {
                        phoneBox.setVisibility(View.GONE);
                    }

                    // - WEBSITE ADDRESS
                    if (speaker.getWebsiteAddress() != null && !speaker.getWebsiteAddress().isEmpty()) {
                        String websiteAddress = Uri.decode(speaker.getWebsiteAddress());
                        web.setText(websiteAddress);
                        webBox.setOnClickListener(new WebClickListener(EventSpeakerProfileActivity.this, websiteAddress));
                        webBox.setVisibility(View.VISIBLE);
                    } else {
                        webBox.setVisibility(View.GONE);
                    }

                    // - COMPANY NAME
                    if (speaker.getSubTitle() != null && !speaker.getSubTitle().isEmpty())
                        companyName.setText(Uri.decode(speaker.getSubTitle()));

                    // - SPEAKER PHOTO
                    if (speaker.getIcon() != null && !speaker.getIcon().isEmpty()) {
                        // With a photo URL, the initials placeholder is hidden and the image
                        // loader draws the photo with circular display options into logo.
                        logoBox.setVisibility(View.GONE);
                        logo.setVisibility(View.VISIBLE);
                        HCApplication.getImageLoader().displayImage(speaker.getIcon(), logo, HCApplication.getDisplayImageOptionsCircle());
                    } else {
                        logoBox.setVisibility(View.VISIBLE);
                        logo.setVisibility(View.GONE);
                        // Without a photo, the placeholder shows initials built from the speaker's
                        // title.
                        placeHolder.setText(CommonUtils.getShortcutsUserName(speaker.getTitle()));

                    }

                    // This check must come after the three contact branches; the contact section
                    // is hidden only when web, phone and email rows are all GONE.
                    if (webBox.getVisibility() == View.GONE && phoneBox.getVisibility() == View.GONE && emailBox.getVisibility() == View.GONE) {
                        contactDetailsBox.setVisibility(View.GONE);
                    } else {
                        contactDetailsBox.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }

    private void initSocialNetworks(Speaker speaker) {
        // If all social data is null hide the box.
        if (speaker.getFacebookAccount() == null && speaker.getTwitterAccount() == null && speaker.getLinkedinAccount() == null) {
            socialBox.setVisibility(View.GONE);
        } else {
            socialBox.setVisibility(View.VISIBLE);

            // Each network is handled on its own: a non-empty account shows its icon and opens
            // that account's address in the browser listener on tap.
            if (speaker.getFacebookAccount() != null && !TextUtils.isEmpty(speaker.getFacebookAccount())) {
                fbView.setVisibility(View.VISIBLE);
                fbView.setOnClickListener(new WebClickListener(this, speaker.getFacebookAccount()));
            } else {
                fbView.setVisibility(View.GONE);
            }

            if (speaker.getTwitterAccount() != null && !TextUtils.isEmpty(speaker.getTwitterAccount())) {
                twView.setVisibility(View.VISIBLE);
                twView.setOnClickListener(new WebClickListener(this, speaker.getTwitterAccount()));
            } else {
                twView.setVisibility(View.GONE);
            }

            if (speaker.getLinkedinAccount() != null && !TextUtils.isEmpty(speaker.getLinkedinAccount())) {
                lnView.setVisibility(View.VISIBLE);
                lnView.setOnClickListener(new WebClickListener(this, speaker.getLinkedinAccount()));
            } else {
                lnView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param sessions -  List of Session objects associated with the presented Speaker.
     */
    @Override
    public void setSpeakerSession(final List<Session> sessions) {
        // A null list and an empty list both hide the sessions section, but the null case hides it
        // via runOnUiThread rather than UIThread.
        if (sessions != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override public void run() {
                    if (sessions.isEmpty()) {
                        sessionContainer.setVisibility(View.GONE);
                    } else {
                        sessionContainer.setVisibility(View.VISIBLE);
                        LayoutInflater ltInflater = LayoutInflater.from(getApplicationContext());
                        // Rows are rebuilt from scratch, so a repeated callback replaces the list
                        // rather than appending duplicate rows.
                        sessionBox.removeAllViews();
                        //DateFormat for the parsing
                        final SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        //DateFormat for the output
                        final SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM @ HH:mm");
                        for (Session session : sessions) {
                            // Inflated without a parent; addView below attaches the row to
                            // sessionBox.
                            View item = ltInflater.inflate(R.layout.speaker_session_item, null);
                            // The medium Roboto typeface is loaded from assets for each row and
                            // applied to both title and time.
                            Typeface typefaceRoboto = Typeface.createFromAsset(getAssets(), getString(R.string.roboto_medium));
                            // - TITLE
                            TextView textTitle = (TextView) item.findViewById(R.id.title);
                            textTitle.setTypeface(typefaceRoboto);
                            // - VALUE
                            TextView textValue = (TextView) item.findViewById(R.id.value);
                            textValue.setTypeface(typefaceRoboto);

                            // - TITLE
                            textTitle.setText(session.getTitle());

                            // - VALUE
                            textValue.setText(getTime(parseFormat, outputFormat, session.getStartDateTimeUnix()));

                            // Each row keeps its own session id, so tapping it opens that session.
                            item.setOnClickListener(new SessionClickListener(session.getId()));
                            sessionBox.addView(item);
                        }
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override public void run() { sessionContainer.setVisibility(View.GONE); }
            });
        }
    }

    /**
     * Returns "" when time is null; a ParseException prints a stack trace and also leaves "" as
     * the result.
     */
    private String getTime(SimpleDateFormat parseFormat, SimpleDateFormat outputFormat, String time) {
        String result = "";
        if (time != null) {
            try {
                result = outputFormat.format(parseFormat.parse(time));

            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Click listener that takes the user to the activity hosting the Session associated with the clicked item.
     */
    private class SessionClickListener implements View.OnClickListener {
        /**
         * Captured when the row is created, so later changes to the list do not affect which
         * session opens.
         */
        private String sessionId;

        private SessionClickListener(String id) { this.sessionId = id; }

        @Override
        public void onClick(View v) {
            // Opens the agenda session screen through its static intent factory with the stored
            // id.
            EventSpeakerProfileActivity.this.startActivity(EventAgendaSessionActivity.getIntent(EventSpeakerProfileActivity.this, sessionId));
        }
    }

    @Override
    public void onBackPressed() { finish(); }

    @Override public void notifyPollQuestionsOfView(HashMap<String, PollQuestion> mBlockingPolls) {
        // Each poll callback hands its map on to the matching handler in the base activity.
        notifyPollQuestions(mBlockingPolls);
    }

    @Override public void notifyPollAnswersOfView(HashMap<String, PollAnswer> mBlockingPollAnswers) {
        notifyPollAnswers(mBlockingPollAnswers);
    }

    @Override public void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> mPollVotes) {
        notifyPollVotes(mPollVotes);
    }

    private class CustomWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView that the link was handled here, so the WebView does
            // not navigate away from the description.
            boolean res = true;
            // The suffix check is case-sensitive: a link ending in ".jpg" opens the full image
            // viewer, while ".JPG" falls through to the generic view intent.
            if (url.endsWith(".png") || url.endsWith(".jpeg") || url.endsWith(".jpg")) {
                startActivity(FullImageViewerActivity.getIntent(getApplicationContext(), url, false));
            } else {
                if (url != null) {
                    // Other links go to whatever app handles ACTION_VIEW for that URI; if none
                    // exists, the error is logged and the tap does nothing.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(myIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "No activity for url: " + url);
                    }
                } else {
                    res = false;
                }
            }
            return res;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // An indeterminate spinner is shown while the description HTML loads.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After the page renders, the body's offsetHeight is passed to the Java bridge, which
            // decides how tall the collapsed box should be.
            webView.loadUrl("javascript:window.WebViewResizer.processHeight(document.querySelector('body').offsetHeight);");
            // The spinner is hidden as soon as the page finishes, whether or not the height
            // callback has run yet.
            progressBar.setVisibility(View.GONE);
        }
    }

    private class WebViewResizer {
        @JavascriptInterface public void processHeight(final String height) {
            Log.e(TAG, "processHeight: " + height);
            // Only heights from 0 to 79 change the layout; for example, a height of 120 leaves the
            // box collapsed with "Show more" still shown.
            if (Integer.parseInt(height) >= 0 && Integer.parseInt(height) <= 79) {
                UIThread.getInstance().post(new Runnable() {
                    @Override public void run() {
                        // A height of 0 means the description rendered nothing visible, so the
                        // whole description section is hidden.
                        if (Integer.parseInt(height) == 0) {
                            descriptionBox.setVisibility(View.GONE);
                        } else {
                            readMore.setVisibility(View.GONE);
                            // For a short description, such as a height of 50, the collapse height
                            // becomes dpToPx(50) so the box fits the text; "Show more" and the
                            // overlay are hidden since there is nothing more to show.
                            descriptionContent.setCollapseHeight(CommonUtils.dpToPx(Integer.parseInt(height)));
                            // requestLayout makes the new collapse height take effect at once.
                            descriptionContent.requestLayout();
                            transparentView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /*
    * Listener class for "Read more" clicks.
    * */
    private class ReadMoreClickListener implements View.OnClickListener {
        @Override public void onClick(View view) {
            // Acts only while collapsed; once expanded, the button and overlay are hidden, so it
            // cannot be clicked again.
            if (descriptionContent.isCollapsed()) {
                // Expands the description box to its full height.
                descriptionContent.expand(true);
                // Removing the overlay lets touches reach the now fully shown WebView.
                transparentView.setVisibility(View.GONE);
                readMore.setVisibility(View.GONE);
            }
        }
    }

    private class BackClickListener implements View.OnClickListener {
        /**
         * Routes the toolbar navigation icon to the same finish() as the hardware back button.
         */
        @Override public void onClick(View v) { onBackPressed(); }
    }
}

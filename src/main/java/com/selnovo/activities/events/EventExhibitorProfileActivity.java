/*
 * Shows one exhibitor's profile screen. The exhibitor id comes from the launching intent and is
 * handed to the presenter. The presenter answers through setData, setDocumentsData and
 * applyColourScheme, which post their view work to the UI thread. The description HTML is rendered
 * in a WebView. When the page finishes, a script reports the body height to WebViewResizer, which
 * shrinks or hides the collapsible description. Tapping a document stores it in doc, shows a
 * progress dialog, checks storage permissions and asks the presenter to download it; showPdfFile
 * then opens the viewer. The scan button starts a QR capture, and its JSON result is recorded as
 * an exhibitor or sponsor scan through FireBaseManager.
 */
package com.selnovo.activities.events;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.activities.viewers.FullImageViewerActivity;
import com.selnovo.activities.viewers.PDFViewerActivity;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.holders.impl.AgendaSessionDocViewHolder;
import com.selnovo.listeners.EmailClickListener;
import com.selnovo.listeners.PhoneClickListener;
import com.selnovo.listeners.WebClickListener;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Document;
import com.selnovo.models.db.Exhibitor;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.ExhibitorActivityPresenter;
import com.selnovo.presenters.interfaces.IExhibitorActivityPresenter;
import com.selnovo.qrscanner.QRCaptureActivity;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.ExpandableLayout;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IExhibitorActivityView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventExhibitorProfileActivity extends AppBaseActivity implements View.OnClickListener, IExhibitorActivityView {
    private final static String TAG = "EventExhibitorProfileAc";
    /**
     * Built at field initialisation with this activity as its view, so presenter callbacks can
     * arrive any time after parseIntent calls getData.
     */
    private IExhibitorActivityPresenter presenter = new ExhibitorActivityPresenter(this);
    /**
     * The extra key written by getIntent and read back by parseIntent; the two must match or no
     * exhibitor is loaded.
     */
    private static final String EXHIBITOR_ID_KEY = "exhibitor id key";
    private Toolbar toolbar;
    private String exhibitorId;
    private ImageView logoSmall;
    private ExpandableLayout descriptionContent;
    private WebView webView;
    private HCTextView tvShowMore;
    private View transparentView;
    private ImageView logo;
    private TextView email, phone, webSite;
    private FloatingActionButton fabScan;
    private TextView standNumber;
    private TextView descriptionTitle;
    private TextView contactDetailsTitle;
    private TextView standnumberDetailsTitle;
    private View contactDetailsBox;
    private View descriptionBox;
    private View standnumberBox;
    private ImageView webSiteIcon, phoneIcon, emailIcon, standnumberIcon;
    private View emailBox, phoneBox, webBox, socialsBox;
    private LayoutInflater inflater;
    //documents
    private LinearLayout documentContainer;
    private LinearLayout docView;
    private HCTextView documents;
    /**
     * The document the user last tapped, kept so the permission result callback and its retry can
     * download the same document.
     */
    private Document doc;
    /**
     * Request code for the QR capture activity, matched in onActivityResult to pick out scan
     * results.
     */
    private static final int RC_BARCODE_CAPTURE = 101;
    //social networks area
    private View fbView, lnView, twView;
    //colors
    private int color;
    private ProgressBar imageProgressBar;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_exhibitior_profile);
        registerAnalytics();
        initViews();
        initListeners();
        init();
    }

    /**
     * Logs a page-viewed event to Mixpanel, using the project token from resources, and to
     * Firebase Analytics with the current event name as EVENT_ID.
     */
    private void registerAnalytics() {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        mixpanel.track(getString(R.string.page_viewed));

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        String appId = "YOUR_APP_ID";
        bundle.putString("APP_ID", appId);
        bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        mFirebaseAnalytics.logEvent(getString(R.string.page_viewed), bundle);
    }

    /**
     * parseIntent runs first and triggers the data load; the web view then gets JavaScript enabled
     * so the height script injected by CustomWebClient can run.
     */
    private void init() {
        parseIntent();
        inflater = LayoutInflater.from(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new EventExhibitorProfileActivity.CustomWebClient());
        // The name given here must equal the window.WebViewResizer object that onPageFinished
        // calls, or the height report never arrives.
        webView.addJavascriptInterface(new EventExhibitorProfileActivity.WebViewResizer(), "WebViewResizer");
    }

    /**
     * Without extras nothing is loaded and the screen keeps its layout defaults; with them, the
     * exhibitor id is also attached to crash data before the presenter is asked for it.
     */
    private void parseIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            exhibitorId = extras.getString(EXHIBITOR_ID_KEY);
            CommonUtils.setCrashData(getApplicationContext(), AppSingleton.getInstance().getEventName(), exhibitorId, null);
            presenter.getData(exhibitorId);
        }
    }

    @Override
    public void applyColourScheme(final String colour) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                color = CommonUtils.parseColor(colour);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(CommonUtils.getStatusBarColor(color));
                    webSiteIcon.setImageTintList(CommonUtils.getColorStateList(colour));
                    phoneIcon.setImageTintList(CommonUtils.getColorStateList(colour));
                    emailIcon.setImageTintList(CommonUtils.getColorStateList(colour));
                    standnumberIcon.setImageTintList(CommonUtils.getColorStateList(colour));
                }
                tvShowMore.setTextColor(color);
                documents.setTextColor(color);
                contactDetailsTitle.setTextColor(color);
                standnumberDetailsTitle.setTextColor(color);
                descriptionTitle.setTextColor(color);
                toolbar.setBackgroundColor(color);
                fabScan.setBackgroundTintList(ColorStateList.valueOf(color));
                // The scan button shows only when a current event exists and has QR scanning on;
                // with no current event it is hidden.
                if (AppSingleton.getInstance().getCurrentEvent() != null && AppSingleton.getInstance().getCurrentEvent().isQr_scanning()) {
                    fabScan.setVisibility(View.VISIBLE);
                } else {
                    fabScan.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * initToolbarLister relies on the toolbar already found by initToolbar inside initViews.
     */
    private void initListeners() {
        initToolbarLister();
        fabScan.setOnClickListener(this);
        tvShowMore.setOnClickListener(this);
    }

    /**
     * Looks up every view once and caches it in a field; initToolbar comes first because it also
     * installs the support action bar.
     */
    private void initViews() {
        initToolbar();
        contactDetailsBox = findViewById(R.id.contact_details_box);
        imageProgressBar = (ProgressBar) findViewById(R.id.image_progress_bar);
        logoSmall = (ImageView) findViewById(R.id.logo_small);
        descriptionBox = findViewById(R.id.description_box);
        standnumberBox = findViewById(R.id.standnumber_box);
        phoneIcon = (ImageView) findViewById(R.id.phone_icon);
        webSiteIcon = (ImageView) findViewById(R.id.web_site_icon);
        emailIcon = (ImageView) findViewById(R.id.email_icon);
        standnumberIcon = (ImageView) findViewById(R.id.standnumber_icon);
        socialsBox = findViewById(R.id.socials_box);
        fbView = findViewById(R.id.facebook);
        lnView = findViewById(R.id.in);
        twView = findViewById(R.id.twitter);
        emailBox = findViewById(R.id.email_box);
        webBox = findViewById(R.id.web_box);
        phoneBox = findViewById(R.id.phone_box);
        logo = (ImageView) findViewById(R.id.logo);
        descriptionTitle = (TextView) findViewById(R.id.description);
        standNumber = (TextView) findViewById(R.id.standnumber);
        contactDetailsTitle = (TextView) findViewById(R.id.contact_details);
        standnumberDetailsTitle = (TextView) findViewById(R.id.standnumber_box_details);
        email = (TextView) findViewById(R.id.email);
        phone = (TextView) findViewById(R.id.phone);
        webSite = (TextView) findViewById(R.id.web);
        documentContainer = (LinearLayout) findViewById(R.id.documents_container);
        docView = (LinearLayout) findViewById(R.id.docs_items);
        documents = (HCTextView) findViewById(R.id.documents);
        fabScan = (FloatingActionButton) findViewById(R.id.fab_scan);
        descriptionContent = (ExpandableLayout) findViewById(R.id.description_content);
        webView = (WebView) findViewById(R.id.web_view);
        tvShowMore = (HCTextView) findViewById(R.id.tvShowMore);
        transparentView = findViewById(R.id.transparent_view);
    }

    private void initToolbarLister() {
        toolbar.setNavigationOnClickListener(new BackClickListener());
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar, with its title hidden and a back-arrow icon
        // that initToolbarLister wires to onBackPressed.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_white);
    }

    /**
     * Builds the launch intent for a given exhibitor id under the same key that parseIntent reads.
     */
    public static Intent getIntent(Context ctx, String exhibitorId) {
        Intent intent = new Intent(ctx, EventExhibitorProfileActivity.class);
        intent.putExtra(EXHIBITOR_ID_KEY, exhibitorId);
        return intent;
    }

    /**
     * Any existing progress dialog is closed first, so repeated document taps do not stack
     * dialogs.
     */
    private void showDialog() {
        dismissDialog();
        HCDialogsHelper.showProgressDialog(this, getString(R.string.loading_content));
    }

    /**
     * The progress bar is kept while either logo may still appear and removed once both image
     * views are gone.
     */
    private void hideImageProgressIfNoLogo() {
        if (logoSmall.getVisibility() == View.GONE && logo.getVisibility() == View.GONE) {
            imageProgressBar.setVisibility(View.GONE);
        }
    }

    private void dismissDialog() {
        // Skipped after destruction so the helper is not asked to dismiss a dialog tied to a dead
        // window.
        if (!isDestroyed()) {
            HCDialogsHelper.dismissProgressDialog();
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context, not the activity, so callers get a context that
        // outlives this screen.
        return getApplicationContext();
    }

    @Override
    public void showMediaFile(String path) {
    }

    @Override
    public void showPdfFile(String path) {
        dismissDialog();
        if (path != null) {
            startActivity(PDFViewerActivity.getIntent(this, path));
        }
    }

    @Override
    public void setData(final Exhibitor exhibitor) {
        if (exhibitor != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    //social links here
                    initSocialNetworks(exhibitor);
                    //description here
                    if (exhibitor.getDescription() != null && !exhibitor.getDescription().trim().isEmpty()) {
                        descriptionBox.setVisibility(View.VISIBLE);
                        String data = "<head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head>"+exhibitor.getDescription();
                        webView.loadDataWithBaseURL("file:///android_asset/css/", data, "text/html", "UTF-8", null);
                    } else {
                        descriptionBox.setVisibility(View.GONE);
                    }
                    // standnumber here
                    if (exhibitor.getStandNumber() != null && !exhibitor.getStandNumber().trim().isEmpty()) {
                        standnumberBox.setVisibility(View.VISIBLE);
                        // Shows the stand label string, a space and the trimmed number, so "12B "
                        // appears with the stand label before "12B".
                        standNumber.setText(getString(R.string.stand) + " " + exhibitor.getStandNumber().trim());
                    } else {
                        standnumberBox.setVisibility(View.GONE);
                    }
                    //email here
                    if (exhibitor.getEmailAddress() != null && !exhibitor.getEmailAddress().trim().isEmpty()) {
                        String email1 = Uri.decode(exhibitor.getEmailAddress());
                        email.setText(email1);
                        emailBox.setOnClickListener(new EmailClickListener(EventExhibitorProfileActivity.this, email1));
                    } else {
                        // The email, phone and web rows are only hidden here and never set
                        // visible, so a row with data keeps the visibility the layout gives it.
                        emailBox.setVisibility(View.GONE);
                    }
                    //phone here
                    if (exhibitor.getMobileNumber() != null && !exhibitor.getMobileNumber().trim().isEmpty()) {
                        String mobile = exhibitor.getMobileNumber();
                        phone.setText(mobile);
                        phoneBox.setOnClickListener(new PhoneClickListener(EventExhibitorProfileActivity.this, mobile));
                    } else {
                        phoneBox.setVisibility(View.GONE);
                    }
                    // website here
                    if (exhibitor.getWebsiteAddress() != null && !exhibitor.getWebsiteAddress().trim().isEmpty()) {
                        String uri = Uri.decode(exhibitor.getWebsiteAddress());
                        webSite.setText(uri);
                        webBox.setOnClickListener(new WebClickListener(EventExhibitorProfileActivity.this, uri));
                    } else {
                        webBox.setVisibility(View.GONE);
                    }
                    // The whole contact section goes away only when all three rows are gone; one
                    // remaining row keeps the section visible.
                    if (webBox.getVisibility() == View.GONE
                            && phoneBox.getVisibility() == View.GONE
                            && emailBox.getVisibility() == View.GONE
                            ) {
                        contactDetailsBox.setVisibility(View.GONE);
                    } else {
                        contactDetailsBox.setVisibility(View.VISIBLE);
                    }
                    // logo
                    if (exhibitor.getIconSmall() != null && !exhibitor.getIconSmall().isEmpty()) {
                        // The small and large logos load independently. Each completion shows its
                        // own image and hides the other, so whichever finishes last is the one
                        // shown.
                        HCApplication.getImageLoader().displayImage(exhibitor.getIconSmall(), logoSmall, HCApplication.getDisplayImageOption(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                logoSmall.setVisibility(View.VISIBLE);
                                logo.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                logoSmall.setVisibility(View.GONE);
                                hideImageProgressIfNoLogo();
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                imageProgressBar.setVisibility(View.GONE);
                                logoSmall.setVisibility(View.VISIBLE);
                                logo.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                logoSmall.setVisibility(View.GONE);
                                hideImageProgressIfNoLogo();
                            }
                        });
                    } else {
                        logoSmall.setVisibility(View.GONE);
                    }
                    // Same pattern for the large logo. It shows nothing on start, and its failure
                    // or cancellation hides only itself and leaves the progress decision to
                    // hideImageProgressIfNoLogo.
                    if (exhibitor.getIcon() != null && !exhibitor.getIcon().isEmpty()) {
                        HCApplication.getImageLoader().displayImage(exhibitor.getIcon(), logo, HCApplication.getDisplayImageOption(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                logo.setVisibility(View.GONE);
                                hideImageProgressIfNoLogo();
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                imageProgressBar.setVisibility(View.GONE);
                                logo.setVisibility(View.VISIBLE);
                                logoSmall.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                logo.setVisibility(View.GONE);
                                hideImageProgressIfNoLogo();
                            }
                        });
                    } else {
                        logo.setVisibility(View.GONE);
                    }
                    // Runs right after the loads are requested and covers the case where neither
                    // URL was present, so the progress bar does not spin forever.
                    if (logoSmall.getVisibility() == View.GONE && logo.getVisibility() == View.GONE) {
                        imageProgressBar.setVisibility(View.GONE);
                    }
                }
            });

        }
    }

    @Override
    public void setDocumentsData(final List<Document> docs) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                addDocs(docs);
            }
        });
    }

    private void addDocs(List<Document> list) {
        // A null or empty list hides the documents section and returns before anything is
        // inflated.
        if (list != null && !list.isEmpty()) {
            documentContainer.setVisibility(View.VISIBLE);
        } else {
            documentContainer.setVisibility(View.GONE);
            return;
        }
        // Old rows are cleared first, so a second call replaces the list instead of appending
        // duplicates.
        docView.removeAllViews();
        for (Document document : list) {
            View docItem = inflater.inflate(R.layout.doc_item_view, null);
            AgendaSessionDocViewHolder holder = new AgendaSessionDocViewHolder(docItem);
            holder.setData(document);
            // Each row gets its own listener that holds its document, so tapping a row downloads
            // that document.
            docItem.setOnClickListener(new DocumentClickListener(document));
            docView.addView(docItem);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvShowMore:
                // Show more acts only while the description is collapsed. Once expanded, the fade
                // overlay and the link are removed, and another tap does nothing.
                if (descriptionContent.isCollapsed()) {
                    descriptionContent.expand(true);
                    transparentView.setVisibility(View.GONE);
                    tvShowMore.setVisibility(View.GONE);
                }
                break;
            case R.id.fab_scan:
                // QRCaptureActivity is given autofocus on, flash off and the non-scavenger mode.
                // Its result comes back to onActivityResult under RC_BARCODE_CAPTURE.
                Intent intent = new Intent(getApplicationContext(), QRCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                intent.putExtra("FromScavenger", false);
                startActivityForResult(intent, RC_BARCODE_CAPTURE);
                break;
        }
    }

    private void initSocialNetworks(Exhibitor exhibitor) {
        // The social box is hidden only when all three accounts are null. Empty strings still show
        // the box, but each empty account hides its own icon, so the box can be visible with no
        // icons.
        if (exhibitor.getFacebookAccount() == null && exhibitor.getTwitterAccount() == null && exhibitor.getLinkedinAccount() == null) {
            socialsBox.setVisibility(View.GONE);
        } else {
            socialsBox.setVisibility(View.VISIBLE);
            // Facebook is also hidden when the default locale's country code is CN, even if an
            // account is set.
            if (exhibitor.getFacebookAccount() != null && !exhibitor.getFacebookAccount().isEmpty() && !Locale.getDefault().getCountry().equals("CN")) {
                fbView.setVisibility(View.VISIBLE);
                fbView.setOnClickListener(new WebClickListener(EventExhibitorProfileActivity.this, exhibitor.getFacebookAccount()));
            } else {
                fbView.setVisibility(View.GONE);
            }
            if (exhibitor.getTwitterAccount() != null && !exhibitor.getTwitterAccount().isEmpty()) {
                twView.setVisibility(View.VISIBLE);
                twView.setOnClickListener(new WebClickListener(EventExhibitorProfileActivity.this, exhibitor.getTwitterAccount()));
            } else {
                twView.setVisibility(View.GONE);
            }
            if (exhibitor.getLinkedinAccount() != null && !exhibitor.getLinkedinAccount().isEmpty()) {
                lnView.setVisibility(View.VISIBLE);
                lnView.setOnClickListener(new WebClickListener(EventExhibitorProfileActivity.this, exhibitor.getLinkedinAccount()));
            } else {
                lnView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the shared isFromSponsor flag before closing; the toolbar back arrow comes here
        // too through BackClickListener.
        HCApplication.isFromSponsor = false;
        finish();
    }

    @Override
    protected void onPause() {
        // The presenter is released on every pause, before the base class pause runs.
        presenter.release();
        super.onPause();
    }

    @Override
    public void notifyPollQuestionsOfView(HashMap<String, PollQuestion> pollQuestions) {
        // The three poll callbacks pass the presenter's maps straight on to the base activity's
        // poll handlers.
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
     * Receives the description height from the page script. JavaScript interface methods are
     * called off the UI thread, so view changes are posted.
     */
    private class WebViewResizer {
        @JavascriptInterface
        public void processHeight(final String height) {
            Log.e(TAG, "processHeight: " + height);
            // Integer.parseInt throws on text that is not an integer. Heights outside 0 to 79
            // change nothing, so taller descriptions keep their collapsed view with the show more
            // link.
            if (Integer.parseInt(height) >= 0 && Integer.parseInt(height) <= 79) {
                UIThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // A height of 0 means the description rendered empty, so the whole box is
                        // hidden. A height such as 50 makes the collapse height dpToPx(50) and
                        // removes the link and the overlay, because the whole text already fits.
                        if (Integer.parseInt(height) == 0) {
                            descriptionBox.setVisibility(View.GONE);
                        } else {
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
     * Routes the toolbar navigation tap through onBackPressed so the sponsor flag reset also
     * happens there.
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    private class CustomWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            if (url.endsWith(".png")||url.endsWith(".jpeg")||url.endsWith(".jpg")){
                startActivity(FullImageViewerActivity.getIntent(getApplicationContext(), url, false));
                result = true;
            }else {
                // Other links are handed to whatever app handles ACTION_VIEW. true is returned
                // even when no app exists and the exception is only printed, so the WebView never
                // navigates away from the description.
                if (url != null) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    result = true;
                }
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.loadUrl("javascript:window.WebViewResizer.processHeight(document.querySelector('body').offsetHeight);");
        }
    }

    private class DocumentClickListener implements View.OnClickListener {
        /**
         * The document bound to one row; the outer activity field of the same name is updated from
         * it on click.
         */
        private final Document doc;

        public DocumentClickListener(Document doc) {
            this.doc = doc;
        }

        @Override
        public void onClick(View view) {
            // Storing the document on the activity lets onRequestPermissionsResult download it
            // once permissions come back.
            EventExhibitorProfileActivity.this.doc = doc;
            showDialog();
            checkPermission(doc);
        }
    }

    private class SaveDocClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    private static final int MY_REQUEST_CODE = 112;

    /**
     * On Marshmallow and later, storage permissions are checked at run time. Below that they are
     * granted at install, so the download starts at once.
     */
    private void checkPermission(Document doc) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                presenter.downloadDocument(doc);
            } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Only the missing permissions are requested. With read granted and write denied,
                // the array holds just WRITE_EXTERNAL_STORAGE.
                List<String> permissionArray = new ArrayList<>();
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionArray.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                String[] permission = new String[permissionArray.size()];
                int i = 0;
                for (String perm : permissionArray) {
                    permission[i] = perm;
                    i++;
                }
                // The answer comes back to onRequestPermissionsResult under MY_REQUEST_CODE, not
                // as a return value here.
                requestPermissions(permission, MY_REQUEST_CODE);
            }
        } else {
            presenter.downloadDocument(doc);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_REQUEST_CODE) {
            boolean isPermissionDenied = grantResults.length == 0;
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isPermissionDenied = true;
                        break;
                    }
                }
            }
            if (!isPermissionDenied) {
                presenter.downloadDocument(doc);
            } else {
                // On denial the dialog offers a retry, which runs checkPermission again with the
                // stored document, or exit, which closes this screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(EventExhibitorProfileActivity.this);
                builder.setMessage(getResources().getString(R.string.app_name) + getString(R.string.required_special_permission));
                builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPermission(doc);
                    }
                });
                builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    String code = barcode.displayValue;
                    Log.d(TAG, "onActivityResult: " + code);
                    if (code != null) {
                        try {
                            JSONObject qrCodeData = new JSONObject(code);
                            // optString returns an empty string for a missing key, so
                            // {"sponsor_id":"s1"} takes the sponsor branch, and a code with both
                            // ids takes the exhibitor branch.
                            String scannedExhibitorId = qrCodeData.optString("exhibitor_id");
                            String scannedSponsorId = qrCodeData.optString("sponsor_id");
                            // The scanning user is taken from the in-memory profile and falls back
                            // to the stored auth preferences when that id is null.
                            String hostId = AppSingleton.getInstance().getProfile().getUserId();
                            if (hostId == null) {
                                hostId = new AuthPreferences(getApplicationContext()).getUserId();
                            }
                            if ((scannedExhibitorId.isEmpty() || scannedExhibitorId == null) && !scannedSponsorId.isEmpty()) {
                                // Ids already in mySponsorIds are not sent again. When that set is
                                // null, the already-scanned message is shown instead of recording
                                // the scan.
                                if (HCApplication.mySponsorIds != null && !HCApplication.mySponsorIds.contains(scannedSponsorId)) {
                                    FireBaseManager.getInstance().SponserScanned(hostId, scannedSponsorId, new FireBaseManager.OnCompletionListener() {
                                        @Override
                                        public void onComplete() {
                                            Log.e(TAG, "onComplete: ");
                                            Toast.makeText(getApplicationContext(), getString(R.string.sponsor_exhibitor_scanned_successfully), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(String key, String errorMessage) {
                                            Log.e(TAG, "onError: " + errorMessage);
                                            Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.sponsor_exhibitor_already_scanned), Toast.LENGTH_SHORT).show();
                                }
                            } else if (!scannedExhibitorId.isEmpty()) {
                                // Same rule for exhibitors, checked against myExhibitorIds; a null
                                // set also shows the already-scanned message.
                                if (HCApplication.myExhibitorIds != null && !HCApplication.myExhibitorIds.contains(scannedExhibitorId)) {
                                    FireBaseManager.getInstance().ExhibitorScanned(hostId, scannedExhibitorId, new FireBaseManager.OnCompletionListener() {
                                        @Override
                                        public void onComplete() {
                                            Toast.makeText(getApplicationContext(), getString(R.string.sponsor_exhibitor_scanned_successfully), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(String key, String errorMessage) {
                                            Log.e(TAG, "onError: " + errorMessage);
                                            Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.sponsor_exhibitor_already_scanned), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            }
        }
    }
}

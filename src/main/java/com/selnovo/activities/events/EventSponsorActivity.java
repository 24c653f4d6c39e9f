/*
 * Shows one sponsor's page: an HTML description in a WebView that collapses to a fixed height,
 * contact rows, logos, social links, downloadable documents and a QR scan button. The sponsor id
 * arrives in the launching intent and is passed to the presenter, which answers through setData,
 * setDocumentsData and applyColourScheme; each of these posts its view work through UIThread.
 * Tapping a document stores it in the shared document field, opens a progress dialog, checks
 * storage permissions and then asks the presenter to download it; showPdfFile or showMediaFile
 * closes the dialog. The description page reports its height back through a JavaScript interface
 * to shrink the collapsed view, and scanned QR codes are parsed as JSON and recorded through
 * FireBaseManager. onPause releases the presenter and onResume asks it for the data again.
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
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Sponsor;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.EventSponsorActivityPresenter;
import com.selnovo.presenters.interfaces.IEventSponsorActivityPresenter;
import com.selnovo.qrscanner.QRCaptureActivity;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.ExpandableLayout;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.ISponsorActivityView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSponsorActivity extends AppBaseActivity implements View.OnClickListener, ISponsorActivityView
{
    /**
     * Extra key written by the static getIntent factory and read back by parseIntent, so both
     * sides must keep using this same constant.
     */
    private static final String SPONSOR_ID_KEY = "SPONSOR_ID_KEY";
    private static final String TAG = "EventSponsorActivity";
    private ProgressDialog progressDialog;
    private WebView webView;
    private IEventSponsorActivityPresenter presenter;
    private View contactDetailsBox;
    private ImageView phoneIcon;
    private ImageView emailIcon;
    private ImageView webSiteIcon;
    private TextView contactsDetailsTitle;
    private TextView descriptionTitle;
    private HCTextView tvShowMore;
    private View descriptionBox;
    private View socialBox;
    private View twView;
    private View lnView;
    private View fbView;
    private ProgressBar imageProgressBar;
    private ImageView sponsorLogo;
    private ImageView sponsorLogoSmall;
    private View emailBox;
    private View phoneBox;
    private View webBox;
    private TextView phone;
    private TextView email;
    private TextView web;
    private Toolbar toolbar;
    private ViewGroup viewGroup;
    /**
     * Last document the user tapped. It is kept here so onRequestPermissionsResult and its Retry
     * button can still download it after the permission prompt has returned.
     */
    private Document document;
    private LinearLayout doc_box;
    private LinearLayout docsView;
    private LayoutInflater inflater;
    private HCTextView documents;
    /**
     * Stays null when the activity starts without extras; then no data is requested and the
     * analytics sponsor event is logged without a sponsor id.
     */
    private String sponsorId;
    /**
     * Overlay drawn over the collapsed description; it is hidden once the text is expanded or is
     * short enough to fit.
     */
    private View transparentView;
    private FloatingActionButton fabScan;
    /**
     * Request code for the QR scanner, matched in onActivityResult to pick out its result.
     */
    private static final int RC_BARCODE_CAPTURE = 102;
    private ExpandableLayout descriptionContent;

    /**
     * The order matters: initView must find the toolbar before initListener attaches to it, init
     * must read sponsorId before registerAnalytics logs it, and the typeface pass runs last so it
     * reaches every view already in the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_sponsor);

        initView();
        initListener();
        init();
        registerAnalytics();
        CommonUtils.setTypefaceFromTV(this,viewGroup);
    }

    /**
     * Logs a page view and a sponsor view to both Mixpanel and Firebase. The sponsor event gets
     * the extra sponsor id key only when parseIntent found one.
     */
    private void registerAnalytics()
    {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(EventSponsorActivity.this, getString(R.string.mixpanel_project_token));
        mixpanel.track(getString(R.string.page_viewed));
        mixpanel.track(getString(R.string.sponsor_viewed));

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("APP_ID", "YOUR_APP_ID");
        params.putString("EVENT_ID", AppSingleton.getInstance().getEventName());

        Bundle sponsorParams = new Bundle();
        sponsorParams.putString("APP_ID", "YOUR_APP_ID");
        sponsorParams.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        if (sponsorId != null)
            sponsorParams.putString("SPONSER_ID", sponsorId);

        mFirebaseAnalytics.logEvent(getString(R.string.page_viewed), params);
        mFirebaseAnalytics.logEvent(getString(R.string.sponsor_viewed), sponsorParams);
    }

    private void initView()
    {
        contactDetailsBox = findViewById(R.id.contact_details_box);
        descriptionBox = findViewById(R.id.description_box);
        webSiteIcon = (ImageView) findViewById(R.id.web_site_icon);
        phoneIcon = (ImageView) findViewById(R.id.phone_icon);
        emailIcon = (ImageView) findViewById(R.id.email_icon);
        contactsDetailsTitle = (TextView) findViewById(R.id.contact_details);
        descriptionTitle = (TextView) findViewById(R.id.description);
        socialBox = findViewById(R.id.socials_box);
        fbView = findViewById(R.id.facebook);
        twView = findViewById(R.id.twitter);
        lnView = findViewById(R.id.in);
        emailBox = findViewById(R.id.email_box);
        phoneBox = findViewById(R.id.phone_box);
        webBox = findViewById(R.id.web_box);
        imageProgressBar = (ProgressBar) findViewById(R.id.image_progress_bar);
        sponsorLogo = (ImageView) findViewById(R.id.sponsor_logo);
        sponsorLogoSmall = (ImageView) findViewById(R.id.sponsor_logo_small);
        // First child of the content frame, which is the root view inflated from
        // activity_event_sponsor; it is later handed to setTypefaceFromTV.
        viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        phone = (TextView) findViewById(R.id.phone);
        email = (TextView) findViewById(R.id.email);
        web = (TextView) findViewById(R.id.web);
        doc_box = (LinearLayout) findViewById(R.id.documents_container);
        docsView = (LinearLayout) findViewById(R.id.docs_items);
        documents = (HCTextView) findViewById(R.id.documents);
        fabScan = (FloatingActionButton) findViewById(R.id.fab_scan);
        descriptionContent = (ExpandableLayout) findViewById(R.id.description_content);
        webView = (WebView) findViewById(R.id.web_view);
        tvShowMore = (HCTextView) findViewById(R.id.tvShowMore);
        transparentView = findViewById(R.id.transparent_view);

        // Runs inside initView so the toolbar field is set before initListener attaches the
        // navigation listener to it.
        initToolbar();
    }

    private void initToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void initListener()
    {
        // The toolbar arrow goes through onBackPressed, so it sets HCApplication.isFromSponsor
        // just as the hardware back key does.
        toolbar.setNavigationOnClickListener(new BackClickListener());
        fabScan.setOnClickListener(this);
        tvShowMore.setOnClickListener(this);
    }

    /**
     * Parsed theme colour, written by applyColourScheme. It stays 0 until the presenter supplies a
     * colour.
     */
    int themeColor;
    private void init()
    {
        // The presenter must exist before parseIntent runs, because parseIntent calls
        // presenter.getData straight away.
        presenter = new EventSponsorActivityPresenter(this);

        parseIntent();

        // getSupportActionBar is non-null here only because initToolbar has already called
        // setSupportActionBar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_white);
        inflater = LayoutInflater.from(this);

        // JavaScript is needed for the script that onPageFinished injects. The name
        // "WebViewResizer" must match window.WebViewResizer in that script, or the height callback
        // never arrives.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebClient());
        webView.addJavascriptInterface(new WebViewResizer(), "WebViewResizer");
    }

    @Override
    public Context getContext()
    {
        // Hands the presenter the application context rather than the activity, so holding it does
        // not keep this activity alive.
        return getApplicationContext();
    }

    @Override
    public void showMediaFile(String filePath)
    {
        // Only closes the progress dialog that a document tap opened.
        dismissDialog();
    }

    @Override
    public void applyColourScheme(final String colour)
    {
        // Runs the colour change through UIThread.post, so the presenter may call this from
        // whatever thread delivers the event data.
        UIThread.getInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                themeColor = CommonUtils.parseColor(colour);

                // Status bar colour and image tint lists need API 21. On older devices only the
                // text colours, toolbar background and scan button tint change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(CommonUtils.getStatusBarColor(themeColor));
                    emailIcon.setImageTintList(CommonUtils.getColorStateList(colour));
                    phoneIcon.setImageTintList(CommonUtils.getColorStateList(colour));
                    webSiteIcon.setImageTintList(CommonUtils.getColorStateList(colour));
                }
                tvShowMore.setTextColor(themeColor);
                documents.setTextColor(themeColor);
                toolbar.setBackgroundColor(themeColor);
                contactsDetailsTitle.setTextColor(themeColor);
                descriptionTitle.setTextColor(themeColor);
                fabScan.setBackgroundTintList(ColorStateList.valueOf(themeColor));
                // The scan button's visibility is decided here from the current event's QR
                // setting, so it is correct only after a colour scheme has been applied.
                if (AppSingleton.getInstance().getCurrentEvent().isQr_scanning())
                    fabScan.setVisibility(View.VISIBLE);
                else
                    fabScan.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Without extras nothing is requested and sponsorId stays null, so onResume will not request
     * anything either.
     */
    private void parseIntent()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            sponsorId = bundle.getString(SPONSOR_ID_KEY);
            // Tags crash reports with the event name and sponsor id before the data load starts.
            CommonUtils.setCrashData(getApplicationContext(), AppSingleton.getInstance().getEventName(), sponsorId, null);
            presenter.getData(sponsorId);
        }
    }

    /**
     * Builds the intent that starts this screen for one sponsor, under the same key that
     * parseIntent reads.
     */
    public static Intent getIntent(Context context, String sponsorId)
    {
        Intent intent = new Intent(context, EventSponsorActivity.class);
        intent.putExtra(SPONSOR_ID_KEY, sponsorId);
        return intent;
    }

    /**
     * Fills every section from one Sponsor and hides the sections that have no data. A null
     * sponsor leaves the screen as it is.
     */
    @Override
    public void setData(final Sponsor sponsor)
    {
        if (sponsor != null)
        {
            UIThread.getInstance().post(new Runnable()
            {
                @Override
                public void run()
                {
                    // A description that is blank after trimming hides the whole description box.
                    if (sponsor != null && sponsor.getDescription() != null && !sponsor.getDescription().trim().isEmpty())
                    {
                        descriptionBox.setVisibility(View.VISIBLE);
                        final String mimeType = "text/html";
                        final String encoding = "UTF-8";
                        String html = "<head><link rel=\"stylesheet\" type=\"text" +
                                "/css\" href=\"style.css\" /></head>" + sponsor.getDescription();

                        webView.loadDataWithBaseURL("file:///android_asset/css/", html, mimeType, encoding, null);
                    } else
                        descriptionBox.setVisibility(View.GONE);
                    initSocialNetworks(sponsor);

                    // A phone or email that is non-null but empty still opens the contact box;
                    // each row below then hides itself when its own value is empty.
                    if (sponsor != null && (sponsor.getMobilePhone() != null || sponsor.getEmailAddress() != null || (sponsor.getWebsiteAddress() != null && !sponsor.getWebsiteAddress().isEmpty())))
                    {
                        contactDetailsBox.setVisibility(View.VISIBLE);

                        if (sponsor.getMobilePhone() != null && !sponsor.getMobilePhone().isEmpty())
                        {
                            // Uri.decode turns percent escapes back into characters, for example
                            // "%2B44" into "+44". Both the shown text and the dial listener get
                            // the decoded value.
                            String mobilePhone = Uri.decode(sponsor.getMobilePhone());
                            phone.setText(mobilePhone);
                            phoneBox.setOnClickListener(new PhoneClickListener(EventSponsorActivity.this, mobilePhone));
                            phoneBox.setVisibility(View.VISIBLE);

                        } else
                            phoneBox.setVisibility(View.GONE);

                        if (sponsor.getEmailAddress() != null && !sponsor.getEmailAddress().isEmpty())
                        {
                            String emailAddress = Uri.decode(sponsor.getEmailAddress());
                            email.setText(emailAddress);
                            emailBox.setVisibility(View.VISIBLE);
                            emailBox.setOnClickListener(new EmailClickListener(EventSponsorActivity.this, emailAddress));

                        } else
                            emailBox.setVisibility(View.GONE);

                        if (sponsor.getWebsiteAddress() != null && !sponsor.getWebsiteAddress().isEmpty())
                        {
                            String webAddress = Uri.decode(sponsor.getWebsiteAddress());
                            web.setText(webAddress);
                            webBox.setOnClickListener(new WebClickListener(EventSponsorActivity.this, webAddress));
                            webBox.setVisibility(View.VISIBLE);

                        } else
                            webBox.setVisibility(View.GONE);
                    } else
                        contactDetailsBox.setVisibility(View.GONE);

                    // The small icon is requested first. Its start callback shows the small logo
                    // and hides the large one until a load finishes.
                    if (sponsor.getIconSmall() != null && !sponsor.getIconSmall().isEmpty())
                        HCApplication.getImageLoader().displayImage(sponsor.getIconSmall(), sponsorLogoSmall, HCApplication.getDisplayImageOption(), new ImageLoadingListener()
                        {
                            @Override
                            public void onLoadingStarted(String imageUri, View view)
                            {
                                sponsorLogoSmall.setVisibility(View.VISIBLE);
                                sponsorLogo.setVisibility(View.GONE);

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                            {
                                sponsorLogoSmall.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                            {
                                imageProgressBar.setVisibility(View.GONE);
                                sponsorLogoSmall.setVisibility(View.VISIBLE);
                                sponsorLogo.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view)
                            {
                                sponsorLogoSmall.setVisibility(View.GONE);
                            }
                        });
                    else
                        sponsorLogoSmall.setVisibility(View.GONE);

                    // Both loads run asynchronously. The small logo's completion hides the large
                    // logo and the large logo's completion hides the small one, so whichever
                    // finishes last decides which logo stays.
                    if (sponsor.getIcon() != null && !sponsor.getIcon().isEmpty())
                        HCApplication.getImageLoader().displayImage(sponsor.getIcon(), sponsorLogo, HCApplication.getDisplayImageOption(), new ImageLoadingListener()
                        {
                            @Override
                            public void onLoadingStarted(String imageUri, View view)
                            {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                            {
                                sponsorLogo.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                            {
                                sponsorLogo.setVisibility(View.VISIBLE);
                                sponsorLogoSmall.setVisibility(View.GONE);
                                imageProgressBar.setVisibility(View.GONE);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view)
                            {
                                sponsorLogo.setVisibility(View.GONE);
                            }
                        });
                    else
                        sponsorLogo.setVisibility(View.GONE);


                    // When neither icon is requested, no loader callback will hide the progress
                    // bar, so it is hidden here instead.
                    if (sponsorLogoSmall.getVisibility() == View.GONE && sponsorLogo.getVisibility() == View.GONE)
                        imageProgressBar.setVisibility(View.GONE);

                    // These checks only hide a social link whose account is null or empty. Links
                    // that have an account keep the visibility that initSocialNetworks gave them.
                    if (sponsor.getFacebookAccount() != null && !sponsor.getFacebookAccount().isEmpty())
                    {
                        fbView.setOnClickListener(new WebClickListener(EventSponsorActivity.this, sponsor.getFacebookAccount()));
                    } else fbView.setVisibility(View.GONE);

                    if (sponsor.getLinkedinAccount() != null && !sponsor.getLinkedinAccount().isEmpty())
                        lnView.setOnClickListener(new WebClickListener(EventSponsorActivity.this, sponsor.getLinkedinAccount()));
                    else lnView.setVisibility(View.GONE);

                    if (sponsor.getTwitterAccount() != null && !sponsor.getTwitterAccount().isEmpty())
                        twView.setOnClickListener(new WebClickListener(EventSponsorActivity.this, sponsor.getTwitterAccount()));
                    else twView.setVisibility(View.GONE);



                }
            });

        }
    }

    /**
     * Hands the list to addDocs through UIThread.post, so the view changes happen there.
     */
    @Override
    public void setDocumentsData(final List<Document> documents)
    {
        UIThread.getInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                addDocs(documents);
            }
        });
    }

    /**
     * Closes any open progress dialog first, so only one loading dialog is shown at a time.
     */
    private void showDialog()
    {
        dismissDialog();
        HCDialogsHelper.showProgressDialog(this,getString(R.string.loading));
    }

    private void dismissDialog()
    {
        // Skips the dismiss once the activity is destroyed, so a late presenter callback does not
        // touch the dialog.
        if (!isDestroyed())
            HCDialogsHelper.dismissProgressDialog();
    }

    /**
     * Rebuilds the document rows from scratch. removeAllViews keeps repeated calls, such as the
     * reload in onResume, from adding the same rows again, and a null or empty list hides the
     * whole container.
     */
    private void addDocs(List<Document> documentsList)
    {
        if (documentsList != null && !documentsList.isEmpty())
        {
            doc_box.setVisibility(View.VISIBLE);
            View v;
            docsView.removeAllViews();
            for (Document document : documentsList)
            {
                v = inflater.inflate(R.layout.doc_item_view, null);
                AgendaSessionDocViewHolder holder = new AgendaSessionDocViewHolder(v);
                holder.setData(document);
                // Each row gets its own listener holding that row's document, so a tap downloads
                // the document that row shows.
                v.setOnClickListener(new DocumentClickListener(document));

                docsView.addView(v);
            }
        } else doc_box.setVisibility(View.GONE);


    }

    /**
     * The social box is hidden only when all three accounts are null. An empty string counts as
     * present for the box but hides its own icon.
     */
    private void initSocialNetworks(Sponsor sponsor)
    {
        if (sponsor.getFacebookAccount() == null && sponsor.getTwitterAccount() == null && sponsor.getLinkedinAccount() == null)
            socialBox.setVisibility(View.GONE);
        else {
            socialBox.setVisibility(View.VISIBLE);
            if (sponsor.getFacebookAccount() != null && !sponsor.getFacebookAccount().isEmpty()) {
                fbView.setVisibility(View.VISIBLE);
                fbView.setOnClickListener(new WebClickListener(EventSponsorActivity.this, sponsor.getFacebookAccount()));
            } else fbView.setVisibility(View.GONE);

            if (sponsor.getTwitterAccount() != null && !sponsor.getTwitterAccount().isEmpty()) {
                twView.setVisibility(View.VISIBLE);
                twView.setOnClickListener(new WebClickListener(EventSponsorActivity.this, sponsor.getTwitterAccount()));
            } else twView.setVisibility(View.GONE);

            if (sponsor.getLinkedinAccount() != null && !sponsor.getLinkedinAccount().isEmpty()) {
                lnView.setVisibility(View.VISIBLE);
                lnView.setOnClickListener(new WebClickListener(EventSponsorActivity.this, sponsor.getLinkedinAccount()));
            } else lnView.setVisibility(View.GONE);
        }
    }



    /**
     * Sends toolbar navigation taps to onBackPressed.
     */
    private class BackClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            onBackPressed();
        }
    }

    /**
     * Handles the two views registered in initListener: the show-more link and the scan button.
     */
    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
            case R.id.tvShowMore:
                // Expands only from the collapsed state. Hiding the link and overlay afterwards
                // means it cannot be tapped a second time.
                if (descriptionContent.isCollapsed())
                {
                    descriptionContent.expand(true);
                    transparentView.setVisibility(View.GONE);
                    tvShowMore.setVisibility(View.GONE);
                }
                break;
            case R.id.fab_scan:

                // Opens the scanner with autofocus on and flash off. Its result comes back to
                // onActivityResult under RC_BARCODE_CAPTURE.
                intent = new Intent(getApplicationContext(), QRCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                intent.putExtra("FromScavenger", false);

                startActivityForResult(intent, RC_BARCODE_CAPTURE);
                break;
        }
    }

    // Receives the rendered description height from the page script and shrinks the collapsed view for short texts.
    private class WebViewResizer
    {
        /**
         * Called from the script in onPageFinished with the body's offsetHeight as text. Only
         * values from 0 to 79 change anything: 0 hides the description box, and for example 50
         * sets the collapse height to dpToPx(50) and hides the show-more link and overlay. Values
         * of 80 and above leave the collapsed layout as it is. Integer.parseInt throws
         * NumberFormatException on text that is not an integer.
         */
        @JavascriptInterface
        public void processHeight(final String height)
        {
            Log.e(TAG, "processHeight: " + height);

            if(Integer.parseInt(height) >= 0 && Integer.parseInt(height) <= 79)
            {
                // JavaScript interface methods run on a WebView background thread, so the view
                // changes are posted rather than done here.
                UIThread.getInstance().post(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        if (Integer.parseInt(height) == 0)
                        {
                            descriptionBox.setVisibility(View.GONE);
                        } else
                        {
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
     * Sets the static HCApplication.isFromSponsor flag before finishing; the code that reads it
     * lives elsewhere.
     */
    @Override
    public void onBackPressed()
    {
        HCApplication.isFromSponsor = true;
        finish();
    }



    /**
     * Releases the presenter whenever the screen leaves the foreground; onResume then requests the
     * sponsor data again.
     */
    @Override
    protected void onPause()
    {
        presenter.release();
        super.onPause();
    }

    /**
     * Requests data again on each resume, provided parseIntent found a non-empty sponsor id.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (sponsorId != null && !sponsorId.isEmpty())
            presenter.getData(sponsorId);
    }

    /**
     * Closes the progress dialog opened by the document tap, then opens the downloaded file in the
     * PDF viewer.
     */
    @Override
    public void showPdfFile(String filename)
    {
        dismissDialog();
        startActivity(PDFViewerActivity.getIntent(this, filename));
    }

    /**
     * The three poll callbacks forward their maps unchanged to the inherited notifyPoll methods.
     */
    @Override
    public void notifyPollQuestionsOfView(HashMap<String, PollQuestion> pollQuestionHashMap)
    {
        notifyPollQuestions(pollQuestionHashMap);
    }

    @Override
    public void notifyPollAnswersOfView(HashMap<String, PollAnswer> pollAnswerHashMap)
    {
        notifyPollAnswers(pollAnswerHashMap);
    }

    @Override
    public void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> pollVotesMap)
    {
        notifyPollVotes(pollVotesMap);
    }

    /**
     * Handles taps on links inside the description and, once the page has loaded, measures its
     * height.
     */
    private class CustomWebClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean returned;
            // Links ending in .png, .jpeg or .jpg open the full-screen image viewer. The match is
            // case-sensitive, so ".PNG" goes to ACTION_VIEW instead. Returning true keeps the
            // WebView itself from navigating away.
            if (url.endsWith(".png")||url.endsWith(".jpeg")||url.endsWith(".jpg"))
            {
                startActivity(FullImageViewerActivity.getIntent(getApplicationContext(), url, false));
                returned = true;
            }
            else if (url != null)
            {
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                catch (ActivityNotFoundException e)
                {
                    // Thrown when no installed app can open the link; the tap then does nothing
                    // and the description stays shown.
                    e.printStackTrace();
                }
                returned = true;
            }
            else returned = false;

            return returned;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            // Passes the rendered body height to WebViewResizer.processHeight. This works only
            // because init enabled JavaScript and registered the interface under that name.
            webView.loadUrl("javascript:window.WebViewResizer.processHeight(document.querySelector('body').offsetHeight);");
        }
    }

    /**
     * Holds one row's document until that row is tapped.
     */
    private class DocumentClickListener implements View.OnClickListener
    {
        private final Document doc;
        public DocumentClickListener(Document doc)
        {
            this.doc = doc;
        }
        @Override
        public void onClick(View v)
        {
            // Stores the document in the activity field so the asynchronous permission result can
            // reach it.
            document = doc;
            // The dialog opened here is closed by showPdfFile or showMediaFile once the presenter
            // has the file.
            showDialog();
            checkPermission(document);
        }
    }
    /**
     * Request code for the storage prompt, matched in onRequestPermissionsResult.
     */
    private final static int MY_REQUEST_CODE = 111;

    /**
     * Below API 23, permissions are granted at install, so the download starts at once. From API
     * 23, only the missing permissions are requested: with read granted and write missing, the
     * array holds only WRITE_EXTERNAL_STORAGE.
     */
    private void checkPermission(Document document)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                presenter.downloadDocument(document);
            }
            else
            {
                ArrayList<String> permissionArgsAL = new ArrayList<>();
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    permissionArgsAL.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    permissionArgsAL.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Copies the list into the String array that requestPermissions takes, keeping the
                // order of the checks above.
                String[] permissionArgs = new String[permissionArgsAL.size()];
                Iterator it = permissionArgsAL.iterator();
                for (int i = 0; it.hasNext();)
                    permissionArgs[i++] = (String)it.next();
                requestPermissions(permissionArgs, MY_REQUEST_CODE);
            }
        }
        else
            presenter.downloadDocument(document);

    }

    /**
     * An empty grantResults array, which happens when the prompt is interrupted, counts as denied,
     * and so does any single denial. A denial opens a dialog whose Retry runs checkPermission
     * again for the stored document and whose Exit closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == MY_REQUEST_CODE)
        {
            boolean granted = grantResults.length > 0;
            if (grantResults.length > 0)
            {
                for (int gr = 0; gr < grantResults.length; gr++)
                    if (grantResults[gr] == PackageManager.PERMISSION_DENIED)
                    {
                        granted = false;
                        break;
                    }
            }
            if (granted)
                presenter.downloadDocument(document);
            else
            {
                AlertDialog.Builder dialod = new AlertDialog.Builder(this);
                dialod.setMessage(getResources().getString(R.string.app_name)+" "+getString(R.string.required_special_permission));
                dialod.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        checkPermission(document);
                    }
                });
                dialod.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialod.show();
            }
        }
    }

    /**
     * Handles only the scanner's result and ignores a cancelled scan or any other request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_BARCODE_CAPTURE)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    // Reads the Barcode parcelable that the scanner puts under the "Barcode"
                    // extra.
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    String barcodeValue = barcode.displayValue;
                    Log.d(TAG, "onActivityResult: " + barcodeValue);
                    if (barcodeValue != null) {

                        try {
                            // The barcode text is parsed as JSON, and optString returns "" for a
                            // missing key. {"sponsor_id":"s1"} takes the sponsor branch, while
                            // {"exhibitor_id":"e1","sponsor_id":"s1"} takes the exhibitor branch
                            // because the exhibitor id is present. Text that is not JSON only logs
                            // a JSONException.
                            JSONObject jsnbBarcode = new JSONObject(barcodeValue);
                            String exhibitor_id = jsnbBarcode.optString("exhibitor_id");
                            String sponsor_id = jsnbBarcode.optString("sponsor_id");

                            // Uses the profile's user id and falls back to the one stored in
                            // AuthPreferences when the profile has none.
                            String userId = AppSingleton.getInstance().getProfile().getUserId();
                            if (userId == null)
                                userId = new AuthPreferences(getApplicationContext()).getUserId();

                            if ((exhibitor_id.isEmpty() || exhibitor_id == null) && !sponsor_id.isEmpty()) {
                                // A sponsor already in HCApplication.mySponsorIds is not sent
                                // again. A null id set leads to the same "already scanned" toast.
                                if (HCApplication.mySponsorIds != null && !HCApplication.mySponsorIds.contains(sponsor_id)) {
                                    // Records the scan through FireBaseManager and shows a success
                                    // toast or a general error toast. This code does not add the
                                    // id to mySponsorIds.
                                    FireBaseManager.getInstance().SponserScanned(userId, sponsor_id, new FireBaseManager.OnCompletionListener() {
                                        @Override
                                        public void onComplete() {

                                            Log.e(TAG, "onComplete: ");
                                            Toast.makeText(getApplicationContext(),
                                                    getString(R.string.sponsor_exhibitor_scanned_successfully), Toast.LENGTH_SHORT)
                                                    .show();

                                        }

                                        @Override
                                        public void onError(String code, String erroMessage) {
                                            Log.e(TAG, "onError: " + erroMessage);
                                            Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.sponsor_exhibitor_already_scanned),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } else if (!exhibitor_id.isEmpty()) {
                                // The same check and recording as the sponsor branch, using
                                // HCApplication.myExhibitorIds and ExhibitorScanned.
                                if (HCApplication.myExhibitorIds != null && !HCApplication.myExhibitorIds.contains(exhibitor_id)) {
                                    FireBaseManager.getInstance().ExhibitorScanned(userId, exhibitor_id, new FireBaseManager.OnCompletionListener() {
                                        @Override
                                        public void onComplete() {
                                            Toast.makeText(getApplicationContext(),
                                                    getString(R.string.sponsor_exhibitor_scanned_successfully), Toast.LENGTH_SHORT)
                                                    .show();
                                        }

                                        @Override
                                        public void onError(String code, String erroMessage) {
                                            Log.e(TAG, "onError: " + erroMessage);
                                            Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.sponsor_exhibitor_already_scanned),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                else
                {
                    // Reached when the scanner returned RESULT_OK but no intent data, so there is
                    // no barcode to read.
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            }
        }
    }
}

/*
 * Shows one indoor map's file inside a WebView, for a map id passed in the launching intent.
 * onCreate logs a page view, binds the views, sets up the toolbar and WebView, then reads the id
 * and asks the presenter for data. The presenter answers through applyColourScheme and
 * showPdfFile, both posted to the UI thread; the file address is wrapped in an online document
 * viewer address and loaded, and a WebViewClient shows the progress bar while pages load. Poll
 * notifications received as this view are forwarded to the inherited notifyPoll methods, and
 * onPause releases the presenter.
 */
package com.selnovo.activities.events;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.models.db.IndoorMap;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.presenters.impl.EventIndoorMapsDetailsPresenter;
import com.selnovo.presenters.interfaces.IEventIndoorMapsDetailsPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventIndoorMapsDetailsView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class EventIndoorMapsDetailsActivity extends AppBaseActivity implements IEventIndoorMapsDetailsView {

    /**
     * Extra key shared by the static getIntent factory and parseIntent.
     */
    private static final String INDOOR_MAP_ID = "INDOOR_MAP_ID";
    /**
     * Built with this activity before onCreate; its only data request comes from parseIntent at
     * the end of onCreate.
     */
    private IEventIndoorMapsDetailsPresenter presenter = new EventIndoorMapsDetailsPresenter(this);
    private WebView webview;
    private Toolbar toolbar;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the page view before the layout is inflated, as it touches no views.
        registerAnalytics();
        setContentView(R.layout.event_indoor_maps_details_activity);
        initViews();
        init();
    }

    private void registerAnalytics() {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        mixpanel.track(getString(R.string.page_viewed));
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("APP_ID", "YOUR_APP_ID");
        bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        mFirebaseAnalytics.logEvent(getString(R.string.page_viewed), bundle);
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        webview = (WebView) findViewById(R.id.web_view);
    }

    private void init() {
        initToolbar();
        WebSettings webSettings = webview.getSettings();
        // JavaScript is switched on for every page this WebView loads, including the viewer page.
        webSettings.setJavaScriptEnabled(true);
        // Set before parseIntent so the progress bar callbacks are in place before any address can
        // load.
        webview.setWebViewClient(new CustomWebViewClient());
        parseIntent();
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.details));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new NavigationIconClickListener());
    }

    @Override
    public void applyColourScheme(final String colour) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Only the toolbar background and the status bar are tinted; the toolbar title
                // keeps the colour the layout gives it.
                int color = CommonUtils.parseColor(colour);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(CommonUtils.getStatusBarColor(color));
                }
                toolbar.setBackgroundColor(color);
            }
        });
    }

    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        // Without extras no map id is read and no data is requested, so the WebView stays empty.
        if (bundle != null) {
            String mapId = bundle.getString(INDOOR_MAP_ID);
            // Records the event name and map id through CommonUtils.setCrashData before the data
            // request.
            CommonUtils.setCrashData(getApplicationContext(), AppSingleton.getInstance().getEventName(), mapId, null);
            presenter.getData(mapId);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Static overload with extra parameters; the getIntent() call in parseIntent still reaches the
     * inherited instance method that returns the launching intent.
     */
    public static Intent getIntent(Context context, String mapId) {
        Intent intent = new Intent(context, EventIndoorMapsDetailsActivity.class);
        intent.putExtra(INDOOR_MAP_ID, mapId);
        return intent;
    }

    @Override
    public void showPdfFile(final IndoorMap indoorMap) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A null map, or a null or empty file address, leaves the WebView as it was.
                if (indoorMap != null) {
                    String url = indoorMap.getFileUrl();
                    if (url != null && !url.isEmpty()) {
                        // The file address is encoded and appended as the viewer's url parameter.
                        String pdfUrl = "https://docs.google.com/viewer?url=" + Uri.encode(url);
                        // For a file address of a b/c.pdf, Uri.encode yields a%20b%2Fc.pdf, so the
                        // viewer receives the whole address as one query value.
                        webview.loadUrl(pdfUrl);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Released on every pause and not rebuilt; the single data request in onCreate is not
        // repeated on resume.
        presenter.release();
        super.onPause();
    }

    @Override
    public void notifyPollQuestionsOfView(HashMap<String, PollQuestion> map) {
        // Forwarded unchanged to the inherited notifyPollQuestions; the two methods below do the
        // same for answers and votes.
        notifyPollQuestions(map);
    }

    @Override
    public void notifyPollAnswersOfView(HashMap<String, PollAnswer> answerHashMap) {
        notifyPollAnswers(answerHashMap);
    }

    @Override
    public void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> voteHashMap) {
        notifyPollVotes(voteHashMap);
    }

    /**
     * Toggles the progress bar: visible when a page starts, hidden when it finishes or when an
     * error is reported.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Hides the bar on a reported load error so it does not stay visible over a page that
            // failed.
            progressBar.setVisibility(View.GONE);
        }
    }

    private class NavigationIconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }
}

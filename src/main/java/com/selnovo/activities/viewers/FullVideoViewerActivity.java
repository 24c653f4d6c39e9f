/*
 * Plays a Vimeo video full screen in a WebView that loads Vimeo's player page with autoplay on,
 * under an optional title and a close button. getIntent puts the video id and title into the
 * intent as extras, and onCreate reads them back from there. While the page loads, the
 * WebViewClient shows the progress bar and hides it once the page has finished. onPause, onResume
 * and onDestroy pass the activity's lifecycle on to the WebView.
 */
package com.selnovo.activities.viewers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;

/**
 * Plays a Vimeo video, given by its id, in Vimeo's web player over the whole screen, with the
 * video title above it.
 */
public class FullVideoViewerActivity extends AppBaseActivity {

    /**
     * Extra keys that getIntent writes and onCreate reads.
     */
    public static final String VIDEO_ID = "videoId";
    public static final String TITLE = "title";
    private static final String VIMEO_PLAYER_URL = "https://player.vimeo.com/video/";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_video_viewer);
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        TextView title = (TextView) findViewById(R.id.title);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String videoTitle = getIntent().getStringExtra(TITLE);
        // A null or empty title sets the header to GONE, so it takes no room above the player.
        if (videoTitle != null && !videoTitle.isEmpty()) {
            title.setText(videoTitle);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        WebSettings settings = webView.getSettings();
        // The player page needs JavaScript, and lifting the gesture requirement lets "?autoplay=1"
        // start the video without a tap.
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, links open inside this view rather than in a browser, and its
        // callbacks drive the progress bar.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        String videoId = getIntent().getStringExtra(VIDEO_ID);
        // A missing or empty id loads nothing, so the web view stays blank; id "12345" loads
        // VIMEO_PLAYER_URL + "12345?autoplay=1".
        if (videoId != null && !videoId.isEmpty()) {
            webView.loadUrl(VIMEO_PLAYER_URL + videoId + "?autoplay=1");
        }
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity's own pause, and onResume reverses this in
        // the opposite order.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Frees the web view before the activity is torn down; it must not be used after this
        // call.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Callers pass the Vimeo video id and the title to show.
     */
    public static Intent getIntent(Context context, String vimeoId, String title) {
        Intent intent = new Intent(context, FullVideoViewerActivity.class);
        intent.putExtra(VIDEO_ID, vimeoId);
        intent.putExtra(TITLE, title);
        // An application or service context can only start an activity in a new task, so the flag
        // is added when the context is not an Activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}

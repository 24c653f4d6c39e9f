/*
 * Shows a web page inside a themed dialog. onCreate inflates the layout, looks up the views, tints
 * the status bar and then configures and loads the WebView. A spinner-style indeterminate drawable
 * on the progress bar is shown while a page loads and hidden when loading finishes or an error is
 * reported. The URL and colour scheme are fixed at construction and read once during onCreate, and
 * the close icon dismisses the dialog.
 */
package com.selnovo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.selnovo.R;
import com.selnovo.utils.CommonUtils;

/**
 * Dialog for showing a web page inside itself
 */
public class PolicyDialog extends Dialog {
    /**
     * The view fields are filled by initViews, so they stay null until onCreate has run.
     */
    WebView webView;
    ImageView closeIcon;
    private ProgressBar progressBar;
    String colourScheme;
    String url;

    /**
     * Only stores the colour hex string and the URL; nothing is loaded until the dialog is shown
     * and onCreate runs.
     */
    public PolicyDialog(@NonNull Context context, String colorScheme, String url) {
        super(context, R.style.AlertDialogTheme);
        this.colourScheme = colorScheme;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.policy_dialog);

        // initViews must come before init, because init uses webView and progressBar and would
        // fail on null views otherwise.
        initViews();
        setStatusBarColor();
        init();
    }

    private void init() {
        //creating double bounce indeterminate state drawable
        DoubleBounce doubleBounce = new DoubleBounce();
        // Gives the drawable a 100 by 100 pixel square to draw in.
        doubleBounce.setBounds(0, 0, 100, 100);
        doubleBounce.setColor(Color.DKGRAY);
        progressBar.setIndeterminateDrawable(doubleBounce);

        //enabling JavaScript in the WebView
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps navigation inside this WebView, and its callbacks drive
        // the progress bar: visible on page start, gone on finish or error.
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

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is only called by the platform on API 23 and later; on older
                // devices only onPageFinished hides the bar.
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
            }
        });
        // Loading happens after the client is attached, so the first onPageStarted already reaches
        // the progress bar.
        webView.loadUrl(url);
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webView);
        closeIcon = (ImageView) findViewById(R.id.ivClose);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        closeIcon.setOnClickListener(new CloseDialog());
    }

    private void setStatusBarColor() {
        // A null or empty scheme leaves the theme's status bar colour and skips parsing.
        if (colourScheme == null || colourScheme.isEmpty()) {
            return;
        }

        int colorInt = CommonUtils.parseColor(colourScheme);
        // Window.setStatusBarColor exists only from Lollipop on; the system-bar flag is needed for
        // it to take effect, and a translucent status flag would override it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(CommonUtils.getStatusBarColor(colorInt));
        }
    }

    private class CloseDialog implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}

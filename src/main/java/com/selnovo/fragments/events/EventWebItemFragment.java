/*
 * Shows one event page as web content in a WebView, with an optional floating button that scans a
 * QR code into the page. onResume asks the presenter for the page's content by id, and the
 * presenter answers through loadHTML with a URL and a QR flag. loadHTML records the flag and the
 * URL's host, replaces the "[[email]]" marker with the stored user email, and loads the URL on the
 * UI thread. The WebViewClient drives the progress bar and the button, calls the page's JavaScript
 * init function once, and routes every link: PDFs go to an external viewer, and other links load
 * in place. A scan result comes back through onActivityResult and is passed to the page's
 * processQrCode function.
 */
package com.selnovo.fragments.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.google.android.gms.vision.barcode.Barcode;
import com.selnovo.R;
import com.selnovo.dialogs.ErrorDialog;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.models.db.Page;
import com.selnovo.models.net.Profile;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.EventWebItemPresenter;
import com.selnovo.presenters.interfaces.IEventWebItemPresenter;
import com.selnovo.qrscanner.QRCaptureActivity;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventFragment;
import com.selnovo.views.IEventWebItemView;

import java.util.List;

public class EventWebItemFragment extends Fragment implements IEventFragment,
        IEventWebItemView {
    private static final String TAG = "EventWebItemFragment";
    private IEventMainControllerListener callback;
    private IEventWebItemPresenter presenter;
    private WebView webView;
    private ProgressBar progressBar;
    private FloatingActionButton fabQRCode;
    private Page page;
    /**
     * Set by loadHTML and read in onPageFinished, so the button follows the flag from the most
     * recent load.
     */
    private boolean isQRCode = false;
    private AuthPreferences pref;
    /**
     * Host of the last URL given to loadHTML; isPageHost compares link hosts against it to decide
     * whether the email may be inserted.
     */
    private String pageHost;
    /**
     * Makes the JavaScript init call run only once per fragment instance, on the first finished
     * page load where the profile and event are available.
     */
    boolean jsInitialized;

    public EventWebItemFragment() {
        presenter = new EventWebItemPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Page is re-read from the arguments because fields set in newInstance do not survive
        // recreation.
        page = (Page) getArguments().getSerializable("page");
        return inflater.inflate(R.layout.event_web_view_activity, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
    }


    private void initViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        DoubleBounce doubleBounce = new DoubleBounce();
        doubleBounce.setBounds(0, 0, 100, 100);
        doubleBounce.setColor(Color.DKGRAY);
        progressBar.setIndeterminateDrawable(doubleBounce);
        pref = new AuthPreferences(getActivity());
        webView = (WebView) view.findViewById(R.id.web_view);
        fabQRCode = (FloatingActionButton) view.findViewById(R.id.fab_qr_code);
        fabQRCode.setOnClickListener(new QRCodeClickListener());
        // JavaScript must be on for the "javascript:" URLs used for init and processQrCode to run.
        webView.getSettings().setJavaScriptEnabled(true);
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
                // Visibility is settled only after a page finishes, so the button stays in its
                // layout state while loading.
                if (isQRCode) {
                    fabQRCode.setVisibility(View.VISIBLE);
                } else {
                    fabQRCode.setVisibility(View.GONE);
                }

                // If the profile or current event is missing, the exception is thrown before
                // jsInitialized is set, so init is tried again on the next finished page.
                try {
                    Profile mProfile = AppSingleton.getInstance().getProfile();
                    String eventId = AppSingleton.getInstance().getCurrentEvent().getEventId();
                    String userId = mProfile.getUserId();
                    if(!jsInitialized){
                        jsInitialized = true;
                        // The app id, event id and user id are passed as single-quoted JavaScript
                        // string arguments.
                        webView.loadUrl("javascript:init('YOUR_APP_ID','" + eventId + "','"
                                + userId + "')");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
            }

            // Always returns true, so the WebView never navigates on its own: each URL is either
            // handed to another app or loaded explicitly here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "loadHTML() called with: url = [" + url + "]");
                // Any URL containing ".pdf" anywhere, not only at the end, goes to an external
                // viewer.
                if (url != null && url.contains(".pdf")) {
                    if (getActivity() != null) {
                        PackageManager pm = getActivity().getPackageManager();
                        Intent pdf = new Intent(Intent.ACTION_VIEW);
                        pdf.setType("application/pdf");
                        // A non-empty list of activities for the "application/pdf" type means a
                        // viewer is installed.
                        List<ResolveInfo> activityList = pm.queryIntentActivities(pdf, PackageManager.MATCH_DEFAULT_ONLY);
                        if (activityList.size() > 0) //User has pdf readers
                        {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(url), "application/pdf");
                            try {
                                view.getContext().startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("Exception", String.valueOf(e.getMessage()));
                            }
                        } else//no pdf reader in user device
                        {
                            // With no viewer, a dialog that cannot be dismissed by tapping outside
                            // offers to open the store listing of a PDF viewer through a "market:"
                            // URI.
                            final ErrorDialog dialog = new ErrorDialog(getActivity(), getString(R.string.alret), getString(R.string.app_not_found));
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOkClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id="
                                                    + "com.google.android.apps.pdfviewer")));
                                }
                            });
                            dialog.show();

                        }
                    }
                } else if (url.contains("[[email]]") && pref.getUserEmail() != null && isPageHost(url)) {
                    webView.loadUrl(url.replace("[[email]]", pref.getUserEmail()));
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the page content on every resume; the result arrives through loadHTML.
        if (page != null && presenter != null) {
            presenter.getData(page.getId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The presenter is released only in onDestroy, so results can still arrive while the fragment
     * is paused.
     */
    @Override
    public void onDestroy() {
        presenter.release();
        super.onDestroy();
    }

    public static EventWebItemFragment newInstance(IEventMainControllerListener callback, Page page) {
        EventWebItemFragment fragment = new EventWebItemFragment();
        fragment.page = page;
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle(Context context) {
        // A fixed title string, unlike other fragments that read theirs from resources.
        return "WebPages";
    }

    /**
     * Replaces the spinner drawable with one in the scheme colour and tints the QR button when it
     * exists.
     */
    @Override
    public void applyColorScheme(String scheme) {
        DoubleBounce doubleBounce = new DoubleBounce();
        doubleBounce.setBounds(0, 0, 100, 100);
        doubleBounce.setColor(CommonUtils.parseColor(scheme));
        progressBar.setIndeterminateDrawable(doubleBounce);
        if (fabQRCode != null) {
            fabQRCode.setBackgroundTintList(CommonUtils.getColorStateList(scheme));
        }
    }

    @Override
    public void loadHTML(final String url, boolean isQRCode) {
        Log.e(TAG, "loadHTML: url" + url + " : QR Code : " + isQRCode);
        this.isQRCode = isQRCode;
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (url != null && !url.isEmpty()) {
                    // The host is recorded before loading so link checks in
                    // shouldOverrideUrlLoading compare against this page.
                    pageHost = Uri.parse(url).getHost();
                    if (url.contains("[[email]]") && pref.getUserEmail() != null) {
                        webView.loadUrl(url.replace("[[email]]", pref.getUserEmail()));
                    } else {
                        webView.loadUrl(url);
                    }
                }
            }
        });
    }


    private class QRCodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startScanQRcode();

        }
    }

    /**
     * Request code that identifies the scanner's result in onActivityResult.
     */
    private static final int RC_BARCODE_CAPTURE = 0x0200;

    private void startScanQRcode() {
        // launch barcode activity.
        Intent intent = new Intent(getActivity(), QRCaptureActivity.class);
        // Options read by QRCaptureActivity when it starts.
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("FromScavenger", true);
        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

    /**
     * Returns false when the link has no host or before any page has set pageHost; the host
     * comparison ignores case.
     */
    private boolean isPageHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(pageHost);
    }

    // Escapes a value so it stays inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // Backslashes are escaped first so the ones added in front of quotes are not doubled
        // again; for example, a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner's request code is handled; a cancelled or failed scan is ignored
        // without logging.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    String barcodeString = barcode.displayValue;
                    Log.d(TAG, "onActivityResult: " + barcodeString);
                    if (barcodeString != null && !TextUtils.isEmpty(barcodeString)) {
                        Profile profile = AppSingleton.getInstance().getProfile();
                        String eventId = AppSingleton.getInstance().getCurrentEvent().getEventId();
                        String userId = profile.getUserId();
                        // The scanned text is escaped so a quote inside it cannot end the
                        // JavaScript string literal early.
                        webView.loadUrl("javascript:processQrCode('YOUR_APP_ID','" + eventId + "','"
                                + userId + "','" + escapeJs(barcodeString) + "')");

                    } else {
                        Log.d(TAG, "No barcode captured, get blank data ");
                    }
                } else {
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Shows one induction section's web page and, when the page signals completion, writes a completed
 * flag to Firebase for this attendee, module and section, then returns to the previous screen. The
 * URL, module name and section name come from the fragment arguments. onViewCreated runs
 * initViews, initListener and init in that order, because init uses the WebView that initViews
 * finds. After each page load, the page's own JavaScript init function receives the current event
 * id and user id.
 */
package com.selnovo.fragments.events.induction;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selnovo.R;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.net.Profile;
import com.selnovo.singletons.AppSingleton;

/**
 * Shows one induction section in a WebView and marks that section completed once the page
 * navigates to a URL starting with "selnovo".
 */
public class EventInductionDetailFragment extends Fragment {
    private WebView webView;
    private String url;
    private String moduleName;
    private String sectionName;
    /**
     * Node for this attendee's section, built in init. Only its "completed" child is written, from
     * the WebView client.
     */
    private DatabaseReference updationEndPoint;
    private ValueEventListener updationValueEventListener;

    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All three keys must be in the arguments bundle, because getArguments() is null when none
        // was set. The module and section names later become Firebase path keys.
        url = getArguments().getString("URL");
        moduleName = getArguments().getString("Module Name");
        sectionName = getArguments().getString("Section Name");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_event_induction_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initListener();
        init();
    }

    public void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.webView);
    }

    public void initListener() {

    }

    public void init() {
        // JavaScript must be on because onPageFinished calls a function that the loaded page
        // defines.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        final Profile profile = AppSingleton.getInstance().getProfile();
        final Event event = AppSingleton.getInstance().getCurrentEvent();
        // The path is
        // public/events_data/{eventId}/attendees_induction/{userId}/{module}/sections/{section}.
        // AppSingleton must already hold both a profile and a current event; otherwise getEventId
        // or getUserId throws here.
        updationEndPoint = FireBaseManager.currentAppFirebase.child("public").child("events_data")
                .child(event.getEventId()).child("attendees_induction").child(profile.getUserId())
                .child(moduleName).child("sections").child(sectionName);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("Url", url);
                // The page signals completion by navigating to the app's own scheme
                if (url.startsWith("selnovo")) {
                    updationEndPoint.child("completed").getRef().setValue(true);
                    getActivity().onBackPressed();
                }
                // The method returns true for every URL, so the WebView never follows a navigation
                // itself. A URL with the "selnovo" prefix triggers completion, and any other URL
                // is only logged.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                FirebaseInstanceId.getInstance().getToken();
                // For event "e1" and user "u7" this produces init('e1', 'u7');. It runs after
                // every finished load, not only the first.
                String funcCall = "init('" + event.getEventId() + "', '" + profile.getUserId() + "');";
                webView.evaluateJavascript(funcCall, null);
            }

        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

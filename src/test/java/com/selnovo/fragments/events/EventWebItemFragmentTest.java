/*
 * Tests a web-view page. The page's URL template has its [[email]] token replaced with the
 * signed-in email before it loads. When loading finishes, an init function is called with the app,
 * event and attendee ids. With qr_scanner set, a scan button appears, and a scanned value is
 * passed to processQrCode with its single quotes escaped.
 */
package com.selnovo.fragments.events;

import android.view.View;
import android.webkit.WebView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.qrscanner.QRCaptureActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;


import static com.selnovo.fragments.events.Exhibitor.ExhibitorFragmentTest.E;
import static com.selnovo.AppRig.map;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventWebItemFragmentTest {
    /**
     * Reference to this event's data, set in setUp before any test writes under it.
     */
    private DatabaseReference event;

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
        event = FirebaseDatabase.getInstance().getReference().child(E);
    }


    private WebView openPortal() throws Exception {
        EventMainActivity main = AppRig.openEventPage("alex.morgan@example.com", "summit2030", "Portal");
        final WebView web = main.findViewById(R.id.web_view);
        // The wait's condition is the last loaded URL itself, so openPortal returns once any URL
        // has loaded.
        AppRig.waitFor(() -> shadowOf(web).getLastLoadedUrl());
        return web;
    }

    @Test
    public void loadsThePageForTheUserAndScansIntoIt() throws Exception {
        event.child("webviews/wv_portal").setValue(map("page_id", "p_portal",
                "url", "https://portal.example/app?email=[[email]]", "qr_scanner", true));
        WebView web = openPortal();
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://portal.example/app?email=alex.morgan@example.com", shadow.getLastLoadedUrl());

        // onPageFinished is called by hand, since no page actually runs in the test. The init call
        // it triggers becomes the last loaded URL.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals("javascript:init('YOUR_APP_ID','summit2030','user_alex')", shadow.getLastLoadedUrl());
        View scan = ((View) web.getParent()).findViewById(R.id.fab_qr_code);
        assertEquals(View.VISIBLE, scan.getVisibility());

        scan.performClick();
        // The scan helper is given the activity that hosts the web view, so the capture result
        // goes back to it.
        QRCaptureActivityTest.scan((android.app.Activity) web.getContext(), "TICKET-42 'VIP'");
        // Each single quote in the scanned text comes back backslash-escaped, so it does not end
        // the JavaScript string literal early.
        assertEquals("javascript:processQrCode('YOUR_APP_ID','summit2030','user_alex','TICKET-42 \\'VIP\\'')",
                shadow.getLastLoadedUrl());
    }
}

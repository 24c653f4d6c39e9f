/*
 * Robolectric tests that build the splash screen through its full lifecycle and then check which
 * screen it starts next. That decision depends on asynchronous work, so the result is polled
 * through AppRig.waitFor. Before each test, AppRig.setUp returns the fake API server. The tests
 * keep it so they can shorten token lifetimes and count the requests the app made. The cases are
 * no stored sign-in, a stored sign-in, a single-event app config, an expired token and no network.
 */
package com.selnovo.activities.app;

import android.content.Intent;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.preferences.AuthPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import example.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSplashActivityTest {

    @Before
    public void setUp() throws Exception {
        // Kept in a field so a test can change the token lifetime and later inspect the requests
        // the splash screen sent.
        server = AppRig.setUp();
    }

    @Test
    public void withoutCredentialsGoesToEmailSignIn() throws Exception {
        Robolectric.buildActivity(AppSplashActivity.class).setup();
        assertEquals(AppLoginEmailActivity.class.getName(), nextScreen());
    }

    private ApiServer server;

    private String nextScreen() throws Exception {
        // Polls until the application's shadow reports a started activity, then returns its class
        // name. getNextStartedActivity removes the intent it returns, so each call reports a later
        // start.
        return AppRig.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                .getComponent().getClassName();
    }

    @Test
    public void storedSessionGoesToTheEventList() throws Exception {
        AppRig.storeSignIn("alex.morgan@example.com");
        Robolectric.buildActivity(AppSplashActivity.class).setup();
        assertEquals(AppMainEventsActivity.class.getName(), nextScreen());
    }

    @Test
    public void singleEventConfigOpensTheEvent() throws Exception {
        // The app config is written before the sign-in is stored. idle() lets the write settle
        // before the splash screen reads it.
        FirebaseDatabase.getInstance().getReference().child("apps/X97KD1NJGR/config/type").setValue("SINGLE");
        AppRig.idle();
        AppRig.storeSignIn("alex.morgan@example.com");
        Robolectric.buildActivity(AppSplashActivity.class).setup();
        assertEquals(EventMainActivity.class.getName(), nextScreen());
    }

    @Test
    public void expiredTokenLogsOutToSignIn() throws Exception {
        // A lifetime of -60 seconds means the token issued during storeSignIn is already expired.
        // The finally block restores 30 days (30 * 24 * 3600 = 2,592,000 seconds), even when
        // storeSignIn throws, so later sign-ins get a valid token.
        server.setTokenLifetimeSeconds(-60);
        try {
            AppRig.storeSignIn("alex.morgan@example.com");
        } finally {
            server.setTokenLifetimeSeconds(30L * 24 * 3600);
        }
        Robolectric.buildActivity(AppSplashActivity.class).setup();
        // The cleared token is the sign that logout ran. Only then is the single unsubscribe
        // request counted.
        AppRig.waitFor(() -> new AuthPreferences(RuntimeEnvironment.getApplication()).getAuthToken() == null);
        assertEquals(1, server.requests("fcm/user-unsubscribe").size());
        // Each started activity is recorded in order, because the splash screen may start other
        // screens first. Every poll drains at most one intent, and polling ends once the email
        // sign-in screen has appeared.
        List<String> started = new ArrayList<>();
        AppRig.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                started.add(next.getComponent().getClassName());
            }
            return started.contains(AppLoginEmailActivity.class.getName());
        });
    }

    @Test
    public void offlineShowsTheErrorDialogWhoseRetryTriesAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info makes the device look offline to the splash screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(AppSplashActivity.class).setup();
        final Dialog dialog = AppRig.waitFor(() -> ShadowDialog.getLatestDialog());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_not_available),
                ((TextView) dialog.findViewById(R.id.dial_message)).getText().toString());

        // Retry should show a fresh dialog. The lambda returns null while the latest dialog is
        // still the first one, so waitFor only ends on a new instance.
        dialog.findViewById(R.id.ok).performClick();
        Dialog again = AppRig.waitFor(() -> ShadowDialog.getLatestDialog() != dialog ? ShadowDialog.getLatestDialog() : null);
        assertTrue(again.isShowing());
    }
}

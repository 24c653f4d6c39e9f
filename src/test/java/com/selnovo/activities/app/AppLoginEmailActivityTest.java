/*
 * Robolectric tests of the email sign-in screen, run against the ApiServer that AppRig.setUp
 * returns, which records requests by path. Each test opens the screen with AppRig.openEmailSignIn,
 * types an address and fires the keyboard's done action through submit. A known address should
 * trigger a PIN reset and open the PIN screen. An unknown one should register, sign in and open
 * the home. Empty or malformed input should only show a warning, and each link in the policy text
 * should open a dialog that loads its page.
 */
package com.selnovo.activities.app;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.dialogs.LoginEmailWarningDialog;
import com.selnovo.dialogs.PolicyDialog;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.singletons.AppSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import example.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLoginEmailActivityTest {

    /**
     * Created fresh by setUp for each test; tests take request counts before acting, so calls made
     * while opening the screen are not counted.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRig.setUp();
    }

    @Test
    public void registeredEmailSendsThePinAndOpensThePinScreen() throws Exception {
        AppLoginEmailActivity activity = AppRig.openEmailSignIn();
        // Taken before submitting, so the later wait needs a new reset-pin request rather than one
        // made earlier.
        int pinsSent = server.requests("mobile/user/user_alex/reset-pin").size();

        submit(activity, "alex.morgan@example.com");
        // Used here so it yields the first non-null value, which is the intent the screen starts.
        Intent next = AppRig.waitFor(() -> shadowOf(activity).getNextStartedActivity());

        assertEquals(AppLoginOtpActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in screen finishes itself as it hands over to the PIN screen.
        assertTrue(activity.isFinishing());
        AppRig.waitFor(() -> server.requests("mobile/user/user_alex/reset-pin").size() > pinsSent);
        // The user id and profile email are already stored at this point, before any PIN is
        // entered.
        assertEquals("user_alex", new AuthPreferences(activity).getUserId());
        assertEquals("alex.morgan@example.com", AppSingleton.getInstance().getProfile().getEmail());
    }

    @Test
    public void unknownEmailRegistersSignsInAndOpensTheHome() throws Exception {
        AppLoginEmailActivity activity = AppRig.openEmailSignIn();

        submit(activity, "new.person@example.com");
        Intent next = AppRig.waitFor(() -> shadowOf(activity).getNextStartedActivity());

        assertEquals(AppMainEventsActivity.class.getName(), next.getComponent().getClassName());
        // The id the server assigned when registering this address; null would mean it was never
        // registered.
        String uid = server.uidFor("new.person@example.com");
        assertNotNull(uid);
        List<ApiServer.Request> posts = server.requests("mobile/user");
        // Only the newest request to mobile/user is checked, and it must carry an fcm_token
        // parameter.
        assertNotNull(posts.get(posts.size() - 1).getParams().get("fcm_token"));
        AuthPreferences pref = new AuthPreferences(activity);
        assertEquals(uid, pref.getUserId());
        assertEquals("new.person@example.com", pref.getUserEmail());
        assertNotNull(pref.getAuthToken());
        // The stored auth token must be the same value the in-memory session holds.
        assertEquals(pref.getAuthToken(), AppSingleton.getInstance().getSession().getAccess_token());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void emailTypedWithSpacesRegistersWithoutThem() throws Exception {
        AppLoginEmailActivity activity = AppRig.openEmailSignIn();
        // The surrounding spaces must be trimmed off before the address is sent, as the next
        // assertion checks.
        submit(activity, " new.guest@example.com ");
        AppRig.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        List<ApiServer.Request> posts = server.requests("mobile/user");
        assertEquals("new.guest@example.com", posts.get(posts.size() - 1).getParams().get("email"));
    }

    @Test
    public void emptyOrMalformedEmailShowsTheWarning() throws Exception {
        AppLoginEmailActivity activity = AppRig.openEmailSignIn();
        // One screen is reused for both inputs, so the second pass also proves the form still
        // works after the warning is dismissed.
        for (String typed : new String[]{"", "alex.morgan@"}) {
            // Counted on each pass to show that neither input sends any request.
            int calls = server.requests().size();
            submit(activity, typed);
            // Lets the dialog show before the latest one is read.
            AppRig.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof LoginEmailWarningDialog);
            assertEquals(activity.getString(R.string.please_input_valid_email),
                    ((TextView) dialog.findViewById(R.id.dial_message)).getText().toString());
            dialog.findViewById(R.id.accept).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llContent).getVisibility());
            assertEquals(calls, server.requests().size());
        }
    }

    @Test
    public void policyLinksOpenThePolicies() throws Exception {
        AppLoginEmailActivity activity = AppRig.openEmailSignIn();
        // The policy text only becomes Spanned once its links are applied, so the view is polled
        // instead of read at once.
        TextView policy = AppRig.waitFor(() -> {
            TextView view = activity.findViewById(R.id.tvPolicy);
            return view.getText() instanceof Spanned ? view : null;
        });
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        // Links must appear in this order: the i-th span must load the i-th page name under the
        // policy site's base address.
        String[] pages = {"draft-privacy-policy", "user-terms-of-service", "acceptable-use-policy"};
        assertEquals(pages.length, links.length);
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(policy);
            AppRig.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof PolicyDialog);
            WebView web = dialog.findViewById(R.id.webView);
            assertEquals("https://www.eventapp.example/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // Closed before the next link, so only one policy dialog is open at a time.
            dialog.dismiss();
        }
    }

    /**
     * Sets the field and fires the done editor action, the same path as pressing done on the
     * keyboard.
     */
    private static void submit(AppLoginEmailActivity activity, String email) {
        TextView input = activity.findViewById(R.id.email_input);
        input.setText(email);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
}

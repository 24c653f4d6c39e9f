/*
 * Robolectric tests of the four-digit PIN screen that opens after a known email is submitted.
 * openPinScreen goes through email sign-in, waits for the server to record a reset-pin request,
 * and builds the PIN activity from the intent the email screen started. typePin then fills the
 * four OtpView fields with one character each. The tests check three things: the server's current
 * PIN signs the user in and opens the home, a wrong PIN shows a warning and clears the fields
 * without signing in, and resending replaces the PIN with one that works.
 */
package com.selnovo.activities.app;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.dialogs.ErrorDialog;
import com.selnovo.dialogs.LoginEmailWarningDialog;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.ui.OtpView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import example.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLoginOtpActivityTest {

    /**
     * The address the server maps to user_alex, and the key pinFor uses to look up the current
     * PIN.
     */
    private static final String EMAIL = "alex.morgan@example.com";

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRig.setUp();
    }

    @Test
    public void pinFromTheEmailSignsInAndOpensTheHome() throws Exception {
        AppLoginOtpActivity otp = openPinScreen();
        // Counted so the test can require exactly one new session request.
        int sessions = server.requests("mobile/session").size();

        // pinFor returns the PIN the server issued for this address in openPinScreen.
        typePin(otp, server.pinFor(EMAIL));
        Intent next = AppRig.waitFor(() -> shadowOf(otp).getNextStartedActivity());

        assertEquals(AppMainEventsActivity.class.getName(), next.getComponent().getClassName());
        AuthPreferences pref = new AuthPreferences(otp);
        assertEquals("user_alex", pref.getUserId());
        assertEquals(EMAIL, pref.getUserEmail());
        // Both stored tokens must match the values in the in-memory session.
        assertEquals(AppSingleton.getInstance().getSession().getAccess_token(), pref.getAuthToken());
        assertEquals(AppSingleton.getInstance().getSession().getToken(), pref.getFirebaseToken());
        assertEquals("Alex Morgan", AppSingleton.getInstance().getSession().getProfile().getFullName());
        assertEquals("user_alex", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(sessions + 1, server.requests("mobile/session").size());
    }

    @Test
    public void wrongPinShowsTheInvalidPinMessageAndStays() throws Exception {
        AppLoginOtpActivity otp = openPinScreen();
        String pin = server.pinFor(EMAIL);
        // Any four digits other than the real PIN: 0000 unless the PIN is 0000, in which case
        // 1111.
        String wrong = pin.equals("0000") ? "1111" : "0000";

        typePin(otp, wrong);
        // The lambda returns null until the latest dialog is the warning, so waitFor keeps polling
        // past any other dialog.
        Dialog dialog = AppRig.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginEmailWarningDialog
                ? ShadowDialog.getLatestDialog() : null);

        assertEquals("The PIN you entered is not correct",
                ((TextView) dialog.findViewById(R.id.dial_message)).getText().toString());
        dialog.findViewById(R.id.accept).performClick();
        AppRig.idle();
        // After accepting, the PIN entry is visible again and its field is cleared, no screen is
        // started and no auth token is stored.
        assertEquals(View.VISIBLE, otp.findViewById(R.id.rlOtp).getVisibility());
        assertEquals("", ((OtpView) otp.findViewById(R.id.otp_view)).getOTP());
        assertEquals(null, shadowOf(otp).getNextStartedActivity());
        assertEquals(null, new AuthPreferences(otp).getAuthToken());
    }

    @Test
    public void resendSendsANewPinThatSignsIn() throws Exception {
        AppLoginOtpActivity otp = openPinScreen();
        String oldPin = server.pinFor(EMAIL);
        // The resend view is tapped only once it is visible.
        AppRig.waitFor(() -> otp.findViewById(R.id.resendOtp).getVisibility() == View.VISIBLE);

        otp.findViewById(R.id.resendOtp).performClick();
        Dialog dialog = AppRig.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog
                ? ShadowDialog.getLatestDialog() : null);

        assertEquals(otp.getString(R.string.please_check_email),
                ((TextView) dialog.findViewById(R.id.dial_message)).getText().toString());
        assertEquals(otp.getString(R.string.password_reset_successful),
                ((TextView) dialog.findViewById(R.id.dial_header)).getText().toString());
        // Read again after the resend; it must differ from the PIN issued by the first request.
        String newPin = server.pinFor(EMAIL);
        assertNotEquals(oldPin, newPin);
        // Closed before typing so the entry fields are used with no dialog on top.
        dialog.dismiss();
        typePin(otp, newPin);
        Intent next = AppRig.waitFor(() -> shadowOf(otp).getNextStartedActivity());
        assertEquals(AppMainEventsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Splash, email sign-in with the seeded user's email, then the PIN screen it opens. */
    private AppLoginOtpActivity openPinScreen() throws Exception {
        AppLoginEmailActivity email = AppRig.openEmailSignIn();
        // Taken before submitting so the wait below needs a reset-pin request from this sign-in.
        int pinsSent = server.requests("mobile/user/user_alex/reset-pin").size();
        TextView input = email.findViewById(R.id.email_input);
        input.setText(EMAIL);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent next = AppRig.waitFor(() -> shadowOf(email).getNextStartedActivity());
        // Ensures the server has issued a PIN before any test calls pinFor.
        AppRig.waitFor(() -> server.requests("mobile/user/user_alex/reset-pin").size() > pinsSent);
        // Built straight from the started intent, so the PIN screen receives whatever extras the
        // email screen set.
        return Robolectric.buildActivity(AppLoginOtpActivity.class, next).setup().get();
    }

    /**
     * Needs at least four characters and ignores any after the fourth; each public field gets one
     * character, so 0000 puts 0 in all four.
     */
    private static void typePin(AppLoginOtpActivity otp, String pin) {
        OtpView view = otp.findViewById(R.id.otp_view);
        view.mOtpOneField.setText(pin.substring(0, 1));
        view.mOtpTwoField.setText(pin.substring(1, 2));
        view.mOtpThreeField.setText(pin.substring(2, 3));
        view.mOtpFourField.setText(pin.substring(3, 4));
    }
}

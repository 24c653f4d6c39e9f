package com.selnovo.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.app.AppLoginEmailActivity;
import com.selnovo.activities.app.AppLoginOtpActivity;
import com.selnovo.activities.app.AppMainEventsActivity;
import com.selnovo.ui.OtpView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import example.api.ApiServer;

import static com.selnovo.activities.app.AppMainEventsActivityTest.closeScreens;
import static com.selnovo.activities.app.AppMainEventsActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutThisAppDialogTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRig.setUp();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void showsTheAppAndSendsAContactRequest() throws Exception {
        AppMainEventsActivity home = signInWithPin("alex.morgan@example.com");
        // The home's about row is hidden in this build ("X97KD1NJGR" is not "SAMPLEAPP"); its tap still opens it.
        home.findViewById(R.id.about_this_app).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) about.findViewById(R.id.description)).getText().toString()
                .startsWith(home.getString(R.string.app_name) + " "));

        about.findViewById(R.id.contact_me).performClick();
        AppRig.waitFor(() -> home.getString(R.string.request_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.requests("mobile/user/contact").size());
    }

    /** Signs in as a registered user would: email, then the PIN the server mailed. */
    private AppMainEventsActivity signInWithPin(String email) throws Exception {
        AppLoginEmailActivity login = start(AppLoginEmailActivity.class, null);
        EditText field = login.findViewById(R.id.email_input);
        field.setText(email);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent intent = AppRig.waitFor(() -> shadowOf(login).getNextStartedActivity());
        AppLoginOtpActivity otp = start(AppLoginOtpActivity.class, intent);
        OtpView pin = otp.findViewById(R.id.otp_view);
        String digits = server.pinFor(email);
        EditText[] fields = {pin.mOtpOneField, pin.mOtpTwoField, pin.mOtpThreeField, pin.mOtpFourField};
        for (int i = 0; i < 4; i++) {
            fields[i].setText(digits.substring(i, i + 1));
        }
        Intent next = AppRig.waitFor(() -> shadowOf(otp).getNextStartedActivity());
        return start(AppMainEventsActivity.class, next);
    }
}

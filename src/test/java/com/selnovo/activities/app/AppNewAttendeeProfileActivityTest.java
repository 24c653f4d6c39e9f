/*
 * Robolectric tests for the attendee profile screen that a user without a full name is sent to
 * before joining an event. openProfileForEvent registers a new email and builds the home from the
 * intent that sign-in starts. It then taps an upcoming event and presses add, and builds the
 * profile screen from the intent that follows. The tests cover saving with a camera photo, field
 * checks, a full event and a denied camera. Rows are found by their text after a forced layout,
 * and takeCameraPhoto acts as the camera app by writing a PNG to the output URI of the chooser's
 * capture intent.
 */
package com.selnovo.activities.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.dialogs.AddingEventDialog;
import com.selnovo.dialogs.ErrorDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import example.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppNewAttendeeProfileActivityTest {

    /**
     * Profile records of the users, keyed by uid.
     */
    private static final String USERS = "apps/X97KD1NJGR/public/users/";
    /**
     * Attendee records of the summit2030 event, keyed by uid.
     */
    private static final String ATTENDEES = "apps/X97KD1NJGR/public/events_data/summit2030/attendees/";

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRig.setUp();
    }

    @Test
    public void newUserSavesTheProfileWithACameraPhotoAndEntersTheEvent() throws Exception {
        AppNewAttendeeProfileActivity profile = openProfileForEvent("jo.lee@example.com", "Open Summit 2030");
        String uid = server.uidFor("jo.lee@example.com");

        // Once a photo is set, the camera placeholder icon is hidden, which is what the next line
        // waits for.
        takeCameraPhoto(profile);
        AppRig.waitFor(() -> profile.findViewById(R.id.ivCam).getVisibility() == View.GONE);
        type(profile, R.id.etFullName, "Jo Lee");
        type(profile, R.id.etOrganisation, "Initech");
        profile.findViewById(R.id.btnFinish).performClick();
        // Finishing starts the event screen asynchronously, so the test polls for the intent.
        Intent next = AppRig.waitFor(() -> shadowOf(profile).getNextStartedActivity());

        assertEquals(EventMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(profile.isFinishing());
        List<ApiServer.Request> access = server.requests("mobile/user/access-event");
        // The last access-event request recorded must be for the event chosen on the home.
        assertEquals("summit2030", access.get(access.size() - 1).getParams().get("event_id"));
        assertEquals(true, AppRig.read("apps/X97KD1NJGR/public/users_events/" + uid + "/summit2030"));
        assertEquals("Jo Lee", AppRig.read(USERS + uid + "/title"));
        assertEquals("Initech", AppRig.read(USERS + uid + "/sub_title"));
        // The photo is uploaded, and the stored icon is a URL under the server's files path.
        assertTrue(((String) AppRig.read(USERS + uid + "/icon")).startsWith(server.getBaseUrl() + "files/"));
        // The attendee record under the event is written later than the user's own fields, so it
        // is polled for.
        AppRig.waitFor(() -> "Jo Lee".equals(AppRig.read(ATTENDEES + uid + "/title")));
    }

    @Test
    public void fieldsAreCheckedBeforeSaving() throws Exception {
        AppNewAttendeeProfileActivity profile = openProfileForEvent("kim.ray@example.com", "Open Summit 2030");
        // Request count before the invalid saves; it must be unchanged afterwards, so no failed
        // check may reach the server.
        int calls = server.requests().size();
        // An empty name gives one message; a single word such as "Kim" gives the full-name
        // message; a full name with an organisation of only a space gives the organisation
        // message, so whitespace counts as empty.
        String[][] cases = {
                {"", "Initech", profile.getString(R.string.please_input_full_name)},
                {"Kim", "Initech", profile.getString(R.string.enter_fullname)},
                {"Kim Ray", " ", profile.getString(R.string.input_organisation)}};
        for (String[] c : cases) {
            type(profile, R.id.etFullName, c[0]);
            type(profile, R.id.etOrganisation, c[1]);
            profile.findViewById(R.id.btnFinish).performClick();
            AppRig.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ErrorDialog && dialog.isShowing());
            assertEquals(c[2], ((TextView) dialog.findViewById(R.id.dial_message)).getText().toString());
            // Dismissing it makes sure the next case's dialog is the latest one and is judged on
            // its own.
            dialog.dismiss();
        }
        assertEquals(calls, server.requests().size());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void fullEventShowsTheAttendeeLimitMessage() throws Exception {
        AppNewAttendeeProfileActivity profile = openProfileForEvent("lou.fox@example.com", "Open Summit 2030");
        // The limit is set only after the profile is open, so the screen is reached and the limit
        // applies at save.
        server.setAttendeeLimit("summit2030", 0);

        type(profile, R.id.etFullName, "Lou Fox");
        type(profile, R.id.etOrganisation, "Globex");
        profile.findViewById(R.id.btnFinish).performClick();
        // Polls until the latest dialog is an ErrorDialog, since the check runs asynchronously
        // after the server call.
        Dialog dialog = AppRig.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog
                ? ShadowDialog.getLatestDialog() : null);

        assertEquals(profile.getString(R.string.attendee_limit_reached),
                ((TextView) dialog.findViewById(R.id.dial_message)).getText().toString());
        assertNull(shadowOf(profile).getNextStartedActivity());
        // A full event gets no attendee record for the user.
        assertNull(AppRig.read(ATTENDEES + server.uidFor("lou.fox@example.com")));
    }

    @Test
    public void deniedCameraShowsTheAlert() throws Exception {
        AppNewAttendeeProfileActivity profile = openProfileForEvent("max.doe@example.com", "Open Summit 2030");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        profile.findViewById(R.id.ivLogo).performClick();
        // The test delivers the permission result itself, with request code 1010 as it stands and
        // a denial for the camera.
        profile.onRequestPermissionsResult(1010, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AppRig.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ErrorDialog);
        assertEquals(profile.getString(R.string.camera_permission_denied),
                ((TextView) dialog.findViewById(R.id.dial_message)).getText().toString());
        // Drains every intent the profile started; none of them may be a chooser, so no picker was
        // opened after the denial.
        for (Intent started = shadowOf(profile).getNextStartedActivity(); started != null;
                started = shadowOf(profile).getNextStartedActivity()) {
            assertFalse(Intent.ACTION_CHOOSER.equals(started.getAction()));
        }
    }

    /**
     * Splash, email sign-in of a new email (registration), the home it opens, a tap on the upcoming
     * event and "add" in its dialog: a user without a full name goes to the attendee profile.
     */
    private AppNewAttendeeProfileActivity openProfileForEvent(String email, String eventTitle) throws Exception {
        AppLoginEmailActivity login = AppRig.openEmailSignIn();
        TextView input = login.findViewById(R.id.email_input);
        input.setText(email);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent toHome = AppRig.waitFor(() -> shadowOf(login).getNextStartedActivity());
        // The home is built directly from the sign-in's intent, outside the shared screen stack of
        // the home tests.
        AppMainEventsActivity home = Robolectric.buildActivity(AppMainEventsActivity.class, toHome).setup().get();

        // Polls until a row with the exact title exists in the upcoming list.
        View row = AppRig.waitFor(() -> findRow(home.findViewById(R.id.rvUpcoming), eventTitle));
        row.performClick();
        AppRig.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An event that is not yet the user's opens the add dialog.
        assertTrue(dialog instanceof AddingEventDialog);
        dialog.findViewById(R.id.add_event).performClick();
        Intent next = AppRig.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(AppNewAttendeeProfileActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AppNewAttendeeProfileActivity.class, next).setup().get();
    }

    private static View findRow(RecyclerView list, String title) {
        // Forces a measure and layout at 1080 by 1920 so the RecyclerView creates child rows that
        // can be searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (containsText(row, title)) {
                return row;
            }
        }
        return null;
    }

    private static boolean containsText(View view, String text) {
        // Searches depth first; a TextView matches only on the exact full text, and any other view
        // that is not a group never matches.
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The phone's camera app: it writes a picture to the file the app asked for and returns OK. */
    private static void takeCameraPhoto(AppNewAttendeeProfileActivity profile) throws Exception {
        // Both permissions are granted, so tapping the logo goes straight to the picker with no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Lets a camera capture intent resolve, so the app can offer it in its chooser.
        AppRig.installCameraApp();

        profile.findViewById(R.id.ivLogo).performClick();
        // The chooser was started for a result; its intent also sits in the plain started queue,
        // which the next line clears so later checks see only screens started after the photo.
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).getNextStartedActivity();
        // The first initial intent of the chooser is the camera capture; its EXTRA_OUTPUT URI
        // names the file the app will read.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(output.getPath());
        file.getParentFile().mkdirs();
        // A 40 by 30 red bitmap is written as PNG; PNG ignores the quality of 100.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK comes with null data, so the app must take the photo from the output file it
        // asked for.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, null);
    }

    /**
     * Only sets the text; there is no Done action here, because saving is done with the finish
     * button.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

}

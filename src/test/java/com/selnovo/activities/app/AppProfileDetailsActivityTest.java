/*
 * Robolectric tests for the user's own profile details screen, opened from the home menu header,
 * and for the bio and social screens. The home-test helpers are imported statically, so screens
 * pass through the shared controller stack that closeScreens destroys after every test. Saving is
 * done with one button and confirmed by a toast, and the tests then read the user record back from
 * the database.
 */
package com.selnovo.activities.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.selnovo.AppRig;
import com.selnovo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.Map;

import example.api.ApiServer;

import static com.selnovo.activities.app.AppMainEventsActivityTest.assertOpened;
import static com.selnovo.activities.app.AppMainEventsActivityTest.closeScreens;
import static com.selnovo.activities.app.AppMainEventsActivityTest.openHome;
import static com.selnovo.activities.app.AppMainEventsActivityTest.put;
import static com.selnovo.activities.app.AppMainEventsActivityTest.read;
import static com.selnovo.activities.app.AppMainEventsActivityTest.start;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppProfileDetailsActivityTest {
    /**
     * The signed-in user's record, whose fields the tests read back after saving.
     */
    private static final String USER = "apps/X97KD1NJGR/public/users/user_alex";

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
    public void editsAndSavesTheProfileWithAPhotoFromTheGallery() throws Exception {
        AppProfileDetailsActivity profile = openProfile();
        // The about field is filled from the existing user record before any edit.
        assertEquals("Product manager at Acme.", ((EditText) profile.findViewById(R.id.about_me)).getText().toString());
        setText(profile, R.id.full_name, "Alex Morgan-Lee");
        setText(profile, R.id.company, "Acme Group");
        setText(profile, R.id.website, "https://acme-group.example");
        setText(profile, R.id.about_me, "Head of product.");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permissions granted, the photo button opens a picker chooser straight away.
        profile.findViewById(R.id.upload_photo_txt).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The gallery result carries the picture's file URI in its data, unlike the camera path,
        // which uses an output file.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // The photo is decoded and shown asynchronously, so the test polls for a drawable.
        AppRig.waitFor(() -> ((ImageView) profile.findViewById(R.id.logo_user)).getDrawable() != null);

        save(profile);
        // The whole user record is read as a map; the edited fields are stored as title,
        // sub_title, website_address and description.
        Map<?, ?> user = (Map<?, ?>) read(USER);
        assertEquals(asList("Alex Morgan-Lee", "Acme Group", "https://acme-group.example", "Head of product."),
                asList(user.get("title"), user.get("sub_title"), user.get("website_address"), user.get("description")));
        // The uploaded photo is stored as a URL under the server's files path with a "profile-"
        // prefix.
        assertTrue(((String) user.get("icon")).startsWith(server.getBaseUrl() + "files/profile-"));
    }

    @Test
    public void removesThePhotoAndLogsOut() throws Exception {
        // A stored icon is what makes the remove-photo action appear, so the test waits for it to
        // be shown before tapping.
        put(USER + "/icon", "https://img.example/alex.png");
        AppProfileDetailsActivity profile = openProfile();
        AppRig.waitFor(() -> profile.findViewById(R.id.remove_photo_txt).isShown());
        profile.findViewById(R.id.remove_photo_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        save(profile);
        // After accepting and saving, the icon field is gone from the record.
        assertNull(read(USER + "/icon"));

        profile.findViewById(R.id.logout).performClick();
        assertOpened(AppLoginEmailActivity.class, profile);
        // Logging out sends exactly one user unsubscribe request.
        assertEquals(1, server.requests("fcm/user-unsubscribe").size());
    }

    @Test
    public void theBioAndSocialScreensWorkWhenStarted() throws Exception {
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        AppProfileBioActivity bio = start(AppProfileBioActivity.class, AppProfileBioActivity.newInstance(home));
        setText(bio, R.id.description, "Runs the product team at Acme.");
        bio.findViewById(R.id.profile_bio_next).performClick();
        // The bio's next button writes the description and returns to the home.
        assertOpened(AppMainEventsActivity.class, bio);
        assertEquals("Runs the product team at Acme.", read(USER + "/description"));

        AppProfileSocialActivity social = start(AppProfileSocialActivity.class,
                AppProfileSocialActivity.newInstance(home).putExtra("password", "forum-2030"));
        social.findViewById(R.id.tvManualProfile).performClick();
        assertEquals("forum-2030", assertOpened(AppNewAttendeeProfileActivity.class, social).getStringExtra("password"));
    }

    /** Opens the own profile from the home's menu header. */
    private static AppProfileDetailsActivity openProfile() throws Exception {
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        // The menu header of the home opens the profile details screen.
        home.findViewById(R.id.header).performClick();
        return start(AppProfileDetailsActivity.class, assertOpened(AppProfileDetailsActivity.class, home));
    }

    private static void save(AppProfileDetailsActivity profile) throws Exception {
        // The save button uses the id login_email_next; saving is complete once the profile_saved
        // toast appears.
        profile.findViewById(R.id.login_email_next).performClick();
        AppRig.waitFor(() -> profile.getString(R.string.profile_saved).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A 2x2 PNG file, as a camera or gallery would hold it. */
    public static File picture() throws Exception {
        // The file is created in the JVM's temporary directory and filled with fixed PNG bytes.
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAFklEQVR42mP8z8DA"
                    + "wMDAxMDAwMDAAAANHQEDK+mmyAAAAABJRU5ErkJggg=="));
        }
        return file;
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}

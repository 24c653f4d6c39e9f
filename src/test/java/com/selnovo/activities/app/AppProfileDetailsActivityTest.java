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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.Map;

import example.api.ApiServer;

import static com.selnovo.activities.app.AppMainEventsActivityTest.closeScreens;
import static com.selnovo.activities.app.AppMainEventsActivityTest.openHome;
import static com.selnovo.activities.app.AppMainEventsActivityTest.put;
import static com.selnovo.activities.app.AppMainEventsActivityTest.read;
import static com.selnovo.activities.app.AppMainEventsActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppProfileDetailsActivityTest {
    private static final String USER = "apps/X97KD1NJGR/public/users/user_alex";
    /** A 2x2 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAFklEQVR42mP8z8DAwMDAxMDAwMDAAAANHQEDK+mmyAAAAABJRU5ErkJggg==";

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
        assertEquals("Alex Morgan", text(profile, R.id.full_name));
        assertEquals("Acme Ltd", text(profile, R.id.company));
        assertEquals("https://acme.example", text(profile, R.id.website));
        assertEquals("Product manager at Acme.", text(profile, R.id.about_me));

        setText(profile, R.id.full_name, "Alex Morgan-Lee");
        setText(profile, R.id.company, "Acme Group");
        setText(profile, R.id.website, "https://acme-group.example");
        setText(profile, R.id.about_me, "Head of product.");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.upload_photo_txt).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        ImageView photo = profile.findViewById(R.id.logo_user);
        AppRig.waitFor(() -> photo.getDrawable() != null);

        profile.findViewById(R.id.login_email_next).performClick();
        AppRig.waitFor(() -> profile.getString(R.string.profile_saved).equals(ShadowToast.getTextOfLatestToast()));
        Map<?, ?> user = (Map<?, ?>) read(USER);
        assertEquals("Alex Morgan-Lee", user.get("title"));
        assertEquals("Acme Group", user.get("sub_title"));
        assertEquals("https://acme-group.example", user.get("website_address"));
        assertEquals("Head of product.", user.get("description"));
        assertTrue(((String) user.get("icon")).startsWith(server.getBaseUrl() + "files/profile-"));
        assertEquals(1, server.requests("mobile/image").size());
    }

    @Test
    public void removesThePhoto() throws Exception {
        put(USER + "/icon", "https://img.example/alex.png");
        put(USER + "/icon_small", "https://img.example/alex-small.png");
        AppProfileDetailsActivity profile = openProfile();
        AppRig.waitFor(() -> profile.findViewById(R.id.remove_photo_txt).isShown());
        profile.findViewById(R.id.remove_photo_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        profile.findViewById(R.id.login_email_next).performClick();
        AppRig.waitFor(() -> profile.getString(R.string.profile_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(read(USER + "/icon"));
        assertNull(read(USER + "/icon_small"));
    }

    @Test
    public void logsOut() throws Exception {
        AppProfileDetailsActivity profile = openProfile();
        profile.findViewById(R.id.logout).performClick();
        Intent next = AppRig.waitFor(() -> shadowOf(profile).getNextStartedActivity());
        assertEquals(AppLoginEmailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, server.requests("fcm/user-unsubscribe").size());
    }

    @Test
    public void theBioScreenSavesTheBio() throws Exception {
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        AppProfileBioActivity bio = start(AppProfileBioActivity.class, AppProfileBioActivity.newInstance(home));
        setText(bio, R.id.description, "Runs the product team at Acme.");
        bio.findViewById(R.id.profile_bio_next).performClick();
        Intent next = AppRig.waitFor(() -> shadowOf(bio).getNextStartedActivity());
        assertEquals(AppMainEventsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Runs the product team at Acme.", read(USER + "/description"));
    }

    @Test
    public void theSocialScreenHandsThePasswordToTheManualProfile() throws Exception {
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        AppProfileSocialActivity social = start(AppProfileSocialActivity.class,
                AppProfileSocialActivity.newInstance(home).putExtra("password", "forum-2030"));
        social.findViewById(R.id.tvManualProfile).performClick();
        Intent next = shadowOf(social).getNextStartedActivity();
        assertEquals(AppNewAttendeeProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("forum-2030", next.getStringExtra("password"));
    }

    /** Opens the own profile from the home's menu header. */
    private static AppProfileDetailsActivity openProfile() throws Exception {
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        home.findViewById(R.id.header).performClick();
        AppProfileDetailsActivity profile = start(AppProfileDetailsActivity.class, shadowOf(home).getNextStartedActivity());
        AppRig.idle();
        return profile;
    }

    private static File picture() throws Exception {
        File file = File.createTempFile("gallery", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.getDecoder().decode(PNG));
        }
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}

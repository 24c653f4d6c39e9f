package com.selnovo.activities.events;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.viewers.FullImageViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import example.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventAttendeeProfileActivityTest {
    private static final String APP = "apps/X97KD1NJGR/";

    private ApiServer server;
    private ActivityController<EventMainActivity> main;
    private ActivityController<EventAttendeeProfileActivity> profile;

    @Before
    public void setUp() throws Exception {
        server = AppRig.setUp();
        main = AppRig.openEvent("alex.morgan@example.com", "summit2030");
    }

    @After
    public void tearDown() {
        if (profile != null) {
            profile.pause().stop().destroy();
        }
        main.pause().stop().destroy();
    }

    @Test
    public void swapRequestIsWrittenAndSentAndContactDetailsStayHidden() throws Exception {
        final EventAttendeeProfileActivity screen = openProfile("user_sam");
        AppRig.waitFor(() -> "Sam Patel".contentEquals(text(screen, R.id.name)));
        assertEquals("Northwind", text(screen, R.id.company_name));
        final Button add = screen.findViewById(R.id.btn_add_to_contacts);
        AppRig.waitFor(() -> add.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.contact_details_box).getVisibility());

        add.performClick();
        assertEquals(screen.getString(R.string.request_sent), add.getText().toString());
        AppRig.waitFor(() -> Boolean.FALSE.equals(read(APP + "public/contact_swaps/user_sam/requests/user_alex/is_approved")));
        List<ApiServer.Request> sent = AppRig.waitFor(() -> requests("fcm/notification-contact-swap-requested"));
        Map<String, String> params = sent.get(sent.size() - 1).getParams();
        assertEquals("user_alex", params.get("from_user_id"));
        assertEquals("user_sam", params.get("to_user_id"));
        assertEquals("summit2030", params.get("event_id"));
    }

    @Test
    public void approvedSwapShowsTheContactDetailsAndMessageOpensTheChat() throws Exception {
        FirebaseDatabase.getInstance().getReference().child(APP + "public/contact_swaps/user_sam/requests/user_alex/is_approved").setValue(true);
        FirebaseDatabase.getInstance().getReference().child(APP + "public/users_contacts/user_alex/user_sam").setValue(true);
        final EventAttendeeProfileActivity screen = openProfile("user_sam");
        AppRig.waitFor(() -> screen.findViewById(R.id.contact_details_box).getVisibility() == View.VISIBLE);
        assertEquals("sam.patel@example.com", text(screen, R.id.email));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_add_to_contacts).getVisibility());

        screen.findViewById(R.id.btn_message).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventMessageViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("user_sam", chat.getStringExtra("USER_ID"));
    }

    @Test
    public void aPictureInTheDescriptionOpensTheFullImageViewer() throws Exception {
        FirebaseDatabase.getInstance().getReference().child(APP + "public/users/user_sam/description")
                .setValue("<a href=\"https://img.example/sam.png\"><img src=\"https://img.example/sam.png\"></a>");
        final EventAttendeeProfileActivity screen = openProfile("user_sam");
        AppRig.waitFor(() -> screen.findViewById(R.id.description_box).getVisibility() == View.VISIBLE);
        WebView description = screen.findViewById(R.id.web_view);
        assertTrue(shadowOf(description).getWebViewClient()
                .shouldOverrideUrlLoading(description, "https://img.example/sam.png"));
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(FullImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://img.example/sam.png", viewer.getStringExtra(FullImageViewerActivity.URL));
    }

    private EventAttendeeProfileActivity openProfile(String attendeeId) {
        profile = Robolectric.buildActivity(EventAttendeeProfileActivity.class,
                EventAttendeeProfileActivity.getIntent(main.get(), attendeeId)).setup();
        return profile.get();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private List<ApiServer.Request> requests(String path) {
        List<ApiServer.Request> list = server.requests(path);
        return list.isEmpty() ? null : list;
    }

    static Object read(String path) throws Exception {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(
                new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        AppRig.idle();
        return value[0];
    }
}

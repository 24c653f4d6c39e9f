package com.selnovo.activities.events;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selnovo.AppRig;
import com.selnovo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventNotificationsActivityTest {
    private static final String APP = "apps/X97KD1NJGR/public/";
    private static final String EVENT = APP + "events_data/summit2030/";

    private ApiServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppRig.setUp();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void twoAttendeesSwapContactsThroughTheNotification() throws Exception {
        open("alex.morgan@example.com");
        final EventAttendeeProfileActivity profile = next(EventAttendeeProfileActivity.class,
                EventAttendeeProfileActivity.getIntent(screen(0), "user_sam"));
        AppRig.waitFor(() -> profile.findViewById(R.id.btn_add_to_contacts).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.btn_add_to_contacts).performClick();
        AppRig.waitFor(() -> read(EVENT + "notifications") != null);
        closeAll();

        final EventMainActivity samMain = open("sam.patel@example.com");
        AppRig.waitFor(() -> "1".equals(text(samMain, R.id.notification_counter)));
        final EventNotificationsActivity list = openNotifications();
        final View row = AppRig.waitFor(() -> row(list, "Alex Morgan"));
        String notificationId = (String) ((Map<?, ?>) read(EVENT + "notifications")).keySet().iterator().next();
        row.findViewById(R.id.parent_view).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.swapCard).getVisibility());
        AppRig.waitFor(() -> Boolean.TRUE.equals(read(EVENT + "notification_read/" + notificationId + "/user_sam")));

        row.findViewById(R.id.accept_box).performClick();
        AppRig.waitFor(() -> Boolean.TRUE.equals(read(APP + "contact_swaps/user_sam/requests/user_alex/is_approved")));
        assertEquals(screen(1).getString(R.string.accepted), text(list, R.id.tvStatus));
        AppRig.waitFor(() -> Boolean.TRUE.equals(read(APP + "users_contacts/user_alex/user_sam"))
                && Boolean.TRUE.equals(read(APP + "users_contacts/user_sam/user_alex")));
        AppRig.waitFor(() -> Boolean.TRUE.equals(read(EVENT + "notification_discards/" + notificationId + "/user_sam")));
        AppRig.waitFor(() -> row(list, "Alex Morgan") == null);
        Map<String, String> approved = AppRig.waitFor(() -> server.requests("fcm/notification-contact-swap-approved")
                .isEmpty() ? null : server.requests("fcm/notification-contact-swap-approved").get(0).getParams());
        assertEquals("user_sam", approved.get("from_user_id"));
        assertEquals("user_alex", approved.get("to_user_id"));
        closeAll();

        open("alex.morgan@example.com");
        final EventNotificationsActivity alexList = openNotifications();
        View invite = AppRig.waitFor(() -> row(alexList, screen(1).getString(R.string.provide_feedback)));
        invite.findViewById(R.id.parent_view).performClick();
        AppRig.waitFor(() -> {
            Map<?, ?> read = (Map<?, ?>) read(EVENT + "notification_read");
            return read != null && read.toString().contains("user_alex=true");
        });
        final EventAttendeeProfileActivity samProfile = next(EventAttendeeProfileActivity.class,
                EventAttendeeProfileActivity.getIntent(screen(1), "user_sam"));
        AppRig.waitFor(() -> samProfile.findViewById(R.id.contact_details_box).getVisibility() == View.VISIBLE);
        assertEquals("sam.patel@example.com", text(samProfile, R.id.email));
    }

    @Test
    public void listsTheUsersNotificationsLessTheDiscardedWithTheirReadState() throws Exception {
        notification("n1", "MESSAGE", "EVENT", null, "Doors open at 9");
        notification("n2", "MESSAGE", "EVENT", null, "Old news");
        notification("n3", "MESSAGE", "USER", "user_sam", "For Sam only");
        notification("n4", "MESSAGE", "USER", "user_alex", "Lunch at 12");
        ref(EVENT + "notification_discards/n2/user_alex").setValue(true);
        ref(EVENT + "notification_read/n4/user_alex").setValue(true);
        final EventMainActivity main = open("alex.morgan@example.com");
        AppRig.waitFor(() -> "1".equals(text(main, R.id.notification_counter)));

        final EventNotificationsActivity list = openNotifications();
        AppRig.waitFor(() -> row(list, "Lunch at 12") != null);
        List<String> shown = headers(list);
        Collections.sort(shown);
        assertEquals("[Doors open at 9, Lunch at 12]", shown.toString());
        int read = list.getResources().getColor(R.color.app_builder_color);
        assertEquals(read, background(row(list, "Lunch at 12")));
        assertTrue(read != background(row(list, "Doors open at 9")));

        row(list, "Doors open at 9").findViewById(R.id.main_view).performClick();
        AppRig.waitFor(() -> Boolean.TRUE.equals(read(EVENT + "notification_read/n1/user_alex")));
        AppRig.waitFor(() -> background(row(list, "Doors open at 9")) == read);
    }

    @Test
    public void aSessionRatingNotificationRatesTheSession() throws Exception {
        notification("r1", "SESSION RATING", "EVENT", null, null);
        ref(EVENT + "notifications/r1/session_id").setValue("session_keynote");
        open("alex.morgan@example.com");
        final EventNotificationsActivity list = openNotifications();
        final View row = AppRig.waitFor(() -> row(list, "Opening keynote"));
        row.findViewById(R.id.parent_view).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ratingCard).getVisibility());

        row.findViewById(R.id.fourth).performClick();
        Map<?, ?> ratings = AppRig.waitFor(() -> (Map<?, ?>) read(EVENT + "session_ratings"));
        Map<?, ?> rating = (Map<?, ?>) ratings.values().iterator().next();
        assertEquals("session_keynote", rating.get("session_id"));
        assertEquals("user_alex", rating.get("user_id"));
        assertEquals(4L, ((Number) rating.get("rating")).longValue());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(list.getString(R.string.session_rated), text(list, R.id.tvStatus));
        AppRig.waitFor(() -> Boolean.TRUE.equals(read(EVENT + "notification_discards/r1/user_alex")));
        AppRig.waitFor(() -> row(list, "Opening keynote") == null);
    }

    @Test
    public void aFeedbackNotificationOpensTheFeedbackFormAndGoesWhenSent() throws Exception {
        Map<String, Object> page = new HashMap<>();
        page.put("page_meta", "page_feedback");
        page.put("title", "Feedback");
        page.put("page_order", 6);
        page.put("visible", true);
        ref(EVENT + "pages/p_feedback").setValue(page);
        notification("f1", "EVENT RATING", "EVENT", null, null);
        open("alex.morgan@example.com");
        final EventNotificationsActivity list = openNotifications();
        View row = AppRig.waitFor(() -> row(list, list.getString(R.string.provide_feedback)));
        row.findViewById(R.id.main_view).performClick();
        ShadowActivity.IntentForResult form = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(EventFeedbackActivity.class.getName(), form.intent.getComponent().getClassName());
        assertEquals(2005, form.requestCode);

        shadowOf(list).receiveResult(form.intent, Activity.RESULT_OK, new Intent());
        AppRig.waitFor(() -> Boolean.TRUE.equals(read(EVENT + "notification_discards/f1/user_alex")));
    }

    @Test
    public void aFeedbackNotificationWithoutItsPageIsDiscardedWithANotice() throws Exception {
        notification("f1", "EVENT RATING", "EVENT", null, null);
        open("alex.morgan@example.com");
        final EventNotificationsActivity list = openNotifications();
        View row = AppRig.waitFor(() -> row(list, list.getString(R.string.provide_feedback)));
        row.findViewById(R.id.main_view).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(list.getString(R.string.item_no_longer_available), ShadowToast.getTextOfLatestToast());
        AppRig.waitFor(() -> Boolean.TRUE.equals(read(EVENT + "notification_discards/f1/user_alex")));
    }

    private EventMainActivity open(String email) throws Exception {
        ActivityController<EventMainActivity> main = AppRig.openEvent(email, "summit2030");
        screens.add(main);
        // Lets the event screen's subscriptions settle, as the user looks at it before tapping on.
        final long end = System.currentTimeMillis() + 500;
        AppRig.waitFor(() -> System.currentTimeMillis() > end);
        return main.get();
    }

    /** Taps the bell on the event screen. */
    private EventNotificationsActivity openNotifications() {
        EventMainActivity main = (EventMainActivity) screen(0);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.notification).getActionView().performClick();
        return next(EventNotificationsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Starts the next screen over the current one, which pauses first as on the phone. */
    private <T extends Activity> T next(Class<T> type, Intent intent) {
        screens.get(screens.size() - 1).pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        AppRig.idle();
        return controller.get();
    }

    private Activity screen(int index) {
        return (Activity) screens.get(index).get();
    }

    private void closeAll() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (i < screens.size() - 1) {
                screens.get(i).resume();
            }
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
    }

    private static void notification(String id, String type, String level, String userId, String message) {
        Map<String, Object> notification = new HashMap<>();
        notification.put("type", type);
        notification.put("level", level);
        notification.put("user_id", userId);
        notification.put("message", message);
        notification.put("created_at", System.currentTimeMillis() - 60 * 60 * 1000L);
        ref(EVENT + "notifications/" + id).setValue(notification);
    }

    /** The row whose header shows the text, or null. */
    private static View row(Activity list, String text) {
        RecyclerView rows = list.findViewById(R.id.notification_recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView header = rows.getChildAt(i).findViewById(R.id.header);
            if (header != null && header.getText().toString().contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> headers(Activity list) {
        RecyclerView rows = list.findViewById(R.id.notification_recycler_view);
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            headers.add(((TextView) rows.getChildAt(i).findViewById(R.id.header)).getText().toString());
        }
        return headers;
    }

    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.parent_view).getBackground()).getColor();
    }

    private static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    private static Object read(String path) {
        final Object[] value = {null};
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppRig.idle();
        return value[0];
    }
}

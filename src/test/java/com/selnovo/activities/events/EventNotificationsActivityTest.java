/*
 * Drives the event notifications screen end to end under Robolectric. Each test seeds notification
 * records into the Firebase database under the EVENT path and opens the event as a signed-in user
 * through the Screens stack. It then taps the toolbar bell and waits on rows or database flags.
 * The helpers work together: notification writes a record, openNotifications starts the list over
 * the event screen at stack index 0, row finds a laid-out row by its header text, and text reads a
 * TextView. Screens keeps the opened activities in order so tearDown can close them, and
 * AppRig.setUp returns the API server whose recorded requests one test inspects.
 */
package com.selnovo.activities.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selnovo.AppRig;
import com.selnovo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import example.api.ApiServer;

import static com.selnovo.activities.events.Screens.APP;
import static com.selnovo.activities.events.Screens.EVENT;
import static com.selnovo.activities.events.Screens.isTrue;
import static com.selnovo.activities.events.Screens.read;
import static com.selnovo.activities.events.Screens.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventNotificationsActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so this stack starts empty every
     * time.
     */
    private final Screens screens = new Screens();
    /**
     * Kept from AppRig.setUp so a test can inspect the requests the app sent to the API server.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRig.setUp();
    }

    @After
    public void tearDown() {
        // Closes every activity the test opened, top first, so no screen from one test carries
        // over into the next.
        screens.closeAll();
    }

    @Test
    public void twoAttendeesSwapContactsFromTheProfileThroughTheNotification() throws Exception {
        // The user_alex account opens the event, and the profile of user_sam is then started over
        // it, with the event screen as its context.
        screens.openEvent("alex.morgan@example.com");
        final EventAttendeeProfileActivity profile = screens.next(EventAttendeeProfileActivity.class,
                EventAttendeeProfileActivity.getIntent(screens.get(0), "user_sam"));
        final TextView add = profile.findViewById(R.id.btn_add_to_contacts);
        // The add button is only waited for here; its label and the hidden details box are checked
        // once it shows.
        AppRig.waitFor(() -> add.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.findViewById(R.id.contact_details_box).getVisibility());
        assertEquals(profile.getString(R.string.add_to_contacts), add.getText().toString());
        // The relabel to request_sent is asserted straight after the click, before any database
        // wait.
        add.performClick();
        assertEquals(profile.getString(R.string.request_sent), add.getText().toString());
        // The request is stored under the receiver's contact_swaps node, keyed by the sender, with
        // is_approved false until it is answered.
        AppRig.waitFor(() -> Boolean.FALSE.equals(read(APP + "contact_swaps/user_sam/requests/user_alex/is_approved")));
        // Takes the first key under notifications; the test seeded none, so this is the record the
        // swap request created.
        final String id = (String) AppRig.waitFor(() -> (Map<?, ?>) read(EVENT + "notifications")).keySet().iterator().next();
        // Joining the three params as "event from>to" lets one string comparison check the event
        // id and both user ids of the push request at once.
        assertTrue(server.requests("fcm/notification-contact-swap-requested").stream().anyMatch(request ->
                "summit2030 user_alex>user_sam".equals(request.getParams().get("event_id") + " "
                        + request.getParams().get("from_user_id") + ">" + request.getParams().get("to_user_id"))));
        // The first account's screens are closed before the second account signs in.
        screens.closeAll();

        final EventMainActivity samMain = screens.openEvent("sam.patel@example.com");
        // The counter shows one unread notification for the receiver.
        AppRig.waitFor(() -> "1".equals(text(samMain, R.id.notification_counter)));
        final EventNotificationsActivity list = openNotifications();
        final View row = AppRig.waitFor(() -> row(list, "Alex Morgan"));
        // Tapping the row expands its swap card and marks this notification read for user_sam.
        row.findViewById(R.id.parent_view).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.swapCard).getVisibility());
        AppRig.waitFor(() -> isTrue(EVENT + "notification_read/" + id + "/user_sam"));
        // Accepting sets is_approved true, writes both users_contacts entries and discards the
        // notification for user_sam, after which its row leaves the list.
        row.findViewById(R.id.accept_box).performClick();
        AppRig.waitFor(() -> isTrue(APP + "contact_swaps/user_sam/requests/user_alex/is_approved"));
        // findViewById returns the first tvStatus in the activity's view tree.
        assertEquals(list.getString(R.string.accepted), text(list, R.id.tvStatus));
        AppRig.waitFor(() -> isTrue(APP + "users_contacts/user_alex/user_sam")
                && isTrue(APP + "users_contacts/user_sam/user_alex"));
        AppRig.waitFor(() -> isTrue(EVENT + "notification_discards/" + id + "/user_sam"));
        AppRig.waitFor(() -> row(list, "Alex Morgan") == null);
        screens.closeAll();

        // The REST stand-in keeps the approval as Alex's notification.
        screens.openEvent("alex.morgan@example.com");
        // Back as user_alex, the row is found by the provide_feedback text.
        final EventNotificationsActivity alexList = openNotifications();
        View invite = AppRig.waitFor(() -> row(alexList, alexList.getString(R.string.provide_feedback)));
        invite.findViewById(R.id.parent_view).performClick();
        // Map.toString renders the nested map as "{id={user_alex=true}}", so contains matches a
        // read mark without knowing the notification id.
        AppRig.waitFor(() -> String.valueOf(read(EVENT + "notification_read")).contains("user_alex=true"));
    }

    @Test
    public void listsTheUsersNotificationsLessTheDiscardedWithTheirReadState() throws Exception {
        // Four records: n1 event-wide, n2 event-wide but discarded by user_alex, n3 addressed to
        // user_sam, and n4 addressed to user_alex and already read.
        notification("n1", "MESSAGE", "EVENT", null, "Doors open at 9");
        notification("n2", "MESSAGE", "EVENT", null, "Old news");
        notification("n3", "MESSAGE", "USER", "user_sam", "For Sam only");
        notification("n4", "MESSAGE", "USER", "user_alex", "Lunch at 12");
        ref(EVENT + "notification_discards/n2/user_alex").setValue(true);
        ref(EVENT + "notification_read/n4/user_alex").setValue(true);
        final EventMainActivity main = screens.openEvent("alex.morgan@example.com");
        // The counter is 1 because only n1 is unread, not discarded and visible to user_alex: n2
        // is discarded, n3 belongs to another user and n4 is read.
        AppRig.waitFor(() -> "1".equals(text(main, R.id.notification_counter)));

        final EventNotificationsActivity list = openNotifications();
        AppRig.waitFor(() -> row(list, "Lunch at 12") != null && row(list, "Doors open at 9") != null);
        // Exactly two rows, for n4 and n1; n2 and n3 must not appear.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.notification_recycler_view)).getChildCount());
        // Tapping the unread n1 row marks it read for user_alex.
        row(list, "Doors open at 9").findViewById(R.id.main_view).performClick();
        AppRig.waitFor(() -> isTrue(EVENT + "notification_read/n1/user_alex"));
    }

    @Test
    public void aSessionRatingNotificationRatesTheSession() throws Exception {
        // notification writes only fixed fields, so the session_id is set on the record separately
        // afterwards.
        notification("r1", "SESSION RATING", "EVENT", null, null);
        ref(EVENT + "notifications/r1/session_id").setValue("session_keynote");
        // a session-level prompt addressed to Alex, who has rated no session yet, shows too
        notification("r2", "SESSION RATING", "SESSION", "user_alex", null);
        ref(EVENT + "notifications/r2/session_id").setValue("session_workshop");
        screens.openEvent("alex.morgan@example.com");
        final EventNotificationsActivity list = openNotifications();
        // Neither record has a message, so the rows are found by session title.
        final View row = AppRig.waitFor(() -> row(list, "Opening keynote"));
        AppRig.waitFor(() -> row(list, "Hands-on: building event apps"));
        row.findViewById(R.id.parent_view).performClick();
        // Tapping the row expands its rating card.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ratingCard).getVisibility());

        // The fourth button stands for a rating of 4, as the stored record below shows.
        row.findViewById(R.id.fourth).performClick();
        // Takes the first stored rating; the test seeded none, so it is the one just written.
        Map<?, ?> ratings = AppRig.waitFor(() -> (Map<?, ?>) read(EVENT + "session_ratings"));
        Map<?, ?> rating = (Map<?, ?>) ratings.values().iterator().next();
        assertEquals("session_keynote user_alex 4",
                rating.get("session_id") + " " + rating.get("user_id") + " " + rating.get("rating"));
        // Advances three seconds of main-looper time before the status text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(list.getString(R.string.session_rated), text(list, R.id.tvStatus));
        // After rating, r1 is discarded for user_alex and its row leaves the list.
        AppRig.waitFor(() -> isTrue(EVENT + "notification_discards/r1/user_alex"));
        AppRig.waitFor(() -> row(list, "Opening keynote") == null);
    }

    @Test
    public void aFeedbackNotificationOpensTheFeedbackFormAndGoesWhenSent() throws Exception {
        // tapFeedbackNotification seeds f1, opens the list and taps the f1 row.
        EventNotificationsActivity list = tapFeedbackNotification();
        // The feedback form is started for a result, so it is taken from the started-for-result
        // queue.
        ShadowActivity.IntentForResult form = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(EventFeedbackActivity.class.getName(), form.intent.getComponent().getClassName());
        // Returning RESULT_OK from the form leads the list to discard f1 for user_alex.
        shadowOf(list).receiveResult(form.intent, Activity.RESULT_OK, new Intent());
        AppRig.waitFor(() -> isTrue(EVENT + "notification_discards/f1/user_alex"));
    }

    @Test
    public void aFeedbackNotificationWithoutItsPageIsDiscardedWithANotice() throws Exception {
        // Deletes the feedback page node, so the tap finds no page to open.
        ref(EVENT + "pages/p_feedback").removeValue();
        EventNotificationsActivity list = tapFeedbackNotification();
        // No screen starts; a toast is shown instead, and f1 is still discarded.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(list.getString(R.string.item_no_longer_available), ShadowToast.getTextOfLatestToast());
        AppRig.waitFor(() -> isTrue(EVENT + "notification_discards/f1/user_alex"));
    }

    private EventNotificationsActivity tapFeedbackNotification() throws Exception {
        // An event-wide EVENT RATING record with no user or message; its row header carries the
        // provide_feedback text.
        notification("f1", "EVENT RATING", "EVENT", null, null);
        screens.openEvent("alex.morgan@example.com");
        final EventNotificationsActivity list = openNotifications();
        // The tap goes to the row's main_view.
        AppRig.waitFor(() -> row(list, list.getString(R.string.provide_feedback))).findViewById(R.id.main_view).performClick();
        return list;
    }

    /** Taps the bell on the event screen. */
    private EventNotificationsActivity openNotifications() {
        // Index 0 is the event screen, because openEvent pushes it first.
        EventMainActivity main = (EventMainActivity) screens.get(0);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.notification).getActionView().performClick();
        // The bell only records an intent; Screens.next builds that activity over the event
        // screen, pausing the event screen first.
        return screens.next(EventNotificationsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static void notification(String id, String type, String level, String userId, String message) {
        // Null userId and message are put into the map as they are.
        Map<String, Object> notification = new HashMap<>();
        notification.put("type", type);
        notification.put("level", level);
        notification.put("user_id", userId);
        notification.put("message", message);
        // created_at is one hour before now in milliseconds: 60 * 60 * 1000 = 3,600,000.
        notification.put("created_at", System.currentTimeMillis() - 60 * 60 * 1000L);
        ref(EVENT + "notifications/" + id).setValue(notification);
    }

    /** The row whose header shows the text, or null. */
    private static View row(Activity list, String text) {
        // Only child views currently laid out are searched, so a row the RecyclerView has not
        // bound is reported as missing.
        RecyclerView rows = list.findViewById(R.id.notification_recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView header = rows.getChildAt(i).findViewById(R.id.header);
            // Matches by contains, so a header holding the text among other words counts; children
            // without a header view are skipped.
            if (header != null && header.getText().toString().contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        // A missing or non-text view gives null, so a wait like "1".equals(...) keeps polling
        // instead of throwing.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}

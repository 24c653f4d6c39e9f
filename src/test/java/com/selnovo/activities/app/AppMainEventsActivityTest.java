/*
 * Robolectric tests for the home event list screen. Each test seeds the realtime database under
 * the app's public path and opens the home through the splash with a stored sign-in. It then taps
 * rows, dialogs and buttons, and checks the screens started, the requests the server recorded and
 * the database writes. The static helpers keep a stack of activity controllers: start sends the
 * top one to the background before setting up the next, and closeScreens, run after every test,
 * destroys them all. assertOpened takes the next intent an activity started and checks its class,
 * and that intent is usually handed to start to move on. Other test classes import these helpers
 * statically, so they share the same stack.
 */
package com.selnovo.activities.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventSplashActivity;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.ui.OtpView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import example.api.ApiServer;

import static com.selnovo.AppRig.map;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppMainEventsActivityTest {
    /**
     * Database prefix of the app's public tree; every seeded and read path in this class is built
     * from it, except the demo and pairing paths.
     */
    private static final String APP = "apps/X97KD1NJGR/public/";
    /**
     * Static, so it is shared by every test and by the classes that import start; the last entry
     * is the screen in the foreground, and closeScreens empties the list.
     */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The returned server records the requests that the assertions look up by path.
        server = AppRig.setUp();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void homeListsMyEventsUpcomingFeaturedContainersAndSearches() throws Exception {
        // The gala ends in 2031 and carries "featured" true; the expo ended in 2020 and the third
        // event has DRAFT status, and the assertions below show neither of these in the lists
        // checked.
        put(APP + "events_list/gala2031", event("Winter Gala 2031", "LIVE", "2031-01-20 18:00:00", "featured", true));
        put(APP + "events_list/expo2020", event("Trade Expo 2020", "LIVE", "2020-05-01 18:00:00"));
        put(APP + "events_list/draft2031", event("Draft Day 2031", "DRAFT", "2031-03-01 18:00:00"));
        put(APP + "containers/north", map("title", "North Series", "background", "#43A047"));
        // Links the user to the north container, which puts it in the my-containers list.
        put(APP + "users_containers/user_alex/north", true);
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        // The my-events and upcoming titles come from data that exists before this test's puts;
        // openHome only waited for rvMyEvents, and the other lists are read straight after it.
        assertEquals(asList("Open Summit 2030"), titles(home, R.id.rvMyEvents, R.id.event_name));
        assertEquals(asList("Members Forum 2030"), titles(home, R.id.rvUpcoming, R.id.event_name));
        assertEquals(asList("Winter Gala 2031"), titles(home, R.id.rvFeature, R.id.event_name));
        assertEquals(asList("North Series"), titles(home, R.id.rvMyContainer, R.id.tvContainerTitle));

        ((SearchView) home.findViewById(R.id.search_view)).setQuery("gala", false);
        AppRig.waitFor(() -> titles(home, R.id.rvSearch, R.id.event_name).equals(asList("Winter Gala 2031")));
    }

    @Test
    public void aRemovedContainerLeavesTheList() throws Exception {
        put(APP + "containers/north", map("title", "North Series", "background", "#43A047"));
        put(APP + "containers/south", map("title", "South Series", "background", "#1E88E5"));
        put(APP + "users_containers/user_alex/north", true);
        put(APP + "users_containers/user_alex/south", true);
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        RecyclerView rows = home.findViewById(R.id.rvMyContainer);
        // Both container rows must be laid out before one is picked, because the row is chosen by
        // its title's position and not by a fixed order.
        AppRig.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(titles(home, R.id.rvMyContainer, R.id.tvContainerTitle).indexOf("North Series")).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The adapter drops the row as soon as OK is pressed, before the database removal below is
        // seen.
        assertEquals(1, rows.getAdapter().getItemCount());
        AppRig.waitFor(() -> read(APP + "users_containers/user_alex/north") == null);
        AppRig.waitFor(() -> titles(home, R.id.rvMyContainer, R.id.tvContainerTitle).equals(asList("South Series")));
    }

    @Test
    public void removesAnEventAndLogsOut() throws Exception {
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        item(home, R.id.rvMyEvents, "Open Summit 2030").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The unsubscribe request is sent asynchronously, so the test polls until the server has
        // recorded it.
        AppRig.waitFor(() -> !server.requests("fcm/event-unsubscribe-all").isEmpty());
        assertEquals("summit2030", server.requests("fcm/event-unsubscribe-all").get(0).getParams().get("event_id"));
        // Removing the event also deletes the user's link to it.
        assertNull(read(APP + "users_events/user_alex/summit2030"));

        home.findViewById(R.id.logout).performClick();
        assertOpened(AppLoginEmailActivity.class, home);
    }

    @Test
    public void anAttendeeOpensTheirEventAtOnce() throws Exception {
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        // An event that is already the user's opens at once, with no add dialog, and subscribes
        // the user to its notifications.
        item(home, R.id.rvMyEvents, "Open Summit 2030").performClick();
        assertOpened(EventMainActivity.class, home);
        assertEquals("summit2030", server.requests("fcm/event-subscribe-all").get(0).getParams().get("event_id"));
    }

    @Test
    public void aPasswordEventAsksForThePasswordAndJoins() throws Exception {
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        // A wrong password leaves the password dialog open and shows an error dialog over it.
        type(askForPassword(home, "Members Forum 2030"), "wrong");
        assertEquals("Invalid event password", errorMessage());

        // OK closes the error dialog, which makes the password dialog the latest one again, so the
        // correct password is typed into it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        type(ShadowDialog.getLatestDialog(), "forum-2030");
        assertOpened(EventMainActivity.class, home);
        assertEquals(true, read(APP + "users_events/user_alex/forum2030"));
    }

    @Test
    public void sendMeThePasswordMailsItAndAFullEventSaysSo() throws Exception {
        // A limit of 0 makes the event full; the password mail still goes out, and only the join
        // fails.
        server.setAttendeeLimit("forum2030", 0);
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        Dialog password = askForPassword(home, "Members Forum 2030");
        password.findViewById(R.id.request_password).performClick();
        assertEquals(home.getString(R.string.request_password_alert), errorMessage());
        // Parameters of the first recorded event-password request.
        Map<String, String> call = server.requests("mobile/event-password").get(0).getParams();
        assertEquals(asList("user_alex", "forum2030"), asList(call.get("user_id"), call.get("event_id")));

        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The password dialog reference kept from before is reused, because the latest dialog at
        // this point is the one just dismissed.
        type(password, "forum-2030");
        assertEquals(home.getString(R.string.attendee_limit_reached), errorMessage());
    }

    @Test
    public void aUserWithoutANameGoesToTheAttendeeProfileFirst() throws Exception {
        // A new user whose name is null; the home sends such a user to the attendee profile before
        // joining.
        server.addUser("new.user@example.com", null, "1111");
        // A new user has no events of their own, so the wait is on the upcoming list instead.
        AppMainEventsActivity home = openHome("new.user@example.com", R.id.rvUpcoming);
        item(home, R.id.rvUpcoming, "Open Summit 2030").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_event).performClick();
        assertOpened(AppNewAttendeeProfileActivity.class, home);

        // A password event has the password checked through event_security first.
        type(askForPassword(home, "Members Forum 2030"), "forum-2030");
        // The profile screen receives the checked password as the "password" extra, after exactly
        // one event_security request.
        assertEquals("forum-2030", assertOpened(AppNewAttendeeProfileActivity.class, home).getStringExtra("password"));
        assertEquals(1, server.requests("mobile/event_security").size());
    }

    @Test
    public void theDemoButtonOpensTheDemoEvent() throws Exception {
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        // Its block is hidden in this build ("X97KD1NJGR" is not "SAMPLEAPP"); the button still works.
        home.findViewById(R.id.btnOpenEvent).performClick();
        assertOpened(EventSplashActivity.class, home);
        assertEquals("Demo Event", AppSingleton.getInstance().getCurrentEvent().getTitle());
        assertEquals("DEMO", server.requests("mobile/user/access-event").get(0).getParams().get("event_id"));
        assertNotNull(read("apps/DEMO/public/events_data/DEMO/attendees/user_alex"));
    }

    @Test
    public void aDynamicLinkOpensThePairedEvent() throws Exception {
        // Pairing entry that maps a key to an event id; the dynamic link below ends with that key.
        put("pairing/pair-summit", map("event_id", "summit2030"));
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        Intent linked = AppMainEventsActivity.newInstance(home)
                .setData(Uri.parse("https://selnovo.page.link/?link=https://events.example/pair/pair-summit"));
        // A second home is started with the link intent; start first pauses and stops the home
        // opened above.
        assertOpened(EventMainActivity.class, start(AppMainEventsActivity.class, linked));
        assertEquals("summit2030", AppSingleton.getInstance().getEventName());
    }

    @Test
    public void aboutThisAppSendsAContactRequestAfterAPinSignIn() throws Exception {
        AppLoginEmailActivity login = start(AppLoginEmailActivity.class, null);
        EditText email = login.findViewById(R.id.email_input);
        email.setText("alex.morgan@example.com");
        // Done on the email field submits it, which starts the PIN screen checked below.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppLoginOtpActivity otp = start(AppLoginOtpActivity.class, assertOpened(AppLoginOtpActivity.class, login));
        OtpView pin = otp.findViewById(R.id.otp_view);
        EditText[] digits = {pin.mOtpOneField, pin.mOtpTwoField, pin.mOtpThreeField, pin.mOtpFourField};
        // Each of the four fields gets one character of the server's PIN, e.g. a PIN of "1234"
        // fills them with "1", "2", "3" and "4".
        for (int i = 0; i < 4; i++) {
            digits[i].setText(server.pinFor("alex.morgan@example.com").substring(i, i + 1));
        }
        AppMainEventsActivity home = start(AppMainEventsActivity.class, assertOpened(AppMainEventsActivity.class, otp));
        // The about row is hidden in this build ("X97KD1NJGR" is not "SAMPLEAPP"); its tap still works.
        home.findViewById(R.id.about_this_app).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        String shown = ((TextView) about.findViewById(R.id.description)).getText().toString();
        // The description must begin with the app name followed by a space.
        assertTrue(shown.startsWith(home.getString(R.string.app_name) + " "));
        about.findViewById(R.id.contact_me).performClick();
        // The contact request is confirmed by a toast; exactly one contact request must reach the
        // server.
        AppRig.waitFor(() -> home.getString(R.string.request_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.requests("mobile/user/contact").size());
    }

    /** Starts a screen as the system would; the one before it goes to the background. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The previous top screen is paused and stopped, as the system does when a new screen
        // covers it.
        if (!SCREENS.isEmpty()) {
            SCREENS.get(SCREENS.size() - 1).pause().stop();
        }
        // setup drives the activity through create, start, resume and visible; the intent may be
        // null, as when the splash is started.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(controller);
        return controller.get();
    }

    /** Ends the test's screens, so that their presenters let go of the database. */
    public static void closeScreens() {
        for (int i = 0; i < SCREENS.size(); i++) {
            // Only the last screen is still resumed; the earlier ones were already stopped by
            // start, so only it needs pause and stop before being destroyed.
            if (i == SCREENS.size() - 1) {
                SCREENS.get(i).pause().stop();
            }
            SCREENS.get(i).destroy();
        }
        SCREENS.clear();
        // Lets AppRig process work queued by the destroy callbacks before the next test begins.
        AppRig.idle();
    }

    /** Waits for the next screen that the activity starts, which must be of the given class. */
    public static Intent assertOpened(Class<?> screen, Activity from) throws Exception {
        // Polls until the activity has started something; getNextStartedActivity removes that
        // intent from the queue, so each started screen can be checked only once.
        Intent next = AppRig.waitFor(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Signs in from the splash with a stored session and opens the event list it starts. */
    public static AppMainEventsActivity openHome(String email) throws Exception {
        // Waits on the my-events list, which a user who already holds events has filled.
        return openHome(email, R.id.rvMyEvents);
    }

    public static AppMainEventsActivity openHome(String email, int filledList) throws Exception {
        // The sign-in is stored before the splash starts, so the splash finds a session and goes
        // on to the home.
        AppRig.storeSignIn(email);
        AppMainEventsActivity home = start(AppMainEventsActivity.class,
                assertOpened(AppMainEventsActivity.class, start(AppSplashActivity.class, null)));
        // Returns only after the chosen list shows at least one event name.
        AppRig.waitFor(() -> !titles(home, filledList, R.id.event_name).isEmpty());
        return home;
    }

    public static List<String> titles(Activity activity, int list, int text) {
        RecyclerView rv = activity.findViewById(list);
        List<String> result = new ArrayList<>();
        // Reads only the child views currently laid out, not every adapter item, so rows off
        // screen are not listed.
        for (int i = 0; i < rv.getChildCount(); i++) {
            result.add(((TextView) rv.getChildAt(i).findViewById(text)).getText().toString());
        }
        return result;
    }

    public static View item(Activity activity, int list, String title) {
        // The row is found by the title's position among the laid-out rows of the list, read from
        // event_name, so this only works for event lists.
        return ((RecyclerView) activity.findViewById(list)).getChildAt(titles(activity, list, R.id.event_name).indexOf(title));
    }

    /** Taps an event that is not the user's, adds it and waits for the password dialog. */
    public static Dialog askForPassword(Activity activity, String title) throws Exception {
        item(activity, R.id.rvUpcoming, title).performClick();
        // Tapping an event that is not the user's opens the add dialog; add_event in it leads to
        // the password dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_event).performClick();
        // Polls until the latest dialog holds the password field, which tells the password dialog
        // apart from the add dialog.
        return AppRig.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dial_et) != null
                ? ShadowDialog.getLatestDialog() : null);
    }

    /** Types into the password dialog and presses the keyboard's Done key. */
    public static void type(Dialog dialog, String text) {
        EditText field = dialog.findViewById(R.id.dial_et);
        field.setText(text);
        // Done is what submits the password; setting the text alone does nothing.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Waits for an ErrorDialog and returns its message. */
    public static String errorMessage() throws Exception {
        return AppRig.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that is no longer showing, or that has no message view, counts as no error
            // yet, so polling goes on.
            TextView message = dialog.isShowing() ? dialog.findViewById(R.id.dial_message) : null;
            return message == null ? null : message.getText().toString();
        });
    }

    public static void put(String path, Object value) {
        // The write goes through the Firebase client, then AppRig.idle runs so it settles before a
        // screen reads it.
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        AppRig.idle();
    }

    /** The value at the path, as the database stand-in hands it over. */
    public static Object read(String path) {
        return AppRig.read(path);
    }

    public static Map<String, Object> event(String title, String status, String end, Object... more) {
        // Both start and end are set to the same time; every event is open, visible and blue
        // unless more says otherwise.
        Map<String, Object> event = map("title", title, "status", status, "start_date_time_unix", end,
                "end_date_time_unix", end, "event_sec", "open", "colour_scheme", "#1E88E5", "visible", true);
        // more holds alternating keys and values, such as "featured", true; they are merged last,
        // so they override the defaults above.
        event.putAll(map(more));
        return event;
    }

}

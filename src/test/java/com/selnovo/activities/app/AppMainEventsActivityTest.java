package com.selnovo.activities.app;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventSplashActivity;
import com.selnovo.singletons.AppSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.api.ApiServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppMainEventsActivityTest {
    private static final String APP = "apps/X97KD1NJGR/public/";

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRig.setUp();
    }

    @Test
    public void homeListsMyEventsUpcomingFeaturedAndContainers() throws Exception {
        put(APP + "events_list/gala2031", event("Winter Gala 2031", "LIVE", "2031-01-20 18:00:00", "featured", true));
        put(APP + "events_list/expo2020", event("Trade Expo 2020", "LIVE", "2020-05-01 18:00:00"));
        put(APP + "events_list/draft2031", event("Draft Day 2031", "DRAFT", "2031-03-01 18:00:00"));
        put(APP + "containers/north", map("title", "North Series", "background", "#43A047", "total_events", 3));
        put(APP + "users_containers/user_alex/north", true);

        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        assertEquals(asList("Open Summit 2030"), titles(home, R.id.rvMyEvents, R.id.event_name));
        assertEquals(asList("Members Forum 2030"), titles(home, R.id.rvUpcoming, R.id.event_name));
        assertEquals(asList("Winter Gala 2031"), titles(home, R.id.rvFeature, R.id.event_name));
        assertEquals(asList("North Series"), titles(home, R.id.rvMyContainer, R.id.tvContainerTitle));

        SearchView search = home.findViewById(R.id.search_view);
        search.setQuery("gala", false);
        AppRig.waitFor(() -> titles(home, R.id.rvSearch, R.id.event_name).equals(asList("Winter Gala 2031")));
        assertEquals(View.GONE, home.findViewById(R.id.llMyEvents).getVisibility());
    }

    @Test
    public void removingAnEventUnsubscribesIt() throws Exception {
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        RecyclerView mine = home.findViewById(R.id.rvMyEvents);
        mine.getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        AppRig.waitFor(() -> !server.requests("fcm/event-unsubscribe-all").isEmpty());
        assertEquals("summit2030", server.requests("fcm/event-unsubscribe-all").get(0).getParams().get("event_id"));
        assertNull(read(APP + "users_events/user_alex/summit2030"));
    }

    @Test
    public void logoutGoesBackToSignIn() throws Exception {
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        home.findViewById(R.id.logout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AppLoginEmailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void anAttendeeOpensTheirEventAtOnce() throws Exception {
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        item(home, R.id.rvMyEvents, "Open Summit 2030").performClick();
        Intent next = AppRig.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(EventMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("summit2030", server.requests("fcm/event-subscribe-all").get(0).getParams().get("event_id"));
    }

    @Test
    public void aPasswordEventAsksForThePasswordAndJoins() throws Exception {
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        Dialog password = askForPassword(home, "Members Forum 2030");
        type(password, "wrong");
        assertEquals("Invalid event password", errorMessage());

        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        type(ShadowDialog.getLatestDialog(), "forum-2030");
        Intent next = AppRig.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(EventMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, read(APP + "users_events/user_alex/forum2030"));
    }

    @Test
    public void aFullEventShowsTheAttendeeLimitMessage() throws Exception {
        server.setAttendeeLimit("forum2030", 0);
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        type(askForPassword(home, "Members Forum 2030"), "forum-2030");
        assertEquals(home.getString(R.string.attendee_limit_reached), errorMessage());
    }

    @Test
    public void sendMeThePasswordMailsIt() throws Exception {
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        askForPassword(home, "Members Forum 2030").findViewById(R.id.request_password).performClick();
        assertEquals(home.getString(R.string.request_password_alert), errorMessage());
        Map<String, String> call = server.requests("mobile/event-password").get(0).getParams();
        assertEquals("user_alex", call.get("user_id"));
        assertEquals("forum2030", call.get("event_id"));
    }

    @Test
    public void anEventWithASplashImageOpensThroughTheEventSplash() throws Exception {
        put(APP + "events_list/summit2030/app_splashscreen", "https://img.example/summit.png");
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        item(home, R.id.rvMyEvents, "Open Summit 2030").performClick();
        Intent next = AppRig.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(EventSplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aUserWithoutANameGoesToTheAttendeeProfileFirst() throws Exception {
        server.addUser("new.user@example.com", null, "1111");
        AppMainEventsActivity home = openHome("new.user@example.com", false);
        item(home, R.id.rvUpcoming, "Open Summit 2030").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_event).performClick();
        Intent next = AppRig.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(AppNewAttendeeProfileActivity.class.getName(), next.getComponent().getClassName());

        // A password event checks the password through event_security before the profile.
        type(askForPassword(home, "Members Forum 2030"), "forum-2030");
        next = AppRig.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(AppNewAttendeeProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("forum-2030", next.getStringExtra("password"));
        assertEquals(1, server.requests("mobile/event_security").size());
    }

    @Test
    public void theDemoButtonOpensTheDemoEvent() throws Exception {
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        // The demo block is hidden in this build ("X97KD1NJGR" is not "SAMPLEAPP"); its button still works.
        home.findViewById(R.id.btnOpenEvent).performClick();
        Intent next = AppRig.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(EventSplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Demo Event", AppSingleton.getInstance().getCurrentEvent().getTitle());
        assertEquals("DEMO", server.requests("mobile/user/access-event").get(0).getParams().get("event_id"));
        assertTrue(read("apps/DEMO/public/events_data/DEMO/attendees/user_alex") != null);
    }

    @Test
    public void aDynamicLinkOpensThePairedEvent() throws Exception {
        put("pairing/pair-summit", map("event_id", "summit2030"));
        AppRig.storeSignIn("alex.morgan@example.com");
        start(AppSplashActivity.class, null);
        Intent intent = AppRig.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        intent.setData(Uri.parse("https://selnovo.page.link/?link=https://events.example/pair/pair-summit"));
        AppMainEventsActivity home = start(AppMainEventsActivity.class, intent);
        Intent next = AppRig.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(EventMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("summit2030", AppSingleton.getInstance().getEventName());
        assertEquals("pair-summit", AppSingleton.getInstance().getPairId());
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    // ---------------------------------------------------------------------------------------

    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    /**
     * Starts a screen as the system would: the screen before it goes to the background (paused and
     * stopped). closeScreens() ends them all after the test.
     */
    public static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        if (!SCREENS.isEmpty()) {
            SCREENS.get(SCREENS.size() - 1).pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(controller);
        return controller.get();
    }

    /** Leaves every screen started in the test, so that their presenters let go of the database. */
    public static void closeScreens() {
        for (int i = 0; i < SCREENS.size(); i++) {
            ActivityController<?> controller = SCREENS.get(i);
            if (i == SCREENS.size() - 1) {
                controller.pause().stop();
            }
            controller.destroy();
        }
        SCREENS.clear();
        AppRig.idle();
    }

    public static AppMainEventsActivity openHome(String email) throws Exception {
        return openHome(email, true);
    }

    public static AppMainEventsActivity openHome(String email, boolean hasEvents) throws Exception {
        AppRig.storeSignIn(email);
        start(AppSplashActivity.class, null);
        Intent next = AppRig.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppMainEventsActivity home = start(AppMainEventsActivity.class, next);
        AppRig.waitFor(() -> !titles(home, hasEvents ? R.id.rvMyEvents : R.id.rvUpcoming, R.id.event_name).isEmpty());
        return home;
    }

    public static View item(android.app.Activity activity, int list, String title) {
        RecyclerView rv = activity.findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.event_name);
            if (name.getText().toString().equals(title)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no " + title);
    }

    /** Taps an event that is not the user's, adds it in the dialog and waits for the password dialog. */
    public static Dialog askForPassword(android.app.Activity activity, String title) throws Exception {
        item(activity, R.id.rvUpcoming, title).performClick();
        Dialog adding = ShadowDialog.getLatestDialog();
        adding.findViewById(R.id.add_event).performClick();
        return AppRig.waitFor(() -> ShadowDialog.getLatestDialog() != adding
                && ShadowDialog.getLatestDialog().findViewById(R.id.dial_et) != null ? ShadowDialog.getLatestDialog() : null);
    }

    /** Types into the password dialog and presses the keyboard's Done key. */
    public static void type(Dialog dialog, String text) {
        EditText field = dialog.findViewById(R.id.dial_et);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Waits for an error dialog (ErrorDialog) and returns its message. */
    public static String errorMessage() throws Exception {
        return AppRig.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dial_message);
            return message == null ? null : message.getText().toString();
        });
    }

    public static List<String> titles(android.app.Activity activity, int list, int text) {
        RecyclerView rv = activity.findViewById(list);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            result.add(((TextView) rv.getChildAt(i).findViewById(text)).getText().toString());
        }
        return result;
    }

    public static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        AppRig.idle();
    }

    /** The value at the path, as the database stand-in hands it over. */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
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

    public static Map<String, Object> event(String title, String status, String end, Object... more) {
        Map<String, Object> event = map("title", title, "status", status, "start_date_time_unix", end,
                "end_date_time_unix", end, "event_sec", "open", "colour_scheme", "#1E88E5", "visible", true);
        event.putAll(map(more));
        return event;
    }

    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}

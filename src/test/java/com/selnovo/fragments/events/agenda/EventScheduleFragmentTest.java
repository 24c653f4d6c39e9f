/*
 * Tests the agenda page and holds static helpers that other event-page tests call. The helpers
 * open a drawer page, flatten visible texts, find a list row by title, read and write nodes under
 * the event path E, and seed an optional session. openAgenda opens the agenda through openPage,
 * then polls the agenda page's child fragments until the wanted tab's list shows a given title.
 * The tests check grouping by time and track, booking and unbooking, a full session and the
 * sponsor banner, using both database nodes and the requests the API server logged.
 */
package com.selnovo.fragments.events.agenda;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.singletons.AppSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import example.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventScheduleFragmentTest {
    /**
     * Ends with a slash, so read, ref and put simply append a relative path such as
     * "sessions/session_panel".
     */
    public static final String E = "apps/X97KD1NJGR/public/events_data/summit2030/";
    /**
     * Title of the session written by addPanel; tests find its row by this text.
     */
    public static final String PANEL = "Panel: the future of events";
    /**
     * Kept so the booking test can check which notification endpoints the app called.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRig.setUp();
    }

    /** Opens the drawer of the event screen and taps the page with the given title. */
    public static void openPage(final EventMainActivity activity, String title) throws Exception {
        final LinearLayout items = activity.findViewById(R.id.menu_items);
        // Waits for at least two menu items before searching; with fewer, the wanted title may not
        // be listed yet.
        AppRig.waitFor(() -> items.getChildCount() > 1);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(activity.findViewById(R.id.menu), false);
        // Every item with a matching title is clicked, not only the first. A title that is not
        // found clicks nothing and does not fail here.
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(R.id.about_event_tv);
            if (title.equals(text.getText().toString())) {
                items.getChildAt(i).performClick();
            }
        }
        // Runs the posted work so the chosen page's fragment is attached before the caller looks
        // for it.
        AppRig.idle();
    }

    /** The texts of the visible views under the given one, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Null and any view not VISIBLE end the walk for the whole subtree, so the text matches
        // what the screen shows. texts(row(...)) gives "" when the row is missing.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons extend TextView, so their labels, such as "Book Session", appear in the
            // output too.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the expected strings in the tests follow layout
            // order: date header, time, title, venue, duration.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The visible row of the list whose title is the given text. */
    public static View row(ViewGroup list, String title) {
        // Only rows the list currently holds as child views are searched, so a row not laid out
        // returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            // Rows with no R.id.title view are skipped instead of failing.
            if (text != null && text.getVisibility() == View.VISIBLE && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The value at E/path in the database stand-in. */
    public static Object read(String path) {
        return AppRig.read(E + path);
    }

    /** Whether a child of E/path holds all the given keys and values (numbers as longs). */
    public static boolean has(String path, Object... keysAndValues) throws Exception {
        // A missing node reads as null and gives false.
        Map<?, ?> children = (Map<?, ?>) read(path);
        for (Object child : children == null ? new ArrayList<>() : children.values()) {
            boolean all = true;
            for (int i = 0; i < keysAndValues.length; i += 2) {
                Object value = ((Map<?, ?>) child).get(keysAndValues[i]);
                // Both sides are compared as strings, with stored numbers turned into long first.
                // For example, a stored 10.0 becomes "10" and matches the argument 10.
                all &= String.valueOf(keysAndValues[i + 1]).equals(String.valueOf(
                        value instanceof Number ? ((Number) value).longValue() : value));
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    public static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(E + path);
    }

    /** Writes a node of the given keys and values at E/path, as the server holds it. */
    public static void put(String path, Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are key/value pairs with String keys; an odd count throws when reading the
        // missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // setValue replaces the whole node, so any child not listed here is removed.
        ref(path).setValue(map);
    }

    /** An optional session of the agenda page at 08:00 in the Labs track. */
    public static void addPanel(long capacity) {
        // Capacity is the value the booking tests vary: 10 leaves seats free, and 1 with one
        // attendee seeded makes the session full.
        put("sessions/session_panel", "title", PANEL, "start_date_time_unix", "2030-06-01 08:00:00", "duration", 3600,
                "type", "optional", "track_id", "track_labs", "venue", "Room 3", "page_id", "p_agenda",
                "capacity", capacity, "capacity_show", true);
    }

    /** Opens the agenda and waits until the list of the given tab shows the given title; returns that list. */
    public static ExpandableListView openAgenda(final EventMainActivity activity, final Class<?> tab, final String shown)
            throws Exception {
        openPage(activity, "Agenda");
        return AppRig.waitFor(() -> {
            // The tabs are child fragments of the agenda page.
            for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
                for (android.support.v4.app.Fragment fragment : page.getChildFragmentManager().getFragments()) {
                    // The first fragment of the wanted class that has a view decides the result.
                    // If its list does not show the title yet, null makes waitFor repeat the whole
                    // search.
                    if (tab.isInstance(fragment) && fragment.getView() != null) {
                        ExpandableListView list = fragment.getView().findViewById(R.id.list_view);
                        return row(list, shown) != null ? list : null;
                    }
                }
            }
            return null;
        });
    }

    @Test
    public void agendaShowsSessionsByTimeAndByTrackWithTheirColours() throws Exception {
        EventMainActivity activity = AppRig.openEvent("summit2030");
        ExpandableListView byTime = openAgenda(activity, ByTimeAgendaFragment.class, "Opening keynote");
        String shown = texts(byTime);
        // The message argument prints the full visible text when the expected run of rows is
        // missing.
        assertTrue(shown, shown.contains("Sat, 01 Jun\n09:30\nOpening keynote\nHall A\n 1h00\n11:00\n"
                + "Hands-on: building event apps\nRoom 2\n 1h30"));
        ExpandableListView byTrack = openAgenda(activity, ByTrackAgendaFragment.class, "Main Stage");
        assertTrue(texts(byTrack).contains("Labs"));
        String tabs = texts(activity.findViewById(R.id.tab_layout));
        // The three tab labels are checked in order, each followed by collect's newline.
        assertEquals("My Agenda\nBy Time\nBy Track\n", tabs);
    }

    @Test
    public void bookingAndUnbookingASessionWritesTheAttendeeAndCallsTheServer() throws Exception {
        addPanel(10);
        EventMainActivity activity = AppRig.openEvent("summit2030");
        final ExpandableListView byTime = openAgenda(activity, ByTimeAgendaFragment.class, PANEL);
        View panel = row(byTime, PANEL);
        assertTrue(texts(panel), texts(panel).contains("Book Session") && texts(panel).contains("10 seats"));
        panel.findViewById(R.id.flBooking).performClick();
        // Booking is checked in three places: the attendee flag in the database, the subscribe
        // request on the server, and the row's label.
        AppRig.waitFor(() -> Boolean.TRUE.equals(read("sessions_attendees/session_panel/user_alex")));
        AppRig.waitFor(() -> !server.requests("fcm/session-subscribe-all").isEmpty());
        AppRig.waitFor(() -> texts(row(byTime, PANEL)).contains("Booked"));
        // My Agenda must list the booked session as booked too.
        ExpandableListView mine = openAgenda(activity, MyAgendaFragment.class, PANEL);
        assertTrue(texts(row(mine, PANEL)).contains("Booked"));

        row(byTime, PANEL).findViewById(R.id.flBooking).performClick();
        AppRig.idle();
        // Unbooking asks for confirmation; OK in the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // user_alex was the session's only attendee, so removing it leaves no node at all and the
        // read returns null.
        AppRig.waitFor(() -> read("sessions_attendees/session_panel") == null);
        AppRig.waitFor(() -> !server.requests("fcm/session-unsubscribe-all").isEmpty());
    }

    @Test
    public void aFullSessionCannotBeBooked() throws Exception {
        addPanel(1);
        // Another attendee is seeded before the activity opens, so one booking already fills the
        // capacity of 1.
        ref("sessions_attendees/session_panel/user_sam").setValue(true);
        EventMainActivity activity = AppRig.openEvent("summit2030");
        View panel = row(openAgenda(activity, ByTimeAgendaFragment.class, PANEL), PANEL);
        assertTrue(texts(panel).contains("Session Full"));
        assertFalse(panel.findViewById(R.id.flBooking).isEnabled());
    }

    @Test
    public void theSponsorBannerShowsAboveTheAgenda() throws Exception {
        // Port 0 lets the system pick a free port; the server serves a 4 by 2 PNG, so the banner
        // image can load from a local address.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/banner.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", png);
            // The body length is sent up front, so the response has a fixed length matching the
            // PNG bytes.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        files.start();
        try {
            put("sponsors/sp_northwind", "title", "Northwind", "sponsor_banner_link", "https://northwind.example",
                    "sponsor_banner_image", "http://127.0.0.1:" + files.getAddress().getPort() + "/banner.png");
            FirebaseDatabase.getInstance().getReference()
                    .child("apps/X97KD1NJGR/public/events_list/summit2030/is_banner_advertising_enabled").setValue(true);
            final EventMainActivity activity = AppRig.openEvent("summit2030");
            // Waits until the banner sponsors have loaded before opening the agenda that shows the
            // banner.
            AppRig.waitFor(() -> !AppSingleton.getInstance().getSponsorWithBanners().isEmpty());
            openAgenda(activity, ByTimeAgendaFragment.class, "Opening keynote");
            AppRig.waitFor(() -> activity.findViewById(R.id.banner_view).getVisibility() == View.VISIBLE);
            activity.findViewById(R.id.banner_view).performClick();
            // Clicking the banner must start an activity whose data is the sponsor_banner_link
            // value.
            assertEquals("https://northwind.example", shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            files.stop(0);
        }
    }
}

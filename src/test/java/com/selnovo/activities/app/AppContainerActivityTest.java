/*
 * Robolectric tests of the container screen, which splits one container's events into those the
 * user joined and the upcoming rest. setUp seeds records under the APP prefix: a container, the
 * user's membership of it, two events in it, and the user already joined to one of them. The first
 * test reaches the screen through the home's container card, joins the other event through its
 * dialog, then checks the join is written and that the home reopens the container. The second
 * starts the screen with a dynamic-link URI and checks the paired event gets joined.
 */
package com.selnovo.activities.app;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.selnovo.activities.app.AppMainEventsActivityTest.assertOpened;
import static com.selnovo.activities.app.AppMainEventsActivityTest.closeScreens;
import static com.selnovo.activities.app.AppMainEventsActivityTest.event;
import static com.selnovo.activities.app.AppMainEventsActivityTest.item;
import static com.selnovo.AppRig.map;
import static com.selnovo.activities.app.AppMainEventsActivityTest.openHome;
import static com.selnovo.activities.app.AppMainEventsActivityTest.put;
import static com.selnovo.activities.app.AppMainEventsActivityTest.read;
import static com.selnovo.activities.app.AppMainEventsActivityTest.start;
import static com.selnovo.activities.app.AppMainEventsActivityTest.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppContainerActivityTest {
    /**
     * Prefix for every seeded and read record here; put and read take full paths, so the pairing
     * record in the link test sits outside it.
     */
    private static final String APP = "apps/X97KD1NJGR/public/";

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
        put(APP + "containers/north", map("title", "North Series", "background", "#43A047"));
        // Makes the user a member of the container; openContainer then expects a card with this
        // container's title on the home.
        put(APP + "users_containers/user_alex/north", true);
        put(APP + "events_list/north_leeds", event("North Leeds Meetup", "LIVE", "2031-02-01 18:00:00", "container", "north"));
        put(APP + "events_list/north_york", event("North York Meetup", "LIVE", "2031-03-01 18:00:00", "container", "north"));
        // Only the Leeds event is joined, which is why the first test expects Leeds under my
        // events and York under upcoming.
        put(APP + "users_events/user_alex/north_leeds", true);
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void theCardListsTheContainersEventsOneIsJoinedAndTheContainerOpensAgain() throws Exception {
        AppContainerActivity container = openContainer(openHome("alex.morgan@example.com"));
        assertEquals(asList("North Leeds Meetup"), titles(container, R.id.rvMyEvents, R.id.event_name));
        assertEquals(asList("North York Meetup"), titles(container, R.id.rvUpcoming, R.id.event_name));

        // Tapping an upcoming row opens a dialog, and its add_event button both joins the event
        // and opens the event screen.
        item(container, R.id.rvUpcoming, "North York Meetup").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_event).performClick();
        assertOpened(EventMainActivity.class, container);
        // The join is expected as true under the user's users_events entry, the same shape used to
        // seed the Leeds join.
        assertEquals(true, read(APP + "users_events/user_alex/north_york"));

        // The container stays stored: the home opens it straight away next time.
        closeScreens();
        // Once every screen is closed, a fresh home goes straight to the container screen, with
        // the container id in the container extra.
        assertEquals("north", assertOpened(AppContainerActivity.class, openHome("alex.morgan@example.com")).getStringExtra("container"));
    }

    @Test
    public void aDynamicLinkJoinsThePairedEventOfTheContainer() throws Exception {
        // Stored at the root rather than under APP; it maps the key pair-york to the event id
        // north_york.
        put("pairing/pair-york", map("event_id", "north_york"));
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        // The link query parameter carries a pairing URL ending in pair-york, and the test expects
        // the screen to resolve it through the pairing record to north_york.
        AppContainerActivity container = start(AppContainerActivity.class, AppContainerActivity.newInstance(home, "north")
                .setData(Uri.parse("https://selnovo.page.link/?link=https://events.example/pair/pair-york")));
        assertOpened(EventMainActivity.class, container);
        assertEquals(true, read(APP + "users_events/user_alex/north_york"));
    }

    /** Taps the home's container card and opens the container screen it starts. */
    private static AppContainerActivity openContainer(AppMainEventsActivity home) throws Exception {
        // The card list fills asynchronously, so the tap waits until the list shows exactly the
        // one seeded container, then clicks its first child.
        AppRig.waitFor(() -> titles(home, R.id.rvMyContainer, R.id.tvContainerTitle).equals(asList("North Series")));
        ((RecyclerView) home.findViewById(R.id.rvMyContainer)).getChildAt(0).performClick();
        // assertOpened returns the intent the home started, and start builds the container
        // activity from it.
        AppContainerActivity container = start(AppContainerActivity.class, assertOpened(AppContainerActivity.class, home));
        // Only the upcoming list is awaited, and only for any row; the caller reads both lists
        // right after.
        AppRig.waitFor(() -> !titles(container, R.id.rvUpcoming, R.id.event_name).isEmpty());
        return container;
    }
}

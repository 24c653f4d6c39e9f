/*
 * Tests for the event's main screen: toolbar and drawer header, unread badges and sponsor banners,
 * search, restoring the page after returning from another screen, the check-in card, leaving the
 * event, and one drawer entry per page kind. openPage drives the drawer as a user would: it taps
 * the toolbar's navigation button, steps the drawer's animation until it is open, taps the row
 * with the given title, and idles. The other helpers write seed maps (put) or read views, drawer
 * titles, speaker counts and the last check-in dialog. EVENT is the path prefix of this event's
 * data.
 */
package com.selnovo.activities.events;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.app.Dialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.app.AppProfileDetailsActivity;
import com.selnovo.singletons.AppSingleton;
import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.fragments.events.EventAboutFragment;
import com.selnovo.fragments.events.EventContactUsFragment;
import com.selnovo.fragments.events.EventFeedFragment;
import com.selnovo.fragments.events.EventFeedbackFragment;
import com.selnovo.fragments.events.EventInfoBoothFragment;
import com.selnovo.fragments.events.EventLoyaltyFragment;
import com.selnovo.fragments.events.EventScavengerFragment;
import com.selnovo.fragments.events.EventSpeakersFragment;
import com.selnovo.fragments.events.EventWebItemFragment;
import com.selnovo.fragments.events.Exhibitor.ExhibitorFragment;
import com.selnovo.fragments.events.Sponsor.SponsorFragment;
import com.selnovo.fragments.events.agenda.EventScheduleFragment;
import com.selnovo.fragments.events.attendees.EventAttendeesFragment;
import com.selnovo.fragments.events.induction.EventIntroInductionFragment;
import com.selnovo.fragments.events.maps.EventMapFragment;
import com.selnovo.qrscanner.QRScanFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventMainActivityTest {
    /**
     * The trailing slash lets child keys be appended directly.
     */
    private static final String EVENT = "apps/X97KD1NJGR/public/events_data/summit2030/";

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
    }

    @Test
    public void eventScreenShowsTheEventsDrawerAndFirstPage() throws Exception {
        EventMainActivity activity = AppRig.openEvent("summit2030");
        // The first page shown is About. The toolbar background should use the event's colour.
        assertEquals("About", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place)
                instanceof EventAboutFragment);
        assertEquals(Color.parseColor("#1E88E5"),
                ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals("Alex Morgan", ((TextView) activity.findViewById(R.id.user_full_name)).getText().toString());
    }

    @Test
    public void theProgressViewShowsAgainAfterItWasDismissed() throws Exception {
        EventMainActivity activity = AppRig.openEvent("summit2030");
        // Show, dismiss, show: the progress dialog must be able to appear again after it was
        // dismissed.
        activity.showProgressView();
        activity.dismissProgressView();
        activity.showProgressView();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void badgesCountUnreadMessagesAndNotificationsAndSponsorBannersAreKept() throws Exception {
        // Of the two notifications, n1 is already read, leaving 1 unread. Of the messages, m2 is
        // viewed and m3 is the user's own, leaving m1 as the single unread. Only s1 has banner
        // fields, so the sponsors-with-banners list should hold one entry.
        put(EVENT + "notifications/n1", "level", "EVENT", "type", "MESSAGE", "message", "Doors open at 9", "created_at", 1L);
        put(EVENT + "notifications/n2", "level", "EVENT", "type", "MESSAGE", "message", "Lunch is served", "created_at", 2L);
        put(EVENT + "notification_read/n1", "user_alex", true);
        put("apps/X97KD1NJGR/public/p2p_chats/summit2030/rooms/r1", "user1_id", "user_sam", "user2_id", "user_alex");
        put("apps/X97KD1NJGR/public/p2p_chats/summit2030/messages/r1/m1", "user_id", "user_sam", "message", "Hi", "created_at", 1L);
        put("apps/X97KD1NJGR/public/p2p_chats/summit2030/messages/r1/m2", "user_id", "user_sam", "message", "Seen", "created_at", 2L,
                "is_viewed", true);
        put("apps/X97KD1NJGR/public/p2p_chats/summit2030/messages/r1/m3", "user_id", "user_alex", "message", "Mine", "created_at", 3L);
        put(EVENT + "sponsors/s1", "title", "Acme", "sponsor_banner_image", "https://img.example/acme.png",
                "sponsor_banner_link", "https://acme.example");
        put(EVENT + "sponsors/s2", "title", "Northwind");
        final EventMainActivity activity = AppRig.openEvent("summit2030");
        // text returns null for a missing view, so "1".equals keeps waiting until both counters
        // exist and read 1.
        AppRig.waitFor(() -> "1".equals(text(activity, R.id.message_counter))
                && "1".equals(text(activity, R.id.notification_counter)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_counter_box).getVisibility());
        assertEquals(1, AppSingleton.getInstance().getSponsorWithBanners().size());
        assertEquals("Acme", AppSingleton.getInstance().getSponsorWithBanners().get(0).getTitle());
    }

    @Test
    public void searchReachesTheShownPageAndIsHiddenOnWebPages() throws Exception {
        EventMainActivity activity = AppRig.openEvent("summit2030");
        openPage(activity, "Speakers");
        final ExpandableListAdapter speakers =
                ((ExpandableListView) activity.findViewById(R.id.list_view)).getExpandableListAdapter();
        // The search is typed only after both speakers have loaded.
        AppRig.waitFor(() -> speakerCount(speakers) == 2);
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        final SearchView searchView = (SearchView) search.getActionView();
        // The speakers page may still refresh its whole list as late data arrives; the query is cleared and typed
        // again until the filtered list holds.
        AppRig.waitFor(() -> {
            searchView.setQuery("", false);
            searchView.setQuery("Kim", false);
            return speakerCount(speakers) == 1;
        });
        // After search is collapsed, the Portal page (a web page) should hide the search item.
        search.collapseActionView();
        openPage(activity, "Portal");
        assertFalse(search.isVisible());
    }

    @Test
    public void backFromAScreenThatAPageOpenedShowsThatPageAgain() throws Exception {
        // This overload returns the controller, so the test can drive the activity's lifecycle.
        ActivityController<EventMainActivity> screen = AppRig.openEvent("alex.morgan@example.com", "summit2030");
        EventMainActivity activity = screen.get();
        openPage(activity, "Speakers");
        ExpandableListView list = activity.findViewById(R.id.list_view);
        // Finds the list position of the row showing the speaker. Returning null keeps waiting
        // until that row is drawn.
        int kim = AppRig.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains("Kim Novak")) {
                    return i;
                }
            }
            return null;
        });
        list.performItemClick(list.getChildAt(kim), kim, 0);
        assertEquals(EventSpeakerProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pausing, stopping, restarting and resuming mimics coming back from the speaker profile.
        screen.pause().stop().restart().resume();
        // Waits until a full second of wall time has passed, so the assertions follow whatever the
        // resumed screen does in that time.
        long back = System.currentTimeMillis() + 1000;
        AppRig.waitFor(() -> System.currentTimeMillis() > back);
        assertEquals("Speakers", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place)
                instanceof EventSpeakersFragment);
    }

    @Test
    public void checkInCardWritesTheCheckInOnceWithinTheEventTimes() throws Exception {
        // This pattern matches the one the stored check-in time is checked against below. The
        // event start is set 20 minutes ahead (20 * 60 * 1000 = 1,200,000 ms), with check-in
        // enabled.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        FirebaseDatabase.getInstance().getReference().child("apps/X97KD1NJGR/public/events_list/summit2030/check_in")
                .setValue(true);
        FirebaseDatabase.getInstance().getReference().child("apps/X97KD1NJGR/public/events_list/summit2030/start_date_time_unix")
                .setValue(format.format(new Date(now + 20 * 60 * 1000L)));
        EventMainActivity activity = AppRig.openEvent("summit2030");
        Dialog card = checkInCard();
        assertTrue(card.isShowing());
        // The card has a next step before the check-in button, so both are tapped in order.
        card.findViewById(R.id.ivNext).performClick();
        card.findViewById(R.id.tvCheckIn).performClick();
        // waitFor ends once the read returns a value, which is then the stored check-in time.
        Object checkedIn = AppRig.waitFor(() -> AppRig.read(EVENT + "attendees/user_alex/checked_in"));
        assertTrue(checkedIn.toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Advances the main looper by 3 seconds of simulated time, after which the card is
        // expected to have closed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(card.isShowing());
        openPage(activity, "Speakers");
        // Opening another page must not show a new card. The last check-in dialog is still the
        // same instance.
        assertTrue(checkInCard() == card);
    }

    @Test
    public void drawerHeaderOpensOwnProfileAndExitLeavesTheEvent() throws Exception {
        EventMainActivity activity = AppRig.openEvent("summit2030");
        // The drawer header opens the user's own profile details.
        activity.findViewById(R.id.user_info_box).performClick();
        assertEquals(AppProfileDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(getString(R.string.exit_event), text(activity, R.id.exit_from_event_tv));
        // The exit row finishes the event screen.
        activity.findViewById(R.id.exit_from_event).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyPageKindOpensItsScreenFromTheDrawer() throws Exception {
        // LinkedHashMap keeps insertion order, which must equal the drawer's 16 rows exactly, both
        // as titles and as pages.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("About", EventAboutFragment.class);
        screens.put("Agenda", EventScheduleFragment.class);
        screens.put("Speakers", EventSpeakersFragment.class);
        screens.put("Attendees", EventAttendeesFragment.class);
        screens.put("Rewards", EventLoyaltyFragment.class);
        screens.put("Feed", EventFeedFragment.class);
        screens.put("Sponsors", SponsorFragment.class);
        screens.put("Exhibitors", ExhibitorFragment.class);
        screens.put("Maps", EventMapFragment.class);
        screens.put("Info", EventInfoBoothFragment.class);
        screens.put("Contact", EventContactUsFragment.class);
        screens.put("Induction", EventIntroInductionFragment.class);
        screens.put("Feedback", EventFeedbackFragment.class);
        screens.put("Hunt", EventScavengerFragment.class);
        screens.put("Portal", EventWebItemFragment.class);
        screens.put("Scan", QRScanFragment.class);
        EventMainActivity activity = AppRig.openEvent("summit2030");
        assertEquals(new ArrayList<>(screens.keySet()), menuTitles(activity));
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.menu_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Each row must show an icon. The row's title serves as the failure message.
            assertNotNull(menuTitles(activity).get(i), ((ImageView) items.getChildAt(i).findViewById(R.id.menu_icon)).getDrawable());
        }
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            openPage(activity, screen.getKey());
            // The page title is the message, so a failure names the page that opened the wrong
            // fragment.
            assertEquals(screen.getKey(), screen.getValue(),
                    activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place).getClass());
            assertEquals(screen.getKey(), activity.getSupportActionBar().getTitle());
        }
    }

    /**
     * Takes alternating keys and values. An odd count fails on keysAndValues[i + 1], and a
     * repeated key keeps its last value. setValue replaces whatever was stored at the path.
     */
    private static void put(String path, Object... keysAndValues) {
        Map<String, Object> value = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            value.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    /** The last check-in card shown. */
    private static Dialog checkInCard() {
        Dialog card = null;
        // Scans every dialog shown so far and keeps the last one holding a tvCheckIn button.
        // Returns null if none was shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.tvCheckIn) != null) {
                card = dialog;
            }
        }
        return card;
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(EventMainActivity activity, int id) {
        View view = activity.findViewById(id);
        // Returns null rather than failing when the view is absent, so pollers can keep waiting.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static int speakerCount(ExpandableListAdapter adapter) {
        int count = 0;
        // Counts only child rows, summed over all groups. Group headers are not counted.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            count += adapter.getChildrenCount(i);
        }
        return count;
    }

    /** Opens the drawer with the toolbar's menu button and taps the row with the title. */
    private static void openPage(EventMainActivity activity, String title) throws Exception {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The drawer's menu button is the toolbar's ImageButton child. Every ImageButton child is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer slides open frame by frame as the screen is drawn; Robolectric draws no frames, so the test does.
        AppRig.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(activity.findViewById(R.id.menu));
        });
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.menu_items);
        List<String> titles = menuTitles(activity);
        // lastIndexOf picks the last row with that title. The title must be present in the drawer.
        items.getChildAt(titles.lastIndexOf(title)).performClick();
        // Lets the page switch run before the caller checks the shown fragment.
        AppRig.idle();
    }

    private static List<String> menuTitles(EventMainActivity activity) {
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.menu_items);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Each drawer row's title is read from its about_event_tv text view, in row order.
            titles.add(((TextView) items.getChildAt(i).findViewById(R.id.about_event_tv)).getText().toString());
        }
        return titles;
    }
}

package com.selnovo.activities.events;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnovo.AppRig;
import com.selnovo.R;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventMainActivityTest {
    private static final String EVENT = "apps/X97KD1NJGR/public/events_data/summit2030/";

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
    }

    @Test
    public void eventScreenShowsTheEventsDrawerAndFirstPage() throws Exception {
        EventMainActivity activity = AppRig.openEvent("summit2030");
        assertEquals(Arrays.asList("About", "About", "Agenda", "Speakers", "Attendees", "Rewards"),
                menuTitles(activity));
        assertEquals("About", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place)
                instanceof EventAboutFragment);
        assertEquals(Color.parseColor("#1E88E5"),
                ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals("Alex Morgan", ((TextView) activity.findViewById(R.id.user_full_name)).getText().toString());
    }

    @Test
    public void everyPageKindOpensItsScreenFromTheDrawer() throws Exception {
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("page_about", EventAboutFragment.class);
        screens.put("page_agenda", EventScheduleFragment.class);
        screens.put("page_speakers", EventSpeakersFragment.class);
        screens.put("page_attendees", EventAttendeesFragment.class);
        screens.put("page_loyalty", EventLoyaltyFragment.class);
        screens.put("page_sessions", EventScheduleFragment.class);
        screens.put("page_contactus", EventContactUsFragment.class);
        screens.put("page_exhibitors", ExhibitorFragment.class);
        screens.put("page_infobooth", EventInfoBoothFragment.class);
        screens.put("page_maps", EventMapFragment.class);
        screens.put("page_induction", EventIntroInductionFragment.class);
        screens.put("page_sponsors", SponsorFragment.class);
        screens.put("page_event_feed", EventFeedFragment.class);
        screens.put("page_feedback", EventFeedbackFragment.class);
        screens.put("page_scavenger_hunt", EventScavengerFragment.class);
        screens.put("page_webview", EventWebItemFragment.class);
        screens.put("page_qr_scanner", QRScanFragment.class);
        int order = 10;
        for (String meta : screens.keySet()) {
            if (order >= 15) {
                put(EVENT + "pages/p_" + meta, "page_meta", meta, "title", "Page " + meta, "page_order", order);
            }
            order++;
        }
        put("apps/X97KD1NJGR/public/induction/signup_steps/landing", "button_title", "Confirm", "title", "welcome",
                "copy", "Check your details.", "instruction", "Confirm who you are.");
        EventMainActivity activity = AppRig.openEvent("summit2030");
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            String title = screen.getKey().equals("page_about") ? "About" : screen.getKey().equals("page_agenda")
                    ? "Agenda" : screen.getKey().equals("page_speakers") ? "Speakers"
                    : screen.getKey().equals("page_attendees") ? "Attendees"
                    : screen.getKey().equals("page_loyalty") ? "Rewards" : "Page " + screen.getKey();
            openPage(activity, title);
            assertEquals(title, screen.getValue(),
                    activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place).getClass());
            assertEquals(title, activity.getSupportActionBar().getTitle());
        }
    }

    private static void put(String path, Object... keysAndValues) {
        Map<String, Object> value = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            value.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    /** Opens the drawer with the toolbar's menu button and taps the row with the title. */
    private static void openPage(EventMainActivity activity, String title) throws Exception {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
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
        items.getChildAt(titles.lastIndexOf(title)).performClick();
        AppRig.idle();
    }

    private static List<String> menuTitles(EventMainActivity activity) {
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.menu_items);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            titles.add(((TextView) items.getChildAt(i).findViewById(R.id.about_event_tv)).getText().toString());
        }
        return titles;
    }
}

/*
 * Tests the attendees page of an event. setUp opens the event for a signed-in account and keeps
 * the controller, so tearDown can take the activity through pause, stop and destroy. The test
 * writes one contact link, opens the page from the toolbar's drawer button, and reads the lists of
 * both pager pages through names(). It then filters them with the toolbar SearchView and taps a
 * row to check the profile intent.
 */
package com.selnovo.fragments.events.attendees;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventAttendeeProfileActivity;
import com.selnovo.activities.events.EventMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventAttendeesFragmentTest {
    /**
     * Kept so tearDown can drive the activity's lifecycle to the end.
     */
    private ActivityController<EventMainActivity> controller;
    private EventMainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
        controller = AppRig.openEvent("alex.morgan@example.com", "summit2030");
        main = controller.get();
    }

    @After
    public void tearDown() {
        // Each test ends with the activity destroyed, so it does not carry over into the next
        // test.
        controller.pause().stop().destroy();
    }

    @Test
    public void listsAllAttendeesAndMyContactsSearchesAndOpensAProfile() throws Exception {
        // Makes the second attendee a contact of user_alex, so the second page is expected to list
        // only that attendee.
        FirebaseDatabase.getInstance().getReference()
                .child("apps/X97KD1NJGR/public/users_contacts/user_alex/user_sam").setValue(true);
        openAttendees();
        final ExpandableListView all = list(0);
        final ExpandableListView own = list(1);
        AppRig.waitFor(() -> names(all).equals(Arrays.asList("Alex Morgan", "Sam Patel")));
        AppRig.waitFor(() -> names(own).equals(Collections.singletonList("Sam Patel")));

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // The query filters both lists at once: the first keeps one name and the contacts list
        // becomes empty.
        search.setQuery("acme", false);
        AppRig.waitFor(() -> names(all).equals(Collections.singletonList("Alex Morgan")) && names(own).isEmpty());
        // Clearing the query must bring back both names in the first list.
        search.setQuery("", false);
        AppRig.waitFor(() -> names(all).size() == 2);

        // The click passes only a flat list position and no view, so the list's handler must find
        // the attendee from the position; the asserts expect user_sam.
        all.performItemClick(null, 3, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EventAttendeeProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("user_sam", next.getStringExtra("ATTENDEE_PROFILE_ID"));
    }

    private void openAttendees() throws Exception {
        // The drawer menu is filled after the activity opens, so the test waits for the Attendees
        // row to exist.
        AppRig.waitFor(() -> row("Attendees") != null);
        Toolbar bar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every ImageButton in the toolbar is clicked; the navigation button is among them.
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        // The drawer slides open while frames are drawn, which Robolectric does not do: end the slide.
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(main.findViewById(R.id.menu), false);
        row("Attendees").performClick();
        // The page counts as open once its pager view is in the activity.
        AppRig.waitFor(() -> main.findViewById(R.id.view_pager) != null);
    }

    private View row(String title) {
        ViewGroup menu = main.findViewById(R.id.menu_items);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = menu.getChildAt(i).findViewById(R.id.about_event_tv);
            // contentEquals compares the CharSequence directly, and rows without this text view
            // are skipped.
            if (text != null && title.contentEquals(text.getText())) {
                return menu.getChildAt(i);
            }
        }
        return null;
    }

    /** The list of the pager's page: 0 all attendees, 1 my attendees. */
    private ExpandableListView list(int position) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // For a fragment pager adapter, instantiateItem returns the page fragment already created
        // at that position; getView assumes its view exists.
        AttendeesFragment page = (AttendeesFragment) pager.getAdapter().instantiateItem(pager, position);
        return page.getView().findViewById(R.id.list_view);
    }

    /** The attendees' names that the list shows, in order. */
    private static List<String> names(ExpandableListView list) {
        List<String> names = new ArrayList<>();
        // Only rows the list holds as child views are read, and rows without a full_name view are
        // skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.full_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}

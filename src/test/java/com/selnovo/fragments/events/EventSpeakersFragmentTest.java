/*
 * Tests the speakers page, using helpers from EventScheduleFragmentTest to write speaker data,
 * open pages and collect a view's texts. The first test checks that only this page's speakers are
 * listed, each with name and subtitle. It also checks that a base64 icon does not stop the list,
 * and that tapping a row starts the profile activity with the speaker's id. The second test types
 * into the toolbar search view and checks that the list narrows to matches on name or title, then
 * comes back when the query is cleared.
 */
package com.selnovo.fragments.events;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;

import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventSpeakerProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.put;
import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.ref;
import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.openPage;
import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventSpeakersFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
    }

    /** Opens the speakers page and waits until its list shows the given name. */
    private static ExpandableListView openSpeakers(final EventMainActivity activity, final String shown) throws Exception {
        openPage(activity, "Speakers");
        // The lambda returns null until the list exists and its texts contain the given entry;
        // after that it returns the list, which openSpeakers passes back.
        return AppRig.waitFor(() -> {
            ExpandableListView list = activity.findViewById(R.id.list_view);
            return list != null && texts(list).contains(shown) ? list : null;
        });
    }

    @Test
    public void theSpeakersOfThePageAreListedAndOpenTheirProfile() throws Exception {
        // This speaker belongs to another page_id and must not appear.
        put("speakers/speaker_other", "title", "Ola Other", "page_id", "p_elsewhere");
        // A base64 icon, as the speakers data may carry, is decoded and does not stop the list.
        ref("speakers/speaker_kim/icon_small")
                .setValue("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        EventMainActivity activity = AppRig.openEvent("summit2030");
        ExpandableListView list = openSpeakers(activity, "Kim Novak");
        String shown = texts(list);
        // Each row's text holds the name and the subtitle on separate lines. The whole text is the
        // assertion message, so a failure shows what was listed.
        assertTrue(shown, shown.contains("Dr Lee Chen\nChief Scientist, Northwind"));
        assertTrue(shown, shown.contains("Kim Novak\nMobile Lead, Acme"));
        assertFalse(shown.contains("Ola Other"));

        // Only rows currently laid out are searched. The matching row is clicked with its adapter
        // position from getPositionForView.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child).contains("Kim Novak")) {
                list.performItemClick(child, list.getPositionForView(child), 0);
            }
        }
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventSpeakerProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The extra's key is not named here: the first key of the extras is taken, and its value
        // must be the speaker's id.
        assertEquals("speaker_kim", profile.getExtras().getString(profile.getExtras().keySet().iterator().next()));
    }

    @Test
    public void searchKeepsTheSpeakersWhoseNameOrTitleMatches() throws Exception {
        final EventMainActivity activity = AppRig.openEvent("summit2030");
        final ExpandableListView list = openSpeakers(activity, "Kim Novak");
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search)
                .getActionView();
        // The query matches only one speaker's subtitle, so the other speaker drops out. false
        // means the query is not submitted.
        search.setQuery("northwind", false);
        AppRig.waitFor(() -> !texts(list).contains("Kim Novak"));
        assertTrue(texts(list).contains("Dr Lee Chen"));
        // Clearing the query must restore the full list.
        search.setQuery("", false);
        AppRig.waitFor(() -> texts(list).contains("Kim Novak"));
    }
}

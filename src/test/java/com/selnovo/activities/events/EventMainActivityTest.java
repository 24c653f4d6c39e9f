package com.selnovo.activities.events;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.fragments.events.EventAboutFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventMainActivityTest {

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

    private static List<String> menuTitles(EventMainActivity activity) {
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.menu_items);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            titles.add(((TextView) items.getChildAt(i).findViewById(R.id.about_event_tv)).getText().toString());
        }
        return titles;
    }
}

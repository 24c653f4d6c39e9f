/*
 * Robolectric tests that build the map screen and the document screen directly, after the test rig
 * has opened event summit2030, then check what each shows and that back finishes it. The map test
 * reads its expected tab titles from string resources. It then selects the second tab and idles
 * the rig before checking the pager, and taps the menu to read which screen was started.
 */
package com.selnovo.activities.events;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.selnovo.AppRig;
import com.selnovo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EventMapActivity and EventDocumentViewActivity, which nothing in the app starts, opened over the event screen as their code expects. */
@RunWith(RobolectricTestRunner.class)
public class EventMapActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets the rig before every test; the server it returns is not needed in this class.
        AppRig.setUp();
    }

    @Test
    public void mapScreenShowsItsTwoTabsAndATapMovesThePager() throws Exception {
        // The event is opened before the activity is built, so the screen finds the open event it
        // reads when it is created.
        AppRig.openEvent("summit2030");
        EventMapActivity activity = Robolectric.buildActivity(EventMapActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(activity.getString(R.string.venues), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.indoor_maps), tabs.getTabAt(1).getText().toString());
        // This passes only if the adapter's getItem hands back the fragment the pager already
        // attached, rather than a new unattached one.
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).isAdded());
        tabs.getTabAt(1).select();
        // Selecting the tab reaches the pager through queued work, so the current item is read
        // only after the rig has idled.
        AppRig.idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).isAdded());
        // Robolectric's clickMenuItem takes a menu item id, so this taps the item whose id is 0
        // and expects it to start the notifications screen.
        shadowOf(activity).clickMenuItem(0);
        assertEquals(EventNotificationsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back has no other screen to return to inside this activity, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void documentScreenShowsItsTitleAndBackClosesIt() throws Exception {
        AppRig.openEvent("summit2030");
        // The intent comes from the activity's own static factory, so the screen gets exactly the
        // extras the app would pass.
        EventDocumentViewActivity activity = Robolectric.buildActivity(EventDocumentViewActivity.class,
                EventDocumentViewActivity.getIntent(RuntimeEnvironment.getApplication()))
                .setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.hc_sales_presentation), toolbar.getTitle().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

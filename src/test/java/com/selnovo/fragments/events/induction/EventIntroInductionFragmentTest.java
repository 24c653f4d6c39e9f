/*
 * Tests the induction page. setUp writes an induction config of three modules with ordered
 * sections under the app path. One test goes through the intro screen and onboarding slides as a
 * new attendee; the other seeds an attendee's progress and opens an unfinished section. modules()
 * waits for the three groups and lays the list out at a fixed size so its rows exist as child
 * views. Both tests check what the page writes under attendees_induction/user_alex in the event
 * path.
 */
package com.selnovo.fragments.events.induction;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventInductionDetailActivity;
import com.selnovo.activities.events.EventMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static com.selnovo.AppRig.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventIntroInductionFragmentTest {
    /**
     * Root of the app's data; induction config and onboarding live under its public part, outside
     * the event path E.
     */
    private static final String APP = "apps/X97KD1NJGR/";
    private static final String E = APP + "public/events_data/summit2030/";
    private EventMainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
        put(APP + "public/induction_config/gauteng", map(
                "Module1", map("title", "Safety", "sections", map(
                        "s1", map("title", "Fire exits", "content_url", "fire.html", "order", 1),
                        "s2", map("title", "First aid", "content_url", "aid.html", "order", 2))),
                "Module2", map("title", "Venue", "sections", map(
                        "s3", map("title", "Map", "content_url", "map.html", "order", 1))),
                "Module3", map("title", "Badge", "sections", map(
                        "s4", map("title", "Pick-up", "content_url", "badge.html", "order", 1)))));
    }

    private static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        // Idling after each write lets the database write and its listeners run before the next
        // step.
        AppRig.idle();
    }

    private String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Returns null when the view is absent, so the equals checks inside waitFor stay false
        // instead of throwing.
        return view == null ? null : view.getText().toString();
    }

    /** The module list, laid out, once it shows the groups. */
    private ExpandableListView modules() throws Exception {
        final ExpandableListView list = AppRig.waitFor(() -> {
            ExpandableListView found = main.findViewById(R.id.induction_list);
            // Exactly three groups are required, one for each module in the config from setUp.
            return found != null && found.getExpandableListAdapter() != null
                    && found.getExpandableListAdapter().getGroupCount() == 3 ? found : null;
        });
        // Measuring and laying out by hand, at 1080 by 3000 pixels, makes the list create its rows
        // as child views for getChildAt and clicks.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return list;
    }

    @Test
    public void newAttendeeGoesThroughIntroAndSlidesToTheModules() throws Exception {
        // The slides' images are not in storage: Robolectric's legacy graphics cannot decode a
        // downloaded file in ImageView.setImageURI, so the slides take the failed-download path.
        put(APP + "public/induction", map(
                "signup_steps", map("landing", map("title", "welcome to the summit", "button_title", "Start",
                        "copy", "Let us get you ready", "instruction", "It takes five minutes")),
                "onboarding", map(
                        "section1", map("title", "Stay safe", "instruction", "Know your exits",
                                "image", "gs://selnovo/induction/onboarding-1.jpg"),
                        "section2", map("title", "Have fun", "instruction", "Meet people",
                                "image", "gs://selnovo/induction/onboarding-2.jpg"))));
        main = AppRig.openEvent("summit2030");
        AppRig.openPage(main, "Induction");

        // The intro title must be the landing title prefixed with the user's first name and a
        // comma.
        AppRig.waitFor(() -> "Alex, welcome to the summit".equals(text(main.getWindow().getDecorView(), R.id.intro_title)));
        assertEquals("Let us get you ready", text(main.getWindow().getDecorView(), R.id.intro_text_1));
        TextView start = main.findViewById(R.id.confirm_identity);
        assertEquals("Start", start.getText().toString());
        start.performClick();

        final ViewPager pager = AppRig.waitFor(() -> {
            ViewPager found = main.findViewById(R.id.view_pager);
            // Two pages are expected, one for each onboarding section; the dots row below has one
            // dot per slide.
            return found != null && found.getAdapter() != null && found.getAdapter().getCount() == 2 ? found : null;
        });
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.layoutDots)).getChildCount());
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        AppRig.waitFor(() -> "Stay safe".equals(text(pager.getChildAt(0), R.id.slider_title)));
        // With no image in storage, the slide takes the failed-download path, which must still
        // hide the progress bar.
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.progress_bar).getVisibility());
        pager.setCurrentItem(1);
        AppRig.idle();
        View last = null;
        // Pager children are not kept in page order, so the last slide is found by its title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("Have fun".equals(text(pager.getChildAt(i), R.id.slider_title))) {
                last = pager.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, last.findViewById(R.id.finish).getVisibility());
        last.findViewById(R.id.finish).performClick();

        ExpandableListView list = modules();
        // getGroup and getChild print as titles: sections keep their order value, so the second
        // child of Safety is First aid.
        assertEquals("Safety", list.getExpandableListAdapter().getGroup(0).toString());
        assertEquals("First aid", list.getExpandableListAdapter().getChild(0, 1).toString());
        // Finishing the slides creates the attendee's induction record with its id and every
        // section marked not completed.
        assertEquals(false, AppRig.read(E + "attendees_induction/user_alex/Module2/sections/s3/completed"));
        assertEquals("user_alex", AppRig.read(E + "attendees_induction/user_alex/id"));
    }

    @Test
    public void aSectionOpensInTheDetailScreenAndCountsAsCompleted() throws Exception {
        Map<String, Object> open = map("completed", false);
        Map<String, Object> done = map("completed", true);
        // Modules 1 and 2 are complete and Module 3 is not. 2 of 3 modules is 66%, which the
        // asserted text matches; 3 of 4 sections would be 75%.
        put(E + "attendees_induction/user_alex", map("id", "user_alex",
                "start_date_time_unix", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()),
                "Module1", map("sections", map("s1", done, "s2", done)),
                "Module2", map("sections", map("s3", done)),
                "Module3", map("sections", map("s4", open))));
        main = AppRig.openEvent("summit2030");
        AppRig.openPage(main, "Induction");

        ExpandableListView list = modules();
        AppRig.waitFor(() -> main.findViewById(R.id.line_progress).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.induction_progress_head), text(main.getWindow().getDecorView(), R.id.progress_text));
        assertTrue(text(main.getWindow().getDecorView(), R.id.progressText), text(main.getWindow().getDecorView(), R.id.progressText)
                .startsWith("Alex, you have completed 66% of your induction"));
        // Only Module 3 has an unfinished section; it is group 2, which must be expanded on
        // opening.
        assertTrue(list.isGroupExpanded(2));
        // The flat position of Module 3's first section is needed because the click works on list
        // positions.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Module3", intent.getStringExtra("Module Name"));
        assertEquals("s4", intent.getStringExtra("Section Name"));
        assertEquals("Pick-up", intent.getStringExtra("Section Title"));

        // Robolectric does not launch started activities, so the detail screen is built from the
        // captured intent.
        ActivityController<EventInductionDetailActivity> detail =
                Robolectric.buildActivity(EventInductionDetailActivity.class, intent).setup();
        WebView web = detail.get().findViewById(R.id.webView);
        // The section's content_url is loaded as a full URL, not as the bare file name.
        assertEquals("https://content.example/badge.html", shadowOf(web).getLastLoadedUrl());
        // The page signals completion by navigating to this URL; handling it must finish the
        // activity and mark the section completed.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "selnovo://section-completed");
        assertTrue(detail.get().isFinishing());
        detail.pause().stop().destroy();

        assertEquals(true, AppRig.read(E + "attendees_induction/user_alex/Module3/sections/s4/completed"));
        // With every section done, the page must show the completion image and the completion
        // heading.
        AppRig.waitFor(() -> main.findViewById(R.id.completion_image).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.induction_complete_head), text(main.getWindow().getDecorView(), R.id.progress_text));
    }
}

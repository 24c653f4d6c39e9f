/*
 * Robolectric tests for an attendee's profile screen. A Screens helper opens the event as a
 * signed-in user and builds each next activity from its intent. The helper keeps those activities
 * so tearDown can close them all after every test. Data is written under the APP prefix before the
 * profile opens, and the tests wait on view visibility, because the profile loads asynchronously.
 */
package com.selnovo.activities.events;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.viewers.FullImageViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.selnovo.activities.events.Screens.APP;
import static com.selnovo.activities.events.Screens.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventAttendeeProfileActivityTest {
    /**
     * Owns every activity a test opens. closeAll in tearDown ends them before the next test.
     */
    private final Screens screens = new Screens();

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    @Test
    public void approvedSwapShowsTheContactDetailsAndMessageOpensTheChat() throws Exception {
        // Both the approved swap request and the contacts entry are written. Together they should
        // reveal the contact details and hide the add-to-contacts button.
        ref(APP + "contact_swaps/user_sam/requests/user_alex/is_approved").setValue(true);
        ref(APP + "users_contacts/user_alex/user_sam").setValue(true);
        final EventAttendeeProfileActivity screen = openProfile("user_sam");
        // The details box only becomes visible after the profile data has loaded.
        AppRig.waitFor(() -> screen.findViewById(R.id.contact_details_box).getVisibility() == View.VISIBLE);
        assertEquals("Sam Patel", text(screen, R.id.name));
        assertEquals("Northwind", text(screen, R.id.company_name));
        assertEquals("sam.patel@example.com", text(screen, R.id.email));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_add_to_contacts).getVisibility());

        screen.findViewById(R.id.btn_message).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventMessageViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("user_sam", chat.getStringExtra("USER_ID"));
    }

    @Test
    public void aPictureInTheDescriptionOpensTheFullImageViewer() throws Exception {
        String picture = "https://img.example/sam.png";
        // The description is HTML: an image wrapped in a link to that same image URL.
        ref(APP + "users/user_sam/description").setValue("<a href=\"" + picture + "\"><img src=\"" + picture + "\"></a>");
        final EventAttendeeProfileActivity screen = openProfile("user_sam");
        AppRig.waitFor(() -> screen.findViewById(R.id.description_box).getVisibility() == View.VISIBLE);
        WebView description = screen.findViewById(R.id.web_view);
        // The screen's WebViewClient is called directly with the picture URL. Returning true means
        // the screen handled the URL itself, by starting the full image viewer with the URL as an
        // extra.
        assertTrue(shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, picture));
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(FullImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(picture, viewer.getStringExtra(FullImageViewerActivity.URL));
    }

    private EventAttendeeProfileActivity openProfile(String attendeeId) throws Exception {
        EventMainActivity main = screens.openEvent("alex.morgan@example.com");
        // The profile intent is built against the event's main activity, then started through
        // screens so it gets closed afterwards.
        return screens.next(EventAttendeeProfileActivity.class, EventAttendeeProfileActivity.getIntent(main, attendeeId));
    }

    private static String text(EventAttendeeProfileActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

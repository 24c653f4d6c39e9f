/*
 * Checks the speaker profile screen: contact details, the HTML bio, the links that start other
 * apps, and the speaker's sessions. openProfile opens event summit2030, builds the profile for a
 * speaker id and waits until the session box has children, which marks the page as loaded. The
 * first test writes a phone number and website for speaker_lee before opening, so those boxes have
 * values to act on. Each tap is checked through the intent Robolectric records rather than by
 * starting the target.
 */
package com.selnovo.activities.events;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.viewers.FullImageViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.ref;
import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventSpeakerProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
    }

    private static EventSpeakerProfileActivity openProfile(String speakerId) throws Exception {
        // The event is opened before the profile activity is built.
        AppRig.openEvent("summit2030");
        final EventSpeakerProfileActivity activity = Robolectric.buildActivity(EventSpeakerProfileActivity.class,
                EventSpeakerProfileActivity.getIntent(RuntimeEnvironment.getApplication(), speakerId)).setup().get();
        // A non-empty session box is used as the sign that the profile finished loading.
        AppRig.waitFor(() -> ((LinearLayout) activity.findViewById(R.id.session_box)).getChildCount() > 0);
        return activity;
    }

    @Test
    public void theProfileShowsBioLinksAndSessions() throws Exception {
        // Both fields are written before the profile opens, so the phone and web boxes get values
        // to act on.
        ref("speakers/speaker_lee/mobile_number").setValue("+44 161 496 0000");
        ref("speakers/speaker_lee/website_address").setValue("https://lee.example");
        EventSpeakerProfileActivity activity = openProfile("speaker_lee");
        // texts gathers the content view's text; passing it as the assertion message shows what
        // was on screen when a check fails.
        String shown = texts(activity.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Dr Lee Chen"));
        assertTrue(shown, shown.contains("Chief Scientist, Northwind"));
        assertTrue(shown, shown.contains("lee.chen@northwind.example"));
        WebView bio = activity.findViewById(R.id.web_view);
        // The bio goes into the WebView as HTML data, so the check reads the last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf(bio).getLastLoadDataWithBaseURL().data.contains("Lee researches large-scale event logistics."));

        // The email box starts a SENDTO intent carrying a mailto URI for the speaker's address.
        activity.findViewById(R.id.email_box).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:lee.chen@northwind.example"), mail.getData());
        // For the phone box only the DIAL action is checked.
        activity.findViewById(R.id.phone_box).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.web_box).performClick();
        assertEquals(Uri.parse("https://lee.example"), shadowOf(activity).getNextStartedActivity().getData());

        // A link in the bio goes through the WebView's client; an image URL starts the full image
        // viewer with that URL as its extra.
        shadowOf(bio).getWebViewClient().shouldOverrideUrlLoading(bio, "https://lee.example/photo.jpg");
        // That start is recorded on the application rather than on the profile activity, so it is
        // read from the application's queue.
        Intent photo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullImageViewerActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("https://lee.example/photo.jpg", photo.getStringExtra(FullImageViewerActivity.URL));

        LinearLayout sessions = activity.findViewById(R.id.session_box);
        assertTrue(texts(sessions).contains("Opening keynote"));
        // The first session row opens the agenda session screen with the session id in the
        // SESSION_ID extra.
        sessions.getChildAt(0).performClick();
        Intent session = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventAgendaSessionActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("session_keynote", session.getStringExtra("SESSION_ID"));
    }

    @Test
    public void anEmailTheSpeakerKeepsPrivateIsNotShown() throws Exception {
        EventSpeakerProfileActivity activity = openProfile("speaker_kim");
        // For speaker_kim the email box is gone, while that speaker's session still lists.
        assertEquals(View.GONE, activity.findViewById(R.id.email_box).getVisibility());
        assertTrue(texts(activity.findViewById(android.R.id.content)).contains("Hands-on: building event apps"));
    }
}

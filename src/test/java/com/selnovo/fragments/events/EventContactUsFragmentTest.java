/*
 * Robolectric tests of an event's Contact page, each calling AppRig.setUp itself because the class
 * has no @Before, then seeding records under E before the event opens. The first test reads the
 * description and the single contact row, then checks the dial and mail intents that the row's
 * buttons start. The second test saves, destroys and recreates the activity by hand and checks
 * that the restored fragment still shows its page's data.
 */
package com.selnovo.fragments.events;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.fragments.events.agenda.EventScheduleFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import static com.selnovo.fragments.events.Exhibitor.ExhibitorFragmentTest.E;
import static com.selnovo.AppRig.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventContactUsFragmentTest {


    @Test
    public void showsDetailsAndContactsWithDialAndMail() throws Exception {
        AppRig.setUp();
        DatabaseReference event = FirebaseDatabase.getInstance().getReference().child(E);
        // Both records carry page_id p_contact, and the test expects the page opened as Contact to
        // show them.
        event.child("contact_details/cd_1").setValue(map("page_id", "p_contact",
                "description", "The organisers are at the front desk."));
        event.child("company_contacts/cc_1").setValue(map("page_id", "p_contact", "title", "Jo Rivers",
                "sub_title", "Event manager", "email_address", "jo@summit.example", "mobile_number", "442079460002"));
        EventMainActivity main = AppRig.openEventPage("alex.morgan@example.com", "summit2030", "Contact");

        final TextView description = main.findViewById(R.id.description_value);
        AppRig.waitFor(() -> description.getText().length() > 0);
        assertEquals("The organisers are at the front desk.", description.getText().toString());
        final LinearLayout contacts = main.findViewById(R.id.contact_details_list);
        // One company contact is seeded, so exactly one row is expected; an extra entry would keep
        // the count from settling at 1.
        AppRig.waitFor(() -> contacts.getChildCount() == 1);
        View row = contacts.getChildAt(0);
        assertEquals("Jo Rivers", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Event manager", ((TextView) row.findViewById(R.id.sub_title)).getText().toString());

        row.findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The stored number has no plus sign and the dial URI is expected to add one, so
        // 442079460002 becomes +442079460002.
        assertEquals("+442079460002", dial.getData().getSchemeSpecificPart());
        row.findViewById(R.id.email).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent carries a mailto URI built from the stored address.
        assertEquals("mailto:jo@summit.example", mail.getData().toString());
    }

    @Test
    public void keepsItsPageWhenTheScreenIsRecreated() throws Exception {
        AppRig.setUp();
        FirebaseDatabase.getInstance().getReference().child(E).child("contact_details/cd_1")
                .setValue(map("page_id", "p_contact", "description", "The organisers are at the front desk."));
        // openEvent returns the controller rather than the activity, so the test can drive the
        // lifecycle step by step.
        ActivityController<EventMainActivity> controller = AppRig.openEvent("alex.morgan@example.com", "summit2030");
        EventScheduleFragmentTest.openPage(controller.get(), "Contact");

        // The screen is rotated: its state is saved and a new one is created from it.
        Bundle state = new Bundle();
        // The intent is kept before destruction, so the rebuilt activity starts with the same
        // extras.
        Intent intent = controller.get().getIntent();
        // State is saved first and the old activity is then torn down, so the bundle holds the
        // fragment manager's state for the new activity.
        controller.saveInstanceState(state).pause().stop().destroy();
        ActivityController<EventMainActivity> recreated = Robolectric.buildActivity(EventMainActivity.class, intent)
                .create(state);
        // onCreate makes the rebuilt menu open its first page; the restored Contact page is kept instead.
        HCApplication.isFirstLoad = false;
        // The remaining calls follow the platform order: start, restore state, post-create,
        // resume, then make visible.
        recreated.start().restoreInstanceState(state).postCreate(state).resume().visible();

        Fragment restored = recreated.get().getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        assertTrue(restored instanceof EventContactUsFragment);
        // The description is read from the restored fragment's own view and awaited, because the
        // page fills it in asynchronously after recreation.
        final TextView description = restored.getView().findViewById(R.id.description_value);
        AppRig.waitFor(() -> description.getText().length() > 0);
        assertEquals("The organisers are at the front desk.", description.getText().toString());
    }
}

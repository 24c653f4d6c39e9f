/*
 * Robolectric tests of an event's About page, each opened through AppRig after a car is seeded
 * with EventMapFragmentTest.uber() and fine location is granted. Both tests first wait for the
 * toolbar title, because the event loads asynchronously. One test then checks the shown details
 * and the calendar insert intent. The other checks the directions dialog, its map link and its
 * Uber entry.
 */
package com.selnovo.fragments.events;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.CalendarContract;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.fragments.events.maps.EventMapFragmentTest;
import com.selnovo.singletons.AppSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventAboutFragmentTest {
    private EventMainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
        // The car is at the same longitude as the phone position set in the directions test and
        // 0.0093 degrees of latitude north of it, about 1 km; that test expects a two-minute wait.
        EventMapFragmentTest.uber().addCar("uberX", 51.5100, -0.0235);
        // Granted before the activity is created, so the permission is already held when the page
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = AppRig.openEventPage("alex.morgan@example.com", "summit2030", null);
    }

    /**
     * Reads a TextView's text by id; an id missing from the current layout gives a
     * NullPointerException, and a view that is not a TextView gives a ClassCastException.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheEventAndAddsItToTheCalendar() throws Exception {
        // An empty title means the event has not arrived yet, so asserting before this wait would
        // compare against empty text.
        AppRig.waitFor(() -> text(R.id.about_toolbar_title).length() > 0);
        assertEquals("Open Summit 2030", text(R.id.about_toolbar_title));
        assertEquals("Harbour Conference Centre, London", text(R.id.location_event));
        assertEquals("09:00 - 18:00", text(R.id.session_time_txt));

        // The phone has a calendar app.
        ResolveInfo calendar = new ResolveInfo();
        calendar.activityInfo = new ActivityInfo();
        calendar.activityInfo.packageName = "com.example.calendar";
        calendar.activityInfo.name = "Edit";
        // Robolectric's package manager resolves no activity for an intent until one is
        // registered, so this makes the exact insert intent (action plus Events content URI)
        // resolvable for the click that follows.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI), calendar);
        main.findViewById(R.id.add_to_calendar).performClick();
        Intent insert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Open Summit 2030", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Harbour Conference Centre, London", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }

    @Test
    public void directionsOfferTheMapAndAnUberWithItsWaitingTime() throws Exception {
        AppRig.waitFor(() -> text(R.id.about_toolbar_title).length() > 0);
        // The phone's position, as the fused location provider hands it to HCLocationManager.
        AppSingleton.getInstance().setCurrentLocation(new LatLng(51.5007, -0.0235));
        // The position set just above is in place before this tap opens the directions dialog.
        main.findViewById(R.id.direction).performClick();
        final Dialog popup = ShadowDialog.getLatestDialog();
        final TextView uberTime = popup.findViewById(R.id.uber_time);
        // The parts are joined with nothing between them, so any spacing must come from the two
        // string resources; the 2 is the wait expected from the car seeded in setUp.
        String expected = main.getString(R.string.get_uber) + "2" + main.getString(R.string.minutes);
        AppRig.waitFor(() -> expected.contentEquals(uberTime.getText()));

        popup.findViewById(R.id.open_map).performClick();
        Intent directions = shadowOf(main).getNextStartedActivity();
        // The asserted destination holds the coordinates given to setCurrentLocation above, as
        // latitude,longitude.
        assertEquals("http://maps.google.com/maps?saddr=Current+Location&daddr=51.5007,-0.0235",
                directions.getDataString());

        // The dialog is opened again and the newest one is taken, so the Uber tap goes to a
        // freshly shown dialog.
        main.findViewById(R.id.direction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.open_uber).performClick();
        String uber = shadowOf(main).getNextStartedActivity().getDataString();
        assertTrue(uber, uber.startsWith("https://www.uber.com/sign-up?client_id="));
    }
}

/*
 * Robolectric tests for the event Maps page. setUp writes two venues and one indoor floor plan to
 * Firebase, puts two cars on a local Uber API server, grants location and storage permissions and
 * opens the Maps page signed in. The first test follows a venue from the list to its map marker,
 * its popup's Uber wait time and its directions link. The second test switches to the indoor tab,
 * opens the floor plan in the image viewer and checks that the details screen shows it through the
 * Google Docs viewer.
 */
package com.selnovo.fragments.events.maps;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventIndoorMapsDetailsActivity;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.viewers.FullImageViewerActivity;
import com.selnovo.models.db.EventsMap;
import com.selnovo.models.db.IndoorMap;
import com.selnovo.singletons.AppSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import example.api.ApiServer;
import example.uber.UberServer;

import static com.selnovo.fragments.events.Exhibitor.ExhibitorFragmentTest.E;
import static com.selnovo.AppRig.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventMapFragmentTest {
    /**
     * Static, so the same server and its system property outlive each test instance; uber()
     * creates it on first use only.
     */
    private static UberServer uber;
    private EventMainActivity main;
    private String plan;

    @Before
    public void setUp() throws Exception {
        ApiServer server = AppRig.setUp();
        // Both cars share the phone's longitude and sit north of it, at 51.5100 and 51.5300;
        // uber() runs first, so the car list starts empty.
        uber().addCar("uberX", 51.5100, -0.0235);
        uber.addCar("uberX", 51.5300, -0.0235);
        // The URL returned for the file is kept, because the indoor entry points at it and the
        // second test expects it again, encoded, inside the viewer address.
        plan = server.addFile("floor-plan.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        FirebaseDatabase.getInstance().getReference().child(E).updateChildren(map(
                "maps/m_hall", map("page_id", "p_maps", "venue", "Hall A", "geo_lat", 51.501, "geo_long", -0.024),
                "maps/m_pier", map("page_id", "p_maps", "venue", "Pier", "geo_lat", 51.505, "geo_long", -0.02),
                "indoor_maps/im_floor", map("page_id", "p_maps", "title", "Floor plan", "file_url", plan)), null);
        // Granted before the page opens, so no permission prompt stands between the test and the
        // map or the file access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = AppRig.openEventPage("alex.morgan@example.com", "summit2030", "Maps");
    }

    /** The Uber API stand-in, one for the JVM (the app builds its Uber client once), emptied of cars. */
    public static UberServer uber() throws Exception {
        // The property is set only when the server first starts, so every later test reuses the
        // one address already set.
        if (uber == null) {
            uber = new UberServer();
            System.setProperty("uber.api.url", uber.start());
        }
        // Cars from an earlier test are dropped on every call, so each test places its own.
        uber.clearCars();
        return uber;
    }

    /**
     * Depth-first search through the fragments, descending into the child fragments of any
     * fragment that is not the map fragment. It returns the first EventVenuesMapFragment it meets,
     * or null when none exists at any depth, which includes an empty list.
     */
    private static EventVenuesMapFragment find(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            EventVenuesMapFragment found = fragment instanceof EventVenuesMapFragment ? (EventVenuesMapFragment) fragment
                    : find(fragment.getChildFragmentManager().getFragments());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void venuesShowAsListAndMarkersWithDirectionsAndUberTime() throws Exception {
        final ListView venues = main.findViewById(R.id.venues_list).findViewById(R.id.list_view);
        // Three entries: the two venues written in setUp and one further entry.
        AppRig.waitFor(() -> venues.getAdapter().getCount() == 3);
        List<String> names = new ArrayList<>();
        Set<String> markers = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            names.add(((EventsMap) venues.getAdapter().getItem(i)).getVenue());
        }
        // The further entry must come first; the two seeded venues may come in either order, so
        // they are compared as a set.
        assertEquals("Harbour Conference Centre, London", names.get(0));
        assertEquals(new HashSet<>(Arrays.asList("Hall A", "Pier")), new HashSet<>(names.subList(1, 3)));
        final GoogleMap[] map = new GoogleMap[1];
        // The map arrives through a callback, so it is kept in a one-element array that the lambda
        // can write to.
        find(main.getSupportFragmentManager().getFragments()).getMapAsync(googleMap -> map[0] = googleMap);
        // The lambda gives null until all three markers are on the map, and waitFor returns the
        // marker list once it is non-null.
        for (Marker marker : AppRig.waitFor(() -> map[0].getMarkers().size() == 3 ? map[0].getMarkers() : null)) {
            markers.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        // Each position is written as "lat,long" from the doubles, so Hall A gives
        // "51.501,-0.024"; the third marker's position is not checked.
        assertTrue(markers.toString(), markers.containsAll(Arrays.asList("51.501,-0.024", "51.505,-0.02")));

        // The phone's position, as the fused location provider hands it to HCLocationManager.
        AppSingleton.getInstance().setCurrentLocation(new LatLng(51.5007, -0.0235));
        // names is in adapter order, so its index is also the list position to click.
        int hall = names.indexOf("Hall A");
        venues.performItemClick(venues.getChildAt(hall), hall, hall);
        final Dialog popup = ShadowDialog.getLatestDialog();
        final TextView uberTime = popup.findViewById(R.id.uber_time);
        // The number sits between two string resources with nothing added, so any spacing has to
        // come from the resources.
        String expected = main.getString(R.string.get_uber) + "2" + main.getString(R.string.minutes);
        AppRig.waitFor(() -> expected.contentEquals(uberTime.getText()));
        // The Uber request is made from the phone's position, not the venue's, and only the most
        // recent request is checked.
        assertEquals("start_latitude=51.5007&start_longitude=-0.0235", uber().requests().get(uber().requests().size() - 1));

        popup.findViewById(R.id.open_map).performClick();
        Intent directions = shadowOf(main).getNextStartedActivity();
        // The start is the literal Current+Location, and the destination is Hall A's coordinates
        // from setUp.
        assertEquals("http://maps.google.com/maps?saddr=Current+Location&daddr=51.501,-0.024",
                directions.getDataString());
    }

    @Test
    public void indoorMapOpensInTheViewerAndItsDetails() throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppRig.idle();
        final ListView indoor = main.findViewById(R.id.swipe_refresh).findViewById(R.id.list_view);
        // The adapter may not be set yet, so null is checked before the count.
        AppRig.waitFor(() -> indoor.getAdapter() != null && indoor.getAdapter().getCount() == 1);
        assertEquals("Floor plan", ((IndoorMap) indoor.getAdapter().getItem(0)).getTitle());
        indoor.performItemClick(indoor.getChildAt(0), 0, 0);
        // The viewer is started through the application context, so the application's shadow is
        // polled instead of the activity's.
        Intent viewer = AppRig.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(FullImageViewerActivity.class.getName(), viewer.getComponent().getClassName());

        // The details screen is built directly from the im_floor key instead of through a click.
        EventIndoorMapsDetailsActivity details = Robolectric.buildActivity(EventIndoorMapsDetailsActivity.class,
                EventIndoorMapsDetailsActivity.getIntent(main, "im_floor")).setup().get();
        final WebView web = details.findViewById(R.id.web_view);
        AppRig.waitFor(() -> shadowOf(web).getLastLoadedUrl());
        // The plan's URL goes through Uri.encode and is appended to the viewer address as its url
        // parameter.
        assertEquals("https://docs.google.com/viewer?url=" + Uri.encode(plan), shadowOf(web).getLastLoadedUrl());
    }
}

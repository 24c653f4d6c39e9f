/*
 * Draws venues as default markers on a Google Map and moves the camera to show them. Each
 * showPlaces call asks for the map asynchronously. When the map is ready, it is cleared, a marker
 * is added for each venue that has a location, and the camera either zooms in on a single venue or
 * fits all the markers. Any exception thrown while drawing is printed and swallowed.
 */
package com.selnovo.fragments.events.maps;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selnovo.models.db.EventsMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment, that displays Google Map on Venues screen. This Fragment extends
 * {@link SupportMapFragment}  and display only {@link Marker}, on Map.
 */
public class EventVenuesMapFragment extends SupportMapFragment {

    /**
     * Holds the marker drawn for each venue. Its keys are EventsMap objects, so lookups depend on
     * their equals and hashCode.
     */
    private Map<EventsMap, Marker> markers = new HashMap<>();

    public static EventVenuesMapFragment newInstance() {
        return new EventVenuesMapFragment();
    }

    /**
     * Add map markers and move the camera to show them.
     * @param data List markers to show them on Map
     */
    public void showPlaces(List<EventsMap> data) {
        // getMapAsync calls back on the main thread once the map is ready. Each call carries its
        // own list, so the last callback to run decides what is shown.
        getMapAsync(new MapReadyCallback(data));
    }

    /**
     * This class implement interface {@link OnMapReadyCallback} and sets the data on the
     * prepared {@link GoogleMap}.
     */
    private class MapReadyCallback implements OnMapReadyCallback {

        private List<EventsMap> data;

        public MapReadyCallback(List<EventsMap> data) {
            this.data = data;
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            try {
                // Clearing first makes each draw replace the earlier markers instead of adding to
                // them.
                googleMap.clear();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // One MarkerOptions object is reused; only its position changes from marker to
                // marker.
                MarkerOptions markerOptions = new MarkerOptions();
                Marker marker;
                if (data != null && !data.isEmpty()) {
                    for (EventsMap item : data) {
                        if (item.getLocation() != null) {
                            marker = googleMap.addMarker(markerOptions.
                                    icon(BitmapDescriptorFactory.
                                            defaultMarker()).position(item.getLocation()));
                            markers.put(item, marker);
                            builder.include(marker.getPosition());
                        }
                    }
                }
                // build throws IllegalStateException when no position was included, for example
                // with empty data or no venue that has a location. The catch below absorbs it, and
                // the camera stays where it was.
                LatLngBounds bounds = builder.build();
                // A single venue gets a fixed zoom of 15 around it, because bounds around one
                // point have no extent. Otherwise the bounds are fitted with 150 pixels of
                // padding.
                googleMap.animateCamera(data.size() == 1
                        ? CameraUpdateFactory.newCameraPosition
                        (new CameraPosition.Builder().target(data.get(0).getLocation())
                                .zoom(15).build())
                        : CameraUpdateFactory.newLatLngBounds(bounds, 150));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

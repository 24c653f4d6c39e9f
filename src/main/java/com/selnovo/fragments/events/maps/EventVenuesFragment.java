/*
 * Hosts a venue list and a map as child fragments and feeds both the same venue data.
 * onViewCreated adds the two children, then makes sure fine location access is granted before
 * starting HCLocationManager, asking the user on Android 6.0 and later. setData posts the list to
 * the UI thread and hands it to both children. The list fragment then calls back through
 * OnEventMapActionCallback, which sends the same points to the map again. The Page passed to
 * newInstance is stored in the arguments so it can be read back after the fragment is recreated.
 */
package com.selnovo.fragments.events.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnovo.R;
import com.selnovo.listeners.OnEventMapAction;
import com.selnovo.managers.HCLocationManager;
import com.selnovo.models.db.EventsMap;
import com.selnovo.models.db.Page;
import com.selnovo.threading.UIThread;

import java.util.List;

/**
 * Fragment, that displays program map with Google Map and Venues List. On this screen show
 * {@link EventVenuesListFragment} and {@link EventVenuesMapFragment} fragments and set data click
 * and point list.
 */
public class EventVenuesFragment extends Fragment {

    private Page page;
    private EventVenuesMapFragment mapFragment;
    private EventVenuesListFragment listFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Re-reads the page from the arguments, since the field set in newInstance is lost when
        // the system recreates the fragment.
        page = (Page) getArguments().getSerializable("page");
        return inflater.inflate(R.layout.event_venues_frag, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The children are created before location starts; setData skips a child that is still
        // null.
        init();
        checkPermission();
    }

    private void checkPermission () {
        // Before Android 6.0 the permission is granted at install time, so the location manager is
        // started directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission (getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 is the value onRequestPermissionsResult checks for. If the user
                // refuses, location is not started by this class.
                requestPermissions(new String[]{Manifest.permission
                        .ACCESS_FINE_LOCATION}, 0);
            } else {
                HCLocationManager.getInstance(getActivity()).start();
            }
        } else {
            HCLocationManager locationManager = HCLocationManager.getInstance(getActivity());
            locationManager.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before the first entry is read.
        if (requestCode == 0 && (grantResults.length > 0 && grantResults[0] == PackageManager
                .PERMISSION_GRANTED)) {
            HCLocationManager locationManager = HCLocationManager.getInstance(getActivity());
            locationManager.start();
        }
    }

    private void init() {
        listFragment = EventVenuesListFragment.newInstance (
                new OnEventMapActionCallback(), page);
        mapFragment = EventVenuesMapFragment.newInstance();
        // Each child is added in its own transaction. commit is asynchronous, so the children are
        // attached after this method returns.
        getChildFragmentManager().beginTransaction()
                .add(R.id.venues_list, listFragment).commit();
        getChildFragmentManager().beginTransaction()
                .add(R.id.map_fragment, mapFragment).commit();
    }

    public static EventVenuesFragment newInstance (Page page) {
        EventVenuesFragment f = new EventVenuesFragment();
        f.page = page;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        f.setArguments(args);
        return f;
    }

    public void setData(final List<EventsMap> data) {
        // Null data, or data that arrives while the fragment is detached, is dropped.
        if (data != null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mapFragment != null) {
                        mapFragment.showPlaces(data);
                    }

                    if (listFragment != null) {
                        listFragment.showVenues(data);
                    }
                }
            });
        }
    }

    /**
     * This class implement {@link OnEventMapAction}, which add, to show points, on map.
     */
    private class OnEventMapActionCallback implements OnEventMapAction {

        @Override
        public void showPoints(List<EventsMap> points) {
            if (points != null) {
                // mapFragment is read without a null check, so this relies on init having run
                // before the list reports venues.
                mapFragment.showPlaces(points);
            }
        }
    }

}

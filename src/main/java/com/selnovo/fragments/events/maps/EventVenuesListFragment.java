/*
 * Shows venues in a ListView and, when a row is tapped, offers a bottom popup for driving
 * directions or an Uber ride to that venue. Venue data arrives through showVenues, which runs on
 * the UI thread and refreshes the adapter. If the list is not empty, showVenues also passes it to
 * the OnEventMapAction callback so the parent can mark the venues on the map. The callback and the
 * Page come from newInstance, and the Page is also read back from the arguments. The popup appears
 * only when the current event has a colour scheme, which tints it.
 */
package com.selnovo.fragments.events.maps;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnovo.R;
import com.selnovo.adapters.EventVenuesListAdapter;
import com.selnovo.dialogs.BottomPopupDialog;
import com.selnovo.listeners.OnEventMapAction;
import com.selnovo.models.db.EventsMap;
import com.selnovo.models.db.Page;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventVenuesView;

import java.util.List;

/**
 * Fragment, that displays list of venues.
 */
public class EventVenuesListFragment extends Fragment implements IEventVenuesView {

    private EventVenuesListAdapter adapter;
    /**
     * Set only by newInstance and not stored in the arguments. A fragment the system recreates has
     * a null action, and showVenues then skips the map callback.
     */
    private OnEventMapAction action;
    private Page page;
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        page = (Page) getArguments().getSerializable("page");
        return inflater.inflate(R.layout.event_venues_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must run first because the listener and adapter setup both use listView.
        initViews(view);
        initListeners();
        init();
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.list_view);
    }

    private void initListeners() {
        listView.setOnItemClickListener(new MapPlaceClickListener());
    }

    private void init() {
        adapter = new EventVenuesListAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void showVenues(final List<EventsMap> venues) {
        // The adapter is created in onViewCreated, so this relies on the view having been built.
        // Calls made while the fragment is detached are dropped.
        if (isAdded()) {
            UIThread.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    adapter.updateData(venues);
                    // An empty list still clears the adapter but does not move the map. venues
                    // must not be null, because isEmpty is called on it.
                    if (action != null && !venues.isEmpty()) {
                        action.showPoints(venues);
                    }
                }
            });
        }
    }

    @Override
    public Page getPage() {
        return page;
    }

    /**
     * The callback and page are kept in fields and read later by showVenues and getPage; page is
     * also put in the arguments, which onCreateView reads back.
     */
    public static EventVenuesListFragment newInstance (OnEventMapAction action,
                                                       Page page) {
        EventVenuesListFragment f = new EventVenuesListFragment();
        f.action = action;
        f.page = page;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        f.setArguments(args);
        return f;
    }

    /**
     * This Class, implement listener for Maps list items click.
     */
    private class MapPlaceClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String color = AppSingleton.getInstance().getCurrentEvent().getColourScheme();
            // A tap does nothing without a colour scheme. Color.parseColor reads forms such as
            // "#RRGGBB" and throws IllegalArgumentException for text it cannot parse.
            if (color != null && !color.isEmpty()) {
                new BottomPopupDialog(getActivity(), new MenuClick
                        (parent, position), Color.parseColor (color)).show();
            }
        }
    }

    /**
     * Handles the popup menu actions for the clicked venue.
     */
    private class MenuClick implements BottomPopupDialog.OnItemMenuClickListener {

        EventsMap place;
        int position;

        MenuClick (AdapterView<?> parent, int position) {
            this.position = position;
            // The venue is looked up when the popup is built, so the menu acts on the tapped row
            // even if the adapter data changes later.
            place = (EventsMap) parent.getItemAtPosition (position);
        }

        @Override
        public void openMap() {
            if (place.getLocation() != null) {
                // Builds a Google Maps directions URL from the current location to the venue. For
                // example, a venue at 51.5, -0.12 gives daddr=51.5,-0.12. ACTION_VIEW lets the
                // system choose the app that opens it.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + "Current+Location"+ "&daddr="
                                + place.getLocation().latitude + "," +
                                place.getLocation().longitude));
                startActivity(intent);
            }
        }

        @Override
        public void openUBER() {
            if (place.getLocation() != null) {
                // When a venue name is present it is URI-encoded, so "Main Hall" becomes
                // "Main%20Hall"; otherwise CommonUtils gets null. The coordinates are narrowed
                // from double to float.
                if (place.getVenue() != null) {
                    CommonUtils.startUberApp (getActivity(),
                            (float)place.getLocation().latitude,
                            (float)place.getLocation().longitude,
                            Uri.encode(place.getVenue()));
                } else {
                    CommonUtils.startUberApp (getActivity(),
                            (float)place.getLocation().latitude,
                            (float)place.getLocation().longitude, null);
                }
            }
        }
    }

}

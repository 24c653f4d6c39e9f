/*
 * Map screen callbacks: indoor maps keyed by string with a flag for the bottom layer, a colour,
 * and a list of venues.
 */
package com.selnovo.views;

import com.selnovo.models.db.EventsMap;
import com.selnovo.models.db.IndoorMap;

import java.util.HashMap;
import java.util.List;

public interface IEventMapView {

    void showIndoorMapsData(HashMap<String, IndoorMap> indoorMapHashMap, boolean showBottomLayer);
    void applyEventColorScheme(String colour);
    void showVenues(List<EventsMap> venues);
}

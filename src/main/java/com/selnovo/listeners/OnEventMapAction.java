/*
 * Callback handing a list of EventsMap entries to display as points.
 */
package com.selnovo.listeners;

import com.selnovo.models.db.EventsMap;

import java.util.List;

public interface OnEventMapAction {

    public void showPoints(List<EventsMap> maps);
}

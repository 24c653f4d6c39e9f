/*
 * Single callback that hands the view events grouped by EventGroup for display.
 */
package com.selnovo.views;

import com.selnovo.models.db.Event;
import com.selnovo.models.temp.EventGroup;

import java.util.List;
import java.util.Map;

/**
 * Interface for the MyEvents view
 */
public interface IMyEventsView {
    void setMyEventsData(Map<EventGroup, List<Event>> eventData);
}

/*
 * Sorts events by start time ascending, earliest first; for starts of 100 and 200, compare(100,
 * 200) returns -1.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.Event;

import java.util.Comparator;

public class EventComparatorFromPastToFuture implements Comparator<Event> {
    @Override
    public int compare(Event lhs, Event rhs) {
        return (lhs.getStartTimeInMilliseconds() > rhs.getStartTimeInMilliseconds()) ? 1 : ((lhs.getStartTimeInMilliseconds() < rhs.getStartTimeInMilliseconds()) ? -1 : 0);
    }
}

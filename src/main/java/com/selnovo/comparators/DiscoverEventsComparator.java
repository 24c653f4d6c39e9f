/*
 * Sorts events by end time ascending, so the earliest-ending event comes first. When either event
 * is null, the pair compares as 0 instead of throwing.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.Event;

import java.util.Comparator;

public class DiscoverEventsComparator implements Comparator<Event> {

    @Override
    public int compare(Event lhs, Event rhs) {
        return (lhs != null && rhs != null && lhs.getEndTimeInMilliseconds() > rhs.getEndTimeInMilliseconds()) ? 1
                : ((lhs != null && rhs != null && lhs.getEndTimeInMilliseconds() < rhs.getEndTimeInMilliseconds()) ? -1 : 0);
    }
}

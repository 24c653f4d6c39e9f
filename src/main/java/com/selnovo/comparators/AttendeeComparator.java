/*
 * Sorts attendees by title ignoring case, ascending; both titles must be non-null.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.Attendee;

import java.util.Comparator;

public class AttendeeComparator implements Comparator<Attendee> {
    @Override
    public int compare(Attendee lhs, Attendee rhs) {
        return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
    }
}

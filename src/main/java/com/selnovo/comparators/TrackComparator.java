/*
 * Sorts tracks by title, ascending and ignoring case; titles must be non-null.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.Track;

import java.util.Comparator;

public class TrackComparator implements Comparator<Track> {

    @Override
    public int compare(Track lhs, Track rhs) {
        return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
    }
}

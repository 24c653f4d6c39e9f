/*
 * Sorts sponsors alphabetically by title, ignoring case; both titles must be non-null.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.Sponsor;

import java.util.Comparator;

public class SponsorComparator implements Comparator<Sponsor> {

    @Override
    public int compare(Sponsor lhs, Sponsor rhs) {
        return lhs.getTitle().toLowerCase().compareToIgnoreCase(rhs.getTitle().toLowerCase());
    }
}

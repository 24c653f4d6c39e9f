/*
 * Sorts exhibitors by title ignoring case. When either exhibitor or either title is null, the pair
 * compares as 0 rather than throwing.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.Exhibitor;

import java.util.Comparator;

public class ExhibitorComparator implements Comparator<Exhibitor> {

    @Override
    public int compare(Exhibitor lhs, Exhibitor rhs) {
        if (lhs != null && rhs != null && lhs.getTitle() != null && rhs.getTitle() != null) {
            return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
        } else {
            return 0;
        }
    }
}

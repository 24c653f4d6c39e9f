/*
 * Sorts sponsor categories ascending by getCategoryOrder, so category order 1 comes before 3.
 * Equal orders return 0, with no further tie-break.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.SponsorCategory;

import java.util.Comparator;

public class SponsorCategoriesComparator implements Comparator<SponsorCategory> {


    @Override
    public int compare(SponsorCategory lhs, SponsorCategory rhs) {
        if (lhs.getCategoryOrder() < rhs.getCategoryOrder()) {
            return -1;
        } else if (lhs.getCategoryOrder() > rhs.getCategoryOrder()) {
            return 1;
        } else {
            return 0;
        }
    }
}

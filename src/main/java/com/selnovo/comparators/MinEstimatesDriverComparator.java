/*
 * Sorts time estimates ascending, so the shortest wait comes first, for example 120 before 300;
 * equal estimates compare as 0.
 */
package com.selnovo.comparators;

import com.selnovo.models.net.UberEstimatesTime;

import java.util.Comparator;

public class MinEstimatesDriverComparator implements Comparator<UberEstimatesTime> {
    @Override
    public int compare(UberEstimatesTime lhs, UberEstimatesTime rhs) {
        return lhs.getEstimate() > rhs.getEstimate()
                ? 1
                : lhs.getEstimate() < rhs.getEstimate() ? -1 : 0;
    }
}

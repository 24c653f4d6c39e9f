/*
 * Sorts info booths ascending by getOrder, so order 1 comes before order 2; equal orders compare
 * as 0.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.InfoBooth;

import java.util.Comparator;

public class InfoBoothComparator implements Comparator<InfoBooth> {
    @Override
    public int compare(InfoBooth lhs, InfoBooth rhs) {
        return lhs.getOrder() > rhs.getOrder()
                ? 1 : lhs.getOrder() < rhs.getOrder() ? -1 : 0;
    }
}

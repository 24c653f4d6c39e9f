/*
 * Sorts pages ascending by getPageOrder, returning 1, -1 or 0 from explicit comparisons.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.Page;

import java.util.Comparator;

public class PageComparator implements Comparator<Page> {

    @Override
    public int compare(Page lhs, Page rhs) {
        return lhs.getPageOrder() > rhs.getPageOrder() ? 1 : (lhs.getPageOrder() < rhs.getPageOrder() ? -1 : 0);
    }
}

/*
 * Sorts agenda date items ascending by getDate, returning 1, -1 or 0, so a date of 5 sorts before
 * 9.
 */
package com.selnovo.comparators;

import com.selnovo.models.temp.AgendaDateItem;

import java.util.Comparator;

public class AgendaDateItemComparator implements Comparator<AgendaDateItem> {

    @Override
    public int compare(AgendaDateItem lhs, AgendaDateItem rhs) {
        return lhs.getDate() > rhs.getDate() ? 1 : (lhs.getDate() < rhs.getDate() ? -1 : 0);
    }
}

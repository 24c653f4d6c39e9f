/*
 * Sorts agenda time items ascending by getTime, returning 1, -1 or 0, so a time of 3 sorts before
 * 7.
 */
package com.selnovo.comparators;

import com.selnovo.models.temp.AgendaTimeItem;

import java.util.Comparator;

public class AgendaTimeItemComparator implements Comparator<AgendaTimeItem> {

    @Override
    public int compare(AgendaTimeItem lhs, AgendaTimeItem rhs) {
        return lhs.getTime() > rhs.getTime() ? 1 : (lhs.getTime() < rhs.getTime() ? -1 : 0);
    }
}

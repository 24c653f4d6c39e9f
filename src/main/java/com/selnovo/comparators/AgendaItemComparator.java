package com.selnovo.comparators;

import com.selnovo.models.db.Session;

import java.util.Comparator;

/**
 * Orders sessions by track list order when both have a track, by time when neither has one;
 * sessions with a track come before sessions without one.
 */
public class AgendaItemComparator implements Comparator<Session> {
    @Override
    public int compare(Session lhs, Session rhs) {
        if(lhs.getTrack() != null && rhs.getTrack() != null){
            return sortByTrack(lhs, rhs);
        }
        if(lhs.getTrack() != null || rhs.getTrack() != null){
            return lhs.getTrack() != null ? -1 : 1;
        }
        return sortByTime(lhs, rhs);
    }

    private int sortByTrack(Session lhs, Session rhs) {
        // Sessions at the same track position fall back to time order.
        return lhs.getTrack().getListOrder() > rhs.getTrack().getListOrder()? 1: lhs.getTrack().getListOrder() < rhs.getTrack().getListOrder()? -1: sortByTime(lhs,rhs);
    }

    private int sortByTime(Session lhs, Session rhs){
        // Equal times are broken by the order value, then by title.
        return lhs.getDate().getTime() <= rhs.getDate().getTime()
                ? (lhs.getDate().getTime() < rhs.getDate().getTime()
                ? -1
                : (lhs.getOrder() <= rhs.getOrder()
                    ? ((lhs.getOrder() < rhs.getOrder()
                    ? -1
                    : lhs.getTitle().compareTo(rhs.getTitle())))
                : 1)): 1;
    }
}

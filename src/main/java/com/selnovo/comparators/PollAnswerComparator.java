/*
 * Sorts poll answers ascending by the natural ordering of their answer IDs, which must be
 * non-null.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.PollAnswer;

import java.util.Comparator;

public class PollAnswerComparator implements Comparator<PollAnswer> {

    @Override
    public int compare(PollAnswer lhs, PollAnswer rhs) {
        return lhs.getPollAnswerId().compareTo(rhs.getPollAnswerId());
    }
}

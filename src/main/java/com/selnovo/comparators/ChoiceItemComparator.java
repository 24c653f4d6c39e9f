/*
 * Sorts feedback choice items ascending by the natural ordering of their IDs, which must be
 * non-null.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.FeedbackChoiceItem;

import java.util.Comparator;

public class ChoiceItemComparator implements Comparator<FeedbackChoiceItem> {
    @Override
    public int compare(FeedbackChoiceItem lhs, FeedbackChoiceItem rhs) {
        return lhs.getId().compareTo(rhs.getId());
    }
}

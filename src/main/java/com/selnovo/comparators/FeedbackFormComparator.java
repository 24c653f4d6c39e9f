/*
 * Sorts feedback forms ascending by getOrder, so order 1 comes before order 2; equal orders
 * compare as 0.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.FeedbackForm;

import java.util.Comparator;

public class FeedbackFormComparator implements Comparator<FeedbackForm> {
    @Override
    public int compare(FeedbackForm lhs, FeedbackForm rhs) {
        return lhs.getOrder() > rhs.getOrder()
                ? 1 : lhs.getOrder() < rhs.getOrder() ? -1 : 0;
    }
}

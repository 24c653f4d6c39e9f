/*
 * Sorts session questions by timestamp, descending, so the newest question comes first; equal
 * timestamps compare as 0.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.SessionQuestion;

import java.util.Comparator;

public class SessionQuestionComparator implements Comparator<SessionQuestion> {

    @Override
    public int compare(SessionQuestion o1, SessionQuestion o2) {
        return o1.getTimestamp() > o2.getTimestamp()
                ? -1 : o1.getTimestamp() < o2.getTimestamp() ? 1 : 0;
    }
}

/*
 * Ranks session questions by vote count, most votes first; 5 votes against 2 gives -1, and ties
 * compare as 0.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.SessionQuestion;

import java.util.Comparator;

public class QuestionComparator implements Comparator<SessionQuestion> {

    @Override
    public int compare(SessionQuestion o1, SessionQuestion o2) {
        return o1.getVotes().size() > o2.getVotes().size()
                ? -1 : o1.getVotes().size() < o2.getVotes().size() ? 1 : 0;
    }
}

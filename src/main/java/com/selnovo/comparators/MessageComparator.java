/*
 * Sorts messages oldest first by creation time; equal times return 0, with no further tie-break.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.Message;

import java.util.Comparator;

public class MessageComparator implements Comparator<Message> {
    @Override
    public int compare(Message lhs, Message rhs) {
        return lhs.getCreatedAt() > rhs.getCreatedAt()
                ? 1
                : lhs.getCreatedAt() < rhs.getCreatedAt() ? -1 : 0;
    }
}

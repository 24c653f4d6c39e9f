/*
 * Sorts rooms by the time of their latest message, descending, so the room with the most recent
 * message comes first.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.Room;

import java.util.Comparator;

public class RoomComparator implements Comparator<Room> {
    @Override
    public int compare(Room lhs, Room rhs) {
        return lhs.getTimeOfLatestMessage()> rhs.getTimeOfLatestMessage()
                ? -1
                : lhs.getTimeOfLatestMessage()< rhs.getTimeOfLatestMessage() ? 1 : 0;
    }
}

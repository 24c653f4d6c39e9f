/*
 * Sorts notifications newest first by creation time. A creation time of -1 means no timestamp, and
 * such notifications come before all timestamped ones. A null argument makes the pair compare as
 * 0.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.HCNotification;

import java.util.Comparator;

public class NotificationComparator implements Comparator<HCNotification> {

    @Override
    public int compare(HCNotification lhs, HCNotification rhs) {
        int result = 0;

        if (lhs != null && rhs != null) {
            if (lhs.getCreatedAt() != -1 && rhs.getCreatedAt() != -1) {
                // Descending order: creation times 50 and 20 give -1, which puts 50 first.
                result = (lhs.getCreatedAt() > rhs.getCreatedAt()) ? -1 : (lhs.getCreatedAt() < rhs.getCreatedAt()) ? 1 : 0;
            } else if (lhs.getCreatedAt() == -1 && rhs.getCreatedAt() != -1) {
                result = -1;
            } else if (lhs.getCreatedAt() != -1 && rhs.getCreatedAt() == -1) {
                result = 1;
            } else if (lhs.getCreatedAt() == -1 && rhs.getCreatedAt() == -1) {
                // When neither notification has a timestamp, their IDs decide the order,
                // ascending, which requires non-null IDs.
                result = lhs.getNotificationId().compareTo(rhs.getNotificationId());
            }
        }

        return result;
    }

}

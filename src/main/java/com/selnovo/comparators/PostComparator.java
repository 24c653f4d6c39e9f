/*
 * Sorts posts newest first by getCreated_at; a null post or equal times give 0.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.Post;

import java.util.Comparator;

public class PostComparator implements Comparator<Post>{
    @Override
    public int compare(Post o1, Post o2) {
        int result = 0;
        if (o1 != null && o2 != null) {
            // A later timestamp returns -1, so a post created at 200 sorts before one created at
            // 100.
            if (o1.getCreated_at() > o2.getCreated_at()) {
                result = -1;
            } else if (o1.getCreated_at() < o2.getCreated_at()) {
                result = 1;
            }
        }
        return result;
    }
}

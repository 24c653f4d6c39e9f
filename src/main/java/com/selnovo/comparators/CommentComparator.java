/*
 * Sorts comments oldest first by getCreatedAt, so earlier creation times come first; equal times
 * compare as 0.
 */
package com.selnovo.comparators;

import com.selnovo.models.db.Comment;

import java.util.Comparator;

public class CommentComparator implements Comparator<Comment> {

    @Override
    public int compare(Comment lhs, Comment rhs) {
        return lhs.getCreatedAt() > rhs.getCreatedAt() ? 1 : (lhs.getCreatedAt() < rhs.getCreatedAt() ? -1 : 0);
    }
}

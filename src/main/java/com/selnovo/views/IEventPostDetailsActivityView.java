/*
 * Post details screen callbacks: the Post header, its comments, mention candidates, a colour, and
 * block or report confirmations.
 */
package com.selnovo.views;

import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Comment;
import com.selnovo.models.db.Post;

import java.util.List;

public interface IEventPostDetailsActivityView {
    void updateHeader(Post post);

    void applyColorScheme(String colourScheme);

    void showSuccessBlock();

    void showSuccessReport();

    void updateComments(List<Comment> comments);

    void updateMentionData(List<Attendee> attendees);
}

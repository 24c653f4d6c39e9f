/*
 * Declares the event feed presenter: load, search, like, complain, block users, set video watched
 * and removed flags, release.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.models.db.Post;

public interface IEventFeedPresenter {
    void getData();

    void release();

    void likeAction(Post post, int position);

    void complaintAction(Post post);

    void markVideoWatched(boolean isVideoLogWritten);

    void markVideoRemoved(boolean isVideoRemoved);

    void blockUser(String id);

    void searchPost(String text);
}

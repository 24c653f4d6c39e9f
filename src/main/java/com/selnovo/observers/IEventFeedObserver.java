/*
 * Feed callback with separate entry points for feed updates and for new posts.
 */
package com.selnovo.observers;

import com.selnovo.models.db.Post;

import java.util.List;

public interface IEventFeedObserver {

    void notifyFeedUpdates(List<Post> posts);

    void notifyNewPost(List<Post> posts);
}

/*
 * Declares the post details presenter: load a post by id, comment with a map of images, like,
 * complain, block, release.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.models.db.Post;

import java.util.HashMap;

public interface IEventPostDetailsPresenter {
    void getData(String postId);

    void release();

    void postComment(String commentText, HashMap<String, String> images);

    void blockUser(String userId);

    void complaintAction(Post post);

    void likeAction();
}

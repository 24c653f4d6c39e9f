/*
 * Declares the new post presenter: compose and send a post, optionally anonymously, attach an
 * image or video through returned intents, share to Facebook, Twitter or LinkedIn, and follow
 * pause and resume.
 */
package com.selnovo.presenters.interfaces;

import android.content.Intent;

import com.selnovo.models.db.Post;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public interface IEventNewPostPresenter {
    void postWithFacebook(boolean isPost);

    void postWithTwitter(boolean isPost);

    void postWithLinkedin(boolean isPost);

    /**
     * The Twitter auth client is supplied by the caller through this setter.
     */
    void setTwitterAuthClient(TwitterAuthClient authClient);

    void onPause();

    void onResume();

    void sendNewPost(String textToSend, boolean anonymously);

    Intent openImageIntent();

    /**
     * Takes the Android activity result as request code, result code and returned intent.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void postToFacebook(Post post);

    void postToTwitter(Post post);

    void postToLinkedin(Post post);

    void removeImage();

    String getEventColor();

    Intent openVideoIntent();
}

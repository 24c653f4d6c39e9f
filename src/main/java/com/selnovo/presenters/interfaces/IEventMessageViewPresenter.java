package com.selnovo.presenters.interfaces;

import android.content.Intent;
import android.net.Uri;

/**
 * Also declares onActivityResult, so an activity can forward its own result callback here
 * unchanged.
 */
public interface IEventMessageViewPresenter {
    /**
     * Method to pull data and set to the fragment using some specific method.
     */
    void getData(String conversationId);

    /**
     * Method enables the performer to release unnecessary data from it.
     */
    void release();

    void sendMessage(String message);

    void blockUser(String userId);

    void startCommunication(String userId, String conversationId);

    /**
     * Returns the Intent rather than starting it, so the caller decides how to launch it.
     */
    Intent openImageIntent();

    /**
     * Takes a Uri, whereas IEventNewPostPresenter.removeImage takes no argument.
     */
    void removeImage(Uri file);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

/*
 * Callbacks for the new post screen: post text with images and video, send results, dialogs,
 * button state, mention candidates, image updates, and a move to the next screen with filters and
 * an image Uri.
 */
package com.selnovo.views;

import android.content.Context;
import android.net.Uri;

import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Filter;
import com.selnovo.models.db.Picture;
import com.selnovo.models.db.PostVideo;

import java.util.ArrayList;
import java.util.List;

public interface IEventNewPostView {
    void postNewFeed(String text, List<Uri> images, PostVideo video);

    void showDialog(String message);

    void enableOrDisableButton(boolean enable);

    /**
     * On success it receives the response string and the list of Picture objects.
     */
    void successfulSendPost(String response, List<Picture> uriList);

    void unSuccessfulSendPost();

    void dismissDialog();

    void updateMentionData(List<Attendee> attendees);

    Context getAppContext();

    void applyColorScheme(String colourScheme);

    /**
     * Both Filter lists have the same type, ArrayList, so swapping them still compiles; keep the
     * order.
     */
    void CallNextActivity(ArrayList<Filter> filters, ArrayList<Filter> texts, Uri imagePath);

    void updateImages(List<Uri> images);
}

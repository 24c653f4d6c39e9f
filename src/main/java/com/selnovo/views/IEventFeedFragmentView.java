/*
 * Contract for the event feed screen: it receives posts, header content, attendees and a colour,
 * shows progress, report and block confirmations or a placeholder, and supplies its Page and
 * application Context.
 */
package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.Post;
import com.selnovo.models.net.responses.VimeoVideo;

import java.util.List;

public interface IEventFeedFragmentView {

    void showProgressDialog();
    void dismissProgressDialog();
    void updateData(List<Post> data);
    /**
     * descText and appName are both Strings, so swapping them still compiles; keep the argument
     * order.
     */
    void updateHeader(String descText, String appName, String videoUrl, VimeoVideo video, boolean isPinned);
    void setAttendee(List<Attendee> allAttendees);
    void applyColorScheme(String colour);
    void showSuccessReport();
    void showSuccessBlock();
    void showPlaceholder();
    /**
     * Takes the int position of the changed item; the interface itself places no range on it.
     */
    void notifyItemUpdate(int position);
    /**
     * Receives newly arrived posts as a list, separate from the full list sent through updateData.
     */
    void notifyNewPost(List<Post> posts);
    Context getAppContext();
    Page getPage();
}

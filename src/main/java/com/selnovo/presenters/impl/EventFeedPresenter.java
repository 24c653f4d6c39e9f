/*
 * Drives an event feed screen: a pinned header post with an optional video thumbnail, a list of
 * posts with blocked authors left out, link previews, search, like, report and block actions.
 * getData queues the pinned-post fetch, the attendee and configuration observers, and a
 * blocked-user subscription; the feed observer is registered only from that subscription's
 * callback, on success or failure. Feed deliveries replace posts, filter them against blockUsers,
 * sort them and derive each link, then crawl previews asynchronously and patch items by index. The
 * posts and blockUsers lists are shared between executor tasks and observer callbacks, and release
 * undoes every registration made here.
 */
package com.selnovo.presenters.impl;

import android.util.Log;
import android.util.Patterns;

import com.selnovo.HCApplication;
import com.selnovo.comparators.PostComparator;
import com.selnovo.fragments.events.EventFeedFragment;
import com.selnovo.linkPreview.LinkPreviewCallback;
import com.selnovo.linkPreview.SourceContent;
import com.selnovo.linkPreview.TextCrawler;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.Post;
import com.selnovo.models.db.UrlPreview;
import com.selnovo.models.net.responses.VimeoVideo;
import com.selnovo.observers.IAttendeesObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.observers.IEventFeedObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IEventFeedPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventFeedFragmentView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

public class EventFeedPresenter implements IAttendeesObserver, IConfigurationEventObserver, IEventFeedObserver,
        IEventFeedPresenter {
    private static final String TAG = "EventFeedPresenter";
    int postOffset = 0;
    ArrayList<String> previewLinks;
    FireBaseManager fireBaseManager;
    AuthPreferences authPreferences;
    private IEventFeedFragmentView view;
    /**
     * Current feed contents handed to the view; replaced on each full feed update, prepended to by
     * new-post updates, and the source that searches filter.
     */
    private List<Post> posts;
    /**
     * Keys of the signed-in user's blocked-user map; posts whose user_id is in it are dropped on
     * full feed updates only.
     */
    private List<String> blockUsers;
    /**
     * One crawler serves every preview request, so release cancels all of them with a single call.
     */
    private TextCrawler textCrawler;

    /**
     * Only sets up state; nothing is fetched or subscribed until getData runs.
     */
    public EventFeedPresenter(IEventFeedFragmentView view) {
        this.view = view;
        posts = new ArrayList<>();
        blockUsers = new ArrayList<>();
        textCrawler = new TextCrawler();
        fireBaseManager = FireBaseManager.getInstance();
        authPreferences = new AuthPreferences(HCApplication.mApplicationContext);
    }

    @Override
    public void getData() {

        // The feed observer is deliberately not added here; GetBlockUser adds it once the block
        // list has answered, so the first feed delivery can already be filtered.
        HCApplication.addTaskToExecutor(new GetPinnedPostData());
        EventDataWrapper.getInstance().addAttendeesObserver(this);
        HCApplication.addTaskToExecutor(new GetBlockUser(authPreferences.getUserId()));
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                subscribeForEventConfigurationData();
            }
        });
    }

    @Override
    public void release() {
        if (textCrawler != null) {
            textCrawler.cancel();
        }
        // Removes each observer that getData and its tasks register, so no callback reaches the
        // view after release.
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        EventDataWrapper.getInstance().removeFeedObserver(this);
        EventDataWrapper.getInstance().removeAttendeesObserver(this);
        // The path is built from the same stored user id that GetBlockUser subscribed with, so
        // both sides name the same location.
        fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getBlockUserPath(authPreferences.getUserId()));
        fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getPinnedPostPath());
    }

    @Override
    public void blockUser(String userUid) {

        HCApplication.addTaskToExecutor(new BlockUser(userUid));
    }

    @Override
    public void likeAction(Post post, int position) {
        // The task reads the post's likes map off the calling thread and decides whether this is a
        // like or an unlike.
        HCApplication.addTaskToExecutor(new LikeActionRunnable(post, position));
    }

    @Override
    public void complaintAction(Post post) {
        HCApplication.addTaskToExecutor(new ComplaintActionRunnable(post));
    }

    @Override
    public void markVideoWatched(boolean isChecked) {

        // Runs on the calling thread and writes the flag for the signed-in user only.
        fireBaseManager.setVideoWatch(authPreferences.getUserId(), isChecked);
    }

    @Override
    public void markVideoRemoved(boolean isChecked) {

        fireBaseManager.setVideoRemoved(authPreferences.getUserId(), isChecked);
    }

    @Override
    public void notifyUpdate(List<Attendee> attendees) {
        // A null attendee list is ignored and leaves the view unchanged.
        if (attendees != null) {
            view.setAttendee(attendees);
        }
    }

    @Override
    public void searchPost(String text) {
        HCApplication.addTaskToExecutor(new SearchPostRunnable(text));
    }

    @Override
    public void notifyUpdate(Event event) {
        if (event != null) {
            // Only the colour scheme of the event is applied; a null event is ignored.
            view.applyColorScheme(event.getColourScheme());
        }
    }

    /**
     * Rebuilds posts from scratch; for example items A by u1 and B by u2 with blockUsers holding
     * u2 yield [A]. setPreviewData then sorts posts in place after the view was handed the same
     * list, and getPreviewData starts crawls for it.
     */
    @Override
    public void notifyFeedUpdates(List<Post> items) {
        if (items != null) {
            posts.clear();
            if (blockUsers != null) {
                for (Post post : items) {
                    if (!blockUsers.contains(post.getUser_id())) {
                        posts.add(post);
                    }
                }
            } else {
                posts.addAll(items);
            }
            view.updateData(posts);
            view.dismissProgressDialog();
            setPreviewData(posts);
            getPreviewData(posts);
        }
    }

    @Override
    public void notifyNewPost(List<Post> items) {
        if (items != null) {
            // New posts go to the front without the block filter, and only the new items are
            // sorted and scanned for links.
            posts.addAll(0, items);
            view.notifyNewPost(items);
            setPreviewData(items);
            getPreviewData(items);
        }
    }

    private void subscribeForEventConfigurationData() {
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
    }

    private void subscribeForEventFeedData() {
        // The progress dialog appears only when the feed fragment is current and nothing has been
        // loaded yet.
        if (HCApplication.currentFrag != null && HCApplication.currentFrag.equalsIgnoreCase(EventFeedFragment.class.getSimpleName())) {
            if (posts.size() == 0) {
                view.showProgressDialog();
                Log.e(TAG, "getData: in if eventfeed" + posts.size());
            } else {
                Log.e(TAG, "getData: in else eventfeed" + posts.size());
            }
        }
        // Registration happens whether or not the feed fragment is current.
        EventDataWrapper.getInstance().addFeedObserver(this);
    }

    private void setPreviewData(List<Post> posts) {
        previewLinks = new ArrayList<>();
        Collections.sort(posts, new PostComparator());

        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).isUrl_preview()) {
                ArrayList links = pullLinks(posts.get(i).getText());
                if (links != null && links.size() > 0) {

                    String previewLink = links.get(0).toString().trim();

                    if (previewLink.startsWith("http://") || previewLink.startsWith("https://")) {
                        previewLink = links.get(0).toString().trim();
                        posts.get(i).setLink(previewLink);
                    } else {
                        previewLink = "http://".concat((String) links.get(0));
                        posts.get(i).setLink(previewLink);
                    }
                }
            }
        }
    }

    /**
     * Only posts flagged for preview, whose link matches Patterns.WEB_URL and that have no preview
     * yet are crawled. The loop index i is sent with each request and comes back as position in
     * onPos, so feedData must keep its order until the crawl returns.
     */
    private void getPreviewData(final List<Post> feedData) {

        for (int i = 0; i < feedData.size(); i++) {

            if (feedData.get(i).isUrl_preview()) {

                String LINK = feedData.get(i).getLink();
                if (LINK != null && Patterns.WEB_URL.matcher(LINK).matches() && feedData.get(i).getPreviewContent() == null) {

                    textCrawler.makePreview(new LinkPreviewCallback() {
                        @Override
                        public void onPre() {

                        }

                        @Override
                        public void onPos(SourceContent sourceContent, boolean isNull, int position) {

                            // A crawl with no result or an empty final URL leaves the post without
                            // a preview, so it is retried on the next feed update.
                            if (!isNull && !sourceContent.getFinalUrl().equals("")) {
                                UrlPreview urlPreview = new UrlPreview();

                                // Missing fields become empty strings so the stored preview never
                                // holds null text fields.
                                if (sourceContent.getTitle() != null && !sourceContent.getTitle().isEmpty()) {
                                    urlPreview.setTitle(sourceContent.getTitle());
                                } else {
                                    urlPreview.setTitle("");
                                }

                                if (sourceContent.getFinalUrl() != null && !sourceContent.getFinalUrl().isEmpty()) {
                                    urlPreview.setLink(sourceContent.getFinalUrl());
                                } else {
                                    urlPreview.setLink("");
                                }

                                if (sourceContent.getImages() != null && !sourceContent.getImages().isEmpty()) {
                                    urlPreview.setImgUrl(sourceContent.getImages());
                                } else {
                                    urlPreview.setImgUrl("");
                                }

                                if (sourceContent.getFavicon() != null && !sourceContent.getFavicon().isEmpty()) {
                                    urlPreview.setLogo(sourceContent.getFavicon());
                                } else {
                                    urlPreview.setLogo("");
                                }

                                if (feedData != null && !feedData.isEmpty() && urlPreview.getImgUrl() != null && urlPreview.getLink() != null) {
                                    try {
                                        // The position may no longer match if the list changed
                                        // during the crawl; an out-of-range index is caught and
                                        // the update skipped.
                                        if (feedData.get(position) != null) {
                                            feedData.get(position).setPreviewContent(urlPreview);
                                            // Only the one row is refreshed, not the whole list.
                                            view.notifyItemUpdate(position);
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }, LINK, i, false);
                }
            }
        }
    }

    // Collects every URL-like substring of the text, stripping surrounding parentheses.
    private ArrayList pullLinks(String text) {
        // Returns an empty list, never null, when no match is found.
        ArrayList links = new ArrayList<>();

        // Matches an optional ftp, http or https scheme or a bare //, optional user info ending in
        // @, then a host of dotted labels ending in a punycode label, a 2 to 6 letter suffix or a
        // 1 to 3 digit number, or localhost, a percent-encoded run or a run of digits, then an
        // optional port of up to five digits and path or query segments up to whitespace.
        String regex = "((((f|ht)tps?:)?//)?([a-zA-Z0-9!#$%&'*+-/=?^_`{|}~]+(:[^ @:]+)?@)?((([a-zA-Z0-9\\-]{1,255}|xn--[a-zA-Z0-9\\-]+)\\.)+(xn--[a-zA-Z0-9\\-]+|[a-zA-Z]{2,6}|\\d{1,3})|localhost|(%[0-9a-fA-F]{2})+|[0-9]+)(:[0-9]{1,5})?([/\\?][^ \\s/]*)*)";

        Matcher m = Pattern.compile(regex, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text);
        while (m.find()) {
            String urlStr = m.group();
            // Parentheses are stripped only when both ends have them, so a link written as (host)
            // keeps no brackets.
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            links.add(urlStr);
        }

        return links;
    }

    /**
     * The video id is the text after the last slash, so a URL ending in /video/123 gives 123. The
     * oEmbed base comes from the system property selnovo.vimeo.url, falling back to the public
     * site.
     */
    public void getThumbnail(String postCopy, String title, String videoUrl, boolean isVideoRemoved) {
        final String videoId = videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length());

        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                Call<VimeoVideo> call = new NetworkManager().getVimeoData(System.getProperty("selnovo.vimeo.url", "https://vimeo.com") + "/api/oembed.json?url=https%3A//vimeo.com/" + videoId);
                try {
                    Response<VimeoVideo> response = call.execute();
                    // On a failed request the header still shows the text with no video data; the
                    // last argument shows the video unless the user removed it.
                    if (response == null || !response.isSuccessful()) {
                        view.updateHeader(postCopy, title, videoUrl, null, !isVideoRemoved);
                        Log.e(TAG, "run: " + response);
                    } else {
                        // A successful response with no body leaves the header untouched.
                        if (response.body() != null) {
                            Log.e(TAG, "run: " + response.body());
                            view.updateHeader(postCopy, title, videoUrl, response.body(), !isVideoRemoved);
                        }
                    }
                } catch (IOException e) {
                    view.updateHeader(postCopy, title, videoUrl, null, !isVideoRemoved);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Subscribes to the pinned post; the header is filled only when a visible page with meta
     * page_induction exists, and only the first such page is used.
     */
    private class GetPinnedPostData implements Runnable {

        @Override
        public void run() {

            fireBaseManager.subscribeForGetItem(fireBaseManager.getPathManager().getPinnedPostPath(), new IFirebaseManager.OnMapResultCallback() {
                @Override
                public void onItemResult(HashMap item) {

                    Log.e(TAG, "onItemResult: item " + item);
                    if (item != null) {
                        List<Page> pages = AppSingleton.getInstance().getPages();
                        for (int i = 0; i < pages.size(); i++) {
                            if (pages.get(i).getPageMeta().equals("page_induction") && pages.get(i).isVisible()) {
                                String postCopy = (String) item.get("post_copy");
                                String title = (String) item.get("post_title");
                                final String videoUrl = (String) item.get("post_video_url");
                                HashMap videoWatch = (HashMap) item.get("post_video_user");
                                boolean isVideoRemoved = false;

                                // Per-user video state lives under post_video_user keyed by user
                                // id; isVideoRemoved stays false unless that entry has a removed
                                // key.
                                if (videoWatch != null && videoWatch.get(authPreferences.getUserId()) != null && ((HashMap) videoWatch.get(authPreferences.getUserId())).containsKey("removed")) {

                                    isVideoRemoved = (boolean) ((HashMap) videoWatch.get(authPreferences.getUserId())).get("removed");
                                }

                                getThumbnail(postCopy, title, videoUrl, isVideoRemoved);
                                break;
                            }
                        }
                    } else {
                        // A missing pinned post clears the header the same way a failed read does.
                        view.updateHeader("", "", "", null, false);
                    }
                }

                @Override
                public void onFailure() {
                    view.updateHeader("", "", "", null, false);
                }
            });
        }
    }

    /**
     * Writes the block for the signed-in user; both outcomes are ignored, and the local blockUsers
     * list changes only when the blocked-user subscription delivers.
     */
    private class BlockUser implements Runnable {
        String userId;

        public BlockUser(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {

            fireBaseManager.blockUser(authPreferences.getUserId(), userId, new FireBaseManager.OnCompletionListener() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onError(String errorCode, String message) {

                }
            });
        }
    }

    /**
     * Subscribes to the signed-in user's blocked-user map and, on each delivery or failure,
     * restarts the feed subscription so the next feed update is filtered again.
     */
    private class GetBlockUser implements Runnable {
        String userId;

        public GetBlockUser(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {

            fireBaseManager.subscribeForGetItem(fireBaseManager.getPathManager().getBlockUserPath(userId), new IFirebaseManager.OnMapResultCallback() {
                @Override
                public void onItemResult(HashMap item) {

                    // A null map keeps the previous block list rather than clearing it.
                    if (item != null) {
                        blockUsers.clear();
                        blockUsers.addAll(item.keySet());
                    }

                    // Removing before adding keeps repeated deliveries from registering this
                    // presenter more than once.
                    EventDataWrapper.getInstance().removeFeedObserver(EventFeedPresenter.this);
                    subscribeForEventFeedData();
                }

                @Override
                public void onFailure() {
                    EventDataWrapper.getInstance().removeFeedObserver(EventFeedPresenter.this);
                    subscribeForEventFeedData();
                }
            });
        }
    }

    /**
     * Filters the current posts by a case-insensitive substring without changing posts itself.
     */
    private class SearchPostRunnable implements Runnable {
        private String searchText;

        public SearchPostRunnable(String searchText) {
            // Normalised once here on the calling thread, so text of "  Hello " becomes "hello"
            // and matches a post reading "Say HELLO there".
            this.searchText = searchText.trim().toLowerCase();
        }

        @Override
        public void run() {
            // An empty or blank query restores the full list.
            if (searchText.isEmpty()) {
                view.updateData(posts);
            } else {
                view.updateData(filtered(posts));
            }
        }

        private List<Post> filtered(List<Post> posts) {
            List<Post> filtered = new ArrayList<>();

            for (Post post : posts) {
                // Posts with no text never match a non-empty query.
                if (post.getText() != null) {
                    if (post.getText().trim().toLowerCase().contains(searchText)) {
                        filtered.add(post);
                    }
                }
            }

            return filtered;
        }
    }

    /**
     * Toggles the signed-in user's like on a post and, for posts by other users, records a loyalty
     * action.
     */
    private class LikeActionRunnable implements Runnable {

        Post post;
        int position;

        public LikeActionRunnable(Post post, int position) {
            this.post = post;
            this.position = position;
        }

        @Override
        public void run() {
            FireBaseManager firebaseManager = FireBaseManager.getInstance();

            // Presence in the likes map is checked with the stored auth user id, while the write
            // uses the profile's user id.
            if (post.getLikes().containsKey(authPreferences.getUserId())) {

                // A user already present means this is an unlike, so false is sent; completion and
                // errors are ignored.
                firebaseManager.likePost(post.getPost_id(),
                        AppSingleton.getInstance().getProfile().getUserId(),
                        authPreferences.getUserName(),
                        false,
                        new FireBaseManager.OnCompletionListener() {
                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(String errorCode, String message) {
                            }
                        });
            } else {
                firebaseManager.likePost(post.getPost_id(),
                        AppSingleton.getInstance().getProfile().getUserId(),
                        authPreferences.getUserName(),
                        true,
                        new FireBaseManager.OnCompletionListener() {
                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(String errorCode, String message) {
                            }
                        });
            }

            // Liking one's own post earns no loyalty action.
            if (!post.getUser_id().equals(AppSingleton.getInstance().getProfile().getUserId())) {
                CommonUtils.performAction(AppSingleton.getInstance().getLoyaltyEndDate(),
                        AppSingleton.getInstance().isLoyalty(),
                        "like_or_comment_feed_post",
                        false,
                        "");
            }
        }
    }

    /**
     * Reports a post and tells the view only on success; errors produce no message.
     */
    private class ComplaintActionRunnable implements Runnable {
        String postId;

        public ComplaintActionRunnable(Post post) {
            // Only the id is kept, so later changes to the Post object do not affect the report.
            this.postId = post.getPost_id();
        }

        @Override
        public void run() {
            FireBaseManager.getInstance().complaintPost(postId, AppSingleton.getInstance().getProfile().getUserId(), new FireBaseManager.OnCompletionListener() {
                @Override
                public void onComplete() {
                    view.showSuccessReport();
                }

                @Override
                public void onError(String errorCode, String message) {

                }
            });
        }
    }
}

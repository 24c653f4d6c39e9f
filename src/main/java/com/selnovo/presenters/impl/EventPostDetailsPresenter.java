/*
 * Backs the details screen for one feed post. It loads the post, the current user's blocked users
 * and the event attendees used for mentions, and passes likes, comments, reports and blocks to the
 * Firebase manager on background tasks. getData stores the post id and queues two subscriptions:
 * the block-list callback refills blockUsers and then registers for attendee updates, and the post
 * callback stores the post and refreshes the header and comments. Liking and the after-comment
 * loyalty check read the cached post, so they assume the post subscription has already delivered.
 * release removes every observer and both subscriptions, using the same paths built from postId
 * and the stored user id.
 */
package com.selnovo.presenters.impl;

import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Comment;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Post;
import com.selnovo.observers.IAttendeesObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.observers.IEventLivePollingObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IEventPostDetailsPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventPostDetailsActivityView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EventPostDetailsPresenter implements IAttendeesObserver, IConfigurationEventObserver,IEventLivePollingObserver,IEventPostDetailsPresenter{


    private static final String TAG = "EventPostDetailsPresent";

    private IEventPostDetailsActivityView view;

    /**
     * Latest post from the feed subscription; it stays null until the first callback and is read
     * by the like and comment tasks.
     */
    private Post post;
    /**
     * Set by getData and used to build the feed path for the subscription in GetDataRunnable and
     * the unsubscribe in release, so both must see the same value.
     */
    private String postId;
    FireBaseManager firebaseManager;
    /**
     * Ids of users the current user has blocked, taken from the keys of the block-list map; it is
     * written by the block-list callback and read when attendees arrive.
     */
    private List<String> blockUsers;
    private AuthPreferences pref;

    public EventPostDetailsPresenter(IEventPostDetailsActivityView view) {
        this.view = view;
        firebaseManager = FireBaseManager.getInstance();
        blockUsers = new ArrayList<>();
        pref = new AuthPreferences(HCApplication.mApplicationContext);
    }


    @Override
    public void getData(String postId) {
        this.postId = postId;
        // The attendees observer is not registered here; GetBlockUser registers it once the block
        // list arrives, so mention data is filtered against a loaded list.
        HCApplication.addTaskToExecutor(new GetBlockUser(pref.getUserId()));
        //Observe to event changes or update data
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);;
        //Get data
        HCApplication.addTaskToExecutor(new GetDataRunnable(postId));
        //Observe live polling changes
        EventDataWrapper.getInstance().addLivePollingObserver(this);

    }

    @Override
    public void postComment(String commentString, HashMap<String,String> mentions) {
        HCApplication.addTaskToExecutor(new PostNewComment(commentString,mentions));
    }

    @Override
    public void release() {
        //Stop observing
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);;
        EventDataWrapper.getInstance().removeAttendeesObserver(this);
        // The path is built exactly as in GetDataRunnable; any mismatch would leave the post
        // subscription active after the screen is released.
        firebaseManager.unSubscribe(firebaseManager.getPathManager().getFeed()+"/"+postId);
        // Uses the same pref user id that GetBlockUser subscribed with.
        firebaseManager.unSubscribe(firebaseManager.getPathManager().getBlockUserPath(pref.getUserId()));
        EventDataWrapper.getInstance().removeLivePollingObserver(this);
    }

    /**
     * Poll updates arrive through the live-polling registration in getData, but this screen makes
     * no use of them.
     */
    @Override
    public void notifyPollQuestions(HashMap<String, PollQuestion> questions) {

    }

    @Override
    public void notifyPollAnswers(LinkedHashMap<String, PollAnswer> answers) {

    }

    @Override
    public void notifyPollVotes(ConcurrentHashMap<String, PollVote> votes) {

    }

    /**
     * Keeps only the attendees whose user id is not in blockUsers and sends them to the view as
     * mention candidates. For example, with attendees A, B and C and B blocked, the view gets A
     * and C. Null data leaves the view unchanged.
     */
    @Override
    public void notifyUpdate(List<Attendee> data) {
        //Update mentions
        if (data != null) {
            // add attendees exclude block user
            List<Attendee> attendees = new ArrayList<>();
            if (blockUsers != null) {
                for (Attendee attendee : data) {
                    if (!blockUsers.contains(attendee.getUserId())) {
                        attendees.add(attendee);
                    }
                }
            } else {
                attendees.addAll(data);
            }
            view.updateMentionData(attendees);

        }
    }

    @Override
    public void notifyUpdate(Event data) {
        // Only the colour scheme is taken from event configuration updates.
        if (data != null) {
            view.applyColorScheme(data.getColourScheme());
        }
    }

    @Override
    public void complaintAction(Post post) {
        HCApplication.addTaskToExecutor(new ComplaintActionRunnable(post));
    }

    @Override
    public void blockUser(String userId) {
        HCApplication.addTaskToExecutor(new BlockUser(userId));
    }


    @Override
    public void likeAction() {
        HCApplication.addTaskToExecutor(new LikeActionRunnable());
    }

    //---------------------------------------------------------------------------------------------


    private class BlockUser implements Runnable{
        String userId;

        public BlockUser(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {
            // The blocker id comes from the AppSingleton profile, while the block-list
            // subscription uses the pref user id. Only a successful block reaches the view.
            EventPostDetailsPresenter.this.firebaseManager.blockUser(AppSingleton.getInstance().getProfile().getUserId(), userId, new FireBaseManager.OnCompletionListener() {
                @Override
                public void onComplete() {
                    view.showSuccessBlock();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {

                }
            });
        }
    }


    private class LikeActionRunnable implements Runnable {

        @Override
        public void run() {

            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            // Toggles the like. If the current user's id is already a key in the post's likes map,
            // likePost gets false to remove the like; otherwise it gets true to add one. The
            // decision rests on the last post snapshot received.
            if(post.getLikes().containsKey(pref.getUserId()))
                firebaseManager.likePost(postId, pref.getUserId(), pref.getUserName(), false, new FireBaseManager.OnCompletionListener() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {

                    }
                });
            else
                firebaseManager.likePost(postId, pref.getUserId(), pref.getUserName(), true, new FireBaseManager.OnCompletionListener() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {

                    }
                });

            // The loyalty action runs for both like and unlike, because it sits outside the
            // toggle. It is skipped when the post belongs to the current user.
            if(!post.getUser_id().equals(AppSingleton.getInstance().getProfile().getUserId())) {
                CommonUtils.performAction(AppSingleton.getInstance().getLoyaltyEndDate(),
                        AppSingleton.getInstance().isLoyalty(),
                        "like_or_comment_feed_post",
                        false,
                        "");
            }
        }
    }

    /**
     * Saves a new comment on the current post and then attaches its mentions.
     */
    private class PostNewComment implements Runnable {

        private String commentStr;
        HashMap<String,String> mentions;

        public PostNewComment(String commentStr,HashMap<String,String> mentions) {
            this.commentStr = commentStr;
            this.mentions = mentions;
        }

        @Override
        public void run() {

            final FireBaseManager firebaseManager = FireBaseManager.getInstance();
            firebaseManager.postCommentForPost(postId, assembleComment(), new IFirebaseManager.OnSaveDataCallback() {
                @Override
                public void onSuccess(String id) {
                    // Mentions are keyed by the id the save returns, so they can only be pushed
                    // from onSuccess.
                    firebaseManager.pushCommentMentions(postId,id,mentions);
                    if (!post.getUser_id()
                            .equals(AppSingleton.getInstance().getProfile().getUserId())) {
                        CommonUtils.performAction(AppSingleton.getInstance().getLoyaltyEndDate(),
                                AppSingleton.getInstance().isLoyalty(),
                                "like_or_comment_feed_post",
                                false,
                                "");
                    }
                }

                @Override
                public void onUnSuccess() {

                }
            });
        }

        /**
         * Author name, id and avatars come from the AppSingleton profile; the text is the string
         * given to the constructor.
         */
        private Comment assembleComment(){
            Comment comment = new Comment();
            comment.setUserId(AppSingleton.getInstance().getProfile().getUserId());
            comment.setFullName(AppSingleton.getInstance().getProfile().getFullName());
            comment.setText(commentStr);
            comment.setUserAvatar(AppSingleton.getInstance().getProfile().getIcon());
            comment.setUserAvatarSmall(AppSingleton.getInstance().getProfile().getSmallIcon());

            return comment;
        }
    }

    private class GetDataRunnable implements Runnable {
        private String postId;

        public GetDataRunnable(String postId){
            this.postId = postId;
        }

        @Override
        public void run() {
            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            // release unsubscribes this same path, so the callback can fire for every change to
            // the post, and each time it replaces the cached post.
            firebaseManager.subscribeForGetItem(firebaseManager.getPathManager().getFeed()+"/"+postId, new GetPostCallback(), Post.class);
        }

        private class GetPostCallback implements IFirebaseManager.OnItemResultCallback<Post> {

            @Override
            public void onItemResult(Post item) {
                // Replaces the outer presenter's post, which is the one the like and comment tasks
                // read.
                post = item;
                view.updateHeader(post);
                view.updateComments(post.getComments());
            }

            @Override
            public void onFailure() {

            }
        }
    }

    private class ComplaintActionRunnable implements Runnable {
        String postId;
        public ComplaintActionRunnable(Post post) {

            // Only the post id is kept, so the report targets that id whatever happens to the post
            // afterwards.
            postId = post.getPost_id();
        }

        @Override
        public void run() {
            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            firebaseManager.complaintPost(postId, AppSingleton.getInstance().getProfile().getUserId(), new FireBaseManager.OnCompletionListener() {
                @Override
                public void onComplete() {
                    view.showSuccessReport();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {

                }
            });
        }
    }




    private class GetBlockUser implements Runnable{
        String userId;
        public GetBlockUser(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {
            // Each result replaces the whole blocked list with the keys of the returned map.
            firebaseManager.subscribeForGetItem(firebaseManager.getPathManager().getBlockUserPath(this.userId), new IFirebaseManager.OnMapResultCallback() {
                @Override
                public void onItemResult(HashMap map) {
                    Log.e(TAG, "onItemResult: " + map);
                    // A null map keeps the previous list, but the attendees observer is still
                    // re-registered below.
                    if (map != null) {
                        blockUsers.clear();
                        blockUsers.addAll(map.keySet());
                    }
                    // Removing before adding keeps the presenter registered once, even though
                    // every block-list result lands here. Attendee updates that follow are
                    // filtered by the list just stored.
                    EventDataWrapper.getInstance().removeAttendeesObserver(EventPostDetailsPresenter.this);
                    EventDataWrapper.getInstance().addAttendeesObserver(EventPostDetailsPresenter.this);

                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

}

/*
 * Keeps the event feed posts read from the Firebase feed path and hands them to subscribed data
 * observers. start attaches a listener only while the status is not WORKING. Each result sets
 * every post's id from its key, replaces the cached posts and notifies every observer with the
 * full list. subscribe replays cached posts to a new observer only when there are some. destroy
 * detaches the listener and drops the observers and the instance, so getInstance then starts with
 * no posts.
 */
package com.selnovo.managers.data.event;

import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Post;
import com.selnovo.observers.IEventDataObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Feed Manager that handles incoming Event- Feed messages.
 * Uses observer pattern.
 */
public class EventFeedManager implements IEventDataManager {

    private static EventFeedManager sInstance;
    /**
     * Null before the first start, which therefore always attaches the listener.
     */
    private Status currentStatus;
    private List<Post> posts;
    private List<IEventDataObserver> observers;

    public static EventFeedManager getInstance(){
        if(sInstance == null){
            sInstance = new EventFeedManager();
        }

        return sInstance;
    }

    private EventFeedManager(){
        posts = new ArrayList<>();
        observers = new ArrayList<>();
    }

    @Override
    public void start() {
        if(currentStatus != Status.WORKING) {
            startListening();
        }
    }

    @Override
    public void stop() {
        if(currentStatus == Status.WORKING) {
            stopListening();
        }
    }

    private void startListening() {
        currentStatus = Status.WORKING;
        FireBaseManager manager = FireBaseManager.getInstance();
        manager.subscribeForGetData(manager.getPathManager().getFeed(), new GetDataCallback(),
                Post.class);
    }

    private void stopListening() {
        currentStatus = Status.STOPPED;
        FireBaseManager manager = FireBaseManager.getInstance();
        manager.unSubscribe(manager.getPathManager().getFeed());
    }

    @Override
    public void subscribe(IEventDataObserver observer) {
        if(!observers.contains(observer)) {
            observers.add(observer);

            if(!posts.isEmpty()){
                // The observer receives the manager's own list, which later results clear and
                // refill.
                observer.notifyFeedUpdate(posts);
            }
        }
    }

    @Override
    public void unSubscribe(IEventDataObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void destroy() {
        // Detaches even if start never ran. Posts are left as they are, and the next getInstance
        // builds a new, empty manager.
        stopListening();
        observers.clear();
        observers = null;
        sInstance = null;
    }

    private void notifyNewPostObservers(List<Post> posts) {
        for (IEventDataObserver observer : observers) {
            observer.notifyNewPost(posts);
        }
    }

    private void notifyObservers() {
        for (IEventDataObserver observer : observers) {
            observer.notifyFeedUpdate(posts);
        }
    }

    private class GetDataCallback
            implements IFirebaseManager.OnItemsResultCallback<Post> {
        @Override
        public void onItemsResult(HashMap<String, Post> items) {
            // A null result is ignored and onFailure changes nothing, so the last posts stay
            // cached. Results run on pool threads and refill the same lists, so one runs at a time.
            if(items != null) synchronized (EventFeedManager.this) {
                setPostId(items);
                posts.clear();
                posts.addAll(new ArrayList<>(items.values()));
                notifyObservers();
            }
        }

        @Override
        public void onFailure() {
        }

        /**
         * Copies the keys first, then writes each map key into its post as the post id.
         */
        private void setPostId(HashMap<String, Post> values) {
            List<String> keys = new ArrayList<>(values.keySet());
            for (String key : keys) {
                Post post = values.get(key);
                post.setPost_id(key);
            }
        }
    }
}

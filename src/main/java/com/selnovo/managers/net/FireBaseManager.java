/*
 * Wraps Firebase Realtime Database and Firebase Auth for the app. It signs in with a custom token
 * and writes event data under a per-app root: check-ins, questions, votes, ratings, chat messages,
 * feed posts, likes, comments, mentions and contact swaps. Every path comes from a
 * CloudDBPathManager built from the current event and user, and is resolved against the static
 * currentAppFirebase reference, which switchToDemoApp and switchToCurrentApp repoint. Long-lived
 * read listeners are stored in two maps keyed by path, so each path is watched once and
 * unSubscribe can detach it; the private listener classes parse snapshots through CommonUtils and
 * pass results to the caller's callback interfaces. Many writes are followed by a REST call
 * through NetworkManager, run on HCApplication's executor, that asks the server to send push
 * notifications or change subscriptions.
 */
package com.selnovo.managers.net;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.selnovo.HCApplication;
import com.selnovo.adapters.QuestionAdapter;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Comment;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.FeedbackAnswer;
import com.selnovo.models.db.IModel;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Post;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.SessionQuestionVote;
import com.selnovo.models.db.User;
import com.selnovo.models.net.Images;
import com.selnovo.models.net.responses.BaseResponse;
import com.selnovo.models.temp.UserDetails;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IAttendeeDetailPresenter;
import com.selnovo.presenters.interfaces.IEventAttendeePresenter;
import com.selnovo.presenters.interfaces.IEventSessionPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Process-wide singleton reached through getInstance; the constructor runs checkAuth, so the
 * database handle and root references exist before any instance method builds a path.
 */
public class FireBaseManager implements IFirebaseManager {
    private static final String TAG = "FIREBASE";
    /**
     * The one shared instance. It is replaced only when it is still null or when getInstance(true)
     * is called.
     */
    private static FireBaseManager sManager;
    /**
     * Database handle created once by checkAuth. The static getAttendeeDetail, getAttendee and the
     * switch methods read it directly, so they depend on some instance having been created first.
     */
    private static FirebaseDatabase db;
    /**
     * Reference to the database root. It is static and public, so it is shared by every instance
     * and is never reset when getInstance(true) builds a new manager.
     */
    public static DatabaseReference rootFirebase;
    /**
     * Base reference that nearly every read and write path is appended to. Repointing it with
     * switchToDemoApp or switchToCurrentApp changes where all later calls go; listeners that are
     * already attached stay on their old references.
     */
    public static DatabaseReference currentAppFirebase;
    /**
     * Auth handle. It is set in checkAuth only on the first run per process and in fbAuth, so a
     * manager created later keeps it null until fbAuth is called.
     */
    private FirebaseAuth mAuth;
    /**
     * Static so that a later fbAuth call, even on a newer instance, can remove the listener added
     * by an earlier one.
     */
    private static FirebaseAuth.AuthStateListener sAuthStateListener;

    /**
     * Builds every relative path from the event name and user id given at construction;
     * setPathManager can swap it.
     */
    private CloudDBPathManager pathManager;
    /**
     * Active value listeners keyed by the relative path passed to the subscribe methods. Each
     * entry keeps the reference with its listener so that unSubscribe can detach exactly that
     * pair.
     */
    private Map<String, Pair<DatabaseReference, ValueEventListener>> valueListeners = new HashMap<>();
    /**
     * Child-event listeners keyed the same way as valueListeners. These keys are checked
     * separately, so one path can hold both a value listener and a child listener.
     */
    private Map<String, Pair<DatabaseReference, ChildEventListener>> childListeners = new HashMap<>();
    private static AuthPreferences preferences;

    private boolean isSubmitted = false;

    /**
     * Cache of users keyed by id. GetUsersListener and UsersCallback replace it, getUsers hands it
     * out straight away, and clearData empties it.
     */
    private HashMap<String, User> users = new HashMap<>();

    /**
     * Runs checkAuth, which initialises the shared database state only when rootFirebase is still
     * null.
     */
    private FireBaseManager() {
        checkAuth();
    }

    /**
     * this() has already run checkAuth, so the second call here finds rootFirebase set and does
     * nothing. The path manager is bound to the event and user at this moment and does not follow
     * later changes in AppSingleton.
     */
    private FireBaseManager(String eventNAme, String userid) {
        this();
        pathManager = new CloudDBPathManager(eventNAme, userid);
        checkAuth();
    }

    /**
     * With forceNew true, a fresh manager is always built. The old instance's listeners stay
     * attached to their references, and the new instance starts with empty listener maps and an
     * empty user cache. This overload takes the user id from the profile, while the no-argument
     * overload uses AppSingleton's getUserId.
     */
    public static FireBaseManager getInstance(boolean forceNew) {
        if (sManager == null || forceNew) {
            sManager = new FireBaseManager(AppSingleton.getInstance().getEventName(), AppSingleton.getInstance().getProfile().getUserId());
        }
        return sManager;
    }

    /**
     * Lazily creates the singleton on first use and returns the existing one afterwards, whatever
     * event or user is current by then.
     */
    public static FireBaseManager getInstance() {
        if (sManager == null) {
            sManager = new FireBaseManager(AppSingleton.getInstance()
                    .getEventName(), AppSingleton.getInstance().getUserId());
        }
        return sManager;
    }

    /**
     * Empties the user cache only. Subscriptions, the path manager and the auth state are left as
     * they are.
     */
    public final void clearData() {
        users.clear();
    }

    /**
     * One-time setup guarded by rootFirebase. It creates the database handle and the root
     * references, then, if a session token exists, signs in and loads users into the cache.
     */
    public void checkAuth() {
        // Static state makes this guard process-wide. Only the first manager ever built runs the
        // setup; later ones skip it, including the sign-in.
        if (rootFirebase == null) {
            db = FirebaseDatabase.getInstance();
            // Firebase requires persistence to be set before the database instance is used for
            // anything else, so this must come before getReference; a second call after use would
            // throw.
            db.setPersistenceEnabled(true);
            rootFirebase = db.getReference();

            // Fixed app node under the root. Every instance path is relative to this child until
            // one of the switch methods changes it.
            currentAppFirebase = rootFirebase.child("apps/X97KD1NJGR");
            mAuth = FirebaseAuth.getInstance();
            // Sign-in is attempted only when a session object exists and its token is neither null
            // nor empty; otherwise the database is set up without authenticating here.
            if (AppSingleton.getInstance().getSession() != null) {

                String customToken = AppSingleton.getInstance().getSession().getToken();
                if (customToken != null && !customToken.isEmpty()) {
                    // Asynchronous: the call returns at once, and the user load starts only inside
                    // the completion listener after sign-in succeeds.
                    mAuth.signInWithCustomToken(AppSingleton.getInstance().getSession().getToken())
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    boolean successful = task.isSuccessful();
                                    if (!successful) {
                                        Log.w(TAG, "signInWithCustomToken : Authentication failed : ");
                                    } else {
                                        // Loads users through getUsers with UsersCallback, which
                                        // fills the users cache. A failed sign-in only logs a
                                        // warning and leaves the cache as it was.
                                        getUsers(new UsersCallback());
                                    }
                                }
                            });
                }

            }
        }
    }

    /**
     * Repoints currentAppFirebase at the demo app node. From then on every instance read and write
     * goes there until switchToCurrentApp is called. It relies on db already being set by
     * checkAuth.
     */
    public void switchToDemoApp() {
        if (rootFirebase == null) {
            rootFirebase = db.getReference();
        }
        currentAppFirebase = rootFirebase.child("apps/DEMO");
    }

    /**
     * Restores currentAppFirebase to the fixed app node that checkAuth sets at first.
     */
    public void switchToCurrentApp() {
        if (rootFirebase == null) {
            rootFirebase = db.getReference();
        }
        currentAppFirebase = rootFirebase.child("apps/X97KD1NJGR");
    }

    /**
     * Signs in with a custom token and reports the outcome to the caller's listener. If Play
     * Services is missing or out of date, or the token is null or empty, the listener is never
     * called.
     */
    public void fbAuth(String token, OnCompleteListener listener) {

        int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(HCApplication.mApplicationContext);
        // isGooglePlayServicesAvailable returns ConnectionResult.SUCCESS only when a usable Play
        // Services is installed. Any other code leads to the toast below and no sign-in.
        if (availability == ConnectionResult.SUCCESS) {
            if (token != null && !token.isEmpty()) {
                mAuth = FirebaseAuth.getInstance();
                // Each call replaces the auth state listener added by the previous call, so
                // repeated calls log once.
                if (sAuthStateListener != null) {
                    mAuth.removeAuthStateListener(sAuthStateListener);
                }
                sAuthStateListener = new FirebaseAuth.AuthStateListener() {
                    @Override
                    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                        FirebaseUser user = firebaseAuth.getCurrentUser();
                        if (user != null) {
                            // User is signed in
                            Log.i("AuthStateChanged", "User is signed in with uid: " + user.getUid() + " " + rootFirebase);
                        } else {
                            Log.i("AuthStateChanged", "No user is signed in.");
                        }
                    }
                };
                mAuth.addAuthStateListener(sAuthStateListener);
                // The caller's listener receives the raw sign-in Task. The auth state listener
                // above only logs state changes.
                mAuth.signInWithCustomToken(token).addOnCompleteListener(listener);
            }
        } else {
            // Only feedback on the unavailable path; nothing is retried later.
            Toast.makeText(HCApplication.mApplicationContext, "Please Update google play service", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Writes the given status string under the attendee's checked_in field. The write is
     * fire-and-forget, with no completion callback.
     */
    public void setCheckIn(String attendeeID, String status) {
        DatabaseReference reference = currentAppFirebase.child(getPathManager().getAttendeesPath() + "/" + attendeeID);
        reference.child("checked_in").setValue(status);
    }

    /**
     * Marks one induction section as completed by setting its completed flag to true. There is no
     * completion callback.
     */
    public void setSectionCompleted(String attendeeId, String inductionId, String sectionId) {
        DatabaseReference reference = currentAppFirebase.child(getPathManager().getInductionSectionPath(attendeeId, inductionId, sectionId));
        reference.child("completed").setValue(true);
    }

    /**
     * Reports only whether the attendee node exists: true when the snapshot has a value, and false
     * when it is absent or the read is cancelled. The fixed app path is used directly, not
     * currentAppFirebase, so a demo switch does not affect it.
     */
    public static void getAttendeeDetail(String event, String userID, final IEventAttendeePresenter presenter) {
        CloudDBPathManager manager = new CloudDBPathManager(event, userID);
        // A single-value listener fires once and then detaches itself, so nothing needs to be
        // unsubscribed.
        db.getReference().child("apps/X97KD1NJGR").child(manager.getAttendeesPath() + "/" + userID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    presenter.didReceivedAttendeeDetail(true);
                } else {
                    presenter.didReceivedAttendeeDetail(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                presenter.didReceivedAttendeeDetail(false);
            }
        });
    }

    /**
     * Reads one attendee once and parses it with CommonUtils.setItem. The presenter gets the
     * Attendee, or null if parsing yields null or the read is cancelled. When the node does not
     * exist, the presenter is not called at all.
     */
    public static void getAttendee(String eventId, String userId, final IAttendeeDetailPresenter presenter) {
        CloudDBPathManager manager = new CloudDBPathManager(eventId, userId);

        db.getReference().child("apps/X97KD1NJGR").child(manager.getAttendeesPath() + "/" + userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Attendee attendee = CommonUtils.setItem(dataSnapshot, Attendee.class);
                    if (attendee != null) {
                        presenter.didReceivedAttendeeDetail(attendee);
                    } else {
                        presenter.didReceivedAttendeeDetail(null);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                presenter.didReceivedAttendeeDetail(null);
            }
        });
    }

    /**
     * One-time read of a session under currentAppFirebase. The presenter is updated only when
     * parsing gives a Session, and gets null only on cancellation; a missing node or a failed
     * parse results in no call.
     */
    public void getSessionData(String sessionId, final IEventSessionPresenter presenter) {

        DatabaseReference reference = currentAppFirebase.child(getPathManager().getSessionsPath() + "/" + sessionId);
        if (reference != null) {
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Session session = CommonUtils.setItem(dataSnapshot, Session.class);
                    if (session != null) {
                        presenter.updateData(session);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    presenter.updateData(null);
                }
            });
        }
    }

    /**
     * Attaches a persistent value listener at the given path, relative to currentAppFirebase, that
     * delivers the node's children parsed into a map of tClass. If the key is already in
     * valueListeners, the call does nothing, even with a different callback. Callers must
     * unSubscribe first to replace a callback.
     */
    public <T extends IModel> void subscribeForGetData(String key, OnItemsResultCallback callback, Class<T> tClass) {
        Pair<DatabaseReference, ValueEventListener> pair = valueListeners.get(key);
        if (pair == null) {
            DatabaseReference reference = currentAppFirebase.child(key);
            GetDataCallback getDataCallback = new GetDataCallback(callback, tClass);
            // The entry is stored before the listener is attached, so a second subscribe with the
            // same key is ignored. All value-type subscribe methods share this map, so the first
            // kind registered for a key wins.
            valueListeners.put(key, new Pair<DatabaseReference, ValueEventListener>(reference, getDataCallback));
            reference.addValueEventListener(getDataCallback);
        }
    }

    /**
     * Same registration rule as subscribeForGetData. The result is a LinkedHashMap, so the order
     * produced by setDataInOrder is kept.
     */
    public <T extends IModel> void subscribeForGetData2(String key, OnItemsResultCallback2 callback, Class<T> tClass) {
        // This lookup is shared with the other value subscriptions, so a key already used by
        // subscribeForGetData or subscribeForGetItem blocks this one as well.
        Pair<DatabaseReference, ValueEventListener> pair = valueListeners.get(key);
        if (pair == null) {
            DatabaseReference reference = currentAppFirebase.child(key);
            GetDataCallback2 getDataCallback2 = new GetDataCallback2(callback, tClass);
            valueListeners.put(key, new Pair<DatabaseReference, ValueEventListener>(reference, getDataCallback2));
            reference.addValueEventListener(getDataCallback2);
        }
    }

    /**
     * Persistent listener that delivers the node itself, parsed as a single tClass object through
     * GetItemCallback. The same key rule applies: the first registration for a key wins until
     * unSubscribe.
     */
    public <T extends IModel> void subscribeForGetItem(String key, OnItemResultCallback callback, Class<T> tClass) {
        Pair<DatabaseReference, ValueEventListener> pair = valueListeners.get(key);
        if (pair == null) {
            DatabaseReference reference = currentAppFirebase.child(key);
            GetItemCallback getItemCallback = new GetItemCallback(callback, tClass);
            valueListeners.put(key, new Pair<DatabaseReference, ValueEventListener>(reference, getItemCallback));
            reference.addValueEventListener(getItemCallback);
        }
    }

    /**
     * Persistent child listener that reports each child's add, change, move and removal separately
     * through ChildObserverCallback. It is deduplicated through childListeners, separately from
     * value listeners.
     */
    public <T extends IModel> void subscribeForChildUpdate(String key, OnItemEventCallback callback, Class<T> tClass) {
        Pair<DatabaseReference, ChildEventListener> pair = childListeners.get(key);
        if (pair == null) {
            DatabaseReference reference = currentAppFirebase.child(key);
            ChildObserverCallback childObserverCallback = new ChildObserverCallback(callback, tClass);
            childListeners.put(key, new Pair<DatabaseReference, ChildEventListener>(reference, childObserverCallback));
            reference.addChildEventListener(childObserverCallback);
        }
    }

    /**
     * Switches currentAppFirebase to the demo app, which stays in effect afterwards, and then
     * attaches a persistent item listener. The listener is not stored in valueListeners, so
     * unSubscribe cannot detach it, and each call adds another one.
     */
    public void getDemoEvent(OnItemResultCallback callback) {
        switchToDemoApp();
        // This path is resolved from the root, not from currentAppFirebase, so the demo event path
        // must already include its app prefix.
        DatabaseReference reference = rootFirebase.child(pathManager.getDemoEvent());
        GetItemCallback getItemCallback = new GetItemCallback(callback, Event.class);
        reference.addValueEventListener(getItemCallback);
    }

    /**
     * Persistent listener that delivers the node's raw value cast to a HashMap. It is deduplicated
     * by key in valueListeners like the typed subscriptions.
     */
    public void subscribeForGetItem(String key, OnMapResultCallback callback) {
        Pair<DatabaseReference, ValueEventListener> pair = valueListeners.get(key);
        if (pair == null) {
            DatabaseReference reference = currentAppFirebase.child(key);
            GetHashMap getHashMap = new GetHashMap(callback);
            valueListeners.put(key, new Pair<DatabaseReference, ValueEventListener>(reference, getHashMap));
            reference.addValueEventListener(getHashMap);
        }
    }

    /**
     * Persistent listener that delivers the node's raw value with no conversion, which may be
     * null, a Boolean, a Long, a String or a map. Only the first registration per key is kept.
     */
    public void subscribeForGetItem(String key, OnObjectResultCallback callback) {
        Pair<DatabaseReference, ValueEventListener> pair = valueListeners.get(key);
        if (pair == null) {
            DatabaseReference reference = currentAppFirebase.child(key);
            GetObjectResult getObjectResult = new GetObjectResult(callback);
            valueListeners.put(key, new Pair<DatabaseReference, ValueEventListener>(reference, getObjectResult));
            reference.addValueEventListener(getObjectResult);
        }
    }

    /**
     * Detaches and forgets both the value listener and the child listener registered under the
     * key, whichever exist. Unknown keys are ignored.
     */
    public void unSubscribe(String key) {
        // A null or blank key returns early, so no map lookup is made with such a key.
        if (key == null || key.trim().isEmpty()) return;
        Pair<DatabaseReference, ValueEventListener> pair = valueListeners.get(key);
        if (pair != null) {
            // Removal uses the stored reference, so it detaches correctly even if
            // currentAppFirebase has been repointed since the subscription was made.
            pair.first.removeEventListener(pair.second);
            valueListeners.remove(key);
        }
        Pair<DatabaseReference, ChildEventListener> pair1 = childListeners.get(key);
        if (pair1 != null) {
            pair1.first.removeEventListener(pair1.second);
            childListeners.remove(key);
        }

    }

    public CloudDBPathManager getPathManager() {
        return pathManager;
    }

    public void setPathManager(CloudDBPathManager pathManager) {
        this.pathManager = pathManager;
    }

    /**
     * Merges the user's data map into the user node with updateChildren, so keys not in the map
     * are left untouched. The listener is told of success or the database error.
     */
    public void updateUserProfile(UserDetails user, String eventName, OnCompletionListener listener) {
        DatabaseReference appRef = currentAppFirebase;
        // eventName is appended directly to getUsersPath() with no separator added here.
        DatabaseReference reference = appRef.child(pathManager.getUsersPath() + eventName);
        reference.updateChildren(user.getDataMap(), new OnFBCompletionListener(listener));
    }

    /**
     * Deletes the event entry from the user's event list, then queues a REST call that
     * unsubscribes the user from everything in that event. The REST call is queued at once and
     * does not wait for the delete to finish or succeed.
     */
    public void removeEvent(final String eventId, final String userId) {
        DatabaseReference appRef = currentAppFirebase;
        DatabaseReference reference = appRef.child(pathManager.getEventsOfUser(userId) + "/" + eventId);
        reference.setValue(null);

        // The blocking execute() call runs inside a task handed to HCApplication's executor.
        // Failures are only logged, and no result reaches the caller.
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                NetworkManager networkManager = new NetworkManager();
                Call<BaseResponse> response = networkManager.eventUnsubscribeAll(eventId, userId);
                try {
                    Response<BaseResponse> response1 = response.execute();
                    if (response1 == null || !response1.isSuccessful()) {
                        Log.e(TAG, "run: " + response1);
                    } else {
                        if (response1.body() != null) {
                            Log.e(TAG, "run: " + response1.body().getStatus());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Appends a question under a new push key. The timestamp is the server-time placeholder, so
     * the stored value is set by the server when the write lands. The write is fire-and-forget.
     */
    public void postNewQuestion(String sessionId, String userId, String question) {
        DatabaseReference reference = currentAppFirebase.child(pathManager.getSessionQuestion());
        DatabaseReference questionRef = reference.push();

        Map<String, Object> map = new HashMap<>();
        map.put("session_id", sessionId);
        map.put("user_id", userId);
        map.put("question", question);
        map.put("timestamp", ServerValue.TIMESTAMP);
        questionRef.setValue(map);
    }

    /**
     * Records per user whether the pinned post's video was watched, under
     * post_video_user/<userId>/watched. It is written alongside the removed flag set by
     * setVideoRemoved.
     */
    public void setVideoWatch(String userId, boolean watch) {

        DatabaseReference appRef = currentAppFirebase;
        DatabaseReference reference = appRef.child(pathManager.getPinnedPostPath());
        reference.child("post_video_user").child(userId).child("watched").setValue(watch);
    }

    /**
     * Records per user whether the pinned post's video was dismissed. The flag sits next to
     * watched under the same user node.
     */
    public void setVideoRemoved(String userId, boolean isRemoved) {
        DatabaseReference appRef = currentAppFirebase;
        DatabaseReference reference = appRef.child(pathManager.getPinnedPostPath());
        reference.child("post_video_user").child(userId).child("removed").setValue(isRemoved);
    }

    /**
     * Removes the user from the session's attendee list. Only after that delete succeeds is the
     * REST unsubscribe queued; a failed delete stops there with no callback.
     */
    public void checkOutSession(final String eventName, final String sessionId, final String userId) {
        DatabaseReference appRef = currentAppFirebase;
        // getSessionsAttendees() is joined directly to sessionId with no separator added here,
        // then "/" and the user id.
        DatabaseReference reference = appRef.child(pathManager.getSessionsAttendees() + sessionId + "/" + userId);
        reference.setValue(null, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    HCApplication.addTaskToExecutor(new Runnable() {
                        @Override
                        public void run() {
                            NetworkManager networkManager = new NetworkManager();
                            Call<BaseResponse> response = networkManager.sessionUnsubscribeAll(eventName, sessionId, userId);
                            try {
                                Response<BaseResponse> response1 = response.execute();
                                if (response1 == null || !response1.isSuccessful()) {
                                    Log.e(TAG, "run: " + response1);
                                } else {
                                    if (response1.body() != null) {
                                        Log.e(TAG, "run: " + response1.body().getStatus());
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Marks a container as belonging to the user. An empty userId or containerId skips the write
     * silently, and a null one would throw on isEmpty.
     */
    public void addUserContainer(String userId, String containerId) {
        if (!userId.isEmpty() && !containerId.isEmpty()) {
            currentAppFirebase.child(pathManager.getContainerOfUser(userId, containerId)).setValue(true);
        }
    }

    /**
     * Deletes the user-container link and reports through the listener. Unlike addUserContainer,
     * the ids are not checked for empty values.
     */
    public void deleteUserContainer(String userId, String containerId, final OnCompletionListener listener) {
        currentAppFirebase.child(pathManager.getContainerOfUser(userId, containerId)).setValue(null, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    listener.onComplete();
                } else {
                    listener.onError(databaseError.getMessage(), databaseError.getDetails());
                }
            }
        });
    }

    /**
     * Convenience overload that checks in with no listener; the null listener is guarded
     * everywhere it is used.
     */
    public void checkInSession(String eventName, String sessionId, String userId) {
        checkInSession(eventName, sessionId, userId, null);
    }

    /**
     * Sets the user as an attendee of the session, then, after a successful write, queues the REST
     * call that subscribes the user to the session. The listener learns of the REST result, not
     * just the database write.
     */
    public void checkInSession(final String eventName, final String sessionId, final String userId, final OnCompletionListener listener) {
        DatabaseReference appRef = currentAppFirebase;
        DatabaseReference reference = appRef.child(pathManager.getSessionsAttendees() + sessionId + "/" + userId);
        reference.setValue(true, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    HCApplication.addTaskToExecutor(new Runnable() {
                        @Override
                        public void run() {
                            NetworkManager networkManager = new NetworkManager();
                            Call<BaseResponse> response = networkManager.sessionSubscribeAll(eventName, sessionId, userId);
                            try {
                                Response<BaseResponse> response1 = response.execute();
                                if (response1 == null || !response1.isSuccessful()) {
                                    Log.e(TAG, "run: " + response1);
                                    // A failed write or a non-2xx or null response reports onError
                                    // with null message and null detail. An IOException from
                                    // execute only prints the stack trace and the listener is not
                                    // called.
                                    if(listener != null) listener.onError(null,null);
                                } else {
                                    // A successful HTTP response with an empty body calls neither
                                    // onComplete nor onError.
                                    if (response1.body() != null) {
                                        if(listener != null) listener.onComplete();
                                        Log.e(TAG, "run: " + response1.body().getStatus());
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    if(listener != null) listener.onError(null,null);
                }
            }
        });
    }

    /**
     * Adds or removes the user's vote on a question. Adding pushes a new vote and reports it at
     * once with its locally generated key. Removing deletes by the id of the given vote, which
     * must be non-null in that case. Neither path waits for the server.
     */
    public void likeQuestion(SessionQuestionVote sessionQuestionVote, String sessionQuestionId, String userId, boolean isLike
            , QuestionAdapter.LikeQuestionCallback listener) {
        if (isLike) {
            DatabaseReference appRef = currentAppFirebase;
            DatabaseReference reference = appRef.child(pathManager.getSessionQuestionVotes());
            // push() creates the unique key on the client, so getKey() below is valid before the
            // write reaches the server.
            DatabaseReference sessionRef = reference.push();

            Map<String, String> map = new HashMap<>();
            map.put("session_question_id", sessionQuestionId);
            map.put("user_id", userId);
            sessionRef.setValue(map);
            SessionQuestionVote questionVote = new SessionQuestionVote();
            questionVote.setUserId(userId);
            questionVote.setSessionQuestionId(sessionQuestionId);
            questionVote.setId(sessionRef.getKey());
            listener.onLiked(questionVote);
        } else {
            DatabaseReference appRef = currentAppFirebase;
            DatabaseReference reference = appRef.child(pathManager.getSessionQuestionVotes());
            reference.child(sessionQuestionVote.getId()).setValue(null);
            listener.onDisLiked();
        }
    }

    /**
     * Creates a chat room for two users under a new push key. On success the callback receives an
     * empty string, not the room key; on a database error it receives onUnSuccess.
     */
    public void createNewP2PRoom(String user1Id, String user2Id, final IFirebaseManager.OnSaveDataCallback callback) {
        DatabaseReference appRef = currentAppFirebase;
        DatabaseReference reference = appRef.child(pathManager.getAllRooms());
        DatabaseReference roomRef = reference.push();
        Map<String, String> map = new HashMap<>();
        map.put("user1_id", user1Id);
        map.put("user2_id", user2Id);
        roomRef.setValue(map, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    callback.onUnSuccess();
                } else {
                    callback.onSuccess("");
                }

            }
        });

    }

    /**
     * Writes one chat message with any pictures under a new push key in the room. It then queues a
     * push notification for that key straight away, without waiting for the write. images must be
     * non-null; an empty list stores an empty pictures map.
     */
    public void sendNewMessageToP2PChat(String userId, String text, String roomId, String eventId, List<Images> images, DatabaseReference.CompletionListener mListener) {
        DatabaseReference appRef = currentAppFirebase;
        DatabaseReference reference = appRef.child(pathManager.getMessagesByRoom(roomId, eventId));
        DatabaseReference messageRef = reference.push();

        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put("user_id", userId);
        messageMap.put("message", text);

        Map<String, Object> imagesMap = new HashMap<>();

        for (int i = 0; i < images.size(); i++) {
            // push() here only makes a unique key under the message's pictures child; nothing is
            // written until the whole messageMap is set. For 2 images the map gets 2 distinct
            // generated keys, each mapped to that image's map.
            DatabaseReference childRef = messageRef.child("/pictures").push();
            imagesMap.put(childRef.getKey(), images.get(i).getMap());
        }

        messageMap.put("pictures", imagesMap);
        // Server-time placeholder, so created_at is the server's clock, not the device's.
        messageMap.put("created_at", ServerValue.TIMESTAMP);
        if (mListener == null) {
            messageRef.setValue(messageMap);
        } else {
            messageRef.setValue(messageMap, mListener);
        }
        addP2PChatPushTaskToQueue("notification_p2p_message", roomId, messageRef.getKey());
    }

    /**
     * Stores one feedback answer under a new push key, fire-and-forget.
     */
    public void pushAnswerOfFeedback(FeedbackAnswer answer) {
        DatabaseReference appRef = currentAppFirebase;
        DatabaseReference reference = appRef.child(pathManager.getFeedbackAnswers());
        DatabaseReference answerRef = reference.push();
        answerRef.setValue(answer.getMap());
    }

    /**
     * Marks the user's feedback as submitted by writing true under their id. The listener reports
     * the result.
     */
    public void setFeedBackSubmitted(String userId, final OnCompletionListener listener) {
        DatabaseReference appRef = currentAppFirebase;
        DatabaseReference reference = appRef.child(pathManager.getFeedBackSubmittedPath() + "/" + userId);
        reference.setValue(true, new OnFBCompletionListener(listener));
    }

    /**
     * Re-subscribes the caller's callback to this user's feedback-submitted flag. unSubscribe runs
     * first so that the new callback replaces any earlier one; otherwise the key check in
     * subscribeForGetItem would keep the old one. It acts on the sManager singleton, with the user
     * id read from AuthPreferences on each call.
     */
    public void isFeedBackSubmitted(OnObjectResultCallback callback) {
        preferences = new AuthPreferences(HCApplication.mApplicationContext);
        sManager.unSubscribe(sManager.getPathManager().getFeedBackSubmittedPath() + "/" + preferences.getUserId());
        sManager.subscribeForGetItem(sManager.getPathManager().getFeedBackSubmittedPath() + "/" + preferences.getUserId(), callback);
    }

    /**
     * Stores a poll vote under a new push key. The completion only logs, so the caller never
     * learns of the outcome.
     */
    public void pushLivePollingVote(PollVote vote) {
        DatabaseReference appRef = currentAppFirebase;
        DatabaseReference reference = appRef.child(pathManager.getPollVotes());
        DatabaseReference voteRef = reference.push();
        voteRef.setValue(vote.getMap(), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // Runs on success too, where databaseError is null and is logged as such.
                Log.e(TAG, "onComplete: databaseError" + databaseError);
            }
        });
    }

    /**
     * Creates a rating when ratingId is null and updates the existing one otherwise. The listener
     * receives the rating's key either way. comment must be non-null, because isEmpty is called on
     * it.
     */
    public void setSessionRating(String sessionId, String userId, long rating, boolean isPersonalSchedule, String ratingId, String comment,
                                 final OnCompletionListenerForRating listener) {

        // New rating: setValue at a fresh push key, and the listener gets that generated key.
        if (ratingId == null) {
            DatabaseReference appRef = currentAppFirebase;
            DatabaseReference reference = appRef.child(pathManager.getSessionRatings());
            DatabaseReference ratingRef = reference.push();
            Map<String, Object> map = new HashMap<>();
            map.put("session_id", sessionId);
            map.put("user_id", userId);
            map.put("rating", rating);
            // An empty comment is left out of the map, so no comment field is written for it.
            if (!comment.isEmpty()) {
                map.put("comment", comment);
            }

            ratingRef.setValue(map, new OnFBCompletionListenerRating(listener, ratingRef.getKey()));
        } else {
            DatabaseReference appRef = currentAppFirebase;
            // Existing rating: updateChildren writes only the keys in the map. With an empty
            // comment an older stored comment is kept, not cleared. The listener gets
            // reference.getKey(), the last path segment, which is the given ratingId.
            DatabaseReference reference = appRef.child(pathManager.getSessionRatings() + "/" + ratingId);
            Map<String, Object> map = new HashMap<>();
            map.put("session_id", sessionId);
            map.put("user_id", userId);
            map.put("rating", rating);
            if (!comment.isEmpty()) {
                map.put("comment", comment);
            }
            reference.updateChildren(map, new OnFBCompletionListenerRating(listener, reference.getKey()));
        }
    }

    /**
     * Writes true at the message path built from the room, event and message ids.
     */
    public void setMessageIsViewed(String roomId, String eventId, String messageId, Map<String, Object> update) {
        DatabaseReference reference = currentAppFirebase.child(pathManager.getMessageById(roomId, eventId, messageId));
        reference.setValue(true);
    }

    /**
     * Calls back at once with the current cache, which may be empty before the first load. It then
     * attaches a persistent value listener that refreshes the cache and calls back again on every
     * change. This listener is not tracked in valueListeners, so each call adds one more that
     * unSubscribe cannot remove.
     */
    @Override
    public void getUsers(OnItemsResultCallback<User> callback) {
        String path = pathManager.getUsersPath();
        DatabaseReference reference = currentAppFirebase.child(path);

        callback.onItemsResult(users);

        GetUsersListener getUsersListener = new GetUsersListener(callback);
        reference.addValueEventListener(getUsersListener);
    }

    /**
     * Creates a pending contact-swap request by writing false. Once the write completes, with or
     * without error, it queues the swap-requested notification. The notification names the current
     * profile's user as the requester, not the userId argument.
     */
    public void contactSwap(String userId, final String userId1) {
        String path = pathManager.getContactSwapPath(userId, userId1);
        final DatabaseReference reference = currentAppFirebase.child(path);

        reference.setValue(false, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // Runs whether or not databaseError is set.
                addTaskToQueue("notification_contact_swap_requested", AppSingleton.getInstance().getProfile().getUserId(), userId1);
            }
        });
    }

    /**
     * Accepts a swap by writing true. On completion, regardless of error, it calls onComplete,
     * links the two users as contacts in both directions and queues the swap-approved
     * notification.
     */
    public void acceptContactSwap(final String userId, final String userId1, final OnCompletionListener listener) {
        String path = pathManager.getAcceptContactSwapPath(userId, userId1);
        final DatabaseReference reference = currentAppFirebase.child(path);
        reference.setValue(true, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                listener.onComplete();
                String path2 = pathManager.getUsersContacts(userId, userId1);
                String path3 = pathManager.getUsersContacts(userId1, userId);
                DatabaseReference reference2 = currentAppFirebase.child(path2);
                DatabaseReference reference3 = currentAppFirebase.child(path3);
                // Both directions are written so that each user finds the other in their own
                // contact list. These writes are fire-and-forget.
                reference2.setValue(true);
                reference3.setValue(true);

                addTaskToQueue("notification_contact_swap_approved", userId, userId1);
            }
        });
    }

    /**
     * Marks a notification as discarded by this user. The outcome is only logged, and nothing is
     * returned to the caller.
     */
    public void notificationDiscards(String notificationId, String userId) {
        String path = pathManager.getNotificationDiscards(notificationId);
        DatabaseReference notificationDiscardRef = currentAppFirebase.child(path).child(userId);

        notificationDiscardRef.setValue(true, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, DatabaseReference firebaseReference) {
                if (firebaseError != null) {
                    Log.v("NOTIFICATION", "is not discarded");
                } else {
                    Log.v("NOTIFICATION", "discarded");
                }
            }
        });
    }

    /**
     * Marks a notification as read by this user and reports the result through the listener.
     */
    public void notificationRead(String notificationId, String userId, final OnCompletionListener listener) {
        String path = pathManager.getNotificationRead(notificationId);
        DatabaseReference reference = currentAppFirebase.child(path).child(userId);

        reference.setValue(true, new OnFBCompletionListener(listener));
    }

    /**
     * Records that the user scanned the sponsor's code by writing true at the path from
     * getScannedSponser. The listener gets the outcome.
     */
    public void SponserScanned(String userId, String sponsorId, OnCompletionListener listener) {

        String path = pathManager.getScannedSponser(userId, sponsorId);

        DatabaseReference reference = currentAppFirebase.child(path);

        reference.setValue(true, new OnFBCompletionListener(listener));

    }

    /**
     * Records that the user scanned the exhibitor, the same way as SponserScanned.
     */
    public void ExhibitorScanned(String userId, String exhibitor_id, OnCompletionListener listener) {

        String path = pathManager.getScannedExhibitor(userId, exhibitor_id);
        DatabaseReference reference = currentAppFirebase.child(path);

        reference.setValue(true, new OnFBCompletionListener(listener));
    }

    /**
     * Marks the scavenger hunt as completed for this user. setValue replaces the whole node with
     * two keys: the user id mapped to true, and end_date_time_unix holding the string passed in.
     * Any other keys there are removed.
     */
    public void AddScavengerData(String eventId, String userId, String endDateTimeUnix, final OnCompletionListener listener) {

        String path = pathManager.getScavengerCompletedPath() + "/" + eventId + "/" + userId;
        DatabaseReference reference = currentAppFirebase.child(path);

        Map<String, Object> params = new HashMap<>();
        params.put(userId, true);
        params.put("end_date_time_unix", endDateTimeUnix);

        reference.setValue(params, new OnFBCompletionListener(listener));
    }

    /**
     * Sends a contact-swap notification through REST on the executor. Only the exact requested
     * type takes the first branch; any other type, including a misspelled one, sends the approved
     * notification.
     */
    public void addTaskToQueue(final String TType, final String userId, final String userId1) {
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {

                if (TType.equals("notification_contact_swap_requested")) {
                    NetworkManager networkManager = new NetworkManager();
                    Call<BaseResponse> response = networkManager.notificationContactSwapRequested(AppSingleton.getInstance().getEventName(), userId, userId1);
                    try {
                        Response<BaseResponse> response1 = response.execute();
                        if (response1 == null || !response1.isSuccessful()) {
                            Log.e(TAG, "run: " + response1);
                        } else {
                            if (response1.body() != null) {
                                Log.e(TAG, "run: " + response1.body().getStatus());
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    NetworkManager networkManager = new NetworkManager();
                    Call<BaseResponse> response = networkManager.notificationContactSwapApproved(AppSingleton.getInstance().getEventName(), userId, userId1);
                    try {
                        Response<BaseResponse> response1 = response.execute();
                        if (response1 == null || !response1.isSuccessful()) {
                            Log.e(TAG, "run: " + response1);
                        } else {
                            if (response1.body() != null) {
                                Log.e(TAG, "run: " + response1.body().getStatus());
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks the server to send a feed notification for a post, using the current event name. The
     * result is only logged.
     */
    public void addAdminPushTaskToQueue(final String type, final String postId) {
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                NetworkManager networkManager = new NetworkManager();
                Call<BaseResponse> response = networkManager.eventFeedMessage(AppSingleton.getInstance().getEventName(), postId);
                try {
                    Response<BaseResponse> response1 = response.execute();
                    if (response1 == null || !response1.isSuccessful()) {
                        Log.e(TAG, "run: " + response1);
                    } else {
                        if (response1.body() != null) {
                            Log.e(TAG, "run: " + response1.body().getStatus());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to notify about a like. The liking user is taken from the current profile at
     * run time, not passed in.
     */
    public void addLikePostPushTaskToQueue(final String type, final String postId) {
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                NetworkManager networkManager = new NetworkManager();
                Call<BaseResponse> response = networkManager.eventFeedMessageLike(AppSingleton.getInstance().getEventName(), postId, AppSingleton.getInstance().getProfile().getUserId());
                try {
                    Response<BaseResponse> response1 = response.execute();
                    if (response1 == null || !response1.isSuccessful()) {
                        Log.e(TAG, "run: " + response1);
                    } else {
                        if (response1.body() != null) {
                            Log.e(TAG, "run: " + response1.body().getStatus());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to notify the room's other participant about the message with the given push
     * key.
     */
    public void addP2PChatPushTaskToQueue(final String type, final String roomId, final String messageId) {
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                NetworkManager networkManager = new NetworkManager();
                Call<BaseResponse> response = networkManager.NotificationP2P(AppSingleton.getInstance().getEventName(), roomId, messageId);
                try {
                    Response<BaseResponse> response1 = response.execute();
                    if (response1 == null || !response1.isSuccessful()) {
                        Log.e(TAG, "run: " + response1);
                    } else {
                        if (response1.body() != null) {
                            Log.e(TAG, "run: " + response1.body().getStatus());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to notify about a new comment on a post, passing both the post id and the
     * comment's push key.
     */
    public void addCommentPostPushTaskToQueue(final String type, final String commentId, final String postId) {
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                NetworkManager networkManager = new NetworkManager();
                Call<BaseResponse> response = networkManager.eventFeedMessageComment(AppSingleton.getInstance().getEventName(), postId, commentId);
                try {
                    Response<BaseResponse> response1 = response.execute();
                    if (response1 == null || !response1.isSuccessful()) {
                        Log.e(TAG, "run: " + response1);
                    } else {
                        if (response1.body() != null) {
                            Log.e(TAG, "run: " + response1.body().getStatus());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to notify one mentioned user. The mentioner is the current profile's user,
     * read when the task runs.
     */
    public void addMentionTaskToQueue(final String type, final String userId, final String postId) {
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                NetworkManager networkManager = new NetworkManager();
                Call<BaseResponse> response = networkManager.notificationMention(AppSingleton.getInstance().getEventName(),
                        postId, userId, AppSingleton.getInstance().getProfile().getUserId());
                try {
                    Response<BaseResponse> response1 = response.execute();
                    if (response1 == null || !response1.isSuccessful()) {
                        Log.e(TAG, "run: " + response1);
                    } else {
                        if (response1.body() != null) {
                            Log.e(TAG, "run: " + response1.body().getStatus());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a loyalty action to the server for the current event with the task code, notifier and
     * value. Only the outcome is logged.
     */
    public void addLoyaltyActionTaskToQueue(final String notificationText, final String notifierId, final String taskCode, final boolean translateMessage, final String value) {
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                NetworkManager networkManager = new NetworkManager();
                Call<BaseResponse> response = networkManager.loyaltyNotification(AppSingleton.getInstance().getEventName(), taskCode, notifierId, value);
                try {
                    Response<BaseResponse> response1 = response.execute();
                    if (response1 == null || !response1.isSuccessful()) {
                        Log.e(TAG, "run: " + response1);
                    } else {
                        if (response1.body() != null) {
                            Log.e(TAG, "run: " + response1.body().getStatus());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves a post to the feed. A post without an id gets a new push key; a post with an id
     * overwrites that node entirely with setValue. Completion goes through
     * NewPostCompletionCallback.
     */
    public void pushPostToFeed(Post post,OnSaveDataCallback callback) {

        try {

            String path = pathManager.getFeed();
            DatabaseReference reference = currentAppFirebase.child(path);
            // The null id is also what NewPostCompletionCallback checks later to decide whether
            // this counts as a new post for the admin notification.
            if (post.getPost_id() == null) {
                DatabaseReference referencePost = reference.push();
                if (referencePost != null) {
                    referencePost.setValue(post.getMap(referencePost, "newPost"), new NewPostCompletionCallback(referencePost,callback,post));
                }
            } else {
                DatabaseReference referencePost = reference.child(post.getPost_id());
                if (referencePost != null) {
                    referencePost.setValue(post.getMap(referencePost, "editPost"), new NewPostCompletionCallback(referencePost,callback,post));
                }
            }
        } catch (Exception e) {
            // Any exception while building the map or the reference is swallowed here, and the
            // callback is then never called.
            e.printStackTrace();
        }
    }

    /**
     * For each mentioned user, stores the mention text under the post's mentions and queues one
     * mention notification. mentionMap must be non-null; an empty map does nothing.
     */
    public void pushMentions(String postId, HashMap<String, String> mentionMap) {
        String path = pathManager.getMentionsPath(postId);
        DatabaseReference reference = currentAppFirebase.child(path);

        for (String userId : mentionMap.keySet()) {
            reference.child(userId).child("mention_text").setValue(mentionMap.get(userId));

            addMentionTaskToQueue("notification_mention", userId, postId);
        }

    }

    /**
     * Same as pushMentions but under a comment's mentions path. A null map is skipped. The
     * notification still refers to the post id, not the comment id.
     */
    public void pushCommentMentions(String postId, String commentId, HashMap<String, String> mentionMap) {
        String path = pathManager.getCommentMentionsPath(postId, commentId);
        DatabaseReference reference = currentAppFirebase.child(path);
        if (mentionMap != null) {
            for (String userId : mentionMap.keySet()) {
                reference.child(userId).child("mention_text").setValue(mentionMap.get(userId));

                addMentionTaskToQueue("notification_mention", userId, postId);
            }
        }
    }

    /**
     * Deletes the whole post node from the feed and reports the result.
     */
    public void deletePost(String postId, final OnCompletionListener listener) {
        String path = pathManager.getFeed();
        DatabaseReference deletePostRef = currentAppFirebase.child(path).child(postId);
        deletePostRef.setValue(null, new OnFBCompletionListener(listener));
    }

    /**
     * Updates two parallel nodes. For a like it sets likes/<user> to true and the by-user node to
     * currentTimeStamp; for an unlike it deletes both entries. Each write has its own completion
     * wrapper, so the listener is called twice, once per write.
     */
    public void likePost(String postId, String userId, String currentTimeStamp, boolean isLike, final OnCompletionListener listener) {
        String path = pathManager.getLikesPath(postId);
        DatabaseReference likesByReference = currentAppFirebase.child(path);

        if (isLike) {
            likesByReference.child(userId).setValue(isLike, new OnFBCompletionListener(listener));
        } else {
            likesByReference.child(userId).setValue(null, new OnFBCompletionListener(listener));
        }


        String path2 = pathManager.getLikesByUserPath(postId);
        DatabaseReference reference2 = currentAppFirebase.child(path2);
        if (isLike) {
            reference2.child(userId).setValue(currentTimeStamp, new OnFBCompletionListener(listener));
        } else {
            reference2.child(userId).setValue(null, new OnFBCompletionListener(listener));
        }

        // Only a like queues a push notification; an unlike is silent.
        if (isLike) {
            addLikePostPushTaskToQueue("notification_feed_message_like", postId);
        }
    }

    /**
     * Adds userId1 to userId's block list, one direction only, and reports the result.
     */
    public void blockUser(String userId, String userId1, final OnCompletionListener listener) {
        String path = pathManager.getBlockUserPath(userId);
        DatabaseReference listDatabaseReference = currentAppFirebase.child(path).child(userId1);

        listDatabaseReference.setValue(true, new OnFBCompletionListener(listener));
    }

    /**
     * Blocks messaging in both directions, each user in the other's list, without waiting for or
     * reporting either write.
     */
    public void blockUserForMessage(String userId, String userId1) {
        String path = pathManager.getBlockUserMessagePath(userId);
        DatabaseReference listDatabaseReference = currentAppFirebase.child(path).child(userId1);

        listDatabaseReference.setValue(true);
        String path1 = pathManager.getBlockUserMessagePath(userId1);
        DatabaseReference listDatabaseReference1 = currentAppFirebase.child(path1).child(userId);
        listDatabaseReference1.setValue(true);
    }

    /**
     * Records a complaint by this user against the post. Repeated complaints by the same user
     * rewrite the same true value.
     */
    public void complaintPost(String postId, String userId, final OnCompletionListener listener) {
        String path = pathManager.getComplaintPath(postId);
        DatabaseReference complaintRef = currentAppFirebase.child(path).child(userId);

        complaintRef.setValue(true, new OnFBCompletionListener(listener));
    }

    /**
     * Adds a comment under a new push key. Only after a successful write does the callback get the
     * key and the comment notification get queued.
     */
    public void postCommentForPost(final String postId, Comment comment, final OnSaveDataCallback callback) {
        String path = pathManager.getCommentsPath(postId);
        final DatabaseReference postCommentRef = currentAppFirebase.child(path).push();
        postCommentRef.setValue(comment.getMap(), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                if (firebaseError == null) {
                    callback.onSuccess(postCommentRef.getKey());
                    addCommentPostPushTaskToQueue("notification_feed_message_comment", postCommentRef.getKey(), postId);
                } else {
                    callback.onUnSuccess();
                }
            }
        });
    }

    /**
     * Value listener that passes the node's value to an OnMapResultCallback as a HashMap. An
     * absent node gives null.
     */
    private class GetHashMap implements ValueEventListener {
        private OnMapResultCallback callback;

        public GetHashMap(OnMapResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot != null) {
                try {
                    // Unchecked cast. If the node holds a scalar such as a String or Long, a
                    // ClassCastException is caught below and the callback gets neither a result
                    // nor onFailure.
                    HashMap<String, Object> obj = (HashMap<String, Object>) snapshot.getValue();
                    callback.onItemResult(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            callback.onFailure();
        }
    }

    /**
     * Value listener that passes the raw snapshot value through unchanged, which is null when the
     * node is absent.
     */
    private class GetObjectResult implements ValueEventListener {
        private OnObjectResultCallback callback;

        public GetObjectResult(OnObjectResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot != null) {
                try {
                    // Exceptions thrown by the caller's callback are also caught and printed here
                    // rather than propagated.
                    callback.onItemResult(snapshot.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            callback.onFailure();
        }
    }

    /**
     * Value listener that converts all children into a map of model objects via
     * CommonUtils.setData. A null result is reported as onFailure.
     */
    private class GetDataCallback<T extends IModel> implements ValueEventListener {

        private OnItemsResultCallback callback;
        private Class<T> mClass;

        public GetDataCallback(OnItemsResultCallback callback, Class<T> cl) {
            this.callback = callback;
            mClass = cl;
        }

        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {
            if (dataSnapshot != null) {
                // Parsing and the callback run in a task passed to HCApplication's executor, not
                // inside the Firebase listener call itself. Callers should not assume they are on
                // the thread that delivered the snapshot.
                HCApplication.addTaskToExecutor(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, T> map = CommonUtils.setData(dataSnapshot, mClass);
                        if (map != null) {
                            callback.onItemsResult(map);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            } else {
                callback.onFailure();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            callback.onFailure();
        }
    }

    /**
     * Like GetDataCallback, but built with setDataInOrder into a LinkedHashMap, so the callback
     * sees the children in the order that method produces.
     */
    private class GetDataCallback2<T extends IModel> implements ValueEventListener {

        private OnItemsResultCallback2 callback;
        private Class<T> mClass;

        public GetDataCallback2(OnItemsResultCallback2 callback, Class<T> cl) {
            this.callback = callback;
            mClass = cl;
        }

        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {
            if (dataSnapshot != null) {
                HCApplication.addTaskToExecutor(new Runnable() {
                    @Override
                    public void run() {
                        LinkedHashMap<String, T> map = CommonUtils.setDataInOrder(dataSnapshot, mClass);
                        if (map != null) {
                            callback.onItemsResult(map);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            } else {
                callback.onFailure();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            callback.onFailure();
        }
    }

    /**
     * Result contract for single writes. onError receives the database error's message and
     * details; checkInSession passes null for both.
     */
    public interface OnCompletionListener {
        void onComplete();

        void onError(String firBaseMessage, String detail);
    }

    /**
     * Completion contract for ratings. On success it receives the rating's key so the caller can
     * update that rating later.
     */
    public interface OnCompletionListenerForRating {
        void onComplete(String ratingId);

        void onError(String firBaseMessage, String detail);
    }

    /**
     * Adapts a database completion to OnCompletionListener: no error means onComplete, otherwise
     * onError with the error's message and details. The listener must be non-null.
     */
    private class OnFBCompletionListener implements DatabaseReference.CompletionListener {

        private OnCompletionListener listener;

        public OnFBCompletionListener(OnCompletionListener list) {
            listener = list;
        }

        @Override
        public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
            if (firebaseError == null) {
                listener.onComplete();
            } else {
                listener.onError(firebaseError.getMessage(), firebaseError.getDetails());
            }
        }
    }

    /**
     * Same adaptation as OnFBCompletionListener, but it also hands back the rating key that was
     * fixed when the write was issued.
     */
    private class OnFBCompletionListenerRating implements DatabaseReference.CompletionListener {

        private OnCompletionListenerForRating listener;
        private String ratingId;

        public OnFBCompletionListenerRating(OnCompletionListenerForRating list, String ratingId) {
            listener = list;
            this.ratingId = ratingId;
        }

        @Override
        public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
            if (firebaseError == null) {
                listener.onComplete(ratingId);
            } else {
                listener.onError(firebaseError.getMessage(), firebaseError.getDetails());
            }
        }
    }

    /**
     * Child listener that parses each affected child with CommonUtils.setItem and reports its key
     * and object. The sibling-order argument is ignored.
     */
    private class ChildObserverCallback<T extends IModel> implements ChildEventListener {

        private OnItemEventCallback callback;
        private Class<T> mClass;

        public ChildObserverCallback(OnItemEventCallback callback, Class<T> cl) {
            this.callback = callback;
            mClass = cl;
        }

        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            String key = dataSnapshot.getKey();
            T obj = CommonUtils.setItem(dataSnapshot, mClass);
            callback.onAdded(key, obj);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            String key = dataSnapshot.getKey();
            T obj = CommonUtils.setItem(dataSnapshot, mClass);
            callback.onChanged(key, obj);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            // For a removal, the snapshot holds the child's last data, so the callback receives
            // what was deleted.
            String key = dataSnapshot.getKey();
            T obj = CommonUtils.setItem(dataSnapshot, mClass);
            callback.onRemoved(key, obj);
        }

        /**
         * A move is reported through onChanged, since OnItemEventCallback is given no separate
         * move event here.
         */
        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            String key = dataSnapshot.getKey();
            T obj = CommonUtils.setItem(dataSnapshot, mClass);
            callback.onChanged(key, obj);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            callback.onCanceled();
        }

    }

    /**
     * Value listener that parses the node as one model on the executor. A null parse, a null
     * snapshot or a cancellation each report onFailure.
     */
    private class GetItemCallback<T extends IModel> implements ValueEventListener {

        private OnItemResultCallback callback;
        private Class<T> mClass;

        public GetItemCallback(OnItemResultCallback callback, Class<T> cl) {
            this.callback = callback;
            mClass = cl;
        }

        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {
            if (dataSnapshot != null) {
                HCApplication.addTaskToExecutor(new Runnable() {
                    @Override
                    public void run() {
                        T model = CommonUtils.setItem(dataSnapshot, mClass);
                        if (model != null) {
                            callback.onItemResult(model);
                        } else {
                            callback.onFailure();
                        }
                    }
                });

            } else {
                callback.onFailure();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            callback.onFailure();
        }
    }

    /**
     * Completion for pushPostToFeed. It reports the post's key on success and, for new posts made
     * by an admin profile, queues the feed notification.
     */
    private class NewPostCompletionCallback implements DatabaseReference.CompletionListener {
        private DatabaseReference newPost;
        private IFirebaseManager.OnSaveDataCallback callback;
        private Post post;
        public NewPostCompletionCallback(DatabaseReference newPost,IFirebaseManager.OnSaveDataCallback callback,Post post) {
            this.callback=callback;
            this.newPost = newPost;
            this.post= post;
        }

        @Override
        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
            // Both success branches behave the same: whenever databaseError is null the caller
            // gets the key, whatever databaseReference is.
            if (databaseError == null && databaseReference != null) {
                callback.onSuccess(newPost.getKey());
                Log.e(TAG, "onComplete: success: databaseError = null");
                // post.getPost_id() is still null only for posts created through push(), so edits
                // never trigger the admin notification.
                if (newPost != null && AppSingleton.getInstance().getProfile().isAdmin() && post.getPost_id() == null) {
                    addAdminPushTaskToQueue("notification_feed_message", newPost.getKey());
                }
            } else {
                if (databaseError != null) {
                    callback.onUnSuccess();
                    Log.e(TAG, "NewPostCompletionCallback: " +databaseError);
                } else {
                    callback.onSuccess(newPost.getKey());
                    Log.e(TAG, "onComplete: success: databaseError = null");
                    if (newPost != null && AppSingleton.getInstance().getProfile().isAdmin() && post.getPost_id() == null) {
                        addAdminPushTaskToQueue("notification_feed_message", newPost.getKey());
                    }
                }
            }
        }
    }

    /**
     * Feeds the users cache after sign-in in checkAuth. A null or empty result leaves the current
     * cache in place, and failures are ignored.
     */
    private class UsersCallback implements OnItemsResultCallback<User> {

        @Override
        public void onItemsResult(HashMap<String, User> hashMap) {
            if (hashMap != null && !hashMap.isEmpty()) {
                users = hashMap;
            }
        }

        @Override
        public void onFailure() {

        }
    }

    /**
     * Persistent users listener attached by getUsers. It replaces the cache with every snapshot
     * and passes the new map on to the caller.
     */
    private class GetUsersListener implements ValueEventListener {
        OnItemsResultCallback<User> callback;

        public GetUsersListener(OnItemsResultCallback<User> callback) {
            this.callback = callback;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                // The cache is assigned before the callback runs, so a callback reading users sees
                // the new data. An empty snapshot here does replace the cache, unlike in
                // UsersCallback.
                users = CommonUtils.setData(dataSnapshot, User.class);
                callback.onItemsResult(users);
            } catch (Exception e) {
                e.printStackTrace();
                // A parse exception reports onFailure, and the cache keeps whatever was assigned
                // before the exception.
                callback.onFailure();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            callback.onFailure();
        }
    }
}

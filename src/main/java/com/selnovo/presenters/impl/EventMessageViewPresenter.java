/*
 * Runs the one-to-one chat screen of an event. It finds or creates the room shared by the current
 * user and the target user, then subscribes to that room's messages in Firebase and turns them
 * into outgoing and incoming rows for the view. It also reports whether the target is blocked and
 * collects photos from the camera or the gallery, uploading them before it sends a message. Most
 * work runs as runnables on the application executor, and the Firebase callbacks push results to
 * the view. The user, target and room ids, the observed path and the photo list are shared fields
 * that must be set before the runnables read them; release undoes the subscriptions made along the
 * way.
 */
package com.selnovo.presenters.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.comparators.MessageComparator;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Message;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Room;
import com.selnovo.models.net.Images;
import com.selnovo.models.net.responses.ImageResponse;
import com.selnovo.models.temp.IMessageView;
import com.selnovo.models.temp.MessageInView;
import com.selnovo.models.temp.MessageOutView;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.observers.IEventLivePollingObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IEventMessageViewPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventMessageVView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registers itself with EventDataWrapper for configuration and live-poll updates, and passes those
 * updates on to the view.
 */
public class EventMessageViewPresenter implements IConfigurationEventObserver, IEventLivePollingObserver,
    IEventMessageViewPresenter
{
    private IEventMessageVView view;
    /**
     * Latest snapshot of the room's messages keyed by Firebase key; each message result replaces
     * it completely.
     */
    private HashMap<String, Message> allMessages;
    /**
     * Read by GetDataRunnable: when it is non-empty, these rows are shown directly instead of
     * subscribing to the room again.
     */
    private List<IMessageView> messages;
    /**
     * A CopyOnWriteArrayList because photos are added from executor tasks, removed by the UI and
     * removed again in the Firebase completion; iterating or copying it while another thread
     * modifies it does not throw.
     */
    private List<Uri> photos;
    private String currentUserId;
    private String targetUserId;
    private String currentRoomId;
    /**
     * Target file of the camera intents, set by openImageIntent; onActivityResult falls back to it
     * when the result Intent carries no Uri.
     */
    private Uri outputFilterUri;
    /**
     * Only results with this request code are handled, so the caller must start the chooser from
     * openImageIntent with it.
     */
    private static final int REQUEST_CODE = 2001;
    /**
     * Messages path of the current room; it is overwritten on each subscription and unsubscribed
     * in release.
     */
    private String parentObserverPath;
    FireBaseManager firebaseManager;
    private AuthPreferences preferences;

    /**
     * Only creates state; nothing is subscribed until getData or startCommunication is called.
     */
    public EventMessageViewPresenter(IEventMessageVView view)
    {
        this.view = view;
        allMessages = new HashMap<>();
        messages = new ArrayList<>();
        photos = new CopyOnWriteArrayList<>();
        firebaseManager = FireBaseManager.getInstance();
        preferences = new AuthPreferences(HCApplication.mApplicationContext);
    }


    /**
     * Stores the target, registers for configuration events, queues GetDataRunnable and then
     * registers for poll updates; release removes both registrations.
     */
    @Override
    public void getData(String targetUserId)
    {
        this.targetUserId = targetUserId;
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        HCApplication.addTaskToExecutor(new GetDataRunnable());
        EventDataWrapper.getInstance().addLivePollingObserver(this);
    }

    /**
     * A null id means no room is known yet, so nothing is subscribed.
     */
    private void getMessages(String id)
    {
        if (id != null)
        {
            HCApplication.addTaskToExecutor(new GetMessagesRunnable(id));
        }

    }

    /**
     * Unsubscribes the room's messages, the all-rooms path in case the room lookup has not
     * answered yet, and the current user's block list that GetBlockUser subscribed to.
     */
    @Override
    public void release()
    {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        firebaseManager.unSubscribe(parentObserverPath);
        firebaseManager.unSubscribe(firebaseManager.getPathManager().getAllRooms());
        firebaseManager.unSubscribe(firebaseManager.getPathManager()
            .getBlockUserMessagePath(preferences.getUserId()));
        EventDataWrapper.getInstance().removeLivePollingObserver(this);
    }

    /**
     * Does nothing when no photos are attached; otherwise the view is refreshed with the remaining
     * ones.
     */
    @Override
    public void removeImage(Uri uri)
    {
        if (photos != null && !photos.isEmpty())
        {
            photos.remove(uri);
            view.updateImages(photos);
        }
    }

    /**
     * Writes the target into the current user's block list for messages.
     */
    @Override
    public void blockUser(String targetUserId)
    {
        firebaseManager.blockUserForMessage(preferences.getUserId(), targetUserId);
    }

    /**
     * Builds a chooser whose main option is the image picker, with one extra entry for each camera
     * app; a camera saves to a new file in the EventApp folder.
     */
    @Override
    public Intent openImageIntent()
    {
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator +
            "EventApp" + File.separator);
        // The result of mkdir is not checked, and it creates only the last folder level.
        root.mkdir();
        // The name carries the current milliseconds, for example Image_<millis>.png, so each call
        // points the camera at a new file.
        final String fname = "Image_" + System.currentTimeMillis() + ".png";
        final File sdImageMainDirectory = new File(root, fname);
        // Kept in a field because a camera writing to EXTRA_OUTPUT usually returns no data Uri.
        outputFilterUri = Uri.fromFile(sdImageMainDirectory);
        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent =
            new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager
            = view.getAppContext().getPackageManager();
        final List<ResolveInfo> listCam = packageManager
            .queryIntentActivities(captureIntent, 0);
        // One explicit intent per installed camera app, each with EXTRA_OUTPUT, so the photo is
        // written to outputFilterUri rather than returned in the result.
        for (final ResolveInfo res : listCam)
        {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFilterUri);
            cameraIntents.add(intent);
        }
        // File system.
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setAction then replaces ACTION_PICK with ACTION_GET_CONTENT for any image type.
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, HCApplication.mApplicationContext.getString(R.string.select_source));
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray
            (new Parcelable[cameraIntents.size()]));
        // EXTRA_INITIAL_INTENTS lists the camera intents next to the picker in the same chooser.
        return chooserIntent;

    }

    /**
     * Acts only on RESULT_OK with REQUEST_CODE; every other result is ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REQUEST_CODE)
            {
                final Uri selectedImageUri;
                // A picker result carries a content Uri in data, while a camera result has none
                // and so takes the saved camera file.
                if (data != null && data.getData() != null)
                {
                    if (data == null)
                    {
                        selectedImageUri = null;
                    }
                    else
                    {
                        selectedImageUri = data.getData();
                    }
                }
                else
                {
                    selectedImageUri = outputFilterUri;
                }

                if (selectedImageUri != null)
                {
                    final Uri finalSelectedImageUri = selectedImageUri;
                    // Runs on the executor; updateImages posts to the main thread itself.
                    Runnable task = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // processOriginBitmap returns the Uri it was given, so the original
                            // Uri is what gets attached after the orientation step.
                            processOriginBitmap(finalSelectedImageUri);
                            photos.add(finalSelectedImageUri);
                            view.updateImages(photos);
                        }
                    };
                    HCApplication.addTaskToExecutor(task);
                }
            }
        }
    }

    /**
     * Decodes the image, hands a File built from the Uri path and the bitmap to
     * determinePhotoOrientation, then recycles the bitmap. An IOException is only logged, and the
     * Uri is returned unchanged in every case.
     */
    private Uri processOriginBitmap(Uri imageFileUri){
        try
        {
            final Bitmap originBitmap = CommonUtils
                .getBitmapFromFile(view.getAppContext(), imageFileUri);
            final String path = imageFileUri.getPath();
            final File file = new File(path);
            CommonUtils.determinePhotoOrientation(file, originBitmap);

            // Frees the bitmap's pixel memory once the orientation step has used it.
            originBitmap.recycle();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return imageFileUri;
    }

    /**
     * The profile's user id is preferred, with the stored preference as a fallback. A null roomId
     * makes StartCommunicationRunnable search all rooms for the pair.
     */
    @Override
    public void startCommunication(String targetUserId, String roomId)
    {
        this.targetUserId = targetUserId;
        currentUserId = AppSingleton.getInstance().getProfile().getUserId();
        if(currentUserId == null){
            currentUserId = preferences.getUserId();
        }
        currentRoomId = roomId;
        HCApplication.addTaskToExecutor(new StartCommunicationRunnable());
    }

    @Override
    public void sendMessage(String message)
    {
        HCApplication.addTaskToExecutor(new SendMessageRunnable(message));
    }

    /**
     * A null event leaves the current colours unchanged.
     */
    @Override
    public void notifyUpdate(Event currentEvent)
    {
        if (currentEvent != null)
        {
            view.applyColorScheme(currentEvent.getColourScheme());
        }
    }

    /**
     * The poll callbacks pass questions, answers and votes to the view unchanged.
     */
    @Override
    public void notifyPollQuestions(HashMap<String, PollQuestion> questions)
    {
        view.notifyPollQuestionsOfView(questions);
    }

    @Override
    public void notifyPollAnswers(LinkedHashMap<String, PollAnswer> answers)
    {
        view.notifyPollAnswersOfView(answers);
    }

    @Override
    public void notifyPollVotes(ConcurrentHashMap<String, PollVote> votes)
    {
        view.notifyPollVotesOfView(votes);
    }

    /**
     * Writes each map key into its message as the id, sorts with MessageComparator, then maps each
     * message to a row. A message whose user id equals the current id, ignoring case, becomes an
     * outgoing row, for example "ABC" against "abc"; any other becomes an incoming row. Both kinds
     * get the formatted creation time and the pictures when present.
     */
    private List<IMessageView> prepareMessages(HashMap<String, Message> data)
    {
        List<IMessageView> messages = new ArrayList<>();
        String userId = AppSingleton.getInstance().getProfile().getUserId();
        if (userId == null)
        {
            userId = preferences.getUserId();
        }
        // Ids are written before the values are copied and sorted, so each message keeps the key
        // it came with.
        for (String key : data.keySet())
        {
            data.get(key).setMessageId(key);
        }
        List<Message> listMessages = new ArrayList<>(data.values());
        Collections.sort(listMessages, new MessageComparator());
        for (Message message : listMessages)
        {
            if (message.getUserId().equalsIgnoreCase(userId))
            {
                MessageOutView outView = new MessageOutView();
                outView.setTextOut(message.getMessage());
                if (message.getPictures() != null)
                {
                    outView.setPictureList(message.getPictures());
                }
                outView.setTimeTextOut(CommonUtils.formatMessageDate(new Date(message.getCreatedAt())));
                messages.add(outView);
            }
            else
            {
                MessageInView inView = new MessageInView();
                if (message.getPictures() != null)
                {
                    inView.setPictureList(message.getPictures());
                }
                inView.setTimeTextOut(CommonUtils.formatMessageDate(new Date(message.getCreatedAt())));
                inView.setTextIn(message.getMessage());
                messages.add(inView);
            }

        }
        return messages;
    }

    /**
     * Rows already held are shown and then the block state is checked; otherwise the current room
     * is subscribed, and GetMessagesCallback runs the block check once messages arrive.
     */
    private class GetDataRunnable implements Runnable
    {
        @Override
        public void run()
        {
            if (messages != null && !messages.isEmpty())
            {
                view.updateData(messages);
                HCApplication.addTaskToExecutor(new GetBlockUser());
            }
            else
            {
                getMessages(currentRoomId);
            }
        }
    }

    /**
     * The constructor takes (event, message key), and callers pass (eventId, roomId), so
     * keyMessage holds the room id.
     */
    private class GetMessagesCallback implements IFirebaseManager.OnItemsResultCallback<Message>
    {
        private String keyMessage;
        private String keyEvent;

        public GetMessagesCallback(String keyEvent, String keyMessage)
        {
            this.keyEvent = keyEvent;
            this.keyMessage = keyMessage;
        }

        /**
         * A non-null result replaces the snapshot, marks other users' messages as viewed and sends
         * the rows to the view. The block check is queued on every result, including a null one.
         */
        @Override
        public void onItemsResult(HashMap<String, Message> data)
        {
            if (data != null)
            {
                allMessages.clear();
                allMessages.putAll(data);
                setIsViewedForAllMessages(data);
                view.updateData(prepareMessages(data));
            }
            HCApplication.addTaskToExecutor(new GetBlockUser());
        }

        /*
        * Marks every message sent by another user as viewed
        * */
        private void setIsViewedForAllMessages(HashMap<String, Message> data)
        {
            // Compares against currentUserId ignoring case and passes the room id, event id,
            // message key and that message's viewed map for each match.
            FireBaseManager manager = FireBaseManager.getInstance();
            for (String key : data.keySet())
            {
                if (!data.get(key).getUserId().equalsIgnoreCase(currentUserId))
                {
                    manager.setMessageIsViewed(keyMessage, keyEvent, key, data.get(key).getMapForViewed());
                }
            }
        }

        /**
         * A failed read leaves the view as it was.
         */
        @Override
        public void onFailure()
        {

        }
    }
    //Get chat by room
    private class GetMessagesRunnable implements Runnable
    {
        private String roomId;
        private String eventId;

        /**
         * The event id is read when the runnable is built, on the calling thread, not when it
         * runs.
         */
        public GetMessagesRunnable(String id)
        {
            this.roomId = id;
            eventId = AppSingleton.getInstance().getCurrentEvent().getEventId();
        }

        @Override
        public void run()
        {
            FireBaseManager managerFb = FireBaseManager.getInstance();
            // Stored so release can unsubscribe this path.
            parentObserverPath = managerFb.getPathManager().getMessagesByRoom(roomId, eventId);
            managerFb.subscribeForGetData(parentObserverPath,
                new GetMessagesCallback(eventId, roomId), Message.class);
        }
    }
    /*
    * Uses the known room if there is one, otherwise looks through all rooms for the one
    * shared by the current and target user and creates it when none exists.
    * */
    private class StartCommunicationRunnable implements Runnable
    {
        private FireBaseManager manager;

        public StartCommunicationRunnable()
        {
            manager = FireBaseManager.getInstance();
        }

        @Override
        public void run()
        {
            // The user id is resolved again on the executor thread before the ids are checked.
            currentUserId = AppSingleton.getInstance().getProfile().getUserId();
            if (currentUserId == null)
            {
                currentUserId = preferences.getUserId();
            }
            // A known room is reused only when all three ids are set; otherwise every room is
            // scanned for the pair.
            if (currentRoomId != null && targetUserId != null && currentUserId != null)
            {
                Room room = new Room();
                room.setUser1Id(currentUserId);
                room.setUser2Id(targetUserId);
                room.setRoomId(currentRoomId);
                getAllMessages(room);
            }
            else
            {
                getAllRooms();
            }
        }

        //Get all chats
        private void getAllRooms()
        {
            String path = manager.getPathManager().getAllRooms();
            // GetRoomsCallback unsubscribes on its first result, so this works as a one-time
            // lookup.
            manager.subscribeForGetData(path, new GetRoomsCallback(), Room.class);
        }

        //Create room if doesn't have
        private void createRoom()
        {
            manager.createNewP2PRoom(currentUserId, targetUserId,
                new IFirebaseManager.OnSaveDataCallback()
                {
                    @Override
                    public void onSuccess(String key)
                    {
                        // After creation the rooms are read again, so the new room is found by
                        // findRoom with its key as id. A failed creation leaves no room and no
                        // message subscription.
                        getAllRooms();
                    }

                    @Override
                    public void onUnSuccess()
                    {

                    }
                });
        }

        //get all messages
        private void getAllMessages(Room room)
        {
            String roomId = room.getRoomId();
            String eventId = AppSingleton.getInstance().getCurrentEvent().getEventId();
            // Overwrites the observed path so release unsubscribes this room.
            parentObserverPath = manager.getPathManager().getMessagesByRoom(roomId, eventId);
            manager.subscribeForGetData(parentObserverPath, new GetMessagesCallback(eventId, roomId), Message.class);
        }

        private class GetRoomsCallback implements IFirebaseManager.OnItemsResultCallback<Room>
        {
            @Override
            public void onItemsResult(HashMap<String, Room> data)
            {
                // Unsubscribes before handling, so later changes to the room list do not trigger
                // another lookup or room creation.
                manager.unSubscribe(manager.getPathManager().getAllRooms());
                if (data != null && !data.isEmpty())
                {
                    // Room ids come only from the map keys and are set before matching, so the
                    // room that is found carries its id.
                    setRoomId(data);
                    Room room = findRoom(data, currentUserId, targetUserId);
                    if (room == null)
                    {
                        createRoom();
                    }
                    else
                    {
                        // Stored for later sendMessage and getData calls.
                        currentRoomId = room.getRoomId();
                        getAllMessages(room);
                    }
                }
                else
                {
                    createRoom();
                }
            }

            private void setRoomId(HashMap<String, Room> data){
                for(String key: data.keySet()){
                    data.get(key).setRoomId(key);
                }
            }

            /**
             * Matches either order of the two users, ignoring case; for example a room with user1
             * B and user2 A matches a search for (A, B). The first match in HashMap iteration
             * order is returned, or null when none matches.
             */
            private Room findRoom(HashMap<String, Room> data, String id1, String id2)
            {
                for (String key : data.keySet())
                {
                    Room room = data.get(key);
                    if ((room != null
                        && room.getUser1Id().equalsIgnoreCase(id1)
                        && room.getUser2Id().equalsIgnoreCase(id2))
                        || (room.getUser1Id().equalsIgnoreCase(id2)
                        && room.getUser2Id().equalsIgnoreCase(id1)))
                    {
                        return room;
                    }
                }
                return null;

            }

            @Override
            public void onFailure()
            {
                // Also unsubscribes on failure, so no room listener is left behind.
                manager.unSubscribe(manager.getPathManager().getAllRooms());
            }
        }
    }

    /**
     * Reads the current user's block map; the view is set to blocked only when the target id is a
     * key, and a null map counts as not blocked. A failure changes nothing.
     */
    private class GetBlockUser implements Runnable
    {
        @Override
        public void run()
        {

            firebaseManager.subscribeForGetItem(firebaseManager.getPathManager()
                .getBlockUserMessagePath(preferences.getUserId()), new IFirebaseManager.OnMapResultCallback()
            {
                @Override
                public void onItemResult(HashMap data)
                {
                    if (data != null)
                    {
                        if (data.containsKey(targetUserId))
                        {
                            view.setBlock(true);
                        }
                        else
                        {
                            view.setBlock(false);
                        }
                    }
                    else
                    {
                        view.setBlock(false);
                    }

                }

                @Override
                public void onFailure()
                {

                }
            });

        }
    }

    /**
     * Uploads each attached photo in turn as a base64 PNG through a blocking call, collects the
     * image records the server returns, then sends the text with those images to the room in
     * Firebase.
     */
    private class SendMessageRunnable implements Runnable
    {
        private String message;

        public SendMessageRunnable(String message)
        {
            this.message = message;
        }

        @Override
        public void run()
        {
            try
            {
                List<Images> photosEncode = new ArrayList<>();
                // A snapshot, so photos attached during the upload are neither sent nor removed
                // afterwards; only this snapshot is removed on success.
                final List<Uri> sending = new ArrayList<>(photos);
                if (photos != null && !photos.isEmpty())
                {
                    NetworkManager manager = new NetworkManager();
                    for (int i = 0; i < sending.size(); i++)
                    {
                        // With three photos, the second pass shows the uploading text, "2", the
                        // from text, "3" and the images text joined together.
                        if (sending.size() > 1)
                        {
                            view.showProgressDialog(HCApplication.mApplicationContext.getString(R.string.uploading)
                                + Integer.toString(i + 1) + HCApplication.mApplicationContext.getString(R.string.from)
                                + sending.size() + HCApplication.mApplicationContext.getString(R.string.images));
                        }
                        else
                        {
                            view.showProgressDialog(HCApplication.mApplicationContext.getString(R.string.uploading_image));
                        }

                        // An IOException skips only that photo; the rest are uploaded and the
                        // message is sent without it.
                        try
                        {
                            String imageEncode = "data:image/png;base64," +
                                CommonUtils.encodeBitmapToBase64(MediaStore.Images.Media.getBitmap(view.getAppContext().
                                    getContentResolver(), sending.get(i)));
                            if (imageEncode != null || !imageEncode.isEmpty())
                            {
                                Call<ImageResponse> call = manager.postImage(imageEncode, "feed");
                                // execute blocks until the server answers, which is why this runs
                                // on the executor.
                                Response<ImageResponse> response = call.execute();
                                if (response.isSuccessful())
                                {
                                    if (response.body() != null)
                                    {
                                        if (response.body().getImages() != null)
                                        {
                                            // A photo is attached only when the response succeeds
                                            // and carries an image record.
                                            photosEncode.add(response.body().getImages());
                                        }
                                    }
                                }
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                view.showProgressDialog(HCApplication.mApplicationContext.getString(R.string.sending_message));
                final Event event = AppSingleton.getInstance().getCurrentEvent();
                FireBaseManager firebase = FireBaseManager.getInstance();
                // Sent photos are removed only when the completion gives a non-null reference. If an
                // exception is thrown before this point, the dialog is dismissed and the attached
                // photos are kept for another try.
                firebase.sendNewMessageToP2PChat(currentUserId, message, currentRoomId,
                    event.getEventId(), photosEncode,
                    new DatabaseReference.CompletionListener()
                    {
                        // With a non-null reference, an error is shown as a toast and the sent
                        // photos are removed; the dialog is dismissed in every case.
                        @Override
                        public void onComplete(DatabaseError error, DatabaseReference recipient)
                        {
                            if (recipient != null)
                            {
                                if (error != null)
                                {
                                    Toast.makeText(HCApplication.mApplicationContext, error.
                                        getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                view.showProgressDialog("2131362318");
                                photos.removeAll(sending);
                            }
                            view.dismissProgressDialog();
                        }
                    });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                view.dismissProgressDialog();
            }
        }
    }


}

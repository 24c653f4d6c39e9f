/*
 * Tracks the one-to-one chat rooms the current user belongs to and the messages in each, handing
 * the room-to-messages map to observers. start posts a task that subscribes to all rooms; each
 * rooms result keeps rooms where the user is either participant, clears the messages map and
 * subscribes to each kept room's message path, recording the path. Each message result replaces
 * that room's sorted list, sets the room's latest-message time and notifies observers.
 * stopListening unsubscribes the rooms path and every recorded message path and then clears all
 * state, observers included.
 */
package com.selnovo.managers.data.event;

import com.selnovo.HCApplication;
import com.selnovo.comparators.MessageComparator;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Message;
import com.selnovo.models.db.Room;
import com.selnovo.observers.IEventDataObserver;
import com.selnovo.singletons.AppSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class P2PChatMessagesManager implements IEventDataManager {

    private static P2PChatMessagesManager sInstance;
    private Status currentStatus;
    /**
     * Rooms of the current user, keyed by room id.
     */
    private HashMap<String, Room> rooms = new HashMap<>();
    private List<IEventDataObserver> observers = new ArrayList<>();
    /**
     * Every message path subscribed so far, each recorded once, so stopListening can unsubscribe
     * them all.
     */
    private List<String> pathMsgs = new ArrayList<>();
    private String eventId;
    private String currentUserId;
    /**
     * Keyed by the Room object each messages callback captured, so lookups depend on Room's equals
     * and hashCode.
     */
    private HashMap<Room, List<Message>> messages = new HashMap<>();

    /**
     * Event and user are read once; the profile must be set before the first getInstance.
     */
    private P2PChatMessagesManager() {
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            this.eventId = AppSingleton.getInstance().getCurrentEvent().getEventId();
        }
        this.currentUserId = AppSingleton.getInstance().getProfile().getUserId();
    }

    public static P2PChatMessagesManager getInstance() {
        if (sInstance == null) {
            sInstance = new P2PChatMessagesManager();
        }
        return sInstance;
    }

    @Override
    public void start() {
        if (currentStatus != Status.WORKING) {
            startListening();
        }
    }

    @Override
    public void stop() {
        // Does nothing unless WORKING, unlike unSubscribe which stops whenever the last observer
        // leaves.
        if (currentStatus == Status.WORKING) {
            stopListening();
        }
    }


    /**
     * The rooms subscription is made on the executor thread, not the caller's.
     */
    private void startListening() {
        currentStatus = Status.WORKING;
        HCApplication.addTaskToExecutor(new GetDataRunnable());
    }

    private void stopListening() {
        currentStatus = Status.STOPPED;
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getAllRooms());
        for (String path : pathMsgs) {
            FireBaseManager.getInstance().unSubscribe(path);
        }
        // clear also empties observers, so they have to subscribe again after a restart.
        clear();
    }

    @Override
    public void subscribe(IEventDataObserver observer) {
        if (!observers.contains(observer)) {
            this.observers.add(observer);
        }
    }

    @Override
    public void unSubscribe(IEventDataObserver observer) {
        observers.remove(observer);
        if (observers.isEmpty()) {
            // Stopping here clears rooms, messages and recorded paths along with the observers.
            stopListening();
        }
    }

    @Override
    public void destroy() {
        // Only nulls the reference so the next getInstance builds a new instance; it does not
        // unsubscribe or clear.
        sInstance = null;
    }

    private void clear() {
        pathMsgs.clear();
        rooms.clear();
        messages.clear();
        observers.clear();
    }

    private void notifyObservers() {
        for (IEventDataObserver observer : observers) {
            observer.notifyMessagesInRoomsUpdate(messages);
        }
    }

    private class GetDataRunnable implements Runnable {
        FireBaseManager fireBaseManager = FireBaseManager.getInstance();

        @Override
        public void run() {
            fireBaseManager.subscribeForGetData(fireBaseManager.getPathManager().getAllRooms(), new GetRoomsCallback(), Room.class);
        }

        private class GetRoomsCallback implements IFirebaseManager.OnItemsResultCallback<Room> {

            @Override
            public void onItemsResult(HashMap<String, Room> rooms) {
                if (rooms != null) {
                    P2PChatMessagesManager.this.rooms.clear();
                    for (String key : rooms.keySet()) {
                        Room room = rooms.get(key);
                        // The id is set from the map key before the membership check; setRoomId
                        // repeats it for kept rooms.
                        room.setRoomId(key);
                        if (room.getUser1Id().equalsIgnoreCase(currentUserId) || room.getUser2Id().equalsIgnoreCase(currentUserId))
                            P2PChatMessagesManager.this.rooms.put(key, room);
                    }
                    setRoomId(P2PChatMessagesManager.this.rooms);
                }
                // Cleared even when the rooms result is null; the rooms kept from before are then
                // subscribed again below.
                P2PChatMessagesManager.this.messages.clear();
                for (String key : P2PChatMessagesManager.this.rooms.keySet()) {
                    Room room = P2PChatMessagesManager.this.rooms.get(key);
                    // Each rooms result subscribes every kept room again; GetMessagesCallback
                    // records a path only once.
                    String path = fireBaseManager.getPathManager().getMessagesByRoom(key, eventId);
                    fireBaseManager.subscribeForGetData(path, new GetMessagesCallback(room, path), Message.class);
                }
            }

            private void setRoomId(HashMap<String, Room> rooms) {
                for (String key : rooms.keySet()) {
                    rooms.get(key).setRoomId(key);
                }
            }

            @Override
            public void onFailure() {
                //nothing
            }

            private class GetMessagesCallback implements IFirebaseManager.OnItemsResultCallback<Message> {

                private Room room;

                public GetMessagesCallback(Room room, String path) {
                    this.room = room;
                    if (!pathMsgs.contains(path)) {
                        pathMsgs.add(path);
                    }

                }

                @Override
                public void onItemsResult(HashMap<String, Message> messages) {
                    // A null snapshot leaves the room's list and timestamp unchanged and does not
                    // notify.
                    if (messages != null) {
                        setMessageId(messages);
                        List<Message> newMessagesForRoom = P2PChatMessagesManager.this.messages.get(room);
                        if (newMessagesForRoom == null) {
                            newMessagesForRoom = new ArrayList<>();
                            newMessagesForRoom.addAll(new ArrayList<>(messages.values()));
                            Collections.sort(newMessagesForRoom, new MessageComparator());
                            P2PChatMessagesManager.this.messages.put(room, newMessagesForRoom);
                        } else {
                            // An existing list is cleared and refilled in place, so holders of the
                            // map's list see the new contents.
                            newMessagesForRoom.clear();
                            List<Message> result = new ArrayList<>(messages.values());
                            Collections.sort(result, new MessageComparator());
                            newMessagesForRoom.addAll(result);
                        }
                        // Latest time is the last message from the other participant, or the last
                        // message overall if they sent none. Example: sorted [me t1, other t2, me
                        // t3] gives t2.
                        if (!newMessagesForRoom.isEmpty()) {
                            Message message = getLatestMessageFromTargetUserByRoom(room, newMessagesForRoom);
                            if (message != null) {
                                room.setTimeOfLatestMessage(message.getCreatedAt());
                            } else {
                                room.setTimeOfLatestMessage(newMessagesForRoom.get(newMessagesForRoom.size() - 1).getCreatedAt());
                            }
                        }
                        notifyObservers();
                    }
                }

                /**
                 * Scans from the end of the list and returns the first message from the other
                 * participant, or null if none.
                 */
                private Message getLatestMessageFromTargetUserByRoom(Room room, List<Message> messages) {
                    String targetUser = getTargetUser(room);
                    Message meg;
                    //TODO: recheck if Message Comparator sort messages by created time
                    for (int i = messages.size(); i > 0; i--) {
                        meg = messages.get(i - 1);
                        if ((meg.getUserId().equalsIgnoreCase(targetUser))) {
                            return meg;
                        }
                    }
                    return null;
                }

                /**
                 * Returns user2 when the current user is user1, otherwise user1, ignoring case.
                 */
                private String getTargetUser(Room room) {
                    return room.getUser1Id().equalsIgnoreCase(currentUserId) ? room.getUser2Id() :
                            room.getUser1Id();
                }


                /**
                 * Each message takes its map key as its id.
                 */
                private void setMessageId(HashMap<String, Message> messages) {
                    for (String key : messages.keySet()) {
                        messages.get(key).setMessageId(key);
                    }
                }

                @Override
                public void onFailure() {
                    //nothing
                }

            }
        }
    }
}

package com.selnovo.models.db;

/**
 * Person-to-person chat room between two users, with the keys FireBaseManager.createNewP2PRoom
 * writes. roomId is the node key; timeOfLatestMessage is worked out from the room's messages by
 * P2PChatMessagesManager and is not stored.
 */
public class Room implements IModel {

    private String roomId;
    @SerializedName(fieldName = "user1_id")
    private String user1Id;
    @SerializedName(fieldName = "user2_id")
    private String user2Id;
    private long timeOfLatestMessage;

    public Room() {
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUser1Id() {
        return user1Id;
    }

    public void setUser1Id(String user1Id) {
        this.user1Id = user1Id;
    }

    public String getUser2Id() {
        return user2Id;
    }

    public void setUser2Id(String user2Id) {
        this.user2Id = user2Id;
    }

    public long getTimeOfLatestMessage() {
        return timeOfLatestMessage;
    }

    public void setTimeOfLatestMessage(long timeOfLatestMessage) {
        this.timeOfLatestMessage = timeOfLatestMessage;
    }
}

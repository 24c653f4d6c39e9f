/*
 * Callback that receives messages grouped by Room, with each key mapping to that room's List of
 * Message.
 */
package com.selnovo.observers;

import com.selnovo.models.db.Message;
import com.selnovo.models.db.Room;

import java.util.HashMap;
import java.util.List;

public interface IMessageObserver {

    void notifyUpdate(HashMap<Room, List<Message>> messages);
}

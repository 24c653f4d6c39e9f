/*
 * Message list screen callbacks: messages grouped per Room in a map, a colour string, and poll
 * questions, answers and votes.
 */
package com.selnovo.views;

import com.selnovo.models.db.Message;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Room;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public interface IEventMessageView {
    /**
     * Room objects serve as map keys, so lookups depend on Room's equals and hashCode.
     */
    void updateData(HashMap<Room, List<Message>> data);
    void applyColorScheme(String colour);

    void notifyPollQuestionsOfView(HashMap<String, PollQuestion> questions);

    void notifyPollAnswersOfView(HashMap<String, PollAnswer> answers);

    void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> votes);
}

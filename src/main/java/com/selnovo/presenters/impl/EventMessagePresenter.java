/*
 * Relays event data to the message screen's view. getData registers this presenter on the shared
 * EventDataWrapper for configuration, message and live-polling updates, and release removes all
 * three registrations. The two calls therefore need to be paired to stop callbacks once the view
 * is gone. Room messages and colour schemes are forwarded only when non-null, while poll
 * questions, answers and votes are passed on as received, null included.
 */
package com.selnovo.presenters.impl;

import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Message;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Room;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.observers.IEventLivePollingObserver;
import com.selnovo.observers.IMessageObserver;
import com.selnovo.presenters.interfaces.IEventMessagePresenter;
import com.selnovo.views.IEventMessageView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EventMessagePresenter implements IConfigurationEventObserver, IEventLivePollingObserver, IMessageObserver, IEventMessagePresenter {

    private IEventMessageView view;

    public EventMessagePresenter(IEventMessageView view) {
        this.view = view;
    }

    @Override
    public void getData() {
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        EventDataWrapper.getInstance().addMessagesObserver(this);
        EventDataWrapper.getInstance().addLivePollingObserver(this);
    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        EventDataWrapper.getInstance().removeMessagesObserver(this);
        EventDataWrapper.getInstance().removeLivePollingObserver(this);
    }

    @Override
    public void notifyUpdate(HashMap<Room, List<Message>> rooms) {
        // A null room map is dropped, so the view keeps showing its last data.
        if (rooms != null) {
            view.updateData(rooms);
        }
    }

    @Override
    public void notifyUpdate(Event event) {
        if (event != null) {
            // Only the colour scheme of the event is handed to the view; other event fields are
            // not used here.
            view.applyColorScheme(event.getColourScheme());
        }
    }

    @Override
    public void notifyPollQuestions(HashMap<String, PollQuestion> pollQuestionHashMap) {
        // There is no null check here, unlike the other notifyUpdate callbacks, so the view must
        // handle a null map.
        view.notifyPollQuestionsOfView(pollQuestionHashMap);
    }

    @Override
    public void notifyPollAnswers(LinkedHashMap<String, PollAnswer> pollAnswerHashMap) {
        view.notifyPollAnswersOfView(pollAnswerHashMap);
    }

    @Override
    public void notifyPollVotes(ConcurrentHashMap<String, PollVote> pollVoteHashMap) {
        view.notifyPollVotesOfView(pollVoteHashMap);
    }

}

/*
 * The map comes from a single item subscription on the indoor maps path joined with the given key,
 * and each result replaces indoorMap and goes to the view. getData registers with EventDataWrapper
 * and subscribes. release undoes all three steps using the path saved by getData, so getData must
 * run first. Poll and colour notifications are passed straight to the view without being stored.
 */
package com.selnovo.presenters.impl;

import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.IndoorMap;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.observers.IEventLivePollingObserver;
import com.selnovo.presenters.interfaces.IEventIndoorMapsDetailsPresenter;
import com.selnovo.views.IEventIndoorMapsDetailsView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the indoor map it is given and hands it to the view; forwards colour scheme and live
 * polling updates from EventDataWrapper to the view.
 */
public class EventIndoorMapsDetailsPresenter implements IConfigurationEventObserver,
        IEventLivePollingObserver, IEventIndoorMapsDetailsPresenter {

    private IEventIndoorMapsDetailsView view;
    private IndoorMap indoorMap;
    /**
     * Saved so that release unsubscribes from exactly the path getData subscribed to; it stays
     * null until getData runs.
     */
    private String mapPath;

    public EventIndoorMapsDetailsPresenter(IEventIndoorMapsDetailsView view){
        this.view = view;
    }

    @Override
    public void getData(String mapKey) {
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        EventDataWrapper.getInstance().addLivePollingObserver(this);
        // For example, a key of m1 gives the indoor maps path followed by /m1.
        mapPath = FireBaseManager.getInstance().getPathManager().getIndoorMaps() + "/" + mapKey;
        FireBaseManager.getInstance().subscribeForGetItem(mapPath, new IFirebaseManager.OnItemResultCallback<IndoorMap>() {
            @Override
            public void onItemResult(IndoorMap item) {
                indoorMap = item;
                view.showPdfFile(indoorMap);
            }

            @Override
            public void onFailure() {
            }
        }, IndoorMap.class);
    }

    @Override
    public void release() {
        FireBaseManager.getInstance().unSubscribe(mapPath);
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        EventDataWrapper.getInstance().removeLivePollingObserver(this);
    }

    @Override
    public void notifyUpdate(Event event){
        // A null event is ignored, but a non-null event passes its colour scheme on even when that
        // scheme is null.
        if (event != null) {
            view.applyColourScheme(event.getColourScheme());
        }
    }

    @Override
    public void notifyPollQuestions(HashMap<String, PollQuestion> updatePollQuestions) {
        view.notifyPollQuestionsOfView(updatePollQuestions);
    }

    @Override
    public void notifyPollAnswers(LinkedHashMap<String, PollAnswer> updatePollAnswers) {
        view.notifyPollAnswersOfView(updatePollAnswers);
    }

    @Override
    public void notifyPollVotes(ConcurrentHashMap<String, PollVote> updatePollVotes) {
        view.notifyPollVotesOfView(updatePollVotes);
    }
}

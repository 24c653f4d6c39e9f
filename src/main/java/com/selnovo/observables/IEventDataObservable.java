/*
 * Subscription contract for event data, with one add and one remove method for each kind of
 * observer. Each observer interface carries its own notify signature and collection type, so an
 * implementer can push a data set only to the observers of the matching kind. Four of the observer
 * types live in this package and need no import; the others come from the observers package. Every
 * add has a remove that takes the same parameter type, so a caller that registers an instance can
 * later unregister that same instance.
 */
package com.selnovo.observables;

import com.selnovo.observers.IAttendeesObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.observers.IEventFeedObserver;
import com.selnovo.observers.IEventInfoBoothObserver;
import com.selnovo.observers.IEventLivePollingObserver;
import com.selnovo.observers.IMessageObserver;
import com.selnovo.observers.INotificationObserver;

/**
 * Event Data Observable interface
 */
public interface IEventDataObservable {

    /**
     * The add methods below cover every observer kind. A caller that wants several data sets
     * registers once per kind.
     */
    void addLivePollingObserver(IEventLivePollingObserver observer);

    void addAttendeesObserver(IAttendeesObserver observer);

    void addConfigurationEventObserver(IConfigurationEventObserver observer);

    void addExhibitorsObserver(IEventExhibitorObserver observer);

    void addFeedObserver(IEventFeedObserver observer);

    void addInfoBoothObserver(IEventInfoBoothObserver observer);

    void addMessagesObserver(IMessageObserver observer);

    void addNotificationObserver(INotificationObserver observer);

    void addSessionsObserver(IEventSessionsObserver observer);

    void addSpeakersObserver(IEventSpeakerObserver observer);

    void addSponsorsObserver(IEventSponsorObserver observer);

    /**
     * The removal methods mirror the add methods above, in the same order, and take the same
     * parameter types.
     */
    void removeLivePollingObserver(IEventLivePollingObserver observer);

    void removeAttendeesObserver(IAttendeesObserver observer);

    void removeConfigurationEventObserver(IConfigurationEventObserver observer);

    void removeExhibitorsObserver(IEventExhibitorObserver observer);

    void removeFeedObserver(IEventFeedObserver observer);

    void removeInfoBoothObserver(IEventInfoBoothObserver observer);

    void removeMessagesObserver(IMessageObserver observer);

    void removeNotificationObserver(INotificationObserver observer);

    void removeSessionsObserver(IEventSessionsObserver observer);

    void removeSpeakersObserver(IEventSpeakerObserver observer);

    void removeSponsorsObserver(IEventSponsorObserver observer);

}

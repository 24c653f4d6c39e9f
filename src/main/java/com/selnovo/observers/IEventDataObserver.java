/*
 * Single callback that covers every kind of event data, with one notify method for each data set.
 * Its signatures match the narrower observers: notifySessionsUpdate takes the same HashMap<String,
 * Session> as IEventSessionsObserver, and notifySponsorsUpdate the same map as
 * IEventSponsorObserver. An implementer can therefore forward each call unchanged. Sessions,
 * sponsors, poll questions and room messages arrive as a HashMap. Poll votes and speakers arrive
 * as a ConcurrentHashMap, and poll answers as a LinkedHashMap, which keeps insertion order. The
 * remaining data sets arrive as a List.
 */
package com.selnovo.observers;

import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Exhibitor;
import com.selnovo.models.db.HCNotification;
import com.selnovo.models.db.InfoBooth;
import com.selnovo.models.db.Message;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Post;
import com.selnovo.models.db.Room;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.Speaker;
import com.selnovo.models.db.Sponsor;
import com.selnovo.models.db.SponsorCategory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Event Data Observer interface
 */
public interface IEventDataObserver {

    void notifySessionsUpdate(HashMap<String, Session> sessions);

    void notifySponsorsUpdate(HashMap<SponsorCategory, List<Sponsor>> sponsors);

    void notifyPollQuestions(HashMap<String, PollQuestion> pollQuestions);

    void notifyPollVotes(ConcurrentHashMap<String, PollVote> pollVotes);

    void notifyPollAnswers(LinkedHashMap<String, PollAnswer> pollAnswers);

    /**
     * notifyFeedUpdate and notifyNewPost both take a List of Post, mirroring the two methods of
     * IEventFeedObserver.
     */
    void notifyFeedUpdate(List<Post> posts);

    void notifyNewPost(List<Post> posts);

    void notifyMessagesInRoomsUpdate(HashMap<Room, List<Message>> messages);

    void notifyAttendeesUpdate(List<Attendee> attendees);

    void notifySpeakersUpdate(ConcurrentHashMap<String, Speaker> speakers);

    void notifyExhibitorsUpdate(List<Exhibitor> exhibitors);

    void notifyInfoBoothUpdate(List<InfoBooth> infoBooths);

    void notifyNotificationsUpdate(List<HCNotification> list);

    void notifyEventConfigurationUpdate(Event event);
}

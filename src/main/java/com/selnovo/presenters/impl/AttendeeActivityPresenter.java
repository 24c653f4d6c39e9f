/*
 * Supplies an attendee detail screen. getData subscribes to the signed-in user's contact map and
 * to the viewed attendee's user record, and registers for event configuration, attendee list and
 * live-polling updates; each source pushes its results to the view. release removes those
 * registrations and relies on the attendeeId stored by getData, so it must follow that call.
 * CheckUserRunnable sets the add-contact button state by reading a contacts flag first and a
 * contact-swap flag second. The matching Attendee is cached from attendee list updates and
 * returned by getAttendee.
 */
package com.selnovo.presenters.impl;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.User;
import com.selnovo.observers.IAttendeesObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.observers.IEventLivePollingObserver;
import com.selnovo.presenters.interfaces.IAttendeeActivityPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.views.IAttendeeActivityView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AttendeeActivityPresenter implements IAttendeesObserver, IConfigurationEventObserver, IEventLivePollingObserver, IAttendeeActivityPresenter {
    private IAttendeeActivityView view;
    /**
     * Set by getData and read by release, CheckUserRunnable and the attendee list search. It is
     * null before getData runs.
     */
    private String attendeeId;
    /**
     * Stays null until an attendee list update contains a matching user id.
     */
    private Attendee attendee;

    public AttendeeActivityPresenter(IAttendeeActivityView view) {
        this.view = view;
    }

    @Override
    public void getData(String attendeeId) {
        // Stored before any task or subscription starts, because they all read this field.
        this.attendeeId = attendeeId;

        FireBaseManager firebaseManager = FireBaseManager.getInstance();
        // GetMyAttendeesCallback turns the signed-in user's contact map into a list of ids for the
        // view.
        firebaseManager.subscribeForGetItem(
                firebaseManager.getPathManager().getUsersContacts(AppSingleton.getInstance().getProfile().getUserId()),
                new GetMyAttendeesCallback());


        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        EventDataWrapper.getInstance().addAttendeesObserver(this);

        // Subscribes to the viewed attendee's user record. GetUserByIdCallback forwards each
        // non-null result.
        firebaseManager.subscribeForGetItem(
                firebaseManager.getPathManager().getUsersPath() + attendeeId,
                new GetUserByIdCallback(),
                User.class
        );

        // The add-contact button state is computed on the executor, separately from the
        // subscriptions above.
        HCApplication.addTaskToExecutor(new CheckUserRunnable());
        EventDataWrapper.getInstance().addLivePollingObserver(this);
    }

    @Override
    public void release() {
        // Reverses getData. The contacts path is rebuilt from the current profile's user id, so it
        // matches the subscription only if that id has not changed.
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        EventDataWrapper.getInstance().removeAttendeesObserver(this);

        FireBaseManager firebaseManager = FireBaseManager.getInstance();
        firebaseManager.unSubscribe(firebaseManager.getPathManager().getUsersPath() + attendeeId);
        firebaseManager.unSubscribe(firebaseManager.getPathManager().getUsersContacts(AppSingleton.getInstance().getProfile().getUserId()));

        EventDataWrapper.getInstance().removeLivePollingObserver(this);
    }

    @Override
    public void notifyUpdate(Event item) {
        // A null event is ignored. Otherwise its colour scheme is applied to the view.
        if (item != null) {
            view.applyColorScheme(item.getColourScheme());
        }
    }

    @Override
    public void notifyUpdate(final List<Attendee> attendees) {
        if (attendees != null) {
            // The list is searched on the executor. The user id comparison ignores case, and the
            // first match is kept; for example, attendeeId "abc" matches "ABC". With no match, the
            // previously cached attendee and view data stay.
            HCApplication.addTaskToExecutor(new Runnable() {
                @Override
                public void run() {
                    for (Attendee attende : attendees) {
                        if (attende.getUserId().equalsIgnoreCase(attendeeId)) {
                            attendee = attende;
                            view.setAttendeeData(attendee);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * The three poll callbacks forward the maps to the view unchanged.
     */
    @Override
    public void notifyPollQuestions(HashMap<String, PollQuestion> questions) {
        view.notifyPollQuestionsOfView(questions);
    }

    @Override
    public void notifyPollAnswers(LinkedHashMap<String, PollAnswer> answers) {
        view.notifyPollAnswersOfView(answers);
    }

    @Override
    public void notifyPollVotes(ConcurrentHashMap<String, PollVote> votes) {
        view.notifyPollVotesOfView(votes);
    }

    @Override
    public void contactSwap(String attendeeId) {
        // The swap targets the id passed in, which need not be the attendee shown on screen.
        HCApplication.addTaskToExecutor(new ContactSwapRunnable(attendeeId));
    }

    @Override
    public Attendee getAttendee() {
        return attendee;
    }

    private class GetMyAttendeesCallback implements IFirebaseManager.OnMapResultCallback {
        /**
         * The same list instance is cleared and refilled on each update, so the view receives the
         * same object each time.
         */
        private ArrayList<String> myAttendees = new ArrayList<>();

        @Override
        public void onItemResult(HashMap item) {
            if (item != null) {
                myAttendees.clear();
                for (Object key : item.keySet()) {
                    // Each value is read as a Boolean, and only keys flagged true are kept. For
                    // example, {"u1": true, "u2": false} gives ["u1"].
                    if ((Boolean) item.get(key)) {
                        myAttendees.add((String) key);
                    }
                }
                view.setMyAttendee(myAttendees);
            }
        }

        @Override
        public void onFailure() {

        }
    }

    private class ContactSwapRunnable implements Runnable {

        private String targetUserId;

        public ContactSwapRunnable(String attendeeId) {
            this.targetUserId = attendeeId;
        }

        @Override
        public void run() {
            // The signed-in user is the source of the swap and targetUserId is the target.
            FireBaseManager.getInstance()
                    .contactSwap(AppSingleton.getInstance().getProfile().getUserId(), targetUserId);
        }
    }

    private class CheckUserRunnable implements Runnable {
        @Override
        public void run() {
            final FireBaseManager firebaseManager = FireBaseManager.getInstance();
            final String userId = AppSingleton.getInstance().getProfile().getUserId();
            // Points at the contacts entry that links the signed-in user to the viewed attendee.
            final String contactsPath = firebaseManager.getPathManager().getUsersContacts(userId, attendeeId);
            firebaseManager.subscribeForGetItem(
                    contactsPath,
                    new IFirebaseManager.OnObjectResultCallback() {
                        @Override
                        public void onItemResult(Object item) {
                            // Unsubscribes on the first result, so this is a single read.
                            firebaseManager.unSubscribe(contactsPath);
                            // True means the contact is already added: the view shows the added
                            // state, unless interactivity is off or the profile is the user's own,
                            // in which case the button is dismissed. False means a request is
                            // pending: the button shows the request-sent label, or is dismissed on
                            // the user's own profile.
                            if (item != null && item instanceof Boolean) {
                                if ((Boolean) item) {
                                    boolean me = attendeeId.equalsIgnoreCase(AppSingleton.getInstance().getProfile().getUserId());
                                    if (AppSingleton.getInstance().getCurrentEvent().isInteractivityEnabled() && !me) {
                                        view.addButtonIsAdded();
                                    } else {
                                        view.dismissAddButton();
                                    }
                                } else {
                                    if (attendeeId.equalsIgnoreCase(AppSingleton.getInstance().getProfile().getUserId())) {
                                        view.dismissAddButton();
                                    } else {
                                        view.showAddContactButton(HCApplication.mApplicationContext.getString(R.string.request_sent));
                                    }
                                }

                            } else {
                                // With no Boolean under contacts, the contact-swap entry for the
                                // same pair decides the state.
                                final String contactSwapPath = firebaseManager.getPathManager().getContactSwapPath(userId, attendeeId);
                                firebaseManager.subscribeForGetItem(
                                        contactSwapPath,
                                        new IFirebaseManager.OnObjectResultCallback() {
                                            @Override
                                            public void onItemResult(Object item) {
                                                firebaseManager.unSubscribe(contactSwapPath);
                                                if (item != null) {
                                                    boolean me = attendeeId.equalsIgnoreCase(AppSingleton.getInstance().getProfile().getUserId());
                                                    // True follows the same rule as the contacts branch.
                                                    // False shows the request-sent label without
                                                    // checking for the user's own profile.
                                                    if ((Boolean) item) {
                                                        if (AppSingleton.getInstance().getCurrentEvent().isInteractivityEnabled() && !me) {
                                                            view.addButtonIsAdded();
                                                        } else {
                                                            view.dismissAddButton();
                                                        }
                                                    } else {
                                                        view.showAddContactButton(HCApplication.mApplicationContext.getString(R.string.request_sent));
                                                    }
                                                } else {
                                                    // With no swap record, the plain add button appears,
                                                    // except on the user's own profile.
                                                    if (attendeeId.equalsIgnoreCase(AppSingleton.getInstance().getProfile().getUserId())) {
                                                        view.dismissAddButton();
                                                    } else {
                                                        view.showAddContactButton();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure() {
                                                // A failed swap read is treated like a missing
                                                // record.
                                                firebaseManager.unSubscribe(contactSwapPath);
                                                if (attendeeId.equalsIgnoreCase(AppSingleton.getInstance().getProfile().getUserId())) {
                                                    view.dismissAddButton();
                                                } else {
                                                    view.showAddContactButton();
                                                }
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
        }
    }

    private class GetUserByIdCallback implements IFirebaseManager.OnItemResultCallback<User> {

        @Override
        public void onItemResult(User item) {
            // A null record is ignored and the view keeps its current data.
            if (item != null)
                view.setData(item);
        }

        @Override
        public void onFailure() {

        }
    }


}

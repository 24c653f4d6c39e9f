/*
 * Row holder for one agenda session, with two binding modes: setData for the full agenda and
 * setDataForMyAgenda for the user's own agenda. Both normalise the session type to basic,
 * compulsory or optional, write it back into the Session, and then choose which booking controls
 * to show. Attendee maps passed to setAttendeeList drive seat counts, the full state, attendee
 * checks and breakout conflict counts, so they must be set before any of those run. Check-in and
 * check-out work is queued on the app executor and writes to Firebase under the current event and
 * user.
 */
package com.selnovo.holders.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Session;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AgendaContentViewHolder extends BaseViewHolder {

    public LinearLayout mainView;
    public FrameLayout flBooking;
    private View divider;
    private HCTextView title;
    private HCTextView description;
    private View viewIndicator;
    private ImageView arrow;
    private LinearLayout addSessionBox;
    private HCTextView duration;
    private HCTextView btnBookSession;
    private HCTextView capacityCount;
    /**
     * Accent colour for the booking button and arrow, parsed with CommonUtils.parseColor on each
     * bind.
     */
    private String color;
    /**
     * Static, so this flag is shared by every holder. isAttendee sets it back to false on each call.
     */
    private static boolean isAttendee = false;
    /**
     * Maps a session id to a map keyed by attendee user id. Only the keys are read: they are
     * matched against the current user ignoring case, and their count is taken as the number of
     * seats taken.
     */
    private HashMap<String, HashMap<String, Boolean>> attendeeList;
    /**
     * Results of the latest checkBreakoutSession and countConflictBreakoutCurrSession calls; each
     * call replaces them.
     */
    private HashMap<String, Session> breakoutSessionsOfCurrSession, checkedBreakoutSessionOfCurrSession;
    /**
     * All sessions by id, scanned to find sessions that share a start time.
     */
    private HashMap<String,Session> sessions;
    /**
     * Cast to EventMainActivity and AppBaseActivity in checkInSession, so it must be such an
     * activity by the time that runs.
     */
    private Context context;

    public AgendaContentViewHolder(View rootView, String color, Context context) {
        super(rootView);
        this.color = color;
        this.context = context;
        initViews();
    }

    private void initViews() {
        divider = rootView.findViewById(R.id.divider);
        title = (HCTextView) rootView.findViewById(R.id.title);
        description = (HCTextView) rootView.findViewById(R.id.description);
        viewIndicator = rootView.findViewById(R.id.content_indicator);
        duration = (HCTextView) rootView.findViewById(R.id.duration);
        btnBookSession = (HCTextView) rootView.findViewById(R.id.btnBookSession);
        addSessionBox = (LinearLayout) rootView.findViewById(R.id.add_session_box);
        capacityCount = (HCTextView) rootView.findViewById(R.id.capacityCount);
        flBooking = (FrameLayout) rootView.findViewById(R.id.flBooking);
        arrow = (ImageView) rootView.findViewById(R.id.arrow);
        mainView = (LinearLayout) rootView.findViewById(R.id.mainView);
    }

    /**
     * breakoutSessions maps a session id to the sessions that clash with it, and may be null or
     * empty.
     */
    public void setData(final Session s, final Context context, HashMap<String, ArrayList<Session>> breakoutSessions) {
        if (s != null) {
            Drawable drawableBg = context.getResources().getDrawable(R.drawable.agenda_content_indicator_bg);
            Drawable btnBg = context.getResources().getDrawable(R.drawable.agenda_btn_bg);
            Drawable compalsoryIcon = context.getResources().getDrawable(R.drawable.compulsory);
            compalsoryIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            // The indicator takes the track colour; with no track colour the drawable keeps its
            // own.
            if (s.getTrack() != null && s.getTrack().getColor() != null) {
                drawableBg.setColorFilter(CommonUtils.parseColor(s.getTrack().getColor()), PorterDuff.Mode.SRC_ATOP);
            }
            if(color != null && !color.isEmpty()) {
                btnBg.setColorFilter(CommonUtils.parseColor(color), PorterDuff.Mode.SRC_ATOP);
            }
            viewIndicator.setBackground(drawableBg);
            title.setText(s.getTitle());

            if (s.getVenue() != null && !s.getVenue().isEmpty()) {
                description.setVisibility(View.VISIBLE);
                description.setText(s.getVenue());
            } else {
                description.setVisibility(View.GONE);
            }
            // A duration of -1 hides the field.
            if (s.getDuration() != -1) {
                duration.setVisibility(View.VISIBLE);
                // Hours are taken modulo a day and minutes modulo an hour, so whole days drop out.
                // Example: 5400 s gives 1 h and 90 − 60 = 30 min, shown as " 1h30". 90000 s gives
                // 25 − 24 = 1 h and 0 min, shown as " 1h00".
                duration.setText(String.format("%2dh%02d"
                        , TimeUnit.SECONDS.toHours(s.getDuration()) - TimeUnit.SECONDS.toDays(s.getDuration()) * 24,
                        TimeUnit.SECONDS.toMinutes(s.getDuration()) - TimeUnit.SECONDS.toHours(s.getDuration()) * 60));
            } else {
                duration.setVisibility(View.GONE);
            }
            arrow.setColorFilter(CommonUtils.parseColor(color));
            // The seat count starts hidden and is shown again only on the bookable path below.
            capacityCount.setVisibility(View.GONE);
            // Type matching ignores case, and each branch writes the lower-case name back into the
            // Session. A null type becomes compulsory for a normal session and optional for a
            // breakout one. Any other string hides both the arrow and the booking box.
            if (s.getType() != null && s.getType().equalsIgnoreCase("basic")) {
                flBooking.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
                s.setType("basic");
            } else if ((s.getType() != null && s.getType().equalsIgnoreCase("compulsory")) || (s.getType() == null && !s.isBreakOut())) {
                arrow.setVisibility(View.VISIBLE);
                flBooking.setVisibility(View.GONE);
                s.setType("compulsory");
            } else if ((s.getType() != null && s.getType().equalsIgnoreCase("optional")) || (s.getType() == null && s.isBreakOut())) {
                s.setType("optional");
                flBooking.setVisibility(View.VISIBLE);
                // When CommonUtils.isSessionSelection(s) is false, the else branch further down
                // shows Booked or Not available with the button disabled.
                if (CommonUtils.isSessionSelection(s)) {
                    flBooking.setEnabled(true);
                    // A booked session shows the check icon on the accent background whatever the
                    // seat count, and skips the capacity test.
                    if (s.isBooked()) {
                        btnBg.setColorFilter(CommonUtils.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                        btnBookSession.setText(context.getString(R.string.booked));
                        btnBookSession.setCompoundDrawablesWithIntrinsicBounds(null, null, compalsoryIcon, null);
                        flBooking.setBackground(btnBg);
                    } else {
                        // if the session is full display "Session full", otherwise "Book session"

                        if (!(attendeeList.get(s.getId()) != null && s.getCapacity() != -1
                                && (attendeeList.get(s.getId()) == null || attendeeList.get(s.getId()).size() >= s.getCapacity()))) {
                            // The negated test above shows the booking button when the session has
                            // no attendee entry, when capacity is -1 (never treated as full), or
                            // when fewer keys than capacity exist. Example: capacity 10 with 10
                            // attendee keys is full; with 7 keys it is bookable. attendeeList must
                            // be non-null at this point.
                            btnBookSession.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            btnBookSession.setText(context.getString(R.string.book_session));
                            // Shows the remaining seats: capacity minus attendee keys, or the full
                            // capacity when there is no entry. Example: capacity 10 and 7 keys
                            // shows "3". Capacity -1 hides the count.
                            if (s.isCapacity_show()) {
                                capacityCount.setVisibility(View.VISIBLE);
                                if (s.getCapacity() == -1) {
                                    capacityCount.setVisibility(View.GONE);
                                } else if (attendeeList.get(s.getId()) != null) {
                                    capacityCount.setText(((s.getCapacity()) - attendeeList.get(s.getId()).size()) + " " + context.getString(R.string.seats));
                                } else {
                                    capacityCount.setVisibility(View.VISIBLE);
                                    capacityCount.setText(s.getCapacity() + " " + context.getString(R.string.seats));
                                }
                            } else {
                                capacityCount.setVisibility(View.GONE);
                            }
                            // A breakout session's button turns light grey when any session listed
                            // for it in breakoutSessions is already booked; otherwise it takes the
                            // accent colour. It stays enabled either way. A non-empty map must
                            // hold an entry for this id, because the list is read without a null
                            // check.
                            if (s.isBreakOut()) {
                                boolean isDisabled = false;
                                if (breakoutSessions != null && !breakoutSessions.isEmpty()) {
                                    for (int i = 0; i < breakoutSessions.get(s.getId()).size(); i++) {
                                        if(breakoutSessions.get(s.getId()).get(i).isBooked()) {
                                            isDisabled = true;
                                            break;
                                        }
                                    }
                                    if (isDisabled)
                                    btnBg.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                                    else
                                        btnBg.setColorFilter(CommonUtils.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                                } else {
                                    btnBg.setColorFilter(CommonUtils.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                                }
                            } else {
                                btnBg.setColorFilter(CommonUtils.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                            }
                            flBooking.setBackground(btnBg);
                        } else {
                            // A full session gets a disabled, light-grey button with no icon.
                            flBooking.setEnabled(false);
                            btnBookSession.setText(R.string.session_full);
                            btnBg.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                            flBooking.setBackground(btnBg);
                            btnBookSession.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                    }
                } else {
                    // Unbooked sessions show Not available in darker grey, and booked ones keep
                    // the accent colour and check icon. Both buttons are disabled.
                    if (!s.isBooked()) {
                        btnBookSession.setText(R.string.not_available);
                        btnBg.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                        flBooking.setBackground(btnBg);
                        flBooking.setEnabled(false);
                        btnBookSession.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    } else {
                        btnBookSession.setText(context.getString(R.string.booked));
                        btnBookSession.setCompoundDrawablesWithIntrinsicBounds(null, null, compalsoryIcon, null);
                        btnBg.setColorFilter(CommonUtils.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                        flBooking.setEnabled(false);
                        flBooking.setBackground(btnBg);
                    }
                }
            } else {
                arrow.setVisibility(View.GONE);
                flBooking.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Binds the same views for the user's own agenda. Basic and compulsory rows follow setData. An
     * optional row either shows a Booked button, enabled only while
     * CommonUtils.isSessionSelection(s) holds, or, when not booked, an add-session box in place of
     * the details. No seat counts or full state are computed here.
     */
    public void setDataForMyAgenda(final Session s, final Context context) {
        if (s != null) {
            Drawable drawableBg = context.getResources().getDrawable(R.drawable.agenda_content_indicator_bg);
            Drawable btnBg = context.getResources().getDrawable(R.drawable.agenda_btn_bg);
            Drawable compalsoryIcon = context.getResources().getDrawable(R.drawable.compulsory);
            compalsoryIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            if (s.getTrack() != null && s.getTrack().getColor() != null) {
                drawableBg.setColorFilter(CommonUtils.parseColor(s.getTrack().getColor()), PorterDuff.Mode.SRC_ATOP);
            }
            if(color != null && !color.isEmpty()) {
                btnBg.setColorFilter(CommonUtils.parseColor(color), PorterDuff.Mode.SRC_ATOP);
            }
            viewIndicator.setBackground(drawableBg);
            arrow.setColorFilter(CommonUtils.parseColor(color));
            title.setText(s.getTitle());
            if (s.getVenue() != null && !s.getVenue().isEmpty()) {
                description.setVisibility(View.VISIBLE);
                description.setText(s.getVenue());
            } else {
                description.setVisibility(View.GONE);
            }
            if (s.getDuration() != -1) {
                duration.setVisibility(View.VISIBLE);
                duration.setText(String.format("%2dh%02d"
                        , TimeUnit.SECONDS.toHours(s.getDuration()) - TimeUnit.SECONDS.toDays(s.getDuration()) * 24,
                        TimeUnit.SECONDS.toMinutes(s.getDuration()) - TimeUnit.SECONDS.toHours(s.getDuration()) * 60));
            } else {
                duration.setVisibility(View.GONE);
            }
            if (s.getType() != null && s.getType().equalsIgnoreCase("basic")) {
                arrow.setVisibility(View.GONE);
                flBooking.setVisibility(View.GONE);
                s.setType("basic");
            } else if ((s.getType() != null && s.getType().equalsIgnoreCase("compulsory")) || (s.getType() == null && !s.isBreakOut())) {
                btnBookSession.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
                s.setType("compulsory");
            } else if ((s.getType() != null && s.getType().equalsIgnoreCase("optional")) || (s.getType() == null && s.isBreakOut())) {
                s.setType("optional");
                if (s.isBooked()) {
                    if (CommonUtils.isSessionSelection(s)) {
                        flBooking.setEnabled(true);
                    } else {
                        flBooking.setEnabled(false);
                    }
                    title.setVisibility(View.VISIBLE);
                    if(s.getVenue() != null)
                        description.setText(s.getVenue());
                    else description.setVisibility(View.GONE);
                    addSessionBox.setVisibility(View.GONE);
                    flBooking.setVisibility(View.VISIBLE);
                    btnBookSession.setText(context.getString(R.string.booked));
                    flBooking.setBackground(btnBg);
                    btnBookSession.setCompoundDrawablesWithIntrinsicBounds(null, null, compalsoryIcon, null);
                } else {
                    // The VISIBLE calls are undone by the GONE calls that follow. The net result
                    // is a row showing only the add-session box.
                    title.setVisibility(View.VISIBLE);
                    description.setVisibility(View.VISIBLE);
                    title.setVisibility(View.GONE);
                    viewIndicator.setVisibility(View.GONE);
                    description.setVisibility(View.GONE);
                    duration.setVisibility(View.GONE);
                    flBooking.setVisibility(View.GONE);
                    addSessionBox.setVisibility(View.VISIBLE);
                    btnBookSession.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            } else {
                arrow.setVisibility(View.GONE);
                flBooking.setVisibility(View.GONE);
            }
        }
    }


    public void enableDivider() {
        divider.setVisibility(View.VISIBLE);
    }

    public void dismissDivider() {
        divider.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the indicator's layout space.
     */
    public void disableGroupIndicator() {
        viewIndicator.setVisibility(View.INVISIBLE);
    }

    public void enableGroupIndicator() {
        viewIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Stores both maps as given. Later changes to them are seen by the next bind or check.
     */
    public void setAttendeeList(HashMap<String, HashMap<String, Boolean>> agendaList, HashMap<String,Session> sessions){
        this.sessions = sessions;
        this.attendeeList = agendaList;
    }

    /**
     * Counts the sessions that start at the same time as session (itself excluded) and list the
     * current user as an attendee. It also flags those sessions as breakout. Example: A, B and C
     * all start at 10:00 and the user is a key in B's attendees, so the result for A is 1.
     * attendeeList must be set, and a null user id from both sources throws on comparison.
     */
    public int countConflictBreakoutCurrSession(Session session, Context context) {
        breakoutSessionsOfCurrSession = checkBreakoutSession(session);
        // get the list of breakout session of current session that current user booked
        checkedBreakoutSessionOfCurrSession = new HashMap<>();
        // AppSingleton is tried first; stored AuthPreferences are the fallback.
        String curr_user = AppSingleton.getInstance().getUserId();
        if(curr_user == null)
            curr_user = new AuthPreferences(context).getUserId();
        for (String sessionId : breakoutSessionsOfCurrSession.keySet()) {
            HashMap<String, Boolean> attendees = attendeeList.get(sessionId);
            if (attendees != null) {
                for (String attendee : attendees.keySet()) {
                    if (curr_user.equalsIgnoreCase(attendee)) {
                        checkedBreakoutSessionOfCurrSession.put(sessionId, sessions.get(sessionId));
                    }
                }
            }
        }
        return checkedBreakoutSessionOfCurrSession.size();
    }

    /**
     * On a match, this also marks the session booked; it never unmarks it. The shared static flag
     * is reset on each call, so the result applies to the given session only.
     */
    public boolean isAttendee(Session session, Context context){
        isAttendee = false;
        String curr_user = AppSingleton.getInstance().getUserId();
        if(curr_user == null){
            curr_user = new AuthPreferences(context).getUserId();
        }

        if(attendeeList != null){
            HashMap<String, Boolean> attendees = attendeeList.get(session.getId());
            // No attendee entry, or no user id from either source, gives false.
            if(attendees != null && curr_user != null){
                for(String attendee: attendees.keySet()){
                    if(curr_user.equalsIgnoreCase(attendee)){
                        isAttendee = true;
                        session.setBooked(true);
                        return isAttendee;
                    }
                }
            }
        }
        return isAttendee;
    }

    /**
     * Finds other sessions whose start-time string equals this one's, ignoring case, and flags
     * each as breakout. The given session itself is neither flagged nor included. Returns an empty
     * map when session or sessions is null. session.getId() must be non-null.
     */
    private HashMap<String, Session> checkBreakoutSession(Session session) {
        breakoutSessionsOfCurrSession = new HashMap<>();
        if(session != null && sessions != null) {
            for (String sessionId : sessions.keySet()) {
                Session eachSession = sessions.get(sessionId);
                if (session != null && eachSession != null && session.getStartDateTimeUnix() != null &&
                        eachSession.getStartDateTimeUnix() != null &&
                        session.getStartDateTimeUnix().equalsIgnoreCase(eachSession.getStartDateTimeUnix())
                        && !session.getId().equals(eachSession.getId())) {
                    breakoutSessionsOfCurrSession.put(sessionId, eachSession);
                    eachSession.setBreakOut(true);
                }
            }
        }
        return breakoutSessionsOfCurrSession;
    }

    /**
     * Only the Firebase check-out is queued; the local booked flag is left unchanged.
     */
    public void checkOutSession(Session session) {
        HCApplication.addTaskToExecutor(new CheckOutSessionRunnable(session));
    }

    /**
     * The check-in is only queued, so poll questions are pushed on the calling thread before the
     * write has necessarily run.
     */
    public void checkInSession(Session session) {
        HCApplication.addTaskToExecutor(new CheckInSessionRunnable(session));
        if(((EventMainActivity)context).questions != null && !((EventMainActivity)context).questions.isEmpty()) {
            ((AppBaseActivity)context).notifyPollQuestions(((EventMainActivity)context).questions);
        }
    }

    /**
     * Queues a check-out for each session listed against this one, then the check-in. A non-null
     * map must contain this session's id, or the loop throws on the null list. Each task is queued
     * separately, so the executor decides the completion order.
     */
    public void checkInBreakoutSession(Session session, HashMap<String, ArrayList<Session>> breakoutSession) {
        if(breakoutSession != null) {
            for (Session breakSession : breakoutSession.get(session.getId())) {
                HCApplication.addTaskToExecutor(new CheckOutSessionOfSameTrackRunnable(breakSession));
            }
        }
        checkInSession(session);
    }

    private class CheckInSessionRunnable implements Runnable {
        private Session session;

        public CheckInSessionRunnable(Session session) {
            this.session = session;
        }

        @Override
        public void run() {
            // The event id and user id are read when the task runs, not when it is queued.
            FireBaseManager.getInstance().checkInSession(
                    AppSingleton.getInstance().getCurrentEvent().getEventId(),
                    session.getId(),
                    AppSingleton.getInstance().getProfile().getUserId());
        }
    }

    private class CheckOutSessionOfSameTrackRunnable implements Runnable {

        private Session session;
        public CheckOutSessionOfSameTrackRunnable(Session session) {
            this.session = session;
        }

        @Override
        public void run() {
            FireBaseManager.getInstance().checkOutSession(
                    AppSingleton.getInstance().getCurrentEvent().getEventId(),
                    session.getId(),
                    AppSingleton.getInstance().getProfile().getUserId());
            // Of the check-out paths, only this one clears the local booked flag, and it does so
            // after the Firebase call returns.
            session.setBooked(false);
        }
    }

    private class CheckOutSessionRunnable implements Runnable {
        Session session;
        CheckOutSessionRunnable(Session session) {
            this.session = session;
        }

        @Override
        public void run() {
            FireBaseManager.getInstance().checkOutSession(
                    AppSingleton.getInstance().getCurrentEvent().getEventId(),
                    session.getId(),
                    AppSingleton.getInstance().getProfile().getUserId());
        }
    }
}

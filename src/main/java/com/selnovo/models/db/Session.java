/*
 * Holds one agenda entry read from external data. Most fields carry a SerializedName key naming
 * their source field, while date, id, track, isBooked and isBreakOut have none and are set only
 * through setters. The start moment arrives as text in startDateTimeUnix and
 * getStartTimeInMilliseconds turns it into epoch milliseconds. getEndTimeInMilliseconds then
 * extends that start by duration seconds. As an IAgenda, every instance reports AGENDA_ITEM.
 */
package com.selnovo.models.db;

import com.selnovo.models.IAgenda;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Session implements IAgenda, IModel {

    @SerializedName(fieldName = "active_feedback_forms")
    private boolean isActiveFeedbackForms;
    @SerializedName(fieldName = "active_questions_answers")
    private boolean isActiveQuestionsAnswers;
    @SerializedName(fieldName = "description")
    private String  description;
    @SerializedName(fieldName = "duration")
    private long    duration;
    /**
     * Has no SerializedName key, so setDate is the only way to fill it. The time getters never
     * read it and work from startDateTimeUnix instead.
     */
    private Date date;
    @SerializedName(fieldName = "page_id")
    private String pageId;
    @SerializedName(fieldName = "start_date_time_unix")
    private String startDateTimeUnix;
    @SerializedName(fieldName = "title")
    private String  title;
    private String  id;
    @SerializedName(fieldName = "type")
    private String  type;
    /**
     * Defaults to -1, so a capacity that was never set reads as -1 from getCapacity, not 0.
     */
    @SerializedName(fieldName = "capacity")
    private long     capacity = -1;
    private Track    track;
    @SerializedName(fieldName = "capacity_show")
    private boolean  capacity_show;
    @SerializedName(fieldName = "order")
    private long     order = 0;
    @SerializedName(fieldName = "track_id")
    private String   trackId;
    /**
     * The booking and break-out flags have no source key and start false; only their setters
     * change them.
     */
    private boolean isBooked = false;
    private boolean isBreakOut = false;
    @SerializedName(fieldName = "venue")
    private String   venue;

    /**
     * Pattern used to parse startDateTimeUnix: year-month-day followed by 24-hour
     * hours:minutes:seconds, read in the JVM default time zone. Text that does not begin with this
     * layout makes parse throw ParseException.
     */
    private SimpleDateFormat originDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActiveQuestionsAnswers() {
        return isActiveQuestionsAnswers;
    }

    public void setIsActiveQuestionsAnswers(boolean isActiveQuestionsAnswers) {
        this.isActiveQuestionsAnswers = isActiveQuestionsAnswers;
    }

    public boolean isActiveFeedbackForms() {
        return isActiveFeedbackForms;
    }

    public void setIsActiveFeedbackForms(boolean isActiveFeedbackForms) {
        this.isActiveFeedbackForms = isActiveFeedbackForms;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getStartDateTimeUnix() {
        return startDateTimeUnix;
    }

    public void setStartDateTimeUnix(String startDateTimeUnix) {
        this.startDateTimeUnix = startDateTimeUnix;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Fixed result: the agenda type never depends on any field of the session.
     */
    @Override
    public AgendaType getAgendaType() {
        return AgendaType.AGENDA_ITEM;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    /**
     * Returns the start as epoch milliseconds. It returns 0 when startDateTimeUnix is null, empty
     * or fails to parse; a parse failure is only printed, so callers see 0 rather than an
     * exception.
     */
    public long getStartTimeInMilliseconds() {
        try {
            if(getStartDateTimeUnix() != null && !getStartDateTimeUnix().isEmpty())
                return originDateFormat.parse(getStartDateTimeUnix()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Adds duration, taken as seconds, to the start. A duration of 5400 gives an end 5,400,000 ms
     * after the start. When the start falls back to 0, the result is just duration * 1000.
     */
    public long getEndTimeInMilliseconds() {
        return getStartTimeInMilliseconds() + getDuration() * 1000;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public boolean isCapacity_show() {
        return capacity_show;
    }

    public void setCapacity_show(boolean capacity_show) {
        this.capacity_show = capacity_show;
    }

    public boolean isBooked() {
        return isBooked;
    }

    public void setBooked(boolean isBooked) {
        this.isBooked = isBooked;
    }

    public boolean isBreakOut() {
        return isBreakOut;
    }

    public void setBreakOut(boolean isBreakOut) {
        this.isBreakOut = isBreakOut;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }
}

/*
 * Task rows share the TaskParent base with TaskSection, so task entries and day headers can sit in
 * one list typed by the parent. The fields are plain values with getters and setters and no
 * checks.
 */
package com.selnovo.models.db;

/**
 * Loyalty task of an attendee, read from attendees_loyalty/<attendeeId>/tasks. taskId is the node
 * key, set by EventHistoryPresenter; day is the event day (1 to 3) the task belongs to.
 */
public class Tasks extends TaskParent implements IModel {

    private String taskId;
    /**
     * Held as a long; nothing here checks that it lies within the event's days, so an out-of-range
     * value passes through.
     */
    @SerializedName(fieldName = "day")
    private long day;
    @SerializedName(fieldName = "type")
    private String type;
    @SerializedName(fieldName = "description")
    private String description;
    @SerializedName(fieldName = "points")
    private long points;
    /**
     * A primitive, so a task reads as unchecked until it is set to true.
     */
    @SerializedName(fieldName = "checked")
    private boolean checked;

    public Tasks() {
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

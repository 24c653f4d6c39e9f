package com.selnovo.models.db;

import java.util.List;

/**
 * Loyalty state of one attendee, read from attendees_loyalty/<attendeeId>. Numbers are longs
 * because the database hands whole numbers over as Long. The rewards node is a map of reward
 * objects, which CommonUtils.setItem turns into the list.
 */
public class AttendeeLoyalty implements IModel {

    @SerializedName(fieldName = "points")
    private long points;
    @SerializedName(fieldName = "level")
    private long level;
    @SerializedName(fieldName = "points_to_max_level")
    private long pointsToMaxLevel;
    @SerializedName(fieldName = "rewards")
    private List<Rewards> rewards;

    public AttendeeLoyalty() {
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public long getPoints_to_max_level() {
        return pointsToMaxLevel;
    }

    public void setPoints_to_max_level(long pointsToMaxLevel) {
        this.pointsToMaxLevel = pointsToMaxLevel;
    }

    public List<Rewards> getRewards() {
        return rewards;
    }

    public void setRewards(List<Rewards> rewards) {
        this.rewards = rewards;
    }
}

/*
 * Holds one reward entry: its level, title words, id and claimed flag, each given its stored field
 * name through SerializedName, including the id field rewardId.
 */
package com.selnovo.models.db;

public class Rewards implements IModel {

    @SerializedName(fieldName = "level")
    private long level;

    @SerializedName(fieldName = "title_words")
    private String title_words;

    @SerializedName(fieldName = "rewardId")
    private String rewardId;

    /**
     * Defaults to false until set.
     */
    @SerializedName(fieldName = "claimed")
    private boolean claimed;

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public String getTitle_words() {
        return title_words;
    }

    public void setTitle_words(String title_words) {
        this.title_words = title_words;
    }

    public String getRewardId() {
        return rewardId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }
}

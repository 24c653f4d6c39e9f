package com.selnovo.models.temp;

/**
 * One answer row of the live polling dialog: its text, its share of the votes in percent and the
 * colour of its bar.
 */
public class LivePollingAnswer {

    private String text;
    private int progress;
    private String color;

    public LivePollingAnswer() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}

package com.selnovo.models.temp;

/**
 * Date separator between chat messages. getViewType always returns MessageType.TIME.
 */
public class MessageTimeView implements IMessageView {

    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public MessageType getViewType() {
        return MessageType.TIME;
    }
}

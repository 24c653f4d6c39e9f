package com.selnovo.models.temp;

import com.selnovo.models.db.Picture;

import java.util.List;

/**
 * Model for an outgoing message. getViewType always returns MessageType.OUT, whatever the fields
 * hold.
 */
public class MessageOutView implements IMessageView {

    private String timeTextOut;
    private String textOut;
    private List<Picture> pictureList;

    public String getTimeTextOut() {
        return timeTextOut;
    }

    public void setTimeTextOut(String timeTextOut) {
        this.timeTextOut = timeTextOut;
    }

    public String getTextOut() {
        return textOut;
    }

    public void setTextOut(String textOut) {
        this.textOut = textOut;
    }

    public List<Picture> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<Picture> pictureList) {
        this.pictureList = pictureList;
    }

    @Override
    public MessageType getViewType() {
        return MessageType.OUT;
    }
}

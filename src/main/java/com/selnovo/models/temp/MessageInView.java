/*
 * Holds one incoming chat message for display: its text, a time label and attached pictures, each
 * set and read through plain accessors. It reports itself to IMessageView users as an IN message.
 */
package com.selnovo.models.temp;

import com.selnovo.models.db.Picture;

import java.util.List;

public class MessageInView implements IMessageView {
    private String timeTextOut;
    private String textIn;
    private List<Picture> pictureList;

    public List<Picture> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<Picture> pictureList) {
        this.pictureList = pictureList;
    }

    public String getTextIn() {
        return textIn;
    }

    public void setTextIn(String textIn) {
        this.textIn = textIn;
    }

    public String getTimeTextOut() {
        return timeTextOut;
    }

    public void setTimeTextOut(String timeTextOut) {
        this.timeTextOut = timeTextOut;
    }

    /**
     * Returns a constant, so every instance reports MessageType.IN whatever its fields hold.
     */
    @Override
    public MessageType getViewType() {
        return MessageType.IN;
    }
}

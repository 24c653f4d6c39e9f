package com.selnovo.models.temp;

/**
 * Row of the chat message list. The adapter picks the row layout from getViewType and casts the
 * item to the class of that type: IN to MessageInView, OUT to MessageOutView, TIME to
 * MessageTimeView.
 */
public interface IMessageView {

    enum MessageType {
        IN,
        OUT,
        TIME
    }

    MessageType getViewType();
}

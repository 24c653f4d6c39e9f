/*
 * One query that returns the attendee count as an int.
 */
package com.selnovo.views;

public interface IAgendaView {
    int getAttendeeCount();
}

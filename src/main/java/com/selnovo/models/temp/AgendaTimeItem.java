package com.selnovo.models.temp;

import com.selnovo.models.IAgenda;

/**
 * Time header row of the agenda lists. time is in milliseconds, used for sorting; formattedTime is
 * the text shown.
 */
public class AgendaTimeItem implements IAgenda {

    private long time;
    private String formattedTime;

    public AgendaTimeItem() {
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getFormattedTime() {
        return formattedTime;
    }

    public void setFormattedTime(String formattedTime) {
        this.formattedTime = formattedTime;
    }

    @Override
    public AgendaType getAgendaType() {
        return AgendaType.AGENDA_TIME;
    }
}

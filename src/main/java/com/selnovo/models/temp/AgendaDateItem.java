package com.selnovo.models.temp;

import com.selnovo.models.IAgenda;

/**
 * Date header row of the agenda lists. date is the day in milliseconds, used for sorting;
 * formattedDate is the text shown.
 */
public class AgendaDateItem implements IAgenda {

    private long date;
    private String formattedDate;

    public AgendaDateItem() {
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    @Override
    public AgendaType getAgendaType() {
        return AgendaType.AGENDA_DATE;
    }
}

/*
 * Lets mixed agenda entries report which of four kinds each one is.
 */
package com.selnovo.models;

public interface IAgenda {

    enum AgendaType {
        AGENDA_DATE,
        AGENDA_TIME,
        AGENDA_ITEM,
        AGENDA_ITEM_TYPE
    }

    AgendaType getAgendaType();

}

package com.selnovo.models.temp;

/**
 * Named group of events (upcoming or past) used as a key of the my-events map.
 */
public class EventGroup {

    private String name;

    public EventGroup() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

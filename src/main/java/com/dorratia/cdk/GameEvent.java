package com.dorratia.cdk;

/**
 * An entry of the event table: the analytics event name for a game event id.
 */
public class GameEvent {
    private final String eventName;

    public GameEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}

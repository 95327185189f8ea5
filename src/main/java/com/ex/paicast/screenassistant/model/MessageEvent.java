package com.ex.paicast.screenassistant.model;

/**
 * EventBus message: 1 another device found, 3 the selected device dropped, 4 display mode changed.
 */
public class MessageEvent {
    /**
     * Both fields are fixed at construction, so one event can be handed to several subscribers.
     */
    private final int type;
    private final Object data;

    public MessageEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }
}

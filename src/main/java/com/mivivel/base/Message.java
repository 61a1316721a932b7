package com.mivivel.base;

/**
 * Message a presenter hands back to its view. type: 1 = record permission denied,
 * 2 / 3 = male / female list changed.
 */
public class Message {
    public final Object owner;
    public int type;

    private Message(Object owner) {
        this.owner = owner;
    }

    public static Message create(Object owner) {
        return new Message(owner);
    }
}

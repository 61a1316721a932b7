package com.mivivel.base;

/**
 * Server reply envelope: error 0 = ok, -1 = failure; data is the reply's data as JSON text
 * (a string value as is, null when absent).
 */
public class BaseItem {
    private int error;
    private String message;
    private String data;

    public BaseItem() {
    }

    public BaseItem(int error, String message, String data) {
        this.error = error;
        this.message = message;
        this.data = data;
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}

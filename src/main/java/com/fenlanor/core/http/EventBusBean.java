/*
 * Carries one EventBus event: a tag, an int code and data of type T. All three are set once in the
 * constructor; code and data are read through getters.
 */
package com.fenlanor.core.http;

/**
 * An EventBus message: who sent it, an event code (e.g. 1006 token expired) and its data.
 */
public class EventBusBean<T> {
    private Object tag;
    private int code;
    private T data;

    public EventBusBean(Object tag, int code, T data) {
        this.tag = tag;
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}

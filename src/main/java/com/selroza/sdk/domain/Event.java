package com.selroza.sdk.domain;

/**
 * A message to the cloud game host, sent as its Gson JSON.
 */
public class Event<T> {

    private String name;
    private T data;

    public Event(String name, T data) {
        this.name = name;
        this.data = data;
    }
}

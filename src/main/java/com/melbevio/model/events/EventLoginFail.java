package com.melbevio.model.events;

/**
 * getUserAccount answered with a code other than 200.
 */
public class EventLoginFail {
    /**
     * The code from the server; this event is never posted for 200.
     */
    public int code;
    public String message;
}

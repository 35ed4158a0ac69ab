/*
 * Holds one event record as eight String fields, each with a getter and a setter that store and
 * return the value unchanged. No field is validated or converted, so the date/time, port and count
 * arrive and leave as text, and any field never set reads back as null.
 */
package com.solsanor.base;

public class Event {

    private String event_username;
    /**
     * The date/time is kept as raw text; turning it into a date is left to whoever reads it.
     */
    private String event_datetime;
    private String nas_short_name;
    private String event_nas_port;
    private String event_caller_id;
    private String event_description;
    private String event_connect_info;
    /**
     * The count is also a String, so a caller that needs a number must parse it and handle text
     * that is not numeric.
     */
    private String event_count;

    public String getEvent_username() {
        return event_username;
    }

    public void setEvent_username(String event_username) {
        this.event_username = event_username;
    }

    public String getEvent_datetime() {
        return event_datetime;
    }

    public void setEvent_datetime(String event_datetime) {
        this.event_datetime = event_datetime;
    }

    public String getNas_short_name() {
        return nas_short_name;
    }

    public void setNas_short_name(String nas_short_name) {
        this.nas_short_name = nas_short_name;
    }

    public String getEvent_nas_port() {
        return event_nas_port;
    }

    public void setEvent_nas_port(String event_nas_port) {
        this.event_nas_port = event_nas_port;
    }

    public String getEvent_caller_id() {
        return event_caller_id;
    }

    public void setEvent_caller_id(String event_caller_id) {
        this.event_caller_id = event_caller_id;
    }

    public String getEvent_description() {
        return event_description;
    }

    public void setEvent_description(String event_description) {
        this.event_description = event_description;
    }

    public String getEvent_connect_info() {
        return event_connect_info;
    }

    public void setEvent_connect_info(String event_connect_info) {
        this.event_connect_info = event_connect_info;
    }

    public String getEvent_count() {
        return event_count;
    }

    public void setEvent_count(String event_count) {
        this.event_count = event_count;
    }
}

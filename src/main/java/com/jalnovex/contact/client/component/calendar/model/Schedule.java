/*
 * Data holder for one calendar entry, with every field kept as a string behind a getter and a
 * setter; toJson serialises it with Gson so it can be passed to script functions.
 */
package com.jalnovex.contact.client.component.calendar.model;

import com.google.gson.Gson;
import com.jalnovex.contact.client.component.list.common.model.ResMessage;

public class Schedule extends ResMessage {
    private String id;
    /**
     * Kept as a string; the list adapter formats it as a time of day, and color must be a string
     * that Color.parseColor accepts.
     */
    private String timestamp;
    private String timeformat;
    private String title;
    private String description;
    private String color;
    private String useMemo;

    public void setId(String val) {
        this.id = val;
    }

    public String getId() {
        return this.id;
    }

    public void setTimestamp(String val) {
        this.timestamp = val;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public void setTimeformat(String val) {
        this.timeformat = val;
    }

    public String getTimeformat() {
        return this.timeformat;
    }

    public void setTitle(String val) {
        this.title = val;
    }

    public String getTitle() {
        return this.title;
    }

    public void setDescription(String val) {
        this.description = val;
    }

    public String getDescription() {
        return this.description;
    }

    public void setColor(String val) {
        this.color = val;
    }

    public String getColor() {
        return this.color;
    }

    public void setUseMemo(String val) {
        this.useMemo = val;
    }

    public String getUseMemo() {
        return this.useMemo;
    }

    @Override
    public String toJson() {
        // Gson serialises the declared fields, including those inherited from ResMessage, and
        // leaves out fields that are null.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}

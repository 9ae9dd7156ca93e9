/*
 * Wraps the list of Schedule items from a response and offers access and removal by position.
 */
package com.jalnovex.contact.client.component.calendar.model;

import com.jalnovex.contact.client.component.list.common.model.ResMessage;

import java.util.List;

public class SchedulesResponse extends ResMessage {
    private List<Schedule> schedules;

    public void setSchedules(List<Schedule> _val) {
        this.schedules = _val;
    }

    /**
     * This method and the ones below it use the list directly, so they throw NullPointerException
     * until a non-null list has been set.
     */
    public void removeSchedule(int position) {
        this.schedules.remove(position);
    }

    public void removeAll() {
        this.schedules.clear();
    }

    public void addSchedules(List<Schedule> _val) {
        this.schedules.addAll(_val);
    }

    public List<Schedule> getSchedules() {
        return this.schedules;
    }

    public Schedule getSchedule(int position) {
        return this.schedules.get(position);
    }

    public int size() {
        return this.schedules.size();
    }
}

/*
 * Calendar entry with a title and colour, its date built from an epoch-millisecond string; a
 * non-numeric string throws NumberFormatException.
 */
package com.necer.ncalendar.utils;

import org.joda.time.DateTime;

public class Schedule {
    public DateTime date;
    public String title;
    public int color;

    public Schedule(String date, String title, int color) {
        this.date = new DateTime(Long.parseLong(date));
        this.title = title;
        this.color = color;
    }
}

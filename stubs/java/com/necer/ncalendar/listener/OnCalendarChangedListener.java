// Stand-in for the NCalendar library (com.necer.ncalendar, not to be had here): the listener that
// NCalendar calls with the newly selected day.
package com.necer.ncalendar.listener;

import org.joda.time.DateTime;

public interface OnCalendarChangedListener {
    /** Called with the selected day (its start, in the default time zone). */
    void onCalendarChanged(DateTime dateTime);
}

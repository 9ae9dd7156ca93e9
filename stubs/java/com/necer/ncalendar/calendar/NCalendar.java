// Stand-in for the NCalendar library (com.necer.ncalendar, not to be had here): a ViewGroup that
// lays out a day grid (CalendarView: a month, or the week of the selected day) above its child list
// (the views declared inside it), keeps the selected day, marker points and schedules, and tells
// its OnCalendarChangedListener of each selection (a tap on a day, or setDate).
package com.necer.ncalendar.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.necer.ncalendar.listener.OnCalendarChangedListener;
import com.necer.ncalendar.utils.Schedule;
import com.necer.ncalendar.view.CalendarView;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NCalendar extends ViewGroup {
    public static final int MONTH = 100;
    public static final int WEEK = 200;

    private final CalendarView grid;
    private int state = MONTH;
    private DateTime selected;
    private OnCalendarChangedListener listener;
    private final Set<String> points = new HashSet<>();
    private final Map<String, List<Schedule>> scheduleMap = new HashMap<>();

    public NCalendar(Context context) {
        this(context, null);
    }

    public NCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new CalendarView(context, this);
        addView(grid);
    }

    /** MONTH (100) or WEEK (200). */
    public void setState(int state) {
        this.state = state;
        requestLayout();
        grid.invalidate();
    }

    public void toWeek() {
        setState(WEEK);
    }

    public void toMonth() {
        setState(MONTH);
    }

    /** Selects a day given as "yyyy-MM-dd". */
    public void setDate(String date) {
        select(DateTime.parse(date));
    }

    /** The selected day, null until one is selected. */
    public DateTime getDate() {
        return selected;
    }

    /** Days ("yyyy-MM-dd") that get a marker point. */
    public void setPoint(List<String> days) {
        points.clear();
        points.addAll(days);
        grid.invalidate();
    }

    /** Schedules shown on their days, in list order. */
    public void setSchedules(List<Schedule> schedules) {
        scheduleMap.clear();
        for (Schedule s : schedules) {
            String key = s.date.toString("yyyy-MM-dd");
            if (!scheduleMap.containsKey(key)) {
                scheduleMap.put(key, new ArrayList<Schedule>());
            }
            scheduleMap.get(key).add(s);
        }
        grid.invalidate();
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.listener = listener;
    }

    public void select(DateTime day) {
        int oldRows = getRowCount();
        selected = day.withTimeAtStartOfDay();
        if (oldRows != getRowCount()) {
            requestLayout();
        }
        grid.invalidate();
        if (listener != null) {
            listener.onCalendarChanged(selected);
        }
    }

    public Set<String> getPoints() {
        return points;
    }

    public Map<String, List<Schedule>> getScheduleMap() {
        return scheduleMap;
    }

    /** The day the shown month or week is taken from: the selected one, or today. */
    private DateTime anchor() {
        return selected != null ? selected : DateTime.now().withTimeAtStartOfDay();
    }

    /** The Sunday that starts the grid. */
    public DateTime getFirstShownDay() {
        DateTime from = state == WEEK ? anchor() : anchor().withDayOfMonth(1);
        return from.minusDays(from.getDayOfWeek() % 7);
    }

    public int getRowCount() {
        if (state == WEEK) {
            return 1;
        }
        DateTime first = anchor().withDayOfMonth(1);
        int cells = first.getDayOfWeek() % 7 + first.dayOfMonth().getMaximumValue();
        return (cells + 6) / 7;
    }

    /** True for a day of the shown month (or week). */
    public boolean isShownDay(DateTime day) {
        return state == WEEK || day.getMonthOfYear() == anchor().getMonthOfYear();
    }

    private int gridHeight() {
        return getRowCount() * (int) (48 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int gridHeight = gridHeight();
        grid.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY));
        boolean bounded = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int rest = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - gridHeight);
        int height = gridHeight;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    bounded ? MeasureSpec.makeMeasureSpec(rest, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += child.getMeasuredHeight();
        }
        setMeasuredDimension(width, bounded ? MeasureSpec.getSize(heightMeasureSpec) : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }
}

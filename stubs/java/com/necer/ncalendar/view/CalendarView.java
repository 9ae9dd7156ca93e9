// Stand-in for the NCalendar library (com.necer.ncalendar, not to be had here): the day grid that
// NCalendar shows above its list, with the colours the project sets on it. The project writes
// "selectColor" to mHollowCircleColor and "todayColor" to mSelectCircleColor, so here
// mHollowCircleColor fills the selected day's circle and mSelectCircleColor today's.
package com.necer.ncalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.necer.ncalendar.calendar.NCalendar;
import com.necer.ncalendar.utils.Schedule;

import org.joda.time.DateTime;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarView extends View {
    /** Fill of the selected day's circle (shared by every calendar). */
    public static int mHollowCircleColor = Color.parseColor("#3674DA");
    /** Fill of today's circle (shared by every calendar). */
    public static int mSelectCircleColor = Color.parseColor("#a0a0a0");

    private final NCalendar calendar;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context, NCalendar calendar) {
        super(context);
        this.calendar = calendar;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rows = calendar.getRowCount();
        float cw = getWidth() / 7f, ch = getHeight() / (float) rows;
        float density = getResources().getDisplayMetrics().density;
        DateTime first = calendar.getFirstShownDay();
        DateTime selected = calendar.getDate();
        String today = DateTime.now().toString("yyyy-MM-dd");
        Set<String> points = calendar.getPoints();
        Map<String, List<Schedule>> schedules = calendar.getScheduleMap();
        for (int i = 0; i < rows * 7; i++) {
            DateTime day = first.plusDays(i);
            String key = day.toString("yyyy-MM-dd");
            float cx = (i % 7) * cw + cw / 2, cy = (i / 7) * ch + ch * 0.4f;
            float r = Math.min(cw, ch) * 0.3f;
            boolean isSelected = selected != null && key.equals(selected.toString("yyyy-MM-dd"));
            int textColor = calendar.isShownDay(day) ? Color.BLACK : Color.LTGRAY;
            if (isSelected || key.equals(today)) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(isSelected ? mHollowCircleColor : mSelectCircleColor);
                canvas.drawCircle(cx, cy, r, paint);
                textColor = Color.WHITE;
            }
            paint.setColor(textColor);
            paint.setTextSize(14 * density);
            canvas.drawText(String.valueOf(day.getDayOfMonth()), cx, cy + 5 * density, paint);
            List<Schedule> daySchedules = schedules.get(key);
            if (daySchedules != null && !daySchedules.isEmpty()) {
                // The day's first schedule title, in its colour, under the number.
                Schedule s = daySchedules.get(0);
                paint.setColor(s.color);
                paint.setTextSize(9 * density);
                canvas.drawText(s.title == null ? "" : s.title, cx, (i / 7) * ch + ch * 0.95f, paint);
            } else if (points.contains(key)) {
                paint.setColor(mHollowCircleColor);
                canvas.drawCircle(cx, cy + r + 3 * density, 2 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int col = Math.min(6, (int) (event.getX() * 7 / getWidth()));
            int row = Math.min(calendar.getRowCount() - 1, (int) (event.getY() * calendar.getRowCount() / getHeight()));
            calendar.select(calendar.getFirstShownDay().plusDays(row * 7 + col));
        }
        return true;
    }
}

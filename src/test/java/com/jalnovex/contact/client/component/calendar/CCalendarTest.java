/*
 * Robolectric tests that drive one CCALENDAR markup window through the MOML runtime and check the
 * rows it lays out and the markup functions it calls back. Each test first calls load, which
 * starts a stub server over the temporary folder and an activity whose calendar has 2024-05-03
 * selected. The schedules come either from a JSON file written into that folder or inline as the
 * dataSource attribute. Scripts sent through run change the date, the calendar type or the
 * schedule list; rows reads what the list shows, and the recorded callbacks are read back from
 * MomlTestSupport. load must come before run, rows or list, because they all use host.
 */
package com.jalnovex.contact.client.component.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnovex.contact.client.MainActivity;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.calendar.adapter.BaseCalendarListAdapter;
import com.jalnovex.contact.client.component.calendar.model.Schedule;

import org.fenmevex.moml.MomlTestSupport;
import org.fenmevex.moml.component.MOMLHelper;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CCalendarTest {
    /**
     * Each test gets a fresh folder, which the stub server serves files from and the activity is
     * started with.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Only load sets server and host; stop checks for null because a test that throws before load
     * leaves the server unset.
     */
    private StubServer server;
    private MainActivity host;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Local time "yyyy-MM-dd HH:mm" as epoch milliseconds, as the "digit" format carries it. */
    private static String ms(String time) throws Exception {
        // Parsing uses the JVM's default time zone, so "2024-05-03 23:59" still falls on May 3
        // when the calendar groups schedules by local day.
        return "" + new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
    }

    /** A schedule record; color null leaves it out; extra holds more "k":"v" members. */
    private static String schedule(String id, String timestamp, String format, String title, String color, String extra) {
        // Plain concatenation without escaping, so no argument may contain a quote, and a
        // non-empty extra must begin with a comma; the description is always "d" plus the id, e.g.
        // id "1" gives "d1".
        return "{\"id\":\"" + id + "\",\"timestamp\":\"" + timestamp + "\",\"timeformat\":\"" + format
                + "\",\"title\":\"" + title + "\",\"description\":\"d" + id + "\""
                + (color == null ? "" : ",\"color\":\"" + color + "\"") + extra + "}";
    }

    /** Builds markup with one CCALENDAR window (selected day 2024-05-03) and the given attributes. */
    private void load(String attributes) throws Exception {
        server = MomlTestSupport.serve(data.getRoot());
        // "URL/" in the attributes becomes the stub server's root, so a dataSource names a file in
        // the temporary folder; inline JSON holds no "URL/" and passes through unchanged.
        host = MomlTestSupport.start(MainActivity.class, server, data.getRoot(), "<moml><window id=\"cal\" type=\"CCALENDAR\" x=\"0\" y=\"0\" w=\"720\" h=\"1230\""
                + " curDate=\"2024-05-03\" onLoadData=\"function.loaded\" onCalChange=\"function.calChange\""
                + " onListItemClick=\"function.rowClick\" " + attributes.replace("URL/", server.url("/")) + "/></moml>");
    }

    private String run(String script) {
        // The script's result comes back as a string, which is how getSelectedDate is read.
        return host.getMomlView().getRoot().runScript(script);
    }

    private RecyclerView list() {
        // The window's frame also holds the date grid, so the schedule list is found by its class.
        return (RecyclerView) MOMLHelper.findViewByClass(host.getMomlView().findUIObject("cal").getFrameLayout(), RecyclerView.class);
    }

    /** The rows on screen once laid out, each "title time", top to bottom. */
    private List<String> rows() {
        RecyclerView list = list();
        // Waits until no layout is pending, so the children match the latest data; only attached
        // children are read, so this is what is on screen, not the whole adapter.
        MomlTestSupport.await(() -> !list.isLayoutRequested());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvCalTitle)).getText() + " " + ((TextView) row.findViewById(R.id.tvCalDate)).getText());
        }
        return rows;
    }

    private static String last(List<String> calls) {
        // Throws IndexOutOfBoundsException when no call was recorded, which fails the test.
        return calls.get(calls.size() - 1);
    }

    @Test
    public void showsTheSelectedDaysSchedulesFromTheServerAndCallsMarkupBack() throws Exception {
        // Three S1 records on two days plus an S2 record on the selected day, so the expected rows
        // show filtering by both date and store.
        MomlTestSupport.write(data.getRoot(), "schedules.json", "{\"responseMessage\":\"ok\",\"schedules\":["
                + schedule("1", ms("2024-05-03 09:30"), "digit", "Standup", "#ff0000", ",\"storeId\":\"S1\",\"useMemo\":\"N\"") + ","
                + schedule("2", ms("2024-05-03 14:00"), "digit", "Review", "#00ff00", ",\"storeId\":\"S1\",\"useMemo\":\"N\"") + ","
                + schedule("3", ms("2024-05-10 08:00"), "digit", "Trip", "#0000ff", ",\"storeId\":\"S1\",\"useMemo\":\"N\"") + ","
                + schedule("4", ms("2024-05-03 10:00"), "digit", "Elsewhere", "#0000ff", ",\"storeId\":\"S2\",\"useMemo\":\"N\"") + "]}");
        // "|" stands for "&": both filters must reach the server.
        load("calendarType=\"month\" dataSource=\"URL/schedules?storeId=S1|useMemo=N\"");

        // The callback carries the status, then "refresh|" with the reply's responseMessage and a
        // null, then the JSON.
        assertTrue(last(MomlTestSupport.awaitCalls("loaded", 1)).startsWith("function.loaded(success, refresh|ok|null, {"));
        // Only the two S1 schedules on May 3 are shown, with times printed to the second.
        assertEquals(Arrays.asList("Standup 09:30:00", "Review 14:00:00"), rows());

        // Clicking the second row reports index 1 together with that schedule's JSON.
        list().getChildAt(1).performClick();
        assertTrue(last(MomlTestSupport.calls("rowClick")).matches("function\\.rowClick\\(1, \\{.*\"title\":\"Review\".*\\}\\)"));

        // calChange gets the new date and the number of schedules on it, here one for May 10.
        run("cal.setSelectedDate('2024-05-10')");
        assertEquals("function.calChange(2024-05-10, 1)", last(MomlTestSupport.calls("calChange")));
        assertEquals(Arrays.asList("Trip 08:00:00"), rows());
        assertEquals("2024-05-10", run("cal.getSelectedDate()"));
    }

    @Test
    public void groupsInlineSchedulesByDayWhateverTheirTimeFormat() throws Exception {
        // One day gets a "digit" time and a pattern time; the next day's schedule has no colour.
        String json = "{\"schedules\":[" + schedule("1", ms("2024-05-03 23:59"), "digit", "Late", "#ff0000", "") + ","
                + schedule("2", "202405030700", "yyyyMMddHHmm", "Early", "#00ff00", "") + ","
                + schedule("3", "2024-05-04 00:00", "yyyy-MM-dd HH:mm", "Midnight", null, "") + "]}";
        load("calendarType=\"week\" dataSource='" + json + "'");

        // With inline data, loaded gets back the same JSON string, and the missing responseMessage
        // shows as null.
        assertEquals("function.loaded(success, refresh|null|null, " + json + ")", last(MomlTestSupport.calls("loaded")));
        // Both "digit" and pattern times land on May 3, and rows keep record order rather than
        // time order: Late at 23:59 comes before Early at 07:00.
        assertEquals(Arrays.asList("Late 23:59:00", "Early 07:00:00"), rows());

        run("cal.setSelectedDate('2024-05-04')");
        assertEquals("function.calChange(2024-05-04, 1)", last(MomlTestSupport.calls("calChange")));
        assertEquals(Arrays.asList("Midnight 00:00:00"), rows());
        View tag = list().getChildAt(0).findViewById(R.id.ivCalTag);
        // The schedule without a colour gets a black tag.
        assertEquals(Color.BLACK, ((ColorDrawable) tag.getBackground()).getColor());

        // A day without schedules empties the list.
        run("cal.setSelectedDate('2024-05-05')");
        assertEquals("function.calChange(2024-05-05, 0)", last(MomlTestSupport.calls("calChange")));
        assertEquals(Arrays.asList(), rows());
    }

    @Test
    public void addEditAndRemoveKeepTheShownRowsInStepWithTheDay() throws Exception {
        load("calendarType=\"month\" dataSource='{\"schedules\":[" + schedule("1", ms("2024-05-03 09:00"), "digit", "A", "#ff0000", "") + "]}'");

        // The C schedule falls on May 4 while May 3 is shown, so it stays off the list until that
        // day is selected.
        run("cal.addSchedule('2', '2024-05-03 11:15', 'yyyy-MM-dd HH:mm', 'B', 'b', '#123456')");
        run("cal.addSchedule('3', '" + ms("2024-05-04 10:00") + "', 'digit', 'C', 'c', '#123456')");
        assertEquals(Arrays.asList("A 09:00:00", "B 11:15:00"), rows());

        // The first argument is the row index; index 0 is A, and its new time of 08:45 keeps it
        // first.
        run("cal.editSchedule(0, '1', '2024-05-03 08:45', 'yyyy-MM-dd HH:mm', 'A2', 'a', '#654321')");
        assertEquals(Arrays.asList("A2 08:45:00", "B 11:15:00"), rows());

        // Switching to another day and back shows that the removal reached the stored schedules,
        // not only the rows on screen.
        run("cal.removeSchedule(0)");
        run("cal.setSelectedDate('2024-05-04')");
        assertEquals(Arrays.asList("C 10:00:00"), rows());
        run("cal.setSelectedDate('2024-05-03')");
        assertEquals(Arrays.asList("B 11:15:00"), rows());
    }

    @Test
    public void takesATappedDayAfterSwitchingBetweenWeekAndMonth() throws Exception {
        // No schedules; this test is only about which date a tap selects.
        load("calendarType=\"week\" dataSource='{\"schedules\":[]}'");
        RecyclerView list = list();
        run("cal.setSelectedDate('2024-05-15')");
        // Each rows call waits for layout, so the calendar fully switches to month and back to
        // week before the tap.
        run("cal.setCalendarType('month')");
        rows();
        run("cal.setCalendarType('week')");
        rows();

        // A tap on the first column of the week row picks that week's Sunday (the month grid's is 04-28).
        View grid = ((ViewGroup) list.getParent()).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5,5) with the same time make a tap on the top-left cell; the week
        // holding 2024-05-15 begins on Sunday 2024-05-12.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("function.calChange(2024-05-12, 0)", last(MomlTestSupport.calls("calChange")));
        assertEquals("2024-05-12", run("cal.getSelectedDate()"));
    }

    @Test
    public void aFailedLoadReachesOnLoadDataAsFail() throws Exception {
        // Without calendarType the calendar shows the month.
        load("dataSource=\"URL/missing?storeId=S1\"");

        // A missing file comes back as a volley error, whose class name follows "refresh|".
        assertTrue(last(MomlTestSupport.awaitCalls("loaded", 1)).startsWith("function.loaded(fail, refresh|com.android.volley."));
        assertEquals(Arrays.asList(), rows());

        // An error page or an empty reply is no schedule list either.
        MomlTestSupport.write(data.getRoot(), "error.html", "<html>Server error</html>");
        MomlTestSupport.write(data.getRoot(), "empty.txt", "");
        // Assigning dataSource reloads at once, and each load adds one loaded call, hence the
        // counts 2 and 3.
        run("cal.dataSource = '" + server.url("/error.html") + "'");
        // When the reply isn't a schedule list, its raw body follows "refresh|".
        assertEquals("function.loaded(fail, refresh|<html>Server error</html>)", last(MomlTestSupport.awaitCalls("loaded", 2)));
        run("cal.dataSource = '" + server.url("/empty.txt") + "'");
        // An empty body leaves nothing after the bar.
        assertEquals("function.loaded(fail, refresh|)", last(MomlTestSupport.awaitCalls("loaded", 3)));
        assertEquals(Arrays.asList(), rows());
    }

    @Test
    public void clearingTheListAdapterEmptiesTheShownRows() throws Exception {
        load("calendarType=\"month\" dataSource='{\"schedules\":[" + schedule("1", ms("2024-05-03 09:00"), "digit", "A", "#ff0000", "") + "]}'");
        // Uses the adapter directly, bypassing the markup, to test setData and removeAll.
        BaseCalendarListAdapter adapter = (BaseCalendarListAdapter) list().getAdapter();
        // Copied before the adapter is cleared, so the same schedules can be put back.
        List<Schedule> shown = new ArrayList<>(adapter.mData);
        assertEquals(Arrays.asList("A 09:00:00"), rows());

        // A null list empties the rows rather than failing.
        adapter.setData(null);
        assertEquals(Arrays.asList(), rows());
        adapter.setData(shown);
        assertEquals(Arrays.asList("A 09:00:00"), rows());
        adapter.removeAll();
        assertEquals(Arrays.asList(), rows());
    }
}

/*
 * Shows a month or week calendar above a list of the selected day's schedules, as a script UI
 * component. createView inflates the layout and labels the weekday headers. onInitialUpdate, which
 * needs those views, applies the attributes, builds the list adapter, stores the callback names
 * and loads dataSource. It then listens for date changes. onRefresh reads schedules from inline
 * JSON or a POST reply, and parseJson rebuilds the map of schedules by day. It also feeds day
 * markers to the calendar and the selected day's rows to the list, then reports to onLoadData. The
 * add, remove and edit methods change the map and the adapter together, addressing rows by their
 * index in a day's list.
 */
package com.jalnovex.contact.client.component.calendar;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.necer.ncalendar.calendar.NCalendar;
import com.necer.ncalendar.listener.OnCalendarChangedListener;
import com.necer.ncalendar.view.CalendarView;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.calendar.adapter.BaseCalendarListAdapter;
import com.jalnovex.contact.client.component.calendar.adapter.CalendarListAdapter_v1;
import com.jalnovex.contact.client.component.calendar.model.Schedule;
import com.jalnovex.contact.client.component.calendar.model.SchedulesResponse;
import com.jalnovex.contact.client.component.list.common.PreCachingLayoutManager;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.DateTime;
import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class CCalendar extends DefaultUIComponent {
	private static final String TAG = CCalendar.class.getSimpleName();

    /**
     * Keys are days as "yyyy-MM-dd"; each value lists that day's schedules in arrival order and is
     * what the list adapter shows for the selected day. Created in onInitialUpdate, so it is null
     * before then.
     */
    private HashMap<String, ArrayList<Schedule>> schedules;
    /**
     * Either inline JSON (starts with "{") or the URL to POST to.
     */
    private String dataSource = "";
    /**
     * Only stored by setBgColor and returned by getBgColor.
     */
    private String bgColor;

    /**
     * Holds the script function names; the same object is given to the list adapter, and calls
     * prefix the names with "function.".
     */
    private OnClickMethods onClickMethods = new OnClickMethods();

    private RecyclerView mCalListView;

    private BaseCalendarListAdapter mCalListAdapter;

    private NCalendar mCalView;

    private boolean isHandlingOnScroll;

    public int mTopMargin = 0;
    LinearLayout linearLayout;

    @Override
    public ObjectApiInfo createObjectApiInfo() {
        // Registers two script properties and seven methods; each method's argument count equals
        // its Java parameter count below.
        ObjectApiInfo objectApiInfo = ObjectApiInfo.createObjectApiInfo("CCALENDAR", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
        objectApiInfo.registerProperty("bgColor", null, "1.0.0", "1.0.0", "");
        objectApiInfo.registerProperty("dataSource", null, "1.0.0", "1.0.0", "");
        objectApiInfo.registerMethod("setSelectedDate", null, 1, "1.0.0", "1.0.0", "");
        
        objectApiInfo.registerMethod("getSelectedDate", null, 0, "1.0.0", "1.0.0", "");
        objectApiInfo.registerMethod("addSchedule", null, 6, "1.0.0", "1.0.0", "");
        objectApiInfo.registerMethod("removeSchedule", null, 1, "1.0.0", "1.0.0", "");
        objectApiInfo.registerMethod("removeScheduleDate", null, 2, "1.0.0", "1.0.0", "");
        objectApiInfo.registerMethod("editSchedule", null, 7, "1.0.0", "1.0.0", "");
        objectApiInfo.registerMethod("setCalendarType", null, 1, "1.0.0", "1.0.0", "");

        return objectApiInfo;
    }

    public MOMLView getMomlView() {
        // Casts without checking, so a user object that is not a MOMLView throws
        // ClassCastException.
        return ((MOMLView)userObj);
    }

    @Override
    public void onInitialUpdate() {
        super.onInitialUpdate();

        schedules = new HashMap<String, ArrayList<Schedule>>();
        Log.d("D/MOML", "init::" + uiObj.getFrameLayout().getWidth() + "," + uiObj.getFrameLayout().getHeight());

        // A missing or empty bgColor falls back to "#ffffff".
        String _bgColor = uiObj.getAttribute("bgColor");
        if(_bgColor != null && !_bgColor.isEmpty()) {
            this.setBgColor(_bgColor);
        } else {
            this.setBgColor("#ffffff");
        }
        
        String _weekColor = Util.getAttributeScript(uiObj, "weekColor");
        this.setWeekColor(_weekColor);

        // A null or empty curDate selects today.
        setSelectedDate(uiObj.getAttribute("curDate"));

        // 200: week state, 100: month state
        if("week".equalsIgnoreCase(uiObj.getAttribute("calendarType"))){
            mCalView.setState(NCalendar.WEEK);
        }else{
            mCalView.setState(NCalendar.MONTH);
        }

        String _selectColor = Util.getAttributeScript(uiObj,"selectColor");
        if(_selectColor != null){
            // These colors go into static fields of CalendarView, so they apply to every calendar
            // in the process, and the last component initialised wins; Color.parseColor throws
            // IllegalArgumentException for an unknown string.
            CalendarView.mHollowCircleColor = Color.parseColor(_selectColor);
        }else{
            CalendarView.mHollowCircleColor = Color.parseColor("#3674DA");
        }

        String _todayColor = Util.getAttributeScript(uiObj,"todayColor");
        if(_todayColor != null){
            CalendarView.mSelectCircleColor = Color.parseColor(_todayColor);
        }else{
            CalendarView.mSelectCircleColor = Color.parseColor("#a0a0a0");
        }

        String style = uiObj.getAttribute("listStyle");
        if(style != null && style.equalsIgnoreCase("v1")) {
            mCalListAdapter = new CalendarListAdapter_v1(context, uiObj, onClickMethods);
        } else {
            mCalListAdapter = new CalendarListAdapter_v1(context, uiObj, onClickMethods);
        }

        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(context);
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        // Asks for three screen heights of extra layout space, e.g. 5760 pixels on a screen 1920
        // high.
        layoutManager.setExtraLayoutSpace(Util.getScreenHeight(context)*3);

        mCalListView.setLayoutManager(layoutManager);
        mCalListView.setAdapter(mCalListAdapter);

        onClickMethods.setMethod("onListItemClick", uiObj.getAttribute("onListItemClick"));
        onClickMethods.setMethod("onListItemLongClick", uiObj.getAttribute("onListItemLongClick"));
        onClickMethods.setMethod("onClickLink", uiObj.getAttribute("onClickLink"));
        onClickMethods.setMethod("onLoadData", uiObj.getAttribute("onLoadData"));
        onClickMethods.setMethod("onCalChange", uiObj.getAttribute("onCalChange"));

        // Loaded once the list adapter and the callback names exist: inline JSON is shown and
        // reported at once.
        String _dataSource = uiObj.getAttribute("dataSource");
        if(_dataSource != null && !_dataSource.isEmpty()) {
            setDataSource(_dataSource);
        }

        // On each date change, onCalChange gets the day and its number of schedules (0 when the
        // day has none). The adapter then gets that day's list, which is null for an empty day.
        mCalView.setOnCalendarChangedListener(new OnCalendarChangedListener() {
            @Override
            public void onCalendarChanged(DateTime dateTime) {
                int size = 0;
                if( schedules.get(dateTime.toString("yyyy-MM-dd")) != null){
                    size = schedules.get(dateTime.toString("yyyy-MM-dd")).size();
                }
                MOMLHelper.runFunction(uiObj,
                        "function." + onClickMethods.onCalChange,
                        dateTime.toString("yyyy-MM-dd"), size);
                mCalListAdapter.setData(schedules.get(dateTime.toString("yyyy-MM-dd")));
                mCalListView.requestLayout();
            }
        });
    }

    @Override
    public View createView(Context context) {
        
        linearLayout = (LinearLayout)((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.calendar_layout, null);

        mCalView = linearLayout.findViewById(R.id.calendarview);
        mCalListView = linearLayout.findViewById(R.id.callistview);
        mCalListView.setBackgroundColor(Color.WHITE);
        mCalListView.setHasFixedSize(false);
        mCalListView.setNestedScrollingEnabled(false);

        Locale usersLocale = Locale.getDefault();
        DateFormatSymbols dfs = new DateFormatSymbols(usersLocale);
        // getShortWeekdays is indexed by Calendar.SUNDAY (1) to SATURDAY (7) and slot 0 is empty,
        // hence indexes 1 to 7 for Sunday to Saturday.
        String[] weekdays = dfs.getShortWeekdays();
        ((TextView)linearLayout.findViewById(R.id.cal_sun)).setText(weekdays[1]);
        ((TextView)linearLayout.findViewById(R.id.cal_mon)).setText(weekdays[2]);
        ((TextView)linearLayout.findViewById(R.id.cal_tue)).setText(weekdays[3]);
        ((TextView)linearLayout.findViewById(R.id.cal_wed)).setText(weekdays[4]);
        ((TextView)linearLayout.findViewById(R.id.cal_thu)).setText(weekdays[5]);
        ((TextView)linearLayout.findViewById(R.id.cal_fri)).setText(weekdays[6]);
        ((TextView)linearLayout.findViewById(R.id.cal_sat)).setText(weekdays[7]);
        return linearLayout;
    }

    public void setBgColor(String color) {
        // A value without a leading "#", such as "red", is ignored and the previous color stays.
        if(color.startsWith("#")) {
            this.bgColor = color;
        }
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setDataSource(String _val) {
        // For a URL, "|" stands for "&", so "list.do?a=1|b=2" becomes "list.do?a=1&b=2"; every
        // call reloads at once.
        if(!_val.startsWith("{")) {
            this.dataSource = _val.replace("|", "&");
        } else {
            this.dataSource = _val;
        }
        onRefresh();
    }

    public String getDataSource() {
        return dataSource;
    }


    private void handleOnScroll(final int x, final int y) {
        if(!isHandlingOnScroll) {
            isHandlingOnScroll = true;
            final String onScroll = uiObj.getAttribute("onScroll");
            if (onScroll != null && !onScroll.isEmpty()) {
                getMomlView().getHandler().postDelayed(new Runnable() {
                    public void run() {
                        MOMLHelper.runFunction(uiObj, onScroll, x, y);
                        isHandlingOnScroll = false;
                    }
                }, 10L);
            }
        }
    }

    public void refresh() {
        onRefresh();
    }

    public void onRefresh() {
        // Inline JSON is parsed right away. Otherwise only spaces in the URL are escaped before
        // the POST, and the reply or the error reaches parseJson or onLoadData later through
        // Volley's listeners.
        if(dataSource.startsWith("{")) {
            parseJson(dataSource);
        } else {
            StringRequest _postreq = new StringRequest(Request.Method.POST, dataSource.replace(" ", "%20"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("PostActivity", response);
                    parseJson(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // The failure message is "refresh|" followed by the error's text, the same
                    // shape parseJson uses for an unreadable reply.
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", "refresh|" + error.toString());
                }
            });

            RequestQueue _queue = JalnovexApplication.getRequestQueue();
            // The tag lets pending reload requests of this component type be cancelled together
            // through the queue.
            _queue.add(_postreq).setTag(TAG + "refresh");
        }
    }

    private void parseJson(String response) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        SchedulesResponse res = null;
        try {
            res = gson.fromJson(response, SchedulesResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if(res == null) {
            // An empty, null or unreadable reply reaches onLoadData as "fail", as a failed request
            // does, and the previous data stays.
            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", "refresh|" + response);
            return;
        }
        // A reply without a schedules list keeps the current map and view and still reports
        // success below.
        if(res.getSchedules() != null) {
            // Cleared first so a reload replaces the days rather than adding to them.
            schedules.clear();
            ArrayList<com.necer.ncalendar.utils.Schedule> scheduleList = new ArrayList<>();
            for(Schedule schedule : res.getSchedules()) {
                // Must run before addScheduleItem, which works out the day key from the timestamp.
                toEpochMillis(schedule);

                addScheduleItem(schedule);
                // The default black is set after the item was filed, but on the same object, so
                // the list row sees it too.
                if(schedule.getColor() == null ){
                    schedule.setColor("#000000");
                }
                // The calendar's label falls back to the description when the title is empty.
                scheduleList.add(new  com.necer.ncalendar.utils.Schedule(schedule.getTimestamp(),(schedule.getTitle().length()==0)?schedule.getDescription():schedule.getTitle(),Color.parseColor(schedule.getColor())));
            }
            if(mCalView.getDate()!= null){
                // Reloads the list from the new map for the day that is still selected.
                mCalListAdapter.setData(schedules.get(mCalView.getDate().toString("yyyy-MM-dd")));
            }
            mCalListView.requestLayout();
            // setPoint receives the keys of the days that have schedules.
            mCalView.setPoint(new ArrayList<String>(schedules.keySet()));
            mCalView.setSchedules(scheduleList);
        }
        // The second argument joins both messages, e.g. "refresh|ok|null" when the error message
        // is null; the raw reply goes along as a third argument.
        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "refresh|" + res.getResponseMessage() + "|" + res.getErrorMessage(), response);
    }

    /**
     * Unless the format is "digit", the timestamp is parsed with that SimpleDateFormat pattern, in
     * the default locale and time zone, and replaced by its epoch milliseconds as a string; on
     * ParseException it stays as given.
     */
    private void toEpochMillis(Schedule schedule) {
        if(!schedule.getTimeformat().equalsIgnoreCase("digit")){
            try {
                DateFormat sdFormat = new SimpleDateFormat(schedule.getTimeformat());
                Date tempDate = sdFormat.parse(schedule.getTimestamp());
                schedule.setTimestamp(tempDate.getTime()+"");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void addScheduleItem(Schedule s){
        // Files the schedule under its day, creating the list on the first schedule of that day.
        String _date = Util.getDateFromTimestamp("" + s.getTimestamp(), "yyyy-MM-dd");
        if(schedules.containsKey(_date)) {
            schedules.get(_date).add(s);
        } else {
            schedules.put(_date, new ArrayList<Schedule>(Arrays.asList(s)));
        }
    }


    public String getSelectedDate() {
        // Returns the calendar's current date in the same "yyyy-MM-dd" form used as map keys.
        return mCalView.getDate().toString("yyyy-MM-dd");
    }

    public void setSelectedDate(String val) {
        if(val != null && !val.isEmpty()){
            mCalView.setDate(val);
        } else {
            mCalView.setDate(DateTime.now().toString("yyyy-MM-dd"));
        }

    }

    public void addSchedule(String id, String timestamp, String timeFormat, String title, String description, String color){
        Schedule schedule = new Schedule();
        schedule.setId(id);
        schedule.setTimestamp(timestamp);
        schedule.setTimeformat(timeFormat);
        schedule.setTitle(title);
        schedule.setDescription(description);
        schedule.setColor(color);
        toEpochMillis(schedule);
        addScheduleItem(schedule);
        // The row is shown only under its own day, at the index it got in that day's list.
        String _date = Util.getDateFromTimestamp(schedule.getTimestamp(), "yyyy-MM-dd");
        if(_date.equals(getSelectedDate())) {
            mCalListAdapter.insertData(schedules.get(_date).size() - 1, schedule);
        }
    }

    /**
     * idx is a row of the shown list and is used for the day's list in the map as well, which
     * holds because the adapter shows that list in the same order. The day is taken from the row's
     * own timestamp.
     */
    public void removeSchedule(int idx){
        if(mCalListAdapter.getItemCount() > idx) {
            Schedule s = mCalListAdapter.getData(idx);
            String _date = Util.getDateFromTimestamp("" + s.getTimestamp(), "yyyy-MM-dd");

            if (schedules.get(_date) != null) {
                schedules.get(_date).remove(idx);
                mCalListAdapter.removeDataAt(idx);
            }
        }
    }

    /**
     * Removes from the named day even when another day is shown; the list view changes only when
     * that day is the selected one, compared ignoring case.
     */
    public void removeScheduleDate(String _date,int idx){
        if(schedules.get(_date) != null) {
            schedules.get(_date).remove(idx);
        }
        if(_date.equalsIgnoreCase(getSelectedDate())){
            if(mCalListAdapter.getItemCount() > idx) {
                mCalListAdapter.removeDataAt(idx);
            }
        }
    }

    /**
     * The replacement goes into the day of the row it replaces, at the same index, in the map and
     * in the adapter, whatever day its own timestamp falls on.
     */
    public void editSchedule(int idx, String id, String timestamp, String timeFormat, String title, String description, String color){
        Schedule schedule = new Schedule();
        schedule.setId(id);
        schedule.setTimestamp(timestamp);
        schedule.setTimeformat(timeFormat);
        schedule.setTitle(title);
        schedule.setDescription(description);
        schedule.setColor(color);
        toEpochMillis(schedule);
        Schedule s = mCalListAdapter.getData(idx);
        String _date = Util.getDateFromTimestamp("" + s.getTimestamp(), "yyyy-MM-dd");
        schedules.get(_date).set(idx,schedule);
        mCalListAdapter.editData(idx,schedule);
    }

    public void setCalendarType(String type){
        // Any value other than "week", ignoring case, switches to month view.
        if(type.equalsIgnoreCase("week")){
            mCalView.toWeek();
        }else{
            mCalView.toMonth();
        }
    }

    /**
     * Takes seven comma-separated colors, Sunday first; with fewer than seven, or none, Sunday
     * turns gray and the other days black, and entries past the seventh are ignored.
     */
    public void setWeekColor(String color) {
        if (color != null && !color.isEmpty()) {
            String[] colors = color.split(",");

            if (colors.length >= 7) {
                ((TextView) linearLayout.findViewById(R.id.cal_sun)).setTextColor(Color.parseColor(colors[0]));
                ((TextView) linearLayout.findViewById(R.id.cal_mon)).setTextColor(Color.parseColor(colors[1]));
                ((TextView) linearLayout.findViewById(R.id.cal_tue)).setTextColor(Color.parseColor(colors[2]));
                ((TextView) linearLayout.findViewById(R.id.cal_wed)).setTextColor(Color.parseColor(colors[3]));
                ((TextView) linearLayout.findViewById(R.id.cal_thu)).setTextColor(Color.parseColor(colors[4]));
                ((TextView) linearLayout.findViewById(R.id.cal_fri)).setTextColor(Color.parseColor(colors[5]));
                ((TextView) linearLayout.findViewById(R.id.cal_sat)).setTextColor(Color.parseColor(colors[6]));
                return;
            }
        }
        ((TextView) linearLayout.findViewById(R.id.cal_sun)).setTextColor(Color.GRAY);
        ((TextView) linearLayout.findViewById(R.id.cal_mon)).setTextColor(Color.BLACK);
        ((TextView) linearLayout.findViewById(R.id.cal_tue)).setTextColor(Color.BLACK);
        ((TextView) linearLayout.findViewById(R.id.cal_wed)).setTextColor(Color.BLACK);
        ((TextView) linearLayout.findViewById(R.id.cal_thu)).setTextColor(Color.BLACK);
        ((TextView) linearLayout.findViewById(R.id.cal_fri)).setTextColor(Color.BLACK);
        ((TextView) linearLayout.findViewById(R.id.cal_sat)).setTextColor(Color.BLACK);
    }
}

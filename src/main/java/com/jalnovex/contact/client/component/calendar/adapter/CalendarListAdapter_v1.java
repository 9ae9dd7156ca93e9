/*
 * Fills each calendar row from its Schedule: a colour tag, a URL-decoded title and description,
 * and the timestamp shown as HH:mm:ss. A click or long click calls the script function named in
 * onClickMethods and passes it the row position and the item as JSON.
 */
package com.jalnovex.contact.client.component.calendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.calendar.model.Schedule;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class CalendarListAdapter_v1 extends BaseCalendarListAdapter {

    public CalendarListAdapter_v1(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        super(_context, uiObj, onClickMethods);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_list_item_v1, parent, false);
            vh = new BaseCalendarListAdapter.ScheduleViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // The position and the item are captured when the row is bound, so the listeners keep
        // using them until the row is bound again.
        final Schedule item = mData.get(position);
        // Color.parseColor throws for a null or malformed colour, so each Schedule needs a colour
        // string it can parse; only the time of day is shown, not the date.
        if(holder instanceof ScheduleViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The script function name is the configured handler name with the "function."
                    // prefix added.
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, item.toJson());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick, position, item.toJson());
                    // Returning true consumes the long press, so the plain click listener does not
                    // also run for it.
                    return true;
                }
            });

            ((ScheduleViewHolder)holder).mTag.setBackgroundColor(Color.parseColor(item.getColor()));
            ((ScheduleViewHolder)holder).mTitle.setText(Util.decodeUrlQuery(item.getTitle()));
            ((ScheduleViewHolder)holder).mDesc.setText(Util.decodeUrlQuery(item.getDescription()));
            ((ScheduleViewHolder)holder).mDate.setText(Util.getDateFromTimestamp(item.getTimestamp() + "", "HH:mm:ss"));
        }
    }

}

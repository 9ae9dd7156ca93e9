/*
 * Holds a list of Schedule items for a RecyclerView and pairs each list change with the matching
 * change notification, so callers should change the list through these methods rather than by
 * editing mData directly. Every position reports view type 1. For that type onCreateViewHolder
 * inflates the calendar item layout into a ScheduleViewHolder. Binding is left empty here so that
 * subclasses can fill each row from mData.
 */
package com.jalnovex.contact.client.component.calendar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.calendar.model.Schedule;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class BaseCalendarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<Schedule> mData = new ArrayList<Schedule>();
    public int mTopMargin;
    /**
     * Kept package-visible so that a subclass in the same package can call script functions
     * through uiObj and onClickMethods.
     */
    MOMLUIObject uiObj;
    OnClickMethods onClickMethods;
    Context context;
    public int borderColor;
    public int borderWidth;

    public BaseCalendarListAdapter(Context _context, MOMLUIObject _uiObj, OnClickMethods onClickMethods) {
        super();
        uiObj = _uiObj;
        this.onClickMethods = onClickMethods;
        context = _context;
    }

    /**
     * Replaces the whole list: a null argument leaves it empty, and the full-set notification
     * redraws every row.
     */
    public void setData(List<Schedule> _items) {
        this.mData.clear();
        if (_items != null) {
            this.mData.addAll(_items);
        }
        notifyDataSetChanged();
    }

    public void addData(List<Schedule> _items) {
        // Reading the old size first gives the position of the first new item; with 3 items held
        // and 2 added, rows 3 and 4 are reported as inserted. A null list adds nothing and sends
        // no notification.
        int refreshStartIndex = mData.size();
        if (_items != null) {
            this.mData.addAll(_items);
            notifyItemRangeInserted(refreshStartIndex, _items.size());
        }
    }

    public Schedule getData(int idx) {
        return this.mData.get(idx);
    }

    public void insertData(int idx, List<Schedule> _items) {
        if (_items != null) {
            int insertStartIndex = idx;
            // Advancing the index after each add keeps the inserted items in their given order;
            // inserting [a, b] at idx 1 of [x, y] gives [x, a, b, y].
            for (int i = 0; i < _items.size(); i++, insertStartIndex++) {
                this.mData.add(insertStartIndex, _items.get(i));
            }
            notifyItemRangeInserted(0, _items.size());
            notifyDataSetChanged();
        }
    }

    public void insertData(int idx, Schedule _item) {
        if (_item != null) {
            this.mData.add(idx, _item);
            notifyItemRangeInserted(0, 1);
            notifyDataSetChanged();
        }
    }

    public void editData(int idx, Schedule _item) {
        if (_item != null) {
            this.mData.set(idx, _item);
            notifyItemChanged(idx);
        }
    }

    public void removeDataAt(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
        // Rebinding the rows from the removed position onward refreshes per-row state that depends
        // on the position, such as the positions that the subclass's click listeners capture.
        notifyItemRangeChanged(position, mData.size());
    }

    public void removeAll() {
        if (this.mData != null) {
            this.mData.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only one row type exists, so onCreateViewHolder always takes its inflating branch.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_list_item_v1, parent, false);
            vh = new ScheduleViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mData!=null?mData.size():0;
    }

    public static class ScheduleViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLayout;
        public View mTag;
        public TextView mTitle;
        public TextView mDate;
        public TextView mDesc;

        public ScheduleViewHolder(View view) {
            super(view);
            mLayout = view.findViewById(R.id.cal_item_main);
            mTag = view.findViewById(R.id.ivCalTag);
            mTitle = view.findViewById(R.id.tvCalTitle);
            mDesc = view.findViewById(R.id.tvCalDesc);
            mDate = view.findViewById(R.id.tvCalDate);
        }
    }
}

/*
 * Shows each order as a row inflated from order_item_main_v2, with the same fields, tinting, press
 * flash and script callbacks as the first layout, plus a status label taken from orderStatusStr. A
 * null or empty status gives a white background and a blank label. Taps and long taps call the
 * MOML functions named in onClickMethods with the position, invoice id, status and the item as
 * JSON. Binding calls the base class first, so reaching the last row requests more data.
 */
package com.jalnovex.contact.client.component.list.RecyclerOrderList.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.RecyclerOrderList.model.InvoiceItem;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class OrderAdapter_v2 extends BaseOrderAdapter {

    public OrderAdapter_v2(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        super(_context, uiObj, onClickMethods);
    }


    @Override
    public int getItemViewType(int position) {
        // One layout for all rows, so every position uses view type 0.
        return 0;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false; RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_main_v2, parent, false);
        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Runs the base hook that asks for the next page when the last row is bound.
        super.onBindViewHolder(holder, position);

        if (holder instanceof OrderViewHolder) {

            final InvoiceItem item = mOrderData.getInvoiceItems().getItem(position);

            // Returning false from the touch listener lets the click and long-click listeners
            // still receive the gesture.
            View.OnTouchListener itemTouch = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((OrderViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor(selectedColor));
                        // Clears the pressed highlight to transparent 200 ms after the touch down.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((OrderViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor("#00000000"));

                            }
                        }, 200);
                    }
                    return false;
                }
            };

            View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Arguments after the function name: position captured at bind time, invoice
                    // id, status and the item as JSON.
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, item.getInvoiceId(),item.getStatus(),item.toJson());
                }
            };
            View.OnLongClickListener itemLongClick = new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick, position, item.getInvoiceId(), item.getStatus(), item.toJson());
                    // Consumes the long press so that no click follows it.
                    return true;
                }
            };

            // An empty status is treated like null and gives white; any other status needs a color
            // string in orderBgColor.
            if(item.getStatus()!= null && !item.getStatus().isEmpty()){
                ((OrderViewHolder) holder).mItemBg.setBackgroundColor(Color.parseColor(orderBgColor.get(item.getStatus())));
            }else{
                ((OrderViewHolder) holder).mItemBg.setBackgroundColor(Color.WHITE);
            }


            ((OrderViewHolder) holder).mItemLayout.setOnTouchListener(itemTouch);
            ((OrderViewHolder) holder).mItemLayout.setOnClickListener(itemClick);
            ((OrderViewHolder) holder).mItemLayout.setOnLongClickListener(itemLongClick);

            // Sets the label on every bind, including the blank case, so a recycled row never
            // keeps the previous order's status.
            if(item.getStatus()!= null && !item.getStatus().isEmpty()){
                ((OrderViewHolder) holder).mStatus.setText(orderStatusStr.get(item.getStatus()));
            }else{
                ((OrderViewHolder) holder).mStatus.setText("");
            }
            ((OrderViewHolder) holder).mInvoiceId.setText(Util.decodeUrlQuery(item.getInvoiceId()));
            ((OrderViewHolder) holder).mOrderName.setText(Util.decodeUrlQuery(item.getOrderId()));
            ((OrderViewHolder) holder).mCreateStamp.setText(Util.decodeUrlQuery(Util.getDateFromTimestamp(Long.toString(item.getCreatedStamp()), "yyyy/MM/dd HH:mm")));
            ((OrderViewHolder) holder).mOrderTitle.setText(Util.decodeUrlQuery(item.getOrderTitle()));
            // Gets the screen size from the main activity, or from the current activity when there
            // is no main activity.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            if(JalnovexApplication.getMainActivity() != null) {
                JalnovexApplication.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            }else{
                JalnovexApplication.getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            }
            // The title may take at most 55% of the screen width: 720 px gives 396 px.
            int screenWidth = displaymetrics.widthPixels;
            ((OrderViewHolder) holder).mOrderTitle.setMaxWidth((int)(screenWidth*0.55));
            ((OrderViewHolder) holder).mTotal.setText(Util.decodeUrlQuery(item.getTotal()));
        }


    }
    /**
     * Caches the row's child views, including the status label this layout adds.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mItemBg;
        public RelativeLayout mItemLayout;
        public TextView mStatus;
        public TextView mInvoiceId;
        public TextView mOrderName;
        public TextView mCreateStamp;
        public TextView mOrderTitle;
        public TextView mTotal;
        public Button mBtn;

        public OrderViewHolder(View view) {
            super(view);
            mItemBg = (LinearLayout) view.findViewById(R.id.orderBg);
            mItemLayout = (RelativeLayout) view.findViewById(R.id.orderMain);
            mStatus = (TextView)view.findViewById(R.id.tvStatus);
            mInvoiceId = (TextView) view.findViewById(R.id.tvInvoiceId);
            mOrderName = (TextView) view.findViewById(R.id.tvOrderName);
            mCreateStamp = (TextView) view.findViewById(R.id.tvCreateStamp);
            mOrderTitle = (TextView) view.findViewById(R.id.tvOrderTitle);
            mTotal = (TextView) view.findViewById(R.id.tvTotal);
            mBtn = (Button) view.findViewById(R.id.btnAction);
        }
    }





}

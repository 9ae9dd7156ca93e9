/*
 * Shows each order as a row inflated from order_item_main_v1, filling in the invoice id, order id,
 * formatted creation time, title and total, and tinting the row background by status through
 * orderBgColor. Tap and long tap call MOML script functions named in onClickMethods and pass the
 * position, invoice id, status and the item as JSON. A touch down flashes selectedColor for 200
 * ms. Binding calls the base class first, so the last row still asks for the next page.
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

public class OrderAdapter_v1 extends BaseOrderAdapter {

    public OrderAdapter_v1(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {

        super(_context, uiObj, onClickMethods);
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row layout, so every position shares view type 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_main_v1, parent, false);
        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // Guards the casts below against a holder of another type.
        if (holder instanceof OrderViewHolder) {

            final InvoiceItem item = mOrderData.getInvoiceItems().getItem(position);

            // Returns false so the same gesture still reaches the click and long-click listeners.
            View.OnTouchListener itemTouch = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((OrderViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor(selectedColor));
                        // The Handler posts to the calling thread's looper and clears the
                        // highlight to transparent after 200 ms.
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
                    // The script function name is the configured name with "function." in front.
                    // position is the one captured when the row was bound, which is why
                    // removeItemAt rebinds the rows after a removal.
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, item.getInvoiceId(), item.getStatus(), item.toJson());
                }
            };
            View.OnLongClickListener itemLongClick = new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick, position, item.getInvoiceId(), item.getStatus(), item.toJson());
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            };

            // A null status gives white; any other status must have a color string in
            // orderBgColor.
            if(item.getStatus() != null){
                ((OrderViewHolder) holder).mItemBg.setBackgroundColor(Color.parseColor(orderBgColor.get(item.getStatus())));
            }else{
                ((OrderViewHolder) holder).mItemBg.setBackgroundColor(Color.WHITE);
            }


            ((OrderViewHolder) holder).mItemLayout.setOnTouchListener(itemTouch);
            ((OrderViewHolder) holder).mItemLayout.setOnClickListener(itemClick);
            ((OrderViewHolder) holder).mItemLayout.setOnLongClickListener(itemLongClick);

            ((OrderViewHolder) holder).mInvoiceId.setText(Util.decodeUrlQuery(item.getInvoiceId()));
            ((OrderViewHolder) holder).mOrderName.setText(Util.decodeUrlQuery(item.getOrderId()));
            ((OrderViewHolder) holder).mCreateStamp.setText(Util.decodeUrlQuery(Util.getDateFromTimestamp(Long.toString(item.getCreatedStamp()), "yyyy/MM/dd HH:mm")));
            ((OrderViewHolder) holder).mOrderTitle.setText(Util.decodeUrlQuery(item.getOrderTitle()));
            // Reads the display size from the main activity, or from the current activity when
            // there is no main activity.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            if(JalnovexApplication.getMainActivity() != null) {
                JalnovexApplication.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            }else{
                JalnovexApplication.getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            }
            // Caps the title at 55% of the screen width: 1080 px gives a maximum of 594 px.
            int screenWidth = displaymetrics.widthPixels;
            ((OrderViewHolder) holder).mOrderTitle.setMaxWidth((int)(screenWidth*0.55));
            ((OrderViewHolder) holder).mTotal.setText(Util.decodeUrlQuery(item.getTotal()));
        }


    }
    /**
     * Looks up the row's child views once when the row is inflated, so binding only sets their
     * contents.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mItemBg;
        public RelativeLayout mItemLayout;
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
            mInvoiceId = (TextView) view.findViewById(R.id.tvInvoiceId);
            mOrderName = (TextView) view.findViewById(R.id.tvOrderName);
            mCreateStamp = (TextView) view.findViewById(R.id.tvCreateStamp);
            mOrderTitle = (TextView) view.findViewById(R.id.tvOrderTitle);
            mTotal = (TextView) view.findViewById(R.id.tvTotal);
            mBtn = (Button) view.findViewById(R.id.btnAction);
        }
    }




}

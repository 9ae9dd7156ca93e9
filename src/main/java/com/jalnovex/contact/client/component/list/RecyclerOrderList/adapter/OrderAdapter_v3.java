/*
 * Shows each order as a row inflated from order_item_main_v3 with a status label, text fields and
 * a 150 by 150 thumbnail that Picasso loads from the order item's default image. Unlike the other
 * order rows, this one sets no status background color. Its tap and long-tap calls to the MOML
 * functions named in onClickMethods pass the store id in second place. A touch down flashes
 * selectedColor for 200 ms, and binding calls the base class first, so the last row triggers
 * loading more.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.RecyclerOrderList.model.InvoiceItem;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class OrderAdapter_v3 extends BaseOrderAdapter {

    public OrderAdapter_v3(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        super(_context, uiObj, onClickMethods);
    }


    @Override
    public int getItemViewType(int position) {
        // There is a single row layout, so every position is view type 0.
        return 0;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to its parent.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_main_v3, parent, false);
        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Lets the base class request the next page when this is the last row.
        super.onBindViewHolder(holder, position);

        if (holder instanceof OrderViewHolder) {

            final InvoiceItem item = mOrderData.getInvoiceItems().getItem(position);

            // Returns false so the gesture still reaches the click and long-click listeners below.
            View.OnTouchListener itemTouch = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((OrderViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor(selectedColor));
                        // Resets the highlight to transparent 200 ms after the press starts.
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
                    // Arguments after the function name: the position captured at bind time, store
                    // id, invoice id, status and the item as JSON. The script function therefore
                    // receives one more argument than those of the other order rows.
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, item.getStoreId(),item.getInvoiceId(),item.getStatus(),item.toJson());
                }
            };
            View.OnLongClickListener itemLongClick = new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick, position, item.getStoreId(),item.getInvoiceId(), item.getStatus(), item.toJson());
                    // Consuming the long press stops a click from firing after it.
                    return true;
                }
            };


            ((OrderViewHolder) holder).mItemLayout.setOnTouchListener(itemTouch);
            ((OrderViewHolder) holder).mItemLayout.setOnClickListener(itemClick);
            ((OrderViewHolder) holder).mItemLayout.setOnLongClickListener(itemLongClick);

            // A null or empty status gives a blank label, so a recycled row drops the old status
            // text.
            if(item.getStatus()!= null && !item.getStatus().isEmpty()){
                ((OrderViewHolder) holder).mStatus.setText(orderStatusStr.get(item.getStatus()));
            }else{
                ((OrderViewHolder) holder).mStatus.setText("");
            }
            ((OrderViewHolder) holder).mInvoiceId.setText(Util.decodeUrlQuery(item.getInvoiceId()));
            ((OrderViewHolder) holder).mOrderName.setText(Util.decodeUrlQuery(item.getOrderId()));
            ((OrderViewHolder) holder).mCreateStamp.setText(Util.decodeUrlQuery(Util.getDateFromTimestamp(Long.toString(item.getCreatedStamp()), "yyyy/MM/dd HH:mm")));
            ((OrderViewHolder) holder).mOrderTitle.setText(Util.decodeUrlQuery(item.getOrderTitle()));
            // Uses the main activity's display, or the current activity's when there is no main
            // activity.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            if(JalnovexApplication.getMainActivity() != null) {
                JalnovexApplication.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            }else{
                JalnovexApplication.getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            }
            // Limits the title to 55% of the screen width: 1080 px gives 594 px.
            int screenWidth = displaymetrics.widthPixels;
            ((OrderViewHolder) holder).mOrderTitle.setMaxWidth((int)(screenWidth*0.55));
            ((OrderViewHolder) holder).mTotal.setText(Util.decodeUrlQuery(item.getTotal()));

            // item.getItem() must be non-null here. No image is requested when the default image
            // is null or empty, and the row shows none.
            if(item.getItem().getDefaultImage() != null && !item.getItem().getDefaultImage().isEmpty()){
                // The image URL gets "&tnail=y" added, so it must already carry a query string for
                // that parameter to join it. resize with centerInside fits the image inside 150 by
                // 150 px and keeps its proportions, and clear_bg shows until it loads.
                Picasso.with(context)
                        .load(item.getItem().getDefaultImage()+"&tnail=y")
                        .resize(150, 150)
                        .placeholder(R.drawable.clear_bg)
                        .centerInside()
                        .into(((OrderViewHolder) holder).mDefaultimage);
            }else{
                // A recycled row drops the thumbnail of the order it showed before.
                Picasso.with(context).cancelRequest(((OrderViewHolder) holder).mDefaultimage);
                ((OrderViewHolder) holder).mDefaultimage.setImageDrawable(null);
            }

        }


    }
    /**
     * Caches the row's child views, including the thumbnail ImageView this layout adds.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mItemBg;
        public RelativeLayout mItemLayout;
        public TextView mStatus;
        public TextView mInvoiceId;
        public TextView mOrderName;
        public TextView mCreateStamp;
        public ImageView mDefaultimage;
        public TextView mOrderTitle;
        public TextView mTotal;

        public OrderViewHolder(View view) {
            super(view);
            mItemBg = (LinearLayout) view.findViewById(R.id.orderBg);
            mItemLayout = (RelativeLayout) view.findViewById(R.id.orderMain);
            mStatus = (TextView)view.findViewById(R.id.tvStatus);
            mInvoiceId = (TextView) view.findViewById(R.id.tvInvoiceId);
            mOrderName = (TextView) view.findViewById(R.id.tvOrderName);
            mCreateStamp = (TextView) view.findViewById(R.id.tvCreateStamp);
            mDefaultimage = (ImageView)view.findViewById(R.id.ivDefaultImage);
            mOrderTitle = (TextView) view.findViewById(R.id.tvOrderTitle);
            mTotal = (TextView) view.findViewById(R.id.tvTotal);

        }
    }





}

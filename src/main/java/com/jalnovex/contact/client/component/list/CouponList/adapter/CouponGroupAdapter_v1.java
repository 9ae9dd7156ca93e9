/*
 * Shows one row per coupon group, and the inherited getItemCount makes the row count equal to the
 * CouponGroups size. onBindViewHolder takes the group at each position and fills a
 * couponbox_item_v1 row from its group coupon (amount with name, description, validity, badge) and
 * from the group's remaining count. It tints the title and the count background with themeColor.
 * Touch, click and long-click listeners work as in the single-coupon adapter, but the MOML
 * function receives the group's JSON.
 */
package com.jalnovex.contact.client.component.list.CouponList.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.list.common.model.CouponGroup;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class CouponGroupAdapter_v1 extends BaseCouponAdapter {

    public CouponGroupAdapter_v1(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        super(_context, uiObj, onClickMethods);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        // Uses the box layout instead of coupon_item_v1, so mLayoutRemainBg and mRemain here are
        // looked up in couponbox_item_v1.
        if ( viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.couponbox_item_v1, parent, false);
            vh = new CouponViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // Position indexes groups directly, unlike the single-coupon adapter, which indexes
        // coupons within group 0.
        final CouponGroup item = mData.getGroup(position);

        if (holder instanceof CouponViewHolder) {

            final View.OnTouchListener itemTouch = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // On press the row shows the selected background, and a Handler swaps the
                    // normal one back after 200 ms; returning false lets click and long-click
                    // handling still run.
                    if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                        ((CouponViewHolder)holder).mLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.coupon_bg_v1_sel));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((CouponViewHolder) holder).mLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.coupon_bg_v1));
                            }
                        }, 200);
                    }
                    return false;
                }
            };

            final View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the MOML function "function." plus the click handler name, passing
                    // this row's position and the whole group as JSON.
                    MOMLHelper.runFunction( uiObj, "function." + onClickMethods.onListItemClick, position, item.toJson() );
                }
            };

            final View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MOMLHelper.runFunction( uiObj, "function." + onClickMethods.onListItemLongClick, position, item.toJson() );
                    // Consuming the long press keeps a click from firing after it.
                    return true;
                }
            };

            ((CouponViewHolder) holder).mLayout.setOnTouchListener( itemTouch );
            ((CouponViewHolder) holder).mLayout.setOnClickListener(itemClick);
            ((CouponViewHolder) holder).mLayout.setOnLongClickListener(itemLongClick);


            // The cast requires the remain background in couponbox_item_v1 to be a
            // GradientDrawable; setColor replaces its fill with the theme colour.
            GradientDrawable drawable = (GradientDrawable) ((CouponViewHolder)holder).mLayoutRemainBg.getBackground();
            drawable.setColor(themeColor);


            ((CouponViewHolder)holder).mTitle.setText(item.getGroupCoupon().getAmount() + " " + item.getGroupCoupon().getCouponName());
            ((CouponViewHolder)holder).mTitle.setTextColor(themeColor);

            ((CouponViewHolder)holder).mDesc.setText( item.getGroupCoupon().getCouponText() );

            ((CouponViewHolder)holder).mRemain.setText(String.valueOf(item.getRemainCount()) + context.getString(R.string.coupon_ea));
            ((CouponViewHolder)holder).mRemain.setGravity(Gravity.CENTER_HORIZONTAL);

            // A limited period (exact "Y") shows from ~ thru with " 00:00" removed from each end;
            // any other value shows the unlimited text.
            if( item.getGroupCoupon().getTimeLimit().equals("Y") ) {
                ((CouponViewHolder)holder).mUseDate.setText( item.getGroupCoupon().getFromUseDate().replace(" 00:00", "") + " ~ " + item.getGroupCoupon().getThruUseDate().replace(" 00:00", ""));
            } else {
                ((CouponViewHolder)holder).mUseDate.setText( R.string.coupon_unlimit );
            }

            // Visibility is set in both branches because holders are reused across groups.
            if( item.getGroupCoupon().getShowToCustomer().equalsIgnoreCase("Y") ) {
                ((CouponViewHolder)holder).mMyself.setVisibility(View.VISIBLE);
            } else {
                ((CouponViewHolder)holder).mMyself.setVisibility(View.GONE);
            }

        }
    }

}

/*
 * Shows the coupons of the first group in a CouponGroups set as tappable rows. getItemCount reads
 * that group's coupon list, and onBindViewHolder fetches the coupon at the same position. It fills
 * price, name, description, validity, used date and badge, and wires press feedback, click and
 * long-click on the row. Clicks forward the position and the coupon's JSON to a MOML function
 * named through OnClickMethods.
 */
package com.jalnovex.contact.client.component.list.CouponList.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.common.model.Coupon;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class CouponAdapter_v1 extends BaseCouponAdapter {

    public CouponAdapter_v1(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        super(_context, uiObj, onClickMethods);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        if ( viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coupon_item_v1, parent, false);
            vh = new CouponViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // Only group 0 is read, so positions index its coupons; mData is non-null here because
        // rows are bound only when getItemCount is above 0.
        final Coupon item = mData.getGroup(0).getCoupon(position);

        if (holder instanceof CouponViewHolder) {

            // On ACTION_DOWN the row takes the selected background, and a Handler restores the
            // normal one 200 ms later; returning false lets the event still reach the click and
            // long-click listeners.
            final View.OnTouchListener itemTouch = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                        ((CouponViewHolder)holder).mLayout.setBackground( ContextCompat.getDrawable(context, R.drawable.coupon_bg_v1_sel));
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
                    // Prefixes the handler name with "function.", so a name of onTap runs
                    // function.onTap with the bound position and the coupon as JSON.
                    MOMLHelper.runFunction( uiObj, "function." + onClickMethods.onListItemClick, position, item.toJson() );
                }
            };

            final View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MOMLHelper.runFunction( uiObj, "function." + onClickMethods.onListItemLongClick, position, item.toJson() );
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            };

            ((CouponViewHolder) holder).mLayout.setOnTouchListener( itemTouch );
            ((CouponViewHolder) holder).mLayout.setOnClickListener(itemClick);
            ((CouponViewHolder) holder).mLayout.setOnLongClickListener(itemLongClick);

            ((CouponViewHolder)holder).mPrice.setText( item.getAmount() );
            ((CouponViewHolder)holder).mPrice.setTextColor( themeColor );

            ((CouponViewHolder)holder).mTitle.setText( item.getCouponName() );
            ((CouponViewHolder)holder).mDesc.setText( item.getCouponText() );

            // Only an exact, case-sensitive "Y" means a limited period, shown as from ~ thru with
            // any " 00:00" removed so just the date part remains; anything else shows the
            // unlimited text.
            if( item.getTimeLimit().equals("Y") ) {
                ((CouponViewHolder)holder).mUseDate.setText( item.getFromUseDate().replace(" 00:00", "") + " ~ " + item.getThruUseDate().replace(" 00:00", ""));
            } else {
                ((CouponViewHolder)holder).mUseDate.setText( R.string.coupon_unlimit );
            }

            // Status U in any case marks a used coupon: its last-updated stamp is passed as a
            // decimal string to be formatted as yyyy/MM/dd HH:mm, and the used overlay is shown.
            // Both branches set visibility because recycled holders keep the previous row's state.
            if( item.getStatus().equalsIgnoreCase("U") ) {
                ((CouponViewHolder)holder).mUsedDate.setText( Util.getDateFromTimestamp( Long.toString(item.getLastUpdatedStamp()), "yyyy/MM/dd HH:mm" ) );
                ((CouponViewHolder)holder).mLayoutUsed.setVisibility(View.VISIBLE);
            } else {
                ((CouponViewHolder)holder).mLayoutUsed.setVisibility(View.GONE);
            }

            // The label shows only when showToCustomer is Y in any case and is hidden otherwise,
            // so reused rows do not keep it.
            if( item.getShowToCustomer().equalsIgnoreCase("Y") ) {
                ((CouponViewHolder)holder).mMyself.setVisibility(View.VISIBLE);
            } else {
                ((CouponViewHolder)holder).mMyself.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public int getItemCount() {
        // Counts group 0's coupons to match what onBindViewHolder reads; a missing first group or
        // any other exception is printed and leaves the count at 0.
        int count = 0;
        if( mData != null ) {
            try {
                count = mData.getGroups().get(0).getCoupons().size();
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
        return count;
    }

}

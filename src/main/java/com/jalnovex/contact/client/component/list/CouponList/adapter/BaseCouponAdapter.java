/*
 * Base RecyclerView adapter for coupon lists. It holds the shared context, the MOML UI object, the
 * click-handler names, the theme colour and a CouponGroups data set that subclasses read when
 * binding. setData swaps the data and triggers a full refresh, and getItemCount here reports the
 * CouponGroups size, which is zero until data arrives. Every position reports view type 1, so
 * onCreateViewHolder always inflates coupon_item_v1 into a CouponViewHolder; binding is left to
 * subclasses.
 */
package com.jalnovex.contact.client.component.list.CouponList.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.list.common.model.CouponGroups;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class BaseCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    MOMLUIObject uiObj;
    public OnLoadMoreListener loadMoreListener;
    OnClickMethods onClickMethods;
    public CouponGroups mData;
    public int mTopMargin;
    /**
     * Colour that subclasses apply to price, title or count backgrounds when binding; it stays 0
     * until a caller assigns it.
     */
    public int themeColor;

    public BaseCouponAdapter(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        this.uiObj = uiObj;
        this.onClickMethods = onClickMethods;
        context = _context;
        mData = null;
    }

    /**
     * Caches every view a coupon row may fill, looked up once per inflated row so that binding
     * only sets text, colour and visibility.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mLayout;
        public LinearLayout mLayoutRemainBg;
        public RelativeLayout mLayoutUsed;

        public TextView mTitle;
        public TextView mDesc;
        public TextView mPrice;
        public TextView mRemain;
        public TextView mUseDate;
        public TextView mUsedDate;
        public TextView mMyself;

        public CouponViewHolder(View v) {
            super(v);
            mLayout = (LinearLayout) v.findViewById(R.id.coupon_main);
            mLayoutRemainBg = (LinearLayout) v.findViewById(R.id.layoutRemainBg);
            mLayoutUsed = (RelativeLayout) v.findViewById(R.id.coupon_used);

            mRemain = (TextView) v.findViewById(R.id.tvRemainCount);
            mPrice = (TextView) v.findViewById(R.id.tvCouponPrice);
            mTitle = (TextView) v.findViewById(R.id.tvCouponTitle);
            mDesc = (TextView) v.findViewById(R.id.tvCouponDesc);
            mUseDate = (TextView) v.findViewById(R.id.tvCouponUseDate);
            mUsedDate = (TextView) v.findViewById(R.id.tvCouponUsedDate);
            mMyself = (TextView) v.findViewById(R.id.tvCouponMyself);

        }
    }

    /**
     * Replaces the data set by reference and asks the RecyclerView to rebind all rows; passing
     * null empties the list because the item count then becomes 0.
     */
    public void setData(CouponGroups _item) {
        mData = _item;
        notifyDataSetChanged();
    }

    /**
     * Clears the current groups in place and leaves a null data set alone; no change notification
     * is sent from here.
     */
    public void removeAll() {
        if( mData != null ) {
            mData.removeAll();
        }
    }

    /**
     * A single row type is used, which is why onCreateViewHolder only has a branch for type 1.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        if( viewType == 1 ) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coupon_item_v1, parent, false);
            vh = new CouponViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

}

/*
 * RecyclerView adapter that shows a list of banner items, each inflated from one row layout whose
 * image is loaded with Picasso and drawn through RoundedTransformation. Items live in a
 * GroupBanners container that stays null until setData or addData creates it; every mutating
 * method edits that container and then sends the matching RecyclerView change notification. Taps
 * and long presses pass the row position and the item's JSON to a MOML function named in
 * OnClickMethods. Binding the last row calls loadMoreListener, so callers can append the next page
 * through addData.
 */
package com.jalnovex.contact.client.component.list.ClientRecommendStoreList.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.squareup.picasso.Picasso;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.list.common.RoundedTransformation;
import com.jalnovex.contact.client.component.list.common.model.GroupBanner;
import com.jalnovex.contact.client.component.list.common.model.GroupBanners;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import java.util.List;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class RecommendStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    MOMLUIObject uiObj;

    OnClickMethods onClickMethods;
    public GroupBanners mData;
    /**
     * Optional; when set, it is invoked from onBindViewHolder each time the last row is bound.
     */
    public OnLoadMoreListener loadMoreListener;
    /**
     * Border values passed to every new RoundedTransformation at bind time, so changes only affect
     * rows bound afterwards.
     */
    public int borderRadius;
    public int borderWidth;
    public int borderColor;
    public int mTopMargin;

    public RecommendStoreAdapter(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        this.uiObj = uiObj;
        this.onClickMethods = onClickMethods;
        context = _context;
        mData = null;
    }

    /**
     * Replaces the whole list and rebinds every row, creating the container on first use.
     */
    public void setData(List<GroupBanner> _items) {
        if (mData == null) {
            mData = new GroupBanners();
        }
        mData.setBanners(_items);
        notifyDataSetChanged();
    }

    public void addData(List<GroupBanner> _items) {
        // Read before appending so the notification covers only the new rows, for example 10
        // existing plus 5 added gives start 10 and count 5.
        int refreshStart = mData != null ? mData.getBanners().size() : 0;
        if (mData == null) {
            mData = new GroupBanners();
        }
        mData.addBanners(_items);
        notifyItemRangeInserted(refreshStart, mData.getBanners().size() - refreshStart);
    }

    /**
     * Needs mData to be non-null already. Items keep their order, so idx 2 with three items fills
     * positions 2, 3 and 4.
     */
    public void insertData(int idx, List<GroupBanner> _items) {
        int insertStartIndex = idx;
        for(int i = 0;i < _items.size();i++){
            mData.getBanners().add(insertStartIndex, _items.get(i));
            insertStartIndex++;
        }
        notifyItemRangeInserted(0, _items.size());
        // A full refresh follows the range notice, so every row is rebound.
        notifyDataSetChanged();
    }

    public void insertData(int idx, GroupBanner _item) {
        mData.getBanners().add(idx, _item);
        notifyItemRangeInserted(0, 1);
        notifyDataSetChanged();
    }

    public void editData(int idx, GroupBanner _item) {
        mData.getBanners().set(idx, _item);
        notifyItemChanged(idx);
    }

    /**
     * Rows from position onward are rebound so the positions captured by their click listeners
     * move down by one.
     */
    public void removeBannerAt(int position) {
        mData.removeBanner(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mData.getBanners().size());
    }

    public void removeAll() {
        if (mData != null) {
            mData.removeAll();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the same value as getItemCount.
     */
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists, and onCreateViewHolder builds a holder for case 1 alone.
        return  1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        switch(viewType) {
            case 1:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_recommend_stores, parent, false);
                vh = new StoreViewHolder(v);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // getItemCount returns 0 while mData is null, so no bind reaches this line without data.
        final GroupBanner item = mData.getBanner(position);

        if (holder instanceof StoreViewHolder) {
            View.OnTouchListener itemTouch = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On touch down the row is tinted and a Handler clears it after 200 ms;
                    // returning false leaves the event to the click and long-click listeners.
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:{
                            ((StoreViewHolder)holder).mLayout.setBackgroundColor(Color.parseColor("#80f4c7cd"));
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    ((StoreViewHolder)holder).mLayout.setBackgroundColor(Color.parseColor("#00000000"));
                                }
                            }, 200);

                        }
                    }
                    return false;
                }
            };

            View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The called name is "function." plus the configured name, with the position
                    // fixed at bind time and the item as JSON.
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, item.toJson());
                }
            };

            View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick, position, item.toJson());
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            };
            ((StoreViewHolder) holder).mLayout.setOnTouchListener(itemTouch);
            ((StoreViewHolder) holder).mLayout.setOnClickListener(itemClick);
            ((StoreViewHolder) holder).mLayout.setOnLongClickListener(itemLongClick);

            ImageView img = ((StoreViewHolder) holder).mDefaultimage;
            // Only a non-null, non-empty link is loaded, with "&size=ori" appended, the
            // placeholder shown until the image arrives.
            if (item.getBannerImageLink() != null && !item.getBannerImageLink().isEmpty()) {
                Picasso.with(context).load(item.getBannerImageLink() + "&size=ori").fit().centerInside().placeholder(R.drawable.recommend_store_clear_bg)
                        .transform(new RoundedTransformation(borderRadius, borderWidth, borderColor)).into(img);
            }

            // Rebinding the last row, for example after a scroll back, calls onLoadMore again.
            if (position == mData.getBanners().size() - 1) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        }
    }
    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Caches the row's container layout and image view so binding skips repeated view lookups.
     */
    public static class StoreViewHolder extends RecyclerView.ViewHolder {
        public ImageView mDefaultimage;
        public LinearLayout mLayout;
        public StoreViewHolder(View view) {
            super(view);
            mLayout = (LinearLayout) view.findViewById(R.id.client_recomment_main);
            mDefaultimage = (ImageView) view.findViewById(R.id.ivDefaultImage);
        }
    }
}

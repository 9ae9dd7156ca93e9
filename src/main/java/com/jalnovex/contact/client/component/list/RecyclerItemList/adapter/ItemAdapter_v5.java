/*
 * Binds a sectioned RecyclerView made of compact grid cells and an image-pager banner header, and
 * sends item taps to the MOML script layer. onCreateViewHolder inflates a banner or item layout.
 * Header rows bind through getBannerView and item rows through getItemView, which read bannerData
 * and mItemData held by the base adapter. getItemView sets the title, thumbnail, prices and
 * sticker, and wires touch, click and long-click listeners that call script functions named in
 * onClickMethods. The public rowCount changes the price layout and is read on every bind. After
 * each item bind, the measured cell size is folded into the shared cellWidth and cellHeight
 * maxima.
 */
package com.jalnovex.contact.client.component.list.RecyclerItemList.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.RecyclerItemList.model.Item;
import com.jalnovex.contact.client.component.list.common.ImageViewPagerAdapter;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class ItemAdapter_v5 extends BaseItemAdapter {

    /**
     * Column count set by the caller. Above 2, cells blank the struck price and shrink the
     * discount text, while the default of 2 keeps both prices. Only cells bound after a change
     * pick it up.
     */
    public int rowCount = 2;
    /**
     * Holds the views of one item cell, looked up once per inflated view so that recycled holders
     * skip repeated findViewById calls.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mItemLayout;
        public RelativeLayout mItemLayout_bg;
        public RelativeLayout mConcernLayout;
        public ImageView mConcern;
        public TextView mTitle;
        public TextView mPrice;
        public TextView mPriceDiscount;
        public ImageView mDefaultimage;
        public TextView mSticker;
        public TextView mCategory;

        public ItemViewHolder(View view) {
            super(view);
            mItemLayout = (RelativeLayout) view.findViewById(R.id.item_main);
            mItemLayout_bg = (RelativeLayout) view.findViewById(R.id.item_main_bg);
            mTitle = (TextView) view.findViewById(R.id.tvTitle);
            mPrice = (TextView) view.findViewById(R.id.tvPrice);
            mPriceDiscount = (TextView) view.findViewById(R.id.tvPriceDiscount);
            mDefaultimage = (ImageView) view.findViewById(R.id.ivDefaultImage);
            mSticker = (TextView) view.findViewById(R.id.tvSticker);
        }
    }

    /**
     * Hands the context, the script-running MOML UI object and the click-method names to the base
     * adapter.
     */
    public ItemAdapter_v5(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        super(_context, uiObj, onClickMethods);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;
        View v = null;
        switch (viewType) {
            case VIEW_TYPE_BANNER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item_main_banner_v4, parent, false);
                // The banner uses ItemAdapter_v1's holder class with the v4 banner layout,
                // matching the casts in getBannerView.
                vh = new ItemAdapter_v1.BannerViewHolder(v);
                break;
            case VIEW_TYPE_ITEM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item_main_v5, parent, false);
                vh = new ItemViewHolder(v);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {
        // Banner holders get only the super call here; their content is filled through
        // onBindHeaderViewHolder.
        super.onBindViewHolder(holder, section, relativePosition, absolutePosition);
        if (holder instanceof ItemViewHolder) {
            // relativePosition indexes mItemData's item list and is the position passed to the
            // click scripts.
            getItemView(holder, relativePosition);
            // Posting waits for layout so that getWidth and getHeight are real. The maxima only
            // grow: cells of 170x260 and then 160x280 leave 170 and 280.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    int _cellWidth = holder.itemView.getWidth();
                    int _cellHeight = holder.itemView.getHeight();
                    if (cellHeight < _cellHeight) {
                        cellHeight = _cellHeight;
                    }
                    if (cellWidth < _cellWidth) {
                        cellWidth = _cellWidth;
                    }
                Log.d("D/MOML", "cell Size::::::::::::: " + cellWidth + "," + cellHeight);
                }
            });

        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        // The holder must be an ItemAdapter_v1.BannerViewHolder, or the casts in getBannerView
        // throw ClassCastException.
        getBannerView(holder);
    }

    /**
     * With banner data, the pager and indicator are shown and a new ImageViewPagerAdapter is
     * filled on every bind. Without it, both are set to GONE.
     */
    private void getBannerView(RecyclerView.ViewHolder holder) {
        if (bannerData != null) {
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager.setVisibility(View.VISIBLE);
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageIndicator.setVisibility(View.VISIBLE);
            ImageViewPagerAdapter ivp = new ImageViewPagerAdapter(context, uiObj, onClickMethods);
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager.setAdapter(ivp);
            ivp.setData(bannerData.getJsonString(), bannerData.getImages());
            // The indicator is attached only after the pager has its adapter and data.
            ivp.notifyDataSetChanged();
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageIndicator.setViewPager(((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager);
        } else {
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager.setVisibility(View.GONE);
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageIndicator.setVisibility(View.GONE);
        }
    }
    private void getItemView(final RecyclerView.ViewHolder holder, final int position) {

        // Throws IndexOutOfBoundsException when position exceeds the item list.
        final Item item = mItemData.getItems().get(position);

        // On ACTION_DOWN the row flashes selectedColor and returns to bgColor after 200 ms.
        // Returning false lets the click and long-click listeners still receive the gesture.
        View.OnTouchListener itemTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    ((ItemViewHolder)holder).mItemLayout.setBackgroundColor(Color.parseColor(selectedColor));
                    Handler handler= new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ItemViewHolder)holder).mItemLayout.setBackgroundColor(Color.parseColor(bgColor)); //background
                        }
                    }, 200);
                }
                return false;
            }
        };

        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs "function." plus the configured method name, with the position, the item id
                // and the item's JSON.
                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, item.getItemId(), item.toJson());
            }
        };
        View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick, position, item.getItemId(), item.toJson());
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        };

        ((ItemViewHolder)holder).mItemLayout.setOnTouchListener(itemTouch);
        ((ItemViewHolder)holder).mItemLayout.setOnClickListener(itemClick);
        ((ItemViewHolder)holder).mItemLayout.setOnLongClickListener(itemLongClick);


        ((ItemViewHolder)holder).mTitle.setText(Util.decodeUrlQuery(item.getTitle()));

        // The thumbnail URL is defaultImage, then imageSize, then "&tnail=y", loaded into 300x300
        // bounds with centerInside.
        if (item.getDefaultImage() != null && !(item.getDefaultImage().isEmpty())) {
            Picasso.with(context)
                .load(item.getDefaultImage() + imageSize + "&tnail=y")
                .resize(300,300)
                .centerInside()
                .placeholder(R.drawable.clear_bg)
                .into(((ItemViewHolder)holder).mDefaultimage);
        } else {
            // Cancelling keeps a pending load for the holder's previous item from landing in this
            // recycled cell.
            Picasso.with(context).cancelRequest(((ItemViewHolder)holder).mDefaultimage);
            ((ItemViewHolder)holder).mDefaultimage.setImageBitmap(null);
        }
        // The price views and the sticker are hidden only when both prices are null. Empty strings
        // count as present and leave the views visible, so an item with no price fields never
        // shows a sticker.
        if(item.getPriceDiscount() == null &&
                item.getPrice()==null){
            ((ItemViewHolder)holder).mSticker.setVisibility(View.GONE);
            ((ItemViewHolder)holder).mPrice.setVisibility(View.GONE);
            ((ItemViewHolder)holder).mPriceDiscount.setVisibility(View.GONE);


        }else {
            ((ItemViewHolder)holder).mSticker.setVisibility(View.VISIBLE);
            ((ItemViewHolder)holder).mPrice.setVisibility(View.VISIBLE);
            ((ItemViewHolder)holder).mPriceDiscount.setVisibility(View.VISIBLE);
            ((ItemViewHolder)holder).mPriceDiscount.setText(Util.decodeUrlQuery(item.getPriceDiscount()));
            // With no discount, the discount field shows the regular price instead.
            if(item.getPriceDiscount() == null || item.getPriceDiscount().isEmpty()) {
                ((ItemViewHolder)holder).mPriceDiscount.setText(Util.decodeUrlQuery(item.getPrice()));
            }

            // The price is struck through only when both prices are non-empty. For example,
            // discount "9000" and price "12000" show "9000" and a struck "12000".
            if(item.getPriceDiscount() == null || item.getPrice() == null || item.getPriceDiscount().isEmpty() || item.getPrice().isEmpty()) {
                ((ItemViewHolder)holder).mPrice.setText("");
            } else {
                ((ItemViewHolder)holder).mPrice.setPaintFlags(((ItemViewHolder)holder).mPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ((ItemViewHolder)holder).mPrice.setText(Util.decodeUrlQuery(item.getPrice()));
            }
            // With more than two columns, for example rowCount 3, the struck price is cleared even
            // if it was set above, and the discount text is set to 11dp.
            if (rowCount > 2) {
                ((ItemViewHolder)holder).mPrice.setText("");
                ((ItemViewHolder)holder).mPriceDiscount.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
            }

            // The sticker text comes from the script with the sticker value escaped for the
            // single-quoted literal. It has no padding or background color here.
            if(item.getSticker() != null && !(item.getSticker().isEmpty())) {
                ((ItemViewHolder)holder).mSticker.setVisibility(View.VISIBLE);
                ((ItemViewHolder)holder).mSticker.setText(Util.decodeUrlQuery(uiObj.runScript("string.encode(function.root.getStickerString('" + escapeScriptString(item.getSticker()) + "'), 'urlQuery')")));
            } else {
                ((ItemViewHolder)holder).mSticker.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Backslashes go first so that the backslash added before a quote is not doubled again. For
     * example, it's becomes it\'s and a\b becomes a\\b.
     */
    private static String escapeScriptString(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}

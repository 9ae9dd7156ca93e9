/*
 * Binds a sectioned RecyclerView made of product cells and an image-pager banner header, and sends
 * item and wish taps to the MOML script layer. onCreateViewHolder inflates either a banner or an
 * item layout. onBindViewHolder and onBindHeaderViewHolder then pass each holder to getBannerView
 * or getItemView, which read bannerData and mItemData held by the base adapter. getItemView fills
 * the texts, prices, wish icon, image and sticker, and wires touch, click, long-click and wish
 * listeners that call script functions named in onClickMethods. After each item bind, the laid-out
 * cell size is folded into the shared cellWidth and cellHeight maxima.
 */
package com.jalnovex.contact.client.component.list.RecyclerItemList.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class ItemAdapter_v4 extends BaseItemAdapter {

    /**
     * Holds the views of one item cell. They are looked up once per inflated view, so rebinding a
     * recycled holder does not repeat the findViewById calls.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mItemLayout;
        public RelativeLayout mConcernLayout;
        public ImageView mConcern;
        public TextView mTitle;
        public TextView mDesc;
        public TextView mPrice;
        public TextView mPriceDiscount;
        public ImageView mDefaultimage;
        public TextView mRestCount;
        public TextView mSticker;
        public TextView mCategory;

        public ItemViewHolder(View view) {
            super(view);
            mItemLayout = (RelativeLayout) view.findViewById(R.id.item_main);
            mConcernLayout = (RelativeLayout)view.findViewById(R.id.ivConcernLayout);
            mConcern = (ImageView) view.findViewById(R.id.ivConcern);
            mTitle = (TextView) view.findViewById(R.id.tvTitle);
            mDesc = (TextView) view.findViewById(R.id.tvDesc);
            mPrice = (TextView) view.findViewById(R.id.tvPrice);
            mPriceDiscount = (TextView) view.findViewById(R.id.tvPriceDiscount);
            mDefaultimage = (ImageView) view.findViewById(R.id.ivDefaultImage);
            mSticker = (TextView) view.findViewById(R.id.tvSticker);
            mCategory = (TextView) view.findViewById(R.id.tvCategory);
        }

    }

    /**
     * Hands the context, the MOML UI object that runs scripts and the click-method names to the
     * base adapter, which keeps them for later binds.
     */
    public ItemAdapter_v4(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        super(_context, uiObj, onClickMethods);
    }

    /**
     * VIEW_TYPE_BANNER builds a banner holder shared with ItemAdapter_v1, and VIEW_TYPE_ITEM builds
     * an item cell. Any other type yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;
        View v = null;
        switch (viewType) {
            case VIEW_TYPE_BANNER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item_main_banner_v4, parent, false);
                // The banner reuses ItemAdapter_v1's holder class with this adapter's own v4
                // banner layout, so getBannerView can cast to that type.
                vh = new ItemAdapter_v1.BannerViewHolder(v);
                break;
        case VIEW_TYPE_ITEM:
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item_main_v4, parent, false);
            vh = new ItemViewHolder(v);
            break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {
        // The base binding runs before the type-specific binding below.
        super.onBindViewHolder(holder, section, relativePosition, absolutePosition);
        if (holder instanceof ItemViewHolder) {
            // relativePosition, not absolutePosition, is both the index into mItemData's item list
            // and the position passed to the click scripts.
            getItemView(holder, relativePosition);
            // Posting defers the read until after the pending layout pass, when getWidth and
            // getHeight hold real sizes instead of 0 for a freshly bound view. The result is a
            // running maximum: cells of 340x480 and then 320x500 leave cellWidth 340 and
            // cellHeight 500.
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
        } else if (holder instanceof ItemAdapter_v1.BannerViewHolder) {
            getBannerView(holder);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        // Header rows reuse the banner binding, so the holder must be an
        // ItemAdapter_v1.BannerViewHolder or the casts in getBannerView throw ClassCastException.
        getBannerView(holder);
    }

    /**
     * With banner data, the pager and indicator are shown and a new ImageViewPagerAdapter is built
     * on every bind. Without it, both are set to GONE so the header takes no space.
     */
    private void getBannerView(RecyclerView.ViewHolder holder) {
        if (bannerData != null) {
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager.setVisibility(View.VISIBLE);
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageIndicator.setVisibility(View.VISIBLE);
            ImageViewPagerAdapter ivp = new ImageViewPagerAdapter(context, uiObj, onClickMethods);
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager.setAdapter(ivp);
            ivp.setData(bannerData.getJsonString(), bannerData.getImages());
            // The indicator is attached only after the pager has its adapter and data, so it reads
            // the filled page set.
            ivp.notifyDataSetChanged();
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageIndicator.setViewPager(((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager);
        } else {
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager.setVisibility(View.GONE);
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageIndicator.setVisibility(View.GONE);
        }
    }
    private void getItemView(final RecyclerView.ViewHolder holder, final int position) {

        // Throws IndexOutOfBoundsException if position lies past the end of the item list.
        final Item item = mItemData.getItems().get(position);

        // Gives a short press highlight. On ACTION_DOWN the row takes selectedColor, and 200 ms
        // later it goes back to fully transparent. Returning false leaves the event unconsumed, so
        // the click and long-click listeners still fire.
        View.OnTouchListener itemTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    ((ItemViewHolder)holder).mItemLayout.setBackgroundColor(Color.parseColor(selectedColor));
                    // Handler() binds to the calling thread's looper. Touch events arrive on the
                    // main thread, so the reset also runs there.
                    Handler handler= new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ItemViewHolder)holder).mItemLayout.setBackgroundColor(Color.parseColor("#00000000")); //background
                        }
                    }, 200);
                }
                return false;
            }
        };

        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the script function named by onClickMethods with "function." prefixed,
                // passing the position, the item id and the item as JSON. For example, a name of
                // "openItem" runs "function.openItem".
                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, item.getItemId(), item.toJson());
            }
        };
        View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick, position, item.getItemId(), item.toJson());
                // Returning true consumes the long press, so the ordinary click does not also fire
                // on release.
                return true;
            }
        };

        ((ItemViewHolder)holder).mItemLayout.setOnTouchListener(itemTouch);
        ((ItemViewHolder)holder).mItemLayout.setOnClickListener(itemClick);
        ((ItemViewHolder)holder).mItemLayout.setOnLongClickListener(itemLongClick);

        // Any non-empty concern sequence id marks the item as wished. Both null and "" show the
        // off icon.
        if (item.getConcernItemSeqId() != null && !(item.getConcernItemSeqId().isEmpty())) {
            ((ItemViewHolder) holder).mConcern.setImageResource(R.drawable.list_wish_on);
        } else {
            ((ItemViewHolder) holder).mConcern.setImageResource(R.drawable.list_wish_off);
        }

        View.OnClickListener concernClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null sequence id is sent as "". The icon and its surrounding layout share this
                // listener, so a tap on either target triggers it.
                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onConcern, position, item.getItemId(), item.getConcernItemSeqId() == null ? "" : item.getConcernItemSeqId());
            }
        };

        ((ItemViewHolder) holder).mConcern.setOnClickListener(concernClick);
        ((ItemViewHolder) holder).mConcernLayout.setOnClickListener(concernClick);


        ((ItemViewHolder)holder).mCategory.setText(Util.decodeUrlQuery(item.getCategory()));
        ((ItemViewHolder)holder).mTitle.setText(Util.decodeUrlQuery(item.getTitle()));
        ((ItemViewHolder)holder).mDesc.setText(Util.decodeUrlQuery(item.getSubtitle()));
        ((ItemViewHolder)holder).mPriceDiscount.setText(Util.decodeUrlQuery(item.getPriceDiscount()));

        // When there is no discount, the discount field shows the regular price in its place.
        if(item.getPriceDiscount() == null || item.getPriceDiscount().isEmpty()) {
            ((ItemViewHolder)holder).mPriceDiscount.setText(Util.decodeUrlQuery(item.getPrice()));
        }
        // The regular price is struck through only when both prices are non-empty. For example,
        // discount "9000" and price "12000" show "9000" and a struck "12000"; otherwise it is blank.
        if(item.getPriceDiscount() == null || item.getPrice() == null || item.getPriceDiscount().isEmpty() || item.getPrice().isEmpty()) {
            ((ItemViewHolder)holder).mPrice.setText("");
        } else {
            ((ItemViewHolder)holder).mPrice.setPaintFlags(((ItemViewHolder)holder).mPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ((ItemViewHolder)holder).mPrice.setText(Util.decodeUrlQuery(item.getPrice()));
        }

        // The image URL is defaultImage with imageSize appended as is. centerInside within
        // 1024x1024 bounds keeps the whole image visible, and the placeholder shows while it
        // loads.
        if (item.getDefaultImage() != null && !(item.getDefaultImage().isEmpty())) {
            Picasso.with(context)
                .load(item.getDefaultImage() + imageSize)
                .resize(1024,1024)
                .placeholder(R.drawable.clear_bg)
                .centerInside()
                .into(((ItemViewHolder)holder).mDefaultimage);
        } else {
            // Cancelling matters for recycled holders. Otherwise, a load started for an earlier
            // item could finish later and put that item's picture into this cell.
            Picasso.with(context).cancelRequest(((ItemViewHolder)holder).mDefaultimage);
            ((ItemViewHolder)holder).mDefaultimage.setImageBitmap(null);
        }

        if(item.getSticker() != null && !(item.getSticker().isEmpty())) {
            // Any failure inside is swallowed, such as a color Color.parseColor rejects. The
            // sticker then stays visible with whatever was set before.
            try {
                ((ItemViewHolder)holder).mSticker.setVisibility(View.VISIBLE);
                // The sticker is escaped before it is spliced into the single-quoted literals of
                // both runScript calls. The script's urlQuery-encoded text is decoded here and
                // padded with three spaces on each side.
                String sticker = escapeScriptString(item.getSticker());
                ((ItemViewHolder)holder).mSticker.setText("   " + Util.decodeUrlQuery(uiObj.runScript("string.encode(function.root.getStickerString('" + sticker + "'), 'urlQuery')")) + "   ");
                ((ItemViewHolder)holder).mSticker.setBackgroundColor(Color.parseColor(uiObj.runScript("function.root.getStickerStringColor('" + sticker + "')")));
            } catch (Exception e) {

            }
        } else {
            ((ItemViewHolder)holder).mSticker.setVisibility(View.GONE);
        }
    }

    /**
     * Backslashes are escaped first; otherwise the backslash added before a quote would itself be
     * doubled. For example, it's becomes it\'s, a\b becomes a\\b, and a newline becomes the two
     * characters \n.
     */
    private static String escapeScriptString(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}

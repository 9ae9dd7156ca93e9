/*
 * Binds a sectioned, collapsible product list for a MOML screen. Section 0's header is an image
 * banner, and later sections get a category header followed by that category's items; when
 * category data is null or empty, a flat item list is used instead. onCreateViewHolder picks a
 * layout and holder for each view type, and the bind methods fill it from the banner, category or
 * item data held by the base adapter. Item rows and image cells share a brief touch highlight and
 * pass clicks and long clicks to script functions named in onClickMethods. Header clicks flip a
 * category's visible flag and announce the rows being inserted or removed.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.RecyclerItemList.model.Category;
import com.jalnovex.contact.client.component.list.RecyclerItemList.model.Item;
import com.jalnovex.contact.client.component.list.common.ImageViewPagerAdapter;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

/**
 * Reuses the banner holder of ItemAdapter_v1 and the image-item holder of ItemAdapter_v3, and
 * declares its own item and header holders at the end.
 */
public class ItemAdapter_v6  extends BaseItemAdapter {

    /**
     * Public so the owner can change it. At the default of 2, prices render in full; above 2,
     * getItemView blanks the original price and shrinks the shown price to 11dip.
     */
    public int rowCount = 2;
    public ItemAdapter_v6(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        super(_context, uiObj, onClickMethods);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // A view type matching none of the four branches below leaves this null, and null is what
        // gets returned.
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_BANNER) { // banner
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_item_main_banner_v4, parent, false);
            vh  = new ItemAdapter_v1.BannerViewHolder(v);
        } else if (viewType == VIEW_TYPE_HEADER) { // category
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_header_v1, parent, false);
            vh = new HeaderViewHolder(v);
        } else if (viewType == VIEW_TYPE_IMAGE_ITEM) { // image item
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_item_main_v3, parent, false);
            vh = new ItemAdapter_v3.ItemViewHolder(v);
        } else if (viewType == VIEW_TYPE_ITEM) { // item
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_item_main_v6, parent, false);
            vh = new ItemViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {
        // The base bind runs first, then the holder-specific binding below. Plain item rows go to
        // getItemView and image cells go to getImageItemView.
        super.onBindViewHolder(holder, section, relativePosition, absolutePosition);
        if(holder instanceof ItemViewHolder || holder instanceof ItemAdapter_v3.ItemViewHolder) {
            if (holder instanceof ItemViewHolder) {
                getItemView(holder, section, relativePosition, absolutePosition);
            }
            if (holder instanceof ItemAdapter_v3.ItemViewHolder) {
                getImageItemView(holder, section, relativePosition, absolutePosition);
            }
            // Posting defers the reading until after layout. A freshly inflated view reports zero
            // width and height before its first layout pass.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    int _cellWidth = holder.itemView.getWidth();
                    int _cellHeight = holder.itemView.getHeight();
                    // cellWidth and cellHeight only ever grow, keeping the largest size seen
                    // across bound cells. For example, cells of 320x400 and then 300x420 leave
                    // 320,420.
                    if(cellHeight < _cellHeight) {
                        cellHeight = _cellHeight;
                    }
                    if(cellWidth < _cellWidth) {
                        cellWidth = _cellWidth;
                    }
                    Log.d("D/MOML", "cell Size::::::::::::: " + cellWidth + "," + cellHeight);
                }
            });
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        // Section 0's header is always the banner. Every other section's header is a category
        // header, which is skipped when no category data is present.
        if(section == 0 ){
            getBannerView(holder);
        } else {
            if (mCategoryData != null){
                getCategoryView(holder, section, position);
            }
        }
    }

    private void getBannerView(RecyclerView.ViewHolder holder){
        if(bannerData != null){
            ((ItemAdapter_v1.BannerViewHolder)holder).mImageViewPager. setVisibility(View.VISIBLE);
            ((ItemAdapter_v1.BannerViewHolder)holder).mImageIndicator.setVisibility(View.VISIBLE);

            // A new pager adapter is built on every bind, so a recycled holder gets no pages from
            // an earlier bind. The indicator is attached last, after the adapter has received its
            // data.
            ImageViewPagerAdapter ivp = new ImageViewPagerAdapter(context, uiObj, onClickMethods);
            ((ItemAdapter_v1.BannerViewHolder)holder).mImageViewPager.setAdapter(ivp);
            ivp.setData(bannerData.getJsonString(), bannerData.getImages());
            ivp.notifyDataSetChanged();
            ((ItemAdapter_v1.BannerViewHolder)holder).mImageIndicator.setViewPager(((ItemAdapter_v1.BannerViewHolder)holder).mImageViewPager);
        }else{
            ((ItemAdapter_v1.BannerViewHolder)holder).mImageViewPager. setVisibility(View.GONE);
            ((ItemAdapter_v1.BannerViewHolder)holder).mImageIndicator.setVisibility(View.GONE);
        }
    }

    private void getCategoryView(final RecyclerView.ViewHolder holder, int section, final int position){
        // Section 1 maps to the first category but shows no title or arrow, and no click listener
        // is set for it here, so it offers no collapse control.
        if (section == 1) {
            ((HeaderViewHolder)holder).mTitle.setVisibility(View.GONE);
            ((HeaderViewHolder) holder).mArrow.setVisibility(View.GONE);
        } else {
            ((HeaderViewHolder)holder).mTitle.setVisibility(View.VISIBLE);
            ((HeaderViewHolder)holder).mArrow.setVisibility(View.VISIBLE);

            // Sections are offset by one because section 0 is the banner, so section 2 reads
            // category index 1.
            final Category category = mCategoryData.getCategory(section - 1);
            ((HeaderViewHolder)holder).mTitle.setText(category.getCategory());
            ((HeaderViewHolder)holder).mCategoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A category with no items ignores clicks, so an empty range is never
                    // announced.
                    if(category.getItemSize() != 0){
                        if (category.visible) {
                            category.visible = false;
                            // The view animation only draws the turn. setRotation sets where the
                            // arrow rests once it ends, 180 degrees when collapsed and 0 when
                            // expanded.
                            Animation rotation = AnimationUtils.loadAnimation(context, R.anim.toptobottom);
                            ((HeaderViewHolder)holder).mArrow.startAnimation(rotation);
                            ((HeaderViewHolder) holder).mArrow.setRotation(180);
                            // The items sit directly after the header, so the range starts at the
                            // header's adapter position + 1. For example, a header at 5 with 4
                            // items announces positions 6 to 9 as removed.
                            notifyItemRangeRemoved(holder.getAdapterPosition() + 1, category.getItemSize());
                        } else {
                            category.visible = true;
                            Animation rotation = AnimationUtils.loadAnimation(context, R.anim.bottomtotop);
                            ((HeaderViewHolder)holder).mArrow.startAnimation(rotation);
                            ((HeaderViewHolder) holder).mArrow.setRotation(0);
                            // Expanding announces the same range as inserted, again starting just
                            // after the header's current adapter position.
                            notifyItemRangeInserted(holder.getAdapterPosition() + 1, category.getItemSize());
                        }
                    }
                }
            });
        }
    }

    private void getItemView(final RecyclerView.ViewHolder holder, int section, final int position, int absolutePosition){
        // Starts as an empty Item. That empty Item is what gets rendered when category data exists
        // but section is 0, since neither branch below replaces it then.
        Item item = new Item();
        // The else branch below runs whenever category data is null or empty, so mItemData must be
        // set in that case.
        if(mCategoryData != null || mItemData != null){
            if (mCategoryData != null && mCategoryData.size() > 0) {
                if (section > 0) {
                    // position is section-relative, so it indexes within this category's own
                    // items.
                    final Item rowItem = mCategoryData.getCategory(section - 1).getItem(position);
                    item = rowItem;

                    View.OnTouchListener itemTouch = new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Only ACTION_DOWN is handled. The row turns selectedColor, and a
                            // Handler switches it back to bgColor 200 ms later, whether or not the
                            // press completes.
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                // Briefly highlight the touched item.
                                ((ItemViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor(selectedColor));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ItemViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor(bgColor));
                                    }
                                }, 200);
                            }
                            // Returning false leaves the touch unconsumed, so the click and
                            // long-click listeners set below still fire.
                            return false;
                        }
                    };
                    View.OnClickListener itemClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The called function's name is "function." plus the configured click
                            // name. It receives the section-relative position, the item id and the
                            // item as JSON.
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, rowItem.getItemId(), rowItem.toJson());
                        }
                    };
                    View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick, position, rowItem.getItemId(), rowItem.toJson());
                            // Returning true consumes the long press, so a normal click does not
                            // also fire for the same press.
                            return true;
                        }
                    };
                    ((ItemViewHolder) holder).mItemLayout.setOnTouchListener(itemTouch);
                    ((ItemViewHolder) holder).mItemLayout.setOnClickListener(itemClick);
                    ((ItemViewHolder) holder).mItemLayout.setOnLongClickListener(itemLongClick);
                }
            } else {
                // Without categories, position indexes the flat item list directly. The highlight,
                // click and long-click wiring below mirrors the category branch.
                final Item rowItem = mItemData.getItem(position);
                item = rowItem;

                View.OnTouchListener itemTouch = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Briefly highlight the touched item.
                            ((ItemViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor(selectedColor));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((ItemViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor(bgColor));
                                }
                            }, 200);
                        }
                        return false;
                    }
                };
                View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, rowItem.getItemId(), rowItem.toJson());
                    }
                };
                View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick, position, rowItem.getItemId(), rowItem.toJson());
                        return true;
                    }
                };
                ((ItemViewHolder) holder).mItemLayout.setOnTouchListener(itemTouch);
                ((ItemViewHolder) holder).mItemLayout.setOnClickListener(itemClick);
                ((ItemViewHolder) holder).mItemLayout.setOnLongClickListener(itemLongClick);
            }

            ((ItemViewHolder) holder).mTitle.setText(Util.decodeUrlQuery(item.getTitle()));
            // When neither price is set, the sticker and original price are hidden and the
            // shown-price field displays the dash instead.
            if (item.getPriceDiscount() == null && item.getPrice() == null) { // item price가 없을때
                ((ItemViewHolder) holder).mSticker.setVisibility(View.GONE);    ((ItemViewHolder) holder).mPrice.setVisibility(View.GONE);
                ((ItemViewHolder) holder).mPriceDiscount.setText("-");
            } else {
                ((ItemViewHolder) holder).mSticker.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mPrice.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mPriceDiscount.setVisibility(View.VISIBLE);

                ((ItemViewHolder) holder).mPriceDiscount.setText(Util.decodeUrlQuery(item.getPriceDiscount()));
                // A missing or empty discount falls back to the plain price, so the shown-price
                // field displays whichever price exists.
                if (item.getPriceDiscount() == null || item.getPriceDiscount().isEmpty()) {
                    ((ItemViewHolder) holder).mPriceDiscount.setText(Util.decodeUrlQuery(item.getPrice()));
                }
                // The original price is struck through only when both prices are non-empty. Price
                // 10000 with discount 8000 shows 8000 beside a crossed-out 10000. An empty
                // discount shows 10000 once and blanks this field.
                if (item.getPriceDiscount() == null || item.getPrice() == null || item.getPriceDiscount().isEmpty() || item.getPrice().isEmpty()) {
                    ((ItemViewHolder) holder).mPrice.setText("");
                } else {
                    ((ItemViewHolder) holder).mPrice.setPaintFlags(((ItemViewHolder) holder).mPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    ((ItemViewHolder) holder).mPrice.setText(Util.decodeUrlQuery(item.getPrice()));
                }

                // This runs after the price fields are filled, so it overrides them: the original
                // price is blanked and the shown price shrinks to 11dip.
                if(rowCount > 2){
                    ((ItemViewHolder) holder).mPrice.setText("");
                    ((ItemViewHolder) holder).mPriceDiscount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                }

                // The sticker key is escaped so it can sit inside a single-quoted script literal.
                // The root script maps the key to display text, URL-encodes that text inside the
                // script, and it is decoded here before display.
                if (item.getSticker() != null && !item.getSticker().isEmpty()) {
                    ((ItemViewHolder) holder).mSticker.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).mSticker.setText(Util.decodeUrlQuery(uiObj.runScript("string.encode(function.root.getStickerString('" + Util.encodeFunctionScriptString(item.getSticker()) + "'), 'urlQuery')")));
                } else {
                    ((ItemViewHolder) holder).mSticker.setVisibility(View.GONE);
                }
            }
        }
    }

    private void getImageItemView(final RecyclerView.ViewHolder holder, int section, final int position, int absolutePosition){
        // This needs category data and section >= 1, because it indexes categories by section - 1
        // without a null check.
        final Item item = mCategoryData.getCategory(section - 1).getItem(position);

        View.OnTouchListener itemTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Briefly highlight the touched item.
                    ((ItemAdapter_v3.ItemViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor(selectedColor));
                    // Unlike item rows, the highlight reverts to fully transparent instead of
                    // bgColor.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ItemAdapter_v3.ItemViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor("#00000000"));
                        }
                    }, 200);
                }
                return false;
            }
        };
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, item.getItemId(), item.toJson());
            }
        };
        View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick, position, item.getItemId(), item.toJson());
                return true;
            }
        };
        ((ItemAdapter_v3.ItemViewHolder) holder).mItemLayout.setOnTouchListener(itemTouch);
        ((ItemAdapter_v3.ItemViewHolder) holder).mItemLayout.setOnClickListener(itemClick);
        ((ItemAdapter_v3.ItemViewHolder) holder).mItemLayout.setOnLongClickListener(itemLongClick);

        ((ItemAdapter_v3.ItemViewHolder) holder).mConcern.setVisibility(View.GONE);
        ((ItemAdapter_v3.ItemViewHolder) holder).mConcernLayout.setVisibility(View.GONE);

        ((ItemAdapter_v3.ItemViewHolder) holder).mTitle.setText(Util.decodeUrlQuery(item.getTitle()));

        ((ItemAdapter_v3.ItemViewHolder) holder).mPriceDiscount.setText(Util.decodeUrlQuery(item.getPriceDiscount()));
        // Same fallback as in getItemView: a missing or empty discount shows the plain price
        // instead.
        if (item.getPriceDiscount() == null || item.getPriceDiscount().isEmpty()) {
            ((ItemAdapter_v3.ItemViewHolder) holder).mPriceDiscount.setText(Util.decodeUrlQuery(item.getPrice()));
        }

        // Same strike-through rule as getItemView: both prices must be non-empty, otherwise the
        // original price field is blanked.
        if (item.getPriceDiscount() == null || item.getPrice() == null || item.getPriceDiscount().isEmpty() || item.getPrice().isEmpty()) {
            ((ItemAdapter_v3.ItemViewHolder) holder).mPrice.setText("");
        } else {
            ((ItemAdapter_v3.ItemViewHolder) holder).mPrice.setPaintFlags(((ItemAdapter_v3.ItemViewHolder) holder).mPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ((ItemAdapter_v3.ItemViewHolder) holder).mPrice.setText(Util.decodeUrlQuery(item.getPrice()));
        }
        // The image URL is the default image with imageSize and a thumbnail flag appended. The
        // result is fitted inside 300x300 without cropping, and a clear placeholder shows while it
        // loads.
        if(item.getDefaultImage() != null && !item.getDefaultImage().isEmpty()){
            Picasso.with(context)
                    .load(item.getDefaultImage() + imageSize + "&tnail=y")
                    .resize(300, 300)
                    .centerInside()
                    .placeholder(R.drawable.clear_bg)
                    .into(((ItemAdapter_v3.ItemViewHolder) holder).mDefaultimage);
        } else {
            // Cancelling stops a load started for an earlier item on this recycled holder from
            // filling the view after it has been cleared.
            Picasso.with(context).cancelRequest(((ItemAdapter_v3.ItemViewHolder) holder).mDefaultimage);
            ((ItemAdapter_v3.ItemViewHolder) holder).mDefaultimage.setImageBitmap(null);
        }

        // Three spaces pad each side of the sticker text to widen its coloured label.
        if (item.getSticker() != null && !item.getSticker().isEmpty()) {
            ((ItemAdapter_v3.ItemViewHolder) holder).mSticker.setVisibility(View.VISIBLE);
            ((ItemAdapter_v3.ItemViewHolder) holder).mSticker.setText("   " + Util.decodeUrlQuery(uiObj.runScript("string.encode(function.root.getStickerString('" + Util.encodeFunctionScriptString(item.getSticker()) + "'), 'urlQuery')")) + "   ");
            // The label colour comes from a second script call. Any parse failure, such as an
            // empty colour string, leaves the current background unchanged.
            try {
                ((ItemAdapter_v3.ItemViewHolder) holder).mSticker.setBackgroundColor(Color.parseColor(uiObj.runScript("function.root.getStickerStringColor('"+ Util.encodeFunctionScriptString(item.getSticker()) + "')")));
            } catch (Exception e) {
                // an empty or invalid colour leaves the sticker's background as it is
            }
        } else {
            ((ItemAdapter_v3.ItemViewHolder) holder).mSticker.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getRowSpan(int fullSpanSize, int section, int relativePosition, int absolutePosition) {
        // Rows in section 1 take a single span each, so they lay out as grid cells. Every other
        // section's rows fill the full span.
        return section == 1 ? 1 : fullSpanSize;
    }

    /**
     * Only the fields assigned in the constructor are looked up. mCategory, mConcern and
     * mConcernLayout are never assigned here, so they stay null for this holder.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mItemLayout;
        public RelativeLayout mItemLayout_bg;
        public TextView mTitle;
        public TextView mPrice;
        public TextView mPriceDiscount;
        public ImageView mDefaultimage;
        public TextView mSticker;
        public TextView mCategory;

        public ImageView mConcern;
        public RelativeLayout mConcernLayout;

        public ItemViewHolder(View view) {
            super(view);

            mItemLayout = view.findViewById(R.id.item_main);
            mItemLayout_bg = view.findViewById(R.id.item_main_bg);

            mTitle = view.findViewById(R.id.tvTitle);
            mPrice = view.findViewById(R.id.tvPrice);
            mPriceDiscount = view.findViewById(R.id.tvPriceDiscount);
            mDefaultimage = view.findViewById(R.id.ivDefaultImage);
            mSticker = view.findViewById(R.id.tvSticker);
        }
    }

    /**
     * Holds a category header: the clickable layout, the title, and the arrow that rotates on
     * collapse and expand.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mCategoryLayout;
        public TextView mTitle;
        public ImageView mArrow;

        public HeaderViewHolder(View view) {
            super(view);
            mCategoryLayout = view.findViewById(R.id.item_header);

            mTitle = view.findViewById(R.id.tvTitle);
            mArrow = view.findViewById(R.id.ivArrow);
        }
    }
}

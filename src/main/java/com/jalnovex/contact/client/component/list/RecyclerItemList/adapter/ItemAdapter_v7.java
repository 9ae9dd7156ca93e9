/*
 * Binds a sectioned product list for a RecyclerView: section 0 holds a swipeable banner header,
 * section 1 shows items under a hidden header, and each later section is a category whose header
 * collapses or expands its rows. Content comes from the inherited bannerData, mCategoryData and
 * mItemData fields, and a section maps to category index section - 1. onCreateViewHolder picks one
 * of four layouts by view type, reusing holder classes from ItemAdapter_v1 and ItemAdapter_v3, and
 * the bind methods fill text, prices and Picasso images and attach touch, click and long-click
 * listeners. Taps and long presses are sent to script functions through MOMLHelper.runFunction,
 * with the position in the section, the item id and the item JSON.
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
import android.widget.LinearLayout;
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

public class ItemAdapter_v7 extends BaseItemAdapter {
    /**
     * Column setting read only in getItemView: when it is above 2, the regular price is cleared
     * and the discount price is drawn at 11dip.
     */
    public int rowCount = 2;
    
    public ItemAdapter_v7(Context _context, MOMLUIObject _uiObject, OnClickMethods _onClickMethods) {
        super(_context, _uiObject, _onClickMethods);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        
        if (viewType == VIEW_TYPE_BANNER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_item_main_banner_v4, parent, false);
            vh = new ItemAdapter_v1.BannerViewHolder(v);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_header_v2, parent, false);
            vh = new HeaderViewHolder(v);
        } else if (viewType == VIEW_TYPE_IMAGE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_item_main_v3, parent, false);
            vh = new ItemAdapter_v3.ItemViewHolder(v);
        } else if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_item_main_v7, parent, false);
            vh = new ItemViewHolder(v);
        }
        
        return vh;
    }
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int section, int sectionPosition, int position) {
        super.onBindViewHolder(holder, section, sectionPosition, position);
        if(holder instanceof ItemViewHolder || holder instanceof ItemAdapter_v3.ItemViewHolder){
            if(holder instanceof ItemViewHolder){
                getItemView(holder, section, sectionPosition, position);
            }
            if(holder instanceof ItemAdapter_v3.ItemViewHolder){
                getImageItemView(holder, section, sectionPosition, position);
            }
            
            // Width and height are only known after layout, so they are read in a runnable posted
            // to the item view instead of during binding.
            holder.itemView.post(new Runnable(){

                @Override
                public void run() {
                    int _cellWidth = holder.itemView.getWidth();
                    int _cellHeight = holder.itemView.getHeight();

                    // cellHeight and cellWidth are shared adapter fields that only ever grow, so
                    // they hold the largest cell measured so far. For example, bound widths of
                    // 180, 200 and 190 leave cellWidth at 200.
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
    public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder, int section, int position) {

        if (section == 0) {
            getBannerView(holder);
        } else if (mCategoryData != null) {
            getCategoryView(holder, section, position);
        }
    }
    
    /**
     * A fresh ImageViewPagerAdapter is made on each bind and filled from bannerData's JSON and
     * image list. The indicator is attached last, after the pager has its adapter and data. With
     * no banner data, both views are set to GONE, so the row takes no space.
     */
    private void getBannerView(RecyclerView.ViewHolder holder) {
        // banner part

        if (bannerData != null) {
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager.setVisibility(View.VISIBLE);
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageIndicator.setVisibility(View.VISIBLE);
            ImageViewPagerAdapter ivp = new ImageViewPagerAdapter(context, uiObj, onClickMethods);
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager.setAdapter(ivp);
            ivp.setData(bannerData.getJsonString(), bannerData.getImages());
            ivp.notifyDataSetChanged();
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageIndicator.setViewPager(((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager);
        } else {
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager.setVisibility(View.GONE);
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageIndicator.setVisibility(View.GONE);
        }

    }

    /**
     * Section 1 uses category index 0 but hides its title, underline and arrow, so those items
     * appear without a header. Later sections set all three back to VISIBLE, because a recycled
     * holder may have come from section 1.
     */
    private void getCategoryView(final RecyclerView.ViewHolder holder, final int section, final int position) {
        if (section == 1) {
            // 카테고리가 없는 아이템 리스트
            ((HeaderViewHolder) holder).mTitle.setVisibility(View.GONE);
            ((HeaderViewHolder) holder).mUnderline.setVisibility(View.GONE);
            ((HeaderViewHolder) holder).mArrow.setVisibility(View.GONE);
        } else {
            ((HeaderViewHolder) holder).mTitle.setVisibility(View.VISIBLE);
            ((HeaderViewHolder) holder).mUnderline.setVisibility(View.VISIBLE);
            ((HeaderViewHolder) holder).mArrow.setVisibility(View.VISIBLE);
            // Section n reads category n - 1; for example, section 3 shows category 2.
            final Category category = mCategoryData.getCategory(section - 1);

            ((HeaderViewHolder) holder).mTitle.setText(category.getCategory());
            ((HeaderViewHolder) holder).mCategoryLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An empty category ignores taps, so no zero-length range is ever announced.
                    if (category.getItemSize() == 0)
                        return;

                    // The visible flag on the shared Category object records whether the rows are
                    // expanded. It is flipped here and the arrow rotated before the change is
                    // reported.
                    if (category.visible) {
                        category.visible = false;
                        Animation rotation = AnimationUtils.loadAnimation(context, R.anim.toptobottom);
                        ((HeaderViewHolder) holder).mArrow.startAnimation(rotation);
                        ((HeaderViewHolder) holder).mArrow.setRotation(180);
                        // The category's rows sit directly after its header. With the header at
                        // adapter position 5 and 4 items, positions 6 to 9 are removed; expanding
                        // reinserts the same range.
                        notifyItemRangeRemoved(holder.getAdapterPosition() + 1, category.getItemSize());
                    } else {
                        category.visible = true;
                        Animation rotation = AnimationUtils.loadAnimation(context, R.anim.bottomtotop);
                        ((HeaderViewHolder) holder).mArrow.startAnimation(rotation);
                        ((HeaderViewHolder) holder).mArrow.setRotation(0);
                        notifyItemRangeInserted(holder.getAdapterPosition() + 1, category.getItemSize());
                    }
                }
            });
        }
    }

    /**
     * item starts as an empty Item, so with categories present and section 0 no listeners are set
     * and the empty item fills the views. When both data sources are null, nothing in the holder
     * is touched.
     */
    private void getItemView(final RecyclerView.ViewHolder holder, final int section, final int sectionPosition, int position) {

        Item item = new Item();
        if (mCategoryData != null || mItemData != null) {

            // Category data wins whenever it has at least one category. The flat mItemData list is
            // read only when mCategoryData is null or empty.
            if (mCategoryData != null && mCategoryData.size() > 0) {
                if (section > 0) {
                    // The item is the sectionPosition-th row of category section - 1, matching the
                    // mapping the headers use.
                    final Item rowItem = mCategoryData.getCategory(section - 1).getItem(sectionPosition);
                    item = rowItem;
                    View.OnTouchListener itemTouch = new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            // On ACTION_DOWN the row flashes selectedColor and, 200 ms later, goes
                            // back to bgColor. The Handler is created on the thread that delivers
                            // touch events, so the reset runs there too.
                            switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ((ItemViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor(selectedColor));

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ItemViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor(bgColor));
                                    }
                                }, 200);

                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                            default:
                                break;
                            }
                            // Returning false leaves the event unconsumed, so the view still
                            // performs its normal click and long-click handling after the flash.
                            return false;
                        }
                    };

                    View.OnClickListener itemClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The script function name is "function." plus the configured click
                            // handler name. It receives the position within the section, not the
                            // adapter position.
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick,
                                    sectionPosition, rowItem.getItemId(), rowItem.toJson());
                        }
                    };

                    View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick,
                                    sectionPosition, rowItem.getItemId(), rowItem.toJson());
                            // Returning true consumes the long press, so a plain click does not
                            // also fire when the finger lifts.
                            return true;
                        }
                    };
                    ((ItemViewHolder) holder).mItemLayout.setOnTouchListener(itemTouch);
                    ((ItemViewHolder) holder).mItemLayout.setOnClickListener(itemClick);
                    ((ItemViewHolder) holder).mItemLayout.setOnLongClickListener(itemLongClick);
                }
            } else {

                // In flat mode sectionPosition indexes mItemData directly; the listeners below
                // mirror the category branch.
                final Item rowItem = mItemData.getItem(sectionPosition);
                item = rowItem;
                View.OnTouchListener itemTouch = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((ItemViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor(selectedColor));

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((ItemViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor(bgColor));
                                }
                            }, 200);

                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        default:
                            break;
                        }
                        return false;
                    }
                };

                View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, sectionPosition,
                                rowItem.getItemId(), rowItem.toJson());
                    }
                };

                View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick,
                                sectionPosition, rowItem.getItemId(), rowItem.toJson());
                        return true;
                    }
                };
                ((ItemViewHolder) holder).mItemLayout.setOnTouchListener(itemTouch);
                ((ItemViewHolder) holder).mItemLayout.setOnClickListener(itemClick);
                ((ItemViewHolder) holder).mItemLayout.setOnLongClickListener(itemLongClick);
            }
            // 아이템 데이터 

            if (item.getDefaultImage() != null && !item.getDefaultImage().isEmpty()
                    && !item.getDefaultImage().contains("_none_.png")) {
                // The request URL is the item's image URL followed by the inherited imageSize
                // string and "&tnail=y". The result is scaled into 300x300, with clear_bg shown
                // until it loads. Images whose URL contains "_none_.png" go to the else branch.
                Picasso.with(context)
                .load(item.getDefaultImage() + imageSize + "&tnail=y")
                .resize(300, 300).centerInside()
                .placeholder(R.drawable.clear_bg)
                .into(((ItemViewHolder) holder).mDefaultimage);
            } else {
                // Cancelling any pending load stops an image requested for a previous item from
                // landing on this recycled view, and the bitmap is then cleared.
                Picasso.with(context).cancelRequest(((ItemViewHolder) holder).mDefaultimage);
                ((ItemViewHolder) holder).mDefaultimage.setImageBitmap(null);
            }
            ((ItemViewHolder) holder).mTitle.setText(Util.decodeUrlQuery(item.getTitle()));

            // 부제목이 비어있는 경우
            if (item.getSubtitle() == null) {
                ((ItemViewHolder) holder).mDesc.setText(" ");
            } else {
                ((ItemViewHolder) holder).mDesc.setText(Util.decodeUrlQuery(item.getSubtitle()));
            }

            // 가격1, 가격2가 
            // 모두다 비어있는 경우
            if (item.getPriceDiscount() == null && item.getPrice() == null) {
                ((ItemViewHolder) holder).mPrice.setVisibility(View.GONE);
                ((ItemViewHolder) holder).mPriceDiscount.setText("-");
            }
            // 둘 중에 하나라도 있는 경우
            else {
                ((ItemViewHolder) holder).mPrice.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mPriceDiscount.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mPriceDiscount.setText(Util.decodeUrlQuery(item.getPriceDiscount()));

                // 할인가격(할인가1,2 둘다 없는 경우) 
                if (item.getPriceDiscount() == null || item.getPriceDiscount().isEmpty())
                    ((ItemViewHolder) holder).mPriceDiscount.setText(Util.decodeUrlQuery(item.getPrice()));
                // 일반가격(가격1,2 둘다 있는 경우) 

                if ((item.getPriceDiscount() == null || item.getPrice() == null) == false) {

                    // The regular price is struck through only when both prices are non-empty. For
                    // example, discount "9000" and price "12000" show 9000 plus a struck 12000,
                    // while discount null and price "12000" show 12000 in the discount view and
                    // leave the price view empty.
                    if (!(item.getPriceDiscount().isEmpty() || item.getPrice().isEmpty())) {
                        ((ItemViewHolder) holder).mPrice.setPaintFlags(((ItemViewHolder) holder).mPrice.getPaintFlags()
                                | Paint.STRIKE_THRU_TEXT_FLAG);
                        ((ItemViewHolder) holder).mPrice.setText(Util.decodeUrlQuery(item.getPrice()));

                    } else {
                        ((ItemViewHolder) holder).mPrice.setText("");
                    }
                } else {
                    ((ItemViewHolder) holder).mPrice.setText("");
                }

                // 3열 이상이면 정가를 숨기고 할인가 글자 크기를 줄임
                if (rowCount > 2) {
                    ((ItemViewHolder) holder).mPrice.setText("");
                    ((ItemViewHolder) holder).mPriceDiscount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                }
            }

        }
    }

    /**
     * Fills the image-style holder from ItemAdapter_v3 and always reads from category section - 1.
     * The listeners match getItemView, but the touch flash resets to transparent instead of
     * bgColor. The concern views are always hidden.
     */
    private void getImageItemView(final RecyclerView.ViewHolder holder, final int section, final int sectionPosition, int position) {

        final Item item = mCategoryData.getCategory(section - 1).getItem(sectionPosition);
        View.OnTouchListener itemTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((ItemAdapter_v3.ItemViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor(selectedColor));

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ItemAdapter_v3.ItemViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor("#00000000"));
                        }
                    }, 200);

                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
                }
                return false;
            }
        };

        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, sectionPosition,
                        item.getItemId(), item.toJson());
            }
        };

        View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick, sectionPosition,
                        item.getItemId(), item.toJson());
                return true;
            }
        };
        ((ItemAdapter_v3.ItemViewHolder) holder).mItemLayout.setOnTouchListener(itemTouch);
        ((ItemAdapter_v3.ItemViewHolder) holder).mItemLayout.setOnClickListener(itemClick);
        ((ItemAdapter_v3.ItemViewHolder) holder).mItemLayout.setOnLongClickListener(itemLongClick);

        ((ItemAdapter_v3.ItemViewHolder) holder).mConcern.setVisibility(View.GONE);
        ((ItemAdapter_v3.ItemViewHolder) holder).mConcernLayout.setVisibility(View.GONE);

        // 아이템 데이터 
        ((ItemAdapter_v3.ItemViewHolder) holder).mTitle.setText(Util.decodeUrlQuery(item.getTitle()));

        ((ItemAdapter_v3.ItemViewHolder) holder).mPriceDiscount.setText(Util.decodeUrlQuery(item.getPriceDiscount()));

        // 할인가격(할인가1,2 둘다 없는 경우) 
        if (item.getPriceDiscount() == null || item.getPriceDiscount().isEmpty())
            ((ItemAdapter_v3.ItemViewHolder) holder).mPriceDiscount.setText(Util.decodeUrlQuery(item.getPrice()));
        // 일반가격(가격1,2 둘다 있는 경우) 

        if ((item.getPriceDiscount() == null || item.getPrice() == null) == false) {

            // Same price rule as the list layout: a strike-through only when both values are
            // non-empty, otherwise an empty regular price.
            if (!(item.getPriceDiscount().isEmpty() || item.getPrice().isEmpty())) {
                ((ItemAdapter_v3.ItemViewHolder) holder).mPrice.setPaintFlags(((ItemAdapter_v3.ItemViewHolder) holder).mPrice.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                ((ItemAdapter_v3.ItemViewHolder) holder).mPrice.setText(Util.decodeUrlQuery(item.getPrice()));

            } else {
                ((ItemAdapter_v3.ItemViewHolder) holder).mPrice.setText("");
            }
        } else {
            ((ItemAdapter_v3.ItemViewHolder) holder).mPrice.setText("");
        }

        // Unlike getItemView, there is no check for the "_none_.png" marker here; any non-empty
        // image URL is loaded.
        if ((item.getDefaultImage() == null || item.getDefaultImage().isEmpty()) == false)
            Picasso.with(context)
            .load(item.getDefaultImage() + imageSize + "&tnail=y")
            .resize(300, 300).centerInside()
            .placeholder(R.drawable.clear_bg)
            .into(((ItemAdapter_v3.ItemViewHolder) holder).mDefaultimage);
        else {
            // A pending request is cancelled so a recycled view does not receive a stale image.
            Picasso.with(context).cancelRequest(((ItemAdapter_v3.ItemViewHolder) holder).mDefaultimage);
            ((ItemAdapter_v3.ItemViewHolder) holder).mDefaultimage.setImageBitmap(null);
        }

        // Sticker text and colour both come from script functions on uiObj. The text is
        // URL-encoded inside the script and decoded in Java, then padded with three spaces on each
        // side. The sticker code is escaped with encodeFunctionScriptString before it is placed
        // inside the quoted script argument.
        if (item.getSticker() != null && !item.getSticker().isEmpty()) {
            ((ItemAdapter_v3.ItemViewHolder) holder).mSticker.setVisibility(View.VISIBLE);
            ((ItemAdapter_v3.ItemViewHolder) holder).mSticker.setText("   "
                    + Util.decodeUrlQuery(uiObj.runScript("string.encode(function.root.getStickerString('"
                            + Util.encodeFunctionScriptString(item.getSticker()) + "'), 'urlQuery')")) + "   ");
            // Color.parseColor throws IllegalArgumentException on an unparseable string, which the
            // catch below absorbs.
            try {
                ((ItemAdapter_v3.ItemViewHolder) holder).mSticker.setBackgroundColor(Color.parseColor(uiObj
                        .runScript("function.root.getStickerStringColor('" + Util.encodeFunctionScriptString(item.getSticker()) + "')")));
            } catch (Exception e) {
                // an empty or invalid colour leaves the sticker's background as it is
            }
        } else {
            ((ItemAdapter_v3.ItemViewHolder) holder).mSticker.setVisibility(View.GONE);
        }

    }

    @Override
    protected int getRowSpan(int spanSize, int section, int sectionPosition, int position) {
        if (section == 1) {
            return 1;
        }
        return spanSize;
    }
    
    /**
     * Holder for the list-style item layout; the bind code reads these fields directly.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mItemLayout;
        public RelativeLayout mItemLayout_bg;
        
        public ImageView mDefaultimage;
        public TextView mTitle;
        public TextView mDesc;
        public TextView mPrice;
        public TextView mPriceDiscount;
        
        /**
         * Looks up the child views by id in the inflated item view. The mItemLayout field must
         * exist there, since every bind attaches its listeners to it.
         */
        public ItemViewHolder(View view) {
            super(view);
            mItemLayout = (LinearLayout) view.findViewById(R.id.item_main);
            mItemLayout_bg = (RelativeLayout) view.findViewById(R.id.item_main_bg);
            mTitle = (TextView) view.findViewById(R.id.tvTitle);
            mDesc = (TextView) view.findViewById(R.id.tvDesc);
            mPrice = (TextView) view.findViewById(R.id.tvPrice);
            mPriceDiscount = (TextView) view.findViewById(R.id.tvPriceDiscount);
            mDefaultimage = (ImageView) view.findViewById(R.id.ivDefaultImage);

            mDefaultimage = (ImageView) view.findViewById(R.id.ivImageView);
        }
    }

    /**
     * Holder for category headers. mCategoryLayout is the tap target for collapsing, and the
     * title, underline and arrow are shown or hidden as a group.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView mArrow;
        public RelativeLayout mCategoryLayout;
        public TextView mTitle;
        public View mUnderline;
        

        /**
         * Resolves header views by id; getCategoryView assumes all four are present in
         * item_header_v2.
         */
        public HeaderViewHolder(View v) {
            super(v);
            mCategoryLayout = (RelativeLayout) v.findViewById(R.id.item_header);
            mTitle = (TextView) v.findViewById(R.id.tvTitle);
            mUnderline = v.findViewById(R.id.underline);
            mArrow = (ImageView) v.findViewById(R.id.ivArrow);

        }
    }
}

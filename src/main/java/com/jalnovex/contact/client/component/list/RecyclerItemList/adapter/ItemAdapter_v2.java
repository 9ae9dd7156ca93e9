/*
 * Binds a sectioned product list in which the header section shows an image-carousel banner and
 * every following row shows one item's category, title, prices, thumbnail, wish-list marker and
 * sticker badge. onCreateViewHolder inflates one of two layouts by view type.
 * onBindHeaderViewHolder fills the banner from bannerData. onBindViewHolder fills a row from
 * mItemData at the row's index within its section. Row taps, long presses and wish-list taps are
 * passed to script functions whose names come from onClickMethods, and each laid-out row's
 * measured size can widen the shared cellWidth and cellHeight.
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
import android.widget.LinearLayout;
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

/**
 * Pairs the banner holder of ItemAdapter_v1 with its own row holder; context, uiObj,
 * onClickMethods, bannerData, mItemData, selectedColor, imageSize and the cell size fields are
 * inherited from BaseItemAdapter.
 */
public class ItemAdapter_v2 extends BaseItemAdapter {
	public ItemAdapter_v2(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
		super(_context,uiObj, onClickMethods);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Only the banner and item view types are handled; for any other type the holder stays
		// null.
		RecyclerView.ViewHolder vh = null;
		if (viewType == VIEW_TYPE_BANNER) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item_main_banner_v4, parent, false);
			vh = new ItemAdapter_v1.BannerViewHolder(v);
		} else if (viewType == VIEW_TYPE_ITEM) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item_main_v2,parent,false);
			vh = new ItemViewHolder(v);
		}

		return vh;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {
		// The base class binds first; only item rows get the extra work below, so other holder
		// types pass through unchanged.
		super.onBindViewHolder(holder, section, relativePosition, absolutePosition);
		if(holder instanceof ItemViewHolder){
			getItemView(holder, relativePosition);
			// Posting defers the measurement until the row has been laid out, when getWidth and
			// getHeight report real sizes instead of zero.
			holder.itemView.post(new Runnable() {
				@Override
				public void run() {
					int _cellWidth = holder.itemView.getWidth();
					int _cellHeight = holder.itemView.getHeight();

					// The shared cell size only grows and keeps the largest width and height seen
					// across measured rows: rows of 320x480 then 300x500 leave 320x500.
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
		getBannerView(holder);
	}

	private void getBannerView(final RecyclerView.ViewHolder holder) {

        // Without banner data the pager and indicator are hidden, so they do not keep content from
        // an earlier bind.
        if (bannerData != null) {
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager.setVisibility(View.VISIBLE);
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageIndicator.setVisibility(View.VISIBLE);
            // A new pager adapter is built on each header bind and filled before
            // notifyDataSetChanged; the indicator is attached last, once the pager holds the
            // filled adapter.
            ImageViewPagerAdapter ivp = new ImageViewPagerAdapter(context, uiObj, onClickMethods);
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager.setAdapter(ivp);
            ivp.setData(bannerData.getJsonString(), bannerData.getImages());
            ivp.notifyDataSetChanged();
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageIndicator.setViewPager(((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager);
        }
        else {
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageViewPager.setVisibility(View.GONE);
            ((ItemAdapter_v1.BannerViewHolder) holder).mImageIndicator.setVisibility(View.GONE);
        }
	 }

	private void getItemView(final RecyclerView.ViewHolder holder, final int position) {

		// position is the row's index within its section, so it indexes the item list directly;
		// the listeners below keep this position and item as they were at bind time.
		final Item item = mItemData.getItems().get(position);
		View.OnTouchListener itemTouch = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the press is highlighted: the row turns selectedColor, and a handler on the
				// touch thread resets it to transparent 200 ms later, whether or not the press
				// becomes a click.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {

					((ItemViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor(selectedColor));
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							((ItemViewHolder) holder).mItemLayout.setBackgroundColor(Color.parseColor("#00000000"));
						}
					}, 200);
				}
				// Returning false leaves the event unconsumed, so the click and long-click
				// listeners still receive it.
				return false;
			}
		};

		View.OnClickListener itemClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The script function name is "function." plus the configured handler name; it
				// receives the position, the item id and the item as JSON.
				MOMLHelper.runFunction(uiObj, "function."+onClickMethods.onListItemClick, position, item.getItemId(), item.toJson());
			}
		};

		View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MOMLHelper.runFunction(uiObj, "function."+onClickMethods.onListItemLongClick, position, item.getItemId(),
						item.toJson());
				// Returning true consumes the long press, so the ordinary click does not also
				// fire.
				return true;
			}
		};

		((ItemViewHolder)holder).mItemLayout.setOnTouchListener(itemTouch);
		((ItemViewHolder)holder).mItemLayout.setOnClickListener(itemClick);
		((ItemViewHolder)holder).mItemLayout.setOnLongClickListener(itemLongClick);

		// A non-empty concern sequence id marks the item as wish-listed; a null or empty id shows
		// the off icon.
		if(item.getConcernItemSeqId() != null && !item.getConcernItemSeqId().isEmpty()) {
			((ItemViewHolder)holder).mConcern.setImageResource(R.drawable.list_wish_on);
		} else {
			((ItemViewHolder)holder).mConcern.setImageResource(R.drawable.list_wish_off);
		}

		View.OnClickListener concernClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon and its surrounding layout send the same call; a null sequence id is
				// passed as an empty string.
				MOMLHelper.runFunction(uiObj,"function."+onClickMethods.onConcern, position, item.getItemId(),
						item.getConcernItemSeqId() == null ? "" : item.getConcernItemSeqId());
			}
		};

		((ItemViewHolder)holder).mConcern.setOnClickListener(concernClick);
		((ItemViewHolder)holder).mConcernLayout.setOnClickListener(concernClick);

		((ItemViewHolder) holder).mCategory.setText(Util.decodeUrlQuery(item.getCategory()));

		((ItemViewHolder)holder).mTitle.setText(Util.decodeUrlQuery(item.getTitle()));
		((ItemViewHolder)holder).mDesc.setText(Util.decodeUrlQuery(item.getSubtitle()));

		((ItemViewHolder)holder).mPriceDiscount.setText(Util.decodeUrlQuery(item.getPriceDiscount()));
		// With no discount the discount field falls back to the plain price, so a single price
		// still shows there.
		if(item.getPriceDiscount() == null || item.getPriceDiscount().isEmpty()) {
			((ItemViewHolder)holder).mPriceDiscount.setText(Util.decodeUrlQuery(item.getPrice()));
		}

		// The original price is struck through only when both prices are non-empty. A discount of
		// "9000" with a price of "12000" shows 9000 and a struck 12000. An empty discount with a
		// price of "12000" shows 12000 in the discount field and blanks mPrice.
		if(item.getPriceDiscount() != null && item.getPrice() != null) {
			if(!item.getPriceDiscount().isEmpty() && !item.getPrice().isEmpty()) {
				((ItemViewHolder)holder).mPrice.setPaintFlags(((ItemViewHolder)holder).mPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				((ItemViewHolder)holder).mPrice.setText(Util.decodeUrlQuery(item.getPrice()));
			} else {
				((ItemViewHolder)holder).mPrice.setText("");
			}
		} else {
			((ItemViewHolder)holder).mPrice.setText("");
		}

		if (item.getDefaultImage() != null && !item.getDefaultImage().isEmpty()) {
            // The thumbnail URL is the default image with imageSize and "&tnail=y" appended; the
            // image is scaled to fit inside 300x300, with a placeholder while it loads.
            Picasso.with(context).load(item.getDefaultImage()+imageSize+"&tnail=y")
					.resize(300,300)
					.placeholder(R.drawable.clear_bg)
					.centerInside()
					.into(((ItemViewHolder) holder).mDefaultimage);
		} else {
			// Holders are recycled, so cancelling stops a load started for an earlier item from
			// finishing into this row after it is cleared.
			Picasso.with(context).cancelRequest(((ItemViewHolder) holder).mDefaultimage);
			((ItemViewHolder) holder).mDefaultimage.setImageBitmap(null);
		}

		// The sticker text and colour come from script functions keyed by the escaped sticker
		// value; the script URL-query-encodes the text and it is decoded here. Visibility is set
		// first, so an exception in either call still leaves the sticker shown.
		if(item.getSticker() != null && !item.getSticker().isEmpty()) {
			try {
				((ItemViewHolder)holder).mSticker.setVisibility(View.VISIBLE);
				((ItemViewHolder)holder).mSticker.setText(Util.decodeUrlQuery(uiObj.runScript("string.encode(function.root.getStickerString('"+Util.encodeFunctionScriptString(item.getSticker())+"'), 'urlQuery')")));
				((ItemViewHolder)holder).mSticker.setBackgroundColor(Color.parseColor(uiObj.runScript("function.root.getStickerStringColor('"+Util.encodeFunctionScriptString(item.getSticker())+"')")));
			} catch (Exception e) {
				// sticker text or color could not be resolved; leave the sticker as is
			}
		} else {
			((ItemViewHolder)holder).mSticker.setVisibility(View.GONE);
		}
		// A missing remaining count shows "-"; the shown text is the script resource 'rest_count',
		// a space, then the count.
		String restCount = "-";
		if(item.getRestCount() != null && !item.getRestCount().isEmpty())
            restCount = item.getRestCount();
		((ItemViewHolder)holder).mRestCount.setText(Util.decodeUrlQuery(uiObj.runScript("string.encode(function.root.resstr('rest_count'), 'urlQuery')")) + " " + restCount);
	}

	/**
	 * Looks up each row child once, when the holder is created, so binding only sets values; the
	 * casts must match the item_item_main_v2 layout.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout mItemLayout;
		public RelativeLayout mConcernLayout;
		public ImageView mConcern;
		public TextView mTitle;
		public TextView mDesc;
		public TextView mPrice;
		public TextView mPriceDiscount;
		public ImageView mDefaultimage;
		public TextView mSticker;
		public TextView mRestCount;
		public TextView mCategory;

		public ItemViewHolder(View view) {
			super(view);

			mItemLayout = (LinearLayout)view.findViewById(R.id.item_main);
			mConcernLayout = (RelativeLayout)view.findViewById(R.id.ivConcernLayout);
			mConcern = (ImageView)view.findViewById(R.id.ivConcern);
			mTitle = (TextView)view.findViewById(R.id.tvTitle);
			mDesc = (TextView)view.findViewById(R.id.tvDesc);
			mPrice = (TextView)view.findViewById(R.id.tvPrice);
			mPriceDiscount = (TextView)view.findViewById(R.id.tvPriceDiscount);
			mDefaultimage = (ImageView)view.findViewById(R.id.ivDefaultImage);
			mSticker = (TextView)view.findViewById(R.id.tvSticker);
			mRestCount = (TextView)view.findViewById(R.id.tvRestCount);
			mCategory = (TextView)view.findViewById(R.id.tvCategory);
		}
	}
}

/*
 * Shows a list of Store records as bookmark rows in a RecyclerView. The stores live in the one
 * StoresResponse held in mBookmarkData. The set, add, insert, edit and remove methods change that
 * list and then send the matching RecyclerView notification so rows are rebound. Each bind fills a
 * BookmarkViewHolder and loads pictures with Picasso. It also wires tap and long-press to script
 * functions whose names come from OnClickMethods, passing the row position, the store id and the
 * store's JSON.
 */
package com.jalnovex.contact.client.component.list.RecyclerBookmarkList.adapter;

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
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.common.RoundedTransformation;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;
import com.jalnovex.contact.client.component.list.common.model.Store;
import com.jalnovex.contact.client.component.list.common.model.StoresResponse;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	MOMLUIObject uiObj;
	Context context;
	OnClickMethods onClickMethods;

	/**
	 * Starts with an empty store list, so getItemCount is 0 and addData can read the current size
	 * before any setData call.
	 */
	public BookmarkAdapter(Context _context, MOMLUIObject uiObj, OnClickMethods methods) {
		this.uiObj = uiObj;
		onClickMethods=methods;
		context=_context;
		mBookmarkData=new StoresResponse();
		mBookmarkData.setStores(new ArrayList<Store>());
	}

	/**
	 * Replaces the whole list and redraws every row.
	 */
	public void setData(List<Store> _items) {
		if(mBookmarkData==null)
			mBookmarkData=new StoresResponse();

		mBookmarkData.setStores(_items);
		notifyDataSetChanged();
	}

    public void addData(List<Store> _items) {
		if(mBookmarkData==null)
			mBookmarkData=new StoresResponse();

		// The old size is where the new rows begin: with 5 stores and 3 added, this notifies an
		// insert of 3 rows starting at position 5.
		int refreshStartIndex = mBookmarkData.getStores().size();

		mBookmarkData.addStore(_items);

		notifyItemRangeInserted(refreshStartIndex, mBookmarkData.getStores().size() - refreshStartIndex);
    }

	public void insertData(int idx, List<Store> _items) {
		int insertStartIndex = idx;

		// Both counters advance together, so the items keep their order: idx 2 with [a, b] puts a
		// at 2 and b at 3, and later stores move down by two.
		for(int i = 0; i < _items.size(); i++, insertStartIndex++) {
			mBookmarkData.getStores().add(insertStartIndex, _items.get(i));
		}

		notifyItemRangeInserted(0, _items.size());
		// The full refresh rebinds every row, which also renews the positions captured by the
		// click listeners.
		notifyDataSetChanged();
	}

	public void insertData(int idx, Store _item)
	{
		mBookmarkData.getStores().add(idx, _item);
		notifyItemRangeInserted(0, 1);
		notifyDataSetChanged();
	}

	public void editData(int idx, Store _item)
	{
		// Overwrites the store at idx and rebinds only that row; idx must already exist, as
		// List.set throws IndexOutOfBoundsException otherwise.
		mBookmarkData.getStores().set(idx, _item);
		notifyItemChanged(idx);
	}

	public void removeBookmarkAt(int position) {
		mBookmarkData.removeStore(position);
		
		notifyItemRemoved(position);
		// Rows after the removed one are rebound so their listeners capture their new, lower
		// positions, since onBindViewHolder bakes the position into each listener.
		notifyItemRangeChanged(position, mBookmarkData.getStores().size());
	}

	public void removeAll() {
        if (mBookmarkData != null) {
            mBookmarkData.removeAll();
        }
        notifyDataSetChanged();
    }

	@Override
	public int getItemViewType(int position) {
		// Every row uses the single ITEM type, so onCreateViewHolder never reaches its null return
		// for types produced here.
		return ViewType.ITEM;
    }

	//Create new views (invoked by the layout manager)
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if(viewType == ViewType.ITEM)
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item_main, parent, false);
			return new BookmarkViewHolder(v);
			}

		return null;
	}

	private static class ViewType {
        private static final int ITEM = 1;
    }

	public StoresResponse mBookmarkData;
	public int mTopMargin;

	//Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// The listeners below capture this item and position, so they stay correct only until the
		// row is rebound.
		final Store item = mBookmarkData.getStores().get(position);

		if (holder instanceof BookmarkViewHolder)
		{
			View.OnTouchListener itemTouch = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Pressing tints the row, and a Handler on the current thread's looper resets
					// it to transparent 200 ms later; returning false lets the click and
					// long-click listeners still receive the touch.
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						((BookmarkViewHolder) holder).mBookmarkLayout.setBackgroundColor(Color.parseColor("#80f4c7cd"));
						new Handler().postDelayed(
								new Runnable() {
									public void run() {
										((BookmarkViewHolder) holder).mBookmarkLayout.setBackgroundColor(Color.parseColor("#00000000"));
									}
								}, 200);
					}
					return false;
				}
			};

			View.OnClickListener itemClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, item.getStoreId(), item.toJson());
				}
			};
			
			View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick,position, item.getStoreId(), item.toJson());
					
					// Returning true consumes the long press, so the ordinary click does not fire
					// as well.
					return true;
				}
			};
			
			((BookmarkViewHolder) holder).mBookmarkLayout.setOnTouchListener(itemTouch);
			((BookmarkViewHolder) holder).mBookmarkLayout.setOnClickListener(itemClick);
			((BookmarkViewHolder) holder).mBookmarkLayout.setOnLongClickListener(itemLongClick);
			
			// A fixed query suffix is appended to the URL; the picture is scaled to 500x500 and
			// rounded with the border fields as they stand at bind time.
			if(item.getDefaultImage()!=null && !item.getDefaultImage().isEmpty())
				Picasso.with(context).
					load(item.getDefaultImage()+"&tnail=y").
					resize(500, 500).
					placeholder(R.drawable.clear_bg).
					transform(new RoundedTransformation(borderRadius,borderWidth,borderColor)).
					centerInside().
					into(((BookmarkViewHolder) holder).mDefaultimage);
			else {
				// A recycled row drops the previous store's picture and its pending load.
				Picasso.with(context).cancelRequest(((BookmarkViewHolder) holder).mDefaultimage);
				((BookmarkViewHolder) holder).mDefaultimage.setImageDrawable(null);
			}

			// Each branch sets visibility explicitly, so a recycled row never keeps the badge of
			// its previous store; only a non-empty value other than n or N shows it, e.g. Y shows
			// it and n hides it.
			if(item.getIsNew()==null || item.getIsNew().isEmpty()) 
			{
				((BookmarkViewHolder) holder).mIsNew.setVisibility(View.GONE);
			}
			else if(item.getIsNew().equalsIgnoreCase("n"))
			{
				((BookmarkViewHolder) holder).mIsNew.setVisibility(View.GONE);
			}
			else
			{
				((BookmarkViewHolder) holder).mIsNew.setVisibility(View.VISIBLE);
			}

			// The recommend badge follows the same rule: null, empty, n or N hide it.
			if(item.getIsRecommended()==null || item.getIsRecommended().isEmpty()) 
			{
				((BookmarkViewHolder) holder).mIsRecommend.setVisibility(View.GONE);
			}
			else if(item.getIsRecommended().equalsIgnoreCase("n"))
			{
				((BookmarkViewHolder) holder).mIsRecommend.setVisibility(View.GONE);
			}
			else
			{
				((BookmarkViewHolder) holder).mIsRecommend.setVisibility(View.VISIBLE);
			}

			((BookmarkViewHolder) holder).mStoreName.setText(Util.decodeUrlQuery(item.getStoreName()));
			
			((BookmarkViewHolder) holder).mAddress.setText(Util.decodeUrlQuery(item.getAddress()));

			// Icons use a fixed 120x120 size and corner radius 15 with no border, unlike the
			// default image.
			if(item.getStoreIconImage()!=null && !item.getStoreIconImage().isEmpty())
                Picasso.with(context)
                        .load(item.getStoreIconImage())
                        .resize(120, 120)
                        .placeholder(R.drawable.clear_bg)
                        .transform(new RoundedTransformation(15, 0, 0))
                        .into(((BookmarkViewHolder) holder).mIconimage);
			else {
				Picasso.with(context).cancelRequest(((BookmarkViewHolder) holder).mIconimage);
				((BookmarkViewHolder) holder).mIconimage.setImageDrawable(null);
			}
		}
	}


	@Override
	public int getItemCount() {
		// Reports 0 when there is no data holder.
		return mBookmarkData != null ? mBookmarkData.size() : 0;

	}

	/**
	 * Read on every bind by the default-image transform, so a change shows only on rows bound
	 * afterwards.
	 */
	public int borderRadius;
	public int borderWidth;
	public int borderColor;

	//Custom viewholder object
	public static class BookmarkViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout mBookmarkLayout;
		public ImageView mDefaultimage;
		public TextView mIsNew;
		public TextView mIsRecommend;
		public TextView mStoreName;
		public TextView mAddress;
		public ImageView mIconimage;

		/**
		 * Views are looked up once per inflated row and reused on every rebind.
		 */
		public BookmarkViewHolder(View view) {
			super(view);
			mBookmarkLayout = (LinearLayout) view.findViewById(R.id.bookmark_main);
			mDefaultimage = (ImageView) view.findViewById(R.id.ivDefaultImage);
			mIsNew = (TextView) view.findViewById(R.id.tvIsNew);
			mIsRecommend = (TextView) view.findViewById(R.id.tvIsRecommend);
			mStoreName = (TextView) view.findViewById(R.id.tvStoreName);
			mAddress = (TextView) view.findViewById(R.id.tvAddress);
			mIconimage = (ImageView) view.findViewById(R.id.ivIconImage);
		}

	}
}

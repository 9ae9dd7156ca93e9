package com.jalnovex.contact.client.component.list.ClientStoreList.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;
import com.jalnovex.contact.client.component.list.common.model.Store;
import com.jalnovex.contact.client.component.list.common.model.StoresResponse;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

/**
 * Base adapter class for all Adapters
 */
public class BaseStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public OnLoadMoreListener loadMoreListener;
    public int mTopMargin;
    Context context;
    public StoresResponse mData;
    OnClickMethods onClickMethods;
    MOMLUIObject uiObj;
    public String showCategoryOrAddress;
    public String showStarOrDescription;
    public int borderRadius;
    public int borderWidth;
    public int borderColor;

    /**
     * Constructor of base class
     *
     * @param _context : Context object
     * @param uiObj    : MOMLUIObject instance
     */
    public BaseStoreAdapter(Context _context, MOMLUIObject uiObj, OnClickMethods _onClickMethods) {
        this.uiObj = uiObj;
        this.onClickMethods = _onClickMethods;
        context = _context;
        mData = new StoresResponse();
        mData.setStores(new ArrayList<Store>());
    }

    /**
     * Used to load data in adapter
     *
     * @param _items : list of stores
     */
    public void setData(List<Store> _items) {
        if (mData == null)
            mData = new StoresResponse();
        mData.setStores(_items);
        notifyDataSetChanged();
    }

    /**
     * Used to add more data in adapter
     *
     * @param _items : list of stores
     */
    public void addData(List<Store> _items) {
        if (mData == null)
            mData = new StoresResponse();
        int refreshStartIndex = mData.getStores().size();
        mData.addStore(_items);
        notifyItemRangeInserted(refreshStartIndex, mData.getStores().size() - refreshStartIndex);
    }

    /**
     * Used to insert data at specific index in adapter
     *
     * @param idx    : index
     * @param _items : list of new stores
     */
    public void insertData(int idx, List<Store> _items) {
        int insertStartIndex = idx;
        for (int i = 0; i < _items.size(); i++) {
            mData.getStores().add(insertStartIndex, _items.get(i));
            insertStartIndex++;

        }
        notifyItemRangeInserted(0, _items.size());
        notifyDataSetChanged();
    }

    public void insertData(int idx, Store _item) {
        mData.getStores().add(idx, _item);
        notifyItemRangeInserted(0, 1);
        notifyDataSetChanged();
    }

    /**
     * Used to edit data at specific index in adapter
     *
     * @param idx   : index
     * @param _item : new store data
     */
    public void editData(int idx, Store _item) {
        mData.getStores().set(idx, _item);
        notifyItemChanged(idx);
    }

    /**
     * Used to remove data from a specific index
     *
     * @param position : index
     */
    public void removeStoreAt(int position) {
        mData.removeStore(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mData.getStores().size());
    }

    /**
     * Used to remove all the store from the list in to the adapter
     */
    public void removeAll() {
        if (mData != null)
            mData.removeAll();
        notifyDataSetChanged();
    }

    /**
     * Returns the view type of the item at the given position
     *
     * @param position : current position
     * @return type of view item
     */
    @Override
    public int getItemViewType(final int position) {
        return 1;
    }

    /**
     * Called when RecyclerView needs a new ViewHolder of the given type to represent an item.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_medium_stores, parent, false);
            vh = new StoreViewHolder(v);
        }
        return vh;
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (position == mData.getStores().size() - 1) {
            if (loadMoreListener != null)
                loadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * View holder for a store item
     */
    public static class StoreViewHolder extends RecyclerView.ViewHolder {
        public ImageView mDefaultimage;
        public TextView mStoreName;
        public TextView mDesc;
        public TextView mCategory;
        public TextView mStar;
        public ImageView mStarImage;
        public TextView mDescription;
        public Button btnDetail;
        public Button runBtn;
        public LinearLayout mLayout;

        public StoreViewHolder(final View view) {
            super(view);
            mLayout = (LinearLayout) view.findViewById(R.id.client_main);
            mDefaultimage = (ImageView) view.findViewById(R.id.ivDefaultImage);
            mStoreName = (TextView) view.findViewById(R.id.tvStoreName);
            mDesc = (TextView) view.findViewById(R.id.tvDesc);
            mCategory = (TextView) view.findViewById(R.id.tvCategory);
            mStarImage = (ImageView) view.findViewById(R.id.ivStar);
            mStar = (TextView) view.findViewById(R.id.tvStar);
            mDescription = (TextView) view.findViewById(R.id.tvDescription);
            runBtn = (Button) view.findViewById(R.id.btnRun);
            btnDetail = (Button) view.findViewById(R.id.btnDetail);
        }
    }

}

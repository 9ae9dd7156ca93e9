/*
 * Holds the orders a RecyclerView shows, kept in an InvoiceInfo whose InvoiceItems holds the rows,
 * and tells the view what changed after each edit. setData replaces the whole set, addData appends
 * a page, insertData, editData and removeItemAt change rows in place, and removeAll empties them.
 * getItemCount reads the same list and returns zero while either the data or its item container is
 * null. Subclasses supply the row views and call super.onBindViewHolder first, so the last-row
 * load-more hook runs for each of them. The status maps and the color string are public fields
 * that callers fill and subclasses read while binding.
 */
package com.jalnovex.contact.client.component.list.RecyclerOrderList.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.jalnovex.contact.client.component.list.RecyclerOrderList.model.InvoiceInfo;
import com.jalnovex.contact.client.component.list.RecyclerOrderList.model.InvoiceItem;
import com.jalnovex.contact.client.component.list.RecyclerOrderList.model.InvoiceItems;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class BaseOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    OnClickMethods onClickMethods;
    Context context;

    public InvoiceInfo mOrderData;
    public int mTopMargin;
    public OnLoadMoreListener loadMoreListener;
    /**
     * Must be a string Color.parseColor accepts, because subclasses parse it on every touch down.
     */
    public String selectedColor = "#aac0c0c0";
    public String imageSize = "";
    public String tradeType = "";
    MOMLUIObject uiObj;
    /**
     * Keyed by item status: subclasses read label text here and color strings from orderBgColor,
     * so each status that can appear needs an entry.
     */
    public HashMap<String, String> orderStatusStr = new HashMap<>();
    public HashMap<String, String> orderBgColor = new HashMap<>();
    public HashMap<String, String> orderAction = new HashMap<>();

    public BaseOrderAdapter(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        this.uiObj = uiObj;
        this.onClickMethods = onClickMethods;
        this.context = _context;
        mOrderData = null;

    }

    /**
     * Replaces everything and redraws all rows; passing null empties the list, because
     * getItemCount then returns 0.
     */
    public void setData(InvoiceInfo _items){
        mOrderData = _items;
        notifyDataSetChanged();
    }
    /**
     * Creates any missing container first so that the very first page can be appended.
     */
    public void addData(List<InvoiceItem> _items){

        if(mOrderData == null) mOrderData = new InvoiceInfo();
        if(mOrderData.getInvoiceItems() == null) mOrderData.setInvoiceItems(new InvoiceItems());
        if(mOrderData.getInvoiceItems().getItems() == null) mOrderData.getInvoiceItems().setItems(new ArrayList<InvoiceItem>());
        // The inserted range starts at the old size: 10 rows plus 5 new gives positions 10 through
        // 14.
        int refreshStartIndex = mOrderData.getInvoiceItems().size();
        mOrderData.getInvoiceItems().addItem(_items);
        notifyItemRangeInserted(refreshStartIndex, _items.size());

    }

    /**
     * Adds the rows one at a time from idx onward, shifting later rows down: idx 2 with three
     * items puts them at 2, 3 and 4. With no InvoiceItems yet, the given list itself becomes the
     * backing list.
     */
    public void insertData(int idx, List<InvoiceItem> _items) {
        int insertStartIndex = idx;
        if(mOrderData == null) mOrderData = new InvoiceInfo();
        if (mOrderData.getInvoiceItems() == null) {
            mOrderData.setInvoiceItems(new InvoiceItems());
            mOrderData.getInvoiceItems().setItems(_items);
        } else {
            for (int i = 0; i < _items.size(); i++) {
                mOrderData.getInvoiceItems().getItems().add(insertStartIndex, _items.get(i));
                insertStartIndex = insertStartIndex + 1;
            }
        }

        notifyItemRangeInserted(insertStartIndex, _items.size());
        notifyDataSetChanged();
    }


    /**
     * Replaces one row and redraws only that row; idx must already exist in the list.
     */
    public void editData(int idx, InvoiceItem _item) {
        if (mOrderData.getInvoiceItems() == null || mOrderData.getInvoiceItems().getItems() == null)
            return;

        mOrderData.getInvoiceItems().getItems().set(idx, _item);
        notifyItemChanged(idx);
    }

    /**
     * After removal the rows from position to the end are rebound so that the positions their
     * listeners captured match again: with 10 rows, removing 3 leaves 9, and rows 3 through 8 (six
     * rows) are rebound.
     */
    public void removeItemAt(int position) {
        if (mOrderData.getInvoiceItems() == null || mOrderData.getInvoiceItems().getItems() == null)
            return;
        mOrderData.getInvoiceItems().removeItem(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }


    /**
     * Keeps the container and only empties it, so later addData calls append at index 0.
     */
    public void removeAll() {
        if(mOrderData == null || mOrderData.getInvoiceItems() == null) return;
        mOrderData.getInvoiceItems().removeAll();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (mOrderData == null || mOrderData.getInvoiceItems() == null) ? 0 :
                mOrderData.getInvoiceItems().size();
    }


    /**
     * Builds no view; a subclass must override this before the adapter is attached.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding the last row requests the next page
        if(position == mOrderData.getInvoiceItems().size()-1) {
            if(loadMoreListener != null) loadMoreListener.onLoadMore();
        }

    }

    /**
     * Needs at least one row, because it reads the item at size minus one.
     */
    public String getLastItemCreatedStamp() {
        return String.valueOf(mOrderData.getInvoiceItems().getItem(mOrderData.getInvoiceItems().getItems().size()-1).getCreatedStamp());

    }

}

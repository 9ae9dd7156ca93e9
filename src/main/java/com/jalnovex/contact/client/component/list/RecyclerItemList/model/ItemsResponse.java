package com.jalnovex.contact.client.component.list.RecyclerItemList.model;

import com.jalnovex.contact.client.component.list.common.model.ResMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of items: {"items":[...]}. getItems returns the live list, so callers may insert into it.
 */
public class ItemsResponse extends ResMessage {

    private List<Item> items;

    public ItemsResponse() {
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> _val) {
        items = _val;
    }

    /**
     * Appends to the stored list, starting one when there is none.
     */
    public void addItem(List<Item> _val) {
        if (items == null) {
            items = new ArrayList<Item>();
        }
        items.addAll(_val);
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    public int size() {
        return items == null ? 0 : items.size();
    }

    public void removeItem(int position) {
        items.remove(position);
    }

    public void removeAll() {
        if (items != null) {
            items.clear();
        }
    }
}

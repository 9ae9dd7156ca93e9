/*
 * Holds a named group of Item objects and a public visible flag that starts true, and serializes
 * itself with Gson, which writes category, visible, items and any non-transient fields inherited
 * from ResMessage.
 */
package com.jalnovex.contact.client.component.list.RecyclerItemList.model;

import com.google.gson.Gson;
import com.jalnovex.contact.client.component.list.common.model.ResMessage;

import java.util.ArrayList;

public class Category extends ResMessage {

    private String category;
    public boolean visible = true;

    private ArrayList<Item> items = new ArrayList<>();

    public Category() {

    }

    public Category(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String _val) {
        category = _val;
    }

    /**
     * A position at or past the end returns null instead of throwing; with 3 items, getItem(3)
     * gives null. A negative position still reaches get and throws.
     */
    public Item getItem(int position) {
        return items.size() > position ? items.get(position) : null;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public int getItemSize() {
        return items.size();
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}

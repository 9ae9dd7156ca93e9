/*
 * Wraps a list of Category objects and forwards list edits and lookups to it. The categories field
 * starts null, so every method except setCategories and getCategories needs the list set first,
 * either by setCategories or by deserialization.
 */
package com.jalnovex.contact.client.component.list.RecyclerItemList.model;

import com.jalnovex.contact.client.component.list.common.model.ResMessage;

import java.util.List;

public class CategoriesResponse extends ResMessage {

    private List<Category> categories;

    /**
     * Stores the caller's list by reference, so later edits through this class change that same
     * list.
     */
    public void setCategories(List<Category> _val) {
        categories = _val;
    }

    public void removeCategory(int position) {
        categories.remove(position);
    }

    public void removeAll() {
        categories.clear();
    }

    public void addCategories(List<Category> _val) {
        categories.addAll(_val);
    }

    public List<Category> getCategories() {
        return categories;
    }

    public Category getCategory(int position) {
        return categories.get(position);
    }

    public int size() {
        return categories.size();
    }

}

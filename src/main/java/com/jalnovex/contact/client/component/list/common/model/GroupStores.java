/*
 * A titled, described group of Store entries, with list helpers that edit stores in place.
 */
package com.jalnovex.contact.client.component.list.common.model;

import java.util.List;

public class GroupStores extends ResMessage {
    private String               description;
    /**
     * Null until setStores runs, so every helper except setStores and getStores throws
     * NullPointerException before then. addStore takes a whole list and appends all of it, so two
     * stores plus three gives five.
     */
    private List<Store>         stores;
    private String               title;

    public GroupStores() {}

    public String getTitle() {
        return this.title;
    }
    public void setTitle(String _val) {
        this.title = _val;
    }
    public String getDescription() {
        return this.description;
    }
    public void setDescription(String _val) {
        this.description = _val;
    }
    public void setStores(List<Store> _val) {
        this.stores = _val;
    }
    public void removeStore(int position) {
        this.stores.remove(position);
    }
    public void removeAll() {
        this.stores.clear();
    }
    public void addStore(List<Store> _val) {
        this.stores.addAll(_val);
    }
    public List<Store> getStores() {
        return this.stores;
    }
    public Store getStore(int position) {
        return this.stores.get(position);
    }
    public int size() {
        return this.stores.size();
    }
}

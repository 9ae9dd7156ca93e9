/*
 * Search results as a list of Store entries, held in the field search but exposed through
 * store-named helpers.
 */
package com.jalnovex.contact.client.component.list.common.model;

import java.util.List;

public class Searchs extends ResMessage {
    /**
     * Null until setStores runs, so every helper except setStores and getStores throws
     * NullPointerException before then.
     */
    private List<Store>         search;

    public Searchs() {}

    public void setStores(List<Store> _val) {
        this.search = _val;
    }
    public void removeStore(int position) {
        this.search.remove(position);
    }
    public void removeAll() {
        this.search.clear();
    }
    public void addStore(List<Store> _val) {
        this.search.addAll(_val);
    }
    public List<Store> getStores() {
        return this.search;
    }
    public Store getStore(int position) {
        return this.search.get(position);
    }
    public int size() {
        return this.search.size();
    }
}

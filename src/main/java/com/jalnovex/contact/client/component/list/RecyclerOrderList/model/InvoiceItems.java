/*
 * Wraps a list of invoice records behind list-style methods, each of which forwards directly to
 * the underlying List.
 */
package com.jalnovex.contact.client.component.list.RecyclerOrderList.model;

import com.jalnovex.contact.client.component.list.common.model.ResMessage;

import java.util.List;

public class InvoiceItems extends ResMessage {

    /**
     * This is null until setItems runs, so every other method throws NullPointerException before
     * then. The list is stored without copying, so the removals and additions here change the
     * caller's list.
     */
    private List<InvoiceItem> invoiceItem;

    public void setItems(List<InvoiceItem> items) {
        this.invoiceItem = items;
    }

    public void removeItem(int position) {
        invoiceItem.remove(position);
    }

    public void removeAll() {
        invoiceItem.clear();
    }

    public void addItem(List<InvoiceItem> items) {
        invoiceItem.addAll(items);
    }

    public List<InvoiceItem> getItems() {
        return invoiceItem;
    }

    public InvoiceItem getItem(int index) {
        return invoiceItem.get(index);
    }

    public int size() {
        return invoiceItem.size();
    }
}

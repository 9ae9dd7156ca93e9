package com.jalnovex.contact.client.component.list.RecyclerItemList.model;

import com.jalnovex.contact.client.component.list.common.model.ResMessage;

/**
 * One item, the answer of itemDetail: {"item":{...}}.
 */
public class ItemResponse extends ResMessage {

    private Item item;

    public ItemResponse() {
    }

    public Item getItem() {
        return item;
    }
}

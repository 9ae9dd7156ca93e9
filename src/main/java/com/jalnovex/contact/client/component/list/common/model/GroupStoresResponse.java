/*
 * Response envelope wrapping one GroupStores group with ResMessage's error and response messages;
 * group stays null until setGroup runs.
 */
package com.jalnovex.contact.client.component.list.common.model;

public class GroupStoresResponse extends ResMessage {
    private GroupStores         group;

    public GroupStoresResponse() {}

    public void setGroup(GroupStores _val) {
        this.group = _val;
    }
    public GroupStores getGroup() {
        return this.group;
    }
}

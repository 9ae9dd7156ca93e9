/*
 * Response envelope wrapping one GroupBanners group alongside ResMessage's error and response
 * messages; group stays null until setGroup runs.
 */
package com.jalnovex.contact.client.component.list.common.model;

public class GroupBannersResponse extends ResMessage {
    private GroupBanners         group;

    public GroupBannersResponse() {}

    public void setGroup(GroupBanners _val) {
        this.group = _val;
    }
    public GroupBanners getGroup() {
        return this.group;
    }
}

/*
 * Ordered list of CouponGroup entries that starts empty and is edited in place by addGroup,
 * removeGroup and removeAll.
 */
package com.jalnovex.contact.client.component.list.common.model;

import java.util.ArrayList;

public class CouponGroups extends ResMessage {
    private ArrayList<CouponGroup>                       groups = new ArrayList<CouponGroup>();

    public CouponGroups() {}

    public void setGroups(ArrayList<CouponGroup> _val) {
        // Replaces the initial list with the caller's own reference. Passing null makes every
        // later helper that touches the list throw NullPointerException.
        this.groups = _val;
    }
    public ArrayList<CouponGroup> getGroups() {
        return this.groups;
    }
    public CouponGroup getGroup(int position) {
        return this.groups.get(position);
    }
    public void addGroup(CouponGroup group) {
        groups.add(group);
    }
    public void removeGroup(int position) {
        groups.remove(position);
    }
    public void removeAll() {
        groups.clear();
    }
    public int size() {
        return this.groups.size();
    }
}

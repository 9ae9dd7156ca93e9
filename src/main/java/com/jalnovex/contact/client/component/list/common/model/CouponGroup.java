/*
 * Groups coupons under one representative Coupon held in group, together with remaining and total
 * counts. The coupons list starts empty, grows through setCoupons and shrinks through removeCoupon
 * and removeAll.
 */
package com.jalnovex.contact.client.component.list.common.model;

import java.util.ArrayList;
import java.util.List;

public class CouponGroup extends ResMessage {
    private Coupon               group;
    private int                  remainCount;
    private int                  totalCount;
    /**
     * Created empty, so size and getCoupons work before any setter runs. getCoupons hands out this
     * same list, so a caller's edits change the group.
     */
    private ArrayList<Coupon>    coupons = new ArrayList<Coupon>();

    public CouponGroup() {}

    public void setGroupCoupon(Coupon coupon) {
        this.group = coupon;
    }
    public Coupon getGroupCoupon() {
        return this.group;
    }
    public void setCoupons(List<Coupon> _val) {
        // Appends rather than replaces: passing two coupons and then three leaves five, so call
        // removeAll first to reset. A null argument throws NullPointerException.
        this.coupons.addAll(_val);
    }
    public void removeCoupon(int position) {
        this.coupons.remove(position);
    }
    public void removeAll() {
        this.coupons.clear();
    }
    public List<Coupon> getCoupons() {
        return this.coupons;
    }
    public Coupon getCoupon(int position) {
        return this.coupons.get(position);
    }
    public int size() {
        return this.coupons.size();
    }
    public int getRemainCount() {
        return this.remainCount;
    }
    public void setRemainCount(int _val) {
        this.remainCount = _val;
    }
    public int getTotalCount() {
        return this.totalCount;
    }
    public void setTotalCount(int _val) {
        this.totalCount = _val;
    }
}

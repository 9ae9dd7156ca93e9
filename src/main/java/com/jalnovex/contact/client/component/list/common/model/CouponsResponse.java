/*
 * Response holding a list of coupons, with helpers that remove, append, fetch by position and
 * count.
 */
package com.jalnovex.contact.client.component.list.common.model;

import java.util.List;

public class CouponsResponse extends ResMessage {
    /**
     * Null until setCoupons runs, so every helper except setCoupons and getCoupons throws
     * NullPointerException before then. addCoupons extends whichever list was set.
     */
    private List<Coupon>         coupons;

    public CouponsResponse() {}

    public void setCoupons(List<Coupon> _val) {
        this.coupons = _val;
    }
    public void removeCoupon(int position) {
        this.coupons.remove(position);
    }
    public void removeAll() {
        this.coupons.clear();
    }
    public void addCoupons(List<Coupon> _val) {
        this.coupons.addAll(_val);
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
}

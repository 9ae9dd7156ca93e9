/*
 * Flat record of one coupon: ids, name and text, discount type and amount, validity dates, use
 * limits and status, each set and read through plain accessors. The creation and update stamps are
 * longs while every date field is a String, so callers must convert them differently. Nothing here
 * parses or checks any value.
 */
package com.jalnovex.contact.client.component.list.common.model;

public class Coupon extends ResMessage {
    /**
     * The amount is a String, so any arithmetic on it needs parsing by the caller.
     */
    private String               amount;
    private String               couponCodeId;
    private String               couponId;
    private String               couponName;
    private String               couponText;
    private String               couponUsedSeqId;
    /**
     * createType, couponUsedSeqId and status are opaque strings; this class gives them no meaning
     * or allowed set of values.
     */
    private String               createType;
    private String               createdByUserLogin;
    /**
     * createdStamp and lastUpdatedStamp are numeric and read 0 until set. Gson's toJson writes
     * them as numbers, unlike the String dates below.
     */
    private long                 createdStamp;
    private String               discountType;
    /**
     * fromDate and thruDate form one pair, and fromUseDate and thruUseDate form another. No method
     * here compares them or enforces that a start precedes its end.
     */
    private String               fromDate;
    private String               fromUseDate;
    private long                 lastUpdatedStamp;
    /**
     * Held as a String rather than a boolean, so a caller testing it must compare text.
     */
    private String               showToCustomer;
    private String               status;
    private String               storeId;
    private String               thruDate;
    private String               thruUseDate;
    /**
     * timeLimit is stored as free text, with no unit or format applied here.
     */
    private String               timeLimit;
    /**
     * Both use limits are ints that stay 0 until set, so a caller cannot tell an unset limit from
     * an explicit zero.
     */
    private int                  useLimitPerCustomer;
    private int                  useLimitPerTotal;
    /**
     * userId is separate from createdByUserLogin. Each has its own accessor, and neither is
     * derived from the other.
     */
    private String               userId;

    public Coupon() {}

    public long getCreatedStamp() {
        return this.createdStamp;
    }
    public void setCreatedStamp(long _val) {
        this.createdStamp = _val;
    }
    public String getShowToCustomer() {
        return this.showToCustomer;
    }
    public void setShowToCustomer(String _val) {
        this.showToCustomer = _val;
    }
    public String getAmount() {
        return this.amount;
    }
    public void setAmount(String _val) {
        this.amount = _val;
    }
    public String getCouponCodeId() {
        return this.couponCodeId;
    }
    public void setCouponCodeId(String _val) {
        this.couponCodeId = _val;
    }
    public String getCouponId() {
        return this.couponId;
    }
    public void setCouponId(String _val) {
        this.couponId = _val;
    }
    public String getCouponName() {
        return this.couponName;
    }
    public void setCouponName(String _val) {
        this.couponName = _val;
    }
    public String getCouponText() {
        return this.couponText;
    }
    public void setCouponText(String _val) {
        this.couponText = _val;
    }
    public String getCreateType() {
        return this.createType;
    }
    public void setCreateType(String _val) {
        this.createType = _val;
    }
    public String getCouponUsedSeqId() {
        return this.couponUsedSeqId;
    }
    public void setCouponUsedSeqId(String _val) {
        this.couponUsedSeqId = _val;
    }
    public String getCreatedByUserLogin() {
        return this.createdByUserLogin;
    }
    public void setCreatedByUserLogin(String _val) {
        this.createdByUserLogin = _val;
    }
    public String getDiscountType() {
        return this.discountType;
    }
    public void setDiscountType(String _val) {
        this.discountType = _val;
    }
    public String getFromDate() {
        return this.fromDate;
    }
    public void setFromDate(String _val) {
        this.fromDate = _val;
    }
    public String getFromUseDate() {
        return this.fromUseDate;
    }
    public void setFromUseDate(String _val) {
        this.fromUseDate = _val;
    }
    public long getLastUpdatedStamp() {
        return this.lastUpdatedStamp;
    }
    public void setLastUpdatedStamp(long _val) {
        this.lastUpdatedStamp = _val;
    }
    public String getStatus() {
        return this.status;
    }
    public void setStatus(String _val) {
        this.status = _val;
    }
    public String getStoreId() {
        return this.storeId;
    }
    public void setStoreId(String _val) {
        this.storeId = _val;
    }
    public String getThruDate() {
        return this.thruDate;
    }
    public void setThruDate(String _val) {
        this.thruDate = _val;
    }
    public String getThruUseDate() {
        return this.thruUseDate;
    }
    public void setThruUseDate(String _val) {
        this.thruUseDate = _val;
    }
    public String getTimeLimit() {
        return this.timeLimit;
    }
    public void setTimeLimit(String _val) {
        this.timeLimit = _val;
    }
    public int getUseLimitPerCustomer() {
        return this.useLimitPerCustomer;
    }
    public void setUseLimitPerCustomer(int _val) {
        this.useLimitPerCustomer = _val;
    }
    public int getUseLimitPerTotal() {
        return this.useLimitPerTotal;
    }
    public void setUseLimitPerTotal(int _val) {
        this.useLimitPerTotal = _val;
    }
    public String getUserId() {
        return this.userId;
    }
    public void setUserId(String _val) {
        this.userId = _val;
    }
}

/*
 * Record for one notice: title, description, type, creation stamp and the store and user ids it
 * belongs to. All are plain Strings set and read through accessors, with no parsing or checks.
 */
package com.jalnovex.contact.client.component.list.common.model;

public class Note extends ResMessage  {
    /**
     * createdStamp is a String here, unlike the long stamps in Coupon and GroupBanner, so any date
     * handling must parse it first.
     */
    private String               createdStamp;
    private String               description;
    /**
     * Nothing here enforces that noticeSeqId is set or unique.
     */
    private String               noticeSeqId;
    private String               storeId;
    private String               title;
    private String               type;
    private String               userId;

    public Note() {}

    public void setCreatedStamp(String _val) {
        this.createdStamp = _val;
    }
    public String getCreatedStamp() {
        return this.createdStamp;
    }
    public void setDescription(String _val) {
        this.description = _val;
    }
    public String getDescription() {
        return this.description;
    }
    public void setStoreId(String _val) {
        this.storeId = _val;
    }
    public String getStoreId() {
        return this.storeId;
    }
    public void setNoticeSeqId(String _val) {
        this.noticeSeqId = _val;
    }
    public String getNoticeSeqId() {
        return this.noticeSeqId;
    }
    public void setTitle(String _val) {
        this.title = _val;
    }
    public String getTitle() {
        return this.title;
    }
    public void setType(String _val) {
        this.type = _val;
    }
    public String getType() {
        return this.type;
    }
    public void setUserId(String _val) {
        this.userId = _val;
    }
    public String getUserId() {
        return this.userId;
    }
}

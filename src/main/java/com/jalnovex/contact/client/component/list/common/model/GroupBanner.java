/*
 * Describes one banner in a banner group: its image link, type, schedule, priority and the store
 * or item it refers to. All dates and stamps are longs that read 0 until set, while ids, codes and
 * priority are Strings. Nothing here validates these values or relates them to each other.
 */
package com.jalnovex.contact.client.component.list.common.model;

public class GroupBanner extends ResMessage {
    /**
     * bannerStartDate and bannerEndDate are independent longs. No method checks their order, and
     * both read 0 if never set.
     */
    private long                 bannerEndDate;
    private String               bannerGroupCode;
    private String               bannerImageLink;
    private String               bannerSeqId;
    private long                 bannerStartDate;
    private String               bannerType;
    /**
     * Four stamps are kept: created and last updated, each with a separate Tx variant. Setting one
     * never changes another.
     */
    private long                 createdStamp;
    private long                 createdTxStamp;
    /**
     * itemId, storeId and storeName are separate fields. A banner can carry any combination of
     * them, and nothing here checks that storeName matches storeId.
     */
    private String               itemId;
    private long                 lastUpdatedStamp;
    private long                 lastUpdatedTxStamp;
    /**
     * Priority is a String, so sorting by it compares text, and "10" sorts before "9" unless the
     * caller parses it.
     */
    private String               priority;
    /**
     * recommendCode and bannerGroupCode are opaque codes with no meaning attached in this class.
     */
    private String               recommendCode;
    private String               storeId;
    private String               storeName;

    public GroupBanner() {}

    public void setBannerEndDate(long _val) {
        this.bannerEndDate = _val;
    }
    public long getBannerEndDate() {
        return this.bannerEndDate;
    }
    public void setBannerGroupCode(String _val) {
        this.bannerGroupCode = _val;
    }
    public String getBannerGroupCode() {
        return this.bannerGroupCode;
    }
    public void setBannerImageLink(String _val) {
        this.bannerImageLink = _val;
    }
    public String getBannerImageLink() {
        return this.bannerImageLink;
    }
    public void setBannerSeqId(String _val) {
        this.bannerSeqId = _val;
    }
    public String getBannerSeqId() {
        return this.bannerSeqId;
    }
    public void setBannerStartDate(long _val) {
        this.bannerStartDate = _val;
    }
    public long getBannerStartDate() {
        return this.bannerStartDate;
    }
    public void setBannerType(String _val) {
        this.bannerType = _val;
    }
    public String getBannerType() {
        return this.bannerType;
    }
    public void setCreatedStamp(long _val) {
        this.createdStamp = _val;
    }
    public long getCreatedStamp() {
        return this.createdStamp;
    }
    public void setCreatedTxStamp(long _val) {
        this.createdTxStamp = _val;
    }
    public long getCreatedTxStamp() {
        return this.createdTxStamp;
    }
    public void setItemId(String _val) {
        this.itemId = _val;
    }
    public String getItemId() {
        return this.itemId;
    }
    public void setStoreId(String _val) {
        this.storeId = _val;
    }
    public String getStoreId() {
        return this.storeId;
    }
    public void setStoreName(String _val) {
        this.storeName = _val;
    }
    public String getStoreName() {
        return this.storeName;
    }
    public void setRecommendCode(String _val) {
        this.recommendCode = _val;
    }
    public String getRecommendCode() {
        return this.recommendCode;
    }
    public void setLastUpdatedStamp(long _val) {
        this.lastUpdatedStamp = _val;
    }
    public long getLastUpdatedStamp() {
        return this.lastUpdatedStamp;
    }
    public void setLastUpdatedTxStamp(long _val) {
        this.lastUpdatedTxStamp = _val;
    }
    public long getLastUpdatedTxStamp() {
        return this.lastUpdatedTxStamp;
    }
    public void setPriority(String _val) {
        this.priority = _val;
    }
    public String getPriority() {
        return this.priority;
    }
}

package com.jalnovex.contact.client.component.list.RecyclerOrderList.model;

import com.jalnovex.contact.client.component.list.common.model.ResMessage;

/**
 * Shipping details: two address lines, phone number, orderName and the userLoginId they belong to.
 */
public class ShipInfo extends ResMessage {

    /**
     * Stamp fields are primitive longs, so an unset value reads as 0. Their setters take an int,
     * which Java widens into the long field.
     */
    private long lastUpdatedStamp;
    private String shipAddress1;
    private String shipAddress2;
    private long createdTxStamp;
    private long createdStamp;
    private long lastUpdatedTxStamp;
    private String userLoginId;
    /**
     * The identifier that InvoiceItem also carries next to its ShipInfo.
     */
    private String shipInfoSeqId;
    private String phoneNumber;
    private String orderName;

    /**
     * @return The lastUpdatedStamp
     */
    public long getLastUpdatedStamp() {
        return lastUpdatedStamp;
    }

    /**
     * @param value The lastUpdatedStamp
     */
    public void setLastUpdatedStamp(int value) {
        this.lastUpdatedStamp = value;
    }

    /**
     * @return The shipAddress1
     */
    public String getShipAddress1() {
        return shipAddress1;
    }

    /**
     * @param value The shipAddress1
     */
    public void setShipAddress1(String value) {
        this.shipAddress1 = value;
    }

    /**
     * @return The shipAddress2
     */
    public String getShipAddress2() {
        return shipAddress2;
    }

    /**
     * @param value The shipAddress2
     */
    public void setShipAddress2(String value) {
        this.shipAddress2 = value;
    }

    /**
     * @return The createdTxStamp
     */
    public long getCreatedTxStamp() {
        return createdTxStamp;
    }

    /**
     * @param value The createdTxStamp
     */
    public void setCreatedTxStamp(int value) {
        this.createdTxStamp = value;
    }

    /**
     * @return The createdStamp
     */
    public long getCreatedStamp() {
        return createdStamp;
    }

    /**
     * @param value The createdStamp
     */
    public void setCreatedStamp(int value) {
        this.createdStamp = value;
    }

    /**
     * @return The lastUpdatedTxStamp
     */
    public long getLastUpdatedTxStamp() {
        return lastUpdatedTxStamp;
    }

    /**
     * @param value The lastUpdatedTxStamp
     */
    public void setLastUpdatedTxStamp(int value) {
        this.lastUpdatedTxStamp = value;
    }

    /**
     * @return The userLoginId
     */
    public String getUserLoginId() {
        return userLoginId;
    }

    /**
     * @param value The userLoginId
     */
    public void setUserLoginId(String value) {
        this.userLoginId = value;
    }

    /**
     * @return The shipInfoSeqId
     */
    public String getShipInfoSeqId() {
        return shipInfoSeqId;
    }

    /**
     * @param value The shipInfoSeqId
     */
    public void setShipInfoSeqId(String value) {
        this.shipInfoSeqId = value;
    }

    /**
     * @return The phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @param value The phoneNumber
     */
    public void setPhoneNumber(String value) {
        this.phoneNumber = value;
    }

    /**
     * @return The orderName
     */
    public String getOrderName() {
        return orderName;
    }

    /**
     * @param value The orderName
     */
    public void setOrderName(String value) {
        this.orderName = value;
    }


}

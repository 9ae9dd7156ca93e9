package com.jalnovex.contact.client.component.list.RecyclerOrderList.model;

import com.jalnovex.contact.client.component.list.RecyclerItemList.model.Item;
import com.jalnovex.contact.client.component.list.common.model.ResMessage;

/**
 * One invoice with its order, amounts, stamps, item and shipping details. Every setter stores the
 * value as given, with no validation.
 */
public class InvoiceItem extends ResMessage {

    private String orderType;
    private String orderId;
    /**
     * Stamp fields and autoCancelDate are primitive longs, so an unset value reads as 0 rather
     * than null. A 0 here can mean the value was never set.
     */
    private long createdStamp;
    /**
     * shipAmount, total, invoiceTotal and shippingDiscount are strings held exactly as set. This
     * class never parses, rounds or checks them, so callers doing arithmetic must parse them and
     * handle null or malformed text.
     */
    private String shipAmount;
    /**
     * The same identifier is also carried inside shipInfo. Nothing here checks that the two agree.
     */
    private String shipInfoSeqId;
    private String total;
    private String orderTitle;
    private long lastUpdatedStamp;
    /**
     * item and shipInfo hold the references passed to their setters, so later changes through
     * those objects show up here.
     */
    private Item item;
    private String finalTradeId;
    private ShipInfo shipInfo;
    private long createdTxStamp;
    private long autoCancelDate;
    private long lastUpdatedTxStamp;
    private String storeId;
    private String invoiceTotal;
    private String currencyUom;
    private String invoiceId;
    private String shippingDiscount;
    private String status;

    /**
     * @return The orderType
     */
    public String getOrderType() {
        return orderType;
    }

    /**
     * @param value The orderType
     */
    public void setOrderType(String value) {
        this.orderType = value;
    }

    /**
     * @return The orderId
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * @param value The orderId
     */
    public void setOrderId(String value) {
        this.orderId = value;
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
    public void setCreatedStamp(long value) {
        this.createdStamp = value;
    }

    /**
     * @return The shipAmount
     */
    public String getShipAmount() {
        return shipAmount;
    }

    /**
     * @param value The shipAmount
     */
    public void setShipAmount(String value) {
        this.shipAmount = value;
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
     * @return The total
     */
    public String getTotal() {
        return total;
    }

    /**
     * @param value The total
     */
    public void setTotal(String value) {
        this.total = value;
    }

    /**
     * @return The orderTitle
     */
    public String getOrderTitle() {
        return orderTitle;
    }

    /**
     * @param value The orderTitle
     */
    public void setOrderTitle(String value) {
        this.orderTitle = value;
    }

    /**
     * @return The lastUpdatedStamp
     */
    public long getLastUpdatedStamp() {
        return lastUpdatedStamp;
    }

    /**
     * @param value The lastUpdatedStamp
     */
    public void setLastUpdatedStamp(long value) {
        this.lastUpdatedStamp = value;
    }

    /**
     * @return The item
     */
    public Item getItem() {
        return item;
    }

    /**
     * @param value The item
     */
    public void setItem(Item value) {
        this.item = value;
    }

    /**
     * @return The finalTradeId
     */
    public String getFinalTradeId() {
        return finalTradeId;
    }

    /**
     * @param value The finalTradeId
     */
    public void setFinalTradeId(String value) {
        this.finalTradeId = value;
    }

    /**
     * @return The shipInfo
     */
    public ShipInfo getShipInfo() {
        return shipInfo;
    }

    /**
     * @param value The shipInfo
     */
    public void setShipInfo(ShipInfo value) {
        this.shipInfo = value;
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
    public void setCreatedTxStamp(long value) {
        this.createdTxStamp = value;
    }

    /**
     * @return The autoCancelDate
     */
    public long getAutoCancelDate() {
        return autoCancelDate;
    }

    /**
     * @param value The autoCancelDate
     */
    public void setAutoCancelDate(long value) {
        this.autoCancelDate = value;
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
    public void setLastUpdatedTxStamp(long value) {
        this.lastUpdatedTxStamp = value;
    }

    /**
     * @return The storeId
     */
    public String getStoreId() {
        return storeId;
    }

    /**
     * @param value The storeId
     */
    public void setStoreId(String value) {
        this.storeId = value;
    }

    /**
     * @return The invoiceTotal
     */
    public String getInvoiceTotal() {
        return invoiceTotal;
    }

    /**
     * @param value The invoiceTotal
     */
    public void setInvoiceTotal(String value) {
        this.invoiceTotal = value;
    }

    /**
     * @return The currencyUom
     */
    public String getCurrencyUom() {
        return currencyUom;
    }

    /**
     * @param value The currencyUom
     */
    public void setCurrencyUom(String value) {
        this.currencyUom = value;
    }

    /**
     * @return The invoiceId
     */
    public String getInvoiceId() {
        return invoiceId;
    }

    /**
     * @param value The invoiceId
     */
    public void setInvoiceId(String value) {
        this.invoiceId = value;
    }

    /**
     * @return The shippingDiscount
     */
    public String getShippingDiscount() {
        return shippingDiscount;
    }

    /**
     * @param value The shippingDiscount
     */
    public void setShippingDiscount(String value) {
        this.shippingDiscount = value;
    }

    /**
     * @return The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param value The status
     */
    public void setStatus(String value) {
        this.status = value;
    }


}

package com.jalnovex.contact.client.component.list.RecyclerOrderList.model;

import com.jalnovex.contact.client.component.list.common.model.ResMessage;

/**
 * Invoice payload: the list of invoice entries plus two URL strings. All three fields stay null
 * until set, and nothing here checks or builds the URLs.
 */
public class InvoiceInfo extends ResMessage {

    private InvoiceItems invoiceItems;
    private String orderLinkUrl;
    private String orderDetailUrl;

    /**
     * @return The invoiceItems
     */
    public InvoiceItems getInvoiceItems() {
        return invoiceItems;
    }

    /**
     * @param value The invoiceItems
     */
    public void setInvoiceItems(InvoiceItems value) {
        this.invoiceItems = value;
    }

    /**
     * @return The orderLinkUrl
     */
    public String getOrderLinkUrl() {
        return orderLinkUrl;
    }

    /**
     * @param value The orderLinkUrl
     */
    public void setOrderLinkUrl(String value) {
        this.orderLinkUrl = value;
    }

    /**
     * @return The orderDetailUrl
     */
    public String getOrderDetailUrl() {
        return orderDetailUrl;
    }

    /**
     * @param value The orderDetailUrl
     */
    public void setOrderDetailUrl(String value) {
        this.orderDetailUrl = value;
    }

}

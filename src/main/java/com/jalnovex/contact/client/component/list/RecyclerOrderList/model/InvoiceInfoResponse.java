/*
 * Response message wrapping one InvoiceInfo, which holds the invoice list and two URLs. The
 * accessor pair stores and returns the reference, which is null until set.
 */
package com.jalnovex.contact.client.component.list.RecyclerOrderList.model;

import com.jalnovex.contact.client.component.list.common.model.ResMessage;

public class InvoiceInfoResponse extends ResMessage {

    private InvoiceInfo invoiceInfo;

    /**
     * @return The invoiceInfo
     */
    public InvoiceInfo getInvoiceInfo() {
        return invoiceInfo;
    }

    /**
     * @param value The invoiceInfo
     */
    public void setInvoiceInfo(InvoiceInfo value) {
        this.invoiceInfo = value;
    }


}

/*
 * Response message carrying one invoice header record. The accessor pair stores and returns the
 * same reference, which stays null until the setter runs.
 */
package com.jalnovex.contact.client.component.list.RecyclerOrderList.model;

import com.jalnovex.contact.client.component.list.common.model.ResMessage;

public class InvoiceHeaderInfoResponse extends ResMessage {

    private InvoiceItem invoiceHeaderInfo;

    /**
     * @return The invoiceHeaderInfo
     */
    public InvoiceItem getInvoiceHeaderInfo() {
        return invoiceHeaderInfo;
    }

    /**
     * @param value The invoiceHeaderInfo
     */
    public void setInvoiceHeaderInfo(InvoiceItem value) {
        this.invoiceHeaderInfo = value;
    }


}

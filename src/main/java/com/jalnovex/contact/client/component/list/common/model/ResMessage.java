/*
 * Base class for the response models: error and response message strings plus JSON output.
 */
package com.jalnovex.contact.client.component.list.common.model;

import com.google.gson.Gson;

public class ResMessage {
    private String               errorMessage;
    private String               responseMessage;

    public ResMessage() {}

    public String getResponseMessage() {
        return this.responseMessage;
    }
    public void setResponseMessage(String _val) {
        this.responseMessage = _val;
    }
    public String getErrorMessage() {
        return this.errorMessage;
    }
    public void setErrorMessage(String _val) {
        this.errorMessage = _val;
    }
    public String toJson() {
        // Gson serialises the runtime class, so a subclass such as Coupon outputs its own fields
        // plus these two. Gson omits null fields under its default settings.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}

/*
 * Response envelope carrying a Notes list in notices, alongside ResMessage's error and response
 * messages.
 */
package com.jalnovex.contact.client.component.list.common.model;

public class NotesResponse extends ResMessage {
    private Notes                notices;

    public NotesResponse() {}

    public void setNotices(Notes _val) {
        this.notices = _val;
    }
    public Notes getNotices() {
        return this.notices;
    }
}

/*
 * Response envelope carrying one Chats page in msg, alongside ResMessage's error and response
 * messages.
 */
package com.jalnovex.contact.client.component.list.common.model;

public class ChatsResponse extends ResMessage {
    private Chats                msg;

    public ChatsResponse() {}

    public void setChats(Chats _val) {
        this.msg = _val;
    }
    public Chats getChats() {
        return this.msg;
    }
}

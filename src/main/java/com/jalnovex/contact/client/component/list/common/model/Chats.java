/*
 * Wraps a page of chat messages together with store and user icon strings; the list helpers edit
 * msgs in place.
 */
package com.jalnovex.contact.client.component.list.common.model;

import java.util.List;

public class Chats extends ResMessage {
    /**
     * Null until setMsgs runs, so removeMsg, removeAll, addChats, getChat and size throw
     * NullPointerException before then. setMsgs stores the caller's list itself, so edits made
     * through this class show in that list.
     */
    private List<Chat>           msgs;
    private String               storeIcon;
    private String               userIcon;

    public Chats() {}

    public void setMsgs(List<Chat> _val) {
        this.msgs = _val;
    }
    public void removeMsg(int position) {
        this.msgs.remove(position);
    }
    public void removeAll() {
        this.msgs.clear();
    }
    public void addChats(List<Chat> _val) {
        this.msgs.addAll(_val);
    }
    public Chat getChat(int position) {
        return this.msgs.get(position);
    }
    public List<Chat> getChats() {
        return this.msgs;
    }
    public int size() {
        return this.msgs.size();
    }
    public void setStoreIcon(String _val) {
        this.storeIcon = _val;
    }
    public String getStoreIcon() {
        return this.storeIcon;
    }
    public void setUserIcon(String _val) {
        this.userIcon = _val;
    }
    public String getUserIcon() {
        return this.userIcon;
    }
}

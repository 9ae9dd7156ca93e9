/*
 * List of Note entries, with in-place helpers that remove, append, fetch by position and count.
 */
package com.jalnovex.contact.client.component.list.common.model;

import java.util.List;

public class Notes extends ResMessage {
    /**
     * Null until setNotices runs, so every helper except setNotices and getNotices throws
     * NullPointerException before then. The stored list is the caller's own.
     */
    private List<Note>           notices;

    public Notes() {}

    public void setNotices(List<Note> _val) {
        this.notices = _val;
    }
    public void removeNotice(int position) {
        this.notices.remove(position);
    }
    public void removeAll() {
        this.notices.clear();
    }
    public void addNotices(List<Note> _val) {
        this.notices.addAll(_val);
    }
    public List<Note> getNotices() {
        return this.notices;
    }
    public Note getNotice(int position) {
        return this.notices.get(position);
    }
    public int size() {
        return this.notices.size();
    }
}

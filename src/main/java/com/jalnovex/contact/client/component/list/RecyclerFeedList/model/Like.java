/*
 * Like state for a feed: an int count and a mylike string, set through the constructor or the
 * setters.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList.model;

import com.jalnovex.contact.client.component.list.common.model.ResMessage;

public class Like extends ResMessage {
    private int cnt;
    private String mylike;

    /**
     * Leaves cnt at 0 and mylike null until the setters run.
     */
    public Like() {
    }
    public Like(int _cnt, String _mylike) {
        cnt = _cnt;
        mylike = _mylike;
    }

    public int getCnt() {
        return cnt;
    }
    public void setCnt(int _val) {
        cnt = _val;
    }

    public String getMylike() {
        return mylike;
    }
    public void setMylike(String _val) {
        mylike = _val;
    }

}

/*
 * Holds the list of Feed from a response and lets callers fetch, remove and append items directly
 * against that list by position.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList.model;

import com.jalnovex.contact.client.component.list.common.model.ResMessage;

public class FeedsResponse extends ResMessage {

    private java.util.List<Feed> feeds;

    public FeedsResponse() {
    }

    public void setFeeds(java.util.List<Feed> _val) {
        feeds = _val;
    }
    /**
     * Removing shifts every later feed down one position. The list must be set first, and the
     * position must lie inside it.
     */
    public void removeFeed(int position) {
        feeds.remove(position);
    }
    /**
     * Appends to the existing list, so setFeeds must have stored a mutable list first.
     */
    public void addFeed(java.util.List<Feed> _val) {
        feeds.addAll(_val);
    }

    public java.util.List<Feed> getFeeds() {
        return feeds;
    }
    public Feed getFeed(int position) {
        return feeds.get(position);
    }

}

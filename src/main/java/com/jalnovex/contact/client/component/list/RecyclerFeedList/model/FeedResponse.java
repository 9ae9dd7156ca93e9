package com.jalnovex.contact.client.component.list.RecyclerFeedList.model;

import com.jalnovex.contact.client.component.list.common.model.ResMessage;

/**
 * One feed record, the answer of getFeedRecordInfo: {"feed":{...}}.
 */
public class FeedResponse extends ResMessage {

    private Feed feed;

    public FeedResponse() {
    }

    public Feed getFeed() {
        return feed;
    }
}

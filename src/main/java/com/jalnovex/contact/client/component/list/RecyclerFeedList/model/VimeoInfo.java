package com.jalnovex.contact.client.component.list.RecyclerFeedList.model;

import com.jalnovex.contact.client.component.list.common.model.ResMessage;

/**
 * One entry of the Vimeo video lookup (a JSON array of these); only the large thumbnail is read.
 */
public class VimeoInfo extends ResMessage {
    private String thumbnail_large;

    public VimeoInfo() {
    }

    public String getThumbnail_large() {
        return thumbnail_large;
    }
}

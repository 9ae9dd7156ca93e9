/*
 * Holds a response's list of Comment on top of ResMessage; the list is null until setComments
 * stores the given reference.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList.model;

import com.jalnovex.contact.client.component.list.common.model.ResMessage;

public class CommentsResponse extends ResMessage {

    private java.util.List<Comment> comments;

    public CommentsResponse() {
    }

    public void setComments(java.util.List<Comment> _val) {
        comments = _val;
    }

    public java.util.List<Comment> getComments() {
        return comments;
    }
}

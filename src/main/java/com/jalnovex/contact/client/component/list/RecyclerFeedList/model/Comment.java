/*
 * A single comment on a feed record, holding string fields filled through setters, that also
 * implements chatkit's IMessage so a chat-style message list can show it. getId, getText and
 * getCreatedAt map the message contract onto feedCommentSeqId, comment and lastUpdatedStamp.
 * getUser exposes writerId, userName and icon as the author.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList.model;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.common.model.ResMessage;

import java.util.Date;

public class Comment extends ResMessage implements IMessage {
    /**
     * Also returned by getId, so it stays null until setFeedCommentSeqId is called.
     */
    private String  feedCommentSeqId;
    private String  feedRecordSeqId;
    private String  comment;
    private String  icon;
    private String  writerId;
    /**
     * Kept as raw text; getCreatedAt turns it into a Date on each call instead of storing a parsed
     * value.
     */
    private String  lastUpdatedStamp;
    private String  userName;
    private String  isPrivate;

    public Comment() { }

    public String getFeedCommentSeqId() {
        return feedCommentSeqId;
    }
    public void setFeedCommentSeqId(String _val) {
        feedCommentSeqId = _val;
    }

    public String getFeedRecordSeqId() {
        return feedRecordSeqId;
    }
    public void setFeedRecordSeqId(String _val) {
        feedRecordSeqId = _val;
    }

    public String getComment() {
        return comment;
    }
    public void setComment(String _val) {
        comment = _val;
    }

    public String getIcon() {
        return icon;
    }
    public void setIcon(String _val) {
        icon = _val;
    }

    public String getLastUpdatedStamp() {
        return lastUpdatedStamp;
    }
    public void setLastUpdatedStamp(String _val) {
        lastUpdatedStamp = _val;
    }

    public String getWriterId() {
        return writerId;
    }
    public void setWriterId(String _val) {
        writerId = _val;
    }

    public String getUserName() {
        return userName;
    }
    public void setUserName(String _val) {
        userName = _val;
    }

    public String getIsPrivate() {
        return isPrivate;
    }
    public void setIsPrivate(String _val) {
        isPrivate = _val;
    }

    @Override
    public String getId() {
        return this.feedCommentSeqId;
    }

    @Override
    public String getText() {
        return this.comment;
    }

    @Override
    public IUser getUser() {
        // A new anonymous IUser is built on every call, so two calls never return the same object.
        // It reads the outer fields when its getters run rather than copying them, so a later
        // setter call shows through an IUser already handed out.
        return new IUser() {
            @Override
            public String getId() {
                return writerId;
            }

            @Override
            public String getName() {
                return userName;
            }

            @Override
            public String getAvatar() {
                return icon;
            }
        };
    }

    @Override
    public Date getCreatedAt() {
        // Parsing runs on every call and nothing is cached.
        return Util.parseTimestamp(this.lastUpdatedStamp);
    }
}

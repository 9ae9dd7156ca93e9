/*
 * Models one chat message for the chatkit message list, where the IMessage methods derive an id,
 * text, author and time from the stored strings. getText passes sendMessage through a Util helper
 * and getCreatedAt does the same with createdStamp. getUser wraps senderId and senderIcon in a
 * fresh IUser, and isEqual compares two messages by sender and creation stamp, ignoring case.
 */
package com.jalnovex.contact.client.component.list.common.model;

import android.util.Log;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.jalnovex.contact.client.component.Util;

import java.util.Date;

public class Chat extends ResMessage implements IMessage {
    /**
     * Kept as a String. It is half of getId and is also the input that getCreatedAt hands to
     * Util.parseTimestamp.
     */
    private String               createdStamp;
    private String               lastUpdatedStamp;
    private String               receiverId;
    private String               sendMessage;
    private String               senderIcon;
    private String               senderId;
    private String               startSequenceId;

    public Chat() {}

    public void setCreatedStamp(String _val) {
        this.createdStamp = _val;
    }
    public String getCreatedStamp() {
        return this.createdStamp;
    }
    public void setLastUpdatedStamp(String _val) {
        this.lastUpdatedStamp = _val;
    }
    public String getLastUpdatedStamp() {
        return this.lastUpdatedStamp;
    }
    public void setReceiverId(String _val) {
        this.receiverId = _val;
    }
    public String getReceiverId() {
        return this.receiverId;
    }
    public void setSendMessage(String _val) {
        this.sendMessage = _val;
    }
    public String getSendMessage() {
        return this.sendMessage;
    }
    public void setSenderId(String _val) {
        this.senderId = _val;
    }
    public String getSenderId() {
        return this.senderId;
    }
    public void setStartSequenceId(String _val) {
        this.startSequenceId = _val;
    }
    public String getStartSequenceId() {
        return this.startSequenceId;
    }
    public void setSenderIcon(String _val) {
        this.senderIcon = _val;
    }
    public String getSenderIcon() {
        return this.senderIcon;
    }

    /**
     * The message id joins the sender id and the created stamp, the pair isEqual matches on, so
     * each message from one sender has its own id.
     */
    @Override
    public String getId() {
        return this.senderId + "_" + this.createdStamp;
    }
    @Override
    public String getText() {
        // Returns the stored text after it passes through Util.decodeUrlQuery, so getSendMessage
        // and getText can differ for the same message.
        return Util.decodeUrlQuery(this.sendMessage);
    }
    @Override
    public IUser getUser() {
        // Builds a new anonymous IUser on every call. Its methods read senderId and senderIcon
        // from this Chat when they run, so later setter calls show through, and its name is always
        // the empty string.
        return new IUser() {
            @Override
            public String getId() {
                return senderId;
            }
            @Override
            public String getName() {
                return "";
            }
            @Override
            public String getAvatar() {
                return senderIcon;
            }
        };
    }
    /**
     * Logs the current timestamp on every call, then parses createdStamp with
     * Util.parseTimestamp.
     */
    @Override
    public Date getCreatedAt() {
        Log.d("D/MOML", Util.getTimestamp());
        return Util.parseTimestamp(createdStamp);
    }
    public boolean isEqual(Chat data) {
        // Matching ignores case, so senderId "U1" equals "u1", while getId keeps case. Throws
        // NullPointerException if data, this Chat's senderId or its createdStamp is null; a null
        // field on data just yields false.
        return this.senderId.equalsIgnoreCase(data.senderId) && this.getCreatedStamp().equalsIgnoreCase(data.getCreatedStamp());
    }
}

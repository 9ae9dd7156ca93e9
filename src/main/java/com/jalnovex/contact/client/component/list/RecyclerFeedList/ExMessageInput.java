/*
 * Subclass of ChatKit's MessageInput that keeps all three standard view constructors.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.stfalcon.chatkit.messages.MessageInput;

/**
 * MessageInput that exposes its protected attachment button.
 */
public class ExMessageInput extends MessageInput {
    public ExMessageInput(Context context) {
        super(context);
    }

    public ExMessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExMessageInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hands the inherited protected field to callers outside the class hierarchy.
     */
    public ImageButton getAttachmentButton() {
        return this.attachmentButton;
    }
}

// Stand-in for the ChatKit chat UI library (not to be had here): a message box with a text field,
// a send button that hands non-blank text to the InputListener (the text is cleared when it
// answers true) and an attachment button, shown once an AttachmentsListener is set, that calls it.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout implements View.OnClickListener {
    protected EditText messageInput;
    protected ImageButton messageSendButton;
    protected ImageButton attachmentButton;

    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public MessageInput(Context context) {
        super(context);
        init(context);
    }

    /**
     * The attributes reach only LinearLayout here, so ChatKit's own MessageInput attributes, such
     * as showAttachmentButton or inputHint, have no effect. The attachment button shows only once
     * setAttachmentsListener gets a listener.
     */
    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        attachmentButton = new ImageButton(context);
        attachmentButton.setImageResource(android.R.drawable.ic_menu_add);
        attachmentButton.setVisibility(GONE);
        attachmentButton.setOnClickListener(this);
        addView(attachmentButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageInput = new EditText(context);
        addView(messageInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        messageSendButton = new ImageButton(context);
        messageSendButton.setImageResource(android.R.drawable.ic_menu_send);
        messageSendButton.setOnClickListener(this);
        addView(messageSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getInputEditText() {
        return messageInput;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
        attachmentButton.setVisibility(attachmentsListener != null ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        if (view == messageSendButton) {
            String text = messageInput.getText().toString();
            if (inputListener != null && !text.trim().isEmpty() && inputListener.onSubmit(text)) {
                messageInput.setText("");
            }
        } else if (view == attachmentButton && attachmentsListener != null) {
            attachmentsListener.onAddAttachments();
        }
    }

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }
}

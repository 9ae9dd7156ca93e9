// Stand-in for the ChatKit chat UI library (not to be had here): which view holder class and
// layout the message list uses for incoming and outgoing text messages, and the holders that bind
// a message's text, time and avatar.
package com.stfalcon.chatkit.messages;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageHolders {
    private Class<? extends BaseMessageViewHolder> incomingHolder = IncomingTextMessageViewHolder.class;
    private int incomingLayout = R.layout.chatkit_item_incoming_text;
    private Class<? extends BaseMessageViewHolder> outcomingHolder = OutcomingTextMessageViewHolder.class;
    private int outcomingLayout = R.layout.chatkit_item_outcoming_text;

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        incomingHolder = holder;
        incomingLayout = layout;
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        outcomingHolder = holder;
        outcomingLayout = layout;
        return this;
    }

    /** Inflates the layout for the direction and builds its holder through the (View) constructor. */
    BaseMessageViewHolder create(ViewGroup parent, boolean outgoing, ImageLoader imageLoader) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(outgoing ? outcomingLayout : incomingLayout, parent, false);
        BaseMessageViewHolder holder;
        try {
            holder = (outgoing ? outcomingHolder : incomingHolder).getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("message holder needs a public (View) constructor", e);
        }
        holder.imageLoader = imageLoader;
        return holder;
    }

    /** Binds the text, the time (HH:mm) and the avatar, each when its view is in the layout. */
    public static class BaseMessageViewHolder<M extends IMessage> extends RecyclerView.ViewHolder {
        ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        public void onBind(M message) {
            TextView text = itemView.findViewById(R.id.messageText);
            if (text != null) {
                text.setText(message.getText());
            }
            TextView time = itemView.findViewById(R.id.messageTime);
            Date createdAt = time != null ? message.getCreatedAt() : null;
            if (createdAt != null) {
                time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(createdAt));
            }
            ImageView avatar = itemView.findViewById(R.id.messageUserAvatar);
            if (avatar != null && imageLoader != null && message.getUser() != null
                    && !TextUtils.isEmpty(message.getUser().getAvatar())) {
                imageLoader.loadImage(avatar, message.getUser().getAvatar());
            }
        }
    }

    public static class IncomingTextMessageViewHolder<M extends IMessage> extends BaseMessageViewHolder<M> {
        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class OutcomingTextMessageViewHolder<M extends IMessage> extends BaseMessageViewHolder<M> {
        public OutcomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }
}

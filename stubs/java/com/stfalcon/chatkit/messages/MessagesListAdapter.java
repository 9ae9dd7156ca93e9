// Stand-in for the ChatKit chat UI library (not to be had here): the message list's adapter.
// Position 0 is the newest message, shown at the bottom of a MessagesList; messages written by
// senderId use the outgoing holder, the others the incoming one.
package com.stfalcon.chatkit.messages;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike ChatKit's adapter, this stub inserts no date headers and offers no selection mode or
 * load-more callback: every position holds a message, and the view type only tells outgoing from
 * incoming by matching the author's id against senderId.
 */
public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder> {
    private static final int INCOMING = 1;
    private static final int OUTCOMING = 2;

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;
    private RecyclerView recyclerView;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this(senderId, new MessageHolders(), imageLoader);
    }

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    /** Adds the newest message at the bottom, scrolling to it when asked. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /** Adds older messages above those shown; reverse turns an oldest-first list around first. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> added = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(added);
        }
        int start = items.size();
        items.addAll(added);
        notifyItemRangeInserted(start, added.size());
    }

    public void deleteById(String id) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (id != null && id.equals(items.get(i).getId())) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> listener) {
        onMessageLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        IMessage message = items.get(position);
        boolean mine = senderId != null && message.getUser() != null && senderId.equals(message.getUser().getId());
        return mine ? OUTCOMING : INCOMING;
    }

    @Override
    public MessageHolders.BaseMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.create(parent, viewType == OUTCOMING, imageLoader);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final MessageHolders.BaseMessageViewHolder holder, int position) {
        holder.onBind(items.get(position));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int at = holder.getAdapterPosition();
                if (onMessageLongClickListener == null || at == RecyclerView.NO_POSITION) {
                    return false;
                }
                onMessageLongClickListener.onMessageLongClick(items.get(at));
                return true;
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }
}

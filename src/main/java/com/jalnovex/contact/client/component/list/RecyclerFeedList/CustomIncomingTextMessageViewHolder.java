/*
 * Shows an incoming comment in a ChatKit message list. The constructor finds the avatar, name and
 * text views once per row view, and onBind fills them for each Comment it is given. The avatar
 * goes through Picasso, and the name and comment text are passed through Util.decodeUrlQuery
 * before display.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.model.Comment;
import com.jalnovex.contact.client.component.list.common.CircleTransformation;

public class CustomIncomingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Comment> {

    private ImageView userIcon;
    private TextView userName;
    private TextView userMsg;

    public CustomIncomingTextMessageViewHolder(View itemView) {
        super(itemView);
        userIcon = (ImageView) itemView.findViewById(R.id.messageUserAvatar);
        userName = (TextView) itemView.findViewById(R.id.userName);
        userMsg = (TextView) itemView.findViewById(R.id.messageText);
    }

    @Override
    public void onBind(Comment message) {
        // The base class binds first, so the setText calls below replace whatever it put in the
        // shared text view.
        super.onBind(message);
        // The icon is resized to 40 by 40 and passed through CircleTransformation, and clear_bg
        // shows until loading finishes.
        Picasso.with(JalnovexApplication.getJalnovexApplicationContext()).load(message.getIcon()).resize(40, 40)
                .transform(new CircleTransformation())
                .placeholder(R.drawable.clear_bg)
                .into(userIcon);
        userName.setText(Util.decodeUrlQuery(message.getUserName()));
        userMsg.setText(Util.decodeUrlQuery(message.getComment()));
    }
}

/*
 * Builds a chat screen from a message list and an input box, fills it from a JSON endpoint, and
 * reports events to script functions named in the view's attributes. onInitialUpdate must run
 * before the other public calls, because it creates the adapter, reads the colour, data source and
 * handler names, and attaches the scroll and send listeners. onRefresh reloads the whole list.
 * refreshLatest asks only for messages from a computed date onward and skips those already held.
 * Both keep the chats list in step with the adapter, so getItem can return a message as JSON.
 */
package com.jalnovex.contact.client.component.list.Chat;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.common.model.Chat;
import com.jalnovex.contact.client.component.list.common.model.ChatsResponse;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import java.util.ArrayList;

import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class ChatList extends DefaultUIComponent {
    private static final String TAG = ChatList.class.getSimpleName();

    private String senderId;
    private String senderName;
    private String bgColor;
    private String dataSource;
    private MessagesList mMessagesList;
    private MessagesListAdapter<Chat> mAdapter;
    private MessageInput mInputView;
    private boolean isHandlingOnScroll;
    /**
     * Mirror of the messages shown in the adapter, used by getItem and by the timestamp search and
     * duplicate check in refreshLatest; it is cleared whenever the adapter is cleared.
     */
    private ArrayList<Chat> chats = new ArrayList<Chat>();

    private OnClickMethods onClickMethods = new OnClickMethods();

    public int mTopMargin = 0;
    /**
     * Loads image URLs with Picasso; both places that build an adapter pass it this loader.
     */
    ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void loadImage(ImageView imageView, String url) {
            Picasso.with(getContext()).load(url).into(imageView);
        }
    };

    @Override
    public ObjectApiInfo createObjectApiInfo() {
        // Registers the properties and methods that scripts can reach on the CHAT object.
        ObjectApiInfo apiInfo = ObjectApiInfo.createObjectApiInfo(
                "CHAT",
                "1.0.0",
                "1.0.0",
                "",
                getBase().getObjectApiInfo());

        apiInfo.registerProperty("bgColor", null, "1.0.0", "1.0.0", ""); // 背景色
        apiInfo.registerProperty("dataSource", null, "1.0.0", "1.0.0", "");
        apiInfo.registerProperty("senderId", null, "1.0.0", "1.0.0", ""); // 送信者id
        apiInfo.registerProperty("senderName", null, "1.0.0", "1.0.0", ""); // 送信者name

        // The number after each method name matches the parameter count of the public method of
        // the same name below.
        apiInfo.registerMethod("getItem", null, 1, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("refresh", null, 0, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("refreshLatest", null, 0, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("setTopMarginId", null, 1, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("firstVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("lastVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("scrollTo", null, 1, "1.0.0", "1.0.0", "");

        return apiInfo;
    }

    /**
     * Get Moml View
     */
    public MOMLView getMomlView() {
        return (MOMLView) this.userObj;
    }

    @Override
    public void onInitialUpdate() {
        super.onInitialUpdate();

        Log.d("D/MOML", "init::" + uiObj.getFrameLayout().getWidth() + "," + uiObj.getFrameLayout().getHeight());
        String _bgColor = uiObj.getAttribute("bgColor");
        if(_bgColor == null || _bgColor.isEmpty()) {
            setBgColor("#ffffff");
        } else {
            setBgColor(_bgColor);
        }

        // The adapter starts with an empty sender id; setSenderId replaces it with an adapter
        // built for the real id.
        mAdapter = new MessagesListAdapter<>("", imageLoader);
        mMessagesList.setAdapter(mAdapter);

        // Setting a data source starts a fetch at once, so this must come after the adapter
        // exists.
        String _dataSource = uiObj.getAttribute("dataSource");
        if (_dataSource != null && !_dataSource.isEmpty()) {
            setDataSource(_dataSource);
        }

        // The handler names are stored in the same pass, and the load callbacks only run later on
        // the main thread, so onLoadData is already known when a response arrives.
        this.onClickMethods.setMethod("onSend", this.uiObj.getAttribute("onSend"));
        this.onClickMethods.setMethod("onListItemClick", this.uiObj.getAttribute("onListItemClick"));
        this.onClickMethods.setMethod("onListItemLongClick", this.uiObj.getAttribute("onListItemLongClick"));
        this.onClickMethods.setMethod("onClickLink", this.uiObj.getAttribute("onClickLink"));
        this.onClickMethods.setMethod("onLoadData", this.uiObj.getAttribute("onLoadData"));

        String onScroll = this.uiObj.getAttribute("onScroll");
        if (onScroll != null) {
            // Removing an existing "function." prefix lets the attribute be written with or
            // without it, because the listener always adds one; "function.onS" and "onS" both call
            // "function.onS".
            if (onScroll.startsWith("function.")) {
                onScroll = onScroll.replace("function.", "");
            }
        }

        final String finalOnScroll = onScroll;
        mMessagesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                MOMLHelper.runFunction(uiObj, "function." + finalOnScroll, 0, dy);
            }
        });

        mInputView.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                // The text field is emptied here, after its text has been passed to the onSend
                // function.
                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onSend, input.toString());
                mInputView.getInputEditText().setText("");
                return false;
            }
        });
    }

    @Override
    public View createView(Context context) {
        RelativeLayout relativeLayout = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_message_list, null);
        mMessagesList = (MessagesList) relativeLayout.findViewById(R.id.messagesList);
        mInputView = (MessageInput) relativeLayout.findViewById(R.id.messagesInput);
        return relativeLayout;
    }

    public void setSenderId(String val) {
        senderId = val;

        // MessagesListAdapter takes the sender id only in its constructor, so a new adapter is
        // built and set. The old messages and the mirror are dropped, and the list stays empty
        // until the next refresh. This needs the adapter that onInitialUpdate creates.
        mAdapter.clear();
        chats.clear();
        mAdapter = new MessagesListAdapter<>(senderId, imageLoader);
        mMessagesList.setAdapter(mAdapter);

    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderName(String val) {
        senderName = val;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setBgColor(String color) {
        // A value without a leading "#" is ignored and the previous colour stays; a malformed "#"
        // value makes Color.parseColor throw.
        if (color.startsWith("#")) {
            this.bgColor = color;
            mMessagesList.setBackgroundColor(Color.parseColor(color));
        }
    }

    public String getBgColor() {
        return this.bgColor;
    }

    public void setDataSource(String _val) {
        // Pipes stand for ampersands, so "a.json?x=1|y=2" is stored as "a.json?x=1&y=2"; the list
        // is then reloaded from that address.
        this.dataSource = _val.replace("|", "&");

        onRefresh();
    }

    public String getDataSource() {
        return this.dataSource;
    }

    private void handleOnScroll(final int x, final int y) {
        // Drops scroll events while one is pending: the flag is set here and cleared only by the
        // posted runnable, which calls the onScroll attribute as written about 10 ms later.
        if (!isHandlingOnScroll) {
            isHandlingOnScroll = true;

            final String onScroll = this.uiObj.getAttribute("onScroll");
            if (onScroll != null && !onScroll.isEmpty()) {
                MOMLView view = getMomlView();
                view.getHandler().postDelayed(new Runnable() {
                    public void run() {
                        MOMLHelper.runFunction(uiObj, onScroll, x, y);
                        isHandlingOnScroll = false;
                    }
                }, 10);
            }
        }
    }

    public void refresh() {
        onRefresh();
    }

    /**
     * Indexes the chats mirror; an index outside it throws IndexOutOfBoundsException.
     */
    public String getItem(int idx) {
        return chats.get(idx).toJson();
    }

    public void onRefresh() {

        // set height to wrap_content
        ViewGroup.LayoutParams param = mMessagesList.getLayoutParams();
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMessagesList.setLayoutParams(param);
        // Turning off the fixed-size flag along with the wrap-content height lets the list measure
        // itself again as messages are added.
        mMessagesList.setHasFixedSize(false);

        // The adapter and the mirror are both cleared before the request, so the list is empty
        // while it loads and stays empty if the load fails.
        mAdapter.clear();
        chats.clear();

        // Spaces in the URL are encoded as %20; dataSource must already be set, or replace throws
        // NullPointerException.
        GsonRequest request = new GsonRequest<>(
                dataSource.replace(" ", "%20"),
                ChatsResponse.class,
                new Response.Listener<ChatsResponse>() {
                    @Override
                    public void onResponse(ChatsResponse response) {
                        // A null response is replaced by an empty one, so the onLoadData call
                        // below still runs and reports success.
                        if (response == null) response = new ChatsResponse();
                        if (response.getChats() != null && response.getChats().getChats() != null) {
                            // Each message takes the response's store icon as its sender icon
                            // before it is shown.
                            String storeIcon = response.getChats().getStoreIcon();
                            for (int i = 0; i < response.getChats().getChats().size(); i++) {
                                response.getChats().getChats().get(i).setSenderIcon(storeIcon);
                            }
                            mAdapter.addToEnd(response.getChats().getChats(), true);
                            chats.addAll(response.getChats().getChats());
                        }
                        // onLoadData receives the status, a "refresh|message|error" string, the
                        // adapter's item count and the response as JSON.
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "refresh|" + response.getResponseMessage() + "|" +response.getErrorMessage(), mAdapter.getItemCount(), response.toJson());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        // On failure the script gets "fail", "refresh|" followed by the error
                        // text, and the current item count, but no JSON.
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", "refresh|" + volleyError.toString(), mAdapter.getItemCount());
                    }
                }
        );
        Request req = JalnovexApplication.getRequestQueue().add(request);
        // refreshLatest uses the same tag, so both kinds of request carry one tag on the queue.
        req.setTag(TAG + "refresh");
    }

    public void refreshLatest() {

        // set height to wrap_content
        ViewGroup.LayoutParams param = mMessagesList.getLayoutParams();
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMessagesList.setLayoutParams(param);
        mMessagesList.setHasFixedSize(false);

        // With no messages held, the fetch starts from five seconds before the current time.
        Long tsLong = System.currentTimeMillis() - 5000;
        String latestTimestamp = tsLong.toString();
        if (chats.size() > 0) {
            // The first message from a sender other than senderId supplies the timestamp, and each
            // own message met before it sets the last held message's timestamp. For [own1, other,
            // own2] the loop first takes own2's stamp, then takes other's stamp and stops. For
            // [own1, own2], own2's stamp is the result.
            for (int i = 0; i < chats.size(); i++) {
                Chat chat = chats.get(i);
                if (!chat.getSenderId().equalsIgnoreCase(senderId)) {
                    latestTimestamp = chat.getCreatedStamp();
                    break;
                } else {
                    latestTimestamp = chats.get(chats.size() - 1).getCreatedStamp();
                }
            }
        }
        // The chosen timestamp is formatted as yyyyMMddHHmmss and sent as the fromDate query
        // parameter.
        String latestCreatedDate = Util.getDateFromTimestamp(latestTimestamp, "yyyyMMddHHmmss");

        GsonRequest request = new GsonRequest<>(
                dataSource.replace(" ", "%20") + "&fromDate=" + latestCreatedDate,
                ChatsResponse.class,
                new Response.Listener<ChatsResponse>() {
                    @Override
                    public void onResponse(ChatsResponse response) {
                        if (response == null) response = new ChatsResponse();
                        if (response.getChats() != null && response.getChats().getChats() != null) {
                            for (int i = 0; i < response.getChats().getChats().size(); i++) {
                                Chat chat = response.getChats().getChats().get(i);
                                boolean duplicated = false;
                                // Each incoming message is compared with every held message
                                // through isEqual, so a message already shown is not added twice.
                                for (Chat saved : chats) {
                                    if (saved.isEqual(chat)) {
                                        duplicated = true;
                                        break;
                                    }
                                }
                                if (!duplicated) {
                                    String storeIcon = response.getChats().getStoreIcon();
                                    chat.setSenderIcon(storeIcon);
                                    // A new message is added at the adapter's start, scrolling to
                                    // it, and is recorded in the mirror.
                                    mAdapter.addToStart(chat, true);
                                    chats.add(chat);
                                }
                            }
                        }
                        // Reported with the same "refresh|" prefix as a full reload.
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "refresh|" + response.getResponseMessage() + "|" +response.getErrorMessage(), mAdapter.getItemCount(), response.toJson());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", "refresh|" + volleyError.toString(), mAdapter.getItemCount());
                    }
                }
        );
        Request req = JalnovexApplication.getRequestQueue().add(request);
        req.setTag(TAG + "refresh");
    }

    public void setTopMarginId(String targetId) {
        if (targetId != null && !targetId.isEmpty()) {
            MOMLUIFrameLayout control = getMomlView().findUIObject(targetId).getFrameLayout();

            // index 3 holds the top position of the target control
            int topMargin = (int) control.ctrlLayoutValues[3];

            // The list is padded rather than moved, so its content starts below the target's top
            // position while the list keeps its place; a null or empty id clears the padding.
            mMessagesList.setPadding(0, topMargin, 0, 0);

        } else {
            mMessagesList.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * The list's layout manager is the LinearLayoutManager that MessagesList.setAdapter installs.
     * The result is -1 when no item is visible.
     */
    public String firstVisibleItemPosition() {
        LinearLayoutManager lm = (LinearLayoutManager) mMessagesList.getLayoutManager();
        int first = lm.findFirstVisibleItemPosition();
        return Integer.toString(first);
    }

    public String lastVisibleItemPosition() {
        // Like the first position, this returns -1 as a string when no item is visible.
        LinearLayoutManager lm = (LinearLayoutManager) mMessagesList.getLayoutManager();
        int last = lm.findLastVisibleItemPosition();
        return Integer.toString(last);
    }

    public void scrollTo(int index) {
        mMessagesList.scrollToPosition(index);
    }

}

/*
 * Provides a script-driven comment thread built on the chatkit MessagesList and MessageInput.
 * createView inflates the layout and finds the list and the input. onInitialUpdate then applies
 * attributes and builds the MessagesListAdapter. If a dataSource is given, it loads comments
 * through a Volley GsonRequest and masks private comments before appending them. Sending text,
 * long-pressing a comment, scrolling and finishing a load call script functions by name through
 * MOMLHelper, with the names kept in OnClickMethods. The methods registered in createObjectApiInfo
 * let scripts refresh, add or remove comments, move the list and toggle the input; those that
 * touch mAdapter require onInitialUpdate to have run first.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.model.Comment;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.model.CommentsResponse;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import java.util.ArrayList;

import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class CommentList extends DefaultUIComponent {
    /**
     * Holds the script function names read from attributes in onInitialUpdate; each handler reads
     * its name only when it fires.
     */
    private OnClickMethods onClickMethods= new OnClickMethods();

    private static final String TAG = CommentList.class.getSimpleName();
    private MessagesList mMessagesList;
    public int mTopMargin=0;

    /**
     * Replaced wholesale by setSenderId, so listeners must be attached again to each new instance.
     */
    private MessagesListAdapter<Comment> mAdapter;
    private MessageHolders holdersConfig;
    private MessagesListAdapter.OnMessageLongClickListener<Comment> longClickListener;
    /**
     * Toggled by the attachment button; getIsPrivateSendMessage reports it as Y or N.
     */
    private boolean privateMode;

    private ExMessageInput mInputView;
    private String isPrivateSendMessage;
    /**
     * Lets chatkit load avatar and image URLs through Picasso.
     */
    ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void loadImage(ImageView imageView, String url) {
            Picasso.with(getContext()).load(url).into(imageView);
        }
    };

    @Override
    public ObjectApiInfo createObjectApiInfo() {
        // The number after each method name matches the parameter count of the Java method of that
        // name, e.g. 7 for the seven strings of addComment.
        ObjectApiInfo apiInfo = ObjectApiInfo.createObjectApiInfo("COMMENTLIST", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
        apiInfo.registerProperty("bgColor", null, "1.0.0", "1.0.0", "");
        apiInfo.registerProperty("dataSource", null, "1.0.0", "1.0.0", "");
        apiInfo.registerProperty("senderId", null, "1.0.0", "1.0.0", "");
        apiInfo.registerProperty("senderName", null, "1.0.0", "1.0.0", "");
        apiInfo.registerProperty("isPrivateSendMessage", null, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("refresh", null, 0, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("setTopMarginId", null, 1, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("firstVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("lastVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("scrollTo", null, 1, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("addComment", null, 7, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("removeAt", null, 1, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("setWriteEnabled", null, 1, "1.0.0", "1.0.0", "");

        return apiInfo;
    }

    public MOMLView getMomlView() {
        return (MOMLView) userObj;
    }

    @Override
    public void onInitialUpdate() {
        super.onInitialUpdate();
        Log.d("D/MOML", "init::" + uiObj.getFrameLayout().getWidth() + "," + uiObj.getFrameLayout().getHeight());
        String _bgColor = uiObj.getAttribute("bgColor");
        // Without a bgColor attribute the list falls back to white.
        if (_bgColor != null && !_bgColor.isEmpty()) {
            setBgColor(_bgColor);
        } else {
            setBgColor("#ffffff");
        }
        // Incoming and outgoing messages share one holder class and differ only in layout.
        holdersConfig = new MessageHolders()
                .setIncomingTextConfig(
                        CustomIncomingTextMessageViewHolder.class,
                        R.layout.custom_incoming_message).setOutcomingTextConfig(CustomIncomingTextMessageViewHolder.class,
                        R.layout.custom_outcoming_message);


        // Chatkit tells the user's own messages from others by this sender id; an empty id is used
        // until setSenderId replaces the adapter.
        mAdapter = new MessagesListAdapter<Comment>("", holdersConfig, imageLoader);
        mMessagesList.setAdapter(mAdapter);

        // Must follow the adapter creation, because setDataSource starts onRefresh, which clears
        // mAdapter; the response listener reads the onLoadData name only when the reply arrives.
        String _dataSource = uiObj.getAttribute("dataSource");
        if (_dataSource != null && !_dataSource.isEmpty()) {
            setDataSource(_dataSource);
        }

        onClickMethods.setMethod("onSend", uiObj.getAttribute("onSend"));
        onClickMethods.setMethod("onListItemClick", uiObj.getAttribute("onListItemClick"));
        onClickMethods.setMethod("onListItemLongClick", uiObj.getAttribute("onListItemLongClick"));
        onClickMethods.setMethod("onClickLink", uiObj.getAttribute("onClickLink"));
        onClickMethods.setMethod("onLoadData", uiObj.getAttribute("onLoadData"));

        String onScroll = uiObj.getAttribute("onScroll");
        // Stripping the function. prefix lets the attribute be written with or without it, since
        // the call below adds it back: function.onMove and onMove both run function.onMove.
        if (onScroll != null && onScroll.startsWith("function.")) {
            onScroll = onScroll.replace("function.", "");
        }
        final String finalOnScroll = onScroll;
        mMessagesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only the vertical delta is passed, with 0 as the first argument.
                MOMLHelper.runFunction(uiObj, "function." + finalOnScroll, 0, dy);
            }
        });

        mInputView.setInputListener(new MessageInput.InputListener() {

            @Override
            public boolean onSubmit(CharSequence input) {
                // The typed text goes to the onSend script function, and the field is emptied
                // here.
                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onSend, input.toString());
                mInputView.getInputEditText().setText("");
                return false;
            }
        });

        mInputView.setAttachmentsListener(new MessageInput.AttachmentsListener() {

            @Override
            public void onAddAttachments() {
                // The attachment button works as a private-mode switch, and its icon shows the
                // current state.
                privateMode =!privateMode;
                if(privateMode)
                    mInputView.getAttachmentButton().setImageResource(R.drawable.comment_lock);
                else
                    mInputView.getAttachmentButton().setImageResource(R.drawable.comment_unlock);
            }
        });

        // Kept in a field so that setSenderId can attach it to the replacement adapter.
        longClickListener = new MessagesListAdapter.OnMessageLongClickListener<Comment>() {

            @Override
            public void onMessageLongClick(Comment message) {

                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick, message.getWriterId(), message.getFeedCommentSeqId());

            }
        };
        mAdapter.setOnMessageLongClickListener(longClickListener);

    }



    @Override
    public View createView(Context context) {
        RelativeLayout rootLayout = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_message_list, null);


        // mMessagesList and mInputView are found here, so createView must run before
        // onInitialUpdate and before every setter that uses them.
        mMessagesList = (MessagesList) rootLayout.findViewById(R.id.messagesList);
        mInputView = (ExMessageInput) rootLayout.findViewById(R.id.messagesInput);
        mInputView.getInputEditText().setHint(R.string.hint_enter_a_comment);
        // Any touch on the input view asks for the soft keyboard on its edit text and returns
        // true, which consumes the touch.
        mInputView.setOnTouchListener(new View.OnTouchListener() {
                                          @Override
                                          public boolean onTouch(View v, MotionEvent event) {


                                              InputMethodManager imm = (InputMethodManager)context.getSystemService(
                                                      Context.INPUT_METHOD_SERVICE);
                                              imm.showSoftInput(mInputView.getInputEditText(), 0);


                                              return true;
                                          }
                                      });


        return rootLayout;
    }


    //Setting Properties--------------------------------------------------------
    private String senderId;
    private String senderName;
    /**
     * Requires onInitialUpdate to have run. The old adapter is cleared and a new one built with
     * this id, so the shown comments disappear until the next refresh; the long-click listener is
     * attached again because it belonged to the old adapter.
     */
    public void setSenderId(String val){
        senderId = val;
        mAdapter.clear();
        mAdapter = new MessagesListAdapter<Comment>(senderId, holdersConfig, imageLoader);
        mAdapter.setOnMessageLongClickListener(longClickListener);
        mMessagesList.setAdapter(mAdapter);

    }
    public String getSenderId(){
        return senderId;
    }

    public void setSenderName(String val){
        senderName = val;
    }

    public String getSenderName(){
        return senderName;
    }

    private String bgColor;
    public void setBgColor(String color) {
        // Values without a leading # are ignored; a malformed hex value makes Color.parseColor
        // throw IllegalArgumentException.
        if (color.startsWith("#")) {
            bgColor = color;
            mMessagesList.setBackgroundColor(Color.parseColor(color));
        }
    }

    public String getBgColor() {
        return bgColor;
    }

    private String dataSource;
    public void setDataSource(String _val) {
        // Every | becomes &, e.g. list?a=1|b=2 becomes list?a=1&b=2; setting the value reloads at
        // once.
        dataSource = _val.replace("|","&");
        onRefresh();
    }

    public String getDataSource() {
        return dataSource;
    }


    public String getIsPrivateSendMessage() {
        String result;
        if (privateMode)
            result = "Y";
        else
            result = "N";

        return result;
    }
    //Handling Events============================================================
    private boolean isHandlingOnScroll;
    private void handleOnScroll(final int x,final int y) {
        // Only one call runs at a time: further calls are dropped until the posted script call
        // runs 10 ms later and clears the flag. Unlike the scroll listener, this passes the
        // attribute to runFunction unchanged.
        if (!isHandlingOnScroll) {
            isHandlingOnScroll = true;
            final String onScroll = uiObj.getAttribute("onScroll");
            if (onScroll != null && !onScroll.isEmpty()) {
                getMomlView().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MOMLHelper.runFunction(uiObj, onScroll, x, y);
                        isHandlingOnScroll = false;
                    }
                }, 10);
            }
        }
    }



    //===========================================================================
    public void refresh() {
        onRefresh();

    }

    public void onRefresh() {
        // Switching to wrap-content height and a non-fixed size lets the list grow with the loaded
        // comments.
        ViewGroup.LayoutParams param = mMessagesList.getLayoutParams();
        param.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        mMessagesList.setLayoutParams(param);
        mMessagesList.setHasFixedSize(false);

        // Old comments are cleared before the request, so the list stays empty until a reply
        // arrives, and stays empty on failure.
        mAdapter.clear();

        // The script result is used as the logged-in user's id; null means no one is logged in.
        final String loginUserId = uiObj.runScript("saveVariable.yooiccert.login_id");

        // Spaces in the URL are escaped as %20 when the request is built.
        GsonRequest request = new GsonRequest<CommentsResponse>(dataSource.replace(" ","%20"), CommentsResponse.class,
                new Response.Listener<CommentsResponse>() {
                    @Override
                    public void onResponse(CommentsResponse response) {
                        // A null reply becomes an empty response, so the load callback still runs;
                        // null comments skip the list update.
                        if (response == null) response = new CommentsResponse();
                        if(response.getComments()!=null) {
                            ArrayList<Comment> comments = new ArrayList<Comment>();

                            for (Comment c : response.getComments())
                            {
                               // Private comments (isPrivate Y) are masked. With no login id, or
                               // when the writer differs from the user ignoring case, the text
                               // becomes the secret-comment string. The user's own private comment
                               // keeps its text and gets that string in parentheses after the
                               // name; for example, login abc and writer ABC count as the same
                               // user.
                               if(c.getIsPrivate()!=null)
                               {
                                   if(loginUserId==null&&c.getIsPrivate().equals("Y"))
                                   {
                                       c.setComment(CommentList.this.getContext().getResources().getString(R.string.secret_comment));
                                   }
                                   if(loginUserId!=null)
                                   {//일반 사용자의 본인 비밀 댓글이 아니면서 비밀 댓글인경우는 "비밀댓글"
                                    if(c.getIsPrivate().equals("Y")&&!loginUserId.equalsIgnoreCase(c.getWriterId()))
                                    {
                                        c.setComment(CommentList.this.getContext().getResources().getString(R.string.secret_comment));
                                    }
                                //본인일 경우 비밀댓글이라고 명시
                                   else if (c.getIsPrivate().equals("Y") && loginUserId.equalsIgnoreCase(c.getWriterId()))
                                    {
                                        c.setUserName(c.getUserName() + " (" + CommentList.this.getContext().getResources().getString(R.string.secret_comment) + ")");
                                    }
                                   }
                               }


                            comments.add(c);
                            }

                            mAdapter.addToEnd(comments,true);
                            // Jumps to the last adapter position after appending.
                            mMessagesList.scrollToPosition(mAdapter.getItemCount() - 1);
                        }
                        // The second argument packs refresh|responseMessage|errorMessage, followed
                        // by the item count and the response JSON.
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "refresh|" + response.getResponseMessage()+"|"+response.getErrorMessage(), mAdapter.getItemCount(), response.toJson());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // On failure the callback gets refresh| plus the error text, and the current item
                // count.
                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", "refresh|" + volleyError.toString(), mAdapter.getItemCount());
            }
        });

        // The tag marks this component's refresh requests in the shared Volley queue.
        JalnovexApplication.getRequestQueue().add(request).setTag(TAG+"refresh");
    }


    public void addComment(String userId,String userName,String userIcon,String text,String feedCommentSeqId,String feedRecordSeqId,String lastUpdatedStamp)
    {
        // Appends one locally built comment without a server round trip and then hides the
        // keyboard; the layout changes match onRefresh so the list can grow.
        ViewGroup.LayoutParams param = mMessagesList.getLayoutParams();
        param.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        mMessagesList.setLayoutParams(param);
        mMessagesList.setHasFixedSize(false);

        Comment comment=new Comment();

        comment.setFeedCommentSeqId(feedCommentSeqId);
        comment.setWriterId(userId);
        comment.setUserName(userName);
        comment.setIcon(userIcon);
        comment.setComment(text);
        comment.setLastUpdatedStamp(lastUpdatedStamp);
        comment.setFeedRecordSeqId(feedRecordSeqId);

        ArrayList<Comment> comments=new ArrayList<Comment>();
        comments.add(comment);

        mAdapter.addToEnd(comments,true);
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
    }



    public void removeAt(String seqId)
    {

            // Deletion goes through the adapter's id-based removal.
            mAdapter.deleteById(seqId);
    }

    public void setWriteEnabled(String val)
    {
        // Only false, in any case, hides the input; any other non-empty value shows it, and null
        // or empty leaves it as it is.
        if(val!=null && !val.isEmpty()){
            if(val.equalsIgnoreCase("false"))
            {
                mInputView.setVisibility(View.GONE);
            }
            else
            {
                mInputView.setVisibility(View.VISIBLE);
            }
        }

    }

    public void setTopMarginId(String targetId)
    {
        if(targetId!=null && !targetId.isEmpty()){
            // The top padding is the fourth entry of the named object's ctrlLayoutValues,
            // truncated to int; an empty id removes the padding.
            MOMLUIFrameLayout control = getMomlView().findUIObject(targetId).getFrameLayout();
            int topMargin = (int) control.ctrlLayoutValues[3];

            mMessagesList.setPadding(0, topMargin, 0, 0);
        }
        else
        {
            mMessagesList.setPadding(0, 0, 0, 0);
        }
    }

    public String firstVisibleItemPosition()
    {
        // Assumes a LinearLayoutManager; it returns "-1", which is RecyclerView.NO_POSITION, when
        // nothing is visible.
        int first = ((LinearLayoutManager)mMessagesList.getLayoutManager()).findFirstVisibleItemPosition();
        return Integer.toString(first);
    }

    public String lastVisibleItemPosition()
    {
        int last = ((LinearLayoutManager)mMessagesList.getLayoutManager()).findLastVisibleItemPosition();
        return Integer.toString(last);
    }

    public void scrollTo(int index)
    {
        // Jumps to the row without animation.
        mMessagesList.scrollToPosition(index);
    }
}

/*
 * Fills each note row: the note's description and creation stamp are URL-decoded into the two text
 * views, and links in the description are rebound to a script function. Touching a row briefly
 * highlights it. A click or long click runs the script function named by onListItemClick or
 * onListItemLongClick, passing the row position and the note as JSON. The load-more trigger comes
 * from BaseNoteAdapter through the super call.
 */
package com.jalnovex.contact.client.component.list.NoteList.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.FeedURLSpan;
import com.jalnovex.contact.client.component.list.common.model.Note;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

/**
 * List Adapter
 */
public class NoteAdapter_v1 extends BaseNoteAdapter {

    public NoteAdapter_v1(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        super(_context, uiObj, onClickMethods);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        if( viewType == 1 ) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_item_v1, parent, false);
            vh = new NoteViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Runs first so that binding the last row still asks for more notes.
        super.onBindViewHolder(holder, position);
        final Note item = mData.getNotices().get(position);

        if (holder instanceof NoteViewHolder ) {
            View.OnTouchListener itemTouch = new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Highlights the row on press and resets its color 200 ms later. Returning
                    // false leaves the event to the click and long-click listeners, so both still
                    // fire.
                    if (event.getAction() == MotionEvent.ACTION_DOWN){
                        ((NoteViewHolder) holder).mLayout.setBackgroundColor(Color.parseColor("#80f4c7cd"));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((NoteViewHolder) holder).mLayout.setBackgroundColor(Color.parseColor("#00000000"));
                            }
                        }, 200);
                    }
                    return false;
                }
            };
            // Item Click
            View.OnClickListener itemClick = new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The function name is the onListItemClick attribute with "function."
                    // prefixed. The position is the one captured at bind time.
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, item.toJson());
                }
            };
            // Item Long Click
            View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick, position, item.toJson());
                    // Returning true consumes the long press, so the plain click does not also
                    // fire.
                    return true;
                }
            };
            ((NoteViewHolder) holder).mLayout.setOnTouchListener(itemTouch);
            ((NoteViewHolder) holder).mLayout.setOnClickListener(itemClick);
            ((NoteViewHolder) holder).mLayout.setOnLongClickListener(itemLongClick);

            //コンテンツ本文
            ((NoteViewHolder) holder).mDesc.setText(Util.decodeUrlQuery(item.getDescription()), TextView.BufferType.SPANNABLE);
            ((NoteViewHolder) holder).mDesc.setText(((NoteViewHolder) holder).mDesc.getText().toString().replace("\r","")); //textview表示時の \r　消去
            // The second setText passes no buffer type, so TextView reuses SPANNABLE from the
            // first call, which lets this cast succeed.
            Spannable current = (Spannable) ((NoteViewHolder) holder).mDesc.getText();
            if (current != null) {
                URLSpan[] spans = ((NoteViewHolder) holder).mDesc.getUrls();
                // Each URLSpan is swapped for a FeedURLSpan over the same start and end. It
                // carries the URL, the function named by onClickLink and uiObj, so a tapped link
                // is handled by the script.
                for(URLSpan span : spans) {
                    int start = current.getSpanStart(span);
                    int end = current.getSpanEnd(span);
                    current.removeSpan(span);
                    current.setSpan(new FeedURLSpan(span.getURL(), "function." + onClickMethods.onClickLink, uiObj), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            ((NoteViewHolder) holder).mCreateStamp.setText(Util.decodeUrlQuery(item.getCreatedStamp()));
        }
    }
}

/*
 * Holds a list of notes for a RecyclerView and keeps the view in step with each change. setData
 * replaces the list and addData appends to it. insertData, editData and removeNoteAt change it in
 * place, and each calls the matching notify method so rows rebind. Every row uses the single view
 * type 1, inflated from note_item_v1 into a NoteViewHolder. Binding the last row fires
 * loadMoreListener, so reaching the end asks for the next page, which addData can then append.
 */
package com.jalnovex.contact.client.component.list.NoteList.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.list.common.model.Note;
import com.jalnovex.contact.client.component.list.common.model.Notes;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class BaseNoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    public Notes mData;
    public OnLoadMoreListener loadMoreListener;

    public int mTopMargin;
    MOMLUIObject uiObj;
    OnClickMethods onClickMethods;

    public BaseNoteAdapter(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        this.uiObj = uiObj;
        this.onClickMethods = onClickMethods;
        context = _context;
        // mData stays null until setData or addData first creates it, and getItemCount reports 0
        // meanwhile.
        mData = null;
    }

    public void setData(List<Note> _items) {
        if( mData == null ) mData = new Notes();
        mData.setNotices(_items);
        notifyDataSetChanged();
    }

    public void addData(List<Note> _items) {
        if( mData == null ) mData = new Notes();
        // The old size is where the new rows begin: with 10 notes and 5 added, rows 10 to 14 are
        // reported as inserted.
        int refreshStartIndex = mData.getNotices().size();
        mData.addNotices(_items);
        notifyItemRangeInserted(refreshStartIndex, _items.size());
    }

    /**
     * Both insertData overloads and editData use mData without creating it, so setData or addData
     * must have run first. Items keep their order: idx 2 with items A and B puts A at 2 and B at
     * 3.
     */
    public void insertData(int idx, List<Note> _items) {
        int insertStartIndex = idx;
        for( int i = 0 ; i < _items.size() ; i++ ) {
            mData.getNotices().add(insertStartIndex++, _items.get(i));
        }
        notifyItemRangeInserted(0, _items.size());
        // notifyDataSetChanged then rebinds every row, whatever range was reported above.
        notifyDataSetChanged();
    }

    public void insertData(int idx, Note _item) {
        mData.getNotices().add(idx, _item);
        notifyItemRangeInserted(0, 1);
        notifyDataSetChanged();
    }

    public void editData(int idx, Note _item) {
        mData.getNotices().set(idx, _item);
        notifyItemChanged(idx);
    }

    public void removeNoteAt(int position) {
        mData.removeNotice(position);
        notifyItemRemoved(position);
        // The rows after the removed one shift up, so they are rebound to pick up their new
        // positions.
        notifyItemRangeChanged(position, mData.getNotices().size());
    }

    public void removeAll() {
        // Clears the notes without notifying the view.
        if( mData != null )
            mData.removeAll();
    }

    @Override
    public int getItemViewType(int position){
        return 1;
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding the last note, when a listener is set, requests the next page.
        if( position == (mData.getNotices().size()-1) && (loadMoreListener != null) ) {
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {

        public TextView mDesc;
        public LinearLayout mLayout;
        public TextView mCreateStamp;

        /**
         * Caches the three views of note_item_v1 that subclasses fill.
         */
        public NoteViewHolder(View view) {
            super(view);
            mLayout = (LinearLayout) view.findViewById(R.id.note_main);
            mDesc = (TextView) view.findViewById(R.id.tvDesc);
            mCreateStamp = (TextView) view.findViewById(R.id.tvCreateStamp);
        }
    }
}

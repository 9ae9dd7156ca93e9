/*
 * Renders each Comment of a feed as a ListView row that shows the URL-decoded user name and
 * comment text, and a 20×20 user icon loaded with Picasso or a default icon when the comment has
 * none.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.model.Comment;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

/**
 * Adapter for creating views of items shown in the list
 */
public class CommentAdapter extends BaseArrayAdapter<Comment> {
	MOMLUIObject uiObj;
	OnClickMethods onClickMethods;

	public CommentAdapter(MOMLUIObject _uiObj, OnClickMethods _onClickMethods){
		uiObj = _uiObj;
		onClickMethods = _onClickMethods;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled view to reuse.
		if(convertView==null){
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			convertView = layoutInflater.inflate(R.layout.feed_item_comment, parent, false);
		}
		
		Comment comment = getItem(position);

		TextView commentRow = ViewHolderHelper.get(convertView, R.id.tvCommentUserMemo);
		// The name and the comment are joined with two spaces before the whole string is
		// URL-decoded.
		commentRow.setText( Util.decodeUrlQuery(comment.getUserName() + "  " + comment.getComment()) );
		
		if(comment.getIcon() == null){
            ImageView iv = ViewHolderHelper.get(convertView, R.id.ivCommentIcon);
            // A recycled row may still have a download pending, so it is cancelled to keep it from
            // replacing the default icon later.
            Picasso.with(JalnovexApplication.getCurrentActivity()).cancelRequest(iv);
            iv.setImageResource(R.drawable.none_icon);
		}else{
            // The transparent placeholder is shown until the icon loads.
            Picasso.with(JalnovexApplication.getCurrentActivity())
                    .load(comment.getIcon())
                    .resize(20, 20)
                    .placeholder(R.drawable.clear_bg)
                    .into((ImageView) ViewHolderHelper.get(convertView, R.id.ivCommentIcon));
		}
		
		return convertView;
	}
}

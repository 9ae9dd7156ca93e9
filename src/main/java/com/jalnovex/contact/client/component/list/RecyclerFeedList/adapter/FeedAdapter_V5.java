/*
 * Binds feed entries to RecyclerView rows that each show a single thumbnail: the entry's first
 * photo, with a play overlay when that photo is a video. Both type codes inflate the same
 * feed_item_main_v5 layout into FeedViewHolder, so the type only matters when a row is tapped. The
 * tap listener built in onBindViewHolder then routes the tap to one of three script functions
 * through MOMLHelper.runFunction. mFeedData, context, uiObj and onClickMethods come from the base
 * class.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.model.Feed;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class FeedAdapter_V5 extends BaseFeedAdapter {

    public FeedAdapter_V5(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        super(_context, uiObj, onClickMethods);
    }

    @Override
    public int getItemViewType(int position) {
        // "C" gives 0 and "F" gives 1; any other code keeps the default 1.
        int type = 1;
        Feed feed = mFeedData.getFeeds().get(position);
        if(feed.getType().equals("C")){
            type = 0;
        }else if(feed.getType().equals("F")){
            type = 1;
        }
        return type;
    }

    /**
     *
     * Create a new item view (invoked by the layout manager)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {

        // inflate the layout
        RecyclerView.ViewHolder vh = null;
        // Both view types inflate the same layout and holder, so the type value does not change
        // how a row looks.
        if(viewType == 0){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_item_main_v5, parent, false);
            vh = new FeedViewHolder(v);
        }else if(viewType == 1){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_item_main_v5, parent, false);
            vh = new FeedViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final Feed feed = mFeedData.getFeeds().get(position);
        if(holder instanceof FeedViewHolder){
            OnClickListener feedClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type "F" is matched ignoring case here, while getItemViewType uses an exact
                    // match; any other type is handled as a coupon.
                    if(feed.getType().equalsIgnoreCase("F")) {
                        // When the first photo's type is anything other than "feed" (ignoring
                        // case), the tap opens that photo's video URL through onClickLink instead
                        // of opening the post.
                        if(feed.getPhotos() != null && !feed.getPhotos().isEmpty() && !feed.getPhotos().get(0).getType().equalsIgnoreCase("feed")) {
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onClickLink, feed.getPhotos().get(0).getVideoUrl());
                        }else{
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onFeedClick, position, feed.toJson());
                        }
                    }else{
                        // Coupon taps pass the position and the coupon text rather than the
                        // entry's JSON.
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onCouponClick, position, feed.getCouponText());
                    }
                }
            };
            ((FeedViewHolder) holder).mFeedLayout.setOnClickListener(feedClick);

            // Collects the URL-decoded comment and the image URL, each replaced by "" when null,
            // for the onListItemClick function.
            OnClickListener editClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String comment = Util.decodeUrlQuery(feed.getComment());
                    if(comment == null)
                        comment = "";

                    String imageUrl = feed.getImageUrl();
                    if(imageUrl == null)
                        imageUrl = "";

                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, feed.getFeedRecordSeqId(), feed.getOwnerId(), comment, imageUrl);
                }
            };

            // Without photos, the row shows the fixed no-image drawable and hides the play
            // overlay; INVISIBLE keeps its space in the layout.
            if (feed.getPhotos() == null || feed.getPhotos().isEmpty()) {
                ((FeedViewHolder) holder).mImageViewPager.setImageDrawable(context.getResources().getDrawable(R.drawable.nofeedimage));
                ((FeedViewHolder) holder).mImageVideoPlay.setVisibility(View.INVISIBLE);
            } else {
                ((FeedViewHolder) holder).mImageViewPager.setVisibility(View.VISIBLE);
                // The first photo is resized to 512x512 with centerCrop, filling the square
                // without distortion, and is kept out of Picasso's memory cache.
                Picasso.with(context)
                        .load(feed.getPhotos().get(0).getImage())
                        .resize(512, 512)
                        .centerCrop()
                        .placeholder(R.drawable.clear_bg)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(((FeedViewHolder) holder).mImageViewPager);
                // The overlay appears only for a first photo of type "video" (ignoring case) and
                // is reset to INVISIBLE for all other types, so recycled rows do not keep it.
                if(feed.getPhotos().get(0).getType().equalsIgnoreCase("video")) {
                    ((FeedViewHolder) holder).mImageVideoPlay.setVisibility(View.VISIBLE);
                }else{
                    ((FeedViewHolder) holder).mImageVideoPlay.setVisibility(View.INVISIBLE);
                }
            }

        }

    }

    @Override
    public int getItemCount() {
        // A null mFeedData reports no rows, so nothing is bound until data is present.
        return (mFeedData == null) ? 0 : mFeedData.getFeeds().size();
    }

    /**
     * Caches the row's views, looked up once per inflated layout.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mFeedLayout;
        public ImageView mImageViewPager;
        public ImageView mImageVideoPlay;
        public TextView mMainCommentUserMemo;

        public FeedViewHolder(View view) {
            super (view);

            mFeedLayout = (RelativeLayout)view.findViewById(R.id.feed_main);
            mImageViewPager = (ImageView)view.findViewById(R.id.ivImageViewpager);
            mImageVideoPlay = (ImageView)view.findViewById(R.id.ivVideoPlay);
            mMainCommentUserMemo = (TextView)view.findViewById(R.id.tvMainCommentUserMemo);
        }

    }


}

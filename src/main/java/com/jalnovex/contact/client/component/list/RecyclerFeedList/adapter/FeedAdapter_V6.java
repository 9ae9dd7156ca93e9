/*
 * Shows a list of feed records in a RecyclerView using two row layouts: coupon cards and ordinary
 * feed posts. getItemViewType maps each record's type string to a view type. onCreateViewHolder
 * inflates the matching layout and wraps it in a holder, and onBindViewHolder fills that holder
 * from the record at the same position. Each tap is passed to the MOML runtime by running a script
 * function whose name is "function." plus a name from onClickMethods, with the record's JSON or
 * ids as arguments. The feed data, context, UI object and click names are inherited from
 * BaseFeedAdapter, and getItemCount reports zero until feed data is set.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.jalnovex.contact.client.CertInfo;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.model.Feed;
import com.jalnovex.contact.client.component.list.common.CircleBorderTransformation;
import com.jalnovex.contact.client.component.list.common.CircleTransformation;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class FeedAdapter_V6 extends BaseFeedAdapter{
    public FeedAdapter_V6 (Context context, MOMLUIObject uiObj, OnClickMethods onClickMethods){
        super(context, uiObj, onClickMethods);
    }

    @Override
    public int getItemViewType(int position){
        // Starts at 1, so any type string other than "C" or "F" is drawn as a feed post. getType()
        // is dereferenced, so every record needs a non-null type.
        int type = 1;

        Feed feed = mFeedData.getFeeds().get(position);
        if(feed.getType().equals("C")) {
            type = 0;
        } else if(feed.getType().equals("F")){
            type = 1;
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View view = null;


        // The only values getItemViewType returns are 0 and 1: 0 selects the coupon layout and 1
        // the feed layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item_coupon_v3, parent, false);
            vh = new CouponViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item_main_v6, parent, false);
            vh = new FeedViewHolder(view);
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // The record and position are captured as finals for the listeners built below. Every
        // clickable view gets a new listener on each bind, so a recycled holder fires for the
        // record it currently shows.
        final Feed feed = mFeedData.getFeeds().get(position);

        if (holder instanceof CouponViewHolder) {

            // The download icon and the layout around it share this listener, so a tap on either
            // sends the coupon id followed by the full record JSON.
            View.OnClickListener downloadClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onCouponDownload, feed.getCouponId(),
                            feed.toJson());
                }
            };
            View.OnClickListener couponClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onCouponClick, feed.toJson());
                }
            };

            // The coupon image is scaled to 200x200 and drawn as a bordered circle.
            // MemoryPolicy.NO_CACHE skips Picasso's memory-cache lookup, so the image is loaded
            // again on every bind.
            Picasso.with(context)
                    .load(feed.getCpnImage())
                    .resize(200, 200)
                    .transform(new CircleBorderTransformation())
                    .placeholder(R.drawable.clear_bg)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(((CouponViewHolder) holder).mCouponImg);

            ((CouponViewHolder) holder).mCouponLayout.setOnClickListener(couponClick);

            // With no franchise group id the title is cleared and collapsed to zero height. A shop
            // name lifts the cap again, so a reused holder shows it.
            if(feed.getFranchiseGroupId() != null && !feed.getFranchiseGroupId().isEmpty()) {
                ((CouponViewHolder) holder).mCouponTitle.setText(feed.getCouponShopName());
                ((CouponViewHolder) holder).mCouponTitle.setMaxHeight(Integer.MAX_VALUE);
            }else {
                ((CouponViewHolder) holder).mCouponTitle.setText("");
                ((CouponViewHolder) holder).mCouponTitle.setHeight(0);
            }
            ((CouponViewHolder) holder).mCouponDesc.setText(Util.decodeUrlQuery(feed.getCouponName()));


            // A time-limited coupon shows its validity range with midnight times removed. For
            // example, from "D 00:00" becomes "D " because only "00:00" is removed, and thru "E
            // 00:00" becomes "E" because the leading space goes too, giving "D ~ E". Any value
            // other than "Y" shows the unlimited-coupon string instead.
            if(feed.getTimeLimit().equals("Y")) {
                ((CouponViewHolder) holder).mCouponUseDate.setText(feed.getFromDate().replace("00:00","")
                        + "~ " + feed.getThruDate().replace(" 00:00",""));
            }else {
                ((CouponViewHolder) holder).mCouponUseDate.setText(R.string.coupon_unlimit);
            }

            ((CouponViewHolder) holder).mCouponDownloadImg.setOnClickListener(downloadClick);
            ((CouponViewHolder) holder).mCouponDownloadLayout.setOnClickListener(downloadClick);


            // Status "C" shows the disabled icon and turns off both download targets. Every other
            // status restores the download icon and re-enables both, which a recycled holder needs
            // because an earlier bind may have disabled them.
            if (feed.getStatus().equals("C")) {
                ((CouponViewHolder) holder).mCouponDownloadImg.setImageResource(R.drawable.v3_coupon_disable_icon);
                ((CouponViewHolder) holder).mCouponDownloadImg.setEnabled(false);
                ((CouponViewHolder) holder).mCouponDownloadLayout.setEnabled(false);
            } else {
                ((CouponViewHolder) holder).mCouponDownloadImg.setImageResource(R.drawable.v3_coupon_download_icon);
                ((CouponViewHolder) holder).mCouponDownloadImg.setEnabled(true);
                ((CouponViewHolder) holder).mCouponDownloadLayout.setEnabled(true);
            }

        } else if (holder instanceof FeedViewHolder) {
            // A tap anywhere on the post sends the bind-time position and the record's JSON.
            View.OnClickListener feedClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onFeedClick, position, feed.toJson());
                }
            };

            ((FeedViewHolder) holder).mFeedLayout.setOnClickListener(feedClick);






            // Without an icon URL, any pending Picasso load into this ImageView is cancelled
            // first. Otherwise a load started for the row's previous record could finish later and
            // replace the default icon.
            if (feed.getIcon() == null) {
                Picasso.with(context).cancelRequest(((FeedViewHolder) holder).mUserIcon);
                ((FeedViewHolder) holder).mUserIcon.setImageResource(R.drawable.none_icon);
            } else {

                // The user icon is scaled to 77x77 and cropped to a circle. Unlike the coupon and
                // photo images, it keeps Picasso's default memory caching.
                Picasso.with(context)
                        .load(feed.getIcon())
                        .resize(77, 77)
                        .transform(new CircleTransformation())
                        .placeholder(R.drawable.clear_bg)
                        .into(((FeedViewHolder) holder).mUserIcon);
            }

            ((FeedViewHolder) holder).mUserName.setText(Util.decodeUrlQuery(feed.getUserName()));

            // A null decoded comment or a null image URL is replaced with "" before the call. The
            // script then always gets five arguments: position, record sequence id, owner id,
            // comment and image URL.
            View.OnClickListener editClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String comment = Util.decodeUrlQuery(feed.getComment());
                    if(comment == null) {
                        comment = "";
                    }
                    String imageUrl = feed.getImageUrl();
                    if(imageUrl == null) {
                        imageUrl = "";
                    }
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, feed.getFeedRecordSeqId()
                            , feed.getOwnerId(),comment, imageUrl);
                }
            };

            ((FeedViewHolder) holder).mMoreButton.setOnClickListener(editClick);

            // The edit button is shown only to the logged-in owner of the feed
            if ((CertInfo.getInstance() != null ? CertInfo.getInstance().login_status != null && CertInfo.getInstance().login_status.equals("login")
                        ? CertInfo.getInstance().login_id : "" : "").equals(feed.getOwnerId())) {
                ((FeedViewHolder) holder).mMoreButton.setVisibility(View.VISIBLE);
            } else {
                ((FeedViewHolder) holder).mMoreButton.setVisibility(View.GONE);
            }


            // Only the first photo is shown, center-cropped to 512x512 and fetched without a
            // memory-cache lookup. With a null or empty photo list the view is set to GONE, so it
            // takes no space in the row.
            if (feed.getPhotos() != null && !feed.getPhotos().isEmpty()) {
                ((FeedViewHolder)holder).mImageView.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(feed.getPhotos().get(0).getImage())
                        .resize(512,512)
                        .centerCrop()
                        .placeholder(R.drawable.clear_bg)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(((FeedViewHolder)holder).mImageView);
            } else {
                ((FeedViewHolder)holder).mImageView.setVisibility(View.GONE);
            }

            ((FeedViewHolder)holder).mMainCommentUserMemo.setText(Util.decodeUrlQuery(feed.getComment()));


            ((FeedViewHolder) holder).mLikeButton.setText(context.getResources().getString(R.string.feed_like) + "\n" +
                    "(" + Integer.toString(feed.getLike().getCnt()) + ")");

            // Each like button's text is its label and the count in parentheses on a second line;
            // a count of 3 gives "label\n(3)". A tap sends the position and the record sequence
            // id.
            View.OnClickListener likeClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLikeClick, position, feed.getFeedRecordSeqId());
                }
            };

            ((FeedViewHolder) holder).mLikeButton.setOnClickListener(likeClick);

            // The colour is set on both branches of every bind, so a recycled button never keeps
            // the red from a liked record. Only "Y" counts as liked.
            if (feed.getLike().getMylike().equals("Y")) {
                ((FeedViewHolder) holder).mLikeButton.setTextColor(Color.RED);
            } else {
                ((FeedViewHolder) holder).mLikeButton.setTextColor(Color.parseColor("#a0a0a0"));
            }

            ((FeedViewHolder) holder).mCommentButton.setText(context.getResources().getString(R.string.feed_comment) + "\n" +
                    "(" + Integer.toString(feed.getCommentCnt()) + ")");

            // A tap on the comment button sends the same position and record sequence id as a like
            // tap, but to the comment function.
            View.OnClickListener commentClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onCommentClick, position, feed.getFeedRecordSeqId());
                }
            };

            ((FeedViewHolder) holder).mCommentButton.setOnClickListener(commentClick);

            ((FeedViewHolder) holder).mTimeLabel.setText(Util.getDateFromTimestamp(feed.getCreatedStamp(), "yyyy/MM/dd HH:mm"));
        }
    }

    @Override
    public int getItemCount() {

        // Returns 0 while no feed data is set. Once data is set, getFeeds() must return a non-null
        // list.
        return mFeedData == null? 0:mFeedData.getFeeds().size();
    }

    /**
     * Looks up the feed_item_main_v6 child views once, when the holder is created, so each bind
     * only updates them.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mFeedLayout;
        public ImageView mUserIcon;
        public TextView mUserName;
        public ImageView mMoreButton;
        public ImageView mImageView;
        public TextView mMainCommentUserMemo;
        public Button mLikeButton;
        public Button mCommentButton;
        public TextView mTimeLabel;
        public TextView mDivider;
        public TextView mHeaderDivider;
        public FeedViewHolder(View view) {
            super(view);

            mFeedLayout = (LinearLayout) view.findViewById(R.id.feed_main);
            mUserIcon = (ImageView) view.findViewById(R.id.ivIconHead);
            mUserName = (TextView) view.findViewById(R.id.tvWriterNameHead);
            mMoreButton = (ImageView) view.findViewById(R.id.ivMore);
            mImageView = (ImageView) view.findViewById(R.id.ivImageView);
            mMainCommentUserMemo = (TextView)view.findViewById(R.id.tvMainCommentUserMemo);
            mLikeButton = (Button) view.findViewById(R.id.btnLike);
            mCommentButton = (Button) view.findViewById(R.id.btnComment);
            mTimeLabel = (TextView) view.findViewById(R.id.tvTime);
            mDivider = (TextView) view.findViewById(R.id.tvDivider2);
            mHeaderDivider = (TextView) view.findViewById(R.id.tvHeaderDivider);
        }
    }

    /**
     * Looks up the feed_item_coupon_v3 child views once and clears the outer layout's padding.
     * Because that happens in the constructor, every reuse of the holder keeps zero padding.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout couponFullLayout;
        public RelativeLayout mCouponLayout;
        public TextView mCouponTitle;
        public TextView mCouponDesc;
        public TextView mCouponUseDate;
        public RelativeLayout mCouponDownloadLayout;
        public ImageView mCouponDownloadImg;
        public ImageView mCouponImg;

        public CouponViewHolder(View view) {
            super(view);

            couponFullLayout = view.findViewById(R.id.couponFullLayout);
            mCouponLayout = view.findViewById(R.id.couponLayout);
            mCouponTitle = view.findViewById(R.id.tvCouponTitle);
            mCouponDesc = view.findViewById(R.id.tvCouponDesc);
            mCouponUseDate = view.findViewById(R.id.tvCouponUseDate);
            mCouponDownloadLayout = view.findViewById(R.id.layoutCouponDownload);
            mCouponDownloadImg = view.findViewById(R.id.ivCouponIcon);
            mCouponImg = view.findViewById(R.id.ivCoupon);

            couponFullLayout.setPadding(0,0,0,0);
        }
    }
}

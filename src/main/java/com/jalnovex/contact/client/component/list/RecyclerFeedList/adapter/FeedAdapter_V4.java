/*
 * Binds a list of feed entries to RecyclerView rows of two kinds, coupon rows and regular feed
 * posts, chosen per entry by its type code. getItemViewType turns the code into 0 or 1.
 * onCreateViewHolder inflates the matching layout into a CouponViewHolder or FeedViewHolder, and
 * onBindViewHolder fills that holder from the entry at the same position in mFeedData, which the
 * base class holds along with context, uiObj and onClickMethods. Each tap is forwarded to a script
 * function through MOMLHelper.runFunction, named by prefixing "function." to a name taken from
 * onClickMethods. Because holders are recycled, the binds set each conditional view property in
 * both branches, so no state from an earlier entry leaks into the next.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.jalnovex.contact.client.CertInfo;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.FeedURLSpan;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.model.Feed;
import com.jalnovex.contact.client.component.list.common.CircleBorderTransformation;
import com.jalnovex.contact.client.component.list.common.CircleTransformation;
import com.jalnovex.contact.client.component.list.common.ImageViewPagerAdapter;
import com.jalnovex.contact.client.component.list.common.SquareViewPager;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class FeedAdapter_V4 extends BaseFeedAdapter {

    public FeedAdapter_V4(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        super(_context, uiObj, onClickMethods);
    }

    @Override
    public int getItemViewType(int position) {
        // Type code "C" gives 0 (coupon layout) and "F" gives 1 (feed layout); any other code
        // keeps the default 1, so unrecognised entries render as feed posts.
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
        // getItemViewType only yields 0 or 1, so one branch always runs; attachToRoot is false
        // because the RecyclerView attaches the row itself.
        if(viewType == 0){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_item_coupon_v3, parent, false);
            vh = new CouponViewHolder(v);
        }else if(viewType == 1){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_item_main_v4, parent, false);
            vh = new FeedViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder (final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final Feed feed = mFeedData.getFeeds().get(position);
        if (holder instanceof  CouponViewHolder){
            // Both listeners capture this bind's final feed, so a recycled holder gets fresh
            // listeners that report its current entry rather than the previous one.
            final OnClickListener downloadClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The download function receives the coupon id first and then the whole entry
                    // as JSON.
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onCouponDownload, feed.getCouponId(), feed.toJson());
                }
            };
            final OnClickListener couponClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onCouponClick, feed.toJson());
                }
            };
            // The coupon image is resized to 200x200 before the circular border transform, shows a
            // clear placeholder while loading, and is kept out of Picasso's memory cache.
            Picasso.with(context)
                    .load(feed.getCpnImage())
                    .resize(200, 200)
                    .transform(new CircleBorderTransformation())
                    .placeholder(R.drawable.clear_bg)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(((CouponViewHolder)holder).mCouponImg);

            ((CouponViewHolder)holder).mCouponLayout.setOnClickListener(couponClick);

            // TextView.setHeight(0) fixes both minimum and maximum height at 0, collapsing the
            // title. The other branch lifts the maximum back to Integer.MAX_VALUE so a recycled,
            // previously collapsed title can grow to fit the shop name again.
            if (feed.getFranchiseGroupId() == null || feed.getFranchiseGroupId().isEmpty()) {
                ((CouponViewHolder)holder).mCouponTitle.setText("");
                ((CouponViewHolder)holder).mCouponTitle.setHeight(0);
            }else{
                ((CouponViewHolder)holder).mCouponTitle.setText(feed.getCouponShopName());
                ((CouponViewHolder)holder).mCouponTitle.setMaxHeight(Integer.MAX_VALUE);
            }
            ((CouponViewHolder)holder).mCouponDesc.setText(Util.decodeUrlQuery(feed.getCouponName()));
            // Only the exact string "Y" counts as a time limit. The from-date drops "00:00" and
            // the thru-date drops " 00:00" with its leading space, so midnight times are not shown
            // before and after the "~ " separator.
            if(feed.getTimeLimit().equals("Y")){
                ((CouponViewHolder)holder).mCouponUseDate.setText(feed.getFromDate().replace("00:00","")+"~ "+feed.getThruDate().replace(" 00:00",""));
            }else{
                ((CouponViewHolder)holder).mCouponUseDate.setText(R.string.coupon_unlimit);
            }

            ((CouponViewHolder) holder).mCouponDownloadImg.setOnClickListener(downloadClick);
            ((CouponViewHolder) holder).mCouponDownloadLayout.setOnClickListener(downloadClick);
            // Status "C" swaps in the disabled icon and disables both the image and its layout, so
            // neither fires downloadClick. The else branch re-enables both for recycled holders.
            if(feed.getStatus().equals("C")){
                ((CouponViewHolder) holder).mCouponDownloadImg.setImageResource(R.drawable.v3_coupon_disable_icon);
                ((CouponViewHolder) holder).mCouponDownloadImg.setEnabled(false);
                ((CouponViewHolder) holder).mCouponDownloadLayout.setEnabled(false);
            }else{
                ((CouponViewHolder) holder).mCouponDownloadImg.setImageResource(R.drawable.v3_coupon_download_icon);
                ((CouponViewHolder) holder).mCouponDownloadImg.setEnabled(true);
                ((CouponViewHolder) holder).mCouponDownloadLayout.setEnabled(true);
            }

        }else if(holder instanceof FeedViewHolder){
            // The same listener is also attached to the "more" label under the memo, so both open
            // the post through onFeedClick with the position and the entry's JSON.
            OnClickListener feedClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onFeedClick, position, feed.toJson());
                }
            };
            ((FeedViewHolder) holder).mFeedLayout.setOnClickListener(feedClick);

            // With no icon URL, any pending Picasso load into this recycled ImageView is cancelled
            // first, so an earlier entry's icon cannot land on top of the default icon.
            if (feed.getIcon() == null) {
                Picasso.with(context).cancelRequest(((FeedViewHolder) holder).mUserIcon);
                ((FeedViewHolder) holder).mUserIcon.setImageResource(R.drawable.none_icon);
            } else {

                // The icon is resized to 77x77 and then cropped to a circle.
                Picasso.with(context)
                        .load(feed.getIcon())
                        .resize(77, 77)
                        .transform(new CircleTransformation())
                        .placeholder(R.drawable.clear_bg)
                        .into(((FeedViewHolder) holder).mUserIcon);
            }
            ((FeedViewHolder) holder).mUserName.setText(Util.decodeUrlQuery(feed.getUserName()));
            // The edit function always gets strings for comment and image URL: the URL-decoded
            // comment and the raw image URL each become "" when null.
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
            ((FeedViewHolder) holder).mMoreButton.setOnClickListener(editClick);

            // userid stays "" unless a CertInfo instance exists and its login_status is exactly
            // "login", in which case it takes login_id.
            String userid = "";

            if(CertInfo.getInstance() != null) {
                if(CertInfo.getInstance().login_status != null) {
                    if (CertInfo.getInstance().login_status.equals("login")) {
                        userid = CertInfo.getInstance().login_id;
                    }
                }
            }

            // The edit button shows only when the logged-in id equals the post owner's id; a null
            // owner id never matches, so the button is hidden.
            if(!userid.equals(feed.getOwnerId())){
                ((FeedViewHolder) holder).mMoreButton.setVisibility(View.GONE);
            }else{
                ((FeedViewHolder) holder).mMoreButton.setVisibility(View.VISIBLE);
            }

            // With no photos, both pager and indicator are hidden; otherwise both are shown, and
            // the indicator may be hidden again below.
            if (feed.getPhotos() == null || feed.getPhotos().isEmpty()) {
                ((FeedViewHolder) holder).mImageViewPager.setVisibility(View.GONE);
                ((FeedViewHolder) holder).mImageIndicator.setVisibility(View.GONE);
            } else {
                ((FeedViewHolder) holder).mImageViewPager.setVisibility(View.VISIBLE);
                ((FeedViewHolder) holder).mImageIndicator.setVisibility(View.VISIBLE);
                // A new pager adapter is created on each bind and set before its data, then
                // notifyDataSetChanged makes the pager pick up the photos.
                ImageViewPagerAdapter ivp = new ImageViewPagerAdapter(context, uiObj, onClickMethods);
                ((FeedViewHolder) holder).mImageViewPager.setAdapter(ivp);
                ivp.setData(feed.getImageUrl(), feed.getPhotos());
                ivp.notifyDataSetChanged();
                // One photo needs no page dots, so the indicator is hidden; with two or more it is
                // attached to the pager.
                if(feed.getPhotos().size() <= 1){
                    ((FeedViewHolder) holder).mImageIndicator.setVisibility(View.GONE);
                }else{
                    ((FeedViewHolder) holder).mImageIndicator.setViewPager(((FeedViewHolder) holder).mImageViewPager);
                }
            }

            ((FeedViewHolder) holder).mMainCommentUserMemo.setText(Util.decodeUrlQuery(feed.getComment()), TextView.BufferType.SPANNABLE);

            // replace plain URL spans with spans that call the link handler
            Spannable current = (Spannable)((FeedViewHolder) holder).mMainCommentUserMemo.getText();
            // The text was set with BufferType.SPANNABLE, which is what makes the cast to
            // Spannable valid and lets spans be edited in place.
            if(current != null) {
                URLSpan[] spans = ((FeedViewHolder) holder).mMainCommentUserMemo.getUrls();
                for (URLSpan span : spans) {
                    // Start and end must be read before removal, since getSpanStart and getSpanEnd
                    // return -1 for a span no longer attached.
                    int start = current.getSpanStart(span);
                    int end = current.getSpanEnd(span);
                    current.removeSpan(span);
                    FeedURLSpan clickableSpan = new FeedURLSpan(span.getURL(), "function." +  onClickMethods.onClickLink, uiObj);
                    // Each URLSpan is replaced over the same range by a FeedURLSpan that keeps the
                    // URL and the onClickLink function name together with uiObj.
                    // SPAN_EXCLUSIVE_EXCLUSIVE stops the link from widening over text inserted at
                    // its edges.
                    current.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            final TextView txtMemo = ((FeedViewHolder) holder).mMainCommentUserMemo;
            ((FeedViewHolder) holder).mMainCommentUserMemoMore.setOnClickListener(feedClick);
            if(txtMemo.isLaidOut()) {

                if (txtMemo.getLineCount() > txtMemo.getMaxLines()){
                    ((FeedViewHolder) holder).mMainCommentUserMemoMore.setVisibility(View.VISIBLE);
                    ((FeedViewHolder) holder).mMainCommentUserMemoMore.setMaxHeight(Integer.MAX_VALUE);
                }else{
                    ((FeedViewHolder) holder).mMainCommentUserMemoMore.setVisibility(View.GONE);
                    ((FeedViewHolder) holder).mMainCommentUserMemoMore.setHeight(0);
                }
            }else{
                // On a view not yet laid out, the same check is posted to run after the pending
                // layout pass, when the line count is known.
                txtMemo.post(new Runnable() {
                    @Override
                    public void run() {
                        if (txtMemo.getLineCount() > txtMemo.getMaxLines()) {
                            ((FeedViewHolder) holder).mMainCommentUserMemoMore.setVisibility(View.VISIBLE);
                            ((FeedViewHolder) holder).mMainCommentUserMemoMore.setMaxHeight(Integer.MAX_VALUE);
                        } else {
                            ((FeedViewHolder) holder).mMainCommentUserMemoMore.setVisibility(View.GONE);
                            ((FeedViewHolder) holder).mMainCommentUserMemoMore.setHeight(0);
                        }
                    }
                });
            }

            //like
            ((FeedViewHolder) holder).mLikeButton.setText(context.getResources().getString(R.string.feed_like) + "(" +
                    Integer.toString(feed.getLike().getCnt()) + ")");
            // The like button text above is the like label followed by the count in parentheses; a
            // count of 3 appends "(3)".
            OnClickListener likeClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLikeClick, position, feed.getFeedRecordSeqId());
                }
            };
            ((FeedViewHolder) holder).mLikeButton.setOnClickListener(likeClick);
            // Only "Y" marks the current user's like, shown in red; every other value resets the
            // text to gray.
            if(feed.getLike().getMylike().equals("Y")){
                ((FeedViewHolder) holder).mLikeButton.setTextColor(Color.RED);
            }else{
                ((FeedViewHolder) holder).mLikeButton.setTextColor(Color.parseColor("#a0a0a0"));
            }

            ((FeedViewHolder) holder).mCommentButton.setText(context.getResources().getString(R.string.feed_comment) + "(" +
                    Integer.toString(feed.getCommentCnt()) + ")");
            // Like the like listener, this passes the adapter position and the record sequence id.
            OnClickListener commentClick = new OnClickListener() {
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
        // A null mFeedData reports no rows, so no other adapter method is called before data is
        // present.
        return (mFeedData == null) ? 0 : mFeedData.getFeeds().size();
    }

    /**
     * Caches the feed row's views once per inflated layout, so binds avoid repeated findViewById
     * lookups.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mFeedLayout;
        public ImageView mUserIcon;
        public TextView mUserName;
        public ImageView mMoreButton;
        public SquareViewPager mImageViewPager;
        public CirclePageIndicator mImageIndicator;
        public TextView mMainCommentUserMemo;
        public TextView mMainCommentUserMemoMore;
        public Button mLikeButton;
        public Button mCommentButton;
        public TextView mTimeLabel;
        public TextView mDivider;
        public TextView mHeaderDivider;

        public FeedViewHolder(View view) {
            super (view);

            mFeedLayout = (LinearLayout)view.findViewById(R.id.feed_main);
            mUserIcon = (ImageView)view.findViewById(R.id.ivIconHead);
            mUserName = (TextView)view.findViewById(R.id.tvWriterNameHead);
            mMoreButton = (ImageView)view.findViewById(R.id.ivMore);
            mImageViewPager = (SquareViewPager)view.findViewById(R.id.vpImageViewPager);
            mImageIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
            mMainCommentUserMemo = (TextView)view.findViewById(R.id.tvMainCommentUserMemo);
            mMainCommentUserMemoMore = (TextView)view.findViewById(R.id.tvMainCommentUserMemoMore);
            mLikeButton = (Button)view.findViewById(R.id.btnLike);
            mCommentButton = (Button)view.findViewById(R.id.btnComment);
            mTimeLabel = (TextView)view.findViewById(R.id.tvTime);
            mDivider = (TextView)view.findViewById(R.id.tvDivider2);
            mHeaderDivider = (TextView)view.findViewById(R.id.tvDivider1);

            // A fully transparent background, so only the dots are drawn: red for the current
            // page, white for the others.
            mImageIndicator.setBackgroundColor(Color.TRANSPARENT);
            mImageIndicator.setFillColor(Color.RED);
            mImageIndicator.setPageColor(Color.WHITE);

        }

    }

    /**
     * Caches the coupon row's views, looked up once when the row is inflated.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout couponFullLayout;
        public RelativeLayout mCouponLayout;
        public TextView mCouponTitle;
        public TextView mCouponDesc;
        public TextView mCouponUseDate;
        public RelativeLayout  mCouponDownloadLayout;
        public ImageView mCouponDownloadImg;
        public ImageView mCouponImg;

        public CouponViewHolder(View view) {
            super (view);

            couponFullLayout = (LinearLayout)view.findViewById(R.id.couponFullLayout);
            mCouponLayout = (RelativeLayout)view.findViewById(R.id.couponLayout);
            mCouponTitle = (TextView)view.findViewById(R.id.tvCouponTitle);
            mCouponDesc = (TextView)view.findViewById(R.id.tvCouponDesc);
            mCouponUseDate = (TextView)view.findViewById(R.id.tvCouponUseDate);
            mCouponDownloadLayout = (RelativeLayout)view.findViewById(R.id.layoutCouponDownload);
            mCouponDownloadImg = (ImageView)view.findViewById(R.id.ivCouponIcon);
            mCouponImg = (ImageView)view.findViewById(R.id.ivCoupon);
        }
    }
}

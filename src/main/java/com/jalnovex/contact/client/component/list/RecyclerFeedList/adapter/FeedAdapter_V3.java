/*
 * Binds a list of feed records to RecyclerView rows, showing coupon cards, photo posts in
 * alternating even and odd layouts, and text-only posts. getItemViewType picks one of four view
 * types per record, onCreateViewHolder inflates the matching layout into one of two holder
 * classes, and onBindViewHolder fills the holder by its class. The feed list, context, UI object
 * and callback names come from the base class. Every tap is forwarded through
 * MOMLHelper.runFunction to a script function named "function." plus a name from onClickMethods,
 * with the row position, record ids or the record as JSON.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.jalnovex.contact.client.CertInfo;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.FeedURLSpan;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.model.Feed;
import com.jalnovex.contact.client.component.list.common.CircleBorderTransformation;
import com.jalnovex.contact.client.component.list.common.CircleTransformation;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class FeedAdapter_V3 extends BaseFeedAdapter {

    public FeedAdapter_V3(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        super(_context, uiObj, onClickMethods);
    }

    /**
     * A coupon record gets type 0 even if it has photos. Photo posts alternate by adapter
     * position, not by photo order, so a photo post at position 4 gets 1 and one at position 5
     * gets 2. A null type throws here because equals is called on it.
     */
    @Override
    public int getItemViewType(int position) {
        Feed feed = mFeedData.getFeeds().get(position);
        if (feed.getType().equals("C")) {
            return 0; //쿠폰
        } else if(feed.getPhotos() != null && !feed.getPhotos().isEmpty()){
            if(position%2==0){
                return 1; //짝수 위치 이미지 피드
            }else{
                return 2; //홀수 위치 이미지 피드
            }
        } else {
            return 3; //피드 텍스트
        }

    }

    /**
     * Types 1, 2 and 3 share FeedViewHolder and differ only in the inflated layout; a type outside
     * 0 to 3 returns a null holder. Inflating with attachToRoot false leaves attaching the row to
     * the RecyclerView while still applying the parent's layout parameters.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder vh = null;
        View view = null;
        if (type == 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feed_item_coupon_v3, viewGroup, false);
            vh = new CouponViewHolder(view);
        } else if (type == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feed_item_main_v3_even, viewGroup, false);
            vh = new FeedViewHolder(view);
        } else if (type == 2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feed_item_main_v3_odd, viewGroup, false);
            vh = new FeedViewHolder(view);
        } else if (type == 3) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feed_item_main_v3_text, viewGroup, false);
            vh = new FeedViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The base binding runs first, so anything it sets on the holder can be overwritten below.
        super.onBindViewHolder(viewHolder, position);

        final Feed feed = mFeedData.getFeeds().get(position);

        // Coupon rows: the image loads at 200 by 200 with a circular border, skipping Picasso's
        // memory cache. The shop name shows only when a franchise group id exists; otherwise the
        // title is emptied and given zero height. The other branch lifts the max height again
        // because recycled holders keep the previous row's state. With time limit "Y", a from date
        // "A 00:00" and thru date "B 00:00" print as "A ~ B". Status "C" shows the disabled icon
        // and disables both download targets; any other status re-enables them.
        if (viewHolder instanceof CouponViewHolder) {

            // The icon and its layout share this listener, so either one starts a download with
            // the coupon id and the record JSON.
            final View.OnClickListener downloadClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 쿠폰 다운로드 콜백 함수 호출
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onCouponDownload, feed.getCouponId(), feed.toJson());
                }
            };

            // Bound to the coupon body, apart from the download button, and passes only the record
            // JSON.
            final View.OnClickListener couponClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onCouponClick, feed.toJson());
                }
            };

            //쿠폰 이미지
            Picasso.with(context).load(feed.getCpnImage()).resize(200, 200).transform(new CircleBorderTransformation())
                    .placeholder(R.drawable.clear_bg)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(((CouponViewHolder) viewHolder).mCouponImg);

            ((CouponViewHolder) viewHolder).mCouponLayout.setOnClickListener(couponClick);

            //가맹점 이름
            if (feed.getFranchiseGroupId()==null || feed.getFranchiseGroupId().isEmpty()) {
                ((CouponViewHolder) viewHolder).mCouponTitle.setText("");
                ((CouponViewHolder) viewHolder).mCouponTitle.setHeight(0);
            } else {
                ((CouponViewHolder) viewHolder).mCouponTitle.setText(feed.getCouponShopName());
                ((CouponViewHolder) viewHolder).mCouponTitle.setMaxHeight(Integer.MAX_VALUE);
            }

            //쿠폰 제목
            ((CouponViewHolder) viewHolder).mCouponDesc.setText(Util.decodeUrlQuery(feed.getCouponName()));

            //쿠폰 사용 기한
            if (feed.getTimeLimit().equals("Y")){
                ((CouponViewHolder) viewHolder).mCouponUseDate.setText(feed.getFromDate().replace("00:00","") + "~ " + feed.getThruDate().replace(" 00:00",""));
            }else{
                ((CouponViewHolder) viewHolder).mCouponUseDate.setText(R.string.coupon_unlimit);
            }

            // 쿠폰 다운로드 버튼
            ((CouponViewHolder) viewHolder).mCouponDownloadImg.setOnClickListener(downloadClick);
            ((CouponViewHolder) viewHolder).mCouponDownloadLayout.setOnClickListener(downloadClick);

            //쿠폰 다운로드 상태 ("C" : 다운완료(다운불가))
            if (feed.getStatus().equals("C")) {
                ((CouponViewHolder) viewHolder).mCouponDownloadImg.setImageResource(R.drawable.v3_coupon_disable_icon);
                ((CouponViewHolder) viewHolder).mCouponDownloadImg.setEnabled(false);
                ((CouponViewHolder) viewHolder).mCouponDownloadLayout.setEnabled(false);
            } else {
                ((CouponViewHolder) viewHolder).mCouponDownloadImg.setImageResource(R.drawable.v3_coupon_download_icon);
                ((CouponViewHolder) viewHolder).mCouponDownloadImg.setEnabled(true);
                ((CouponViewHolder) viewHolder).mCouponDownloadLayout.setEnabled(true);
            }
        } else if (viewHolder instanceof FeedViewHolder) {

            // Shared by the row layout and the "more" label under the memo, so both open the same
            // post with the position and feed captured at bind time.
            View.OnClickListener feedClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onFeedClick, position, feed.toJson());
                }
            };

            /*******
             * from 여기서 부터는 피드 상단 코드
             *******/

            /* 클릭 */
            ((FeedViewHolder) viewHolder).mFeedLayout.setOnClickListener(feedClick);

            /* 작성자 이미지 */
            if (feed.getIcon() == null) {
                // Cancels any load still pending for this recycled ImageView, so an icon requested
                // for an earlier row cannot replace the default icon set next.
                Picasso.with(context).cancelRequest(((FeedViewHolder) viewHolder).mUserIcon);
                ((FeedViewHolder) viewHolder).mUserIcon.setImageResource(R.drawable.none_icon);
            } else {
                // A 77 by 77 circular crop. Unlike the coupon and post images, this load keeps
                // Picasso's default memory caching.
                Picasso.with(context).load(feed.getIcon())
                        .resize(77, 77)
                        .transform(new CircleTransformation())
                        .placeholder(R.drawable.clear_bg)
                        .into(((FeedViewHolder) viewHolder).mUserIcon);
            }

            /* 작성자 이름 */
            ((FeedViewHolder) viewHolder).mUserName.setText(Util.decodeUrlQuery(feed.getUserName()));

            /* 피드 수정 및 삭제 버튼 */
            View.OnClickListener editClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String commentText = Util.decodeUrlQuery(feed.getComment());
                    // A null comment or image URL becomes an empty string, so the edit function
                    // always receives strings.
                    if (commentText == null) commentText = "";
                    String urlText = feed.getImageUrl();
                    if (urlText == null) urlText = "";
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, feed.getFeedRecordSeqId(), feed.getOwnerId(), commentText, urlText);
                }
            };
            ((FeedViewHolder) viewHolder).mMoreButton.setOnClickListener(editClick);
            // Stays empty unless CertInfo exists and reports status "login". The more button shows
            // only when this id equals the owner id. With no login, it shows only for a post whose
            // owner id is also empty, and a null owner id always hides it.
            String userid = "";

            if (CertInfo.getInstance() != null) {
                if (CertInfo.getInstance().login_status != null) {
                    if (CertInfo.getInstance().login_status.equals("login")) {
                        userid = CertInfo.getInstance().login_id;
                    }
                }
            }

            // ... 아이콘 표시여부 (내 글에만 표시됨)
            if (!userid.equals(feed.getOwnerId())) {
                ((FeedViewHolder) viewHolder).mMoreButton.setVisibility(View.GONE);
            } else {
                ((FeedViewHolder) viewHolder).mMoreButton.setVisibility(View.VISIBLE);
            }

            /*******
             * from 여기서 부터는 피드 컨텐츠 코드
             *******/
            /* 이미지뷰 */
            if (feed.getPhotos() != null && !feed.getPhotos().isEmpty()) {
                // findViewById returns null when a layout lacks the id, so the image and play
                // button are set only when the view exists. Only the first photo is shown,
                // center-cropped to 512 by 512 and kept out of the memory cache.
                if (((FeedViewHolder) viewHolder).mImageView != null) {
                    Picasso.with(context).load(feed.getPhotos().get(0).getImage())
                            .resize(512, 512)
                            .centerCrop()
                            .placeholder(R.drawable.clear_bg)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(((FeedViewHolder) viewHolder).mImageView);

                    // The check ignores case, so "VIDEO" also counts. A non-video photo makes the
                    // play button INVISIBLE rather than GONE, so it keeps its space.
                    if (feed.getPhotos().get(0).getType().equalsIgnoreCase("video")) {
                        ((FeedViewHolder) viewHolder).mVideoPlay.setVisibility(View.VISIBLE);
                        ((FeedViewHolder) viewHolder).mVideoPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The video URL goes to the same link function that the memo's
                                // links use. The first photo is read when tapped, not at bind
                                // time.
                                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onClickLink, feed.getPhotos().get(0).getVideoUrl());
                            }
                        });
                    } else {
                        ((FeedViewHolder) viewHolder).mVideoPlay.setVisibility(View.INVISIBLE);
                    }
                }
            }

            /* 피드 내용(msg) */
            ((FeedViewHolder) viewHolder).mMainCommentUserMemo.setText(Util.decodeUrlQuery(feed.getComment()), TextView.BufferType.SPANNABLE);

            // The text was set with BufferType.SPANNABLE just above, which makes this cast valid.
            Spannable current = (Spannable) ((FeedViewHolder) viewHolder).mMainCommentUserMemo.getText();
            if (current != null) {
                URLSpan[] spans = ((FeedViewHolder) viewHolder).mMainCommentUserMemo.getUrls();
                for (URLSpan span : spans) {
                    // Start and end are read before removeSpan, because a removed span no longer
                    // has a position in the text.
                    int start = current.getSpanStart(span);
                    int end = current.getSpanEnd(span);
                    // Each link keeps its range but becomes a FeedURLSpan carrying the same URL,
                    // the link function name and uiObj. A tap on it is then handed to the script
                    // callback.
                    current.removeSpan(span);
                    // URLSpan to FeedURLSpan.
                    current.setSpan(new FeedURLSpan(span.getURL(), "function." + onClickMethods.onClickLink, uiObj), start, end, 0);
                }
            }

            // The "more" label shows only when the memo wraps past its max line limit.
            // getLineCount reports 0 before the TextView has a layout, so an unlaid view defers
            // the check with post until the queued Runnable runs.
            final TextView txtMemo = ((FeedViewHolder) viewHolder).mMainCommentUserMemo;
            ((FeedViewHolder) viewHolder).mMainCommentUserMemoMore.setOnClickListener(feedClick);
            if (txtMemo.isLaidOut()) {
                // Example: with maxLines 3, text wrapping to 5 lines shows the label, and 3 or
                // fewer hides it. Both visibility and height are reset each time because the
                // holder may have shown the label for an earlier row.
                if (txtMemo.getLineCount() > txtMemo.getMaxLines()) {
                    ((FeedViewHolder) viewHolder).mMainCommentUserMemoMore.setVisibility(View.VISIBLE);
                    ((FeedViewHolder) viewHolder).mMainCommentUserMemoMore.setMaxHeight(Integer.MAX_VALUE);
                } else {
                    ((FeedViewHolder) viewHolder).mMainCommentUserMemoMore.setVisibility(View.GONE);
                    ((FeedViewHolder) viewHolder).mMainCommentUserMemoMore.setHeight(0);
                }
            } else {
                txtMemo.post(new Runnable() {
                    @Override
                    public void run() {
                        // The same rule as the laid-out branch, applied to the lines the view
                        // holds when the Runnable runs.
                        if (txtMemo.getLineCount() > txtMemo.getMaxLines()) {
                            ((FeedViewHolder) viewHolder).mMainCommentUserMemoMore.setVisibility(View.VISIBLE);
                            ((FeedViewHolder) viewHolder).mMainCommentUserMemoMore.setMaxHeight(Integer.MAX_VALUE);
                        } else {
                            ((FeedViewHolder) viewHolder).mMainCommentUserMemoMore.setVisibility(View.GONE);
                            ((FeedViewHolder) viewHolder).mMainCommentUserMemoMore.setHeight(0);
                        }
                    }
                });
            }

            /*******
             * from 여기서 부터는 피드 하단 코드
             *******/
            /* 좋아요 */
            // 좋아요 수
            ((FeedViewHolder) viewHolder).mLikeLabel.setText(Integer.toString(feed.getLike().getCnt()));

            // 좋아요 버튼 이벤트
            View.OnClickListener likeClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends only the position and record id. Nothing here changes the count label
                    // or the icon, which mylike "Y" selects at bind time.
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLikeClick, position, feed.getFeedRecordSeqId());
                }
            };
            ((FeedViewHolder) viewHolder).mLikeButton.setOnClickListener(likeClick);

            // 좋아요 버튼 상태
            if (feed.getLike().getMylike().equals("Y")) {
                ((FeedViewHolder) viewHolder).mLikeButton.setImageResource(R.drawable.v3_feed_like_icon_sel);
            } else {
                ((FeedViewHolder) viewHolder).mLikeButton.setImageResource(R.drawable.v3_feed_like_icon);
            }

            /* 댓글 */
            // 댓글 수
            ((FeedViewHolder) viewHolder).mCommentLabel.setText(Integer.toString(feed.getCommentCnt()));

            // 댓글 버튼 이벤트
            View.OnClickListener commentClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Takes the same arguments as the like callback, for the comment action.
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onCommentClick, position, feed.getFeedRecordSeqId());
                }
            };
            ((FeedViewHolder) viewHolder).mCommentButton.setOnClickListener(commentClick);

        }

    }

    @Override
    public int getItemCount() {
        // With no feed data the list is empty. The other methods read mFeedData without this check
        // and rely on being called only for positions below this count.
        return (null == mFeedData) ? 0 : mFeedData.getFeeds().size();
    }

    /**
     * Holds the views of the three post layouts, looked up once per inflated row. A field is null
     * when its layout lacks that id.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        /* 피드 상단 */
        public LinearLayout mFeedLayout;
        public ImageView mUserIcon;
        public TextView mUserName;
        public ImageView mMoreButton;

        /* 피드 컨텐츠 */
        public ImageView mImageView;
        public ImageView mVideoPlay;
        public TextView mMainCommentUserMemo;
        public TextView mMainCommentUserMemoMore;

        /* 피드 하단 */
        public TextView mLikeLabel;
        public ImageView mLikeButton;

        public TextView mCommentLabel;
        public ImageView mCommentButton;

        public FeedViewHolder(View view) {
            super(view);

            mFeedLayout = (LinearLayout) view.findViewById(R.id.feed_main);
            /* 피드 상단 */
            mUserIcon = (ImageView) view.findViewById(R.id.ivIconHead);
            mUserName = (TextView) view.findViewById(R.id.tvWriterNameHead);
            mMoreButton = (ImageView) view.findViewById(R.id.ivMore);

            /* 피드 컨텐츠 */
            mImageView = (ImageView) view.findViewById(R.id.ivImageViewpager);
            mVideoPlay = (ImageView) view.findViewById(R.id.ivVideoPlay);
            mMainCommentUserMemo = (TextView) view.findViewById(R.id.tvMainCommentUserMemo);
            mMainCommentUserMemoMore = (TextView) view.findViewById(R.id.tvMainCommentUserMemoMore);

            /* 피드 하단 */
            mLikeLabel = (TextView) view.findViewById(R.id.tvLikeLabel);
            mLikeButton = (ImageView) view.findViewById(R.id.ivLikeText);

            mCommentLabel = (TextView) view.findViewById(R.id.tvCommentLabel);
            mCommentButton = (ImageView) view.findViewById(R.id.ivComment);
        }
    }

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

            couponFullLayout = (LinearLayout) view.findViewById(R.id.couponFullLayout);
            mCouponLayout = (RelativeLayout) view.findViewById(R.id.couponLayout);
            mCouponTitle = (TextView) view.findViewById(R.id.tvCouponTitle);
            mCouponDesc = (TextView) view.findViewById(R.id.tvCouponDesc);
            mCouponUseDate = (TextView) view.findViewById(R.id.tvCouponUseDate);
            mCouponDownloadLayout = (RelativeLayout) view.findViewById(R.id.layoutCouponDownload);
            mCouponDownloadImg = (ImageView) view.findViewById(R.id.ivCouponIcon);
            mCouponImg = (ImageView) view.findViewById(R.id.ivCoupon);

            // Clears the outer coupon layout's padding in code, once per inflated row, whatever
            // the layout file sets.
            couponFullLayout.setPadding(0, 0, 0, 0);
        }
    }
}

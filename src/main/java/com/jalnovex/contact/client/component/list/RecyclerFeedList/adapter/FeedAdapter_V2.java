/*
 * Adapts a list of feed entries into RecyclerView rows, using one layout for coupon entries and
 * another for ordinary posts. getItemViewType picks the row kind from the entry type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills that
 * holder's views from the Feed at the same position. Clicks are not handled here: each listener
 * calls a MOML script function named in OnClickMethods, prefixed with "function.", and passes the
 * entry's position, ids or JSON. The feed list, the Context, the UI object and the click names all
 * come from BaseFeedAdapter.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

/**
 * フィードリストのアダプター
 * フィードを表示する
 */
public class FeedAdapter_V2 extends BaseFeedAdapter{
	
	/**
	 * Passes everything to BaseFeedAdapter, which holds the context, UI object and click-method
	 * names that the binding code reads.
	 */
	public FeedAdapter_V2(Context _context, MOMLUIObject uiObj,OnClickMethods onClickMethods) {
		super(_context, uiObj,onClickMethods);
	}
	
	
	// 0: coupon, 1: feed
	@Override
	public int getItemViewType(int position){
		// Only an entry whose type equals "C" becomes view type 0, the coupon layout; every other
		// type falls back to 1, the feed layout.
		int type = 1;
		Feed feed = mFeedData.getFeeds().get(position);
		if(feed.getType().equals("C")){
			type = 0;
		}
		return type;
	}
	
	
	/**
	 * ビューホルダーを生成する
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,	int viewType) {
		// getItemViewType only returns 0 or 1, so one of the two branches always runs and vh is
		// not left null.
		RecyclerView.ViewHolder vh = null;
		View v;
		if(viewType == 0){
			v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.feed_item_coupon_v3, parent, false);
			vh = new CouponViewHolder(v);
		}else if( viewType == 1){
			v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.feed_item_main_v2, parent, false);
			vh = new FeedViewHolder(v);
		}
		return vh;
	}

	/**
	 * リストの項目をviewに設定する
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
		// The base class binds first, then this method fills the holder from the entry at the same
		// position.
		super.onBindViewHolder(holder, position);
		final Feed feed = mFeedData.getFeeds().get(position);
		if(holder instanceof CouponViewHolder){
			// One download listener serves both the download area and its icon, so tapping either
			// calls the same function with the coupon id and the entry's JSON.
			OnClickListener downloadClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					MOMLHelper.runFunction(uiObj,"function." + onClickMethods.onCouponDownload,feed.getCouponId(),feed.toJson());
				}
			};
			OnClickListener couponClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					MOMLHelper.runFunction(uiObj,"function." + onClickMethods.onCouponClick,feed.toJson());
				}
			};
			// The coupon image is scaled to 200x200 and drawn as a bordered circle; NO_CACHE makes
			// Picasso skip its memory-cache lookup for this request.
			Picasso.with(context)
			.load(feed.getCpnImage())
			.resize(200, 200)
			.transform(new CircleBorderTransformation())
			.placeholder(R.drawable.clear_bg)
			.memoryPolicy(MemoryPolicy.NO_CACHE)
			.into(((CouponViewHolder)holder).mCouponImg);
			((CouponViewHolder)holder).mCouponLayout.setOnClickListener(couponClick);
			// A non-empty franchise group id shows the shop name with unlimited height; otherwise
			// the title is emptied and its height set to 0, collapsing it in the recycled view.
			if(feed.getFranchiseGroupId()!=null && !feed.getFranchiseGroupId().isEmpty()){
				((CouponViewHolder)holder).mCouponTitle.setText(feed.getCouponShopName());
				((CouponViewHolder)holder).mCouponTitle.setMaxHeight(Integer.MAX_VALUE);
			}else{
				((CouponViewHolder)holder).mCouponTitle.setText("");
				((CouponViewHolder)holder).mCouponTitle.setHeight(0);
			}

			((CouponViewHolder)holder).mCouponDesc.setText(Util.decodeUrlQuery(feed.getCouponName()));
			// With a time limit of "Y", the range is shown as "from~ thru" with the midnight time
			// text stripped; any other value shows the unlimited-coupon string.
			if(feed.getTimeLimit().equals("Y"))
				((CouponViewHolder)holder).mCouponUseDate.setText(feed.getFromDate().replace("00:00", "") + "~ " + feed.getThruDate().replace(" 00:00", ""));
			else
				((CouponViewHolder)holder).mCouponUseDate.setText(R.string.coupon_unlimit);
			((CouponViewHolder)holder).mCouponDownloadLayout.setOnClickListener(downloadClick);
			((CouponViewHolder)holder).mCouponDownloadImg.setOnClickListener(downloadClick);
			
			// Coupon Download Disable Icon check
			if(feed.getStatus().equals("C")){
				((CouponViewHolder)holder).mCouponDownloadImg.setImageResource(R.drawable.v3_coupon_disable_icon);
				((CouponViewHolder)holder).mCouponDownloadImg.setEnabled(false);
				((CouponViewHolder)holder).mCouponDownloadLayout.setEnabled(false);
			} else {
				((CouponViewHolder)holder).mCouponDownloadImg.setImageResource(R.drawable.v3_coupon_download_icon);
				((CouponViewHolder)holder).mCouponDownloadImg.setEnabled(true);
				((CouponViewHolder)holder).mCouponDownloadLayout.setEnabled(true);
			}
		}else if(holder instanceof FeedViewHolder ){
			// The feed click sends the bound position and the entry's JSON; it is also attached to
			// the "more" label under the comment.
			OnClickListener feedClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					MOMLHelper.runFunction(uiObj,"function." + onClickMethods.onFeedClick,position,feed.toJson());
				}
			};
			((FeedViewHolder)holder).mFeedLayout.setOnClickListener(feedClick);

			// Without an icon URL the default icon is set and any pending Picasso request for this
			// ImageView is cancelled, so a load started for an earlier entry in this recycled view
			// cannot replace it.
			if(feed.getIcon() == null){ ((FeedViewHolder)holder).mUserIcon.setImageResource(R.drawable.none_icon);
				Picasso.with(context).cancelRequest(((FeedViewHolder)holder).mUserIcon);
			}else{
				// Icons are scaled to 77x77 and cropped to a circle, with a clear placeholder
				// while loading.
				Picasso.with(context).load(feed.getIcon()).resize(77,77).transform(new CircleTransformation()).placeholder(R.drawable.clear_bg).into(((FeedViewHolder)holder).mUserIcon);
			}

			((FeedViewHolder)holder).mUserName.setText(Util.decodeUrlQuery(feed.getUserName()));

			// Null comment or image URL values are turned into empty strings before they are
			// passed to the script with the position, record id and owner id.
			OnClickListener editClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					String comment = Util.decodeUrlQuery(feed.getComment());
					if(comment == null) comment = "";
					String imageUrl = feed.getImageUrl();
					if(imageUrl == null) imageUrl = "";
					MOMLHelper.runFunction(uiObj,"function." + onClickMethods.onListItemClick,position,feed.getFeedRecordSeqId(),feed.getOwnerId(),comment,imageUrl);
				}
			};

			((FeedViewHolder)holder).mMoreButton.setOnClickListener(editClick);

			// userid stays "" unless CertInfo reports the status "login", so a logged-out user
			// matches no owner id.
			String userid = "";
			if(CertInfo.getInstance() != null && CertInfo.getInstance().login_status != null && CertInfo.getInstance().login_status.equals("login"))
				userid = CertInfo.getInstance().login_id;

			// The edit button is visible only when the logged-in id equals the entry's owner id.
			if(!userid.equals(feed.getOwnerId()))
				((FeedViewHolder)holder).mMoreButton.setVisibility(View.GONE);
			else
				((FeedViewHolder)holder).mMoreButton.setVisibility(View.VISIBLE);

			// Without photos the pager and indicator are hidden and the header divider is shown
			// instead.
			if(feed.getPhotos() == null  || feed.getPhotos().isEmpty()){
				((FeedViewHolder)holder).mImageViewPager.setVisibility(View.GONE);
				((FeedViewHolder)holder).mImageIndicator.setVisibility(View.GONE);
				((FeedViewHolder)holder).mHeaderDivider.setVisibility(View.VISIBLE);
			}else{
				((FeedViewHolder)holder).mImageViewPager.setVisibility(View.VISIBLE);
				((FeedViewHolder)holder).mImageIndicator.setVisibility(View.VISIBLE);
				((FeedViewHolder)holder).mHeaderDivider.setVisibility(View.GONE);
				// Each bind gets a new pager adapter filled with the entry's image URL and photo
				// list.
				ImageViewPagerAdapter ivp = new ImageViewPagerAdapter(context,uiObj,onClickMethods);
				((FeedViewHolder)holder).mImageViewPager.setAdapter(ivp);
				ivp.setData(feed.getImageUrl(),feed.getPhotos());
				ivp.notifyDataSetChanged();
				// With one photo the indicator is hidden; with two or more it is linked to the
				// pager to show the current page.
				if(feed.getPhotos().size() <= 1)
					((FeedViewHolder)holder).mImageIndicator.setVisibility(View.GONE);
				else
					((FeedViewHolder)holder).mImageIndicator.setViewPager(((FeedViewHolder)holder).mImageViewPager);
			}
			final TextView txtMemo = ((FeedViewHolder)holder).mMainCommentUserMemo;
			// Setting the text as SPANNABLE is what allows the cast to Spannable on the next line.
			txtMemo.setText(Util.decodeUrlQuery(feed.getComment()),TextView.BufferType.SPANNABLE);
			Spannable current = (Spannable) txtMemo.getText();
			if(current != null){
				// Each URLSpan found in the comment is replaced by a FeedURLSpan over the same
				// start and end, so tapping a link calls the onClickLink script function instead
				// of the default URL handling.
				URLSpan[] spans = txtMemo.getUrls();
				for(URLSpan span:spans){
					int start = current.getSpanStart(span);
					int end = current.getSpanEnd(span);
					current.removeSpan(span);
					current.setSpan(new FeedURLSpan(span.getURL(),"function."+onClickMethods.onClickLink,uiObj),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			((FeedViewHolder)holder).mMainCommentUserMemoMore.setOnClickListener(feedClick);
			// The line count is only valid after layout, so a text view that is already laid out
			// is checked at once and any other is checked later in a posted Runnable.
			if(txtMemo.isLaidOut()){
				// The "more" label appears only when the comment has more lines than the view's
				// max lines; otherwise it is hidden and its height set to 0.
				if (txtMemo.getLineCount() > txtMemo.getMaxLines()) {
					((FeedViewHolder)holder).mMainCommentUserMemoMore.setVisibility(View.VISIBLE);
					((FeedViewHolder)holder).mMainCommentUserMemoMore.setMaxHeight(Integer.MAX_VALUE);
				} else {
					((FeedViewHolder)holder).mMainCommentUserMemoMore.setVisibility(View.GONE);
					((FeedViewHolder)holder).mMainCommentUserMemoMore.setHeight(0);
				}
			}else{
				txtMemo.post(new Runnable() {

				    @Override
				    public void run() {
						if (txtMemo.getLineCount() > txtMemo.getMaxLines()) {
							((FeedViewHolder)holder).mMainCommentUserMemoMore.setVisibility(View.VISIBLE);
							((FeedViewHolder)holder).mMainCommentUserMemoMore.setMaxHeight(Integer.MAX_VALUE);
						} else {
							((FeedViewHolder)holder).mMainCommentUserMemoMore.setVisibility(View.GONE);
							((FeedViewHolder)holder).mMainCommentUserMemoMore.setHeight(0);
						}
				    }
				});
			}

			((FeedViewHolder)holder).mLikeLabel.setText(Integer.toString(feed.getLike().getCnt()));

			// A like tap sends the bound position and the record id; the icon below shows the
			// selected state when the entry's mylike flag is "Y".
			OnClickListener likeClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					MOMLHelper.runFunction(uiObj,"function." + onClickMethods.onLikeClick,position,feed.getFeedRecordSeqId());
				}
			};

			((FeedViewHolder)holder).mLikeButton.setOnClickListener(likeClick);
			if(feed.getLike().getMylike().equals("Y"))
				((FeedViewHolder)holder).mLikeButton.setImageResource(R.drawable.v2_feed_like_icon_sel);
			else
				((FeedViewHolder)holder).mLikeButton.setImageResource(R.drawable.v2_feed_like_icon);

			((FeedViewHolder)holder).mCommentLabel.setText(Integer.toString(feed.getCommentCnt()));

			// A comment tap sends the same two values as the like button, but to the
			// onCommentClick function.
			OnClickListener commentClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					MOMLHelper.runFunction(uiObj,"function." + onClickMethods.onCommentClick,position,feed.getFeedRecordSeqId());
				}
			};

			((FeedViewHolder)holder).mCommentButton.setOnClickListener(commentClick);

			((FeedViewHolder)holder).mTimeLabel.setText(Util.getDateFromTimestamp(feed.getCreatedStamp(),"yyyy/MM/dd HH:mm"));
		}
	}
	
	/**
	 * リストの要素数を返す
	 */
	@Override
	public int getItemCount() {
		// Reports 0 rows while the base class has no feed data, so no bind or view-type lookup
		// runs on a null list.
		return mFeedData == null ? 0 : mFeedData.getFeeds().size();
	}

	/**
	 * ビューホルダークラス
	 */
	public static class FeedViewHolder extends RecyclerView.ViewHolder{
		/**
		 * Views are found once, when the holder is built, and reused on every later bind of this
		 * recycled row.
		 */
		public LinearLayout mFeedLayout;
		public ImageView mUserIcon;
		public TextView mUserName;
		public ImageView mMoreButton;
		public SquareViewPager mImageViewPager;
		public CirclePageIndicator mImageIndicator;
		public TextView mMainCommentUserMemo;
		public TextView mMainCommentUserMemoMore;
		public TextView mLikeLabel;
		public ImageView mLikeButton;
		public TextView mCommentLabel;
		public ImageView mCommentButton;
		public TextView mTimeLabel;
		public TextView mDivider;
		public TextView mHeaderDivider;

		/**
		 * Each field is cast to the widget type the feed layout is expected to hold at that id.
		 */
		public FeedViewHolder(View view){
			super(view);
			mFeedLayout = (LinearLayout)view.findViewById(R.id.feed_main);
			mUserIcon = (ImageView)view.findViewById(R.id.ivIconHead);
			mUserName = (TextView)view.findViewById(R.id.tvWriterNameHead);
			mMoreButton = (ImageView)view.findViewById(R.id.ivMore);
			mImageViewPager = (SquareViewPager)view.findViewById(R.id.vpImageViewPager);
			mImageIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
			mMainCommentUserMemo = (TextView)view.findViewById(R.id.tvMainCommentUserMemo);
			mMainCommentUserMemoMore = (TextView)view.findViewById(R.id.tvMainCommentUserMemoMore);
			mLikeLabel = (TextView)view.findViewById(R.id.tvLikeLabel);
			mLikeButton = (ImageView)view.findViewById(R.id.ivLikeText);
			mCommentLabel = (TextView)view.findViewById(R.id.tvCommentLabel);
			mCommentButton = (ImageView)view.findViewById(R.id.ivComment);
			mTimeLabel = (TextView)view.findViewById(R.id.tvTime);
			mDivider = (TextView)view.findViewById(R.id.tvDivider2);
			mHeaderDivider = (TextView)view.findViewById(R.id.tvHeaderDivider);
			// Transparent background, with opaque red for the current page and opaque white for
			// the other pages.
			mImageIndicator.setBackgroundColor(Color.TRANSPARENT);
            mImageIndicator.setFillColor(Color.RED);
            mImageIndicator.setPageColor(Color.WHITE);
		}
	}

	/**
	 * ビューホルダークラス
	 */
	public static class CouponViewHolder extends RecyclerView.ViewHolder{
		public RelativeLayout mCouponLayout;
		public TextView mCouponTitle;
		public TextView mCouponDesc;
		public TextView mCouponUseDate;
		public RelativeLayout mCouponDownloadLayout;
		public ImageView mCouponDownloadImg;
		public ImageView mCouponImg;

		/**
		 * Looks up the coupon layout's views once; onBindViewHolder sets their content and click
		 * listeners on each bind.
		 */
		public  CouponViewHolder(View view){
			super(view);
			mCouponLayout = (RelativeLayout)view.findViewById(R.id.couponLayout);
			mCouponTitle= (TextView)view.findViewById(R.id.tvCouponTitle);
			mCouponDesc = (TextView)view.findViewById(R.id.tvCouponDesc);
			mCouponUseDate = (TextView)view.findViewById(R.id.tvCouponUseDate);
			mCouponDownloadLayout = (RelativeLayout)view.findViewById(R.id.layoutCouponDownload);
			mCouponDownloadImg = (ImageView)view.findViewById(R.id.ivCouponIcon);
			mCouponImg = (ImageView)view.findViewById(R.id.ivCoupon);
		}
	}
}

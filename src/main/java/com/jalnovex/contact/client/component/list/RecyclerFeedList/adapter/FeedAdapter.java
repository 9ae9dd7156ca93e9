/*
 * Binds two kinds of feed rows, coupons and regular posts. getItemViewType maps the feed type to
 * view type 0 or 1, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder runs the base bind for video thumbnails and load-more before it fills the
 * holder. User actions are not handled here: each listener calls a script function on the UI
 * object through MOMLHelper.runFunction, named "function." plus a name from OnClickMethods, and
 * passes it the row position and feed data. Post rows hold a nested image pager and a comment
 * ListView, whose height is set after layout by setListViewHeightBasedOnChildren.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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
 * Adapter for creating views of items shown in the list
 */
public class FeedAdapter extends BaseFeedAdapter {

	public FeedAdapter(Context _context, MOMLUIObject _uiObj, OnClickMethods _onClickMethods){
		super(_context, _uiObj, _onClickMethods);
	}

	/**
	 * Only type "C" gives 0; every other type, including "F" and any unknown value, gives 1.
	 */
	@Override
	public int getItemViewType(int position){
		Feed feed = mFeedData.getFeeds().get(position);
		int viewType = 1;
		if(feed.getType().equals("C")){
			viewType = 0;
		} else if(feed.getType().equals("F")){
			viewType = 1;
		}

		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		RecyclerView.ViewHolder vh = null;
		if(viewType == 0){
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item_coupon_v3, parent, false);
			vh = new CouponViewHolder(v);
		} else if(viewType == 1){
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item_main, parent, false);
			vh = new FeedViewHolder(v);
		}

		return vh;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// The base bind runs first so that YouTube thumbnails taken from the comment are already
		// in the photo list when the pager reads it below.
		super.onBindViewHolder(holder, position);
		final Feed feed = mFeedData.getFeeds().get(position);

		if (holder instanceof CouponViewHolder) {
			// The same listener is set on the download layout and on its icon, so both send the
			// coupon id and the feed JSON.
			View.OnClickListener downloadClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onCouponDownload, feed.getCouponId(), feed.toJson());
				}
			};

			View.OnClickListener couponClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onCouponClick, feed.toJson());
				}
			};

			// MemoryPolicy.NO_CACHE skips Picasso's memory-cache lookup, so the coupon image is
			// loaded again on each bind.
			Picasso.with(context)
					.load(feed.getCpnImage())
					.resize(200, 200)
					.transform(new CircleBorderTransformation())
					.placeholder(R.drawable.clear_bg)
					.memoryPolicy(MemoryPolicy.NO_CACHE)
					.into(((CouponViewHolder) holder).mCouponImg);
			((CouponViewHolder) holder).mCouponLayout.setOnClickListener(couponClick);
			// setHeight(0) pins both the minimum and the maximum height. The other branch lifts
			// the maximum again, because a recycled holder may still carry the collapsed title.
			if(feed.getFranchiseGroupId() == null || feed.getFranchiseGroupId().isEmpty()){
				((CouponViewHolder) holder).mCouponTitle.setText("");
				((CouponViewHolder) holder).mCouponTitle.setHeight(0);

			}else{
				((CouponViewHolder) holder).mCouponTitle.setText(feed.getCouponShopName());
				((CouponViewHolder) holder).mCouponTitle.setMaxHeight(Integer.MAX_VALUE);
			}
			((CouponViewHolder) holder).mCouponDesc.setText(Util.decodeUrlQuery(feed.getCouponName()));

			// Only time-limited coupons show a validity range, with the midnight time part removed
			// from both dates; all others show the unlimited text.
			if(feed.getTimeLimit().equals("Y")){
				((CouponViewHolder) holder).mCouponUseDate.setText(feed.getFromDate().replace("00:00", "") + "~ " + feed.getThruDate().replace(" 00:00", ""));
			}else{
				((CouponViewHolder) holder).mCouponUseDate.setText(R.string.coupon_unlimit);
			}
			((CouponViewHolder) holder).mCouponDownload.setOnClickListener(downloadClick);
			((CouponViewHolder) holder).mCouponDownloadImg.setOnClickListener(downloadClick);
			// Coupons with status "C" get the disabled icon and both download targets disabled.
			// The other branch enables them again, because holders are reused across rows.
			if(feed.getStatus().equals("C")){
				((CouponViewHolder) holder).mCouponDownloadImg.setImageResource(R.drawable.coupon_disable_icon);
				((CouponViewHolder) holder).mCouponDownload.setEnabled(false);
				((CouponViewHolder) holder).mCouponDownloadImg.setEnabled(false);
			} else{
				((CouponViewHolder) holder).mCouponDownloadImg.setImageResource(R.drawable.coupon_download_icon);
				((CouponViewHolder) holder).mCouponDownload.setEnabled(true);
				((CouponViewHolder) holder).mCouponDownloadImg.setEnabled(true);
			}

		} else if (holder instanceof FeedViewHolder) {
			View.OnClickListener feedClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is the one captured at bind time and is sent to the script
					// together with the feed JSON.
					MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onFeedClick, position, feed.toJson());
				}
			};
			((FeedViewHolder)holder).mFeedLayout.setOnClickListener(feedClick);
			// Any pending load is cancelled first, so a recycled holder's earlier request cannot
			// overwrite the default icon.
			if(feed.getIcon() == null){
				Picasso.with(context).cancelRequest(((FeedViewHolder)holder).mUserIcon);
				((FeedViewHolder)holder).mUserIcon.setImageResource(R.drawable.none_icon);
			} else{
				Picasso.with(context)
						.load(feed.getIcon())
						.resize(77, 77)
						.transform(new CircleTransformation())
						.placeholder(R.drawable.clear_bg)
						.into(((FeedViewHolder)holder).mUserIcon);
			}
			((FeedViewHolder)holder).mUserName.setText(Util.decodeUrlQuery(feed.getUserName()));
			((FeedViewHolder)holder).mMoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String strComment = Util.decodeUrlQuery(feed.getComment());
					// Null comment and image URL are replaced by empty strings, so the script
					// always receives strings.
					if (strComment == null)
						strComment = "";
					String strImageUrl = feed.getImageUrl();
					if (strImageUrl == null)
						strImageUrl = "";
					MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, feed.getFeedRecordSeqId(), feed.getOwnerId(), strComment, strImageUrl);
				}
			});

			// userid stays empty unless CertInfo exists and reports the status "login".
			String userid = "";
			if (CertInfo.getInstance() != null) {
				if (CertInfo.getInstance().login_status != null && CertInfo.getInstance().login_status.equals("login"))
					userid = CertInfo.getInstance().login_id;
			}
			// The more button is shown only when the logged-in id equals the feed owner's id.
			if (!userid.equals(feed.getOwnerId())) {
				((FeedViewHolder) holder).mMoreButton.setVisibility(View.GONE);
			} else {
				((FeedViewHolder) holder).mMoreButton.setVisibility(View.VISIBLE);
			}

			// With no photos, both the pager and its indicator are hidden.
			if(feed.getPhotos() == null || feed.getPhotos().isEmpty()){
				((FeedViewHolder)holder).mImageViewPager.setVisibility(View.GONE);
				((FeedViewHolder)holder).mImageIndicator.setVisibility(View.GONE);
			}else{

				((FeedViewHolder)holder).mImageViewPager.setVisibility(View.VISIBLE);
				((FeedViewHolder)holder).mImageIndicator.setVisibility(View.VISIBLE);

				// Each bind creates a new pager adapter from the main image URL and the photo
				// list, then attaches the indicator to the pager.
				ImageViewPagerAdapter ivp = new ImageViewPagerAdapter(context, uiObj, onClickMethods);
				((FeedViewHolder)holder).mImageViewPager.setAdapter(ivp);
				ivp.setData(feed.getImageUrl(), feed.getPhotos());
				ivp.notifyDataSetChanged();
				((FeedViewHolder)holder).mImageIndicator.setViewPager(((FeedViewHolder)holder).mImageViewPager);

			}

			((FeedViewHolder)holder).mMainCommentUserMemo.setText(Util.decodeUrlQuery(feed.getComment()), TextView.BufferType.SPANNABLE);
			// The cast holds because the text was set with BufferType.SPANNABLE.
			Spannable current = (Spannable)((FeedViewHolder)holder).mMainCommentUserMemo.getText();
			if (current != null) { // null string may have been set
				// replace the link spans with ones that call the link handler
				URLSpan[] spans = ((FeedViewHolder)holder).mMainCommentUserMemo.getUrls();
				for (URLSpan span : spans) {
					// The range is read before removing the span, because a removed span no longer
					// reports its start and end.
					int start = current.getSpanStart(span);
					int end = current.getSpanEnd(span);
					current.removeSpan(span);
					// The new span covers the same range, so a link tap calls the onClickLink
					// script function instead of opening the URL directly.
					current.setSpan(new FeedURLSpan(span.getURL(), "function." + onClickMethods.onClickLink, uiObj), start, end, 0);
				}
			}

			((FeedViewHolder)holder).mLikeLabel.setText( context.getString(R.string.feed_like ) + " " + Integer.toString(feed.getLike().getCnt()) );
			View.OnClickListener likeClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLikeClick, position, feed.getFeedRecordSeqId());
				}
			};
			((FeedViewHolder)holder).mLikeButton.setOnClickListener(likeClick);


			// The checked icon is shown only when mylike is "Y".
			if(feed.getLike().getMylike().equals("Y")){
				((FeedViewHolder)holder).mLikeButton.setImageResource(R.drawable.like_icon_checked);
			}else{
				((FeedViewHolder)holder).mLikeButton.setImageResource(R.drawable.like_icon);
			}

			View.OnClickListener commentClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onCommentClick, position, feed.getFeedRecordSeqId());
				}
			};
			((FeedViewHolder)holder).mCommentButton.setOnClickListener(commentClick);
			((FeedViewHolder)holder).mTimeLabel.setText(Util.getDateFromTimestamp(feed.getCreatedStamp(),"yyyy/MM/dd HH:mm"));

			// The comment list is shown only when the feed has at least one comment; otherwise
			// both the list and the divider are hidden.
			if (feed.getComments() != null && feed.getComments().size() != 0){

				((FeedViewHolder)holder).mDivider.setVisibility(View.VISIBLE);
				((FeedViewHolder)holder).mCommentList.setVisibility(View.VISIBLE);

				// A new CommentAdapter is built on each bind from the feed's own comment list.
				CommentAdapter ca = new CommentAdapter(uiObj, onClickMethods);
				ca.setList(feed.getComments());

				((FeedViewHolder)holder).mCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int _position, long id) {
						// A tap on any comment row sends the feed position, not the comment's own
						// position, so it behaves like the comment button.
						MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onCommentClick, position, feed.getFeedRecordSeqId());
					}
				});

				((FeedViewHolder)holder).mCommentList.setAdapter(ca);
				((FeedViewHolder)holder).mCommentList.post(new Runnable() {
					@Override
					public void run() {
						FeedAdapter.this.setListViewHeightBasedOnChildren(((FeedViewHolder)holder).mCommentList);
					}
				});
			}else{
				((FeedViewHolder)holder).mDivider.setVisibility(View.GONE);
				((FeedViewHolder)holder).mCommentList.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getItemCount() {
		return (mFeedData == null) ? 0 : mFeedData.getFeeds().size();
	}

	/**
	 * Sets a ListView's height from its rows, so a list nested in a scrolling row shows without
	 * scrolling of its own, up to a cap. Each row must be a LinearLayout with at least two
	 * children. The rows are summed first, and dividers and padding are added after the cap.
	 */
	void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		// Each row is inflated anew and measured with no height limit, and 10 is added to each.
		// Three rows of 50 give 180, while five rows of 50 give 300, which is capped below.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			LinearLayout listItem = (LinearLayout) listAdapter.getView(i, null, listView);
			View child = listItem.getChildAt(1);
			listItem.measure(View.MeasureSpec.makeMeasureSpec(child.getWidth(),View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight() + 10;
		}
		if(totalHeight>200){
			totalHeight = 200;
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// With the 200 cap, five rows, a divider height of 1 and no padding, the height becomes
		// 200 + 4 = 204.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + listView.getPaddingTop() +  listView.getPaddingBottom();
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Caches the views of the coupon row layout once, so each bind avoids repeated lookups.
	 */
	public static class CouponViewHolder extends RecyclerView.ViewHolder {
		public ImageView mCouponImg;
		public TextView mCouponTitle;
		public TextView mCouponDesc;
		public TextView mCouponUseDate;
		public ImageView mCouponDownloadImg;
		public RelativeLayout mCouponDownload;
		public RelativeLayout mCouponLayout;
		public CouponViewHolder(View view) {
			super(view);
			mCouponImg = (ImageView) view.findViewById(R.id.ivCoupon);
			mCouponTitle = (TextView) view.findViewById(R.id.tvCouponTitle);
			mCouponDesc = (TextView) view.findViewById(R.id.tvCouponDesc);
			mCouponUseDate = (TextView) view.findViewById(R.id.tvCouponUseDate);
			mCouponDownloadImg = (ImageView) view.findViewById(R.id.ivCouponIcon);
			mCouponDownload = (RelativeLayout) view.findViewById(R.id.layoutCouponDownload);
			mCouponLayout = (RelativeLayout) view.findViewById(R.id.couponLayout);
		}
	}

	/**
	 * Caches the views of the post row layout. The nested comment list has its scrollbars turned
	 * off, because its height is set from its rows.
	 */
	public static class FeedViewHolder extends RecyclerView.ViewHolder{
		public LinearLayout mFeedLayout;
		public ImageView mUserIcon;
		public TextView mUserName;
		public ImageView mMoreButton;
		public TextView mMainCommentUserMemo;
		public TextView mLikeLabel;
		public ImageView mLikeButton;
		public ImageView mCommentButton;
		public TextView mTimeLabel;
		public TextView mDivider;
		public SquareViewPager mImageViewPager;
		public CirclePageIndicator mImageIndicator;
		public ListView mCommentList;

		public FeedViewHolder(View view) {
			super(view);
			mFeedLayout = (LinearLayout) view.findViewById(R.id.feed_main);
			mUserIcon = (ImageView) view.findViewById(R.id.ivIconHead);
			mUserName = (TextView) view.findViewById(R.id.tvWriterNameHead);
			mMoreButton = (ImageView) view.findViewById(R.id.ivMore);
			mMainCommentUserMemo = (TextView) view.findViewById(R.id.tvMainCommentUserMemo);
			mLikeLabel = (TextView) view.findViewById(R.id.tvLikeLabel);
			mLikeButton = (ImageView) view.findViewById(R.id.ivLike);
			mCommentButton = (ImageView) view.findViewById(R.id.ivComment);
			mTimeLabel = (TextView) view.findViewById(R.id.tvTime);
			mDivider = (TextView) view.findViewById(R.id.tvDivider2);

			mImageViewPager = (SquareViewPager) view.findViewById(R.id.vpImageViewPager);
			mImageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
			mCommentList = (ListView) view.findViewById(R.id.lvComment);
			mCommentList.setHorizontalScrollBarEnabled(false);
			mCommentList.setVerticalScrollBarEnabled(false);

			// Transparent indicator background with an opaque red fill.
			mImageIndicator.setBackgroundColor(Color.TRANSPARENT);
			mImageIndicator.setFillColor(Color.RED);
		}
	}
}

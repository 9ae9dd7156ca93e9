/*
 * Shows a pull-to-refresh coupon list as a scriptable MOML component. createView builds a
 * SwipeToLoadLayout around a RecyclerView. onInitialUpdate then reads the markup attributes, picks
 * the adapter and style, and wires the script callbacks, so createView must have run first.
 * Setting a dataSource, or pulling down, runs onRefresh: it empties the adapter and then fills it
 * either from an HTTP JSON reply through Volley or from inline JSON. It reports each load to the
 * script's onLoadData function. The script reads and finds coupons through the methods registered
 * in createObjectApiInfo, which index the adapter's data the same way the chosen style built it.
 */
package com.jalnovex.contact.client.component.list.CouponList;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.list.CouponList.adapter.BaseCouponAdapter;
import com.jalnovex.contact.client.component.list.CouponList.adapter.CouponAdapter_v1;
import com.jalnovex.contact.client.component.list.CouponList.adapter.CouponGroupAdapter_v1;
import com.jalnovex.contact.client.component.list.common.PreCachingLayoutManager;
import com.jalnovex.contact.client.component.list.common.RefreshHeaderView;
import com.jalnovex.contact.client.component.list.common.model.Coupon;
import com.jalnovex.contact.client.component.list.common.model.CouponGroup;
import com.jalnovex.contact.client.component.list.common.model.CouponGroups;
import com.jalnovex.contact.client.component.list.common.model.CouponsResponse;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import java.util.ArrayList;

import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class CouponList extends DefaultUIComponent implements OnRefreshListener
{
	/**
	 * Also makes up the Volley tag of the refresh request, "CouponListrefresh".
	 */
	private static final String TAG = CouponList.class.getSimpleName();
	private String bgColor;
	private String dataSource;
	/**
	 * Exposed as a script property; onRefresh resets it to 0 on every reload.
	 */
	private int dataIndex = 0;
	private int dataCount = 10;
	public int mTopMargin = 0;
	/**
	 * Shared with the adapter. It holds the script function names that are read from the markup in
	 * onInitialUpdate.
	 */
	private OnClickMethods onClickMethods = new OnClickMethods();
	/**
	 * While true, handleOnScroll drops new calls, so at most one delayed scroll callback is
	 * pending.
	 */
	private boolean isHandlingOnScroll;

	// UI components
	private RecyclerView mRecyclerView;
	private SwipeToLoadLayout swipeToLoadLayout;
	private BaseCouponAdapter mAdapter;
	/**
	 * Either "item" or "group". It decides which builder turns a reply into CouponGroups and how
	 * getCoupon and findCoupon read their index.
	 */
	private String mStyle = "item";



	/***********************API declaration section****************************/
	@Override
	public ObjectApiInfo createObjectApiInfo(){
		// Declares the four properties and seven script methods. In each registerMethod call the
		// number matches the Java method's parameter count, for example 1 for getCoupon(int) and 0
		// for refresh().
		ObjectApiInfo objectApiInfo = ObjectApiInfo.createObjectApiInfo("COUPONLIST", "1.0.0","1.0.0","", getBase().getObjectApiInfo());
		/*****- Declare property,method. -*****/
			objectApiInfo.registerProperty("bgColor", null, "1.0.0","1.0.0", "");
			objectApiInfo.registerProperty("dataSource", null, "1.0.0","1.0.0","");
			objectApiInfo.registerProperty("dataIndex", null,"1.0.0","1.0.0", "");
			objectApiInfo.registerProperty("dataCount", null,"1.0.0","1.0.0", "");

			objectApiInfo.registerMethod("getCoupon", null, 1, "1.0.0", "1.0.0", "");
			objectApiInfo.registerMethod("setTopMarginId", null, 1, "1.0.0", "1.0.0", "");
			objectApiInfo.registerMethod("findCoupon", null, 1, "1.0.0", "1.0.0", "");
			objectApiInfo.registerMethod("refresh", null, 0, "1.0.0", "1.0.0", "");
			objectApiInfo.registerMethod("firstVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
			objectApiInfo.registerMethod("lastVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
			objectApiInfo.registerMethod("scrollTo", null, 1, "1.0.0", "1.0.0", "");

		return objectApiInfo;
	}
	public MOMLView getMomlView() {
		// userObj is expected to hold the hosting MOMLView; the scroll and top-margin code reach
		// the view through it.
		return (MOMLView) userObj;
	}

	/***********************CALLBACK cycle section***************************************/
	@Override
	public void onInitialUpdate() {
		super.onInitialUpdate();
		// Initialize custom UI components.
		swipeToLoadLayout.setOnRefreshListener(this);
		Log.d("D/MOML", "init::"+uiObj.getFrameLayout().getWidth()+","+uiObj.getFrameLayout().getHeight());

		// background color
		String _bgColor = uiObj.getAttribute("bgColor");
		// A missing or empty bgColor falls back to white. setBgColor ignores any value that does
		// not start with '#'.
		if (_bgColor != null && !_bgColor.isEmpty()) {
			setBgColor(_bgColor);
		}
		else {
			setBgColor("#ffffff");
		}

		//style
		String style = uiObj.getAttribute("style");

		// Only "group_v1" selects the grouped adapter; any other or missing style falls back to the
		// item adapter.
		if("group_v1".equalsIgnoreCase(style))
		{
			mAdapter = new CouponGroupAdapter_v1(context,uiObj,onClickMethods);
			mStyle = "group";

		}
		else if("item_v1".equalsIgnoreCase(style))
		{
			mAdapter = new CouponAdapter_v1(context,uiObj,onClickMethods);
			mStyle = "item";
		}
		else
		{
			mAdapter = new CouponAdapter_v1(context,uiObj,onClickMethods);
			mStyle = "item";

		}

		// theme color
		String _themeColor = uiObj.getAttribute("selLine");
		if (_themeColor != null && !_themeColor.isEmpty()) {
			// Color.parseColor throws IllegalArgumentException on a string it cannot parse. A
			// missing or empty selLine falls back to "#ff4a47".
			mAdapter.themeColor = Color.parseColor(_themeColor);
		}
		else {
			mAdapter.themeColor = Color.parseColor("#ff4a47");

		}
		// The adapter must be in place before setDataSource below, because that call runs
		// onRefresh, which calls mAdapter.removeAll().
		mRecyclerView.setAdapter(mAdapter);

		// datasource
		String _dataSource = uiObj.getAttribute("dataSource");
		if (_dataSource != null && !_dataSource.isEmpty()) {
			// A non-empty dataSource starts loading right away. With no dataSource the list stays
			// empty until the script sets one.
			setDataSource(_dataSource);
		}

		// onClickMethods
		onClickMethods.setMethod("onListItemClick", uiObj.getAttribute("onListItemClick"));
		onClickMethods.setMethod("onListItemLongClick", uiObj.getAttribute("onListItemLongClick"));
		onClickMethods.setMethod("onClickLink", uiObj.getAttribute("onClickLink"));
		onClickMethods.setMethod("onLoadData", uiObj.getAttribute("onLoadData"));

		String onScroll = uiObj.getAttribute("onScroll");
		// Strips the prefix so the listener can add it back. Both "function.onScroll" and
		// "onScroll" end up as "function.onScroll".
		if (onScroll != null && onScroll.startsWith("function.")) {
			onScroll = onScroll.replace("function.", "");
		}
		final String finalOnScroll = onScroll;

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Passes 0 for x and the per-event vertical delta dy, not the total scroll offset.
				MOMLHelper.runFunction(uiObj, "function." + finalOnScroll, 0, dy);
			}
		});
	}

	/***********************UI management Section**************************************/
	@Override
	public View createView(Context context) {

		// Create the Layout that will contain your custom UI components
		swipeToLoadLayout = new SwipeToLoadLayout(context);
		// The swipe layout fills its parent. It owns the pull header and uses the RecyclerView as
		// its scroll target.
		SwipeToLoadLayout.LayoutParams params = new SwipeToLoadLayout.LayoutParams(
								SwipeToLoadLayout.LayoutParams.MATCH_PARENT,
								SwipeToLoadLayout.LayoutParams.MATCH_PARENT);
		swipeToLoadLayout.setLayoutParams(params);

		// Header
		RefreshHeaderView refreshHeaderView = new RefreshHeaderView(context);
		SwipeToLoadLayout.LayoutParams headerParams = new SwipeToLoadLayout.LayoutParams(
								SwipeToLoadLayout.LayoutParams.MATCH_PARENT,
								SwipeToLoadLayout.LayoutParams.WRAP_CONTENT);
		refreshHeaderView.setLayoutParams(headerParams);

		mRecyclerView = new RecyclerView(context);
		LinearLayoutCompat.LayoutParams param = new LinearLayoutCompat.LayoutParams(
														LinearLayoutCompat.LayoutParams.MATCH_PARENT,
														LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
		mRecyclerView.setLayoutParams(param);

		PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(context);
		// Auto-measure lets the list size itself to its items, which matters because its height is
		// WRAP_CONTENT and onRefresh resets it to that value.
		layoutManager.setAutoMeasureEnabled(true);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setBackgroundColor(Color.WHITE);
		mRecyclerView.setHasFixedSize(false);
		mRecyclerView.setNestedScrollingEnabled(false);

		swipeToLoadLayout.setRefreshHeaderView(refreshHeaderView);
		swipeToLoadLayout.setTargetView(mRecyclerView);

		return swipeToLoadLayout;
	}

	/*****- property setters/getters -*****/
	public void setBgColor(String color) { if (color.startsWith("#")) { bgColor = color; mRecyclerView.setBackgroundColor(Color.parseColor(color)); } }
	public String getBgColor() { return this.bgColor; }
	/**
	 * Every '|' becomes '&', so "a=1|b=2" is stored as "a=1&b=2". The list then reloads at once
	 * from the new source.
	 */
	public void setDataSource(String _val) { dataSource = _val.replace("|","&"); 	onRefresh();}
	public String getDataSource() { return this.dataSource; }

	/**
	 * Returns "" when there is no data. In group style idx picks a group and returns that group's
	 * lead coupon as JSON. In item style idx picks a coupon in group 0.
	 */
	public String getCoupon(int idx)
	{
		if(mAdapter.mData == null||mAdapter.mData.size()==0)
			return "";


		if(mStyle.equalsIgnoreCase("group"))
			return mAdapter.mData.getGroup(idx).getGroupCoupon().toJson();
		else
			return mAdapter.mData.getGroup(0).getCoupon(idx).toJson();

	}

	/**
	 * Runs the onScroll attribute as written, after 10 ms on the view's handler. The flag is
	 * cleared only inside the posted Runnable, and only when the attribute is non-empty.
	 */
	private void handleOnScroll(final int x, final int y) {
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

	/**
	 * Uses ctrlLayoutValues[3] of the target control, cast down to int, as top padding, so the
	 * first item starts below that control. A null or empty id clears the padding.
	 */
	public void setTopMarginId(String targetId) {
		if (targetId != null && !targetId.isEmpty()) {
			MOMLUIFrameLayout control = getMomlView().findUIObject(targetId).getFrameLayout();

			int topMargin = (int)control.ctrlLayoutValues[3];
			mRecyclerView.setPadding(0, topMargin,0,0);

		}
		else {
			mRecyclerView.setPadding(0,0,0,0);
		}
	}


	/**
	 * Returns the index as a string, or "-1" when there is no data or no match. The loops stop at
	 * the first match, so a repeated id gives its earliest index.
	 */
	public String findCoupon(String couponId)
	{
		int position = -1;

		// Same indexes as getCoupon: groups in the group style, group 0's coupons otherwise.
		if (mAdapter.mData != null) {
			if (mStyle.equalsIgnoreCase("group")) {
				for (int i = 0; i < mAdapter.mData.size() && position < 0; i++) {
					if (couponId.equals(mAdapter.mData.getGroup(i).getGroupCoupon().getCouponId()))
						position = i;
				}
			} else {
				for (int i = 0; i < mAdapter.mData.getGroup(0).size() && position < 0; i++) {
					if (couponId.equals(mAdapter.mData.getGroup(0).getCoupon(i).getCouponId()))
						position = i;
				}
			}
		}

		return String.valueOf(position);
	}

	public void refresh() {
		onRefresh();
	}

	/**
	 * Every reload first resets the height to WRAP_CONTENT, resets dataIndex to 0 and empties the
	 * adapter. No source, or one that starts with neither "http" nor "{", leaves the list empty and
	 * fires no onLoadData callback.
	 */
	@Override
	public void onRefresh() {
		// A height set earlier is put back to WRAP_CONTENT so the list re-measures for the new
		// data.
		ViewGroup.LayoutParams param = mRecyclerView.getLayoutParams();
		param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mRecyclerView.setLayoutParams(param);
		mRecyclerView.setHasFixedSize(false);

		dataIndex = 0;

		mAdapter.removeAll();

		if (dataSource == null) {
			// Nothing to load from: the pull ends at once.
			swipeToLoadLayout.setRefreshing(false);
		}
		else if (dataSource.startsWith("http")) {
			// Pull-to-refresh is enabled only for HTTP sources, since inline JSON can't be fetched
			// again.
			swipeToLoadLayout.setRefreshEnabled(true);
			// Spaces in the URL are encoded as %20 before the request is sent.
			GsonRequest<CouponsResponse> request = new GsonRequest<>(dataSource.replace(" ","%20"),
					CouponsResponse.class,
					new Response.Listener<CouponsResponse>() {
						@Override
						public void onResponse(CouponsResponse response) {
							// A null reply, or one with no coupons, leaves the list empty but
							// still ends the refresh and reports "success".
							if (response != null && response.getCoupons() != null) {
								if(mStyle.equalsIgnoreCase("item"))
									mAdapter.setData(makeCouponData(response));
								else
									mAdapter.setData(makeGroupCouponData(response));
								mRecyclerView.requestLayout();
								Log.d("D/MOML", response.toJson());
							}
							swipeToLoadLayout.setRefreshing(false);
							// The message reads "refresh|" + responseMessage + "|" + errorMessage.
							// A null reply gives "refresh||" and passes null as its JSON.
							MOMLHelper.runFunction(uiObj, "function."+ onClickMethods.onLoadData,
									"success",
									"refresh|"+ (response != null ? response.getResponseMessage()+"|"+response.getErrorMessage() : "|"),
									mAdapter.getItemCount(), response != null ? response.toJson() : null

							);
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							volleyError.printStackTrace();
							swipeToLoadLayout.setRefreshing(false);
							// A failure reports "fail" with the error text. The count is the item
							// count after removeAll.
							MOMLHelper.runFunction(uiObj, "function."+ onClickMethods.onLoadData,
									"fail",
									"refresh|"+ volleyError.toString(),
									mAdapter.getItemCount()
							);
						}
					});
			// The request goes on the app-wide Volley queue under a tag built from TAG.
			JalnovexApplication.getRequestQueue().add(request).setTag(TAG + "refresh");
		}
		else if (dataSource.startsWith("{")) {
			// data binding
			// call :: onLoadData(succeed, message) make function call
			swipeToLoadLayout.setRefreshEnabled(false);

			Gson gson = new Gson();
			CouponGroups groupData = new CouponGroups();

			if(mStyle.equalsIgnoreCase("item"))
			{
				// In item style the inline JSON must be a single CouponGroup, which is wrapped as
				// the only group. In group style it must be a whole CouponGroups.
				CouponGroup data = gson.fromJson(dataSource, CouponGroup.class);
				groupData.addGroup(data);
				mAdapter.setData(groupData);

				MOMLHelper.runFunction(uiObj, "function."+ onClickMethods.onLoadData,
						"success",
						"refresh||",
						mAdapter.mData.getGroups().get(0).size(),
						dataSource
				);
			}
			else
			{
				CouponGroups data = gson.fromJson(dataSource, CouponGroups.class);
				mAdapter.setData(data);

				MOMLHelper.runFunction(uiObj, "function."+ onClickMethods.onLoadData,
						"success",
						"refresh||",
						mAdapter.getItemCount(),
						dataSource
				);
			}



		}
	}


	/**
	 * Groups runs of consecutive coupons whose ids match case-insensitively. The outer loop
	 * resumes where the inner loop stopped. For ids A, A, B, A the groups are A with 2, B with 1
	 * and A with 1, so matching ids that are not adjacent make separate groups. Each group's lead
	 * coupon is the first of its run, and remainCount counts the coupons with status "N".
	 */
	private CouponGroups makeGroupCouponData(CouponsResponse coupons) {

		String groupCouponId;
		String couponId;
		int size = coupons.size();

		CouponGroups  groups = new CouponGroups();
		CouponGroup cg;
		Coupon groupCoupon, coupon;
		int i = 0;
		int j = 0;
		int totalCount = 0;
		int remainCount;
		ArrayList<Coupon> resultCoupons = new ArrayList<>();

		for(i = 0;i <size ; i = j)
		{
			cg = new CouponGroup();
			groupCoupon = coupons.getCoupon(i);
			groupCouponId = groupCoupon.getCouponId();
			totalCount = 0;
			remainCount = 0;
			resultCoupons.clear();

			// i - j 묶음을 그룹에 넣어야한다.
			for (j = i ; j < size;j++)
			{
				coupon = coupons.getCoupon(j);
				couponId = coupon.getCouponId();
				if(groupCouponId.equalsIgnoreCase(couponId) == false)  //다른아이템
					break;
				else
				{
					resultCoupons.add(coupon);
					totalCount++;
					if(coupon.getStatus().equalsIgnoreCase("N"))
						remainCount++;
				}
			}
			cg.setGroupCoupon(groupCoupon);
			cg.setCoupons(resultCoupons);
			cg.setTotalCount(totalCount);
			cg.setRemainCount(remainCount);
			groups.addGroup(cg);
		}

		return groups;

	}


	/**
	 * Puts every coupon in a single group. For statuses N, Y, N the total count is 3 and the
	 * remain count is 2.
	 */
	private CouponGroups makeCouponData(CouponsResponse coupons) {

		int size = coupons.size();
		CouponGroups  groups = new CouponGroups();
		CouponGroup cg = new CouponGroup();
		cg.setCoupons(coupons.getCoupons());
		cg.setTotalCount(coupons.size());
		int i = 0;
		int remainCount = 0;

		for(i = 0;i <size ; i++)
		{
			if(coupons.getCoupon(i).getStatus().equalsIgnoreCase("N"))
				remainCount++;
		}

		cg.setRemainCount(remainCount);
		groups.addGroup(cg);
		return groups;

	}

	public int getDataIndex() { return this.dataIndex; }
	/**
	 * Stored only; onRefresh overwrites it with 0 on the next reload.
	 */
	public void setDataIndex(int _val) { dataIndex = _val; }
	public int getDataCount() { return this.dataCount; }
	public void setDataCount(int _val) { dataCount = _val; }

	/**
	 * The layout manager must be a GridLayoutManager for this cast. Returns the position as a
	 * string, "-1" when no item is visible.
	 */
	public String firstVisibleItemPosition()
	{
		GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();

		int firstVisibleItems = layoutManager.findFirstVisibleItemPosition();
		return String.valueOf(firstVisibleItems);
	}

	/**
	 * Same cast as firstVisibleItemPosition. Returns the last visible position as a string, "-1"
	 * when no item is visible.
	 */
	public String lastVisibleItemPosition()
	{
		GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
		int lastVisibleItems = layoutManager.findLastVisibleItemPosition();
		return String.valueOf(lastVisibleItems);
	}



	/**
	 * Jumps to the adapter position without animation.
	 */
	public void scrollTo(int index)
	{
	mRecyclerView.scrollToPosition(index);
	}




}

/*
 * Shows a scriptable list of orders (invoices) in a RecyclerView inside a SwipeToLoadLayout, and
 * loads its pages with Volley GsonRequests built from the dataSource URL plus idx and len
 * parameters. createView builds the views first; onInitialUpdate then reads the uiObj attributes,
 * picks an adapter by style, fills the adapter's status label, colour and action maps through
 * script calls, and attaches the adapter. Pull-to-refresh or refresh() clears the list and reloads
 * from index 0, while onLoadMore appends the page that starts at the current item count. Every
 * request reports its result to the script function named by onLoadData, and the flags mIsRefresh
 * and loadmoreLock allow only one refresh and one load-more request in flight at a time.
 */
package com.jalnovex.contact.client.component.list.RecyclerOrderList;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.RecyclerOrderList.adapter.BaseOrderAdapter;
import com.jalnovex.contact.client.component.list.RecyclerOrderList.adapter.OrderAdapter_v1;
import com.jalnovex.contact.client.component.list.RecyclerOrderList.adapter.OrderAdapter_v2;
import com.jalnovex.contact.client.component.list.RecyclerOrderList.adapter.OrderAdapter_v3;
import com.jalnovex.contact.client.component.list.RecyclerOrderList.model.InvoiceHeaderInfoResponse;
import com.jalnovex.contact.client.component.list.RecyclerOrderList.model.InvoiceInfoResponse;
import com.jalnovex.contact.client.component.list.RecyclerOrderList.model.InvoiceItem;
import com.jalnovex.contact.client.component.list.common.PreCachingLayoutManager;
import com.jalnovex.contact.client.component.list.common.RefreshHeaderView;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Acts as its own refresh listener and load-more listener; the swipe layout calls onRefresh, and
 * the adapter calls onLoadMore through its loadMoreListener field.
 */
public class RecyclerOrderList extends DefaultUIComponent implements
		OnRefreshListener, OnLoadMoreListener {
	/**
	 * Also forms the tag TAG + "loadmore" that every request in this class is queued with, so all
	 * of its requests share one tag.
	 */
	private static final String TAG = RecyclerOrderList.class.getSimpleName();
	private SwipeToLoadLayout swipeToLoadLayout;

	private RecyclerView mRecyclerView;
	private BaseOrderAdapter mAdapter;

	private String bgColor;
	/**
	 * Holds the raw string passed to setCanLoadMore; only "true" in any letter case turns the
	 * loading-more state on.
	 */
	private String canLoadMore;
	/**
	 * Base request URL; the code appends "&idx=..." to it, so it is expected to already carry a
	 * query part.
	 */
	private String dataSource;
	/**
	 * Offset sent as idx: set to 0 by onRefresh and to the adapter's item count by onLoadMore.
	 */
	private int dataIndex = 0;
	/**
	 * Page size sent as len on refresh and load more; addItem always asks for one row instead.
	 */
	private int dataCount = 10;
	/**
	 * Set while a load-more request is pending and cleared in both its success and error
	 * callbacks, so overlapping scroll triggers send only one request.
	 */
	private boolean loadmoreLock = false;

	/**
	 * Lets handleOnScroll drop scroll events while an earlier one is still waiting to run.
	 */
	private boolean isHandlingOnScroll;

	/**
	 * Holds the script function names read from attributes; the same instance goes to the adapter,
	 * so names set later in onInitialUpdate are still seen by the adapter.
	 */
	private OnClickMethods onClickMethods = new OnClickMethods();

	@Override
	public ObjectApiInfo createObjectApiInfo() {
		// Declares what scripts may read, write and call on this component; the number given to
		// each registerMethod matches the parameter count of the Java method of the same name, for
		// example 2 for editItemAt(idx, invoiceId).
		ObjectApiInfo ret = ObjectApiInfo.createObjectApiInfo("ORDERLIST",
				"1.0.0", "1.0.0", "", getBase().getObjectApiInfo());

		ret.registerProperty("bgColor", null, "1.0.0", "1.0.0", "");
		ret.registerProperty("dataSource", null, "1.0.0", "1.0.0", "");
		ret.registerProperty("dataIndex", null, "1.0.0", "1.0.0", "");
		ret.registerProperty("dataCount", null, "1.0.0", "1.0.0", "");

		ret.registerProperty("orderLinkUrl", null, "1.0.0", "1.0.0", "");
		ret.registerProperty("orderDetailUrl", null, "1.0.0", "1.0.0", "");

		ret.registerMethod("addItem", null, 0, "1.0.0", "1.0.0", "");
		ret.registerMethod("removeItemAt", null, 1, "1.0.0", "1.0.0", "");
		ret.registerMethod("removeItemWithInvoiceId", null, 1, "1.0.0", "1.0.0", "");
		ret.registerMethod("editItemAt", null, 2, "1.0.0", "1.0.0", "");
		ret.registerMethod("getItem", null, 1, "1.0.0", "1.0.0", "");
		ret.registerMethod("itemCount", null, 0, "1.0.0", "1.0.0", "");
		ret.registerMethod("setTopMarginId", null, 1, "1.0.0", "1.0.0", "");
		ret.registerMethod("refresh", null, 0, "1.0.0", "1.0.0", "");
		ret.registerMethod("loadMore", null, 0, "1.0.0", "1.0.0", "");
		ret.registerMethod("firstVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
		ret.registerMethod("lastVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
		return ret;
	}

	public MOMLView getMomlView() {
		// userObj is the hosting view; its root runs scripts, and its handler and findUIObject are
		// used below.
		return (MOMLView) userObj;
	}

	@Override
	public void onInitialUpdate() {
		super.onInitialUpdate();

		// A missing or empty bgColor falls back to white.
		String _bgColor = uiObj.getAttribute("bgColor");
		if (_bgColor != null && !_bgColor.isEmpty()) {
			setBgColor(_bgColor);
		} else {
			setBgColor("#ffffff");
		}

		// Passed to the adapter as its selectedColor; a missing or empty attribute uses the
		// default below.
		String _selColor = uiObj.getAttribute("selectedColor");
		if (_selColor == null || _selColor.isEmpty()) {
			_selColor = "#aa000000";
		}

		String _rowCount = uiObj.getAttribute("rowCount");
		if (_rowCount != null && !_rowCount.isEmpty()) {
			int rowCount = Integer.parseInt(_rowCount);
		}

		// Only refresh is wired to the swipe layout here; load more is reached through
		// mAdapter.loadMoreListener instead.
		swipeToLoadLayout.setOnRefreshListener(this);

		// Chooses the adapter class: "v2" and "v3" in any letter case pick their own adapters, and
		// a missing or any other style falls back to OrderAdapter_v1.
		String _style = uiObj.getAttribute("style");
		if (_style != null) {
			if (_style.equalsIgnoreCase("v1")) {
				mAdapter = new OrderAdapter_v1(context, uiObj,
						onClickMethods);
			} else if (_style.equalsIgnoreCase("v2")) {
				mAdapter = new OrderAdapter_v2(context, uiObj,
						onClickMethods);
			} else if (_style.equalsIgnoreCase("v3")) {
				mAdapter = new OrderAdapter_v3(context, uiObj,
						onClickMethods);
			} else {
				mAdapter = new OrderAdapter_v1(context, uiObj,
						onClickMethods);
			}
		} else {
			mAdapter = new OrderAdapter_v1(context, uiObj,
					onClickMethods);
		}

		mAdapter.selectedColor = _selColor;
		mAdapter.loadMoreListener = this;
		// "original" sets the suffix "&size=ori", a missing or empty attribute sets "", and any
		// other non-empty value leaves the adapter's own default in place.
		String _imageSize = uiObj.getAttribute("imageSize");
		if (_imageSize != null && !_imageSize.isEmpty()) {
			if (_imageSize.equalsIgnoreCase("original")) {
				mAdapter.imageSize = "&size=ori";
			}
		} else {
			mAdapter.imageSize = "";
		}

		mAdapter.tradeType = this.getMomlView().getRoot().runScript("userVariable.store.tradeType");
		// Each order status code gets a label and a background colour: the label comes from the
		// root view's script, URL-query encoded there and decoded back here by
		// Util.decodeUrlQuery, and the colour comes from the component's itemBgColor script
		// function called with the same code.
		mAdapter.orderStatusStr.put("D_onlyOrder", Util.decodeUrlQuery(this.getMomlView().getRoot().runScript("string.encode(res.str('order_status_D_onlyOrder'), 'urlQuery')")));
		mAdapter.orderBgColor.put("D_onlyOrder", uiObj.runScript("function.itemBgColor('D_onlyOrder')"));

		mAdapter.orderStatusStr.put("E_onlyOrder", Util.decodeUrlQuery(this.getMomlView().getRoot().runScript("string.encode(res.str('order_status_E_onlyOrder'), 'urlQuery')")));
		mAdapter.orderBgColor.put("E_onlyOrder", uiObj.runScript("function.itemBgColor('E_onlyOrder')"));

		mAdapter.orderStatusStr.put("R_onlyOrder", Util.decodeUrlQuery(this.getMomlView().getRoot().runScript("string.encode(res.str('order_status_R_onlyOrder'), 'urlQuery')")));
		mAdapter.orderBgColor.put("R_onlyOrder", uiObj.runScript("function.itemBgColor('R_onlyOrder')"));

		mAdapter.orderStatusStr.put("I", Util.decodeUrlQuery(this.getMomlView().getRoot().runScript("string.encode(res.str('order_status_I'), 'urlQuery')")));
		mAdapter.orderBgColor.put("I", uiObj.runScript("function.itemBgColor('I')"));

		mAdapter.orderStatusStr.put("P", Util.decodeUrlQuery(this.getMomlView().getRoot().runScript("string.encode(res.str('order_status_P'), 'urlQuery')")));
		mAdapter.orderBgColor.put("P", uiObj.runScript("function.itemBgColor('P')"));

		mAdapter.orderStatusStr.put("W", Util.decodeUrlQuery(this.getMomlView().getRoot().runScript("string.encode(res.str('order_status_W'), 'urlQuery')")));
		mAdapter.orderBgColor.put("W", uiObj.runScript("function.itemBgColor('W')"));

		mAdapter.orderStatusStr.put("C", Util.decodeUrlQuery(this.getMomlView().getRoot().runScript("string.encode(res.str('order_status_C'), 'urlQuery')")));
		mAdapter.orderBgColor.put("C", uiObj.runScript("function.itemBgColor('C')"));

		mAdapter.orderStatusStr.put("F", Util.decodeUrlQuery(this.getMomlView().getRoot().runScript("string.encode(res.str('order_status_F'), 'urlQuery')")));
		mAdapter.orderBgColor.put("F", uiObj.runScript("function.itemBgColor('F')"));

		mAdapter.orderStatusStr.put("D", Util.decodeUrlQuery(this.getMomlView().getRoot().runScript("string.encode(res.str('order_status_D'), 'urlQuery')")));
		mAdapter.orderBgColor.put("D", uiObj.runScript("function.itemBgColor('D')"));

		mAdapter.orderStatusStr.put("E", Util.decodeUrlQuery(this.getMomlView().getRoot().runScript("string.encode(res.str('order_status_E'), 'urlQuery')")));
		mAdapter.orderBgColor.put("E", uiObj.runScript("function.itemBgColor('E')"));

		mAdapter.orderStatusStr.put("R", Util.decodeUrlQuery(this.getMomlView().getRoot().runScript("string.encode(res.str('order_status_R'), 'urlQuery')")));
		mAdapter.orderBgColor.put("R", uiObj.runScript("function.itemBgColor('R')"));

		mAdapter.orderStatusStr.put("B", Util.decodeUrlQuery(this.getMomlView().getRoot().runScript("string.encode(res.str('order_status_B'), 'urlQuery')")));
		mAdapter.orderBgColor.put("B", uiObj.runScript("function.itemBgColor('B')"));

		mAdapter.orderStatusStr.put("U", Util.decodeUrlQuery(this.getMomlView().getRoot().runScript("string.encode(res.str('order_status_U'), 'urlQuery')")));
		mAdapter.orderBgColor.put("U", uiObj.runScript("function.itemBgColor('U')"));

		// Action button labels use the same encode-then-decode round trip, but are run through
		// this component's uiObj instead of the root view.
		mAdapter.orderAction.put("order_action_confirm", Util.decodeUrlQuery(uiObj.runScript("string.encode(res.str('order_action_confirm'), 'urlQuery')")));
		mAdapter.orderAction.put("order_action_complete", Util.decodeUrlQuery(uiObj.runScript("string.encode(res.str('order_action_complete'), 'urlQuery')")));
		mAdapter.orderAction.put("order_action_deliver", Util.decodeUrlQuery(uiObj.runScript("string.encode(res.str('order_action_deliver'), 'urlQuery')")));

		// The adapter is attached only after all its maps are filled, so the first bind already
		// sees labels and colours.
		mRecyclerView.setAdapter(mAdapter);
		swipeToLoadLayout.setRefreshEnabled(true);
		swipeToLoadLayout.setRefreshTriggerOffset(100);

		// Runs after the adapter exists, because setDataSource starts a refresh and onRefresh
		// calls mAdapter.removeAll.
		String _dataSource = uiObj.getAttribute("dataSource");
		if (_dataSource != null && !_dataSource.isEmpty()) {
			setDataSource(_dataSource);
		}

		// setDataSource only posts the refresh, so these names are already set when any response
		// callback reads onLoadData.
		onClickMethods.setMethod("onListItemClick",
				uiObj.getAttribute("onListItemClick"));
		onClickMethods.setMethod("onListItemLongClick",
				uiObj.getAttribute("onListItemLongClick"));
		onClickMethods.setMethod("onClickLink", uiObj.getAttribute("onClickLink"));
		onClickMethods.setMethod("onLoadData", uiObj.getAttribute("onLoadData"));

		// Strips the "function." prefix because onScrolled adds it back; both "function.move" and
		// "move" end up calling "function.move".
		String onScroll = uiObj.getAttribute("onScroll");
		if (onScroll != null && onScroll.startsWith("function.")) {
			onScroll = onScroll.replace("function.", "");
		}
		String onVisibleItems = uiObj.getAttribute("onVisibleItems");
		if (onVisibleItems != null && onVisibleItems.startsWith("function.")) {
			onVisibleItems.replace("function.", "");
		}
		final String finalOnScroll = onScroll;
		// A drag hides the host's button through the script function hideButton and an idle list
		// shows it again, while settling changes nothing; every scroll step also passes 0 and the
		// vertical delta dy to the onScroll function.
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				switch (newState) {
					case RecyclerView.SCROLL_STATE_IDLE: {
						MOMLHelper.runFunction(uiObj, "function.showButton", "");
						break;
					}
					case RecyclerView.SCROLL_STATE_DRAGGING: {
						MOMLHelper.runFunction(uiObj, "function.hideButton", "");
						break;
					}
					case RecyclerView.SCROLL_STATE_SETTLING: {
						break;
					}
				}
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				MOMLHelper.runFunction(uiObj, "function." + finalOnScroll, 0, dy);
			}
		});
	}

	@Override
	public View createView(Context context) {
		// Builds the swipe layout with a refresh header and the RecyclerView as its target, and
		// returns the swipe layout as this component's view; onInitialUpdate depends on both
		// fields being set here.
		swipeToLoadLayout = new SwipeToLoadLayout(context);
		swipeToLoadLayout.setLayoutParams(new SwipeToLoadLayout.LayoutParams(
				SwipeToLoadLayout.LayoutParams.MATCH_PARENT,
				SwipeToLoadLayout.LayoutParams.MATCH_PARENT));

		RefreshHeaderView refreshHeaderView = new RefreshHeaderView(context);
		refreshHeaderView.setLayoutParams(new SwipeToLoadLayout.LayoutParams(
				SwipeToLoadLayout.LayoutParams.MATCH_PARENT,
				SwipeToLoadLayout.LayoutParams.WRAP_CONTENT));

		mRecyclerView = new RecyclerView(context);
		mRecyclerView.setLayoutParams(new SwipeToLoadLayout.LayoutParams(
				SwipeToLoadLayout.LayoutParams.MATCH_PARENT,
				SwipeToLoadLayout.LayoutParams.MATCH_PARENT));
		mRecyclerView.setHasFixedSize(true);

		PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// Passes three screen heights as extra layout space to the pre-caching layout manager.
		layoutManager.setExtraLayoutSpace(Util.getScreenHeight(context) * 3);
		mRecyclerView.setLayoutManager(layoutManager);
		// The RecyclerView itself stays white; setBgColor colours the swipe layout around it.
		mRecyclerView.setBackgroundColor(Color.WHITE);
		swipeToLoadLayout.setRefreshHeaderView(refreshHeaderView);
		swipeToLoadLayout.setTargetView(mRecyclerView);

		return swipeToLoadLayout;
	}

	/**
	 * Posting defers setRefreshing(true) to the view's message queue instead of running it in the
	 * middle of the current call.
	 */
	private void autoRefresh() {
		swipeToLoadLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeToLoadLayout.setRefreshing(true);
			}
		});
	}

	public void setBgColor(String color) {
		// Only values starting with '#' are applied; anything else leaves both the field and the
		// background unchanged.
		if (color.startsWith("#")) {
			bgColor = color;
			swipeToLoadLayout.setBackgroundColor(Color.parseColor(color));
		}
	}

	public String getBgColor() {
		return bgColor;
	}

	/**
	 * Stores the URL, then posts setRefreshing(true) on the swipe layout, whose refresh listener
	 * is this component.
	 */
	public void setDataSource(String _val) {
		dataSource = _val;
		swipeToLoadLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeToLoadLayout.setRefreshing(true);
			}
		});
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setCanLoadMore(String _val) {
		canLoadMore = _val;
		swipeToLoadLayout.setLoadingMore(canLoadMore.equalsIgnoreCase("true"));
	}

	public String getCanLoadMore() {
		return canLoadMore;
	}

	/**
	 * Returns the JSON of the row at idx in the adapter's data model.
	 */
	public String getItem(int idx) {
		return mAdapter.mOrderData.getInvoiceItems().getItem(idx).toJson();
	}

	/**
	 * The first call sets the flag and schedules the onScroll function 10 ms later with its own x
	 * and y, and calls made before that run are dropped. If the attribute is empty, nothing is
	 * scheduled and the flag is never cleared, so later calls do nothing.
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
	 * Adds up the heights of rows 0 to idx-1 by building each row with getView(i, null, lv) and
	 * measuring it with no size limit; idx 0 gives 0.
	 */
	private int getHeightofListView(StickyListHeadersListView lv, int idx) {
		ListAdapter adapter = lv.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < idx; i++) {

			View rowView = adapter.getView(i, null, lv);
			rowView.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			totalHeight += rowView.getMeasuredHeight();

		}
		return totalHeight;
	}

	/**
	 * Requests only the first record (idx=0, len=1) and inserts it at position 0. The onLoadData
	 * message is "add|<responseMessage>|<errorMessage>", or "add||" when the response is null.
	 */
	public void addItem() {
		GsonRequest reqDispatchTask = new GsonRequest<InvoiceInfoResponse>(
				dataSource + "&idx=" + 0 + "&len=" + 1, InvoiceInfoResponse.class,
				new Response.Listener<InvoiceInfoResponse>() {
					@Override
					public void onResponse(InvoiceInfoResponse response) {
						if (response != null && response.getInvoiceInfo() != null && response.getInvoiceInfo().getInvoiceItems() != null) {
							mAdapter.insertData(0, response.getInvoiceInfo().getInvoiceItems().getItems());
						}
						MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success",
								"add" + "|" + (response != null ? response.getResponseMessage() + "|" + response.getErrorMessage() : "|"), mAdapter.getItemCount());
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail",
						"Network error", mAdapter.getItemCount());
			}
		});
		JalnovexApplication.getRequestQueue().add(reqDispatchTask).setTag(TAG + "loadmore");
	}

	/**
	 * Builds the header-info URL from dataSource: it removes any "&"-separated part that starts
	 * with "invoiceId", swaps the path "/storeItemOrderList" for "/getInvoiceItemHeaderInfo", and
	 * then appends the wanted invoiceId and the isFirst flag.
	 */
	public void editItemAt(final int idx, final String invoiceId) {

		String[] comps = dataSource.split("&");
		String editedDataSource = dataSource;
		for (String comp : comps) {
			if (comp.startsWith("invoiceId")) {
				editedDataSource = editedDataSource.replace(comp, "");
			}
		}
		String req = editedDataSource.replace("/storeItemOrderList", "/getInvoiceItemHeaderInfo") + "&invoiceId=" + invoiceId + "&isFirst=y&isFirst=y";

		// a negative index means: find the row by its invoice id
		int index = idx;
		// When no row matches the invoice id, index stays negative and no request is sent below.
		if (idx < 0) {
			int i = 0;
			for (InvoiceItem item : mAdapter.mOrderData.getInvoiceItems().getItems()) {
				if (item.getInvoiceId().equalsIgnoreCase(invoiceId)) {
					index = i;
					break;
				}
				i++;
			}
		}

		Log.d(TAG, "index:" + idx + ",," + req);

		if (index >= 0) {
			// The index is captured when the request is made, and on success editData rewrites the
			// row at that position.
			final int finalIndex = index;
			GsonRequest reqDispatchTask = new GsonRequest<InvoiceHeaderInfoResponse>(req, InvoiceHeaderInfoResponse.class,
					new Response.Listener<InvoiceHeaderInfoResponse>() {
						@Override
						public void onResponse(InvoiceHeaderInfoResponse response) {
							if (response != null && response.getInvoiceHeaderInfo() != null && response.getInvoiceHeaderInfo().getItem() != null) {
								mAdapter.editData(finalIndex, response.getInvoiceHeaderInfo());
							}
							MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success",
									"edit" + "|" + (response != null ? response.getResponseMessage() + "|" + response.getErrorMessage() : "|"), mAdapter.getItemCount());
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					volleyError.printStackTrace();
					MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail",
							"Network error", mAdapter.getItemCount());
				}
			});
			JalnovexApplication.getRequestQueue().add(reqDispatchTask).setTag(TAG + "loadmore");
		}
	}

	public void removeItemAt(int position) {
		mAdapter.removeItemAt(position);
	}

	/**
	 * Removes only the first row whose invoice id matches in any letter case, and does nothing
	 * when none matches.
	 */
	public void removeItemWithInvoiceId(String invoiceId) {
		int i = 0;
		for (InvoiceItem item : mAdapter.mOrderData.getInvoiceItems().getItems()) {
			if (item.getInvoiceId().equalsIgnoreCase(invoiceId)) {
				mAdapter.removeItemAt(i);
				break;
			}
			i++;
		}
	}

	/**
	 * Returns the row position as a string for scripts, or "-1" when no row matches.
	 */
	public String findItemWithInvoiceId(String invoiceId) {
		int i = 0;
		for (InvoiceItem item : mAdapter.mOrderData.getInvoiceItems().getItems()) {
			if (item.getInvoiceId().equalsIgnoreCase(invoiceId)) {
				return Integer.toString(i);
			}
			i++;
		}
		return Integer.toString(-1);
	}

	/**
	 * Set while a refresh request is pending; a second refresh during that time is ignored.
	 */
	private boolean mIsRefresh = false;

	public void refresh() {
		onRefresh();
	}

	@Override
	public void onRefresh() {
		if (!mIsRefresh) {
			mIsRefresh = true;
			dataIndex = 0;
			// The list is emptied before the request is sent, so it stays empty if the request
			// fails.
			mAdapter.removeAll();
			GsonRequest reqDispatchTask = new GsonRequest<InvoiceInfoResponse>(
					dataSource + "&idx=" + dataIndex + "&len=" + dataCount, InvoiceInfoResponse.class,
					new Response.Listener<InvoiceInfoResponse>() {
						@Override
						public void onResponse(InvoiceInfoResponse response) {
							if (response != null && response.getInvoiceInfo() != null) {
								// setData replaces all of the adapter's data, but only when the
								// response carries invoice info.
								mAdapter.setData(response.getInvoiceInfo());
							}
							swipeToLoadLayout.setRefreshing(false);
							// Unlike add and edit, the refresh callback also passes the whole
							// response as JSON as a fourth argument.
							MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success",
									"refresh" + "|" + (response != null ? response.getResponseMessage() + "|" + response.getErrorMessage() : "|"),
									mAdapter.getItemCount(), response != null ? response.toJson() : null);
							mIsRefresh = false;
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					swipeToLoadLayout.setRefreshing(false);
					volleyError.printStackTrace();
					MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail",
							"Network error", mAdapter.getItemCount());
					mIsRefresh = false;
				}
			});
			JalnovexApplication.getRequestQueue().add(reqDispatchTask).setTag(TAG + "loadmore");

			// Hides the refresh spinner after 2 seconds even if no response has arrived;
			// mIsRefresh stays set until a callback clears it.
			swipeToLoadLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					swipeToLoadLayout.setRefreshing(false);
				}
			}, 2000);
		}
	}

	public void loadMore() {
		onLoadMore();
	}

	@Override
	public void onLoadMore() {

		// The next page starts after the rows already shown: with 10 rows the request carries
		// idx=10&len=10. An empty list returns without a request, so load more does nothing before
		// the first refresh fills the list.
		dataIndex = mAdapter.getItemCount();
		if (dataIndex == 0) {
			return;
		}
		if (!loadmoreLock) {
			loadmoreLock = true;
			String req;
			try {
				// Also sends the created stamp of the last row, UTF-8 URL-encoded; Java always
				// supports UTF-8, so the fallback without the stamp is not normally reached.
				req = dataSource + "&idx=" + dataIndex + "&len=" + dataCount
						+ "&createdStamp="
						+ URLEncoder.encode(mAdapter.getLastItemCreatedStamp(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				req = dataSource + "&idx=" + dataIndex + "&len=" + dataCount;
			}

			Log.d(TAG, req);

			GsonRequest reqDispatchTask = new GsonRequest<InvoiceInfoResponse>(
					req, InvoiceInfoResponse.class,
					new Response.Listener<InvoiceInfoResponse>() {
						@Override
						public void onResponse(InvoiceInfoResponse response) {
							// The lock is released before the rows are added, so a scroll that the
							// append triggers can start the next page.
							loadmoreLock = false;
							if (response != null && response.getInvoiceInfo() != null && response.getInvoiceInfo().getInvoiceItems() != null) {
								mAdapter.addData(response.getInvoiceInfo().getInvoiceItems().getItems());
							}
							MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success",
									"loadmore" + "|" + (response != null ? response.getResponseMessage() + "|" + response.getErrorMessage() : "|"),
									mAdapter.getItemCount(), response != null ? response.toJson() : null);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					loadmoreLock = false;
					volleyError.printStackTrace();
					MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail",
							"Network error", mAdapter.getItemCount());
				}
			});
			JalnovexApplication.getRequestQueue().add(reqDispatchTask).setTag(TAG + "loadmore");
		}
	}

	public int getDataIndex() {
		return dataIndex;
	}

	public void setDataIndex(int _val) {
		// The value set here lasts only until the next refresh or load more, because both of them
		// overwrite dataIndex.
		dataIndex = _val;
	}

	public int getDataCount() {
		return dataCount;
	}

	public void setDataCount(int _val) {
		// Takes effect on the next refresh or load-more request as the len parameter.
		dataCount = _val;
	}

	public int mTopMargin = 0;

	/**
	 * Uses element 3 of the target control's ctrlLayoutValues as the swipe layout's top padding; a
	 * null or empty id resets all padding to 0.
	 */
	public void setTopMarginId(String targetId) {
		if (targetId != null && !targetId.isEmpty()) {
			MOMLUIFrameLayout control = getMomlView().findUIObject(targetId).getFrameLayout();
			int topMargin = (int) control.ctrlLayoutValues[3];
			swipeToLoadLayout.setPadding(0,topMargin,0,0);
		} else {
			swipeToLoadLayout.setPadding(0,0,0,0);
		}
	}

	int oldDy = 0;

	public String getOrderLinkUrl() {
		// Reads from the adapter's loaded data and gives "" before any data has arrived; the
		// setter below does nothing in that case.
		return mAdapter.mOrderData != null ? mAdapter.mOrderData.getOrderLinkUrl() : "";
	}

	public void setOrderLinkUrl(String val) {
		if (mAdapter.mOrderData != null) {
			mAdapter.mOrderData.setOrderLinkUrl(val);
		}
	}

	public String getOrderDetailUrl() {
		return mAdapter.mOrderData != null ? mAdapter.mOrderData.getOrderDetailUrl() : "";
	}

	public void setOrderDetailUrl(String val) {
		if (mAdapter.mOrderData != null) {
			mAdapter.mOrderData.setOrderDetailUrl(val);
		}
	}

	public String itemCount() {
		// Counts rows in the data model rather than asking the adapter, and gives "0" when no data
		// or item list exists.
		return mAdapter.mOrderData != null && mAdapter.mOrderData.getInvoiceItems() != null ? Integer.toString(mAdapter.mOrderData.getInvoiceItems().size()) : "0";
	}

	public String firstVisibleItemPosition() {
		// Casts to LinearLayoutManager, which the pre-caching manager set in createView is used
		// as; RecyclerView returns NO_POSITION (-1) when no row is visible.
		int first = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		return Integer.toString(first);
	}

	public String lastVisibleItemPosition() {
		int last = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
		return Integer.toString(last);
	}
}

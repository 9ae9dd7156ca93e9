/*
 * A scriptable list component that shows a RecyclerView inside a swipe layout with pull-to-refresh
 * and load-more, and fills it with JSON pages fetched through Volley. createView must run first,
 * because onInitialUpdate uses the views it builds. onInitialUpdate then reads the markup
 * attributes, picks an item adapter and layout manager by style, and may start the first load.
 * Refresh clears the adapter and requests the first page from index 0. Load-more appends the next
 * page, starting at the current item count, and loadmoreLock keeps two from running at once. Every
 * item load reports back to the script's onLoadData handler, and setStyle swaps adapters while
 * carrying the loaded data over.
 */
package com.jalnovex.contact.client.component.list.RecyclerItemList;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.RecyclerItemList.adapter.BaseItemAdapter;
import com.jalnovex.contact.client.component.list.RecyclerItemList.adapter.ItemAdapter_v1;
import com.jalnovex.contact.client.component.list.RecyclerItemList.adapter.ItemAdapter_v2;
import com.jalnovex.contact.client.component.list.RecyclerItemList.adapter.ItemAdapter_v3;
import com.jalnovex.contact.client.component.list.RecyclerItemList.adapter.ItemAdapter_v4;
import com.jalnovex.contact.client.component.list.RecyclerItemList.adapter.ItemAdapter_v5;
import com.jalnovex.contact.client.component.list.RecyclerItemList.adapter.ItemAdapter_v6;
import com.jalnovex.contact.client.component.list.RecyclerItemList.adapter.ItemAdapter_v7;
import com.jalnovex.contact.client.component.list.RecyclerItemList.model.CategoriesResponse;
import com.jalnovex.contact.client.component.list.RecyclerItemList.model.Item;
import com.jalnovex.contact.client.component.list.RecyclerItemList.model.ItemResponse;
import com.jalnovex.contact.client.component.list.RecyclerItemList.model.ItemsResponse;
import com.jalnovex.contact.client.component.list.common.PreCachingLayoutManager;
import com.jalnovex.contact.client.component.list.common.RefreshHeaderView;
import com.jalnovex.contact.client.component.list.common.ScrollSwipeToLoadLayout;
import com.jalnovex.contact.client.component.list.common.model.Images;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * Implements both swipe listeners, so the layout's pull gesture and the adapter's end-of-list
 * callback (loadMoreListener is set to this) both land on onRefresh and onLoadMore.
 */
public class RecyclerItemList extends DefaultUIComponent implements OnRefreshListener, OnLoadMoreListener {

	private static final String TAG = RecyclerItemList.class.getSimpleName();

	@Override
	public ObjectApiInfo createObjectApiInfo() {

		ObjectApiInfo objectApiInfo =
		ObjectApiInfo.createObjectApiInfo("ITEMLIST", "1.0.0", "1.0.0", "",
				getBase().getObjectApiInfo());

		objectApiInfo.registerProperty("bgColor", null, "1.0.0", "1.0.0", "");
		objectApiInfo.registerProperty("dataSource", null, "1.0.0", "1.0.0", "");
		objectApiInfo.registerProperty("dataIndex", null, "1.0.0", "1.0.0",""); 
		objectApiInfo.registerProperty("dataCount", null, "1.0.0", "1.0.0", "");
		objectApiInfo.registerProperty("canLoadMore", null, "1.0.0", "1.0.0", "");

		objectApiInfo.registerMethod("addItem", null, 0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("removeItemAt", null, 1, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("editItemAt", null, 2, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("getItem", null, 1, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("getItemWithItemId", null, 1, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("getItemPosition", null, 1, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("removeAllItems", null, 0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("setTopMarginId", null, 1, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("setRowCount", null, 1, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("setStyle", null, 2, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("getRowHeight", null, 1, "1.0.0", "1.0.0", "");
		objectApiInfo.registerProperty("bannerDataSource", null, "1.0.0", "1.0.0", "");
		objectApiInfo.registerProperty("bannerIndex", null, "1.0.0", "1.0.0", "");
		objectApiInfo.registerProperty("bannerCount", null, "1.0.0", "1.0.0", "");
		objectApiInfo.registerProperty("categoryDataSource", null, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("refresh", null, 0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("loadMore", null, 0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("firstVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("lastVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("getItemLayout", null, 1, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("scrollTo", null, 1, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("setScrollLock", null, 1, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("getScrollLock", null, 0, "1.0.0", "1.0.0", "");

		return objectApiInfo;
	}

	private String bgColor;
	private String dataSource;
	private String bannerDataSource;
	private String categoryDataSource;
	/**
	 * Kept as the raw string; only "true", in any case, turns the layout's loading-more state on.
	 */
	private String canLoadMore;
	/**
	 * Start offset of the next request. onRefresh, getBannerData and getCategoryData reset it to
	 * 0, and onLoadMore recomputes it from the item count.
	 */
	private int dataIndex = 0;
	/**
	 * Page size sent as len. onLoadMore also uses it as the item count that must be reached before
	 * another page is requested.
	 */
	private int dataCount = 10;
	/**
	 * Style name compared case-insensitively by setRowCount, setCategoryDataSource and setStyle;
	 * it is set to "v1" when the markup has no style.
	 */
	String listStyle = "";

	private ScrollSwipeToLoadLayout swipeToLoadLayout;
	private RecyclerView mRecyclerView;
	/**
	 * The vertical list manager from createView. setStyle restores it for v1 and v2, and the
	 * scroll-lock methods always act on it, whichever manager is showing.
	 */
	private PreCachingLayoutManager mLayoutManager;
	/**
	 * Current adapter, which holds the item, banner and category data. setStyle replaces it, so
	 * never keep a reference to an older one.
	 */
	private BaseItemAdapter mAdapter;
	/**
	 * True while a load-more request is in flight, or when the markup sets loadMore to "false";
	 * onLoadMore starts nothing while it is true.
	 */
	private boolean loadmoreLock = false;

	/**
	 * Script handler names shared by every adapter this class creates. The load callbacks read
	 * onLoadData from it.
	 */
	private OnClickMethods onClickMethods = new OnClickMethods();

	public MOMLView getMomlView() {
        return (MOMLView) userObj;
    }

	public int mTopMargin = 0;
	int oldDy= 0;
	@Override
	public void onInitialUpdate() {
		super.onInitialUpdate();

		String _selColor = uiObj.getAttribute("selectedColor");
		// The default selection color is semi-transparent black in #AARRGGBB form.
		if (_selColor == null || _selColor.isEmpty()) {
			_selColor = "#aa000000";
		}

		String _rowCount = uiObj.getAttribute("rowCount");
		int rowCount = 2;
		if (_rowCount != null && !_rowCount.isEmpty()) {
			// A non-numeric rowCount throws NumberFormatException here. The value is used only as
			// the grid span of the v3, v5, v6 and v7 styles.
			rowCount = Integer.parseInt(_rowCount);
		}

		String _loadMore = uiObj.getAttribute("loadMore");
		// Only "false", in any case, locks load-more. A missing, empty or other value such as "no"
		// leaves it unlocked.
		if (_loadMore == null || _loadMore.isEmpty()) {
			loadmoreLock = false;
		} else {
			if (_loadMore.equalsIgnoreCase("false")) {
				loadmoreLock = true;
			} else {
				loadmoreLock = false;
			}
		}
		swipeToLoadLayout.setEnabled(true);
		// Only the refresh listener is set on the layout. The load-more path reaches this class
		// through the adapter's loadMoreListener, set below.
		swipeToLoadLayout.setOnRefreshListener(this);
		listStyle = uiObj.getAttribute("style");

		if (listStyle != null) {
			
			// A style that starts with "{" is run as a script, and the script's result is used as
			// the style name.
			if (listStyle.startsWith("{")) {
				listStyle = getMomlView().getRoot().runScript(listStyle);
			}

			if (listStyle.equalsIgnoreCase("v1")) {
				mAdapter = new ItemAdapter_v1(context, uiObj, onClickMethods);
			} else if (listStyle.equalsIgnoreCase("v2")) {
				mAdapter = new ItemAdapter_v2(context, uiObj, onClickMethods);
			} else if (listStyle.equalsIgnoreCase("v3")) {
				// Styles v3, v5, v6 and v7 swap in a grid with rowCount columns (a pre-caching
				// manager, so setScrollLock can lock it). Other styles keep the vertical pre-caching
				// manager built in createView.
				mAdapter = new ItemAdapter_v3(context, uiObj, onClickMethods);
				GridLayoutManager layoutManager = new PreCachingLayoutManager(context);
				layoutManager.setSpanCount(rowCount);
				layoutManager.setAutoMeasureEnabled(true);
				mAdapter.setLayoutManager(layoutManager);
				mRecyclerView.setLayoutManager(layoutManager);
			} else if (listStyle.equalsIgnoreCase("v4")) {
				mAdapter = new ItemAdapter_v4(context, uiObj, onClickMethods);
			} else if (listStyle.equalsIgnoreCase("v5")) {
				mAdapter = new ItemAdapter_v5(context, uiObj, onClickMethods);
				((ItemAdapter_v5) mAdapter).rowCount = rowCount;
				GridLayoutManager layoutManager = new PreCachingLayoutManager(context);
				layoutManager.setSpanCount(rowCount);
				layoutManager.setAutoMeasureEnabled(true);
				mAdapter.setLayoutManager(layoutManager);
				mRecyclerView.setLayoutManager(layoutManager);
			} else if (listStyle.equalsIgnoreCase("v6")) {
				// v6 and v7 clear the lock, so loadMore="false" has no effect for these styles.
				loadmoreLock = false;
				mAdapter = new ItemAdapter_v6(context, uiObj, onClickMethods);
				GridLayoutManager layoutManager = new PreCachingLayoutManager(context);
				layoutManager.setSpanCount(rowCount);
				layoutManager.setAutoMeasureEnabled(true);
				mAdapter.setLayoutManager(layoutManager);
				mRecyclerView.setLayoutManager(layoutManager);
			} else if (listStyle.equalsIgnoreCase("v7")) {
				loadmoreLock = false;
				mAdapter = new ItemAdapter_v7(context, uiObj, onClickMethods);
				GridLayoutManager layoutManager = new PreCachingLayoutManager(context);
				layoutManager.setSpanCount(rowCount);
				layoutManager.setAutoMeasureEnabled(true);
				mAdapter.setLayoutManager(layoutManager);
				mRecyclerView.setLayoutManager(layoutManager);
			} else {
				// An unknown name gets the v1 adapter, but listStyle keeps the unknown name, and
				// later style checks compare against that name.
				mAdapter = new ItemAdapter_v1(context, uiObj, onClickMethods);
			}
		} else {
			listStyle = "v1";
			mAdapter = new ItemAdapter_v1(context, uiObj, onClickMethods);
		}
		// Section headers are drawn even when their section has no rows.
		mAdapter.shouldShowHeadersForEmptySections(true);
		mAdapter.selectedColor = _selColor;
		mAdapter.loadMoreListener = this;

		String _bgColor = uiObj.getAttribute("bgColor");
		if (_bgColor == null || _bgColor.isEmpty()) {
			setBgColor("#ffffff");
		} else {
			setBgColor(_bgColor);
		}

		String _imageSize = uiObj.getAttribute("imageSize");
		if (_imageSize == null || _imageSize.isEmpty()) {
			mAdapter.imageSize = "";
		} else {
			// Only "original" sets a size suffix, which is later appended to image URLs as
			// "&size=ori". Any other non-empty value leaves the adapter's imageSize as the adapter
			// set it.
			if (_imageSize.equalsIgnoreCase("original")) {
				mAdapter.imageSize = "&size=ori";
			}
		}

		// Banner and category sources are only stored here. Nothing is fetched until
		// setBannerDataSource or setCategoryDataSource is called.
		String _bannerDataSource = uiObj.getAttribute("bannerDataSource");
		if (_bannerDataSource == null || _bannerDataSource.isEmpty()) {
			bannerDataSource = null;
		} else {
			bannerDataSource = _bannerDataSource;
		}

		String _categoryDataSource = uiObj.getAttribute("categoryDataSource");
		if (_categoryDataSource == null || _categoryDataSource.isEmpty()) {
			categoryDataSource = null;
		} else {
			categoryDataSource = _categoryDataSource;
		}
		mRecyclerView.setAdapter(mAdapter);

		swipeToLoadLayout.setRefreshTriggerOffset(10);
		String _canRefresh = uiObj.getAttribute("canRefresh");
		// Only "false", in any case, disables pull-to-refresh. setDataSource below then loads at
		// once instead of posting the refreshing state.
		if (_canRefresh != null && _canRefresh.equalsIgnoreCase("false")) {
			swipeToLoadLayout.setRefreshEnabled(false);
		} else {
			swipeToLoadLayout.setRefreshEnabled(true);
		}

		String _dataSource = uiObj.getAttribute("dataSource");
		if (_dataSource != null && !_dataSource.isEmpty()) {
			setDataSource(_dataSource);
		}

		// Handler names are registered after setDataSource. Its request answers later through a
		// listener, by which time onLoadData is set.
		onClickMethods.setMethod("onListItemClick", uiObj.getAttribute("onListItemClick"));
		onClickMethods.setMethod("onListItemLongClick", uiObj.getAttribute("onListItemLongClick"));
		onClickMethods.setMethod("onConcern", uiObj.getAttribute("onConcern"));
		onClickMethods.setMethod("onClickLink", uiObj.getAttribute("onClickLink"));
		onClickMethods.setMethod("onLoadData", uiObj.getAttribute("onLoadData"));
		onClickMethods.setMethod("onBannerClick", uiObj.getAttribute("onBannerClick"));
		// The gallery handlers reuse the banner attributes: onGalleryClick gets onBannerClick's
		// value and onGalleryItemClick gets onBannerItemClick's.
		onClickMethods.setMethod("onGalleryClick", uiObj.getAttribute("onBannerClick"));
		onClickMethods.setMethod("onBannerItemClick", uiObj.getAttribute("onBannerItemClick"));
		onClickMethods.setMethod("onGalleryItemClick", uiObj.getAttribute("onBannerItemClick"));

		String onScroll = uiObj.getAttribute("onScroll");
		// The prefix is stripped so that onScrolled can add it back in every case. For example,
		// "function.onMove" becomes "onMove" and is called as "function.onMove".
		if(onScroll != null && onScroll.startsWith("function.")){
			onScroll = onScroll.replace("function.", "");
		}
		final String finalOnScroll = onScroll;
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Script functions named showButton and hideButton run when scrolling stops and
				// when a drag starts. The settling state runs neither.
				switch (newState) {
					case RecyclerView.SCROLL_STATE_IDLE:
						MOMLHelper.runFunction(uiObj, "function.showButton", "");
						break;
					case RecyclerView.SCROLL_STATE_DRAGGING:
						MOMLHelper.runFunction(uiObj, "function.hideButton", "");
						break;
					default:
						break;
				}
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// The script receives 0 for x and only the vertical delta, when onScroll is given.
				if (finalOnScroll != null) MOMLHelper.runFunction(uiObj, "function." + finalOnScroll, 0, dy);
			}
		});
	}

	/**
	 * 设置行数
	 */
	public void setRowCount(int count) {
		// Zero is ignored. Only the v3 style rebuilds its grid here; v5, v6 and v7 keep the span
		// they were built with. The count is not stored, so setStyle uses its own argument.
		if (count == 0) {
			return;
		}
		if (listStyle.equalsIgnoreCase("v3")) {
			GridLayoutManager layoutManager = new PreCachingLayoutManager(context);
			layoutManager.setSpanCount(count);
			layoutManager.setAutoMeasureEnabled(true);
			mAdapter.setLayoutManager(layoutManager);
			mRecyclerView.setLayoutManager(layoutManager);
		}
	}

	/**
	 * 设置样式
	 */
	public void setStyle(String style, int rowCount) {
		// The old adapter is kept so that its settings and data can be copied into the new one
		// after the switch.
		BaseItemAdapter oldAdapter = mAdapter;
		if (style != null) {
			listStyle = style;
			if (style.equalsIgnoreCase("v1")) {
				mAdapter = new ItemAdapter_v1(context, uiObj, onClickMethods);
				mRecyclerView.setLayoutManager(mLayoutManager); // a list again after a grid style
			} else if (style.equalsIgnoreCase("v2")) {
				mAdapter = new ItemAdapter_v2(context, uiObj, onClickMethods);
				mRecyclerView.setLayoutManager(mLayoutManager);
			} else if (style.equalsIgnoreCase("v3")) {
				mAdapter = new ItemAdapter_v3(context, uiObj, onClickMethods);
				GridLayoutManager layoutManager = new PreCachingLayoutManager(context);
				layoutManager.setSpanCount(rowCount);
				layoutManager.setAutoMeasureEnabled(true);
				mAdapter.setLayoutManager(layoutManager);
				mRecyclerView.setLayoutManager(layoutManager);
			} else if (style.equalsIgnoreCase("v4")) {
				// v4 gets a fresh vertical pre-caching manager with the same extra space as
				// createView's. Unlike the grid styles, this manager is not handed to the adapter.
				mAdapter = new ItemAdapter_v4(context, uiObj, onClickMethods);

				PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(context);
				layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				layoutManager.setExtraLayoutSpace(Util.getScreenHeight(context) * 3);
				mRecyclerView.setLayoutManager(layoutManager);
			} else if (style.equalsIgnoreCase("v5")) {
				mAdapter = new ItemAdapter_v5(context, uiObj, onClickMethods);
				GridLayoutManager layoutManager = new PreCachingLayoutManager(context);
				layoutManager.setSpanCount(rowCount);
				layoutManager.setAutoMeasureEnabled(true);
				mAdapter.setLayoutManager(layoutManager);
				mRecyclerView.setLayoutManager(layoutManager);
			} else if (style.equalsIgnoreCase("v6")) {
				loadmoreLock = false;
				mAdapter = new ItemAdapter_v6(context, uiObj, onClickMethods);
				GridLayoutManager layoutManager = new PreCachingLayoutManager(context);
				layoutManager.setSpanCount(rowCount);
				layoutManager.setAutoMeasureEnabled(true);
				mAdapter.setLayoutManager(layoutManager);
				mRecyclerView.setLayoutManager(layoutManager);
				// Categories carry over only into v6 and v7, the two styles that accept a category
				// source.
				if (oldAdapter.mCategoryData != null) mAdapter.setCategoryData(oldAdapter.mCategoryData.getCategories());
			} else if (style.equalsIgnoreCase("v7")) {
				loadmoreLock = false;
				mAdapter = new ItemAdapter_v7(context, uiObj, onClickMethods);
				GridLayoutManager layoutManager = new PreCachingLayoutManager(context);
				layoutManager.setSpanCount(rowCount);
				layoutManager.setAutoMeasureEnabled(true);
				mAdapter.setLayoutManager(layoutManager);
				mRecyclerView.setLayoutManager(layoutManager);
				if (oldAdapter.mCategoryData != null) mAdapter.setCategoryData(oldAdapter.mCategoryData.getCategories());
			} else {
				// An unknown name gets a v1 adapter but keeps whichever manager is showing, which
				// may be a grid.
				mAdapter = new ItemAdapter_v1(context, uiObj, onClickMethods);
			}
		} else {
			listStyle = "v1";
			mAdapter = new ItemAdapter_v1(context, uiObj, onClickMethods);
		}
		// selectedColor and imageSize are copied, but bgColor is not copied to the new adapter.
		mAdapter.selectedColor = oldAdapter.selectedColor;
		mAdapter.loadMoreListener = this;
		mAdapter.imageSize = oldAdapter.imageSize;
		mRecyclerView.setAdapter(mAdapter);

		// Items and banner carry over only when the old adapter had them.
		if (oldAdapter.mItemData != null) mAdapter.setData(oldAdapter.mItemData.getItems());
		if (oldAdapter.bannerData != null) mAdapter.setBannerData(oldAdapter.bannerData.getImages(), oldAdapter.bannerData.getBannerImagesString(), oldAdapter.bannerData.getJsonString());
	}

	/**
	 * 设置嵌套滚动
	 */
	public void setScroll(String scroll) {
		// Only "disabled", in any case, turns nested scrolling off. Any other value turns it on,
		// and null changes nothing.
		if (scroll != null) {
			if (scroll.equalsIgnoreCase("disabled")) {
				mRecyclerView.setNestedScrollingEnabled(false);
			} else {
				mRecyclerView.setNestedScrollingEnabled(true);
			}
		}
	}

	@Override
	public View createView(Context argContext) {

		swipeToLoadLayout = new ScrollSwipeToLoadLayout(argContext);
		swipeToLoadLayout.setLayoutParams(new SwipeToLoadLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		RefreshHeaderView refreshHeaderView = new RefreshHeaderView(argContext);
		refreshHeaderView.setLayoutParams(new SwipeToLoadLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mRecyclerView = new RecyclerView(argContext);
		mRecyclerView.setLayoutParams(new SwipeToLoadLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mRecyclerView.setHasFixedSize(true);

		mLayoutManager = new PreCachingLayoutManager(argContext);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mLayoutManager.setExtraLayoutSpace(Util.getScreenHeight(argContext) * 3);

		mRecyclerView.setLayoutManager(mLayoutManager);

		mRecyclerView.setBackgroundColor(Color.WHITE);

		swipeToLoadLayout.setRefreshHeaderView(refreshHeaderView);
		swipeToLoadLayout.setTargetView(mRecyclerView);

		return swipeToLoadLayout;
	}

	private void autoRefresh() {
		// Posted so that the refreshing state is set from the UI queue after the current call
		// returns, as setDataSource also does.
		swipeToLoadLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeToLoadLayout.setRefreshing(true);
			}
		});
	}

	public void setBgColor(String color) {
		// Values without a leading "#" are silently ignored. Color.parseColor throws
		// IllegalArgumentException on a malformed value such as "#zz". The color is applied to the
		// adapter, the list and the swipe layout.
		if (color.startsWith("#")) {
			bgColor = color;
			mAdapter.bgColor = color;
			mRecyclerView.setBackgroundColor(Color.parseColor(color));
			swipeToLoadLayout.setBackgroundColor(Color.parseColor(color));
		}
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setDataSource(String _val) {
		dataSource = _val;
		// With refresh enabled, refreshing is posted to the view's queue, so it starts on the UI
		// thread after the current call returns. Otherwise the load starts at once.
		if (!swipeToLoadLayout.isRefreshEnabled()) {
			refresh();
			return;
		}
		swipeToLoadLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeToLoadLayout.setRefreshing(true);

			}
		});
	}

	public String getDataSource() {
		return this.dataSource;
	}

	public void setCanLoadMore(String _val) {
		canLoadMore = _val;
		// A null value throws NullPointerException here; any string other than "true" clears the
		// loading-more state.
		swipeToLoadLayout.setLoadingMore(canLoadMore.equalsIgnoreCase("true"));
	}

	public void setBannerDataSource(String _val) {
		bannerDataSource = _val;
		getBannerData();
	}

	public String getBannerDataSource() {
		return bannerDataSource;
	}

	public void setCategoryDataSource(String _val) {
		// Under any other style the value is not even stored, and no request is sent.
		if (listStyle.equalsIgnoreCase("v6") || listStyle.equalsIgnoreCase("v7")) {
			categoryDataSource = _val;
			getCategoryData();
		}
	}

	public String getCategoryDataSource() {
		return this.categoryDataSource;
	}

	public String getCanLoadMore() {
		return this.canLoadMore;
	}

	public String getItem(int idx) {
		// idx indexes the item data directly, not adapter positions, so banner and category rows
		// are not counted.
		return mAdapter.mItemData.getItem(idx).toJson();
	}

	public String getItemWithItemId(String itemId) {
		// Linear scan that returns the first item whose id matches, as JSON, or "" when none does.
		int len = mAdapter.mItemData.size();
		for (int i = 0; i < len; i++) {
			Item item = mAdapter.mItemData.getItem(i);
			if (item.getItemId().equals(itemId)) {
				return item.toJson();
			}
		}
		return "";
	}

	public String getItemPosition(String itemId) {
		// Returns the index in the item data, as a string, or "-1" when no item id matches.
		int len = mAdapter.mItemData.size();
		for (int i = 0; i < len; i++) {
			Item item = mAdapter.mItemData.getItem(i);
			if (item.getItemId().equals(itemId)) {
				return String.valueOf(i);
			}
		}
		return "-1";
	}

	private boolean isHandlingOnScroll;
	/**
	 * Throttles scroll reports. While one call is pending on the view's handler (10 ms), further
	 * calls are dropped, so the script gets the x and y of the first call in each window.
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

	public void setBannerIndex(final int idx) {
		if (mAdapter.bannerData != null) {
			// The banner is at adapter position 0; while it is scrolled out of the laid-out rows there
			// is no pager to set. The page changes after 100 ms, with animation.
			final ItemAdapter_v1.BannerViewHolder holder = (ItemAdapter_v1.BannerViewHolder) mRecyclerView.findViewHolderForAdapterPosition(0);
			if (holder != null) holder.mImageViewPager.postDelayed(new Runnable() {
				@Override
				public void run() {
					holder.mImageViewPager.setCurrentItem(idx, true);
				}
			}, 100);
		}
	}

	public int getBannerIndex() {
		// Reports 0 when there is no banner data or when the banner row is not laid out.
		int idx = 0;
		if (mAdapter.bannerData != null) {
			ItemAdapter_v1.BannerViewHolder holder = (ItemAdapter_v1.BannerViewHolder) mRecyclerView.findViewHolderForAdapterPosition(0);
			if (holder != null) idx = holder.mImageViewPager.getCurrentItem();
		}
		return idx;
	}

	public int getBannerCount() {
		int count = 0;
		if (mAdapter.bannerData != null) {
			// Counts the banner images, not the pages shown.
			count = mAdapter.bannerData.getImages().size();
		}
		return count;
	}

	public int getRowHeight(int momlHeight) {
		// The argument is ignored. The adapter's cellHeight is converted into the script's
		// coordinate space.
		return Util.getMomlY(mAdapter.cellHeight);
	}

	public void addItem() {
		// Fetches one item from index 0 and inserts it at the top, then reports
		// "add|message|error" with the new count. On error it only prints the trace, and
		// onLoadData is not called.
		GsonRequest addRequest = new GsonRequest<>(
				dataSource + "&idx=0&len=1",
				ItemsResponse.class,

				new Response.Listener<ItemsResponse>() {
                    @Override
                    public void onResponse(ItemsResponse response) {
						mAdapter.insertData(0, response.getItems());
						MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "add|"+response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount());
                    }
                },
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
					}
				}
		);
		JalnovexApplication.getRequestQueue().add(addRequest).setTag(TAG + "loadmore");

	}

	public void editItemAt(final int idx, final String recordid) {
		// The detail URL is derived from the list URL. For example, ".../itemList?k=v" with
		// recordid 42 becomes ".../itemDetail?k=v&itemId=42".
		String req = dataSource.replace("/itemList", "/itemDetail")+"&itemId="+recordid;
		Log.d(TAG, "index:" + idx + ",," + req);
		GsonRequest editRequest = new GsonRequest<>(
				req,
				ItemResponse.class,

				new Response.Listener<ItemResponse>() {
					@Override
					public void onResponse(ItemResponse response) {
						if(response.getItem() != null) {
							// The row at idx is replaced only when the response carries an item,
							// but onLoadData gets "edit|..." either way.
							mAdapter.editData(idx, response.getItem());
						}
						MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "edit|"+response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount());
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", volleyError.toString(), mAdapter.getItemCount());
					}
				}
		);
		JalnovexApplication.getRequestQueue().add(editRequest).setTag(TAG + "loadmore");
	}

	public void removeItemAt(final int position) {
		mAdapter.removeItemAt(position);
	}

	public void refresh() {
		onRefresh();
	}

	private boolean mIsRefresh = false;
	@Override
	public void onRefresh() {
		// mIsRefresh drops overlapping refreshes until the current request answers. The list is
		// emptied before the request goes out, so it stays blank while waiting. With dataCount 10
		// the URL ends in "&idx=0&len=10".
		if (!mIsRefresh) {
			mIsRefresh = true;
			dataIndex = 0;
			mAdapter.removeAll();
			Log.d("MOML", "refresh::::" + dataSource + "&idx=" + dataIndex + "&len=" + dataCount);
			GsonRequest loadRequest = new GsonRequest<>(
					dataSource + "&idx=" + dataIndex + "&len=" + dataCount,
					ItemsResponse.class,
					new Response.Listener<ItemsResponse>() {
                        @Override
                        public void onResponse(ItemsResponse response) {
                            if (response != null) {
								if (response.getItems() != null) {
									mAdapter.setData(response.getItems());
								}
							}
                            swipeToLoadLayout.setRefreshing(false);
                            // The status is "refresh|message|error", or "refresh||" when the
                            // response is null.
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "refresh|" + (response == null ? "|" : response.getResponseMessage() + "|" + response.getErrorMessage()), mAdapter.getItemCount());
                            mIsRefresh = false;
                        }
                    },
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
                            swipeToLoadLayout.setRefreshing(false);
							volleyError.printStackTrace();
							MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", volleyError.toString(), mAdapter.getItemCount());
							mIsRefresh = false;
						}
					}
			);
			JalnovexApplication.getRequestQueue().add(loadRequest).setTag(TAG + "refresh");

			// The spinner is forced off after 2 seconds even if the request is still pending.
			// mIsRefresh stays true until one of the callbacks runs.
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
		// The next page starts at the current item count (items only, not the banner and category
		// rows), so any value set through setDataIndex is overwritten here.
		dataIndex = mAdapter.mItemData == null ? 0 : mAdapter.mItemData.size();
		// A page is requested only when at least one full page is loaded. With dataCount 10: 0 or
		// 7 items request nothing, and 20 items request "&idx=20&len=10".
		if (dataIndex >= dataCount && dataIndex != 0 && !loadmoreLock) {
			loadmoreLock = true;

			String req = null;
			try {
				// The last item's created stamp is sent URL-encoded. If encoding fails, the
				// request goes out without it.
				req = dataSource + "&idx=" + dataIndex + "&len=" + dataCount + "&createdStamp=" + URLEncoder.encode(mAdapter.getLastItemCreatedStamp(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				req = dataSource + "&idx=" + dataIndex + "&len=" + dataCount ;
			}
			Log.d("MOML", "loadMore req:::" + "RR" + req);
			GsonRequest loadRequest = new GsonRequest<>(
					req,
					ItemsResponse.class,
					new Response.Listener<ItemsResponse>() {
                        @Override
                        public void onResponse(ItemsResponse response) {
                            // The lock is released on both success and error, so the next scroll
                            // to the end can load again.
                            loadmoreLock = false;
                            if (response != null) {
								if (response.getItems() != null) {
									mAdapter.addData(response.getItems());
								}
							}
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "loadmore|" + (response == null ? "|" : response.getResponseMessage() + "|" + response.getErrorMessage()), mAdapter.getItemCount());
                        }
                    },
					new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            loadmoreLock = false;
                            volleyError.printStackTrace();
							MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", volleyError.toString(), mAdapter.getItemCount());
                        }
                    }

			);
			JalnovexApplication.getRequestQueue().add(loadRequest).setTag(TAG + "loadmore");
		}
	}

	public int getDataIndex() {
		return this.dataIndex;
	}

	public void setDataIndex(int _val) {
		// onLoadMore overwrites this value before it builds a request, and onRefresh resets it to
		// 0.
		this.dataIndex = _val;
	}

	public int getDataCount() {
		return this.dataCount;
	}

	public void setDataCount(int _val) {
		// Also the threshold in onLoadMore, so a smaller value lets load-more fire sooner.
		this.dataCount = _val;
	}

	public void setTopMarginId(String targetId) {

		// Pads the top of the swipe layout by the target's ctrlLayoutValues[3], cast to int. A
		// null or empty id removes the padding.
		if (targetId != null && !targetId.isEmpty()) {
			MOMLUIFrameLayout control = getMomlView().findUIObject(targetId).getFrameLayout();
			int topMargin = (int) control.ctrlLayoutValues[3];
			swipeToLoadLayout.setPadding(0, topMargin, 0, 0);
		} else {
			swipeToLoadLayout.setPadding(0, 0, 0, 0);
		}
	}

	public void getBannerData() {
		// Fetches the banner JSON and parses it with Gson into Images. The banner is set only when
		// the image list is present, and the raw response is kept as the banner's JSON string.
		dataIndex = 0;

		StringRequest getRequest = new StringRequest(Request.Method.GET, bannerDataSource,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) {
						// display response
						Log.i("PostActivity", response);

						GsonBuilder gsonBuilder = new GsonBuilder();
						Gson gson = gsonBuilder.create();
						Images images = gson.fromJson(response, Images.class);
						if (images != null && images.getImages() != null) {
							mAdapter.setBannerData(images.getImages(), bannerDataSource, "");
							mAdapter.bannerData.setJsonString(response);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		JalnovexApplication.getRequestQueue().add(getRequest).setTag(TAG + "banner");
	}

	public void getCategoryData() {
		// Categories are handed to the adapter whenever the parsed response is non-null, even if
		// its list is missing.
		dataIndex = 0;

		StringRequest getRequest = new StringRequest(Request.Method.GET, categoryDataSource,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) {
						Log.i("PostActivity", response);

						GsonBuilder gsonBuilder = new GsonBuilder();
						Gson gson = gsonBuilder.create();
						CategoriesResponse categoriesResponse = gson.fromJson(response, CategoriesResponse.class);
						if (categoriesResponse != null) {
							mAdapter.setCategoryData(categoriesResponse.getCategories());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		JalnovexApplication.getRequestQueue().add(getRequest).setTag(TAG + "category");
	}

	public String firstVisibleItemPosition() {
		// The cast holds for every manager used here, since the grid managers are also
		// LinearLayoutManagers. Positions are adapter positions, which include the banner row, and
		// the result is -1 when no row is visible.
		int first = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		return Integer.toString(first);
	}

	public String getItemLayout(int position) {
		// The result is "left,top,right,bottom" of the row view, in pixels relative to the
		// RecyclerView, or "" when that row is not laid out.
		if (mRecyclerView.getLayoutManager().findViewByPosition(position) == null) return "";
		return		 (mRecyclerView.getLayoutManager().findViewByPosition(position).getLeft())+
				","+(mRecyclerView.getLayoutManager().findViewByPosition(position).getTop())+
				","+(mRecyclerView.getLayoutManager().findViewByPosition(position).getRight())+
				","+(mRecyclerView.getLayoutManager().findViewByPosition(position).getBottom());


	}

	public String lastVisibleItemPosition() {
		// Same cast and position rules as firstVisibleItemPosition.
		int last = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
		return Integer.toString(last);
	}

	public void scrollTo(int index) {
		// Takes an adapter position, so the banner row counts as position 0 when present.
		mRecyclerView.scrollToPosition(index);
	}

	public void setScrollLock(String value) {
		if (value != null && !value.isEmpty()) {
			// Only "true" in any case locks scrolling. Any other non-empty value unlocks it, and
			// an empty or null value changes nothing. The lock goes to the list's own manager and to
			// the one now showing it (a grid style's or v4's).
			if (value.equalsIgnoreCase("true")) {
				mLayoutManager.setScrollLock(true);
				((PreCachingLayoutManager) mRecyclerView.getLayoutManager()).setScrollLock(true);
				swipeToLoadLayout.setScrollLock(true);
			} else {
				mLayoutManager.setScrollLock(false);
				((PreCachingLayoutManager) mRecyclerView.getLayoutManager()).setScrollLock(false);
				swipeToLoadLayout.setScrollLock(false);
			}
		}
	}

	public boolean getScrollLock() {
		// Reads the list's own manager, which setScrollLock updates on every call whatever style
		// is showing.
		return mLayoutManager.isScrollLock();
	}

	public void removeAllItems() {
		// Delegates to the adapter; no request is sent and onLoadData is not called.
		mAdapter.removeAllItems();
	}

}

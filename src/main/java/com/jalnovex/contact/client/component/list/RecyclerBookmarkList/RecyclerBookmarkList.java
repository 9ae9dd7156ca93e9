/*
 * Shows bookmarked stores to the script layer as a four-column grid. createView builds the
 * RecyclerView, and onInitialUpdate then reads the attributes (background, border, data source and
 * callback names) and attaches a BookmarkAdapter. onInitialUpdate uses mRecyclerView, so
 * createView must run first. Setting dataSource or calling refresh fetches the first page with
 * Volley and reports the outcome to the onLoadData function. The registered methods let scripts
 * add, find, flag, remove and scroll to stores. Scroll state changes call the script functions
 * showButton and hideButton, and layout changes resize the script object storeList to fit the
 * grid.
 */
package com.jalnovex.contact.client.component.list.RecyclerBookmarkList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.google.gson.Gson;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.list.RecyclerBookmarkList.adapter.BookmarkAdapter;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;
import com.jalnovex.contact.client.component.list.common.model.Store;
import com.jalnovex.contact.client.component.list.common.model.StoreResponse;
import com.jalnovex.contact.client.component.list.common.model.StoresResponse;

import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * Bookmark List Component
 */
public class RecyclerBookmarkList extends DefaultUIComponent {
	/**
	 * TAG plus "loadmore" tags every list request in the shared queue.
	 */
	private final static String TAG = RecyclerBookmarkList.class.getSimpleName();

	private String bgColor;

	/**
	 * Holds the URL with each "|" turned into "&".
	 */
	private String dataSource;
	/**
	 * dataIndex and dataCount become the idx and len query parameters, and onRefresh always resets
	 * dataIndex to 0.
	 */
	private int dataIndex = 0;
	private int dataCount = 10;
	private OnClickMethods onClickMethods = new OnClickMethods();
	public int mTopMargin = 0;

	private RecyclerView mRecyclerView;
	private BookmarkAdapter mAdapter;
	int onLayoutCount;
	int oldDy = 0;

	public RecyclerBookmarkList() {
		super();
	}

	@Override
	public ObjectApiInfo createObjectApiInfo() {
		// Each name registered here is a property or method the script layer can use. The integer
		// on a method is its argument count: setIsNew takes a store id and a value.
		ObjectApiInfo objectapi = ObjectApiInfo.createObjectApiInfo("BOOKMARKLIST", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
		objectapi.registerProperty("bgColor", null, "1.0.0", "1.0.0", "");
		objectapi.registerProperty("dataSource", null, "1.0.0", "1.0.0", "");
		objectapi.registerProperty("dataIndex", null, "1.0.0", "1.0.0", "");
		objectapi.registerProperty("dataCount", null, "1.0.0", "1.0.0", "");
		objectapi.registerMethod("addBookmark", null, 1, "1.0.0", "1.0.0", "");
		objectapi.registerMethod("removeBookmarkAt", null, 1, "1.0.0", "1.0.0", "");
		objectapi.registerMethod("removeBookmarkWithStoreId", null, 1, "1.0.0", "1.0.0", "");
		objectapi.registerMethod("getBookmark", null, 1, "1.0.0", "1.0.0", "");
		objectapi.registerMethod("setTopMarginId", null, 1, "1.0.0", "1.0.0", "");
		objectapi.registerMethod("findStoreId", null, 1, "1.0.0", "1.0.0", "");
		objectapi.registerMethod("setIsNew", null, 2, "1.0.0", "1.0.0", "");
		objectapi.registerMethod("refresh", null, 0, "1.0.0", "1.0.0", "");
		objectapi.registerMethod("firstVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
		objectapi.registerMethod("lastVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
		objectapi.registerMethod("scrollTo", null, 1, "1.0.0", "1.0.0", "");
		return objectapi;
	}

	public MOMLView getMomlView() {
		return (MOMLView) userObj;
	}

	@Override
	public void onInitialUpdate() {
		super.onInitialUpdate();

		Log.d("D/MOML","init::" + uiObj.getFrameLayout().getWidth() + "," + uiObj.getFrameLayout().getHeight());

		// A missing or empty bgColor falls back to "#ffffff". setBgColor ignores a value without a
		// leading "#".
		String _bgColor = uiObj.getAttribute("bgColor");
		if( _bgColor != null && !_bgColor.isEmpty() ) {
			setBgColor(_bgColor);
		}
		else {
			setBgColor("#ffffff");
		}
		mAdapter = new BookmarkAdapter(context, uiObj, onClickMethods);
		// border reads as "radius|width|color" and defaults to "0|0|#ffffff".
		String _border = uiObj.getAttribute("border");

		if ( _border == null || _border.isEmpty()) {
			_border = "0|0|#ffffff";
		}
		int borderRadius = 0;
		int borderWidth = 0;
		int borderColor = 0;
		// Each part is parsed on its own and stays 0 when it is missing or malformed. For example,
		// "8|2" gives radius 8, width 2 and color 0, because index 2 throws and the exception is
		// caught.
		try {
			borderRadius = Integer.parseInt(_border.split("[|]")[0]);
		} catch (Exception e) {
		}
		try {
			borderWidth = Integer.parseInt(_border.split("[|]")[1]);
		} catch (Exception e) {
		}
		try {
			borderColor = Color.parseColor(_border.split("[|]")[2]);
		} catch (Exception e) {
		}
		mAdapter.borderColor = borderColor;
		mAdapter.borderRadius = borderRadius;
		mAdapter.borderWidth = borderWidth;
		// The adapter is attached before setDataSource, so the refresh below has an adapter to
		// fill.
		mRecyclerView.setAdapter(mAdapter);

		String _dataSource = uiObj.getAttribute("dataSource");
		if( _dataSource != null && !_dataSource.isEmpty() ) {
			setDataSource(_dataSource);
		}

		// Callback names are stored as given, and callers prepend "function." when they run them.
		onClickMethods.setMethod("onListItemClick", uiObj.getAttribute("onListItemClick"));
		onClickMethods.setMethod("onListItemLongClick", uiObj.getAttribute("onListItemLongClick"));
		onClickMethods.setMethod("onLoadData", uiObj.getAttribute("onLoadData"));

		String onScroll = uiObj.getAttribute("onScroll");
		// The "function." prefix is stripped because onScrolled adds it back.
		if (onScroll != null && onScroll.startsWith("function.")) {
			onScroll = onScroll.replace("function.", "");
		}
		final String finalOnScroll = onScroll;

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				switch (newState)
				{
					// Idle calls showButton and dragging calls hideButton, while settling calls
					// neither.
					case RecyclerView.SCROLL_STATE_IDLE:
					{
						MOMLHelper.runFunction(uiObj, "function.showButton", "");
						break;
					}
					case RecyclerView.SCROLL_STATE_DRAGGING:
					{
						MOMLHelper.runFunction(uiObj, "function.hideButton", "");
						break;
					}

				}
				super.onScrollStateChanged(recyclerView, newState);

			}
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Each scroll step sends 0 for x and the vertical delta dy.
				MOMLHelper.runFunction(uiObj, "function." + finalOnScroll, 0, dy);
			}

		});
	}

	private boolean isHandlingOnScroll;

	@Override
	public View createView(final Context context) {
		mRecyclerView = new RecyclerView(context);

		mRecyclerView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
		// Four columns grow vertically, and auto-measure lets the wrap_content height follow the
		// rows.
		final GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
		layoutManager.setAutoMeasureEnabled(true);
		layoutManager.setOrientation(GridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setBackgroundColor(Color.WHITE);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setNestedScrollingEnabled(false);

		mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				Log.d("D/MOML","onLayoutChange::" + left + "," + top + "," + right + "," + bottom);
				int cellHeight = 233;
				Log.d("D/MOML","onLayoutChange::" + mRecyclerView.getMeasuredWidth() + "," + mRecyclerView.getMeasuredHeight() + "," +  mRecyclerView.getWidth() + "," +  mRecyclerView.getHeight());
				Log.d("D/MOML","init::" + uiObj.getFrameLayout().getWidth() + "," + uiObj.getFrameLayout().getHeight());
				// The script is told to resize only when the laid-out bottom is positive and at
				// least the item count times 233. With 8 items, bottom must reach 1864.
				if (bottom >= mAdapter.getItemCount()*cellHeight && bottom > 0)
				{
					Display display = JalnovexApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();
					Point p = new Point(0, 0);
					display.getSize(p);
					// 24 is scaled by density: a density of 3.0 gives 72 px.
					int statusBarHeight = (int) (24 * context.getResources().getDisplayMetrics().density);
					// Example: on a screen 1920 tall at density 3, the ratio is 1230/(1920-72),
					// about 0.6656. A bottom of 2000 then sets storeList.height to 1331 + 85 =
					// 1416.
					double heightRatio = 1230.0/(p.y-statusBarHeight);
					Log.d("D/MOML","!!!onLayoutChange::" + bottom + " device:" + p.y + " ratio:" + heightRatio + " density:" + context.getResources().getDisplayMetrics().density + " status:" + statusBarHeight + " cellHeight::" + cellHeight);
					uiObj.runScript("storeList.height = " + String.valueOf((int)(bottom*heightRatio)+(int)(128.0*heightRatio)));
				}
			}
		});

		return mRecyclerView;
	}


	public void setBgColor(String color) {
		// Only colors starting with "#" are stored and applied. Any other value leaves the current
		// background as it is.
		if( color.startsWith("#")) {
			this.bgColor = color;
			mRecyclerView.setBackgroundColor(Color.parseColor(color));
		}
	}
	public String getBgColor() {
		return this.bgColor;
	}

	public void setDataSource(String _val) {
		this.dataSource = _val.replace("|","&");
		onRefresh();
	}

	public String getDataSource() {
		return this.dataSource;
	}

	public String getBookmark(int idx) {
		// Returns the store at idx as JSON, so idx must be within the adapter's stores.
		return mAdapter.mBookmarkData.getStore(idx).toJson();
	}

	private void handleOnScroll(final int x, final int y) {
		if (isHandlingOnScroll)
			return;

		isHandlingOnScroll = true;

		final String onScroll = uiObj.getAttribute("onScroll");
		if (onScroll == null || onScroll.isEmpty()) {
			return;
		}

		getMomlView().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MOMLHelper.runFunction(uiObj, onScroll, x, y);
				isHandlingOnScroll = false;
			}
		}, 10);
	}

	public void addBookmark(String jsonStr) {
		// The height goes back to wrap_content and fixed size is dropped, so the grid can grow for
		// the new item.
		ViewGroup.LayoutParams param = mRecyclerView.getLayoutParams();
		param.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
		mRecyclerView.setLayoutParams(param);
		mRecyclerView.setHasFixedSize(false);
		Gson gson = new Gson();
		// jsonStr is parsed as a StoreResponse, and its store goes in at position 0, the top of
		// the grid.
		StoreResponse store = gson.fromJson(jsonStr, StoreResponse.class);
		mAdapter.insertData(0, store.getStore());
		mRecyclerView.requestLayout();
	}
	public void setIsNew(String storeId, String val){
		// Every store whose id matches gets the value and is rebound through editData.
		int len = mAdapter.mBookmarkData.getStores().size();
		for (int i=0; i < len; i++) {
			Store store = mAdapter.mBookmarkData.getStore(i);
			if(store.getStoreId().equals(storeId)){
				store.setIsNew(val);
				mAdapter.editData(i, store);
			}
		}
	}
	public void removeBookmarkAt(int position) {
		mAdapter.removeBookmarkAt(position);
	}

	public void removeBookmarkWithStoreId(String storeId) {
		int len = mAdapter.mBookmarkData.getStores().size();
		// Walks from the end so that removing a match doesn't shift the stores still to be
		// checked, and every match is removed.
		for (int i=len-1; i >= 0; i--) {
			Store store = mAdapter.mBookmarkData.getStore(i);
			if(store.getStoreId().equals(storeId)){
				mAdapter.removeBookmarkAt(i);
			}
		}
	}

	public String findStoreId(String storeId){
		// Returns the first matching index as a string, or "-1" when no store matches.
		int len = mAdapter.mBookmarkData.getStores().size();
		for (int i=0; i < len; i++) {
			Store store = mAdapter.mBookmarkData.getStore(i);
			if(store.getStoreId().equals(storeId)){
				return String.valueOf(i);
			}
		}
		return String.valueOf(-1);
	}

	public void refresh() {
		onRefresh();
	}

	public void onRefresh() {
		// Uses the same height reset as addBookmark so the reloaded grid can resize.
		ViewGroup.LayoutParams param = mRecyclerView.getLayoutParams();
		param.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
		mRecyclerView.setLayoutParams(param);
		mRecyclerView.setHasFixedSize(false);

		dataIndex = 0;
		// The old stores are cleared before the request is sent.
		mAdapter.removeAll();

		// Example: a dataSource of "list?q=a b" requests "list?q=a%20b&idx=0&len=10".
		GsonRequest request = new GsonRequest<StoresResponse>(
				dataSource
						.replace(" ","%20")
						+ "&idx=" + dataIndex
						+ "&len=" + dataCount
				, StoresResponse.class, new Response.Listener<StoresResponse>() {
			@Override
			public void onResponse(StoresResponse response) {
				// Stores are replaced only when a list came back. The onLoadData call below runs
				// either way, with "success", "refresh|message|error" and the item count.
				if( response != null && response.getStores() != null) {
					mAdapter.setData(response.getStores());
					mRecyclerView.requestLayout();
					Log.d("D/MOML 1",mRecyclerView.getWidth() + "," + mRecyclerView.getHeight());

				}
				// An empty body parses to null and is reported as an empty response.
				if (response == null) response = new StoresResponse();
				MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "refresh|" + response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				// A network or parse failure reports "fail", the error text and the current item
				// count.
				MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", volleyError.toString(), mAdapter.getItemCount());
			}
		});
		JalnovexApplication.getRequestQueue().add(request).setTag(TAG + "loadmore");
	}

	public int getDataIndex()
	{
		return dataIndex;
	}
	public void setDataIndex(int _val) {
		this.dataIndex = _val;
	}

	public int getDataCount()
	{
		return dataCount;
	}
	public void setDataCount(int _val) {
		this.dataCount = _val;
	}

	/**
	 * The target's ctrlLayoutValues[3] becomes the top padding, so the first row sits below that
	 * control. A null or empty id clears the padding.
	 */
	public void setTopMarginId(String targetId) {
		if( targetId != null && !targetId.isEmpty() ) {
			MOMLUIFrameLayout control = getMomlView().findUIObject(targetId).getFrameLayout();

			int topMargin = (int) control.ctrlLayoutValues[3];
			mRecyclerView.setPadding(0, topMargin, 0, 0);
		} else {
			mRecyclerView.setPadding(0, 0, 0, 0);
		}
	}


	public String firstVisibleItemPosition() {
		// Positions come from the grid layout manager and are returned as strings, with -1 when
		// nothing is visible.
		int first = ((GridLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		return Integer.toString(first);
	}
	public String lastVisibleItemPosition(){
		int last = ((GridLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
		return Integer.toString(last);
	}

	public void scrollTo(int index){
		// scrollToPosition scrolls only as far as needed to show index.
		mRecyclerView.scrollToPosition(index);
	}

}

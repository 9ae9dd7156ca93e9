/*
 * Backs a script-driven grid of recommended store banners. It builds a RecyclerView with a grid
 * layout, configures it from the component's markup attributes, and pages banner data from a
 * server URL into RecommendStoreAdapter. createView must run before onInitialUpdate, which reads
 * the attributes, installs the adapter and, when a dataSource is set, starts the first page load
 * through onRefresh. Later pages arrive through onLoadMore, called either by the adapter (it holds
 * this object as its loadMoreListener) or by the script-visible loadMore method; dataIndex,
 * dataCount and loadmoreLock are the paging state both paths share. Every load result, success or
 * failure, is reported to the script function named by the onLoadData attribute, and scroll and
 * layout events are passed on to script as well.
 */
package com.jalnovex.contact.client.component.list.ClientRecommendStoreList;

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
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.ClientRecommendStoreList.adapter.RecommendStoreAdapter;
import com.jalnovex.contact.client.component.list.common.model.GroupBannersResponse;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * Implements OnLoadMoreListener so the adapter can ask for the next page directly, without going
 * through script.
 */
public class ClientRecommendStoreList extends DefaultUIComponent implements OnLoadMoreListener {

    private static final String TAG = ClientRecommendStoreList.class.getSimpleName();

    private String bgColor;
    private String dataSource;

    private RecyclerView mRecyclerView;
    /**
     * Offset sent as idx in each request; onRefresh sets it to 0 and onLoadMore recomputes it from
     * the adapter's item count, so a value set through setDataIndex is replaced before the next
     * request.
     */
    private int dataIndex = 0;
    /**
     * Page size sent as len, so with the default of 10 the first request asks for items 0 to 9.
     */
    private int dataCount = 10;
    /**
     * Lets at most one load-more request be in flight; both the success and the error listener
     * clear it, so a failed page does not block later attempts.
     */
    private boolean loadmoreLock = false;
    private OnClickMethods onClickMethods = new OnClickMethods();

    private RecommendStoreAdapter mAdapter;

    public int mTopMargin = 0;
    /**
     * Grid orientation; besides the layout manager, the layout-change listener in createView reads
     * it to decide whether to push the measured height to script.
     */
    private int scroll = GridLayoutManager.HORIZONTAL;
    int oldDy = 0;

    @Override
    public ObjectApiInfo createObjectApiInfo() {
        // Declares the names script can use on this component; the numeric argument of each
        // registerMethod call equals the parameter count of the Java method of the same name (1
        // for getBanner, setTopMarginId, findStoreId and scrollTo, 0 for the rest).
        ObjectApiInfo apiInfo = ObjectApiInfo.createObjectApiInfo(
                "CLIENTRECOMMENDSTORELIST",
                "1.0.0",
                "1.0.0",
                "",
                getBase().getObjectApiInfo());

        apiInfo.registerProperty("bgColor", null, "1.0.0", "1.0.0", "");
        apiInfo.registerProperty("dataSource", null, "1.0.0", "1.0.0", "");
        apiInfo.registerProperty("dataIndex", null, "1.0.0", "1.0.0", "");
        apiInfo.registerProperty("dataCount", null, "1.0.0", "1.0.0", "");

        apiInfo.registerMethod("getBanner", null, 1, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("setTopMarginId", null, 1, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("findStoreId", null, 1, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("refresh", null, 0, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("loadMore", null, 0, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("firstVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("lastVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("scrollTo", null, 1, "1.0.0", "1.0.0", "");
        return apiInfo;
    }

    /**
     * The host view is kept in userObj; setTopMarginId uses it to look up other UI objects by id.
     */
    public MOMLView getMomlView(){
        return (MOMLView) userObj;
    }

    @Override
    public void onInitialUpdate() {
        super.onInitialUpdate();
        Log.d("D/MOML", "init::" + uiObj.getFrameLayout().getWidth() + "," + uiObj.getFrameLayout().getHeight());
        // A missing or empty bgColor falls back to white, so the background is always set once
        // here.
        String _bgColor = uiObj.getAttribute("bgColor");
        if (_bgColor != null && !_bgColor.isEmpty()) {
            setBgColor(_bgColor);
        } else {
            setBgColor("#ffffff");
        }

        mAdapter = new RecommendStoreAdapter(context, uiObj, onClickMethods);

        String _rowCount = uiObj.getAttribute("rowCount");
        int rowCount = 2;
        // rowCount defaults to 2; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException out of this method, unlike the border parts below, which fall back
        // to 0.
        if (_rowCount != null && !_rowCount.isEmpty()) rowCount = Integer.parseInt(_rowCount);
        String _scroll = uiObj.getAttribute("scroll");
        if (_scroll != null && !_scroll.isEmpty()) {
            // Any value other than "vertical", compared without case, gives a horizontal grid.
            this.scroll = _scroll.equalsIgnoreCase("vertical") ? GridLayoutManager.VERTICAL : GridLayoutManager.HORIZONTAL;
        } else {
            this.scroll = GridLayoutManager.HORIZONTAL;
        }
        // Replaces the default manager installed in createView; in horizontal orientation the span
        // count is the number of rows, in vertical orientation the number of columns.
        GridLayoutManager layoutManager = new GridLayoutManager(context, rowCount);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setOrientation(this.scroll);
        mRecyclerView.setLayoutManager(layoutManager);

        String _border = uiObj.getAttribute("border");
        // The border attribute has the form radius|width|color, for example "8|2|#cccccc" gives
        // radius 8, width 2 and that color. Each part is parsed on its own, so "5" alone gives
        // radius 5 while the missing parts throw, are caught, and keep 0.
        if (_border == null || _border.isEmpty()) _border = "0|0|#ffffff";
        int borderRadius = 0;
        int borderWidth = 0;
        int borderColor = 0;
        try {
            borderRadius = Integer.parseInt(_border.split("[|]")[0]);
        } catch (Exception e) {
            // nothing at this. Use default.
        }
        try {
            borderWidth = Integer.parseInt(_border.split("[|]")[1]);
        } catch (Exception e) {
            // nothing at this. Use default.
        }
        try {
            borderColor = Color.parseColor(_border.split("[|]")[2]);
        } catch (Exception e) {
            // nothing at this. Use default.
        }
        //맨처음 데이터 들어가는 변수 설정
        mAdapter.borderColor = borderColor;
        mAdapter.borderRadius = borderRadius;
        mAdapter.borderWidth = borderWidth;
        mAdapter.loadMoreListener = this;
        // The adapter must be attached before setDataSource below, because onRefresh clears it and
        // fills it from the response.
        mRecyclerView.setAdapter(mAdapter);

        String _dataSource = uiObj.getAttribute("dataSource");
        if (_dataSource != null && !_dataSource.isEmpty()) {
            setDataSource(_dataSource);
        }

        // These names are read by the request listeners when a response arrives, not when the
        // request is built, so setting them after setDataSource still takes effect for the first
        // load.
        onClickMethods.setMethod("onListItemClick", uiObj.getAttribute("onListItemClick"));
        onClickMethods.setMethod("onListItemLongClick", uiObj.getAttribute("onListItemLongClick"));
        onClickMethods.setMethod("onLoadData", uiObj.getAttribute("onLoadData"));


        String onScroll = uiObj.getAttribute("onScroll");
        // The prefix is stripped because onScrolled adds "function." back; without this, a value
        // already written as "function.x" would become "function.function.x".
        if (onScroll != null && onScroll.startsWith("function.")) {
            onScroll = onScroll.replace("function.", "");
        }
        final String finalOnScroll = onScroll;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // scrolling stopped: show the buttons again
                        MOMLHelper.runFunction(uiObj, "function.showButton", "");

                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // user started dragging: hide the buttons
                        MOMLHelper.runFunction(uiObj, "function.hideButton", "");
                        break;

                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll step with the horizontal delta always passed as 0 and only
                // the vertical delta dy.
                MOMLHelper.runFunction(uiObj, "function." + finalOnScroll, 0, dy);
            }
        });
    }

    @Override
    public View createView(final Context context) {
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        // Temporary defaults so the view can be measured before onInitialUpdate installs the
        // configured layout manager.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setBackgroundColor(Color.WHITE);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.d("D/MOML", uiObj.runScript("caller.fullPathId") + "onLayoutChange::" + left + "," + top + "," + right + "," + bottom);
                Log.d("D/MOML", uiObj.runScript("caller.fullPathId") + "onLayoutChange::" + mRecyclerView.getMeasuredWidth() + "," + mRecyclerView.getMeasuredHeight() + "," + mRecyclerView.getWidth() + "," + mRecyclerView.getHeight());
                Log.d("D/MOML", "init::" + uiObj.getFrameLayout().getWidth() + "," + uiObj.getFrameLayout().getHeight());
                // Only horizontal grids with a non-zero bottom edge report their height. For
                // example, bottom 600 on a 1920-pixel display with a 60-pixel status bar gives
                // ratio 1230 / 1860 ≈ 0.661 and a script height of 396.
                if (scroll == GridLayoutManager.HORIZONTAL && bottom > 0) {
                    Display display = JalnovexApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();
                    Point p = new Point(0, 0);
                    display.getSize(p);
                    int statusBarHeight = Util.getStatusBarHeight();

                    // scale the laid-out height to the script's 1230-unit screen height
                    double ratio = 1230.0 / (p.y - statusBarHeight);

                    Log.d("D/MOML", uiObj.runScript("caller.fullPathId") + "!!!onLayoutChange::" + bottom + " device:" + p.y + " ratio:" + ratio + " density:" + context.getResources().getDisplayMetrics().density + " status:" + statusBarHeight);
                    uiObj.runScript("caller.height = " + (int) (bottom * ratio));
                    // The listener removes itself after the first qualifying layout, so the height
                    // is pushed to script once; vertical grids keep the listener and only log.
                    mRecyclerView.removeOnLayoutChangeListener(this);
                }
            }
        });

        return mRecyclerView;
    }

    public void setBgColor(String color) {
        // Values without a leading '#' are ignored and leave bgColor unchanged; a malformed '#'
        // value makes Color.parseColor throw IllegalArgumentException.
        if (color.startsWith("#")) {
            // RRGGBB
            this.bgColor = color;

            mRecyclerView.setBackgroundColor(Color.parseColor(color));
        }
    }

    public String getBgColor() {
        return this.bgColor;
    }

    public void setDataSource(final String _val) {
        // '|' stands in for '&' so query parameters can be written inside an attribute: "a=1|b=2"
        // becomes "a=1&b=2". Setting the source always triggers a fresh load from offset 0.
        this.dataSource = _val.replace("|", "&");
        onRefresh();
    }

    public String getDataSource() {
        return this.dataSource;
    }

    public String getBanner(int idx){
        // idx is a position in the adapter's data, the same index findStoreId returns and scrollTo
        // accepts.
        return mAdapter.mData.getBanner(idx).toJson();
    }

    /**
     * Returns the index of the first banner of this store as a string, or "-1" when none matches.
     */
    public String findStoreId(String storeId){
        // A linear scan in adapter order, so the result can be passed straight to getBanner or
        // scrollTo.
        for(int i = 0; i < mAdapter.getItemCount(); i++){
            if(storeId.equals(mAdapter.mData.getBanner(i).getStoreId())){
                return String.valueOf(i);
            }
        }
        return String.valueOf(-1);
    }

    private boolean isHandlingOnScroll = false;
    private void handleOnScroll(final int x, final int y) {
        if (!isHandlingOnScroll) {
            isHandlingOnScroll = true;
            final String onScroll = uiObj.getAttribute("onScroll");
            if (onScroll != null && !onScroll.isEmpty()) {
                getMomlView().getHandler().postDelayed(new Runnable() {
                    public void run() {
                        MOMLHelper.runFunction(uiObj, onScroll, x, y);
                        isHandlingOnScroll = false;
                    }
                }, 10);
            }
        }
    }

    public void refresh(){
        onRefresh();
    }

    public void onRefresh() {
        // Height goes back to wrap content so the grid can resize to the new data.
        ViewGroup.LayoutParams param = mRecyclerView.getLayoutParams();
        param.height = LinearLayoutCompat.LayoutParams.WRAP_CONTENT;
        mRecyclerView.setLayoutParams(param);
        mRecyclerView.setHasFixedSize(false);

        // A refresh always requests the first page and discards the current items before the
        // response arrives.
        dataIndex = 0;
        mAdapter.removeAll();
        // Spaces are escaped and the paging parameters appended: a source "a=1&b=2" with the
        // defaults requests "a=1&b=2&idx=0&len=10".
        GsonRequest request = new GsonRequest<GroupBannersResponse>(dataSource.replace(" ", "%20") + "&idx=" + dataIndex + "&len=" + dataCount,
                GroupBannersResponse.class,
                new Response.Listener<GroupBannersResponse>() {
                    @Override
                    public void onResponse(GroupBannersResponse response) {
                        if (response != null && response.getGroup() != null && response.getGroup().getBanners() != null) {
                            mAdapter.setData(response.getGroup().getBanners());
                            mRecyclerView.requestLayout();
                            Log.d("D/MOML 1", mRecyclerView.getWidth() + "," + mRecyclerView.getHeight());

                        } else if (mAdapter.getItemCount() == 0) {
                            uiObj.runScript("caller.height = 0");
                        }
                        // An empty body parses to null and is reported as an empty response.
                        if (response == null) response = new GroupBannersResponse();
                        // The script callback receives the status, "refresh|" followed by the
                        // response and error messages, the current item count, and the response as
                        // JSON.
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData,
                                "success",
                                "refresh|" + response.getResponseMessage() + "|" + response.getErrorMessage(),
                                mAdapter.getItemCount(),
                                response.toJson()
                        );
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        // On failure the callback gets "fail", "refresh|" plus the error text, and
                        // the item count, with no JSON argument.
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData,
                                "fail",
                                "refresh|" + volleyError.toString(),
                                mAdapter.getItemCount()
                        );
                    }
                }
        );
        // Refresh and load-more requests share the same queue tag.
        JalnovexApplication.getRequestQueue().add(request).setTag(TAG + "loadmore");
    }

    public void loadMore() {
        onLoadMore();
    }

    @Override
    public void onLoadMore() {
        // The offset is the number of items already shown, so after a first page of 10 items the
        // request asks for "&idx=10&len=10&createdStamp=". Nothing is sent while the list is empty
        // or another page is loading.
        dataIndex = mAdapter.getItemCount();
        // load the next page from the server
        if (dataIndex != 0 && !loadmoreLock) {
            loadmoreLock = true;

            String req = dataSource.replace(" ", "%20") + "&idx=" + dataIndex + "&len=" + dataCount + "&createdStamp=";
            Log.d(TAG, req);
            GsonRequest request = new GsonRequest<GroupBannersResponse>(req,
                    GroupBannersResponse.class,
                    new Response.Listener<GroupBannersResponse>() {
                        @Override
                        public void onResponse(GroupBannersResponse response) {
                            loadmoreLock = false;
                            if (response != null && response.getGroup() != null && response.getGroup().getBanners() != null) {
                                // New banners are appended; a response without group or banners
                                // adds nothing but is still reported to script.
                                mAdapter.addData(response.getGroup().getBanners());

                            }
                            if (response == null) response = new GroupBannersResponse();
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData,
                                    "success",
                                    "loadmore|" + response.getResponseMessage() + "|" + response.getErrorMessage(),
                                    mAdapter.getItemCount(),
                                    response.toJson()
                            );
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            loadmoreLock = false;
                            volleyError.printStackTrace();
                            // Unlike the refresh path, the message here is the bare error text,
                            // with no "loadmore|" prefix.
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData,
                                    "fail",
                                    volleyError.toString(),
                                    mAdapter.getItemCount()
                            );
                        }
                    }
            );
            JalnovexApplication.getRequestQueue().add(request).setTag(TAG + "loadmore");
        }
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(final int _val) {
        this.dataIndex = _val;
    }

    public int getDataCount() {
        return dataCount;
    }

    /**
     * Takes effect from the next request, which sends it as len.
     */
    public void setDataCount(final int _val) {
        this.dataCount = _val;
    }

    public void setTopMarginId(String targetId) {
        if (targetId != null && !targetId.isEmpty()) {
            MOMLUIFrameLayout control = getMomlView().findUIObject(targetId).getFrameLayout();
            // The target's fourth ctrlLayoutValues entry, truncated to int, becomes the grid's top
            // padding; a null or empty id clears the padding.
            int topMargin = (int)control.ctrlLayoutValues[3];
            mRecyclerView.setPadding(0, topMargin, 0, 0);
        } else {
            mRecyclerView.setPadding(0, 0, 0, 0);
        }
    }

    public String firstVisibleItemPosition() {
        // The layout manager returns -1 when no item is visible, and the value is returned as a
        // string for script.
        int first = ((GridLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        return Integer.toString(first);
    }

    public String lastVisibleItemPosition() {
        int last = ((GridLayoutManager)mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        return Integer.toString(last);
    }

    public void scrollTo(int index) {
        // Jumps to the position without animation.
        mRecyclerView.scrollToPosition(index);
    }

}

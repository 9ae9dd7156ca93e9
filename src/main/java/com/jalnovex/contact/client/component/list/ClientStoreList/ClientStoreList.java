/*
 * Implements a scriptable store list. It wraps a RecyclerView in a grid layout, configures it from
 * the host UI object's attributes, fetches pages of stores over HTTP with Volley GsonRequests, and
 * reports each load to script callbacks. createView must have run before onInitialUpdate, which
 * uses mRecyclerView and creates mAdapter; onRefresh, onLoadMore and the store helpers all need
 * that adapter. Paging state is shared across methods: dataIndex is the offset, dataCount is the
 * page size and loadmoreLock stops a second load-more request. Whether dataSource contains
 * "storeListByRecommendCode" decides if responses are parsed as grouped or flat store lists.
 */
package com.jalnovex.contact.client.component.list.ClientStoreList;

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
import com.google.gson.Gson;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.ClientStoreList.adapter.BaseStoreAdapter;
import com.jalnovex.contact.client.component.list.ClientStoreList.adapter.StoreLargeAdapter;
import com.jalnovex.contact.client.component.list.ClientStoreList.adapter.StoreMediumAdapter;
import com.jalnovex.contact.client.component.list.ClientStoreList.adapter.StoreSmallAdapter;
import com.jalnovex.contact.client.component.list.common.model.GroupStoresResponse;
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
 * Registers itself as the adapter's loadMoreListener, so the adapter can trigger onLoadMore when
 * more rows are wanted.
 */
public class ClientStoreList extends DefaultUIComponent implements OnLoadMoreListener {
    private  static final String TAG = ClientStoreList.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private BaseStoreAdapter mAdapter;
    private String bgColor;
    private String dataSource;
    /**
     * Offset sent as the idx query parameter. onRefresh resets it to 0 and onLoadMore sets it to
     * the current item count.
     */
    private int dataIndex = 0;
    /**
     * Page size sent as the len query parameter on every request.
     */
    private int dataCount = 10;
    /**
     * Serves both as the loadMore="false" switch and as the in-flight guard. When the attribute
     * sets it true, onLoadMore never sends a request, so nothing ever clears it.
     */
    private boolean loadmoreLock = false;
    /**
     * Holds the script function names read from the on* attributes and is shared with the adapter,
     * which uses it for item clicks.
     */
    private OnClickMethods onClickMethods = new OnClickMethods();
    public int mTopMargin = 0;
    /**
     * When true, the layout listener copies the content height to the script's caller.height, and
     * an empty refresh collapses the height to 0.
     */
    private boolean autoHeight = true;
    /**
     * Guard for handleOnScroll that drops calls while a delayed callback is still pending.
     */
    private boolean isHandlingOnScroll;

    @Override
    public ObjectApiInfo createObjectApiInfo() {
        // Declares the component under the name "CLIENTSTORELIST" and builds on the base
        // component's API info.
        ObjectApiInfo apiInfo = ObjectApiInfo.createObjectApiInfo("CLIENTSTORELIST", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());

        //property
        apiInfo.registerProperty("bgColor", null, "1.0.0", "1.0.0", "");
        apiInfo.registerProperty("dataSource", null, "1.0.0", "1.0.0", "");
        apiInfo.registerProperty("dataIndex", null, "1.0.0", "1.0.0", "");
        apiInfo.registerProperty("dataCount", null, "1.0.0", "1.0.0", "");

        //method
        apiInfo.registerMethod("getStore", null, 1, "1.0.0", "1.0.0", "");
        // The number argument matches each Java method's parameter count, for example 1 for
        // getStore(int) and 0 for refresh().
        apiInfo.registerMethod("setTopMarginId", null, 1, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("findStoreId", null, 1, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("addStore", null, 1, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("removeStoreAt", null, 1, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("removeStoreWithStoreId", null, 1, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("refresh", null, 0, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("loadMore", null, 0, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("firstVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("lastVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("scrollTo", null, 1, "1.0.0", "1.0.0", "");
        apiInfo.registerMethod("count", null, 0, "1.0.0", "1.0.0", "");
        return apiInfo;
    }

    public MOMLView getMomlView() {
        // The framework user object is the hosting MOMLView. handleOnScroll uses it for its
        // handler, and setTopMarginId uses it to look up other controls.
        return (MOMLView)this.userObj;
    }

    /**
     * Reads every layout attribute before dataSource, because setDataSource refreshes at once and
     * needs mAdapter and the layout manager already in place.
     */
    public void onInitialUpdate() {
        super.onInitialUpdate();
        Log.d("D/MOML","init::" + uiObj.getFrameLayout().getWidth()+","+ uiObj.getFrameLayout().getHeight());
        String _bgColor = uiObj.getAttribute("bgColor");
        if (_bgColor != null && ! _bgColor.isEmpty()) {
            this.setBgColor(_bgColor);
        } else {
            this.setBgColor("#ffffff");
        }
        String _autoHeight = uiObj.getAttribute("autoHeight");
        if (_autoHeight != null && ! _autoHeight.isEmpty()) {
            // Only "true", in any case, keeps auto height on; any other non-empty value turns it
            // off.
            if(_autoHeight.equalsIgnoreCase("true")) {
                autoHeight = true;
            }else {
                autoHeight = false;
            }
        }else{
            autoHeight = true;
        }

        String _loadMore = uiObj.getAttribute("loadMore");
        if (_loadMore != null && ! _loadMore.isEmpty()) {
            // Only "false" disables load-more; any other value, or none, leaves it enabled.
            if(_loadMore.equalsIgnoreCase("false")) {
                loadmoreLock = true;
            }else {
                loadmoreLock = false;
            }
        }else{
            loadmoreLock = false;
        }

        String _scroll = uiObj.getAttribute("scroll");
        // Horizontal when the attribute is missing. Any value other than "vertical" also gives
        // horizontal.
        int scroll = LinearLayoutCompat.HORIZONTAL;
        if (_scroll != null && ! _scroll.isEmpty()) {
            if(_scroll.equalsIgnoreCase("vertical")){
                scroll = LinearLayoutCompat.VERTICAL;
            }else{
                scroll = LinearLayoutCompat.HORIZONTAL;
            }
        }

        String _rowCount = uiObj.getAttribute("rowCount");
        int rowCount = 2;
        if (_rowCount != null && ! _rowCount.isEmpty()) {
            // Integer.parseInt is not caught here, so a non-numeric rowCount throws
            // NumberFormatException.
            rowCount = Integer.parseInt(_rowCount);
        }

        String style = uiObj.getAttribute("style");
        // Without a style, or with one other than small or large, the list shows medium rows.
        if(style == null || !(style.equalsIgnoreCase("small") || style.equalsIgnoreCase("large"))) style = "medium";
        // In vertical scrolling the style sets the span count as columns: small gives 4, medium 2
        // and large 1. In horizontal scrolling the rowCount attribute (default 2) is kept and
        // counts rows.
        if(style.equalsIgnoreCase("small")){
            mAdapter = new StoreSmallAdapter(context, uiObj, onClickMethods);
            if(scroll == LinearLayoutCompat.VERTICAL)rowCount = 4;
        }if(style.equalsIgnoreCase("medium")){
            mAdapter = new StoreMediumAdapter(context, uiObj, onClickMethods);
            if(scroll == LinearLayoutCompat.VERTICAL)rowCount = 2;
        }if(style.equalsIgnoreCase("large")){
            mAdapter = new StoreLargeAdapter(context, uiObj, onClickMethods);
            if(scroll == LinearLayoutCompat.VERTICAL)rowCount = 1;
        }
        // Replaces the placeholder layout manager that createView installed.
        GridLayoutManager layoutManager = new GridLayoutManager(context, rowCount);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setOrientation(scroll);
        mRecyclerView.setLayoutManager(layoutManager);

        String _border = uiObj.getAttribute("border");
        // The border has the form radius|width|color, for example "8|2|#cccccc" gives radius 8,
        // width 2 and that colour. The split uses "[|]" because a bare | is regex alternation.
        // Each part is parsed on its own, so a missing or bad part leaves only that value at 0.
        if(_border == null || _border.isEmpty())_border = "0|0|#ffffff";
        int borderRadius = 0;
        int borderWidth  = 0;
        int borderColor  = 0;

        try{
            borderRadius = Integer.parseInt(_border.split("[|]")[0]);
        }catch (Exception e){}

        try{
            borderWidth = Integer.parseInt(_border.split("[|]")[1]);
        }catch (Exception e){}

        try{
            borderColor = Color.parseColor(_border.split("[|]")[2]);
        }catch (Exception e){}

        String _showCategoryOrAddress = uiObj.getAttribute("showCategoryOrAddress");
        if (_showCategoryOrAddress == null || _showCategoryOrAddress.isEmpty()) {
            _showCategoryOrAddress = "category";
        }
        // The adapter defaults to showing the category and a star rating when these attributes are
        // absent.
        mAdapter.showCategoryOrAddress = _showCategoryOrAddress;

        String _showStarOrDescription = uiObj.getAttribute("showStarOrDescription");
        if (_showStarOrDescription == null || _showStarOrDescription.isEmpty()) {
            _showStarOrDescription = "star";
        }
        mAdapter.showStarOrDescription = _showStarOrDescription;

        mAdapter.borderColor = borderColor;
        mAdapter.borderRadius = borderRadius;
        mAdapter.borderWidth = borderWidth;
        // The adapter is fully configured before setAdapter, so the first bind already sees the
        // border and display options.
        mAdapter.loadMoreListener = this;

        mRecyclerView.setAdapter(mAdapter);

        String _dataSource = uiObj.getAttribute("dataSource");
        if (_dataSource != null && ! _dataSource.isEmpty()) {
            setDataSource(_dataSource);
        }
        // These are set after setDataSource has started the request. The request callbacks read
        // onClickMethods.onLoadData only when the response arrives.
        onClickMethods.setMethod("onListItemClick", uiObj.getAttribute("onListItemClick"));
        onClickMethods.setMethod("onRun", uiObj.getAttribute("onRun"));
        onClickMethods.setMethod("onDetail", uiObj.getAttribute("onDetail"));
        onClickMethods.setMethod("onListItemLongClick", uiObj.getAttribute("onListItemLongClick"));
        onClickMethods.setMethod("onLoadData", uiObj.getAttribute("onLoadData"));

        String onScroll = uiObj.getAttribute("onScroll");
        // Strips the "function." prefix because onScrolled adds it back when calling.
        if (onScroll != null && onScroll.startsWith("function.")){
            onScroll = onScroll.replace("function.","");
        }

        final String finalOnScroll = onScroll;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Idle calls the script's showButton and dragging calls hideButton. The settling
                // state calls neither.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        MOMLHelper.runFunction(uiObj,"function.showButton","");
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        MOMLHelper.runFunction(uiObj,"function.hideButton","");
                        break;
                }
                super.onScrollStateChanged(recyclerView,newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Runs once for each scroll step and passes 0 for x and the vertical delta dy of
                // that step.
                MOMLHelper.runFunction(uiObj, "function." + finalOnScroll, 0, dy);
            }
        });

    }
    int oldDy = 0;
    /**
     * Builds the RecyclerView with placeholder settings: 2 horizontal rows and a white background,
     * which onInitialUpdate replaces. Nested scrolling is turned off so an enclosing scroll
     * container handles the scroll.
     */
    public View createView(Context context) {
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setOrientation(LinearLayoutCompat.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setBackgroundColor(Color.WHITE);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        // One-shot listener that copies the list's laid-out pixel height into the script's
        // caller.height.
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.d("D/MOML1",  uiObj.runScript("caller.fullPathId") +"onLayoutChange::"+left + "," + top + "," + right + "," + bottom);
                Log.d("D/MOML1",  uiObj.runScript("caller.fullPathId") +"onLayoutChange::"+mRecyclerView.getMeasuredWidth()+","+mRecyclerView.getMeasuredHeight()+","+mRecyclerView.getWidth()+","+mRecyclerView.getHeight());
                Log.d("D/MOML1",  autoHeight + "init::" + uiObj.getFrameLayout().getWidth()+","+ uiObj.getFrameLayout().getHeight());
                // bottom > 0 means the view has been laid out with real height. Until then the
                // listener stays attached and waits.
                if(autoHeight && bottom > 0){
                    Display display = JalnovexApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();
                    Point p = new Point(0,0);
                    display.getSize(p);
                    int statusBarHeight = Util.getStatusBarHeight();
                    // Converts pixels to script units, where the usable screen height (display
                    // height minus status bar) equals 1230. For example, a display 1920 px high
                    // with a 60 px status bar gives 1230/1860 ≈ 0.661, so a bottom of 600 px sets
                    // caller.height to 396.
                    double heightRatio = 1230.0/(p.y - statusBarHeight);

                    Log.d("D/MOML1",  uiObj.runScript("caller.fullPathId") +"!!!onLayoutChange::"+ bottom +" device:"+p.y + " ratio:" + heightRatio + " density:" + context.getResources().getDisplayMetrics().density + " status:"  +statusBarHeight);

                    uiObj.runScript("caller.height = "+(int)(bottom * heightRatio));
                    // Detaching here stops later layout changes from rewriting the height once it
                    // has been set.
                    mRecyclerView.removeOnLayoutChangeListener(this);
                }
            }
        });

        return mRecyclerView;
    }

    public void setBgColor(String color) {
        // Colours without a leading '#' are ignored and the previous bgColor is kept. A malformed
        // '#' value makes Color.parseColor throw IllegalArgumentException.
        if (color.startsWith("#")) {
            this.bgColor = color;
            this.mRecyclerView.setBackgroundColor(Color.parseColor(color));
        }
    }

    public String getBgColor() {
        return this.bgColor;
    }

    public void setDataSource(String _val) {
        // Every '|' in the attribute becomes '&', so "list?a=1|b=2" turns into "list?a=1&b=2". The
        // first page is then requested at once.
        this.dataSource = _val.replace("|","&");
        onRefresh();
    }

    public String getDataSource() {
        return this.dataSource;
    }
    public String getStore(int idx){
        // Returns the store at adapter index idx serialized as JSON.
        return mAdapter.mData.getStore(idx).toJson();
    }

    private void handleOnScroll(final int x, final int y) {
        if (isHandlingOnScroll) {
            return;
        }
        isHandlingOnScroll = true;

        final String onScroll = uiObj.getAttribute("onScroll");
        if (onScroll != null && ! onScroll.isEmpty()) {
            getMomlView().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MOMLHelper.runFunction(uiObj, onScroll, x, y);
                    isHandlingOnScroll = false;
                }
            }, 10);
        }
    }
    public String findStoreId(String storeId){
        Store store;
        // Linear scan that returns the index of the first store with this id as a string, or "-1"
        // when none matches.
        int len = mAdapter.mData.getStores().size();
        for(int i=0; i<len; i++){
            store = mAdapter.mData.getStore(i);
            if(storeId.equals(store.getStoreId())){
                return String.valueOf(i);
            }
        }
        return String.valueOf(-1);
    }
    public void refresh(){
        onRefresh();
    }
    /**
     * Restores WRAP_CONTENT height, empties the adapter and requests the first page with idx=0.
     * Its results replace the list rather than extending it.
     */
    public void onRefresh() {
        ViewGroup.LayoutParams param = mRecyclerView.getLayoutParams();
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mRecyclerView.setLayoutParams(param);
        mRecyclerView.setHasFixedSize(false);
        dataIndex = 0;
        mAdapter.removeAll();
        GsonRequest request;
        // Grouped responses carry their stores under getGroup(); every other dataSource is parsed
        // as a flat StoresResponse.
        if(dataSource.contains("storeListByRecommendCode")){
            // Spaces are encoded as %20 and paging parameters are appended, so "list?q=a b" with
            // the defaults becomes "list?q=a%20b&idx=0&len=10".
            request = new GsonRequest<GroupStoresResponse>(
                    dataSource.replace(" ", "%20") + "&idx=" + dataIndex + "&len=" + dataCount,
                    GroupStoresResponse.class,
                    new Response.Listener<GroupStoresResponse>() {
                        @Override
                        public void onResponse(GroupStoresResponse response) {
                            if (response != null && response.getGroup() != null && response.getGroup().getStores() != null) {
                                mAdapter.setData(response.getGroup().getStores());
                                mRecyclerView.requestLayout();
                                Log.d("D/MOML 1",  mRecyclerView.getWidth()+","+mRecyclerView.getHeight());
                            } else {
                                // With no stores returned and an empty list, auto height collapses
                                // the component to height 0.
                                if (mAdapter.getItemCount() == 0 && autoHeight) {
                                    uiObj.runScript("caller.height = 0");
                                }
                            }

                            // An empty body parses to null and is reported as an empty response.
                            if (response == null) response = new GroupStoresResponse();
                            // onLoadData receives the status,
                            // "refresh|responseMessage|errorMessage", the current item count and
                            // the response as JSON.
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "refresh|" + response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount(), response.toJson());
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            volleyError.printStackTrace();
                            // On failure the callback gets "fail", "refresh|" plus the error text
                            // and the item count, with no JSON argument.
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", "refresh|" + volleyError.toString(), mAdapter.getItemCount());
                        }
                    }
            );
        }else {
            request = new GsonRequest<StoresResponse>(
                    dataSource.replace(" ", "%20") + "&idx=" + dataIndex + "&len=" + dataCount,
                    StoresResponse.class,
                    new Response.Listener<StoresResponse>() {
                        @Override
                        public void onResponse(StoresResponse response) {
                            if (response != null && response.getStores() != null) {
                                mAdapter.setData(response.getStores());
                                mRecyclerView.requestLayout();
                                Log.d("D/MOML 1",  mRecyclerView.getWidth()+","+mRecyclerView.getHeight());
                            } else {
                                if (mAdapter.getItemCount() == 0 && autoHeight) {
                                    uiObj.runScript("caller.height = 0");
                                }
                            }

                            if (response == null) response = new StoresResponse();
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "refresh|" + response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount(), response.toJson());
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            volleyError.printStackTrace();
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", "refresh|" + volleyError.toString(), mAdapter.getItemCount());
                        }
                    }
            );
        }
        // Tags the request with TAG plus "refresh" so it can be told apart from load-more requests
        // in the shared Volley queue.
        JalnovexApplication.getRequestQueue().add(request).setTag(TAG+"refresh");
    }
    public void loadMore(){
        onLoadMore();
    }
    @Override
    public void onLoadMore() {
        // The next page starts after the rows already shown. For example, 10 loaded stores send
        // idx=10.
        dataIndex = mAdapter.getItemCount();
        // Does nothing while the list is empty (refresh not yet filled), while a request is in
        // flight, or when load-more is disabled.
        if (dataIndex != 0 && ! loadmoreLock) {
            loadmoreLock = true;
            GsonRequest request;
            // Adds an empty createdStamp parameter after the paging parameters.
            String req = dataSource.replace(" ", "%20") + "&idx=" + dataIndex + "&len=" + dataCount + "&createdStamp=";
            Log.d(TAG,req);
            if(dataSource.contains("storeListByRecommendCode")){
                request = new GsonRequest<GroupStoresResponse>(
                        req,
                        GroupStoresResponse.class,
                        new Response.Listener<GroupStoresResponse>() {
                            @Override
                            public void onResponse(GroupStoresResponse response) {
                                // The lock is released before the data is handled, on success here
                                // and on error below, so the next onLoadMore can send a request.
                                loadmoreLock = false;
                                if (response != null && response.getGroup() != null && response.getGroup().getStores() != null) {
                                    // addData appends the page to the existing rows, while refresh
                                    // uses setData to replace them.
                                    mAdapter.addData(response.getGroup().getStores());
                                }
                                if (response == null) response = new GroupStoresResponse();
                                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "loadmore|" + response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount(), response.toJson());
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                loadmoreLock = false;
                                volleyError.printStackTrace();
                                // Unlike the success message, the failure message here has no
                                // "loadmore|" prefix.
                                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", volleyError.toString(), mAdapter.getItemCount());
                            }
                        }
                );
            }else{
                request = new GsonRequest<StoresResponse>(
                        req,
                        StoresResponse.class,
                        new Response.Listener<StoresResponse>() {
                            @Override
                            public void onResponse(StoresResponse response) {
                                loadmoreLock = false;
                                if (response != null && response.getStores() != null) {
                                    mAdapter.addData(response.getStores());
                                }
                                if (response == null) response = new StoresResponse();
                                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "loadmore|" + response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount(), response.toJson());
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
            }
            JalnovexApplication.getRequestQueue().add(request).setTag(TAG+"loadmore");
        }
    }

    /**
     * Parses a single-store JSON wrapper and inserts the store at position 0. Malformed JSON makes
     * Gson throw JsonSyntaxException.
     */
    public void addStore(String jsonStr){
        ViewGroup.LayoutParams param = mRecyclerView.getLayoutParams();
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mRecyclerView.setLayoutParams(param);
        mRecyclerView.setHasFixedSize(false);
        Gson gson = new Gson();
        StoreResponse store = gson.fromJson(jsonStr, StoreResponse.class);
        mAdapter.insertData(0, store.getStore());
        mRecyclerView.requestLayout();
    }

    /**
     * Delegates to the adapter and does no range check here.
     */
    public void removeStoreAt(int position){
        mAdapter.removeStoreAt(position);
    }

    public void removeStoreWithStoreId(String storeId){
        Store store;
        int len = mAdapter.mData.getStores().size();
        // Walks backwards so that removing an item shifts only indices already visited. Every
        // store with a matching id is removed.
        for(int i=len-1; i>=0; i--){
            store = mAdapter.mData.getStore(i);
            if(storeId.equals(store.getStoreId())){
                mAdapter.removeStoreAt(i);
            }
        }
    }

    public int getDataIndex() {
        return this.dataIndex;
    }

    /**
     * The value set here lasts only until the next onRefresh (which sets 0) or onLoadMore (which
     * sets the item count).
     */
    public void setDataIndex(int _val) {
        this.dataIndex = _val;
    }

    public int getDataCount() {
        return this.dataCount;
    }

    /**
     * Takes effect on the next request as its len parameter.
     */
    public void setDataCount(int _val) {
        this.dataCount = _val;
    }

    /**
     * Pads the list's top by element 3 of the target control's layout values. A null or empty id
     * removes the padding.
     */
    public void setTopMarginId(String targetId) {
        int topMargin;
        if(targetId != null && ! targetId.isEmpty()) {
            MOMLUIFrameLayout control = getMomlView().findUIObject(targetId).getFrameLayout();
            topMargin = (int) control.ctrlLayoutValues[3];
            mRecyclerView.setPadding(0,topMargin,0,0);
        }else{
            mRecyclerView.setPadding(0,0,0,0);
        }

    }
    public String firstVisibleItemPosition(){
        // Returns the adapter position as a string. RecyclerView.NO_POSITION (-1) is returned when
        // nothing is visible.
        int first = ((GridLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        return Integer.toString(first);
    }
    public String lastVisibleItemPosition(){
        int last = ((GridLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        return Integer.toString(last);
    }
    public void scrollTo(int index){
        // Jumps straight to the position without animating.
        mRecyclerView.scrollToPosition(index);
    }
    public String count(){
        // Reports "0" if onInitialUpdate has not yet created the adapter.
        return (mAdapter != null) ? String.valueOf(mAdapter.getItemCount()) : "0";
    }
}

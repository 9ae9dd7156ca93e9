/*
 * Shows a scrolling feed from a remote JSON list endpoint and exposes it to MOML scripts as the
 * FEEDLIST object. createView must run first, because onInitialUpdate reads the swipe layout and
 * RecyclerView that it builds. onInitialUpdate then reads the markup attributes, picks an adapter
 * style and wires the callbacks. It starts the first load either by turning on the refresh header
 * or by calling refresh directly. Refresh, load-more, add and edit each send a Volley GsonRequest
 * and change the shared adapter. Each reports its result to the script's onLoadData function as
 * "success" or "fail" with the current item count.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter.BaseFeedAdapter;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter.FeedAdapter;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter.FeedAdapter_V2;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter.FeedAdapter_V3;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter.FeedAdapter_V4;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter.FeedAdapter_V5;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter.FeedAdapter_V6;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.model.FeedResponse;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.model.FeedsResponse;
import com.jalnovex.contact.client.component.list.common.PreCachingLayoutManager;
import com.jalnovex.contact.client.component.list.common.RefreshHeaderView;
import com.jalnovex.contact.client.component.list.common.ScrollSwipeToLoadLayout;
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
 * Registers itself as both the pull-to-refresh and load-more listener, so the swipe layout and the
 * adapter drive paging through onRefresh and onLoadMore.
 */
public class RecyclerFeedList extends DefaultUIComponent implements OnRefreshListener, OnLoadMoreListener {
    private final static String TAG = RecyclerFeedList.class.getSimpleName();
    /**
     * canLoadMore keeps the raw string last passed to setCanLoadMore, and bgColor keeps the last
     * colour that setBgColor accepted.
     */
    private String bgColor, dataSource, canLoadMore;
    /**
     * Offset of the next page request: onRefresh resets it to 0 and onLoadMore sets it to the
     * adapter's item count.
     */
    private int dataIndex = 0;
    /**
     * Page size sent as the len parameter on refresh and load-more; addFeed always asks for
     * exactly one item instead.
     */
    private int dataCount = 10;
    private BaseFeedAdapter mAdapter;
    /**
     * Set while a load-more request is in flight and cleared by either its success or its error
     * callback, so repeated triggers send no overlapping page requests.
     */
    private boolean loadmoreLock = false;
    /**
     * Holds the script function names read from attributes; it is handed to the adapter and read
     * again in every response callback through its onLoadData name.
     */
    private OnClickMethods onClickMethods = new OnClickMethods();
    private RecyclerView mRecyclerView;
    private ScrollSwipeToLoadLayout swipeToLoadLayout;
    public int mTopMargin = 0;
    private PreCachingLayoutManager mLayoutManager;
    int oldDy = 0;

// Properties /////////////////////////////////////////////

    @Override
    public ObjectApiInfo createObjectApiInfo() {
        // FEEDLIST (name)
        ObjectApiInfo objInfo = ObjectApiInfo.createObjectApiInfo("FEEDLIST", "1.0.0", "1.0.0", "",
                this.getBase().getObjectApiInfo());

        // Properties
        // background color
        objInfo.registerProperty("bgColor", null, "1.0.0", "1.0.0", "");

        // Each registered property and method exposes to scripts the same-named getter, setter or
        // public method below; the number given for a method matches its parameter count.
        objInfo.registerProperty("dataSource", null, "1.0.0", "1.0.0", "");

        objInfo.registerProperty("dataIndex", null, "1.0.0", "1.0.0", "");

        objInfo.registerProperty("dataCount", null, "1.0.0", "1.0.0", "");

        objInfo.registerProperty("canLoadMore", null, "1.0.0", "1.0.0", "");

        objInfo.registerProperty("youtubeImg", null, "1.0.0", "1.0.0", "");

        objInfo.registerProperty("vimeoImg", null, "1.0.0", "1.0.0", "");

        // Methods
        objInfo.registerMethod("addFeed", null,
                0, "1.0.0", "1.0.0", "");

        objInfo.registerMethod("removeFeedAt", null,
                1, "1.0.0", "1.0.0", "");

        objInfo.registerMethod("editFeedAt", null,
                2, "1.0.0", "1.0.0", "");

        objInfo.registerMethod("getItem", null,
                1, "1.0.0", "1.0.0", "");

        objInfo.registerMethod("setTopMarginId", null,
                1, "1.0.0", "1.0.0", "");

        objInfo.registerMethod("refresh", null,
                0, "1.0.0", "1.0.0", "");

        objInfo.registerMethod("loadMore", null,
                0, "1.0.0", "1.0.0", "");

        objInfo.registerMethod("firstVisibleItemPosition", null,
                0, "1.0.0", "1.0.0", "");

        objInfo.registerMethod("lastVisibleItemPosition", null,
                0, "1.0.0", "1.0.0", "");

        objInfo.registerMethod("getItemLayout", null,
                1, "1.0.0", "1.0.0", "");

        objInfo.registerMethod("scrollTo", null, 1, "1.0.0", "1.0.0", "");

        objInfo.registerMethod("setScrollLock", null, 1, "1.0.0", "1.0.0", "");

        objInfo.registerMethod("getScrollLock", null, 0, "1.0.0", "1.0.0", "");

        return objInfo;
    }

    /**
     * userObj is treated as the hosting MOMLView; script evaluation, handler posting and UI-object
     * lookup all go through it.
     */
    public MOMLView getMomlView() {
        return (MOMLView) userObj;
    }

// Lifecycle /////////////////////////////////////////////

    @Override
    public void onInitialUpdate() {
        super.onInitialUpdate();

        //////////////////////////////////////////// background color
        String _bgColor = uiObj.getAttribute("bgColor");
        // An absent or empty bgColor falls back to white; a value without a leading # is ignored
        // by setBgColor.
        if (_bgColor != null && !_bgColor.isEmpty()) {
            setBgColor(_bgColor);
        } else {
            setBgColor("#ffffff");
        }
        int rowCount = 2;
        // The rowCount attribute is run as script once, and run again if the result still begins
        // with "{". The result must parse as an integer or parseInt throws; an empty result keeps
        // the default of 2.
        String _rowCount = getMomlView().getRoot().runScript(uiObj.getAttribute("rowCount"));
        if (_rowCount != null && !_rowCount.isEmpty()) {
            if (_rowCount.startsWith("{")) {
                _rowCount = getMomlView().getRoot().runScript(_rowCount);
            }
            rowCount = Integer.parseInt(_rowCount);
        }



        // Must come after createView, which creates swipeToLoadLayout; calling this earlier would
        // dereference null.
        swipeToLoadLayout.setOnRefreshListener(this);

        //////////////////////////////////////////// applyAdapter
        String _style = uiObj.getAttribute("style");
        // A missing style or any unrecognised value falls back to the V2 adapter; matching ignores
        // case, so "V5" and "v5" are the same.
        if (_style != null) {
            if (_style.startsWith("{")) {
                _style = getMomlView().getRoot().runScript(_style);
            }
            if (_style.equalsIgnoreCase("v1")) {
                mAdapter = new FeedAdapter(context, uiObj, onClickMethods);
            } else if (_style.equalsIgnoreCase("v2")) {
                mAdapter = new FeedAdapter_V2(context, uiObj, onClickMethods);
            } else if (_style.equalsIgnoreCase("v3")) {
                mAdapter = new FeedAdapter_V3(context, uiObj, onClickMethods);
            } else if (_style.equalsIgnoreCase("v4")) {
                mAdapter = new FeedAdapter_V4(context, uiObj, onClickMethods);
            }  else if (_style.equalsIgnoreCase("v5")) {
                mAdapter = new FeedAdapter_V5(context, uiObj, onClickMethods);
                mAdapter.rowCount = rowCount;
                // Only style v5 swaps in a grid, so rowCount is used only there, as the number of
                // spans. For example, rowCount 3 gives three columns. The PreCachingLayoutManager
                // from createView stays in mLayoutManager but is no longer attached to the
                // RecyclerView.
                GridLayoutManager layoutManager = new GridLayoutManager(context, rowCount);
                layoutManager.setAutoMeasureEnabled(true);
                mRecyclerView.setLayoutManager(layoutManager);
            }  else if (_style.equalsIgnoreCase("v6")) {
                mAdapter = new FeedAdapter_V6(context, uiObj, onClickMethods);
            } else {
                mAdapter = new FeedAdapter_V2(context, uiObj, onClickMethods);
            }
        } else {
            mAdapter = new FeedAdapter_V2(context, uiObj, onClickMethods);
        }
        // Gives the adapter this component as its load-more listener, so the adapter can call
        // onLoadMore.
        mAdapter.loadMoreListener = this;

        mRecyclerView.setAdapter(mAdapter);

        String _youtube = uiObj.getAttribute("youtubeImg");
        String _vimeo = uiObj.getAttribute("vimeoImg");

        // A missing attribute uses the built-in YouTube and Vimeo patterns; a value starting with
        // "{" is run as script first; any other value is used as written.
        if (_youtube == null) {
            _youtube = "https://img.youtube.com/vi/|/hqdefault.jpg";
        } else if (_youtube.startsWith("{")) {
            _youtube = getMomlView().getRoot().runScript(_youtube);
        }
        if (_vimeo == null) {
            _vimeo = "http://vimeo.com/api/v2/video/|.json";
        } else if (_vimeo.startsWith("{")) {
            _vimeo = getMomlView().getRoot().runScript(_vimeo);
        }

        mAdapter.setVideoThumbnailPattern(_youtube, _vimeo);

        String _canRefresh = uiObj.getAttribute("canRefresh");
        // Only the text "false", in any case, turns pull-to-refresh off; a missing or other value
        // leaves it on. This must come before setDataSource, which picks its loading path from
        // this setting.
        if (_canRefresh != null && _canRefresh.equalsIgnoreCase("false")) {
            swipeToLoadLayout.setRefreshEnabled(false);
        } else {
            swipeToLoadLayout.setRefreshEnabled(true);
        }

        //////////////////////////////////////////// dataSource
        String _dataSource = uiObj.getAttribute("dataSource");
        // With no dataSource no request is sent at all; the later request methods append to
        // dataSource and so need it set.
        if (_dataSource != null && !_dataSource.isEmpty()) {
            setDataSource(_dataSource);
        }
        //////////////////////////////////////////// event functions
        onClickMethods.setMethod("onListItemClick", uiObj.getAttribute("onListItemClick"));
        onClickMethods.setMethod("onGalleryClick", uiObj.getAttribute("onGalleryClick"));
        onClickMethods.setMethod("onGalleryItemClick", uiObj.getAttribute("onGalleryItemClick"));
        onClickMethods.setMethod("onCommentClick", uiObj.getAttribute("onCommentClick"));
        onClickMethods.setMethod("onLikeClick", uiObj.getAttribute("onLikeClick"));
        onClickMethods.setMethod("onCouponClick", uiObj.getAttribute("onCouponClick"));
        onClickMethods.setMethod("onFeedClick", uiObj.getAttribute("onFeedClick"));
        onClickMethods.setMethod("onCouponDownload", uiObj.getAttribute("onCouponDownload"));
        onClickMethods.setMethod("onMyCoupon", uiObj.getAttribute("onMyCoupon"));
        onClickMethods.setMethod("onClickLink", uiObj.getAttribute("onClickLink"));
        onClickMethods.setMethod("onLoadData", uiObj.getAttribute("onLoadData"));

        String onScroll = uiObj.getAttribute("onScroll");
        // The prefix is stripped here because onScrolled adds "function." back, so "function.foo"
        // and "foo" both call foo.
        if (onScroll != null && onScroll.startsWith("function.")) {
            onScroll = onScroll.replace("function.", "");
        }
        final String finalOnScroll = onScroll;

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    // Scripts are expected to define showButton and hideButton: the button is
                    // hidden when a drag starts and shown again once scrolling stops, while
                    // settling changes nothing.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        MOMLHelper.runFunction(uiObj, "function.showButton", "");
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        MOMLHelper.runFunction(uiObj, "function.hideButton", "");
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;

                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Runs on every scroll callback, when onScroll is given, and passes 0 for x with
                // only the vertical delta.
                if (finalOnScroll != null) MOMLHelper.runFunction(uiObj, "function." + finalOnScroll, 0, dy);

            }
        });
    }


    @Override
    public View createView(Context context) {
        // Builds the view tree: the refresh header and the RecyclerView are placed inside the
        // swipe layout, which is the view returned to the framework.
        swipeToLoadLayout = new ScrollSwipeToLoadLayout(context);
        swipeToLoadLayout.setLayoutParams(new SwipeToLoadLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RefreshHeaderView refreshHeaderView = new RefreshHeaderView(context);
        refreshHeaderView.setLayoutParams(new SwipeToLoadLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutParams(new SwipeToLoadLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Declares that adapter changes do not resize the RecyclerView itself, so it can skip
        // re-measuring its own size on item inserts and removals.
        mRecyclerView.setHasFixedSize(true);

        // linear layout manager with extra layout space (three screen heights) so that
        // items outside the visible bounds are laid out ahead of scrolling
        mLayoutManager = new PreCachingLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.setExtraLayoutSpace(Util.getScreenHeight(context) * 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The list's own background is fixed to white; the bgColor attribute is applied to the
        // enclosing swipe layout instead.
        mRecyclerView.setBackgroundColor(Color.WHITE);


        swipeToLoadLayout.setRefreshHeaderView(refreshHeaderView);
        swipeToLoadLayout.setTargetView(mRecyclerView);

        return swipeToLoadLayout;
    }

    private void autoRefresh() {
        // Posting defers the refresh header until after the current layout pass, when the swipe
        // layout has been measured.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });

    }

    public void setBgColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a malformed value such as "#12";
        // strings without a leading # are ignored silently and leave bgColor unchanged.
        if (color.startsWith("#")) {
            bgColor = color;
            swipeToLoadLayout.setBackgroundColor(Color.parseColor(color));
        }
    }
    public String getBgColor() {
        return bgColor;
    }

    public void setDataSource(String _val) {
        dataSource = _val;
        // With refresh enabled, the refresh header is shown on a later message loop instead of
        // calling refresh directly; with refresh disabled, refresh runs at once.
        if (swipeToLoadLayout.isRefreshEnabled()) {
            swipeToLoadLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeToLoadLayout.setRefreshing(true);
                }
            });
        } else {
            refresh();
        }
    }
    public String getDataSource(){
        return dataSource;
    }

    public void setCanLoadMore(String _val) {
        canLoadMore = _val;
        // Throws NullPointerException for null; only "true", in any case, passes true to the swipe
        // layout, and every other value passes false.
        swipeToLoadLayout.setLoadingMore(canLoadMore.equalsIgnoreCase("true"));
    }
    public String getCanLoadMore(){
        return canLoadMore;
    }

    public String getItem(int idx)
    {
        // Returns the feed at idx as a JSON string; an index outside the loaded data is not
        // checked here.
        return mAdapter.mFeedData.getFeed(idx).toJson();
    }

    private boolean isHandlingOnScroll = false;

    /**
     * At most one call is pending at a time: the flag is set at once and cleared only when the
     * posted runnable runs 10 ms later, so calls in between are dropped. Unlike onScrolled, the
     * attribute is passed to runFunction as written.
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
                }, 10L);
            }
        }

    }

    /**
     * Sums the heights of rows 0 to idx-1 by asking the adapter for a fresh view of each row (no
     * recycled view) and measuring it without constraints. For example, idx 0 returns 0.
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

    public void addFeed()
    {
        // Requests only the newest item (idx=0, len=1) and inserts it at the top without changing
        // what is already loaded. Parameters are appended with "&", so dataSource must already
        // carry a query string.
        GsonRequest<FeedsResponse> request =
                new GsonRequest<FeedsResponse>(dataSource + "&idx=0&len=1",
                        FeedsResponse.class,  new Response.Listener<FeedsResponse>() {
                    @Override
                    public void onResponse(FeedsResponse response) {
                        // A null response body is treated as an empty response, so onLoadData is
                        // still called, with whatever message fields a fresh FeedsResponse holds.
                        if (response == null) response = new FeedsResponse();
                        if (response.getFeeds() != null) {
                            mAdapter.insertData(0, response.getFeeds());
                        }

                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "add|" + response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount());

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", volleyError.toString(), mAdapter.getItemCount());
                    }
                });

        // Every request in this component carries the same tag, so refresh, load-more, add and
        // edit requests can be cancelled together by that tag.
        JalnovexApplication.getRequestQueue().add(request).setTag(TAG + "loadmore");
    }

    public void editFeedAt(final int idx, String recordid)
    {
        // Turns the list URL into a single-record URL. For example, ".../feedList?a=1" with
        // recordid 42 becomes ".../getFeedRecordInfo?a=1&feedRecordSeqId=42". A URL without
        // "/feedList" is left unchanged apart from the added parameter.
        String req = dataSource.replace("/feedList", "/getFeedRecordInfo") + "&feedRecordSeqId="+recordid;
        Log.d(TAG, "index:"+idx+",,"+req);
        GsonRequest<FeedResponse> request = new GsonRequest<FeedResponse>(req, FeedResponse.class, new Response.Listener<FeedResponse>() {
            @Override
            public void onResponse(FeedResponse response) {
                if (response == null) response = new FeedResponse();
                if (response.getFeed() != null) {
                    // The fetched record replaces the item at the idx given by the caller; idx is
                    // captured when the request is sent, so an earlier removal in between shifts
                    // which item is replaced.
                    mAdapter.editData(idx, response.getFeed());
                }

                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "edit|" + response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", volleyError.toString(), mAdapter.getItemCount());
            }
        });

        JalnovexApplication.getRequestQueue().add(request).setTag(TAG + "loadmore");
    }


    /**
     * Removes the item on the device only and sends no request to the server.
     */
    public void removeFeedAt(int position) {
        mAdapter.removeItemAt(position);
    }

    public void refresh() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts from offset 0 and replaces the whole list through setData
        // instead of appending, so loaded pages are dropped.
        dataIndex = 0;
        Log.d("D/MOML", dataSource + "&idx=" + dataIndex + "&len=" + dataCount);

        GsonRequest<FeedsResponse> request =
                new GsonRequest<FeedsResponse>(dataSource + "&idx=" + dataIndex + "&len=" + dataCount,
                        FeedsResponse.class,  new Response.Listener<FeedsResponse>() {
                    @Override
                    public void onResponse(FeedsResponse response) {
                        if (response == null) response = new FeedsResponse();
                        if (response.getFeeds() != null) {
                            mAdapter.setData(response.getFeeds());
                        }

                        // Hides the refresh header on both success and error; the timed runnable
                        // below also hides it, whichever comes first.
                        swipeToLoadLayout.setRefreshing(false);
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "refresh|" + response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount());

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        swipeToLoadLayout.setRefreshing(false);
                        volleyError.printStackTrace();
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", volleyError.toString(), mAdapter.getItemCount());
                    }
                });

        JalnovexApplication.getRequestQueue().add(request).setTag(TAG + "loadmore");

        // After 2000 ms the header is hidden whether the request has finished or not; a response
        // that arrives later still replaces the data.
        swipeToLoadLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                // stop the refresh indicator even if the request has not finished
                swipeToLoadLayout.setRefreshing(false);
            }
        }, 2000);
    }

    public void loadMore() {
        onLoadMore();
    }

    @Override
    public void onLoadMore() {
        if (!loadmoreLock) {
            // The next page starts after the items already shown. For example, 20 items with
            // dataCount 10 requests idx=20&len=10. An empty list sends no request and takes no lock.
            dataIndex = mAdapter.getItemCount();
            if (dataIndex != 0) {
                loadmoreLock = true;
                // The createdStamp of the last loaded feed is sent with the page offset,
                // URL-encoded. For example, a stamp with a space or colon gets percent-encoded.
                String req;

                try {
                    req = dataSource + "&idx=" + dataIndex + "&len=" + dataCount + "&createdStamp=" + URLEncoder.encode(mAdapter.getLastFeedCreatedStamp(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    req = dataSource + "&idx=" + dataIndex + "&len=" + dataCount;
                }
                Log.d(TAG, req);
                GsonRequest<FeedsResponse> request =
                        new GsonRequest<FeedsResponse>(req,
                                FeedsResponse.class,  new Response.Listener<FeedsResponse>() {
                            @Override
                            public void onResponse(FeedsResponse response) {
                                if (response == null) response = new FeedsResponse();
                                if (response.getFeeds() != null) {
                                    // New items are appended after the current ones, so the next
                                    // onLoadMore uses the larger item count as its offset.
                                    mAdapter.addData(response.getFeeds());
                                }

                                loadmoreLock = false;
                                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "loadmore|" + response.getResponseMessage() + "|" + response.getErrorMessage(), mAdapter.getItemCount());

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                volleyError.printStackTrace();
                                loadmoreLock = false;
                                MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", volleyError.toString(), mAdapter.getItemCount());
                            }
                        });

                JalnovexApplication.getRequestQueue().add(request).setTag(TAG + "loadmore");

            }
        }
    }

    public int getDataIndex(){
        return dataIndex;
    }

    /**
     * Only stored; onRefresh and onLoadMore overwrite it before they build a URL, so a value set
     * here is not sent.
     */
    public void setDataIndex(int _val){
        dataIndex = _val;
    }

    public int getDataCount(){
        return dataCount;
    }

    /**
     * Takes effect on the next refresh or load-more; the current list is not reloaded.
     */
    public void setDataCount(int _val){
        dataCount = _val;
    }


    public void setTopMarginId(String targetId) {
        if (targetId != null && !targetId.isEmpty()) {
            // Uses the fourth layout value of the named UI object's frame layout, cast to int
            // (fractions are dropped), as top padding. The id must name an existing object, or
            // findUIObject's result is dereferenced as null.
            MOMLUIFrameLayout control = getMomlView().findUIObject(targetId).getFrameLayout();
            int topMargin = (int) control.ctrlLayoutValues[3];
            swipeToLoadLayout.setPadding(0, topMargin, 0, 0);
        } else {
            swipeToLoadLayout.setPadding(0, 0, 0, 0);
        }
    }

    public String firstVisibleItemPosition() {
        // The cast also works for the v5 grid, since GridLayoutManager extends
        // LinearLayoutManager. RecyclerView.NO_POSITION comes back as "-1" when nothing is
        // visible.
        int first =  ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        return Integer.toString(first);
    }

    public String getItemLayout(int position)
    {
        // Returns "left,top,right,bottom" in pixels relative to the RecyclerView, for example
        // "0,120,1080,480". Only positions with a view currently laid out work, because
        // findViewByPosition returns null for others.
        return mRecyclerView.getLayoutManager().findViewByPosition(position).getLeft()+","
                +mRecyclerView.getLayoutManager().findViewByPosition(position).getTop()+","
                +mRecyclerView.getLayoutManager().findViewByPosition(position).getRight()+","
                +mRecyclerView.getLayoutManager().findViewByPosition(position).getBottom();
    }

    public String lastVisibleItemPosition() {
        int last =  ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        return Integer.toString(last);
    }

    public void scrollTo(int index) {
        // Jumps to the position without animation; scroll callbacks, and so the onScroll script,
        // still fire.
        mRecyclerView.scrollToPosition(index);
    }

    public void setScrollLock(String value) {
        // Null or empty is ignored; "true" in any case locks both the layout manager and the swipe
        // layout, and any other text unlocks both.
        if(value != null && !value.isEmpty())
        {
            if (value.equalsIgnoreCase("true")) {
                mLayoutManager.setScrollLock(true);
                swipeToLoadLayout.setScrollLock(true);
            } else {
                mLayoutManager.setScrollLock(false);
                swipeToLoadLayout.setScrollLock(false);
            }
        }
    }

    /**
     * Reports the PreCachingLayoutManager's flag only, which setScrollLock keeps in step with the
     * swipe layout's.
     */
    public boolean getScrollLock() { return mLayoutManager.isScrollLock(); }
}

/*
 * Shows a pull-to-refresh list of notes for a MOML page: a RecyclerView inside a
 * SwipeToLoadLayout, filled from pages fetched over HTTP with Volley and parsed by Gson into
 * NotesResponse. createView must build the views before onInitialUpdate reads the element's
 * attributes, installs the adapter and sets the data source, which starts the first refresh.
 * onRefresh clears the list and fetches from offset 0, while onLoadMore appends a page that starts
 * at the current item count; loadmoreLock keeps only one append in flight. Both loads report their
 * outcome to the script function named by the onLoadData attribute, and scripts can call the
 * methods registered in createObjectApiInfo.
 */
package com.jalnovex.contact.client.component.list.NoteList;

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
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.list.NoteList.adapter.BaseNoteAdapter;
import com.jalnovex.contact.client.component.list.NoteList.adapter.NoteAdapter_v1;
import com.jalnovex.contact.client.component.list.common.PreCachingLayoutManager;
import com.jalnovex.contact.client.component.list.common.RefreshHeaderView;
import com.jalnovex.contact.client.component.list.common.model.NotesResponse;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class NoteList extends DefaultUIComponent implements OnRefreshListener, OnLoadMoreListener {
    private static final String TAG = NoteList.class.getSimpleName();
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private BaseNoteAdapter mAdapter;
    private String bgColor;
    private String dataSource;
    /**
     * Offset sent as idx; onRefresh resets it to 0 and onLoadMore sets it to the adapter's item
     * count before each URL is built.
     */
    private int dataIndex = 0;
    /**
     * Page size sent as len, so with the default 10, a list holding 10 items asks next for
     * idx=10&len=10.
     */
    private int dataCount = 10;

    /**
     * While true, onLoadMore sends nothing; only the two load-more listeners clear it, so when the
     * loadMore attribute is "false" appends stay off for the component's life.
     */
    private boolean loadmoreLock = false;
    private boolean isHandlingOnScroll;
    /**
     * Holds script function names read from attributes; the load listeners read onLoadData only
     * when a response arrives.
     */
    private OnClickMethods onClickMethods = new OnClickMethods();
    public int mTopMargin = 0;
    private int scroll = 1;

    @Override
    public ObjectApiInfo createObjectApiInfo() {
        // The second argument names the Java method where it differs from the script name (getNote
        // to getStore, findNote to findNotice), and the third matches the Java argument count.
        ObjectApiInfo objectInfo = ObjectApiInfo.createObjectApiInfo("NOTELIST", "1.0.0", "1.0.0", "", this.getBase().getObjectApiInfo());
        objectInfo.registerProperty("bgColor", null, "1.0.0", "1.0.0", "");
        objectInfo.registerProperty("dataSource", null, "1.0.0", "1.0.0", "");
        objectInfo.registerProperty("dataIndex", null, "1.0.0", "1.0.0", "");
        objectInfo.registerProperty("dataCount", null, "1.0.0", "1.0.0", "");
        objectInfo.registerMethod("getNote", "getStore", 1, "1.0.0", "1.0.0", "");
        objectInfo.registerMethod("setTopMarginId", null, 1, "1.0.0", "1.0.0", "");
        objectInfo.registerMethod("findNote", "findNotice", 1, "1.0.0", "1.0.0", "");
        objectInfo.registerMethod("addNote", null, 1, "1.0.0", "1.0.0", "");
        objectInfo.registerMethod("removeNoteAt", null, 1, "1.0.0", "1.0.0", "");
        objectInfo.registerMethod("refresh", null, 0, "1.0.0", "1.0.0", "");
        objectInfo.registerMethod("loadMore", null, 0, "1.0.0", "1.0.0", "");
        objectInfo.registerMethod("firstVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
        objectInfo.registerMethod("lastVisibleItemPosition", null, 0, "1.0.0", "1.0.0", "");
        objectInfo.registerMethod("scrollTo", null, 1, "1.0.0", "1.0.0", "");

        return objectInfo;
    }

    public MOMLView getMomlView() {
        // Assumes userObj holds the MOMLView; setTopMarginId relies on this cast.
        return (MOMLView) this.userObj;
    }

    /**
     * Every field used here is built in createView, so that must run first; the adapter is
     * installed before setDataSource because setDataSource calls onRefresh, which uses mAdapter at
     * once.
     */
    @Override
    public void onInitialUpdate() {
        super.onInitialUpdate();

        // set on swipeToLoad listener
        swipeToLoadLayout.setOnRefreshListener(this);

        Log.d("D/MOML", "init::" + uiObj.getFrameLayout().getWidth() + "," + uiObj.getFrameLayout().getHeight());

        //set bgcolor
        String _bgColor = uiObj.getAttribute("bgColor");
        // A missing or empty attribute falls back to white; a value without a leading '#', such as
        // "red", is ignored by setBgColor.
        if (_bgColor != null && !_bgColor.isEmpty()) {
            this.setBgColor(_bgColor);
        } else {
            this.setBgColor("#ffffff");
        }

        //set loadmore
        String _loadMore = uiObj.getAttribute("loadMore");
        // Only a case-insensitive "false" disables load-more; any other value, or none, leaves it
        // enabled.
        if (_loadMore != null && !_loadMore.isEmpty()) {
            if (_loadMore.equalsIgnoreCase("false"))
                loadmoreLock = true;
            else
                loadmoreLock = false;
        } else {
            loadmoreLock = false;
        }

        //setAdapter
        if ("v1".equalsIgnoreCase(uiObj.getAttribute("style"))) {
            this.mAdapter = new NoteAdapter_v1(context, uiObj, onClickMethods);
        } else {
            this.mAdapter = new NoteAdapter_v1(context, uiObj, onClickMethods);
        }
        // The adapter gets this component as its load-more listener; swipeToLoadLayout is given
        // only the refresh listener in this class.
        this.mAdapter.loadMoreListener = this;

        //setDataSource
        mRecyclerView.setAdapter(mAdapter);
        String _dataSource = uiObj.getAttribute("dataSource");
        if (_dataSource != null && !_dataSource.isEmpty()) {
            this.setDataSource(_dataSource);
        }

        onClickMethods.setMethod("onListItemClick", uiObj.getAttribute("onListItemClick"));
        onClickMethods.setMethod("onListItemLongClick", uiObj.getAttribute("onListItemLongClick"));
        onClickMethods.setMethod("onClickLink", uiObj.getAttribute("onClickLink"));
        onClickMethods.setMethod("onLoadData", uiObj.getAttribute("onLoadData"));

        // scrollListener
        String onScroll = uiObj.getAttribute("onScroll");
        // Strips the "function." prefix so it is not doubled when re-added below:
        // "function.onMove" becomes "onMove" and is called as "function.onMove".
        if (onScroll != null && (onScroll.startsWith("function."))) {
            onScroll = onScroll.replace("function.", "");
        }
        final String finalOnScroll = onScroll;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each scroll event passes 0 and the vertical delta dy to the script; dx is not
                // forwarded.
                MOMLHelper.runFunction(uiObj, "function." + finalOnScroll, 0, dy);
            }
        });
    }

    @Override
    public View createView(Context context) {
        // Creating the layout
        swipeToLoadLayout = new SwipeToLoadLayout(context);
        // The swipe layout is the root view returned to the framework, with the header and the
        // RecyclerView as its children.
        swipeToLoadLayout.setLayoutParams(new SwipeToLoadLayout.LayoutParams(SwipeToLoadLayout.LayoutParams.MATCH_PARENT, SwipeToLoadLayout.LayoutParams.MATCH_PARENT));

        // Creating the header
        RefreshHeaderView refreshHeaderView = new RefreshHeaderView(context);
        refreshHeaderView.setLayoutParams(new SwipeToLoadLayout.LayoutParams(SwipeToLoadLayout.LayoutParams.MATCH_PARENT, SwipeToLoadLayout.LayoutParams.WRAP_CONTENT));

        // Creating recyclerView
        mRecyclerView = new RecyclerView(context);
        // Height starts as wrap_content; onRefresh and addNote set it back to that before new
        // content arrives.
        mRecyclerView.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(context);
        layoutManager.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setBackgroundColor(Color.WHITE);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);

        // Generate the view
        swipeToLoadLayout.setRefreshHeaderView(refreshHeaderView);
        swipeToLoadLayout.setTargetView(mRecyclerView);

        return swipeToLoadLayout;
    }

    /**
     * GET/SET Method
     **/
    public void setBgColor(String color) {
        // Values without a leading '#' are dropped and bgColor keeps its previous value;
        // Color.parseColor throws IllegalArgumentException for a malformed value such as "#12".
        if (color.startsWith("#")) {
            this.bgColor = color;
            mRecyclerView.setBackgroundColor(Color.parseColor(this.bgColor));
        }
    }

    public String getBgColor() {
        return this.bgColor;
    }

    public void setDataSource(String _val) {
        // Lets the source be given with '|' separators: "list?a=1|b=2" becomes "list?a=1&b=2".
        // Requests append "&idx=…", so the source should already hold a query string.
        _val = _val.replace("|", "&");
        this.dataSource = _val;

        //재조회
        this.onRefresh();
    }

    public String getDataSource() {
        return this.dataSource;
    }

    /**
     * Exposed to scripts as getNote; returns the JSON of the note at idx in the adapter's data.
     */
    public String getStore(int idx) {
        return this.mAdapter.mData.getNotice(idx).toJson();
    }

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
     * Linear scan that stops at the first matching noticeSeqId and returns its index as a string,
     * or "-1" when none matches; for ids [a, b, b], searching b gives "1".
     */
    public String findNotice(String noticeSeqId) {
        int idx = -1;
        int len = this.mAdapter.mData.getNotices().size();
        for (int i = 0; i < len && idx < 0; i++) {
            if (noticeSeqId.equals(this.mAdapter.mData.getNotice(i).getNoticeSeqId()))
                idx = i;
        }
        return String.valueOf(idx);
    }

    public void refresh() {
        this.onRefresh();
    }

    @Override
    public void onRefresh() {
        // Resets the list to wrap_content so it is measured again for the new page.
        ViewGroup.LayoutParams param = mRecyclerView.getLayoutParams();
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mRecyclerView.setLayoutParams(param);
        mRecyclerView.setHasFixedSize(false);

        //refresh되었을 때 초기화
        this.dataIndex = 0;
        mAdapter.removeAll();    //화면상 모든 게시물 제거

        // Without a source there is nothing to load: the pull ends at once and the list stays empty.
        if (dataSource == null) {
            swipeToLoadLayout.setRefreshing(false);
            return;
        }

        // Spaces are encoded, so "list?q=a b" becomes "list?q=a%20b&idx=0&len=10".
        GsonRequest<NotesResponse> request = new GsonRequest<>(
                dataSource.replace(" ", "%20") + "&idx=" + this.dataIndex + "&len=" + this.dataCount,
                NotesResponse.class,
                new Response.Listener<NotesResponse>() {
                    @Override
                    public void onResponse(NotesResponse response) {
                        if (response != null) {
                            // Data is replaced only when both nested lists exist; otherwise the
                            // list stays empty, but the callback below still fires.
                            if (response.getNotices() != null && response.getNotices().getNotices() != null) {
                                mAdapter.setData(response.getNotices().getNotices());
                                mRecyclerView.requestLayout();

                                Log.d("D/MOML 1", mRecyclerView.getWidth() + "," + mRecyclerView.getHeight());
                            }
                        }
                        // Stops the pull indicator whatever the response held, then reports
                        // "success", a "refresh|message|error" string ("refresh||" when the
                        // response is null), the item count and the response JSON.
                        swipeToLoadLayout.setRefreshing(false);     //ResponseListener in refresh

                        //로드 성공 시 실행할 함수
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "refresh|" + (response != null ? response.getResponseMessage() + "|" + response.getErrorMessage() : "|"), mAdapter.getItemCount(), response != null ? response.toJson() : null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        // On failure it reports "fail" with "refresh|" plus the error text and the
                        // current item count.
                        swipeToLoadLayout.setRefreshing(false);         //ResponseListener in refresh

                        //로드 실패 시 실행할 함수
                        MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", "refresh|" + volleyError.toString(), mAdapter.getItemCount());
                    }
                });

        // Tagged "NoteListrefresh" so it is kept apart from the load-more requests tagged below.
        JalnovexApplication.getRequestQueue().add(request).setTag(TAG + "refresh");
    }

    public void loadMore() {
        this.onLoadMore();
    }

    @Override
    public void onLoadMore() {
        //보여지는 마지막 게시물의 인덱스
        this.dataIndex = this.mAdapter.getItemCount();

        // An empty list has nothing to continue from, so the indicator just stops; a refresh must
        // load the first page.
        if (this.dataIndex == 0) {
            swipeToLoadLayout.setLoadingMore(false);
        } else if (!loadmoreLock) {
            // Set before queuing so triggers arriving while a request is pending are ignored; both
            // listeners clear it.
            loadmoreLock = true;

            // Same URL as a refresh, with the current offset and an empty createdStamp parameter.
            String req = dataSource.replace(" ", "%20") + "&idx=" + this.dataIndex + "&len=" + this.dataCount + "&createdStamp=";
            Log.d(TAG, req);
            GsonRequest<NotesResponse> request = new GsonRequest<>(
                    req,
                    NotesResponse.class,
                    new Response.Listener<NotesResponse>() {
                        @Override
                        public void onResponse(NotesResponse response) {
                            // The lock is cleared first, and a page is appended only when its
                            // notices wrapper exists; the script is told "success" with a
                            // "loadmore|" status string.
                            loadmoreLock = false;
                            if (response != null) {
                                if (response.getNotices() != null)
                                    mAdapter.addData(response.getNotices().getNotices());
                            }

                            //로드 성공 시 실행할 함수
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "success", "loadmore|" + (response != null ? response.getResponseMessage() + "|" + response.getErrorMessage() : "|"), mAdapter.getItemCount(), response != null ? response.toJson() : null);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Clears the lock so a later trigger can retry, then reports "fail"
                            // with the raw error text and the item count.
                            loadmoreLock = false;
                            volleyError.printStackTrace();

                            //로드 실패 시 실행할 함수
                            MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onLoadData, "fail", volleyError.toString(), mAdapter.getItemCount());
                        }
                    }
            );

            JalnovexApplication.getRequestQueue().add(request).setTag(TAG + "loadmore");
        }
    }

    /**
     * Expects the same JSON shape as a server response and inserts its notes at the top.
     * onLoadMore takes its offset from the item count, so inserted notes shift the next idx.
     */
    public void addNote(String jsonStr) {
        ViewGroup.LayoutParams param = mRecyclerView.getLayoutParams();
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mRecyclerView.setLayoutParams(param);
        mRecyclerView.setHasFixedSize(false);

        Gson gson = new Gson();
        NotesResponse response = gson.fromJson(jsonStr, NotesResponse.class);

        mAdapter.insertData(0, response.getNotices().getNotices());
        mRecyclerView.requestLayout();

    }

    /**
     * Delegates removal to the adapter; the next load-more offset follows the reduced item count.
     */
    public void removeNoteAt(int position) {
        this.mAdapter.removeNoteAt(position);
    }

    public int getDataIndex() {
        return dataIndex;
    }

    /**
     * onRefresh and onLoadMore both overwrite dataIndex before building a URL.
     */
    public void setDataIndex(int _val) {
        dataIndex = _val;
    }

    public int getDataCount() {
        return dataCount;
    }

    /**
     * Used as len from the next request on.
     */
    public void setDataCount(int _val) {
        dataCount = _val;
    }

    /**
     * A null or empty id removes the padding; otherwise the top padding is element 3 of the
     * target's ctrlLayoutValues, truncated to int.
     */
    public void setTopMarginId(String targetId) {
        if (targetId == null || targetId.isEmpty()) {
            mRecyclerView.setPadding(0, 0, 0, 0);
        } else {
            MOMLUIFrameLayout control = this.getMomlView().findUIObject(targetId).getFrameLayout();
            int topMargin = (int) control.ctrlLayoutValues[3];
            mRecyclerView.setPadding(0, topMargin, 0, 0);
        }
    }

    /**
     * Returns the position as a string for scripts; RecyclerView.NO_POSITION (-1) means no item is
     * visible.
     */
    public String firstVisibleItemPosition() {
        int first = ((GridLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        return Integer.toString(first);
    }

    public String lastVisibleItemPosition() {
        int last = ((GridLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        return Integer.toString(last);
    }

    /**
     * Jumps straight to the adapter position without animating.
     */
    public void scrollTo(int index) {
        mRecyclerView.scrollToPosition(index);
    }

}

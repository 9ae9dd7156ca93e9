// Stand-in for the SwipeToLoadLayout library (not to be had here): the OnLoadMoreListener interface its callers use.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}

// Stand-in for the SwipeToLoadLayout library (not to be had here): the OnRefreshListener interface its callers use.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}

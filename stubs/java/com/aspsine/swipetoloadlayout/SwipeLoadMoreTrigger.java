// Stand-in for the SwipeToLoadLayout library (not to be had here): the SwipeLoadMoreTrigger interface its callers use.
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}

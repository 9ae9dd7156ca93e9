// Stand-in for the SwipeToLoadLayout library (not to be had here): the SwipeRefreshTrigger interface its callers use.
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}

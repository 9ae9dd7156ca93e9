// Stand-in for the SwipeToLoadLayout library (not to be had here): the trigger callbacks a header
// or footer view receives while SwipeToLoadLayout moves it.
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    void onPrepare();

    /** y: the current offset (positive when pulled down); isComplete: finishing; automatic: not a drag. */
    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}

/*
 * Extends SwipeToLoadLayout with a scroll lock that, while set, makes the layout claim touches.
 * dispatchTouchEvent then reports every down and move event as handled. onInterceptTouchEvent
 * takes a move from the children once it is steep enough, measured from the touch-down point
 * recorded on ACTION_DOWN.
 */
package com.jalnovex.contact.client.component.list.common;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

public class ScrollSwipeToLoadLayout extends SwipeToLoadLayout {

    private boolean scrollLock = false;

    public ScrollSwipeToLoadLayout(Context context) {
        super(context);
    }

    /**
     * The stored touch-down point is zeroed, so a lock set mid-gesture measures later moves from
     * the screen origin until the next ACTION_DOWN.
     */
    public void setScrollLock(boolean lock) {
        this.scrollLock = lock;
        mTouchX = 0;
        mTouchY = 0;
    }

    public boolean isScrollLock() {
        return this.scrollLock;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean intercepted = super.dispatchTouchEvent(ev);

        Log.d("MOML", scrollLock + "_________ScrollSwipeToLoadLayout dispatchTouchEvent :: " +
                intercepted + ",," + ev.getAction());

        if( scrollLock && (ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_DOWN) ) {
            intercepted = true;
        }

        return intercepted;
    }

    /**
     * 터치 다운 시 px 좌표를 저장하기 위한 변수이다.
     */
    int mTouchX;
    int mTouchY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = (int)ev.getRawX();
            mTouchY = (int)ev.getRawY();
        }

        Log.d("MOML", scrollLock + "_________ScrollSwipeToLoadLayout onInterceptTouchEvent :: " +
                intercepted + ",," + ev.getAction());

        if( scrollLock && ev.getAction() == MotionEvent.ACTION_MOVE) {
            int direction = getTouchDirection(ev);

            if(direction == 0) {
                intercepted = false;
            }
            else {
                intercepted = true;
            }
        }


        return intercepted;
    }

    /**
     * Returns 1 only when the move has both horizontal and vertical parts, their sum exceeds 25
     * px, and dy/dx exceeds 0.3. For example, dx 20 and dy 10 give a sum of 30 and a slope of 0.5,
     * so the result is 1. dx 40 and dy 10 give a slope of 0.25, so the result is 0.
     */
    private int getTouchDirection(MotionEvent ev) {
        int direction = 0;
        int curX = (int)ev.getRawX();
        int curY = (int)ev.getRawY();

        int diffX = Math.abs(curX - mTouchX);
        int diffY = Math.abs(curY - mTouchY);
        int diff = diffX + diffY;
        if (diffX == 0 || diffY == 0) {
        }else if (diff > 25) {
            float slope = (float) diffY / diffX;
            direction = (slope > 0.3)?1:0;
        }
        return direction;
    }
}

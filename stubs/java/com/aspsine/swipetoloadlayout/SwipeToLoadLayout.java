// Stand-in for the SwipeToLoadLayout library (not to be had here): a plain working pull-to-refresh
// layout. It holds a refresh header and a target view (setTargetView, which the project's code
// calls); dragging the target down from its top, past the trigger offset, or setRefreshing(true),
// moves to the refreshing state, informs the header and calls the OnRefreshListener;
// setRefreshing(false) completes and resets.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
    private static final float DRAG_RATE = 0.5f;

    private View headerView;
    private View targetView;
    private OnRefreshListener refreshListener;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    private int refreshTriggerOffset = -1;
    private int offset;
    private boolean dragging;
    private float downY;
    private final int touchSlop;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }

    public void setRefreshHeaderView(View view) {
        if (headerView != null && headerView != view) {
            removeView(headerView);
        }
        headerView = view;
        if (view.getParent() != this) {
            addView(view);
        }
    }

    public void setTargetView(View view) {
        if (targetView != null && targetView != view) {
            removeView(targetView);
        }
        targetView = view;
        if (view.getParent() != this) {
            addView(view);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setRefreshTriggerOffset(int px) {
        refreshTriggerOffset = px;
    }

    /** true starts refreshing (ignored while disabled, without a header, or already refreshing). */
    public void setRefreshing(boolean refresh) {
        if (refresh) {
            if (!refreshEnabled || headerView == null || refreshing) {
                return;
            }
            trigger().onPrepare();
            moveTo(headerHeight(), false, true);
            startRefresh();
        } else if (refreshing) {
            refreshing = false;
            trigger().onComplete();
            moveTo(0, true, true);
            trigger().onReset();
        }
    }

    /** Loading more shows nothing here and no caller sets a load-more listener to call. */
    public void setLoadingMore(boolean loadMore) {
    }

    private void startRefresh() {
        refreshing = true;
        trigger().onRelease();
        if (headerView instanceof SwipeRefreshTrigger) {
            ((SwipeRefreshTrigger) headerView).onRefresh();
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private SwipeTrigger trigger() {
        if (headerView instanceof SwipeTrigger) {
            return (SwipeTrigger) headerView;
        }
        return new SwipeTrigger() {
            public void onPrepare() {}
            public void onMove(int y, boolean isComplete, boolean automatic) {}
            public void onRelease() {}
            public void onComplete() {}
            public void onReset() {}
        };
    }

    private int headerHeight() {
        return headerView == null ? 0 : headerView.getMeasuredHeight();
    }

    private int triggerOffset() {
        return refreshTriggerOffset >= 0 ? refreshTriggerOffset : headerHeight();
    }

    /**
     * The offset jumps straight to the new value and the layout is redone, unlike the library,
     * which scrolls there over a duration; so each automatic move reaches the header's onMove only
     * once, not frame by frame.
     */
    private void moveTo(int newOffset, boolean isComplete, boolean automatic) {
        offset = newOffset;
        trigger().onMove(offset, isComplete, automatic);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (targetView != null) {
            targetView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY));
        }
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (refreshing && headerView != null) {
            offset = headerView.getMeasuredHeight();
        }
        if (headerView != null) {
            int hh = headerView.getMeasuredHeight();
            headerView.layout(left, top + offset - hh, left + headerView.getMeasuredWidth(), top + offset);
        }
        if (targetView != null) {
            targetView.layout(left, top + offset, left + targetView.getMeasuredWidth(),
                    top + offset + targetView.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    private boolean canStartDrag() {
        return refreshEnabled && isEnabled() && headerView != null && !refreshing
                && targetView != null && !targetView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartDrag() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                    trigger().onPrepare();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canStartDrag();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartDrag() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                    trigger().onPrepare();
                }
                if (dragging) {
                    moveTo(Math.max(0, (int) ((ev.getY() - downY) * DRAG_RATE)), false, false);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (offset >= triggerOffset() && triggerOffset() > 0 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    moveTo(headerHeight(), false, true);
                    startRefresh();
                } else {
                    moveTo(0, false, true);
                    trigger().onReset();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}

package com.jalnovex.contact.client.component.list.common;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A one-column GridLayoutManager (so both the GridLayoutManager and the LinearLayoutManager casts
 * of its callers hold) that lays out extraLayoutSpace pixels beyond the viewport, and that stops
 * scrolling while scroll-locked.
 */
public class PreCachingLayoutManager extends GridLayoutManager {
    private int extraLayoutSpace = -1;
    private boolean scrollLock = false;

    public PreCachingLayoutManager(Context context) {
        super(context, 1);
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (extraLayoutSpace > 0) {
            return extraLayoutSpace;
        }
        return super.getExtraLayoutSpace(state);
    }

    public void setScrollLock(boolean lock) {
        this.scrollLock = lock;
    }

    public boolean isScrollLock() {
        return scrollLock;
    }

    @Override
    public boolean canScrollVertically() {
        return !scrollLock && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return !scrollLock && super.canScrollHorizontally();
    }
}

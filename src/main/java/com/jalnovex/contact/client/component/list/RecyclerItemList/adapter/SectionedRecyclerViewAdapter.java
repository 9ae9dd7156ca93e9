package com.jalnovex.contact.client.component.list.RecyclerItemList.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter over sections: each section is a header row followed by its items.
 * View types: 3 the header of section 0 (the banner), 2 the header of any other section (a
 * category), 4 an item of section 1 (the image cells of the "TOP" category), 1 any other item.
 * absolutePosition counts items only, across sections; relativePosition is the index within the
 * section.
 */
public abstract class SectionedRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected static final int VIEW_TYPE_ITEM = 1;
    protected static final int VIEW_TYPE_HEADER = 2;
    protected static final int VIEW_TYPE_BANNER = 3;
    protected static final int VIEW_TYPE_IMAGE_ITEM = 4;

    private boolean showHeadersForEmptySections;

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract void onBindHeaderViewHolder(VH holder, int section, int position);

    public abstract void onBindViewHolder(VH holder, int section, int relativePosition, int absolutePosition);

    public void shouldShowHeadersForEmptySections(boolean show) {
        showHeadersForEmptySections = show;
    }

    /**
     * Span of an item in a grid of fullSpanSize columns: one cell by default.
     */
    protected int getRowSpan(int fullSpanSize, int section, int relativePosition, int absolutePosition) {
        return 1;
    }

    /**
     * Headers take a whole row; items take what getRowSpan says.
     */
    public void setLayoutManager(final GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int[] pos = locate(position);
                if (pos[1] < 0) {
                    return layoutManager.getSpanCount();
                }
                return getRowSpan(layoutManager.getSpanCount(), pos[0], pos[1], pos[2]);
            }
        });
    }

    private boolean headerShown(int count) {
        return count > 0 || showHeadersForEmptySections;
    }

    /**
     * {section, relativePosition (-1 for the header), absolutePosition} of an adapter position.
     */
    private int[] locate(int position) {
        int start = 0;
        int items = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            int count = getItemCount(s);
            if (headerShown(count)) {
                if (position == start) {
                    return new int[]{s, -1, items};
                }
                start++;
            }
            if (position < start + count) {
                return new int[]{s, position - start, items + position - start};
            }
            start += count;
            items += count;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + start);
    }

    @Override
    public int getItemCount() {
        int total = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            int count = getItemCount(s);
            total += count + (headerShown(count) ? 1 : 0);
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int[] pos = locate(position);
        if (pos[1] < 0) {
            return pos[0] == 0 ? VIEW_TYPE_BANNER : VIEW_TYPE_HEADER;
        }
        return pos[0] == 1 ? VIEW_TYPE_IMAGE_ITEM : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] pos = locate(position);
        if (pos[1] < 0) {
            onBindHeaderViewHolder(holder, pos[0], position);
        } else {
            onBindViewHolder(holder, pos[0], pos[1], pos[2]);
        }
    }
}

package com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child of a reused row view once and keeps it in the row's tag for the next lookups.
 */
public class ViewHolderHelper {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View row, int id) {
		SparseArray<View> holder = (SparseArray<View>) row.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			row.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = row.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}

package com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list of items; subclasses build each row in getView.
 */
public abstract class BaseArrayAdapter<T> extends BaseAdapter {
	private List<T> list = new ArrayList<T>();

	public void setList(List<T> _list) {
		list = (_list == null) ? new ArrayList<T>() : _list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

/*
 * Wraps another SpinnerAdapter and shifts it down by one position. Every call maps position p to
 * the wrapped adapter's p - 1, while position 0 becomes a prompt row that cannot be picked. The
 * wrapped adapter supplies all the real items; this class adds only the offset and the prompt.
 */
package com.ixsalia.servicecn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

/**
 * Shows a prompt row as position 0 and the wrapped adapter's items from position 1, so that a
 * spinner starts with nothing selected.
 */
public class NothingSelectedSpinnerAdapter extends BaseAdapter {

	/**
	 * The number of rows placed before the wrapped items; every position mapping subtracts it.
	 */
	private static final int EXTRA = 1;
	private final SpinnerAdapter adapter;
	private final int nothingSelectedLayout;
	private final Context context;

	public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
		this.adapter = adapter;
		this.nothingSelectedLayout = nothingSelectedLayout;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return LayoutInflater.from(context).inflate(nothingSelectedLayout, parent, false);
		}
		// convertView is passed as null so the wrapped adapter is never handed the inflated prompt
		// view to reuse as one of its own rows.
		return adapter.getView(position - EXTRA, null, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The prompt is no choice: its drop-down row is empty.
		if (position == 0) {
			return new View(context);
		}
		return adapter.getDropDownView(position - EXTRA, null, parent);
	}

	@Override
	public int getCount() {
		return adapter.getCount() + EXTRA;
	}

	@Override
	public Object getItem(int position) {
		// The prompt has no item, so a spinner that shows the prompt reports null as its selected
		// item.
		return position == 0 ? null : adapter.getItem(position - EXTRA);
	}

	@Override
	public long getItemId(int position) {
		// Position 0 gets 0 - EXTRA = -1 as its id, and every other position gets the wrapped
		// adapter's id.
		return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabling position 0 keeps the user from picking the prompt out of the list.
		return position != 0;
	}
}

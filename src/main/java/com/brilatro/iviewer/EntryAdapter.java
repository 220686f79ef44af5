/*
 * Adapter that inflates list_item_entry rows and fills their title and summary from EntryItem
 * values.
 */
package com.brilatro.iviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import java.util.ArrayList;

/**
 * Shows EntryItem rows as a title over a summary.
 */
public class EntryAdapter extends ArrayAdapter<Item> {

	private ArrayList<Item> items;

	public EntryAdapter(Context context, ArrayList<Item> items) {
		// Resource 0 is passed because getView inflates its own layout.
		super(context, 0, items);
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as it is; only its texts are replaced.
		if (v == null)
			v = LayoutInflater.from(getContext()).inflate(R.layout.list_item_entry, parent, false);

		// Every item must be an EntryItem, or this cast throws.
		EntryItem entry = (EntryItem) items.get(position);
		((TextView) v.findViewById(R.id.list_item_entry_title)).setText(entry.title);
		((TextView) v.findViewById(R.id.list_item_entry_summary)).setText(entry.summary);
		return v;
	}
}

/*
 * Adapts a list of maps to rows of the listview_row layout, filling three text views from each
 * map. The list is held by reference, so changes to it show once the view is refreshed.
 */
package com.brirovio.perguntasdematematica;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows each map of the list as one row, its "First", "Second" and "Third" values side by side.
 */
public class listviewAdapter extends BaseAdapter {

	private final ArrayList<HashMap> list;
	private final LayoutInflater inflater;

	public listviewAdapter(Activity activity, ArrayList<HashMap> list) {
		this.list = list;
		this.inflater = activity.getLayoutInflater();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place and not the item when
		// the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. All three texts are set every time, so no row keeps an older
		// row's values.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_row, parent, false);
		}
		// The values are cast to String, so a map holding any other type under these keys throws
		// ClassCastException.
		HashMap map = list.get(position);
		((TextView) convertView.findViewById(R.id.FirstText)).setText((String) map.get("First"));
		((TextView) convertView.findViewById(R.id.SecondText)).setText((String) map.get("Second"));
		((TextView) convertView.findViewById(R.id.ThirdText)).setText((String) map.get("Third"));
		return convertView;
	}
}

/*
 * Fills item_tag cells with plain strings from a list, read-only. It sets only the text, so every
 * cell keeps the layout's default colors. An item's id is its position.
 */
package com.valdato.intercitybusclientapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdato.intercitybusclientapp.R;

import java.util.List;

/** The rating tags of a trip, shown read-only in the trip detail. */
public class GridTripsAdapter extends BaseAdapter {
	private final List<String> mList;
	private final Context mContext;

	public GridTripsAdapter(List<String> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated only when there is no recycled cell; the text is replaced on every call.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false);
		}
		((TextView) view.findViewById(R.id.tv_tag)).setText(mList.get(position));
		return view;
	}
}

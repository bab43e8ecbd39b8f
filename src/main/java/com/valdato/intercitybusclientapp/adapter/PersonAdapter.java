/*
 * Fills pernum_item rows with strings and colors the text of the row at the chosen position. The
 * chosen row is fixed when the adapter is built, so a new adapter is needed to move the highlight.
 * A position outside the list highlights nothing.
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

/** Rows of the passenger-count popup; the row at the chosen position is highlighted. */
public class PersonAdapter extends BaseAdapter {
	private final List<String> mList;
	private final Context mContext;
	/**
	 * For example, 2 highlights the third row, and -1 highlights none.
	 */
	private final int mSelected;

	public PersonAdapter(List<String> list, Context context, int selected) {
		mList = list;
		mContext = context;
		mSelected = selected;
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
			view = LayoutInflater.from(mContext).inflate(R.layout.pernum_item, parent, false);
		}
		TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
		tv_num.setText(mList.get(position));
		// The highlight color is the same value GridEvaluateAdapter uses for a chosen tag's
		// background; it is set on every call so recycled rows reset.
		tv_num.setTextColor(position == mSelected ? 0xFFF8931F : 0xFF333333);
		return view;
	}
}

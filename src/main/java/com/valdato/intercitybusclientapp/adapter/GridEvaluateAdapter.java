/*
 * Shows rating tags from a list of EvakluateBean in item_tag cells, with the tag's codeName as the
 * text. A position that appears in the caller's selected list gets highlight text and background
 * colors; every other cell gets the plain colors. The adapter reads the caller's list directly, so
 * changes to the selection appear after notifyDataSetChanged.
 */
package com.valdato.intercitybusclientapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.bean.EvakluateBean;

import java.util.List;

/** The rating tags to choose from; the chosen positions are shown highlighted. */
public class GridEvaluateAdapter extends BaseAdapter {
	private final List<EvakluateBean> mList;
	private final Context mContext;
	/**
	 * Positions, not codeIds; a null list means no cell is highlighted.
	 */
	private final List<Integer> mSelected;

	public GridEvaluateAdapter(List<EvakluateBean> list, Context context, List<Integer> selected) {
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
			view = LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false);
		}
		TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
		// contains boxes position to an Integer and compares by equals; for example, a selected
		// list of [0, 2] highlights the first and third tags.
		boolean chosen = mSelected != null && mSelected.contains(position);
		tv_tag.setText(mList.get(position).codeName);
		// Both colors are set on every call, so a recycled cell never keeps an old highlight.
		tv_tag.setTextColor(chosen ? 0xFFFFFFFF : 0xFF333333);
		tv_tag.setBackgroundColor(chosen ? 0xFFF8931F : 0xFFEEEEEE);
		return view;
	}
}

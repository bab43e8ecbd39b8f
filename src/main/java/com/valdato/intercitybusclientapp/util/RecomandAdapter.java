/*
 * Lists PositionEntity rows, each showing its address over its city, in the two standard text1 and
 * text2 views of address_item. setPositionEntities swaps the whole list, which PoiSearchTask does
 * after each search, but it does not refresh the view by itself. The list may come from DataHelper
 * or from the search.
 */
package com.valdato.intercitybusclientapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdato.intercitybusclientapp.R;

import java.util.List;

/**
 * Rows of the address list: the address and its city.
 */
public class RecomandAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Not final, so it can be replaced; a null list here makes getCount throw.
	 */
	private List<PositionEntity> positionEntities;

	public RecomandAdapter(Context context, List<PositionEntity> positionEntities) {
		this.context = context;
		this.positionEntities = positionEntities;
	}

	/**
	 * Does not redraw; the caller must call notifyDataSetChanged next, as PoiSearchTask does.
	 */
	public void setPositionEntities(List<PositionEntity> positionEntities) {
		this.positionEntities = positionEntities;
	}

	@Override
	public int getCount() {
		return positionEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return positionEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.address_item, parent, false);
		}
		PositionEntity entity = positionEntities.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(entity.address);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(entity.city);
		return convertView;
	}
}

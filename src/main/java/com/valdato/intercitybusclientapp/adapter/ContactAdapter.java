/*
 * Binds a list of PhoneBean to contact_item rows, showing each entry's name and number. Rows
 * follow the list's order, and an item's id is simply its position.
 */
package com.valdato.intercitybusclientapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.bean.PhoneBean;

import java.util.List;

/** Contact rows: name and number, in the order of the list. */
public class ContactAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
	 */
	private final List<PhoneBean> mList;
	private final Context mContext;

	public ContactAdapter(List<PhoneBean> list, Context context) {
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
		// The position serves as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled rows are reused; both texts are set on every call, so no old text remains.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.contact_item, parent, false);
		}
		((TextView) view.findViewById(R.id.tv_name)).setText(mList.get(position).name);
		((TextView) view.findViewById(R.id.tv_number)).setText(mList.get(position).number);
		return view;
	}
}

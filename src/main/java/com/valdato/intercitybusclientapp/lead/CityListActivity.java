/*
 * Lists the cities from the cities string array and returns the tapped one to the caller as the
 * "city" extra with RESULT_OK. The caller's located city, passed as "currentcity", appears in the
 * title bar. Leaving with the back button sets no result, so the caller gets RESULT_CANCELED.
 */
package com.valdato.intercitybusclientapp.lead;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.commom.BaseActivity;

/**
 * The cities served; the one picked is returned as the string extra "city". The located city
 * (extra "currentcity") is shown in the title bar.
 */
public class CityListActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citylist);
		((TextView) findViewById(R.id.layouttop_text_title)).setText(R.string.citylist_title);
		// Absent when the caller passes no location; it is shown as empty text instead of null.
		String current = getIntent().getStringExtra("currentcity");
		((TextView) findViewById(R.id.layouttop_text_city)).setText(current == null ? "" : current);
		// Final so the click listener can index the same array the adapter shows.
		final String[] cities = getResources().getStringArray(R.array.cities);
		ListView list = (ListView) findViewById(R.id.lv_city);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes straight into cities, because the adapter shows that array
				// in its order.
				setResult(RESULT_OK, new Intent().putExtra("city", cities[position]));
				finish();
			}
		});
	}
}

/*
 * Runs an asynchronous keyword search for places within a city through the AMap POI search. Each
 * result becomes a PositionEntity of latitude, longitude, title and city name, and together they
 * replace the adapter's list. On a failed or empty reply the adapter keeps whatever it showed
 * before.
 */
package com.valdato.intercitybusclientapp.util;

import android.content.Context;

import com.amap.api.services.poisearch.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the places of a city by keyword (AMap POI search) and shows them in the adapter.
 */
public class PoiSearchTask implements PoiSearch.OnPoiSearchListener {
	private final Context context;
	private final RecomandAdapter adapter;

	public PoiSearchTask(Context context, RecomandAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	public void search(String keyword, String city) {
		// The empty second argument sets no category filter, so only the keyword and city limit
		// the search.
		PoiSearch poiSearch = new PoiSearch(context, new PoiSearch.Query(keyword, "", city));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Any result code other than 1000, a null result or a null list leaves the adapter
		// unchanged.
		if (rCode != 1000 || result == null || result.getPois() == null) {
			return;
		}
		List<PositionEntity> entities = new ArrayList<PositionEntity>();
		for (PoiItem item : result.getPois()) {
			// The coordinates are concatenated with "" to get the strings that PositionEntity and
			// DataHelper use.
			entities.add(new PositionEntity(item.getLatLonPoint().getLatitude() + "",
					item.getLatLonPoint().getLongitude() + "", item.getTitle(), item.getCityName()));
		}
		// Replaced, not appended, so the list shows only this search's results.
		adapter.setPositionEntities(entities);
		adapter.notifyDataSetChanged();
	}
}

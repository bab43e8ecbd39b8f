package com.valdato.intercitybusclientapp.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valdato.intercitybusclientapp.R;

/**
 * Image loading options for head images: the default head while loading, when empty and on error.
 */
public class Options {
	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nav_icon_admin_def)
				.showImageForEmptyUri(R.drawable.nav_icon_admin_def)
				.showImageOnFail(R.drawable.nav_icon_admin_def)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}

/*
 * Opens the system location settings screen from any Context.
 */
package com.valdato.intercitybusclientapp.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class OpenGps {

	/** Opens the system location settings. */
	public static void OpenGpsFunction(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK lets a non-Activity context, such as the application, start the settings
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

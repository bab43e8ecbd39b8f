/*
 * Converts the display's rotation constant to degrees.
 */
package com.valdato.intercitybusclientapp.util;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

public class LocationUtil {

	/** The display rotation in degrees. */
	public static int getScreenRotationOnPhone(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// ROTATION_0 and any value not listed here fall through to 0.
		switch (windowManager.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}
}

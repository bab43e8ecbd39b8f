package com.valdato.intercitybusclientapp;

import android.content.Context;

/**
 * Gives the running application as a Context to code outside the screens (BaseAttrs).
 */
public class App {
	public static Context instance() {
		return MainApplication.getInstance();
	}
}

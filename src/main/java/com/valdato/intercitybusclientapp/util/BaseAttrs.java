/*
 * Base for attribute holders, giving subclasses the -1 invalid marker and the application context.
 */
package com.valdato.intercitybusclientapp.util;

import android.content.Context;

import com.valdato.intercitybusclientapp.App;

public class BaseAttrs {
	/**
	 * 无效值:-1
	 */
	public static final int INVAILD_VALUE = -1;
	protected Context mContext = App.instance();

	protected BaseAttrs() {
	}
}

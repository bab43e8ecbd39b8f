package com.valdato.intercitybusclientapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The clickable container the screens use as a button; it holds its label.
 */
public class RippleViews extends RelativeLayout {
	public RippleViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}
}

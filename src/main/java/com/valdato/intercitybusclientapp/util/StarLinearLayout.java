package com.valdato.intercitybusclientapp.util;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of stars. Where clicks are on (and the params are selectable), tapping a star makes the
 * rating that many stars and sends the CHANGE_CONTENT broadcast the rating screen listens to.
 */
public class StarLinearLayout extends LinearLayout {
	public static final String CHANGE_CONTENT = "CHANGE_CONTENT";
	private StarLayoutParams params;
	private boolean click = true;

	public StarLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setStarParams(StarLayoutParams params) {
		this.params = params;
		removeAllViews();
		for (int i = 0; i < params.totalStarNum; i++) {
			final int num = i + 1;
			ImageView star = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.rightMargin = i < params.totalStarNum - 1 ? params.starHorizontalSpace : 0;
			star.setLayoutParams(lp);
			star.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (click && StarLinearLayout.this.params.selectable) {
						StarLinearLayout.this.params.selectedStarNum = num;
						showStars();
						getContext().sendBroadcast(new Intent(CHANGE_CONTENT).setPackage(getContext().getPackageName()));
					}
				}
			});
			addView(star);
		}
		showStars();
	}

	private void showStars() {
		for (int i = 0; i < getChildCount(); i++) {
			ImageView star = (ImageView) getChildAt(i);
			boolean chosen = i < params.selectedStarNum;
			star.setImageDrawable(chosen ? params.selectedStar.getConstantState().newDrawable() : params.normalStar.getConstantState().newDrawable());
			star.setSelected(chosen);
		}
	}

	/** Whether a tap on a star changes the rating. */
	public void setClick(boolean click) {
		this.click = click;
	}

	public float getStarNum() {
		return params == null ? 0 : params.selectedStarNum;
	}
}

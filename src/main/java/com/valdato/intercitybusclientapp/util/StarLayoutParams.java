/*
 * The package-private fields are read directly by StarLinearLayout, which builds its star views
 * from them in setStarParams and writes selectedStarNum when a star is tapped. Any setter change
 * made after setStarParams shows only after setStarParams is called again.
 */
package com.valdato.intercitybusclientapp.util;

import android.graphics.drawable.Drawable;

/** What a StarLinearLayout shows: star images, how many, how many chosen, spacing; setters chain. */
public class StarLayoutParams {
	Drawable normalStar;
	Drawable selectedStar;
	boolean selectable;
	/**
	 * Counted from the left; for example, 3 of 5 shows three selected stars, and any value at or
	 * above totalStarNum shows all of them selected.
	 */
	int selectedStarNum;
	int totalStarNum;
	/**
	 * Pixels, used as the right margin of every star except the last.
	 */
	int starHorizontalSpace;

	public StarLayoutParams setNormalStar(Drawable normalStar) {
		this.normalStar = normalStar;
		return this;
	}

	public StarLayoutParams setSelectedStar(Drawable selectedStar) {
		this.selectedStar = selectedStar;
		return this;
	}

	public StarLayoutParams setSelectable(boolean selectable) {
		this.selectable = selectable;
		return this;
	}

	public StarLayoutParams setSelectedStarNum(int selectedStarNum) {
		this.selectedStarNum = selectedStarNum;
		return this;
	}

	public StarLayoutParams setTotalStarNum(int totalStarNum) {
		this.totalStarNum = totalStarNum;
		return this;
	}

	public StarLayoutParams setStarHorizontalSpace(int starHorizontalSpace) {
		this.starHorizontalSpace = starHorizontalSpace;
		return this;
	}
}

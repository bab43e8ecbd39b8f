package com.valdato.intercitybusclientapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical scroll picker: the chosen item sits in the middle with its neighbours above and below.
 * Dragging moves the list one item per item height; on release the new choice is reported.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private final List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private onSelectListener mSelectListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mTextSize;
	private final float mItemHeight;
	private float mMoveLen;
	private float mLastDownY;
	private int mSelectedAtDown;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextSize = 18 * context.getResources().getDisplayMetrics().scaledDensity;
		mItemHeight = mTextSize * 2.2f;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> datas, int selected) {
		mDataList.clear();
		if (datas != null) {
			mDataList.addAll(datas);
		}
		mCurrentSelected = Math.max(0, Math.min(selected, mDataList.size() - 1));
		mMoveLen = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDataList.isEmpty()) {
			return;
		}
		float x = getWidth() / 2f;
		float centerY = getHeight() / 2f + mMoveLen;
		for (int i = 0; i < mDataList.size(); i++) {
			int distance = i - mCurrentSelected;
			float y = centerY + distance * mItemHeight;
			if (y < -mItemHeight || y > getHeight() + mItemHeight) {
				continue;
			}
			boolean chosen = distance == 0;
			mPaint.setTextSize(chosen ? mTextSize : mTextSize * 0.8f);
			mPaint.setColor(chosen ? 0xFF333333 : 0xFF999999);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(mDataList.get(i), x, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			mSelectedAtDown = mCurrentSelected;
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// finger down: earlier items come to the middle; finger up: later ones
			while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= mItemHeight;
			}
			while (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += mItemHeight;
			}
			mMoveLen = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mMoveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoveLen = 0;
			invalidate();
			if (mCurrentSelected != mSelectedAtDown && mSelectListener != null && !mDataList.isEmpty()) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		default:
			break;
		}
		return true;
	}
}

package com.valdato.intercitybusclientapp.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valdato.intercitybusclientapp.activity.CallCarActivity;
import com.valdato.intercitybusclientapp.util.ToastUtil;

/** An EditText that refuses typed or pasted text holding emoji (as CallCarActivity.containsEmoji tells them). */
public class ContainsEmojiEditText extends EditText {
	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] {new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (CallCarActivity.containsEmoji(source.subSequence(start, end).toString())) {
					ToastUtil.showToast(getContext(), "不支持输入表情符号");
					return "";
				}
				return null;
			}
		}});
	}
}

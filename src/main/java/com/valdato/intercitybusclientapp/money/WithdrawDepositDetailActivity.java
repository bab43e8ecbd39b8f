/*
 * Last withdrawal step: it titles the page "提现" and, 500 ms after the confirm button is tapped,
 * opens the main screen and closes itself. The layout is set before the views are looked up, and
 * the button is found before its listener is attached.
 */
package com.valdato.intercitybusclientapp.money;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.valdato.intercitybusclientapp.MainActivity;
import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.view.RippleViews;

/**
 * 提现细节
 * **/
public class WithdrawDepositDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private RippleViews bt_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawdepositdetail);
		initView();
		initListener();
	}

	private void initListener() {
		bt_sure.setOnClickListener(this);
	}

	private void initView() {
		((TextView) findViewById(R.id.layouttop_text_title)).setText("提现");
		bt_sure = (RippleViews) findViewById(R.id.bt_sure);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			(new Handler()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// The start runs in a Runnable posted to the main thread's looper, so both
					// startActivity and finish happen on the UI thread half a second after the
					// tap.
					Intent intent = new Intent(WithdrawDepositDetailActivity.this,
							MainActivity.class);
					startActivity(intent);
					// finish() runs after the main screen has been started and closes only this
					// detail screen.
					finish();
				}
			}, 500);
			break;
		}
	}
}

/*
 * Shows the balance screen and, after a tap on the withdraw button, opens the withdrawal screen.
 * The layout is set before initView looks up views, and initView runs before initListener because
 * the listener goes on the button that initView stored.
 */
package com.valdato.intercitybusclientapp.money;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.view.RippleViews;

/**
 * 我的余额
 * **/
public class MyBalanceActivity extends BaseActivity implements View.OnClickListener{
	private RippleViews bt_withdraw_deposit;//提现
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybalance);
		initView();
		initListener();
	}
	private void initListener() {
		bt_withdraw_deposit.setOnClickListener(this);
	}
	private void initView() {
		((TextView) findViewById(R.id.layouttop_text_title)).setText("我的余额");
		bt_withdraw_deposit=(RippleViews) findViewById(R.id.bt_withdraw_deposit);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_withdraw_deposit:
			(new Handler()).postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent=new Intent(MyBalanceActivity.this, WithdrawDepositActivity.class);
		            startActivity(intent);
				}
			}, 500);
			break;
		}
	}
}

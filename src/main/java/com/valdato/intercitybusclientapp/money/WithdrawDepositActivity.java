/*
 * Withdrawal screen: it titles the page, finds the amount field and the confirm button, and 500 ms
 * after a confirm tap opens the withdrawal detail screen. The intent carries no extras. onCreate
 * sets the layout before initView looks up views, and initView runs before initListener.
 */
package com.valdato.intercitybusclientapp.money;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.view.RippleViews;

/**
 * 提现
 * **/
public class WithdrawDepositActivity extends BaseActivity implements View.OnClickListener {
	private RippleViews bt_sure;
	private EditText edit_yu;// 金额编辑框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_deposit);
		initView();
		initListener();
	}

	private void initListener() {
		bt_sure.setOnClickListener(this);
	}

	private void initView() {
		((TextView) findViewById(R.id.layouttop_text_title)).setText("提现");
		edit_yu = (EditText) findViewById(R.id.edit_yu);
		bt_sure=(RippleViews) findViewById(R.id.bt_sure);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			(new Handler()).postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent=new Intent(WithdrawDepositActivity.this, WithdrawDepositDetailActivity.class);
		            startActivity(intent);
				}
			}, 500);
			break;
		}
	}
}

/*
 * Wallet screen: it titles the page and opens the balance screen as soon as the balance row is
 * tapped. initView must run before initListener, because the listener is attached to the row that
 * initView found.
 */
package com.valdato.intercitybusclientapp.money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.commom.BaseActivity;

/**
 * 我的钱包
 * **/
public class MyMoneyActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rl_money;//我的余额
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymoney);
		initView();
		initListener();
	}
	private void initListener() {
		rl_money.setOnClickListener(this);
	}
	private void initView() {
		((TextView) findViewById(R.id.layouttop_text_title)).setText("我的钱包");
		rl_money=(RelativeLayout) findViewById(R.id.rl_money);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_money:
			// Unlike the other money screens, this start happens at once, with no posted delay.
			Intent intent=new Intent(this, MyBalanceActivity.class);
			startActivity(intent);
			break;
		}
		
	}
}

/*
 * Shows a fee breakdown taken from the launching intent's string extras: total ("allmoney"), unit
 * price ("univalence") and "cityFee". The "kind" extra picks the layout. "1" labels the fee as
 * carpool and shows "moneyposition" as "x" plus its value, while any other value labels it as
 * charter and hides that count.
 */
package com.valdato.intercitybusclientapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.commom.Interconfig;

public class DetailsChargesActivity extends BaseActivity{
	private TextView tv_allmoney,tv_position,tv_money,tv_shoufei,tv_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailscharges);

		initView();
		initListener();
	}

	private void initListener() {

	}

	private void initView() {
		((TextView)findViewById(R.id.layouttop_text_title)).setText("费用明细");
		Interconfig.mListActivity.add(this);
		tv_allmoney= (TextView) findViewById(R.id.tv_allmoney);
		tv_position= (TextView)findViewById(R.id.tv_position);
		tv_money= (TextView)findViewById(R.id.tv_money);
		tv_shoufei= (TextView) findViewById(R.id.tv_shoufei);
		tv_type= (TextView) findViewById(R.id.tv_type);
		tv_allmoney.setText(getIntent().getStringExtra("allmoney"));
		tv_money.setText(getIntent().getStringExtra("univalence"));
		tv_shoufei.setText(getIntent().getStringExtra("cityFee"));
		// equals is called on the value of "kind", so callers must always supply that extra.
		if(getIntent().getStringExtra("kind").equals("1")){
			tv_type.setText("拼车费");
			tv_position.setText("x"+getIntent().getStringExtra("moneyposition"));
		}else {
			tv_type.setText("包车费");
			tv_position.setVisibility(View.GONE);
		}
	}
}

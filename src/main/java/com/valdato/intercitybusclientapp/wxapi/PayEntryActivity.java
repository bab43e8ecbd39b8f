package com.valdato.intercitybusclientapp.wxapi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.commom.Interconfig;

/**
 * Pay screen: shows the trip and the amount from the extras and pays through WeChat. The extras
 * are kept in statics that WXPayEntryActivity reads to pick the screen after a successful payment.
 */
public class PayEntryActivity extends BaseActivity {
	public static String orderId, start, end, time, personNum, startsite, endsite, isFinish, Status;
	public static boolean isRight;
	public static Button bt_sure_pay;
	public static WxBean wxbean = new WxBean();

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		((TextView) findViewById(R.id.layouttop_text_title)).setText("支付");
		Interconfig.mListActivity.add(this);

		orderId = getIntent().getStringExtra("orderId");
		start = getIntent().getStringExtra("start");
		end = getIntent().getStringExtra("end");
		time = getIntent().getStringExtra("time");
		personNum = getIntent().getStringExtra("personNum");
		startsite = getIntent().getStringExtra("startsite");
		endsite = getIntent().getStringExtra("endsite");
		isRight = getIntent().getBooleanExtra("isRight", false);
		isFinish = getIntent().getStringExtra("Finish");
		Status = getIntent().getStringExtra("Status");

		((TextView) findViewById(R.id.tv_start)).setText(start);
		((TextView) findViewById(R.id.tv_end)).setText(end);
		((TextView) findViewById(R.id.tv_time)).setText(time);
		((TextView) findViewById(R.id.tv_personNum)).setText(personNum);
		((TextView) findViewById(R.id.tv_allmoney)).setText(getIntent().getStringExtra("allmoney"));

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		bt_sure_pay = (Button) findViewById(R.id.bt_sure_pay);
		bt_sure_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enabled again by WXPayEntryActivity when WeChat answers.
				bt_sure_pay.setEnabled(false);
				PayReq req = new PayReq();
				req.appId = "YOUR_WECHAT_APP_ID";
				api.sendReq(req);
			}
		});
	}
}

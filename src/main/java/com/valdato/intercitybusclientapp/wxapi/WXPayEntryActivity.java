/*
 * Receives the WeChat SDK's callback after a payment attempt and, when payment succeeded, moves
 * the user on to the next order screen. onCreate and onNewIntent both hand the launching intent to
 * the IWXAPI, which calls back onResp on this activity. For a pay response, onResp re-enables the
 * pay button that PayEntryActivity holds statically, then either closes this screen on an error
 * code or calls IntentUi. IntentUi builds the next screen's intent from PayEntryActivity's static
 * order fields and records payStatus "1" in the "config" preferences. initHttpConfirmOrder posts
 * the order held in PayEntryActivity.wxbean and, on success, chains into initHttp to update the
 * pay status.
 */
package com.valdato.intercitybusclientapp.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valdato.intercitybusclientapp.MainApplication;
import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.commom.Interconfig;
import com.valdato.intercitybusclientapp.evaluate.EvaluateActivity;
import com.valdato.intercitybusclientapp.lead.WaitCarActivity;
import com.valdato.intercitybusclientapp.util.NetCheckUtil;
import com.valdato.intercitybusclientapp.util.ShowRoundProcessDialog;
import com.valdato.intercitybusclientapp.util.StringUtil;
import com.valdato.intercitybusclientapp.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	/**
	 * Created in onCreate and reused by onNewIntent, so onCreate must run before any later intent
	 * reaches this activity.
	 */
	private IWXAPI api;
	private TextView tv_explain;
	private RequestQueue mQueue;
	/**
	 * The "config" preferences file, which supplies the token for order requests and receives
	 * payStatus after a successful payment.
	 */
	private SharedPreferences preference;
	private ShowRoundProcessDialog loadingDialog;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
		((TextView) this.findViewById(R.id.layouttop_text_title)).setText("微信回调");
		tv_explain = (TextView) findViewById(R.id.tv_explain);
		Interconfig.mListActivity.add(WXPayEntryActivity.this);
		
		loadingDialog = new ShowRoundProcessDialog(this);
		preference = getSharedPreferences("config", Context.MODE_PRIVATE);
		// handleIntent parses the intent and dispatches to onReq or onResp on this handler, so the
		// API has to be created first.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see this callback rather than
		// the one that first created the reused activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5: WeChat pay response
		if (resp.getType() == 5) {
			// The button is re-enabled whatever the outcome, so the user can try again after a
			// cancel or failure; the null check covers the case where that field was never set.
			if(PayEntryActivity.bt_sure_pay!=null){
				PayEntryActivity.bt_sure_pay.setEnabled(true);
			}
			// In the WeChat SDK, errCode 0 means the payment succeeded; any other code, such as a
			// user cancel, closes this screen without navigating anywhere.
			if (resp.errCode==0) {
				tv_explain.setText("回调"+String.valueOf(resp.errCode));
				IntentUi();
			}else {
				finish();
			}
		}
	}
	
	/**
	 * Shows only a toast when the network is down; otherwise shows the loading dialog until the
	 * request returns or fails.
	 */
	private void initHttpConfirmOrder() {
		if(!NetCheckUtil.isNetworkAvailable(this)){
			Toast.makeText(this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
		}else{	
			loadingDialog.show();
		String url = "https://api.example/mobile/orders/saveOrders";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("wocao", "response -> " + response);
						// An empty body still falls through to parsing, which throws and is
						// caught, so the dialog is still cancelled below.
						if (StringUtil.isEmpty(response)) {
							ToastUtil.showToast(WXPayEntryActivity.this, "服务器异常");
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean result = jsonObject.getBoolean("result");
							String resultDesc = jsonObject.getString("resultDesc");
							if (result) {
								String ordersId = "";
								JSONArray array = jsonObject.getJSONArray("maps");
								// Each pass overwrites ordersId, so only the last entry counts:
								// with two maps, the second one's ordersId is used, and an empty
								// array leaves "".
								for(int i =0;i < array.length();i++){
									JSONObject order = array.getJSONObject(i);
									ordersId = order.getString("ordersId");
								}
								initHttp(ordersId);
							}else{
								ToastUtil.showToast(WXPayEntryActivity.this, resultDesc);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after success, a server-reported failure or a caught parse error
						// alike, so the dialog never stays open once a response arrives.
						loadingDialog.cancel();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("wocao", error.getMessage(), error);
				ToastUtil.showToast(WXPayEntryActivity.this, "服务器异常");
				loadingDialog.cancel();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("beginCity", PayEntryActivity.wxbean.beginCity);
				map.put("beginArea", PayEntryActivity.wxbean.beginArea);
				map.put("beginAreaSite", PayEntryActivity.wxbean.beginAreaSite);
				map.put("endCity", PayEntryActivity.wxbean.endCity);
				map.put("endArea", PayEntryActivity.wxbean.endArea);
				map.put("endAreaSite", PayEntryActivity.wxbean.endAreaSite);
				map.put("peopleNum", PayEntryActivity.wxbean.peopleNum);
				map.put("travelType", PayEntryActivity.wxbean.travelType);
				map.put("cost", PayEntryActivity.wxbean.cost);
				map.put("phone", PayEntryActivity.wxbean.phone);
				map.put("fromTime", PayEntryActivity.wxbean.fromTime);
				// The token falls back to "" when none is stored.
				map.put("token", preference.getString("token", ""));
				map.put("orderTotal", PayEntryActivity.wxbean.orderTotal);
				return map;
			}
		};
		MainApplication.getInstance().getVolleyManager().add(stringRequest, this);
		}	
	}
	
	/**
	 * 跳转到对应页面
	 */
	private void IntentUi() {
		// isFinish chooses the target: empty goes to WaitCarActivity, while "finish" or "fortrips"
		// go to EvaluateActivity. isRight decides which orderStatus extra is sent with it.
		Intent intent = null;
		if (PayEntryActivity.isRight) {
			if(StringUtil.isEmpty(PayEntryActivity.isFinish)){
				intent = new Intent(WXPayEntryActivity.this, WaitCarActivity.class);
				// With isRight set, an empty Status sends orderStatus "2"; otherwise it sends "3"
				// together with the 行程中 title.
				if(StringUtil.isEmpty(PayEntryActivity.Status)){
					intent.putExtra("orderStatus", "2");
				}else{
					intent.putExtra("orderStatus", "3");
					intent.putExtra("title", "行程中");
				}
			}else if(PayEntryActivity.isFinish.equals("finish")){
				intent = new Intent(WXPayEntryActivity.this, EvaluateActivity.class);
			}else if(PayEntryActivity.isFinish.equals("fortrips")){
				intent = new Intent(WXPayEntryActivity.this, EvaluateActivity.class);
			}
			// Brings an existing instance of the target activity to the front instead of stacking
			// a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("payStatus", "1");
			intent.putExtra("orderId", PayEntryActivity.orderId);
			intent.putExtra("start", PayEntryActivity.start);
			intent.putExtra("end", PayEntryActivity.end);
			intent.putExtra("time", PayEntryActivity.time);
			intent.putExtra("personNum", PayEntryActivity.personNum);
			intent.putExtra("startsite", PayEntryActivity.startsite);
			intent.putExtra("endsite", PayEntryActivity.endsite);
			WXPayEntryActivity.this.startActivity(intent);
			// Finishing right after the launch removes this callback screen from the back stack.
			finish();
			Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent2 = null;
			if(StringUtil.isEmpty(PayEntryActivity.isFinish)){
				intent2 = new Intent(WXPayEntryActivity.this, WaitCarActivity.class);
				intent2.putExtra("orderStatus", "2");
			}else if(PayEntryActivity.isFinish.equals("finish")){
				intent2 = new Intent(WXPayEntryActivity.this, EvaluateActivity.class);
			}else if(PayEntryActivity.isFinish.equals("fortrips")){
				intent2 = new Intent(WXPayEntryActivity.this, EvaluateActivity.class);
			}
			intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent2.putExtra("payStatus", "1");
			// putExtra replaces the "2" set above under the same key, so in this branch
			// WaitCarActivity receives orderStatus "1".
			intent2.putExtra("orderStatus", "1");
			intent2.putExtra("start", PayEntryActivity.start);
			intent2.putExtra("end", PayEntryActivity.end);
			intent2.putExtra("orderId", PayEntryActivity.orderId);
			intent2.putExtra("time", PayEntryActivity.time);
			intent2.putExtra("personNum", PayEntryActivity.personNum);
			intent2.putExtra("startsite", PayEntryActivity.startsite);
			intent2.putExtra("endsite", PayEntryActivity.endsite);
			WXPayEntryActivity.this.startActivity(intent2);
			finish();
			Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
		}
		// Runs on both branches after navigation; commit writes synchronously, so the flag is on
		// disk before the method returns.
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("payStatus", "1");
		editor.commit();
	}
	
	/**
	 * Posts PayEntryActivity.orderId to the pay-status endpoint and shows feedback only when
	 * something goes wrong.
	 */
	private void initHttp(String ordersId) {
		loadingDialog.show();
		String url = "https://api.example/mobile/orders/updatePaystatus";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("wocao", "response -> " + response);
						if (StringUtil.isEmpty(response)) {
							ToastUtil.showToast(WXPayEntryActivity.this, "服务器异常");
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean result = jsonObject.getBoolean("result");
							String resultDesc = jsonObject.getString("resultDesc");
							// A successful update shows nothing; a false result shows the server's
							// resultDesc, and parse errors are silently ignored.
							if (!result) {
								ToastUtil.showToast(WXPayEntryActivity.this, resultDesc);
							}
						} catch (Exception e) {
						}
						// Cancelled on every response path, including an empty or unparsable body.
						loadingDialog.cancel();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("wocao", error.getMessage(), error);
				ToastUtil.showToast(WXPayEntryActivity.this, "服务器异常");
				loadingDialog.cancel();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("ordersId", PayEntryActivity.orderId);
				return map;
			}
		};
		MainApplication.getInstance().getVolleyManager().add(stringRequest, this);
	}
}

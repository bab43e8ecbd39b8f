/*
 * First step of registration, which collects a phone number and a verification code. Tapping
 * tv_yanzheng checks the number and POSTs a request to send a code. On success it disables that
 * view and starts a 60-second countdown, in which a Timer posts ticks to mHandler. Tapping next
 * waits 500 ms, checks the number and the code again, then POSTs both for validation. On success
 * it opens SetPasswordActivity with the phone, the code and type "1".
 */
package com.valdato.intercitybusclientapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdato.intercitybusclientapp.MainApplication;
import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.commom.Interconfig;
import com.valdato.intercitybusclientapp.util.NetCheckUtil;
import com.valdato.intercitybusclientapp.util.ShowRoundProcessDialog;
import com.valdato.intercitybusclientapp.util.StringUtil;
import com.valdato.intercitybusclientapp.util.ToastUtil;
import com.valdato.intercitybusclientapp.view.RippleViews;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 描述：注册
 */
public class RegisterActivity extends BaseActivity {
	private EditText edit_phone, edit_yanzheng;
	private TextView tv_yanzheng;
	/**
	 * A new timer is created for each successful send. It is cancelled when the countdown reaches
	 * zero or in onDestroy, and stays null if no code was ever sent.
	 */
	private Timer timer;
	private ShowRoundProcessDialog loadingDialog;
	private SharedPreferences preference;
	private RequestQueue mQueue;
	private RippleViews bt_next;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initView();
		initListener();
	}

	private void initListener() {
		tv_yanzheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty check comes first, so the pattern is only applied to non-empty input.
				if (StringUtil.isEmpty(edit_phone.getText().toString())) {
					ToastUtil.showToast(RegisterActivity.this, "请输入手机号");
					return;
				} else {
					if (!isPhoneNumber(edit_phone.getText().toString())) {
						ToastUtil.showToast(RegisterActivity.this, "手机不合规");
						return;
					} else {
						initHttpVerification();
					}
				}
			}
		});
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run 500 ms later on a main-thread Handler, so the field values are
				// read when the runnable runs, not when the button is clicked.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (StringUtil.isEmpty(edit_phone.getText().toString())) {
							ToastUtil.showToast(RegisterActivity.this, "请输入手机号");
							return;
						} else {
							if (!isPhoneNumber(edit_phone.getText().toString())) {
								ToastUtil.showToast(RegisterActivity.this, "手机不合规");
								return;
							} else {
								if (StringUtil.isEmpty(edit_yanzheng.getText().toString())) {
									ToastUtil.showToast(RegisterActivity.this, "请输入验证码");
									return;
								} else {
								     initHttpCheckCode(edit_phone.getText().toString(),edit_yanzheng.getText().toString());
								}
							}
						}
					}
				}, 500L);
			}
		});
	}

	/**
	 * The parameters are final so the anonymous request can read them in getParams.
	 */
	private void initHttpCheckCode(final String mobilephone,final String  checkCode) {
		 if (!NetCheckUtil.isNetworkAvailable(RegisterActivity.this)) {
				Toast.makeText(RegisterActivity.this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
			} else {
				loadingDialog.show();
				String url = "https://api.busapp.example/mobile/auth/validateRomdom";
				StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("wocao", "response -> " + response);
						if (StringUtil.isEmpty(response)) {
							ToastUtil.showToast(RegisterActivity.this, "服务器异常");
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean result = jsonObject.getBoolean("result");
							// optString returns an empty string for a missing key, which then
							// falls back to the wrong-code message.
							String resultString = jsonObject.optString("resultDesc");
							if(StringUtil.isEmpty(resultString)){
								resultString = "验证码错误";
							}
							if(result){
								// The extras are re-read from the fields rather than taken from
								// the method parameters.
								Intent intent = new Intent(RegisterActivity.this,SetPasswordActivity.class);
								intent.putExtra("phone", edit_phone.getText().toString());
								intent.putExtra("yanzheng", edit_yanzheng.getText().toString());
								intent.putExtra("type", "1");
								startActivity(intent);
							}else{
								ToastUtil.showToast(RegisterActivity.this, resultString);
							}
						} catch (Exception e) {
							ToastUtil.showToast(RegisterActivity.this, "服务器异常");
						}
						loadingDialog.cancel();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("wocao", error.getMessage(), error);
						ToastUtil.showToast(RegisterActivity.this, "服务器异常");
						loadingDialog.cancel();
					}
				}) {
					protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("mobilePhone", mobilephone);
						params.put("checkCode", checkCode);
						return params;
					};

				};
				MainApplication.getInstance().getVolleyManager().add(stringRequest,this);
			}
	}

	private void initHttpVerification() {
		// 先验证网络连接是否可用
		if (!NetCheckUtil.isNetworkAvailable(RegisterActivity.this)) {
			Toast.makeText(RegisterActivity.this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
		} else {
			loadingDialog.show();
			String url = "https://api.busapp.example/mobile/auth/sendMessage.do";
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Log.d("wocao", "response -> " + response);
					if (StringUtil.isEmpty(response)) {
						ToastUtil.showToast(RegisterActivity.this, "服务器异常");
					}
					try {
						JSONObject jsonObject = new JSONObject(response);
						boolean result = jsonObject.getBoolean("result");
						String resultString = jsonObject.optString("resultDesc");
						if (result) {
							// Disabling the view prevents another send until mHandler re-enables
							// it when the count reaches zero.
							tv_yanzheng.setEnabled(false);
							CreateTimeManager();
						} else {
							ToastUtil.showToast(RegisterActivity.this, resultString);
						}
					} catch (Exception e) {
						ToastUtil.showToast(RegisterActivity.this, "服务器异常");
					}
					loadingDialog.cancel();

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("wocao", error.getMessage(), error);
					ToastUtil.showToast(RegisterActivity.this, "服务器异常");
					loadingDialog.cancel();
				}
			}) {
				protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					// The phone is read from the field when Volley builds the request body, not
					// when the tap happened.
					params.put("mobilePhone", edit_phone.getText().toString());
					return params;
				};

			};
			MainApplication.getInstance().getVolleyManager().add(stringRequest,this);
		}
	}

	protected void CreateTimeManager() {
		// 60-second countdown, one tick per second
		timer = new Timer();
		TimerTask tt = new TimerTask() {
			// The counter is sent before it is decremented. The first tick carries 60 at once, one
			// value follows per second, and the message carrying 0 arrives at about 60 seconds.
			int i = 60;
			@Override
			public void run() {
				Message m = new Message();
				m.what = i--;
				mHandler.sendMessage(m);

			}

		};
		// TimerTask runs on the timer's own thread, so the UI update is handed to mHandler.
		timer.schedule(tt, 0, 1000);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Positive values show the remaining seconds. Zero or below restores the label, stops
			// the timer and re-enables sending.
			if (msg.what > 0) {
				tv_yanzheng.setText(msg.what + "秒");
			} else {
				tv_yanzheng.setText("获取验证码");
				timer.cancel();
				tv_yanzheng.setEnabled(true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public static boolean isPhoneNumber(String number) {
		// Accepts 11 digits that start with 1 and a second digit from 3 to 9. After 15 the third
		// digit cannot be 4, so "15512345678" passes and "15412345678" fails. The ^ and $ anchors
		// make find behave as a full match.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(number);
		return m.find();
	}
	private void initView() {
		((TextView) findViewById(R.id.layouttop_text_title)).setText("注册");
		// Joins the shared activity list so that unwinding that list elsewhere also finishes this
		// screen.
		Interconfig.mListActivity.add(this);
		loadingDialog = new ShowRoundProcessDialog(this);
		preference = RegisterActivity.this.getSharedPreferences("config", MODE_PRIVATE);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		tv_yanzheng = (TextView) findViewById(R.id.tv_yanzheng);
		edit_yanzheng = (EditText) findViewById(R.id.edit_yanzheng);
		bt_next = (RippleViews) findViewById(R.id.bt_next);
	}
}

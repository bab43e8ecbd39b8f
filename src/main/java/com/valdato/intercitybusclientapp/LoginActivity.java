/*
 * Shows the login form and checks that phone and password are both filled in. It then posts them,
 * with the stored clientid, through the app's shared Volley queue. On a successful reply it saves
 * the token, uuid and user fields to the "config" preferences, which WecomeActivity reads at
 * startup and DataHelper reads for the user id. It then finishes every screen listed in
 * Interconfig.mListActivity and opens MainActivity. The register and forget links open other
 * screens; the forget link passes along the phone typed so far.
 */
package com.valdato.intercitybusclientapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdato.intercitybusclientapp.activity.RegisterActivity;
import com.valdato.intercitybusclientapp.activity.TestPhoneInfoActivity;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.commom.Interconfig;
import com.valdato.intercitybusclientapp.util.NetCheckUtil;
import com.valdato.intercitybusclientapp.util.ShowRoundProcessDialog;
import com.valdato.intercitybusclientapp.util.StringUtil;
import com.valdato.intercitybusclientapp.util.ToastUtil;
import com.valdato.intercitybusclientapp.view.RippleViews;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The "config" preferences: login results are written here and the clientid is read from here.
	 */
	private SharedPreferences preference;
	/**
	 * Created once in onCreate and reused for every login attempt; both response listeners cancel
	 * it.
	 */
	private ShowRoundProcessDialog loadingDialog;
	private EditText edit_phone, edit_password;
	private RippleViews bt_login;
	private TextView tv_register, tv_forget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls; it also triggers BaseActivity.onContentChanged,
		// which makes the title bar's left part close this screen.
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.layouttop_text_title)).setText("登录");
		preference = getSharedPreferences("config", MODE_PRIVATE);
		loadingDialog = new ShowRoundProcessDialog(this);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_password = (EditText) findViewById(R.id.edit_password);
		bt_login = (RippleViews) findViewById(R.id.bt_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		bt_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			// The phone is checked first, so with both fields empty only the phone prompt appears.
			if (StringUtil.isEmpty(edit_phone.getText().toString())) {
				ToastUtil.showToast(this, "请输入手机号");
			} else if (StringUtil.isEmpty(edit_password.getText().toString())) {
				ToastUtil.showToast(this, "请输入密码");
			} else {
				initHttpLogin(edit_phone.getText().toString(), edit_password.getText().toString());
			}
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.tv_forget:
			Intent intent = new Intent(this, TestPhoneInfoActivity.class);
			// The typed phone is passed even when empty; "ableEdit" is the string "1", not a
			// boolean.
			intent.putExtra("phone", edit_phone.getText().toString());
			intent.putExtra("ableEdit", "1");
			startActivity(intent);
			break;
		}
	}

	private void initHttpLogin(final String phone, final String password) {
		// When offline, no dialog is shown and no request is sent.
		if (!NetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		// Shown before the request is queued; the success and error listeners each cancel it.
		loadingDialog.show();
		String url = "https://api.example/mobile/auth/login.do";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("wocao", "response -> " + response);
				loadingDialog.cancel();
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A missing "result" key throws, and the catch below shows the generic server
					// error; a false result shows the server's resultDesc and stays on this
					// screen.
					if (!jsonObject.getBoolean("result")) {
						ToastUtil.showToast(LoginActivity.this, jsonObject.getString("resultDesc"));
						return;
					}
					SharedPreferences.Editor editor = preference.edit();
					// getString throws when token, uuid or loginName is missing, so commit is
					// never reached and nothing is saved.
					editor.putString("token", jsonObject.getString("token"));
					editor.putString("uuid", jsonObject.getString("uuid"));
					editor.putString("loginname", jsonObject.getString("loginName"));
					// optString gives "" for a missing userName or userImg instead of failing the
					// login.
					editor.putString("userName", jsonObject.optString("userName"));
					editor.putString("userImg", jsonObject.optString("userImg"));
					editor.putString("headurl", "");
					// commit writes synchronously, so the token is on disk before MainActivity
					// starts.
					editor.commit();
					// 关闭注册、找回密码等页面
					for (int i = Interconfig.mListActivity.size() - 1; i >= 0; i--) {
						Interconfig.mListActivity.get(i).finish();
						Interconfig.mListActivity.remove(i);
					}
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					// Finishing login means Back from MainActivity does not return here.
					finish();
				} catch (Exception e) {
					ToastUtil.showToast(LoginActivity.this, "服务器异常");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Covers transport and HTTP errors; the dialog is cancelled after the toast.
				Log.e("wocao", "login", error);
				ToastUtil.showToast(LoginActivity.this, "服务器异常");
				loadingDialog.cancel();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// These fields are sent as the form-encoded POST body; the clientid is "" if it
				// was never stored.
				Map<String, String> map = new HashMap<String, String>();
				map.put("loginName", phone);
				map.put("password", password);
				map.put("clientid", preference.getString("clientid", ""));
				return map;
			}
		};
		// Tagged with this activity, so the queue's cancelAll with this tag would drop the
		// request.
		MainApplication.getInstance().getVolleyManager().add(stringRequest, this);
	}
}

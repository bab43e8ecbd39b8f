/*
 * Routes the app at startup: with no stored token it opens LoginActivity, otherwise MainActivity.
 * It then finishes itself, so Back never returns to this screen.
 */
package com.valdato.intercitybusclientapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.util.StringUtil;

/**
 * 启动页：已登录进入首页，否则进入登录
 */
public class WecomeActivity extends BaseActivity {
	/**
	 * Static, and reassigned on each onCreate from the same "config" file LoginActivity writes.
	 */
	public static SharedPreferences preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		preference = getSharedPreferences("config", MODE_PRIVATE);
		// A token that is missing or empty counts as logged out.
		if (StringUtil.isEmpty(preference.getString("token", ""))) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}

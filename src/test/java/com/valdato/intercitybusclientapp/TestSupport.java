package com.valdato.intercitybusclientapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import busserver.Backend;

/** What the tests share: the backend replacement, waiting for answers, a logged-in user. */
public final class TestSupport {
	public static final String PASSWORD = "abc123";

	public static Backend backend() {
		return Backend.start();
	}

	/** Runs the main looper until the condition holds (answers arrive from other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("condition not reached in 15 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs the user in on the server (making it first) and saves the session as the login screen does. */
	public static JSONObject loggedIn(String phone) {
		Backend backend = backend();
		if (backend.user(phone) == null) backend.addUser(phone, PASSWORD, "乘客" + phone.substring(7));
		JSONObject login = backend.login(phone, PASSWORD);
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("config", 0).edit();
		editor.putString("token", login.optString("token"));
		editor.putString("uuid", login.optString("uuid"));
		editor.putString("loginname", login.optString("loginName"));
		editor.putString("userName", login.optString("userName"));
		editor.putString("userImg", login.optString("userImg"));
		editor.putString("headurl", "");
		editor.commit();
		return login;
	}
}

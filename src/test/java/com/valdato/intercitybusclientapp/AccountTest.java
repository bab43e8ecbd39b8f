package com.valdato.intercitybusclientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.valdato.intercitybusclientapp.activity.RegisterActivity;
import com.valdato.intercitybusclientapp.activity.SetPasswordActivity;
import com.valdato.intercitybusclientapp.activity.SettingActivity;
import com.valdato.intercitybusclientapp.activity.TestPhoneInfoActivity;
import com.valdato.intercitybusclientapp.personage.PersonageInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import busserver.Backend;

/** Launch, register, log in, reset the password, log out; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Backend server;

	@Before
	public void setUp() {
		server = TestSupport.backend();
	}

	@Test
	public void launchOpensLoginWithoutTokenAndMainWithToken() {
		Activity w = Robolectric.buildActivity(WecomeActivity.class).setup().get();
		assertTrue(w.isFinishing());
		next(w, LoginActivity.class, false);
		TestSupport.loggedIn("13700000001");
		next(Robolectric.buildActivity(WecomeActivity.class).setup().get(), MainActivity.class, false);
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		String phone = "18100000002";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_register);
		RegisterActivity reg = next(login, RegisterActivity.class, true);
		type(reg, R.id.edit_phone, phone);
		click(reg, R.id.tv_yanzheng);
		TextView send = reg.findViewById(R.id.tv_yanzheng);
		TestSupport.waitFor(() -> !send.isEnabled() && send.getText().toString().endsWith("秒"));
		type(reg, R.id.edit_yanzheng, server.smsCode(phone));
		click(reg, R.id.bt_next);
		SetPasswordActivity set = next(reg, SetPasswordActivity.class, true);
		type(set, R.id.edit_password, "abc123");
		click(set, R.id.bt_post);
		logIn(next(set, LoginActivity.class, true), phone, "abc123");
		assertEquals(phone, prefs().getString("loginname", ""));
	}

	@Test
	public void loginRefusesWrongPasswordThenSavesSession() throws Exception {
		String phone = "13700000003";
		server.addUser(phone, "abc123", "张三");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_phone, phone);
		type(login, R.id.edit_password, "wrong99");
		click(login, R.id.bt_login);
		String refused = server.login(phone, "wrong99").getString("resultDesc");
		TestSupport.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		logIn(login, phone, "abc123");
		SharedPreferences p = prefs();
		assertEquals(phone, p.getString("loginname", ""));
		assertEquals("张三", p.getString("userName", ""));
		assertFalse(p.getString("token", "").isEmpty());
		assertFalse(p.getString("uuid", "").isEmpty());
	}

	@Test
	public void resetPasswordFromSettingsAndFromLogin() throws Exception {
		String phone = "19900000004";
		TestSupport.loggedIn(phone);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.tv_changepassword);
		TestPhoneInfoActivity check = next(setting, TestPhoneInfoActivity.class, true);
		assertFalse(check.findViewById(R.id.tv_phone).isEnabled());
		next(newPassword(check, phone, "new123"), LoginActivity.class, false);
		assertTrue(server.login(phone, "new123").getBoolean("result"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_phone, phone);
		click(login, R.id.tv_forget);
		check = next(login, TestPhoneInfoActivity.class, true);
		assertTrue(check.findViewById(R.id.tv_phone).isEnabled());
		logIn(next(newPassword(check, phone, "again456"), LoginActivity.class, true), phone, "again456");
	}

	@Test
	public void logoutFromMainsDrawer() throws Exception {
		String uuid = TestSupport.loggedIn("13700000005").getString("uuid");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(uuid, PushManager.getInstance().getAlias());
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
		click(main, R.id.rlv_set);
		SettingActivity setting = next(main, SettingActivity.class, true);
		assertEquals("13700000005", ((TextView) setting.findViewById(R.id.tv_phone)).getText().toString());
		click(setting, R.id.rlv_logout);
		next(setting, LoginActivity.class, false);
		assertTrue(main.isFinishing());
		assertNull(PushManager.getInstance().getAlias());
		assertEquals("", prefs().getString("token", "x"));
		assertEquals("", prefs().getString("uuid", "x"));
	}

	@Test
	public void phoneCodeAndPasswordRules() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(reg, R.id.tv_yanzheng);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edit_phone, "12345678901");
		click(reg, R.id.tv_yanzheng);
		assertEquals("手机不合规", ShadowToast.getTextOfLatestToast());
		String phone = "13700000006";
		type(reg, R.id.edit_phone, phone);
		click(reg, R.id.tv_yanzheng);
		TestSupport.waitFor(() -> !reg.findViewById(R.id.tv_yanzheng).isEnabled());
		type(reg, R.id.edit_yanzheng, server.smsCode(phone).equals("000000") ? "111111" : "000000");
		int toasts = ShadowToast.shownToastCount();
		click(reg, R.id.bt_next);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertNull(shadowOf(reg).getNextStartedActivity());

		Intent in = new Intent().putExtra("type", "1").putExtra("phone", phone).putExtra("yanzheng", "1");
		SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, in).setup().get();
		String[][] cases = {{"ab12", "密码不能少于6位"}, {"abcdefg", "请输入不少于6位字母和数字组合的密码"}};
		for (String[] c : cases) {
			type(set, R.id.edit_password, c[0]);
			click(set, R.id.bt_post);
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(set).getNextStartedActivity());
	}

	@Test
	public void nextUserLoggingInDoesNotGetTheLastUsersHead() {
		String phone = "13700000007";
		server.addUser(phone, "abc123", "李四");
		prefs().edit().putString("headurl", "/upload/head/last_user.jpg").commit();
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, "abc123");
		Robolectric.buildActivity(PersonageInfoActivity.class).setup();
		assertEquals("", PersonageInfoActivity.urlPath);
	}

	/** Sends a code from the phone check screen and sets the new password; returns the password screen. */
	private SetPasswordActivity newPassword(TestPhoneInfoActivity check, String phone, String password) {
		assertEquals(phone, ((TextView) check.findViewById(R.id.tv_phone)).getText().toString());
		click(check, R.id.tv_yanzheng);
		TestSupport.waitFor(() -> !check.findViewById(R.id.tv_yanzheng).isEnabled());
		type(check, R.id.edit_yanzheng, server.smsCode(phone));
		click(check, R.id.bt_next);
		SetPasswordActivity set = next(check, SetPasswordActivity.class, true);
		type(set, R.id.edit_password, password);
		click(set, R.id.bt_post);
		return set;
	}

	private void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.edit_phone, phone);
		type(login, R.id.edit_password, password);
		click(login, R.id.bt_login);
		next(login, MainActivity.class, false);
		assertTrue(login.isFinishing());
	}

	/**
	 * The app screen the activity starts next (after its pending clicks and answers; system screens such as
	 * Main's location settings are passed over), created when create is set.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls, boolean create) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent[] started = new Intent[1];
		TestSupport.waitFor(() -> {
			while (started[0] == null || started[0].getComponent() == null) {
				started[0] = shadowOf(from).getNextStartedActivity();
				if (started[0] == null) return false;
			}
			return true;
		});
		Intent intent = started[0];
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return create ? Robolectric.buildActivity(cls, intent).setup().get() : null;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
	}
}

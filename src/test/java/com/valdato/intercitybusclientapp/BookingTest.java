package com.valdato.intercitybusclientapp;

import static com.valdato.intercitybusclientapp.TestSupport.backend;
import static com.valdato.intercitybusclientapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.valdato.intercitybusclientapp.activity.CallCarActivity;
import com.valdato.intercitybusclientapp.activity.ContactPersonActivity;
import com.valdato.intercitybusclientapp.activity.DetailsChargesActivity;
import com.valdato.intercitybusclientapp.activity.MyTripsActivity;
import com.valdato.intercitybusclientapp.activity.OrderConfirmationActivity;
import com.valdato.intercitybusclientapp.activity.SettingActivity;
import com.valdato.intercitybusclientapp.bean.Citybean;
import com.valdato.intercitybusclientapp.lead.AddresSselectionActivity;
import com.valdato.intercitybusclientapp.lead.WaitCarActivity;
import com.valdato.intercitybusclientapp.util.DateUtil;
import com.valdato.intercitybusclientapp.wxapi.PayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import busserver.Backend;

/** Booking from the home screen on, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	private static final String START = "长沙市  岳麓区麓山南路1号";

	@Test
	public void homeShowsStartFromTheFixOrAsksForIt() {
		JSONObject login = TestSupport.loggedIn("13700000601");
		MainActivity noFix = home(false);
		assertEquals("请输入起始地", text(noFix, R.id.tv_start));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(noFix).getNextStartedActivity().getAction());
		assertEquals("定位失败，请检查网络或是否开启定位权限", ShadowToast.getTextOfLatestToast());

		MainActivity main = home(true);
		assertEquals("城际约租车", text(main, R.id.layouttop_text_title));
		assertEquals(login.optString("userName"), text(main, R.id.tv_loginname));
		main.findViewById(R.id.layouttop_img_lef).performClick();
		assertFalse(main.isFinishing());
		main.findViewById(R.id.rlv_xingcheng).performClick();
		assertStarted(main, MyTripsActivity.class);
		main.findViewById(R.id.rlv_set).performClick();
		assertStarted(main, SettingActivity.class);

		AMapLocationClient.setFix(28.2282, 112.9388, "长沙市", "麓山南路2号"); // an address without the city
		waitFor(() -> "长沙市  麓山南路2号".equals(text(main, R.id.tv_start)));
	}

	@Test
	public void swapExchangesTextsAndCoordinates() {
		TestSupport.loggedIn("13700000801");
		MainActivity main = homeWithLine();
		main.findViewById(R.id.iv_qiehuan).performClick();
		assertTrue(pendingDialog()); // the line is asked again
		assertEquals("常德市  武陵区人民路", text(main, R.id.tv_start));
		assertEquals(START, text(main, R.id.tv_end));
		waitFor(() -> "¥100.00".equals(text(main, R.id.tv_pinchemoney)) && !pendingDialog());
		Intent confirm = confirm(main);
		assertEquals("常德", confirm.getStringExtra("beginCity"));
		assertEquals("111.6985,29.0319", confirm.getStringExtra("beginAreaSite"));
		assertEquals("112.9388,28.2282", confirm.getStringExtra("endAreaSite"));
	}

	@Test
	public void countAndKindSetPricesAndTheChosenKindOpensFareDetail() {
		TestSupport.loggedIn("13700000901");
		MainActivity main = homeWithLine();
		pickCount(main, 3);
		assertEquals("3人", text(main, R.id.tv_personnum));
		assertEquals("¥280.00", text(main, R.id.tv_pinchemoney));
		pickCount(main, 5);
		assertEquals("¥460.00", text(main, R.id.tv_pinchemoney));
		assertEquals("¥550.00", text(main, R.id.tv_6baochemoney));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv3).getVisibility());
		assertEquals("确认包车", text(main, R.id.tv_sure));

		main.findViewById(R.id.ll_4baoche).performClick();
		assertEquals("人数较多，不能选择4座包车服务", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.iv2).getVisibility());
		assertNull(shadowOf(main).peekNextStartedActivity());

		main.findViewById(R.id.ll_6baoche).performClick();
		DetailsChargesActivity detail = Robolectric.buildActivity(DetailsChargesActivity.class,
				assertStarted(main, DetailsChargesActivity.class)).setup().get();
		assertEquals("550.0", text(detail, R.id.tv_allmoney));
		assertEquals("包车费", text(detail, R.id.tv_type));

		pickCount(main, 2);
		main.findViewById(R.id.ll_pinche).performClick();
		detail = Robolectric.buildActivity(DetailsChargesActivity.class,
				assertStarted(main, DetailsChargesActivity.class)).setup().get();
		assertEquals("190.0", text(detail, R.id.tv_allmoney));
		assertEquals("x2", text(detail, R.id.tv_position));
		assertEquals("拼车费", text(detail, R.id.tv_type));
	}

	@Test
	public void timePickerSetsTheChosenSlot() {
		TestSupport.loggedIn("13700001001");
		MainActivity main = home(true);
		main.findViewById(R.id.ll_time).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		drag(pop.findViewById(R.id.day_pv), -5000);
		drag(pop.findViewById(R.id.hour_pv), -5000);
		drag(pop.findViewById(R.id.minute_pv), -5000);
		pop.findViewById(R.id.tv_sure_long).performClick();
		assertEquals("后天 23:50", text(main, R.id.tv_time));
	}

	@Test
	public void confirmedOrderIsSavedThenPayOrWait() throws Exception {
		Backend backend = backend();
		JSONObject login = TestSupport.loggedIn("13700001101");
		MainActivity main = homeWithLine();
		Intent confirm = confirm(main);

		OrderConfirmationActivity carpool = Robolectric.buildActivity(OrderConfirmationActivity.class, confirm)
				.setup().get();
		assertEquals("长沙市岳麓区麓山南路1号", text(carpool, R.id.tv_start));
		assertEquals("100.00", text(carpool, R.id.tv_money));
		Intent pay = order(carpool, PayEntryActivity.class);
		JSONObject saved = backend.order(pay.getStringExtra("orderId"));
		assertEquals("177", saved.getString("beginCity"));
		assertEquals("182", saved.getString("endCity"));
		assertEquals("1", saved.getString("beforePayType"));
		assertEquals("100.0", saved.getString("orderTotal"));
		assertEquals("0", saved.getString("seat"));
		assertEquals(login.optString("loginName"), saved.getString("phone"));
		assertEquals(login.optString("userName"), saved.getString("userName"));

		OrderConfirmationActivity smart = Robolectric.buildActivity(OrderConfirmationActivity.class, confirm)
				.setup().get();
		smart.findViewById(R.id.ll_car).performClick();
		assertEquals("确认订单", text(smart, R.id.tv_order));
		Intent wait = order(smart, WaitCarActivity.class);
		assertEquals("1", wait.getStringExtra("orderStatus"));
		assertEquals("2", backend.order(wait.getStringExtra("orderId")).getString("beforePayType"));
		assertEquals(2, backend.orderIds(login.optString("uuid")).size());
	}

	@Test
	public void riderTypedOrPickedFromContacts() {
		JSONObject login = TestSupport.loggedIn("13700001201");
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		OrderConfirmationActivity order = Robolectric.buildActivity(OrderConfirmationActivity.class).setup().get();
		assertEquals(login.optString("loginName"), text(order, R.id.tv_phone));

		order.findViewById(R.id.ll_jiaoche).performClick();
		Intent call = assertStarted(order, CallCarActivity.class);
		CallCarActivity rider = Robolectric.buildActivity(CallCarActivity.class, call).setup().get();
		type(rider, "张三", "16612345678");
		rider.findViewById(R.id.bt_sure).performClick();
		idle(600);
		shadowOf(order).receiveResult(call, Activity.RESULT_OK, shadowOf(rider).getResultIntent());
		assertEquals("张三", text(order, R.id.tv_name));
		assertEquals("16612345678", text(order, R.id.tv_phone));

		CallCarActivity self = Robolectric.buildActivity(CallCarActivity.class, call).setup().get();
		self.findViewById(R.id.tv_oneself).performClick();
		self.findViewById(R.id.bt_sure).performClick();
		idle(600);
		assertEquals("本人乘车", shadowOf(self).getResultIntent().getStringExtra("name"));
		assertEquals(login.optString("loginName"), shadowOf(self).getResultIntent().getStringExtra("phone"));

		CallCarActivity picked = Robolectric.buildActivity(CallCarActivity.class, call).setup().get();
		pickContact(picked, 1);
		assertEquals("李四", text(picked, R.id.edit_name));
		assertEquals("13912345678", text(picked, R.id.edit_number));
		pickContact(picked, 2);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("王五", text(pop, R.id.tv_name));
		ListView numbers = (ListView) pop.findViewById(R.id.lv_number);
		assertEquals(2, numbers.getAdapter().getCount());
		numbers.performItemClick(null, 1, 1);
		assertEquals("王五", text(picked, R.id.edit_name));
		assertEquals("15833334444", text(picked, R.id.edit_number));
		pickContact(picked, "data/phones/3");
		assertEquals("13655556666", text(picked, R.id.edit_number));

		ContactPersonActivity list = Robolectric.buildActivity(ContactPersonActivity.class).setup().get();
		ListView contacts = (ListView) list.findViewById(R.id.lv_contact);
		assertEquals(2, contacts.getAdapter().getCount());
		contacts.performItemClick(null, 1, 1);
		assertEquals("王五", shadowOf(list).getResultIntent().getStringExtra("contactName"));
		assertEquals("13811112222", shadowOf(list).getResultIntent().getStringExtra("contactNumber"));
	}

	@Test
	public void pastDepartureAndBadRidersAreRefused() {
		TestSupport.loggedIn("13700001301");
		MainActivity main = homeWithLine();
		((TextView) main.findViewById(R.id.tv_time)).setText("今天 00:00"); // the slot has passed
		main.findViewById(R.id.bt_withdraw_deposit).performClick();
		idle(600);
		assertEquals("下单时间必须大于当前时间", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).peekNextStartedActivity());

		CallCarActivity rider = Robolectric.buildActivity(CallCarActivity.class).setup().get();
		String[][] refused = {{"张\uD83D\uDE00", "13912345678", "不要输入表情符号"},
				{"张三", "15412345678", "请输入正确的号码"}};
		for (String[] c : refused) {
			type(rider, c[0], c[1]);
			rider.findViewById(R.id.bt_sure).performClick();
			idle(600);
			assertEquals(c[0] + " " + c[1], c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(rider.isFinishing());
		}

		assertTrue(DateUtil.StrParseStr("08:30", "今天").startsWith(LocalDate.now() + " 08:30:"));
		assertTrue(DateUtil.StrParseStr("08:30", "明天").startsWith(LocalDate.now().plusDays(1) + " 08:30:"));
		assertTrue(DateUtil.StrParseStr("23:50", "后天").startsWith(LocalDate.now().plusDays(2) + " 23:50:"));
		assertEquals("", DateUtil.StrParseStr("08:30", "大后天"));
	}

	/** Main opened with the device fix in 长沙 (or none), once its location and open-order answers are in. */
	private static MainActivity home(boolean fix) {
		backend();
		if (fix) {
			AMapLocationClient.setFix(28.2282, 112.9388, "长沙市", "湖南省长沙市岳麓区麓山南路1号");
		} else {
			AMapLocationClient.clearFix();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> (fix ? START : "请输入起始地").equals(text(main, R.id.tv_start)) && !pendingDialog());
		return main;
	}

	/** Home with an end in 常德 returned by the address picker and the line's prices shown. */
	private static MainActivity homeWithLine() {
		MainActivity main = home(true);
		main.findViewById(R.id.ll_end).performClick();
		Intent pick = assertStarted(main, AddresSselectionActivity.class);
		assertEquals("常德市", pick.getStringExtra("city"));
		Citybean end = new Citybean();
		end.setCity("常德市");
		end.setCityContext("武陵区人民路");
		end.setLat("29.0319");
		end.setLon("111.6985");
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("city", end));
		waitFor(() -> "¥550.00".equals(text(main, R.id.tv_6baochemoney)) && !pendingDialog());
		assertEquals("¥100.00", text(main, R.id.tv_pinchemoney));
		assertEquals("¥370.00", text(main, R.id.tv_4baochemoney));
		return main;
	}

	private static boolean pendingDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	/** Taps 确认 on home and returns the confirmation screen's intent. */
	private static Intent confirm(MainActivity main) {
		main.findViewById(R.id.bt_withdraw_deposit).performClick();
		idle(600);
		return assertStarted(main, OrderConfirmationActivity.class);
	}

	/** Taps the order button and returns the next screen once the server has answered. */
	private static Intent order(OrderConfirmationActivity screen, Class<?> next) {
		screen.findViewById(R.id.bt_sure_order).performClick();
		screen.findViewById(R.id.bt_sure_order).performClick(); // a double tap saves one order
		idle(600);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return assertStarted(screen, next);
	}

	private static void pickCount(MainActivity main, int people) {
		main.findViewById(R.id.ll_pnum).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) pop.findViewById(R.id.lv_num)).performItemClick(null, people - 1, people - 1);
	}

	private static void pickContact(CallCarActivity rider, Object contactId) {
		rider.findViewById(R.id.ll_lianxiren).performClick();
		Intent pick = shadowOf(rider).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(rider).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/" + (contactId instanceof Integer ? "contacts/" : "") + contactId)));
	}

	private static void type(CallCarActivity rider, String name, String number) {
		((TextView) rider.findViewById(R.id.edit_name)).setText(name);
		((TextView) rider.findViewById(R.id.edit_number)).setText(number);
	}

	/** A finger drag on a picker by dy pixels (negative: upwards, to later items). */
	private static void drag(View picker, float dy) {
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
	}

	private static Intent assertStarted(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The device's contacts: 李四 with one number, 王五 with two. */
	public static class Contacts extends ContentProvider {
		private static final String[][] PEOPLE = {{"1", "李四", "139 1234 5678"},
				{"2", "王五", "13811112222", "158 3333 4444"}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getPath().equals("/data/phones/3")) { // a picker that hands back one phone row
				MatrixCursor one = new MatrixCursor(new String[] {"display_name", "data1"});
				one.addRow(new Object[] {"赵六", "13655556666"});
				return one;
			}
			boolean phones = uri.getPath().startsWith("/data/phones");
			String id = phones ? selection.replaceAll("\\D", "") : uri.getLastPathSegment();
			MatrixCursor c = new MatrixCursor(phones ? new String[] {"contact_id", "data1"}
					: new String[] {"_id", "display_name"});
			for (String[] p : PEOPLE) {
				if (!phones && ("contacts".equals(id) || p[0].equals(id))) c.addRow(new Object[] {p[0], p[1]});
				for (int i = 2; phones && p[0].equals(id) && i < p.length; i++) c.addRow(new Object[] {p[0], p[i]});
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

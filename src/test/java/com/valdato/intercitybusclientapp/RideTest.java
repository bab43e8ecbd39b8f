/*
 * Robolectric tests of the ride flow: the waiting screen's map markers and driver tracking, push
 * messages handled by PushDemoReceiver, the unfinished-order popup when Main starts, and the
 * package-removed receiver. Each test logs a fresh phone number in, opens activities through
 * ActivityController and has the backend replacement move the order on (driver assigned, arrived,
 * finished, paid). The app then learns each new state from a push or from its start-up requests. A
 * push is a JSON payload holding content_type and msg_content, placed in the bundle the SDK
 * broadcast carries. The helpers read Robolectric shadows for started intents, notifications, the
 * latest popup and the map's markers.
 */
package com.valdato.intercitybusclientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.igexin.sdk.PushManager;
import com.valdato.intercitybusclientapp.bean.PushObject;
import com.valdato.intercitybusclientapp.evaluate.EvaluateActivity;
import com.valdato.intercitybusclientapp.lead.WaitCarActivity;
import com.valdato.intercitybusclientapp.receiver.AndroidRemoveReceiver;
import com.valdato.intercitybusclientapp.receiver.PushDemoReceiver;
import com.valdato.intercitybusclientapp.wxapi.PayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import busserver.Backend;

/** Waiting for the car, push messages, the unfinished order, the app removed. */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
	/**
	 * JUnit creates a new instance for each test method, so each test gets its own backend from
	 * TestSupport.
	 */
	private final Backend backend = TestSupport.backend();
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The "config" preferences are where the assertions read the client id, the trip flag, the
		// token and the stored amount.
		prefs = app.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The location fix matches each order's beginAreaSite, so the start marker and the
		// passenger's position agree.
		AMapLocationClient.setFix(28.228209, 112.938814, "长沙市", "长沙市岳麓区麓山南路");
		// The driver list is static and outlives a test. Clearing it makes the mDriverList.get(0)
		// checks prove that this test filled it.
		MainActivity.mDriverList = null;
	}

	@Test
	public void waitForTheCarThenCancel() throws Exception {
		JSONObject login = TestSupport.loggedIn("13970001401");
		ActivityController<MainActivity> main = openMain();
		main.pause();
		String orderId = addOrder(login);
		// The extras describe a booked order with no driver yet, order status "1", with sites
		// given as "longitude,latitude".
		Intent booked = new Intent(app, WaitCarActivity.class).putExtra("orderId", orderId)
				.putExtra("allmoney", "120.0").putExtra("isRight", true).putExtra("payStatus", "2")
				.putExtra("orderStatus", "1").putExtra("start", "长沙岳麓区").putExtra("end", "常德武陵区")
				.putExtra("time", "2030-01-01 10:00").putExtra("personNum", "1")
				.putExtra("startsite", "112.938814,28.228209").putExtra("endsite", "111.698497,29.031673");
		ActivityController<WaitCarActivity> c = Robolectric.buildActivity(WaitCarActivity.class, booked).setup();
		WaitCarActivity wait = c.get();
		assertEquals(View.VISIBLE, wait.findViewById(R.id.tv_title).getVisibility());
		assertEquals("长沙岳麓区", text(wait, R.id.tv_start));
		MapView map = wait.findViewById(R.id.main_map);
		// Markers are found by latitude and then checked by longitude, so the start and end
		// markers come from startsite and endsite.
		assertEquals(112.938814, marker(map, 28.228209).getPosition().longitude, 1e-6);
		assertEquals(111.698497, marker(map, 29.031673).getPosition().longitude, 1e-6);

		String carNum = backend.assignDriver(orderId);
		backend.setDriverPosition(carNum, 28.3, 112.95, 45f);
		// A type 3 push carries "carNum,orderId"; the driver's car then shows on the bottom panel
		// and the map.
		push("3", carNum + "," + orderId);
		assertTrue(notes().contains("下单成功"));
		TestSupport.waitFor(() -> carNum.equals(text(wait, R.id.tv_carNum)));
		assertEquals(View.VISIBLE, wait.findViewById(R.id.rl_bottom).getVisibility());
		assertEquals(View.GONE, wait.findViewById(R.id.tv_title).getVisibility());
		assertTrue(text(wait, R.id.tv_driverName).endsWith("师傅"));
		TestSupport.waitFor(() -> marker(map, 28.3) != null);
		assertEquals(112.95, marker(map, 28.3).getPosition().longitude, 1e-6);
		assertEquals(45f, marker(map, 28.3).getRotateAngle(), 1e-6);
		// Once the car is shown, no marker is left at the start latitude.
		assertNull(marker(map, 28.228209));
		// the service closes the connection: the screen connects again and follows the car
		backend.dropPositionConnections();
		backend.setDriverPosition(carNum, 28.4, 112.96, 90f);
		TestSupport.waitFor(() -> marker(map, 28.4) != null);

		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		c.pause(); // no compass in the background
		assertFalse(shadowOf(sensors).hasListener(wait));
		c.resume();
		assertTrue(shadowOf(sensors).hasListener(wait));

		// calls to the driver and the service start only once the call permission is granted
		for (boolean granted : new boolean[] {false, true}) {
			if (granted) {
				shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
			} else {
				shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
			}
			for (int phone : new int[] {R.id.iv_phone, R.id.Notescontact}) {
				wait.findViewById(phone).performClick();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
				List<String> started = new ArrayList<>();
				for (Intent i; (i = shadowOf(wait).getNextStartedActivity()) != null; ) started.add(i.getAction());
				assertEquals(granted, started.contains(Intent.ACTION_CALL));
			}
		}

		wait.findViewById(R.id.layouttop_text_city).performClick();
		assertEquals(View.VISIBLE, wait.findViewById(R.id.cancelorder).getVisibility());
		wait.findViewById(R.id.cancelorder).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// tv_cancel in the confirm dialog leads to the popup of reasons. Picking the first reason
		// cancels the order (status "7" on the server) and reorders Main to the front.
		confirm.findViewById(R.id.tv_cancel).performClick();
		TestSupport.waitFor(() -> popup() != null && popup().isShowing());
		ListView reasons = popup().getContentView().findViewById(R.id.lv_cancel);
		assertTrue(reasons.getAdapter().getCount() > 0);
		reasons.performItemClick(null, 0, 0);
		Intent home = started(wait, MainActivity.class);
		assertTrue(wait.isFinishing());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertEquals("7", backend.order(orderId).getString("orderStatus"));
		// Both controllers are destroyed so their listeners do not outlive the test.
		c.destroy();
		main.destroy();
	}

	@Test
	public void pushMessagesOfEachType() throws Exception {
		JSONObject login = TestSupport.loggedIn("13970001501");
		// The welcome screen runs once before Main, and is destroyed at once.
		Robolectric.buildActivity(WecomeActivity.class).setup().destroy();
		ActivityController<MainActivity> main = openMain();
		MainActivity home = main.get();
		assertEquals(login.getString("uuid"), PushManager.getInstance().getAlias());
		Bundle cid = new Bundle();
		// Action 10002 delivers the push client id, which the receiver keeps in the preferences.
		cid.putInt("action", 10002);
		cid.putString("clientid", "cid-1501");
		receive(cid);
		assertEquals("cid-1501", prefs.getString("clientid", ""));

		// 3: order taken -> driver and order asked -> waiting screen with the driver
		String orderId = addOrder(login);
		String carNum = backend.assignDriver(orderId);
		push("3", carNum + "," + orderId);
		assertTrue(notes().contains("下单成功"));
		Intent toWait = started(home, WaitCarActivity.class);
		assertEquals(orderId, toWait.getStringExtra("orderId"));
		// With a driver assigned, the waiting screen receives order status "2" and the driver list
		// is filled.
		assertEquals("2", toWait.getStringExtra("orderStatus"));
		assertEquals(carNum, MainActivity.mDriverList.get(0).carNum);
		ActivityController<WaitCarActivity> wait = Robolectric.buildActivity(WaitCarActivity.class, toWait).setup();
		main.pause();

		// 7: driver arrived -> open screens closed, waiting screen as trip under way
		push("7", orderId);
		assertTrue(notes().contains("司机到达"));
		assertTrue(wait.get().isFinishing());
		Intent trip = started(home, WaitCarActivity.class);
		assertEquals("行程中", trip.getStringExtra("title"));
		wait.destroy();
		ActivityController<WaitCarActivity> onTrip = Robolectric.buildActivity(WaitCarActivity.class, trip).setup();
		// The "walking" preference set to "have" marks the trip. The cancel button is hidden for
		// that trip.
		TestSupport.waitFor(() -> "have".equals(prefs.getString("walking", "")));
		assertEquals(View.GONE, onTrip.get().findViewById(R.id.cancelorder).getVisibility());
		// during the trip the car is drawn where the passenger's phone now is
		AMapLocationClient.setFix(28.5, 112.6, "长沙市", "长沙市望城区");
		TestSupport.waitFor(() -> marker(onTrip.get().findViewById(R.id.main_map), 28.5) != null);
		assertEquals(112.6, marker(onTrip.get().findViewById(R.id.main_map), 28.5).getPosition().longitude, 1e-6);

		// 8: arrived; ",2" -> pay with the stored amount, ",1" -> rate
		prefs.edit().putString("AllMoney", "120.0").commit();
		push("8", orderId + ",2");
		assertTrue(notes().contains("到达目的地"));
		// Arrival clears the trip flag to an empty string; the "x" default tells a cleared value
		// apart from a missing one.
		assertEquals("", prefs.getString("walking", "x"));
		Intent pay = started(home, PayEntryActivity.class);
		assertEquals("120.0", pay.getStringExtra("allmoney"));
		assertEquals("finish", pay.getStringExtra("Finish"));
		push("8", orderId + ",1");
		assertEquals(orderId, started(home, EvaluateActivity.class).getStringExtra("orderId"));

		// 9: cancelled -> open screens closed
		push("9", "司机");
		assertTrue(notes().contains("司机取消订单"));
		assertTrue(onTrip.get().isFinishing());

		// 5: logged in elsewhere -> session cleared, alias unbound, login shown
		push("5", "logout");
		assertTrue(notes().contains("下线通知"));
		started(home, LoginActivity.class);
		assertTrue(home.isFinishing());
		assertEquals("", prefs.getString("token", "x"));
		assertNull(PushManager.getInstance().getAlias());
		onTrip.destroy();
		main.destroy();
	}

	@Test
	public void pushBranches() throws Exception {
		JSONObject login = TestSupport.loggedIn("13970001502");
		ActivityController<MainActivity> main = openMain();
		// Earlier starts are drained so that the null check below sees only what the bad payload
		// caused.
		drain(main.get());
		int before = notes().size();
		// A payload with a type but no msg_content must add no notification and start nothing.
		payload("{\"content_type\":\"3\"}");
		assertEquals(before, notes().size());
		assertNull(shadowOf(main.get()).getNextStartedActivity());

		String orderId = addOrder(login);

		// the driver-arrived event reaching Main while it shows opens the waiting screen for that order
		EventBus.getDefault().post(new PushObject(orderId + ",2", "7"));
		assertEquals(orderId, started(main.get(), WaitCarActivity.class).getStringExtra("orderId"));
		main.destroy();
	}

	@Test
	public void unfinishedOrderOpensItsScreen() throws Exception {
		JSONObject login = TestSupport.loggedIn("13970001601");
		String orderId = addOrder(login);
		String carNum = backend.assignDriver(orderId);
		// Without the popup's confirm nothing would start. The intent gives the order, status "2"
		// and, through mDriverList, the assigned car.
		Intent next = confirmUnfinished(WaitCarActivity.class);
		assertEquals(orderId, next.getStringExtra("orderId"));
		assertEquals("2", next.getStringExtra("orderStatus"));
		assertEquals(carNum, MainActivity.mDriverList.get(0).carNum);
	}

	@Test
	public void unfinishedOrderRoutesByStatus() throws Exception {
		JSONObject login = TestSupport.loggedIn("13970001602");
		String orderId = addOrder(login);
		// The same order is reopened at each stage: no driver opens the waiting screen, arrived
		// opens it as a trip, finished opens pay, and paid opens rating.
		Intent waiting = confirmUnfinished(WaitCarActivity.class);
		assertEquals("1", waiting.getStringExtra("orderStatus"));
		assertEquals("112.938814,28.228209", waiting.getStringExtra("startsite"));
		backend.assignDriver(orderId);
		backend.driverArrived(orderId);
		assertEquals("行程中", confirmUnfinished(WaitCarActivity.class).getStringExtra("title"));
		backend.finishTrip(orderId);
		assertEquals(orderId, confirmUnfinished(PayEntryActivity.class).getStringExtra("orderId"));
		backend.markPaid(orderId);
		assertEquals(orderId, confirmUnfinished(EvaluateActivity.class).getStringExtra("orderId"));
	}

	@Test
	public void appRemovedUnbindsAlias() throws Exception {
		JSONObject login = TestSupport.loggedIn("13970002201");
		ActivityController<MainActivity> main = openMain();
		assertEquals(login.getString("uuid"), PushManager.getInstance().getAlias());
		// Removing another package keeps the alias bound; only the app's own package name unbinds
		// it.
		new AndroidRemoveReceiver().onReceive(app,
				new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
		assertEquals(login.getString("uuid"), PushManager.getInstance().getAlias());
		new AndroidRemoveReceiver().onReceive(app,
				new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + app.getPackageName())));
		assertNull(PushManager.getInstance().getAlias());
		main.destroy();
	}

	private ActivityController<MainActivity> openMain() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Waits until the start-up dialog has closed, so tests begin on a settled Main.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	/** Main started with an unfinished order on the server: the popup, then 确定. */
	private Intent confirmUnfinished(Class<? extends Activity> screen) {
		// Each call builds a new Main, so its start-up request sees the order's current server
		// state. It is destroyed after the wanted start is found.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitFor(() -> popup() != null && popup().isShowing());
		popup().getContentView().findViewById(R.id.tv_sure).performClick();
		Intent next = started(main.get(), screen);
		main.destroy();
		return next;
	}

	private String addOrder(JSONObject login) throws Exception {
		// The start and end sites match the fix set in setUp and the waiting test's extras. The
		// phone and name come from the login record.
		JSONObject f = new JSONObject().put("beginCity", "177").put("beginArea", "岳麓区")
				.put("beginAreaSite", "112.938814,28.228209").put("endCity", "182").put("endArea", "武陵区")
				.put("endAreaSite", "111.698497,29.031673").put("peopleNum", "1").put("travelType", "2")
				.put("cost", "120").put("cityFee", "0.00").put("orderTotal", "120.0")
				.put("phone", login.optString("loginName")).put("userName", login.optString("userName"))
				.put("fromTime", "2030-01-01 10:00").put("beforePayType", "2").put("seat", "4");
		return backend.addOrder(login.getString("uuid"), f);
	}

	private void push(String type, String content) throws Exception {
		// The JSON keys are the ones the receiver reads; a payload can also be sent raw through
		// payload().
		payload(new JSONObject().put("content_type", type).put("msg_content", content).toString());
	}

	private void payload(String json) {
		Bundle b = new Bundle();
		// Action 10001 marks a message payload, given as UTF-8 bytes with fixed task and message
		// ids.
		b.putInt("action", 10001);
		b.putByteArray("payload", json.getBytes(StandardCharsets.UTF_8));
		b.putString("taskid", "task");
		b.putString("messageid", "msg");
		receive(b);
	}

	/** The SDK's broadcast, handled by a new receiver as the system does (Robolectric keeps one instance). */
	private void receive(Bundle extras) {
		// A new receiver is used for every message, with the SDK's broadcast action and the given
		// extras.
		new PushDemoReceiver().onReceive(app, new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtras(extras));
		TestSupport.waitFor(() -> true);
	}

	private List<String> notes() {
		List<String> texts = new ArrayList<>();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// String.valueOf turns a missing text into "null", so the contains checks never fail
			// on an absent text.
			texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return texts;
	}

	/** Waits until the activity has started the screen, skipping others it started. */
	private static Intent started(Activity from, Class<? extends Activity> screen) {
		// A one-item array holds the result because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		TestSupport.waitFor(() -> {
			// Every started intent is consumed until one names the wanted class, so other starts
			// before it are lost. Intents without a component, such as ACTION_CALL, are skipped.
			for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static void drain(Activity a) {
		// The empty loop body is enough: each call takes one intent off the queue.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	private PopupWindow popup() {
		// This is the most recent popup across the application, not tied to any one activity.
		return shadowOf(app).getLatestPopupWindow();
	}

	private static Marker marker(MapView map, double lat) {
		for (Marker m : map.getMap().getMapScreenMarkers()) {
			// Only latitude is matched, to within 1e-6. A null return lets callers assert that a
			// marker is present or gone.
			if (Math.abs(m.getPosition().latitude - lat) < 1e-6) return m;
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

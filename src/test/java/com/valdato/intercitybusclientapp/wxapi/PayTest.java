/*
 * Tests the pay screen and the WeChat callback screen. Before each test, the user is logged in,
 * one order is added and any saved payStatus is removed. pay() opens PayEntryActivity with the
 * given extras, taps pay and returns the intent that starts WXPayEntryActivity. Without errCode,
 * the callback counts as not paid: it closes, frees the pay button and starts nothing. With
 * errCode 0 it stores payStatus "1" and starts the next screen, which depends on isRight, Finish
 * and Status.
 */
package com.valdato.intercitybusclientapp.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.TestSupport;
import com.valdato.intercitybusclientapp.evaluate.EvaluateActivity;
import com.valdato.intercitybusclientapp.lead.WaitCarActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pay screen, WeChat's answer and the screen after a payment. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private String orderId;
	/**
	 * The same "config" preferences that TestSupport.loggedIn writes the session to.
	 */
	private SharedPreferences config;

	@Before
	public void order() throws Exception {
		JSONObject login = TestSupport.loggedIn("13800000613");
		orderId = TestSupport.backend().addOrder(login.getString("uuid"), new JSONObject()
				.put("beginCity", "177").put("beginAreaSite", "五一广场").put("endCity", "182")
				.put("endAreaSite", "武陵阁").put("peopleNum", "1").put("travelType", "1").put("cost", "177")
				.put("phone", "13800000613").put("fromTime", "2030-01-01 09:00").put("orderTotal", "177"));
		config = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
		// With payStatus removed, reading it with a default of "" shows whether a callback has
		// stored a payment.
		config.edit().remove("payStatus").commit();
	}

	/** Opens the pay screen with the caller's extras, taps pay and returns WeChat's answer. */
	private Intent pay(PayEntryActivity[] screen, boolean isRight, String finish, String status) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayEntryActivity.class)
				.putExtra("orderId", orderId).putExtra("allmoney", "177").putExtra("isRight", isRight)
				.putExtra("start", "长沙市").putExtra("end", "常德市").putExtra("time", "2030-01-01 09:00")
				.putExtra("personNum", "1").putExtra("startsite", "五一广场").putExtra("endsite", "武陵阁")
				.putExtra("Finish", finish).putExtra("Status", status);
		screen[0] = Robolectric.buildActivity(PayEntryActivity.class, intent).setup().get();
		screen[0].findViewById(R.id.bt_sure_pay).performClick();
		// The started screen is the WeChat callback screen, which the test then builds itself.
		return shadowOf(screen[0]).getNextStartedActivity();
	}

	@Test
	public void unpaidAnswerClosesCallbackAndFreesPayButton() {
		PayEntryActivity[] screen = new PayEntryActivity[1];
		Intent answer = pay(screen, false, null, null);
		assertEquals("177", ((TextView) screen[0].findViewById(R.id.tv_allmoney)).getText().toString());
		assertEquals("长沙市", ((TextView) screen[0].findViewById(R.id.tv_start)).getText().toString());
		Button button = screen[0].findViewById(R.id.bt_sure_pay);
		// The pay button stays disabled while the screen waits for the answer.
		assertFalse(button.isEnabled());
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());

		WXPayEntryActivity callback = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		assertTrue(callback.isFinishing());
		// An answer that is not a payment enables the button again on the still-open pay screen.
		assertTrue(button.isEnabled());
		assertNull(shadowOf(callback).getNextStartedActivity());
		assertEquals("", config.getString("payStatus", ""));
	}

	@Test
	public void paidAnswerOpensNextScreenBySource() {
		// isRight, Finish, Status -> next screen, the orderStatus it gets
		Object[][] cases = {
				{false, null, null, WaitCarActivity.class, "1"},        // carpool just ordered
				{true, null, null, WaitCarActivity.class, "2"},         // go-to-pay while waiting
				{true, null, "行程中", WaitCarActivity.class, "3"},      // go-to-pay during the trip
				{false, "finish", null, EvaluateActivity.class, "1"},   // push 8: arrived, to pay
				{false, "fortrips", null, EvaluateActivity.class, "1"}, // from my trips
		};
		// Each case starts with payStatus removed, because every paid case writes "1".
		for (Object[] c : cases) {
			config.edit().remove("payStatus").commit();
			Intent answer = pay(new PayEntryActivity[1], (Boolean) c[0], (String) c[1], (String) c[2]);
			// Only the test plays WeChat saying "paid".
			answer.putExtra("errCode", 0);
			WXPayEntryActivity callback = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();

			Intent next = shadowOf(callback).getNextStartedActivity();
			assertEquals(((Class<?>) c[3]).getName(), next.getComponent().getClassName());
			// orderStatus follows the case: "2" or "3" when paying from the waiting screen,
			// otherwise "1".
			assertEquals(c[4], next.getStringExtra("orderStatus"));
			assertEquals("1", next.getStringExtra("payStatus"));
			assertEquals(orderId, next.getStringExtra("orderId"));
			assertTrue(callback.isFinishing());
			assertEquals("1", config.getString("payStatus", ""));
		}
	}
}

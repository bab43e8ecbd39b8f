/*
 * Tests the home screen's start and end addresses, using the AMapLocationClient from the stubs to
 * supply the device fix. home() logs in, sets the fix and waits until the end row is enabled.
 * open(), pick() and city() tap through AddresSselectionActivity and CityListActivity, each built
 * separately. Their results are handed back by hand with receiveResult. The fix is held in a
 * static field, so it is cleared after each test.
 */
package com.valdato.intercitybusclientapp.lead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.valdato.intercitybusclientapp.MainActivity;
import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.TestSupport;
import com.valdato.intercitybusclientapp.util.PositionEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Picking start/end addresses from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	@After
	public void noFix() {
		// Without this, the static fix would still be there for the next test and reach its
		// clients.
		AMapLocationClient.clearFix();
	}

	private static MainActivity home(String city, String address, double lat, double lon) {
		TestSupport.loggedIn("13700000071");
		// The fix is set before the screen is built, so the client's startLocation reports it on
		// the main looper during setup.
		AMapLocationClient.setFix(lat, lon, city, address);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The end row is enabled only after the location has been handled, so waiting for it also
		// ensures the start address is shown.
		TestSupport.waitFor(() -> main.findViewById(R.id.ll_end).isEnabled());
		return main;
	}

	/** Opens the picker from a home row as the user taps it. */
	private static AddresSselectionActivity open(Activity from, int row) {
		from.findViewById(row).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(AddresSselectionActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AddresSselectionActivity.class, intent).setup().get();
	}

	private static ListView list(Activity picker) {
		return (ListView) picker.findViewById(R.id.cityselect_lvcountry);
	}

	private static int indexOf(ListView list, String address) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The rows are PositionEntity objects matched on their address field; -1 means the
			// place is not listed.
			if (address.equals(((PositionEntity) list.getAdapter().getItem(i)).address)) return i;
		}
		return -1;
	}

	/** Types the keyword, taps the place found and hands the picker's answer back to the home screen. */
	private static void pick(Activity main, AddresSselectionActivity picker, String keyword, String place) {
		((EditText) picker.findViewById(R.id.cityselection_view)).setText(keyword);
		// Search results arrive from other threads, so the test waits until the place appears.
		TestSupport.waitFor(() -> indexOf(list(picker), place) >= 0);
		int i = indexOf(list(picker), place);
		list(picker).performItemClick(null, i, i);
		assertTrue(picker.isFinishing());
		ShadowActivity p = shadowOf(picker);
		// Separately built activities do not pass results to each other. receiveResult looks up
		// the request code from the intent main started (the picker's own intent) and calls main's
		// onActivityResult.
		shadowOf(main).receiveResult(picker.getIntent(), p.getResultCode(), p.getResultIntent());
	}

	/** Changes the picker's city through the city list (0 长沙市, 1 常德市). */
	private static void city(AddresSselectionActivity picker, int index) {
		picker.findViewById(R.id.cityselection_dq).performClick();
		Intent toCities = shadowOf(picker).getNextStartedActivity();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, toCities).setup().get();
		((ListView) cities.findViewById(R.id.lv_city)).performItemClick(null, index, index);
		// The city list's result goes back to the picker in the same way, keyed by the intent the
		// picker started.
		shadowOf(picker).receiveResult(toCities, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void pickEndAddressShowsPricesAndIsListedNextTime() {
		MainActivity main = home("长沙市", "长沙市芙蓉区车站中路", 28.19466, 113.01329);
		// The start row shows the city, two spaces, then the address with the city removed:
		// "长沙市芙蓉区车站中路" becomes "长沙市  芙蓉区车站中路".
		assertEquals("长沙市  芙蓉区车站中路", text(main, R.id.tv_start));

		AddresSselectionActivity picker = open(main, R.id.ll_end);
		// The end picker opens on 常德市 rather than on the start city 长沙市.
		assertEquals("常德市", text(picker, R.id.cityselection_dq));
		pick(main, picker, "火车站", "常德火车站");
		assertEquals("常德市  常德火车站", text(main, R.id.tv_end));
		// Prices appear only once a line between the two cities is found, and that answer comes
		// later.
		TestSupport.waitFor(() -> main.findViewById(R.id.tv_pinchemoney).getVisibility() == View.VISIBLE
				&& text(main, R.id.tv_pinchemoney).length() > 0);

		// next time the picked address is listed for that city; the city list switches the city
		AddresSselectionActivity again = open(main, R.id.ll_end);
		// When the picker is opened again, it lists the place picked before without any typing.
		assertTrue(indexOf(list(again), "常德火车站") >= 0);
		city(again, 0);
		assertEquals("长沙市", text(again, R.id.cityselection_dq));
		// The saved place belongs to 常德市, so switching the picker to 长沙市 leaves it out.
		assertEquals(-1, indexOf(list(again), "常德火车站"));
	}

	@Test
	public void sameCityRefusedAndNoLineHidesPrices() {
		MainActivity main = home("长沙市", "长沙市芙蓉区车站中路", 28.19466, 113.01329);
		AddresSselectionActivity picker = open(main, R.id.ll_end);
		city(picker, 0);
		pick(main, picker, "五一", "五一广场");
		assertEquals("暂不提供同城服务", ShadowToast.getTextOfLatestToast());
		// The refused end address is not shown on the home screen.
		assertEquals("", text(main, R.id.tv_end));

		// a start in a city the lines don't serve: no line, prices hidden
		MainActivity far = home("岳阳市", "岳阳市岳阳楼区五里牌", 29.3570, 113.1290);
		AddresSselectionActivity farPicker = open(far, R.id.ll_end);
		// With a start in 岳阳市, the picker has no default end city.
		assertEquals("", text(farPicker, R.id.cityselection_dq));
		city(farPicker, 1);
		pick(far, farPicker, "柳叶", "柳叶湖");
		assertEquals("常德市  柳叶湖", text(far, R.id.tv_end));
		TestSupport.waitFor(() -> "该线路暂未开通".equals(ShadowToast.getTextOfLatestToast()));
		// The end address is accepted, but with no line the price view stays hidden.
		assertEquals(View.GONE, far.findViewById(R.id.tv_pinchemoney).getVisibility());
	}
}

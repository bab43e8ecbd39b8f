/*
 * Drives the trip list, the trip detail and the rating screen under Robolectric against the
 * Backend. Each test logs a new phone in, adds orders for it through orders(), moves them through
 * their states with the server calls and finished(), then opens MyTripsActivity and waits for its
 * rows. Rows are tapped and the test checks which screen starts, the extras it gets and what the
 * server recorded. The network is turned off by setting the shadow ConnectivityManager's active
 * network to null, and later restored with the saved NetworkInfo.
 */
package com.valdato.intercitybusclientapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.valdato.intercitybusclientapp.MainActivity;
import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.TestSupport;
import com.valdato.intercitybusclientapp.bean.TripsBean;
import com.valdato.intercitybusclientapp.evaluate.EvaluateActivity;
import com.valdato.intercitybusclientapp.lead.WaitCarActivity;
import com.valdato.intercitybusclientapp.util.StarLinearLayout;
import com.valdato.intercitybusclientapp.view.CustomListView;
import com.valdato.intercitybusclientapp.wxapi.PayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import busserver.Backend;

/** My trips, the trip detail and rating a trip. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {
	/**
	 * The backend that the app reads from; addOrder, assignDriver, finishTrip and markPaid change
	 * the orders it then returns.
	 */
	private final Backend server = TestSupport.backend();
	/**
	 * The uuid of the user that orders() last logged in; the orders it adds belong to that user.
	 */
	private String user;

	/**
	 * Logs the phone in, creating the account if needed, so the app reads this user's orders, then
	 * adds count identical orders. It returns their ids oldest first; a count of 0 only switches
	 * the logged-in user.
	 */
	private List<String> orders(String phone, int count) throws Exception {
		user = TestSupport.loggedIn(phone).getString("uuid");
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Only the minute of fromTime differs: i = 3 gives "09:03", and i = 13 gives "09:03"
			// again because of i % 10.
			ids.add(server.addOrder(user, new JSONObject().put("beginCity", "177").put("beginArea", "岳麓区")
					.put("beginAreaSite", "五一广场").put("endCity", "182").put("endArea", "武陵区")
					.put("endAreaSite", "武陵阁").put("peopleNum", "2").put("travelType", "1").put("cost", "90")
					.put("cityFee", "10").put("orderTotal", "190").put("fromTime", "2030-01-01 09:0" + i % 10)));
		}
		return ids;
	}

	/** A trip driven, finished and paid (orderStatus 4), rated on the server when score > 0. */
	private String finished(String id, int score, String tagId, String comment) throws Exception {
		// Takes the order through a driver, the end of the trip and payment, the state in which
		// the list offers rating or the detail.
		server.assignDriver(id);
		server.finishTrip(id);
		server.markPaid(id);
		if (score > 0) {
			// scoreId is the star count and tagId is sent as given, so it may be "8,9" or "". The
			// comment is URL-encoded because it carries Chinese text and the ";" and "|"
			// separators.
			post("/mobile/score/saveScore", "ordersId=" + id + "&scoreId=" + score + "&tagId=" + tagId + "&comment="
					+ URLEncoder.encode(comment, StandardCharsets.UTF_8));
		}
		return id;
	}

	private static void post(String path, String form) throws Exception {
		// Sends the form as a POST body to the given path of the app's API host.
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.example" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// Reading the answer completes the request. The test then fails, with the raw answer as
		// its message, unless the JSON field "result" is true.
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(answer, new JSONObject(answer).getBoolean("result"));
	}

	/**
	 * Builds the list screen and waits until it holds rows + 1 items. The extra item is the
	 * refresh header at position 0, so 10 trips give a count of 11.
	 */
	private static MyTripsActivity trips(int rows) {
		MyTripsActivity a = Robolectric.buildActivity(MyTripsActivity.class).setup().get();
		CustomListView lv = a.findViewById(R.id.lv_xingcheng);
		TestSupport.waitFor(() -> lv.getCount() == rows + 1);
		return a;
	}

	/** Pulls the list down and lets go. */
	private static void pull(CustomListView lv) {
		// The move and up events carry the same down time t. Dragging from y 10 to y 400 is the
		// pull that starts a refresh.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/** Taps list row `row` (1 = first trip, below the refresh header); returns the screen it starts. */
	private static Intent tapRow(Activity a, int row) {
		CustomListView lv = a.findViewById(R.id.lv_xingcheng);
		// The position counts the header, so row 1 is the first trip. No view is passed, so only
		// the list's click listener sees the tap.
		lv.performItemClick(null, row, lv.getItemIdAtPosition(row));
		// Null when the tap started no screen, as for a cancelled trip.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Intent intent, Class<T> kind) {
		// Fails unless the intent targets the expected screen. It then runs that screen through
		// setup with the same intent, as the system would.
		assertEquals(kind.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(kind, intent).setup().get();
	}

	private static List<String> tags(Activity a) {
		// Builds a fresh view for each tag from the grid's adapter and reads its tv_tag text.
		GridView gv = a.findViewById(R.id.gv_evaluate);
		List<String> tags = new ArrayList<>();
		// The adapter is checked inside the loop condition, so a grid with no adapter yet gives an
		// empty list and no exception.
		for (int i = 0; gv.getAdapter() != null && i < gv.getAdapter().getCount(); i++) {
			tags.add(((TextView) gv.getAdapter().getView(i, null, gv).findViewById(R.id.tv_tag)).getText().toString());
		}
		return tags;
	}

	@Test
	public void tripsPagesRefreshAndOpenRow() throws Exception {
		// Twenty orders fill two pages of ten. Only the newest one is rated, so it is the row that
		// opens the detail.
		List<String> ids = orders("13800000817", 20);
		finished(ids.get(19), 5, "10", "非常满意");
		MyTripsActivity a = trips(10);
		CustomListView lv = a.findViewById(R.id.lv_xingcheng);
		TextView more = a.findViewById(R.id.tv_moredata);
		assertEquals("查看更多", more.getText().toString());
		more.performClick();
		TestSupport.waitFor(() -> lv.getCount() == 21);
		// Newest trips come first, so position 20 (the last trip on page two) is ids[0], the
		// oldest order.
		assertEquals(ids.get(0), ((TripsBean) lv.getItemAtPosition(20)).uuid);
		more.performClick(); // the last page is shown: nothing more to ask for
		assertEquals("没有更多的数据", ShadowToast.getTextOfLatestToast());
		assertFalse(more.isEnabled());

		pull(lv);
		assertEquals(1, lv.getCount()); // the list knows at once that the old rows are gone
		// A refresh loads only the first page again: 10 rows plus the header.
		TestSupport.waitFor(() -> lv.getCount() == 11);
		assertTrue(more.isEnabled());
		// The current NetworkInfo is kept so it can be put back after the offline steps.
		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		more.performClick(); // no network: the footer comes back, and the next tap asks for the same page
		assertEquals(View.VISIBLE, more.getVisibility());
		shadowOf(cm).setActiveNetworkInfo(net);
		more.performClick();
		// The count reaches 21 again, which shows the offline tap did not move the list past page
		// two.
		TestSupport.waitFor(() -> lv.getCount() == 21);

		Intent detail = tapRow(a, 1); // newest first: the rated trip
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ids.get(19), detail.getStringExtra("orderId"));
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(lv); // no network: the header does not keep spinning
		// Position 0 of the HeaderViewListAdapter is the refresh header, a TextView whose text is
		// empty once the refresh is dropped.
		assertEquals("", ((TextView) ((HeaderViewListAdapter) lv.getAdapter()).getView(0, null, lv)).getText());
		shadowOf(cm).setActiveNetworkInfo(net);

		// A second phone with no orders replaces the saved session, so the next list screen gets
		// no rows.
		orders("13800000818", 0);
		MyTripsActivity empty = Robolectric.buildActivity(MyTripsActivity.class).setup().get();
		// With no trips the screen shows the tv_smile message instead of the list area.
		TestSupport.waitFor(() -> empty.findViewById(R.id.tv_smile).getVisibility() == View.VISIBLE);
		assertEquals("您暂时还没有行程信息哦~", text(empty, R.id.tv_smile));
		assertEquals(View.GONE, empty.findViewById(R.id.relative_gone).getVisibility());
	}

	@Test
	public void detailOfRatedTrip() throws Exception {
		// The comment text holds tag names before "|", split by ";", and the free text after it.
		// Here it gives two tags and the idea "很准时".
		String id = finished(orders("13800000819", 1).get(0), 4, "8,9", "服务热情;车内整洁|很准时");
		// The server's order supplies the driver and car fields that the detail is checked
		// against.
		JSONObject o = server.order(id);
		MyTripsActivity list = trips(1);
		OrderDetailActivity d = open(tapRow(list, 1), OrderDetailActivity.class);
		// A total of "190" shows that the detail's answer has arrived and been displayed.
		TestSupport.waitFor(() -> text(d, R.id.tv_allmoney).equals("190"));
		// The driver is shown as the first character of empName followed by "师傅".
		assertEquals(o.getString("empName").substring(0, 1) + "师傅", text(d, R.id.tv_drivername));
		assertEquals("▪ " + o.getString("carNum"), text(d, R.id.tv_carNum));
		assertEquals(o.getString("carColour") + "▪" + o.getString("carType"), text(d, R.id.tv_carBrand));
		StarLinearLayout stars = d.findViewById(R.id.starsLayout);
		stars.getChildAt(4).performClick(); // read-only here
		assertEquals(4, (int) stars.getStarNum());
		assertEquals(List.of("服务热情", "车内整洁"), tags(d));
		assertEquals("很准时", text(d, R.id.tv_idea));

		// The fare breakdown shows "x2" because the order was made with peopleNum "2".
		d.findViewById(R.id.ll_detailcharge).performClick();
		DetailsChargesActivity fare = open(shadowOf(d).getNextStartedActivity(), DetailsChargesActivity.class);
		assertEquals("190", text(fare, R.id.tv_allmoney));
		assertEquals("x2", text(fare, R.id.tv_position));
		d.findViewById(R.id.layouttop_img_lef).performClick(); // back to the list
		assertTrue(d.isFinishing());
		// Going back closes only the detail; the trip list underneath stays open.
		assertFalse(list.isFinishing());
	}

	@Test
	public void rateTrip() throws Exception {
		// A score of 0 leaves the paid trip unrated, so row 1 opens the rating screen instead of
		// the detail.
		String id = finished(orders("13800000820", 1).get(0), 0, null, null);
		MyTripsActivity list = trips(1);
		EvaluateActivity e = open(tapRow(list, 1), EvaluateActivity.class);
		TestSupport.waitFor(() -> tags(e).size() == 3 && !text(e, R.id.tv_driver).isEmpty());
		// Before a star is chosen, the screen lists these three tags.
		assertEquals(List.of("态度恶劣", "车内脏乱", "绕路"), tags(e));
		((StarLinearLayout) e.findViewById(R.id.starsLayout)).getChildAt(4).performClick();
		// Choosing the fifth star reloads the tags, so the test waits until the first tag changes.
		TestSupport.waitFor(() -> tags(e).get(0).equals("非常满意"));
		GridView gv = e.findViewById(R.id.gv_evaluate);
		// Tags 0 and 2 are tapped, then 2 again, which unselects it. Only tag 0 remains, stored as
		// tagId "10" and put in front of the comment.
		for (int tap : new int[] {0, 2, 2}) gv.performItemClick(null, tap, tap);
		((TextView) e.findViewById(R.id.edit_idea)).setText("很好");
		e.findViewById(R.id.bt_post_evaluate).performClick();
		// Advances the main looper's clock by 600 ms so that work the submit tap posted with a
		// delay runs; a plain idle would leave it waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// orderStatus "6" on the server shows that the rating was saved.
		TestSupport.waitFor(() -> server.order(id).optString("orderStatus").equals("6"));
		JSONObject o = server.order(id);
		assertEquals("5", o.getString("scoreId"));
		assertEquals("10", o.getString("tagId"));
		assertEquals("非常满意|很好", o.getString("comment"));

		// The detail screen is started after the save, so peek waits for it without taking the
		// intent that open() needs next.
		TestSupport.waitFor(() -> shadowOf(e).peekNextStartedActivity() != null);
		OrderDetailActivity d = open(shadowOf(e).getNextStartedActivity(), OrderDetailActivity.class);
		TestSupport.waitFor(() -> tags(d).equals(List.of("非常满意")));
		assertEquals(5, (int) ((StarLinearLayout) d.findViewById(R.id.starsLayout)).getStarNum());
		assertEquals("很好", text(d, R.id.tv_idea));
		d.findViewById(R.id.layouttop_img_lef).performClick(); // back goes home, closing the trip screens
		assertEquals(MainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertTrue(d.isFinishing() && e.isFinishing() && list.isFinishing());
	}

	@Test
	public void rateWhenTheTagsDidNotLoad() throws Exception {
		String id = finished(orders("13800000823", 1).get(0), 0, null, null);
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The network is off only while the rating screen is set up, so its first tag request does
		// not get through. Posting afterwards must still work without any tags.
		shadowOf(cm).setActiveNetworkInfo(null);
		EvaluateActivity e = Robolectric.buildActivity(EvaluateActivity.class,
				new Intent().putExtra("orderId", id)).setup().get();
		shadowOf(cm).setActiveNetworkInfo(net);
		((StarLinearLayout) e.findViewById(R.id.starsLayout)).getChildAt(3).performClick();
		// Runs the work posted by the star tap before the submit button is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		e.findViewById(R.id.bt_post_evaluate).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		TestSupport.waitFor(() -> server.order(id).optString("orderStatus").equals("6"));
		// The fourth star (child index 3) is stored as score "4".
		assertEquals("4", server.order(id).getString("scoreId"));
	}

	@Test
	public void rowsRouteByPayAndOrderStatus() throws Exception {
		// ids[0] stays waiting. ids[1] gets a driver. ids[2] has its driver arrive and is paid.
		// ids[3] is finished and paid. ids[4] is finished but unpaid. ids[5] is cancelled through
		// the API.
		List<String> ids = orders("13800000821", 6);
		server.assignDriver(ids.get(1));
		server.assignDriver(ids.get(2));
		server.driverArrived(ids.get(2));
		server.markPaid(ids.get(2));
		finished(ids.get(3), 0, null, null);
		server.assignDriver(ids.get(4));
		server.finishTrip(ids.get(4));
		post("/mobile/orders/deleteOrders", "ordersId=" + ids.get(5));
		MyTripsActivity a = trips(6);
		TextView more = a.findViewById(R.id.tv_moredata); // a short page is the last one
		assertEquals("没有更多的记录", more.getText().toString());
		assertFalse(more.isEnabled());
		// row i+1 holds ids[5-i]: cancelled, unpaid to rate, paid to rate, on the way, driver assigned, waiting
		Class<?>[] screens = {null, PayEntryActivity.class, EvaluateActivity.class, WaitCarActivity.class,
				WaitCarActivity.class, WaitCarActivity.class};
		for (int i = 0; i < 6; i++) {
			Intent next = tapRow(a, i + 1);
			if (screens[i] == null) {
				// A cancelled row starts no screen and only shows a toast.
				assertNull(next);
				assertEquals("此单已取消", ShadowToast.getTextOfLatestToast());
				continue;
			}
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(ids.get(5 - i), next.getStringExtra("orderId"));
			// Only the trip whose driver has arrived (row 4, ids[2]) passes the "行程中" title to
			// WaitCarActivity.
			assertEquals(i == 3 ? "行程中" : null, next.getStringExtra("title"));
		}
		// The unpaid row also tells the pay screen it came from the trip list, which after payment
		// leads to the rating screen.
		assertEquals("fortrips", tapRow(a, 2).getStringExtra("Finish"));
		tapRow(a, 5);
		// Tapping the row with an assigned driver (ids[1]) fills the static
		// MainActivity.mDriverList, whose first entry carries the server's driver name.
		assertEquals(server.order(ids.get(1)).getString("empName"), MainActivity.mDriverList.get(0).driverName);
	}

	@Test
	public void detailOfCommentWithoutIdeaOrScore() throws Exception {
		List<String> ids = orders("13800000822", 3);
		// A comment without "|" counts as tag text, so "驾驶平稳" is shown as one tag and the empty
		// comment gives no tags. Neither case shows an idea line.
		String[] comments = {"驾驶平稳", ""};
		for (int i = 0; i < 2; i++) finished(ids.get(i), 4, "", comments[i]);
		finished(ids.get(2), 0, null, null); // not rated yet: no score
		List<?>[] tags = {List.of("驾驶平稳"), List.of(), List.of()};
		for (int i = 0; i < 3; i++) {
			// The detail is opened straight from an intent with Finish "finish", not from the
			// list.
			OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class,
					new Intent().putExtra("orderId", ids.get(i)).putExtra("Finish", "finish")).setup().get();
			TestSupport.waitFor(() -> text(d, R.id.tv_allmoney).equals("190"));
			assertEquals(tags[i], tags(d));
			assertEquals(View.GONE, d.findViewById(R.id.tv_idea).getVisibility());
			assertFalse(text(d, R.id.tv_carBrand).isEmpty());
		}
	}
}

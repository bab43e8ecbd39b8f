/*
 * Robolectric tests that drive the personal-info screen and the wallet screens as a user would,
 * then check both the views and what the backend replacement stored. Each test logs a phone number
 * in through TestSupport, builds the activity and works through clicks, popup choices and picker
 * drags; after each click the main looper is idled, so popups and posted work have appeared before
 * the next step. The picture steps stand in for the camera, gallery and crop apps: they read the
 * intent the screen started for a result and answer it with receiveResult. The helpers keep no
 * state of their own; the one shared value read is the static PersonageInfoActivity.urlPath, which
 * the upload sets.
 */
package com.valdato.intercitybusclientapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdato.intercitybusclientapp.money.MyBalanceActivity;
import com.valdato.intercitybusclientapp.money.MyMoneyActivity;
import com.valdato.intercitybusclientapp.money.WithdrawDepositActivity;
import com.valdato.intercitybusclientapp.money.WithdrawDepositDetailActivity;
import com.valdato.intercitybusclientapp.personage.PersonageInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import busserver.Backend;
import devicehost.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void profileEditedWithGalleryHeadAndSaved() throws Exception {
		// The default nickname awaited below ends with this number's last four digits, so the two
		// must change together.
		String phone = "13800000920";
		Backend server = TestSupport.backend();
		TestSupport.loggedIn(phone);
		PersonageInfoActivity p = Robolectric.buildActivity(PersonageInfoActivity.class).setup().get();
		EditText name = p.findViewById(R.id.edit_name);
		// The profile arrives asynchronously, so the test waits for the server's nickname before
		// it asserts on or edits the form.
		TestSupport.waitFor(() -> name.getText().toString().equals("乘客0920"));
		assertEquals(phone, text(p, R.id.tv_phone));

		// The sex popup closes on its choice. The birth and work popups both close through
		// tv_sure_long, and popup() takes the newest window, so each confirm reaches the popup
		// just opened.
		click(p, R.id.tv_sex);
		click(popup(p, R.id.tv_girl));
		click(p, R.id.tv_birth);
		// Each drag moves a wheel by whole items from its current value, so the expected texts
		// below depend on the values this profile starts with.
		drag(popup(p, R.id.year_pv), 1);
		drag(popup(p, R.id.month_pv), 2);
		click(popup(p, R.id.tv_sure_long));
		click(p, R.id.tv_work);
		drag(popup(p, R.id.work_pv), 3);
		click(popup(p, R.id.tv_sure_long));
		assertEquals("女", text(p, R.id.tv_sex));
		assertEquals("1991年03月", text(p, R.id.tv_birth));
		assertEquals("计算机软件", text(p, R.id.tv_work));

		// 拍照: the host has storage and a media provider; the camera app writes through the address it is handed
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the media provider under the MediaStore authority, so the EXTRA_OUTPUT address
		// in the capture intent opens as a writable stream.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// The camera picture is 75 high and the gallery picture 50, so the head height checks tell
		// which picture is shown.
		byte[] photo = png(60, 75);
		click(p, R.id.iv_head);
		click(popup(p, R.id.tv_camara));
		Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Acting as the camera, the test writes the photo to the address it was handed and then
		// returns RESULT_OK with no data intent; the screen has to read the photo from that
		// address.
		try (OutputStream out = p.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(photo);
		}
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		// cropAndUpload asserts that the crop request carries exactly these bytes, so the photo
		// must reach the crop step unchanged.
		cropAndUpload(p, photo);
		assertEquals(75, ((BitmapDrawable) ((ImageView) p.findViewById(R.id.iv_head)).getDrawable()).getBitmap().getHeight());

		// the gallery hands back a picture
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png");
		// The gallery answer is a plain file in the app's files directory, returned as a file uri
		// in the result's data.
		Files.write(picture.toPath(), png(40, 50));
		click(p, R.id.iv_head);
		click(popup(p, R.id.tv_bendi));
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// A new png(40, 50) is passed rather than the written bytes, so the byte comparison in
		// cropAndUpload relies on png giving the same bytes for the same size.
		String img = cropAndUpload(p, png(40, 50));

		type(p, R.id.edit_name, "小王");
		click(p, R.id.layouttop_text_city);
		// Clicking the top-bar text saves the profile. The activity finishing is taken as the sign
		// that the save is done, and only then is the server record read.
		TestSupport.waitFor(p::isFinishing);
		JSONObject u = server.user(phone);
		assertEquals("小王", u.getString("userName"));
		assertEquals(img, u.getString("userImg"));
		// The sex picked at tv_girl is stored on the server as "2", while the screen shows it as
		// text.
		assertEquals("2", u.getString("sex"));
		assertEquals("1991年03月", u.getString("birthday"));
		assertEquals("计算机软件", u.getString("industry"));

		// opened again: the stored head comes back from the server
		PersonageInfoActivity again = Robolectric.buildActivity(PersonageInfoActivity.class).setup().get();
		ImageView head = again.findViewById(R.id.iv_head);
		TestSupport.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight() == 50);
		TestSupport.waitFor(() -> text(again, R.id.tv_sex).equals("女"));
	}

	@Test
	public void walletFromMainsDrawerLeadsThroughWithdrawBackToMain() {
		TestSupport.loggedIn("13800000923");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
		click(main, R.id.rlv_money);
		// next() builds each screen from the intent the previous one started, so every step runs a
		// real activity with the extras it was given.
		Activity money = next(main, MyMoneyActivity.class);
		click(money, R.id.rl_money);
		Activity balance = next(money, MyBalanceActivity.class);
		click(balance, R.id.bt_withdraw_deposit);
		Activity withdraw = next(balance, WithdrawDepositActivity.class);
		type(withdraw, R.id.edit_yu, "20");
		click(withdraw, R.id.bt_sure);
		Activity detail = next(withdraw, WithdrawDepositDetailActivity.class);
		click(detail, R.id.bt_sure);
		// The return to MainActivity is awaited by running the main looper for half a second
		// before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void saveRefusedWithoutNicknameOrHead() {
		String phone = "13800000921";
		Backend server = TestSupport.backend();
		TestSupport.loggedIn(phone);
		PersonageInfoActivity p = Robolectric.buildActivity(PersonageInfoActivity.class).setup().get();
		TestSupport.waitFor(() -> text(p, R.id.edit_name).equals("乘客0921"));
		// An empty nickname is refused first. A nickname without a head image then gives the
		// second message.
		type(p, R.id.edit_name, "");
		click(p, R.id.layouttop_text_city);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(p, R.id.edit_name, "小李");
		click(p, R.id.layouttop_text_city);
		assertEquals("请设置头像", ShadowToast.getTextOfLatestToast());
		// After a second of looper time the screen is still open and the server still holds the
		// default nickname, so neither refusal sent anything.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(p.isFinishing());
		assertEquals("乘客0921", server.user(phone).optString("userName"));
	}

	@Test
	public void birthPickerKeepsATwoDigitMonthWhenOnlyTheYearMoves() {
		TestSupport.loggedIn("13800000922");
		PersonageInfoActivity p = Robolectric.buildActivity(PersonageInfoActivity.class).setup().get();
		TestSupport.waitFor(() -> text(p, R.id.edit_name).equals("乘客0922"));
		((TextView) p.findViewById(R.id.tv_birth)).setText("1990年11月");
		click(p, R.id.tv_birth);
		drag(popup(p, R.id.year_pv), 1);
		click(popup(p, R.id.tv_sure_long));
		assertEquals("1991年11月", text(p, R.id.tv_birth));
	}

	/** The crop app cuts the picture it is given into the output it is handed; the cut is uploaded. */
	private static String cropAndUpload(Activity p, byte[] picture) throws Exception {
		// The crop request is the next activity started for a result after the camera or gallery
		// answer.
		Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		File given = new File(crop.getData().getPath());
		assertArrayEquals(picture, Files.readAllBytes(given.toPath()));
		// The test crops by copying the given file unchanged to the requested output, creating its
		// folders first, so the upload must hold the original bytes.
		File cut = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		cut.getParentFile().mkdirs();
		Files.copy(given.toPath(), cut.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The old value is kept so that the wait needs a new upload path; otherwise the second
		// upload in one test would match the first path at once.
		String before = PersonageInfoActivity.urlPath;
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent());
		TestSupport.waitFor(() -> PersonageInfoActivity.urlPath.startsWith("/upload/head/") && !PersonageInfoActivity.urlPath.equals(before));
		String img = PersonageInfoActivity.urlPath;
		// The uploaded head is fetched from the media host at the returned path and must equal the
		// picture byte for byte.
		try (InputStream in = new URL("http://media.busline.example:8080" + img).openStream()) {
			assertArrayEquals(picture, in.readAllBytes());
		}
		return img;
	}

	/**
	 * Encodes an image of the given size with default pixels as PNG, so different sizes give
	 * different bytes and heights.
	 */
	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * The TextView cast also covers EditText fields such as edit_name.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events; an empty string clears the field.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	private static void click(View v) {
		// performClick returns true only when a click listener handled it, so a view with no
		// handler fails here. Idling then runs whatever the click posted.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A view of the popup window now shown over the screen. */
	private static View popup(Activity a, int id) {
		// The window manager's views include every window added, popups among them. The search
		// runs newest first, so an id shared by several windows resolves to the latest popup.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View v = windows.get(i).findViewById(id);
			if (v != null) return v;
		}
		// The message names the missing view by its resource entry name.
		throw new AssertionError("no popup shows " + a.getResources().getResourceEntryName(id));
	}

	/** Swipes the picker up by the given number of items. */
	private static void drag(View picker, int items) {
		// The step per item is scaledDensity times 39.6; at density 1, two items move y from 150
		// to 70.8.
		float step = picker.getResources().getDisplayMetrics().scaledDensity * 18 * 2.2f;
		long t = SystemClock.uptimeMillis();
		float y = 150;
		// All events share one timestamp and x = 10; only y changes, from the down event through
		// each move to the up event at the last y.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 0; i < items; i++) {
			y -= step;
			picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Half a second of looper time lets delayed starts happen before the next started intent
		// is taken and its class checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}

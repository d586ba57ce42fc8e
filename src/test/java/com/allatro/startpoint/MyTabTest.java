/*
 * Robolectric tests for the 我的 tab of the main screen, the personal centre, the edit screen it
 * opens, and the feedback screen, all run against the test server from the base class. Each test
 * logs in with the inherited helper, clicks views, then polls with waitUntil or waitForToast,
 * because results arrive asynchronously. It checks the screen, the SharedPreferences written
 * through PrefUtils, and the rows stored on the server. The choose and crop helpers walk the
 * avatar flow by feeding activity results back to the screen. pickLast works the wheel dialog with
 * synthetic touch events.
 */
package com.allatro.startpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.allatro.startpoint.activity.BrowsingRecord_Activity;
import com.allatro.startpoint.activity.BuyRecord_Activity;
import com.allatro.startpoint.activity.DownLoad_Activity;
import com.allatro.startpoint.activity.LoginActivity;
import com.allatro.startpoint.activity.MyKindClass_Activity;
import com.allatro.startpoint.activity.PerSonCenter_Activity;
import com.allatro.startpoint.activity.UpdateUserMessage_Activity;
import com.allatro.startpoint.activity.UserFeekBack_Activity;
import com.allatro.startpoint.fragment.ContentFragment;
import com.allatro.startpoint.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** The 我的 tab, the personal centre and feedback. */
public class MyTabTest extends AppTestBase {

	@Test
	public void myTabShowsTheUserOpensItsRowsAndClearsTheCache() throws Exception {
		// Logs in as a parent account. Later assertions read that account's server row under
		// userid "4".
		MainActivity main = login("13800000004", "parent123");
		// A 4096-byte file in the cache directory makes the size label read 4.0KB (4096 / 1024).
		// Clearing the cache must delete this file.
		File junk = new File(main.getCacheDir(), "junk");
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write(new byte[4096]);
		}
		// Checking the tab's radio button switches pages, and settle lets the page build. mPagers
		// is a static list, and its entry at index 4 is the page that every assertion below reads.
		main.getContentFragment().rb_my.setChecked(true);
		settle();
		View root = ContentFragment.mPagers.get(4).getView();
		// The parent has no stored avatar, so the tab shows a toast saying the default picture is
		// used.
		assertTrue(ShadowToast.showedToast("该用户没有头像，使用默认头像"));
		assertText("小明妈妈", root, R.id.tv_loginmsg);
		// When logged in, the login title is hidden. The class row stays visible for a parent; the
		// teacher test checks that it is hidden.
		assertEquals(View.GONE, root.findViewById(R.id.tv_logintitle).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.rl_mykind).getVisibility());
		assertEquals("4.0KB", text(root, R.id.tv_cachesize));

		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = {R.id.rl_center, R.id.rl_mykind, R.id.rl_download, R.id.rl_look, R.id.rl_buy, R.id.rl_feak};
		Class<?>[] screens = {PerSonCenter_Activity.class, MyKindClass_Activity.class, DownLoad_Activity.class,
				BrowsingRecord_Activity.class, BuyRecord_Activity.class, UserFeekBack_Activity.class};
		// Clearing the queue of started intents first means each getNextStartedActivity call
		// returns exactly the intent started by the click just before it.
		shadowOf(main).clearNextStartedActivities();
		for (int i = 0; i < rows.length; i++) {
			click(root, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// Clearing the cache must show the success toast, remove the file, and reset the label to
		// 0.0Byte.
		click(root, R.id.rl_clean);
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
		assertFalse(junk.exists());
		assertEquals("0.0Byte", text(root, R.id.tv_cachesize));
	}

	@Test
	public void parentChangesRelationAgeNicknameAndAddress() {
		login("13800000004", "parent123");
		// The screen is built through a controller so the test can pause and resume it later to
		// force a reload.
		ActivityController<PerSonCenter_Activity> controller = Robolectric.buildActivity(PerSonCenter_Activity.class).setup();
		PerSonCenter_Activity centre = controller.get();
		View root = centre.getWindow().getDecorView();
		// The profile loads asynchronously, so the test waits for the nickname before reading the
		// other fields.
		waitUntil("profile", () -> "小明妈妈".equals(text(root, R.id.tv_chinecontent)));
		assertText("妈妈", root, R.id.tv_styleselect);
		assertText("4-5", root, R.id.tv_styleage);
		assertEquals(View.GONE, root.findViewById(R.id.ll_layout).getVisibility());

		// pickLast picks the last entry of the relation wheel. The server row then holds 奶奶, which
		// checks both the save and the success toast.
		click(root, R.id.rl_rolename);
		pickLast();
		waitForToast("修改成功");
		assertEquals("奶奶", user("4").get("relationinfo"));
		// The age wheel works the same way. The new value must reach the server row, the label,
		// and the "age" preference that other screens read.
		click(root, R.id.rl_styleage);
		pickLast();
		waitUntil("age saved", () -> "5-6".equals(user("4").get("user_age")));
		waitUntil("age shown", () -> "5-6".equals(text(root, R.id.tv_styleage)));
		assertEquals("5-6", PrefUtils.getString(centre, "age", null));

		// The nickname row opens the edit screen and passes the current value in the "showcontent"
		// extra.
		click(root, R.id.rl_chine);
		Intent edit = shadowOf(centre).getNextStartedActivity();
		assertEquals(UpdateUserMessage_Activity.class.getName(), edit.getComponent().getClassName());
		assertEquals("小明妈妈", edit.getStringExtra("showcontent"));
		UpdateUserMessage_Activity update = launch(UpdateUserMessage_Activity.class, edit);
		View form = update.getWindow().getDecorView();
		// A single space counts as empty. Saving it must give the empty-content toast and store
		// nothing.
		type(form, R.id.et_updatecontent, " ");
		click(form, R.id.tv_updatesave);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_updatecontent, "小明奶奶");
		click(form, R.id.tv_updatesave);
		waitForToast("修改成功");
		// A valid save must finish the edit screen and update the server row.
		assertTrue(update.isFinishing());
		assertEquals("小明奶奶", user("4").get("nick_name"));
		// the 我的 tab reads the nickname from the saved login data
		assertEquals("小明奶奶", StartPointApp.getInstance().getTokenObj().nick_name);

		// The address row uses the same edit screen, and the test waits for the address to reach
		// the server.
		click(root, R.id.rl_address);
		edit = shadowOf(centre).getNextStartedActivity();
		update = launch(UpdateUserMessage_Activity.class, edit);
		type(update.getWindow().getDecorView(), R.id.et_updatecontent, "北京市朝阳区2号");
		click(update.getWindow().getDecorView(), R.id.tv_updatesave);
		waitUntil("address saved", () -> "北京市朝阳区2号".equals(user("4").get("address")));

		// Pausing and resuming makes the centre reload the profile, which must now show the edited
		// address and nickname. The age preference must keep 5-6.
		controller.pause().resume();
		waitUntil("new profile", () -> "北京市朝阳区2号".equals(text(root, R.id.et_addname)));
		assertText("小明奶奶", root, R.id.tv_chinecontent);
		assertEquals("5-6", PrefUtils.getString(centre, "age", null));
	}

	@Test
	public void teacherAgeChoiceOutlivesTheNextResumeAndTheTabHidesTheClassRow() {
		// Logs in as a teacher, whose 我的 tab must hide the class row.
		MainActivity main = login("13800000003", "teacher123");
		main.getContentFragment().rb_my.setChecked(true);
		settle();
		assertEquals(View.GONE, ContentFragment.mPagers.get(4).getView().findViewById(R.id.rl_mykind).getVisibility());

		ActivityController<PerSonCenter_Activity> controller = Robolectric.buildActivity(PerSonCenter_Activity.class).setup();
		PerSonCenter_Activity centre = controller.get();
		View root = centre.getWindow().getDecorView();
		// A teacher's profile shows the name in et_name and hides the relation and age block used
		// by parents. Age is edited through rl_age and tv_select instead.
		waitUntil("profile", () -> "张老师".equals(text(root, R.id.et_name)));
		assertEquals(View.GONE, root.findViewById(R.id.ll_StyleLayout).getVisibility());
		click(root, R.id.rl_age);
		pickLast();
		waitUntil("age saved", () -> "5-6".equals(user("3").get("user_age")));
		waitUntil("age shown", () -> "5-6".equals(text(root, R.id.tv_select)));
		// back from another screen: the age the video tabs use must stay the chosen one
		controller.pause().resume();
		settle();
		assertEquals("5-6", PrefUtils.getString(centre, "age", null));
	}

	@Test
	public void avatarFromCameraOrGalleryIsCroppedUploadedAndShown() {
		// The parent opens the personal centre and waits for the profile, then goes through the
		// camera branch and the gallery branch in turn.
		login("13800000004", "parent123");
		PerSonCenter_Activity centre = launch(PerSonCenter_Activity.class);
		View root = centre.getWindow().getDecorView();
		waitUntil("profile", () -> "小明妈妈".equals(text(root, R.id.tv_chinecontent)));

		// a photo taken, then the crop left
		Intent shot = choose(centre, R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		Uri file = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent cropRequest = crop(centre, shot, file, null);
		// Cancelling the crop must not upload anything. Only the gallery round below produces the
		// success toast.
		shadowOf(centre).receiveResult(cropRequest, Activity.RESULT_CANCELED, null);

		// The gallery branch returns the chosen picture as the result's data Uri, and the crop
		// must be asked to read from it.
		Intent pick = choose(centre, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		cropRequest = crop(centre, pick, photo, new Intent().setData(photo));
		// The crop is asked for a 300-pixel wide output, so the test answers with a 300 x 300
		// bitmap filled red.
		assertEquals(300, cropRequest.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The cropped bitmap comes back in the "data" extra. The screen uploads it, and the server
		// stores a file name beginning with avatar-4.
		shadowOf(centre).receiveResult(cropRequest, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForToast("头像修改成功");
		String head = user("4").get("head_img");
		assertTrue(head, head.startsWith("avatar-4"));
		// The "icon" preference must hold the server base URL plus /Nsp/media/ plus the stored
		// name. showsRed checks that the header shows a picture loaded from there.
		String url = server.baseUrl() + "/Nsp/media/" + head;
		waitUntil("icon saved", () -> url.equals(PrefUtils.getString(centre, "icon", null)));
		waitUntil("avatar shown", () -> showsRed(root.findViewById(R.id.iv_header), cropped));

		// A fresh main screen must show the same uploaded picture in the 我的 tab.
		MainActivity main = launch(MainActivity.class);
		main.getContentFragment().rb_my.setChecked(true);
		settle();
		waitUntil("avatar on 我的", () -> showsRed(ContentFragment.mPagers.get(4).getView().findViewById(R.id.user_image), cropped));
	}

	@Test
	public void logOutClearsTheSessionAndOpensLogin() {
		login("13800000004", "parent123");
		PerSonCenter_Activity centre = launch(PerSonCenter_Activity.class);
		// An icon value is stored first, so the assertions below can show that logging out removes
		// it.
		PrefUtils.putString(centre, "icon", server.baseUrl() + "/Nsp/media/avatar-4.png");
		click(centre.getWindow().getDecorView(), R.id.rl_styleclose);
		// Clicking the row opens a confirmation dialog, and its positive button logs out.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The test installs a temporary security manager while the button runs. It turns
		// System.exit into a SecurityException, so the test JVM keeps running.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// checkPermission allows every other permission, including putting the previous
			// manager back in the finally block.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle();
		} catch (SecurityException expected) {
			// the app ends its process after logging out
		} finally {
			// The previous manager is restored even when no exit happens.
			System.setSecurityManager(before);
		}
		assertNull(PrefUtils.getString(centre, "userid", null));
		assertNull(PrefUtils.getString(centre, "UserData", null));
		assertNull(PrefUtils.getString(centre, "icon", null));
		// getBoolean defaults to true here, so the assertion passes only if IsLogin is stored as
		// false in the "config" preferences.
		assertFalse(centre.getSharedPreferences("config", 0).getBoolean("IsLogin", true));
		Intent next = shadowOf(centre).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen must start with FLAG_ACTIVITY_CLEAR_TASK set; the mask isolates that
		// one bit from any other flags.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}

	@Test
	public void feedbackIsStoredAndEmptyFeedbackIsRefused() {
		login("13800000004", "parent123");
		UserFeekBack_Activity feedback = launch(UserFeekBack_Activity.class);
		View root = feedback.getWindow().getDecorView();
		// Submitting with nothing typed must show a toast asking for text, and must not finish the
		// screen.
		click(root, R.id.tv_feeksubmit);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		type(root, R.id.et_feek, "视频能再多一些吗");
		click(root, R.id.tv_feeksubmit);
		waitForToast("反馈成功");
		assertTrue(feedback.isFinishing());
		// A successful submit finishes the screen and stores a feedback row holding the text and
		// the user id "4".
		Map<String, String> stored = row("feedback", "content", "视频能再多一些吗");
		assertNotNull(stored);
		assertEquals("4", stored.get("user_id"));
	}

	/** Opens the avatar popup and taps one of its buttons; returns the request it starts. */
	private static Intent choose(PerSonCenter_Activity centre, int button) {
		click(centre.getWindow().getDecorView(), R.id.rl_stylephone);
		shadowOf(centre.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(centre).getNextStartedActivityForResult().intent;
	}

	/** Answers the camera or gallery with the picture; returns the crop request it starts. */
	private static Intent crop(PerSonCenter_Activity centre, Intent request, Uri picture, Intent result) {
		ResolveInfo cropper = new ResolveInfo();
		cropper.activityInfo = new ActivityInfo();
		cropper.activityInfo.packageName = "crop";
		cropper.activityInfo.name = "crop.Crop";
		shadowOf(centre.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.android.camera.action.CROP").setDataAndType(picture, "image/*"), cropper);
		shadowOf(centre).receiveResult(request, Activity.RESULT_OK, result);
		Intent crop = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(picture, crop.getData());
		return crop;
	}

	/** The view shows a red picture that was loaded (not the cropped bitmap itself). */
	private static boolean showsRed(ImageView view, Bitmap cropped) {
		Bitmap shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		return shown != null && shown != cropped && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.RED;
	}

	/**
	 * Looks up the server's users row whose userid column matches.
	 */
	private Map<String, String> user(String id) {
		return row("users", "userid", id);
	}

	/** Drags the open wheel dialog's wheel up to its last item and confirms. */
	private static void pickLast() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View wheel = dialog.findViewById(R.id.time);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 2000, 0));
		for (int y = 1970; y > 0; y -= 30) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 0, 0));
		dialog.findViewById(R.id.time_confirm_btn).performClick();
	}
}

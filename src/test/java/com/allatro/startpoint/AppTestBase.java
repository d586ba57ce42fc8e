package com.allatro.startpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import billing.BillingService;
import nsp.NspServer;

/**
 * Starts the stand-in Nsp server for each test on a free loopback port, points the app's server
 * setting at it, and gives the app a fresh start (the statics MainActivity fills on start).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected NspServer server;

	@Before
	public void startServer() {
		server = NspServer.start(0);
		System.setProperty("nsp.server", server.baseUrl());
		MainActivity.age = null;
		MainActivity.userData = null;
		MainActivity.userId = null;
		MainActivity.relation = null;
		MainActivity.rolename = null;
		MainActivity.kindergartenid = null;
		MainActivity.classesid = null;
		BillingService.setPaidForTest(false);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, as replies come back from the server. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the requests in flight finish. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 400;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the activity to start another screen and returns its intent. */
	protected static Intent waitForStarted(Activity activity, Class<? extends Activity> screen) {
		Intent[] started = new Intent[1];
		waitUntil(screen.getSimpleName(), () -> {
			Intent next = shadowOf(activity).getNextStartedActivity();
			while (next != null && !screen.getName().equals(next.getComponent().getClassName())) {
				next = shadowOf(activity).getNextStartedActivity();
			}
			started[0] = next;
			return next != null;
		});
		return started[0];
	}

	protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> screen) {
		return launch(screen, new Intent());
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A finger drag on the list: down from its top (refresh) or up from its end (next page). */
	protected static void pull(PullToRefreshListView view, boolean up) {
		ListView list = view.getRefreshableView();
		if (list.getAdapter() != null) { // scrolled to the end it pulls from
			list.setSelection(up ? list.getAdapter().getCount() - 1 : 0);
		}
		settle();
		int sign = up ? -1 : 1;
		long t = SystemClock.uptimeMillis();
		float y = 300;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y + sign * i * 15, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y + sign * 300, 0));
	}

	/** The content of the popup shown last. */
	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Logs in through LoginActivity, then opens MainActivity as the app does after OK. */
	protected MainActivity login(String phone, String password) {
		LoginActivity login = launch(LoginActivity.class);
		View root = login.getWindow().getDecorView();
		type(root, R.id.et_phone, phone);
		type(root, R.id.et_pwd, password);
		click(root, R.id.tv_login);
		waitForStarted(login, MainActivity.class);
		return launch(MainActivity.class);
	}

	protected Map<String, String> row(String table, String key, String value) {
		List<Map<String, String>> rows = server.rows(table);
		for (Map<String, String> row : rows) {
			if (value.equals(row.get(key))) {
				return row;
			}
		}
		return null;
	}

	protected static void assertText(String expected, View root, int id) {
		assertEquals(expected, text(root, id));
	}
}

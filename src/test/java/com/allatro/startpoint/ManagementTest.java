/*
 * Exercises the admin's kindergarten screens and the leader's class, message and notice screens
 * against the test server. Each test logs in, drives list rows, forms, popups and detail screens,
 * then checks the toasts and the server's tables through `server.rows` and `row`. An intent caught
 * by `waitForStarted` is then opened with `launch`, so each screen runs on the extras the previous
 * screen built. `fourthTab` sets the shared `main` field, which `comeBack` and
 * `waitForStarted(main, ...)` read. Paging tests seed rows with `call` before logging in, so the
 * first load already includes them.
 */
package com.allatro.startpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.activity.ClassDetailActivity;
import com.allatro.startpoint.activity.CreateClassActivity;
import com.allatro.startpoint.activity.CreateKindergartenActivity;
import com.allatro.startpoint.activity.KinderGardenDetailActivity;
import com.allatro.startpoint.activity.ReleaseNotice_Activity;
import com.allatro.startpoint.activity.SendMessage_Activity;
import com.allatro.startpoint.fragment.ContentFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/** The admin's kindergartens, and the leader's classes, messages and notices. */
public class ManagementTest extends AppTestBase {
	/**
	 * Null until `fourthTab` runs; tests that log in with `login` alone never read it.
	 */
	private MainActivity main;

	// ---- admin: kindergartens ----

	@Test
	public void adminCreatesOpensEditsAndDeletesAKindergarten() {
		// The admin's seed data holds two kindergartens, which the wait below relies on.
		View tab = fourthTab("13800000001", "admin123");
		ListView lv = list(tab, R.id.lv_administrator);
		waitUntil("kindergartens", () -> lv.getAdapter().getCount() == 2);
		assertEquals("彩虹幼儿园", cell(lv, 0, R.id.tv_farmname));
		assertEquals("王园长", cell(lv, 1, R.id.tv_farmleader));

		click(tab, R.id.rl_fammancreate);
		Intent create = waitForStarted(main, CreateKindergartenActivity.class);
		assertEquals("创建", create.getStringExtra("type"));
		// The form is launched from the captured intent, so its "type" extra picks create mode.
		View f = launch(CreateKindergartenActivity.class, create).getWindow().getDecorView();
		gartenForm(f, "星星幼儿园", "陈园长", "13600000011");
		// `clickForToast` returns the activity that owns the clicked button, here the form, which
		// closes itself after a successful create.
		Activity form = clickForToast(f, R.id.btn_kindergarten_create_create, "创建成功");
		assertTrue(form.isFinishing());
		// The new row's id is kept for the later detail, edit and delete checks.
		String id = row("kindergartens", "kindergarten_name", "星星幼儿园").get("kindergarten_id");
		// Creating a kindergarten also creates a user whose username is the leader's phone.
		assertEquals("园长", row("users", "username", "13600000011").get("rolename"));

		// A pull with `false` reloads from the start. The new kindergarten comes back at position
		// 0, so the newest rows are listed first.
		pull((PullToRefreshListView) tab.findViewById(R.id.lv_administrator), false);
		waitUntil("new row", () -> lv.getAdapter().getCount() == 3);
		assertEquals("星星幼儿园", cell(lv, 0, R.id.tv_farmname));
		// A null view is enough, since only the position is used to pick the row.
		lv.performItemClick(null, 0, 0);
		Intent open = waitForStarted(main, KinderGardenDetailActivity.class);
		assertEquals(id, open.getStringExtra("kindergarten_id"));
		KinderGardenDetailActivity detail = launch(KinderGardenDetailActivity.class, open);
		View d = detail.getWindow().getDecorView();
		// The detail screen loads from the server after it starts, so the test waits for the name
		// before reading the other fields.
		waitUntil("detail", () -> text(d, R.id.tv_kindergarten_detail_name).equals("星星幼儿园"));
		assertText("陈园长", d, R.id.tv_kindergarten_detail_gartenleader);
		assertText("13600000011", d, R.id.tv_kindergarten_detail_phone);
		// The address is the fixed one that `gartenForm` always types.
		assertText("广州市天河路1号", d, R.id.tv_kindergarten_detail_adr);

		click(d, R.id.rl_edit_delete);
		click(popup(), R.id.ll_edit);
		Intent edit = waitForStarted(detail, CreateKindergartenActivity.class);
		// Edit mode is chosen by a "type" value that differs from the one used for create.
		assertEquals("\u4fee\u6539", edit.getStringExtra("type"));
		View e = launch(CreateKindergartenActivity.class, edit).getWindow().getDecorView();
		assertText("星星幼儿园", e, R.id.et_kindergarten_create_name);
		type(e, R.id.et_kindergarten_create_address, "广州市越秀路2号");
		assertTrue(clickForToast(e, R.id.btn_kindergarten_create_create, "修改成功").isFinishing());
		// Only the address was retyped, so this confirms the edit reached the same row by id.
		assertEquals("广州市越秀路2号", row("kindergartens", "kindergarten_id", id).get("kindergarten_address"));

		// The delete is made on the detail screen opened before the edit. That screen closes
		// itself once the delete succeeds.
		deleteFrom(d, R.id.rl_edit_delete, "\u5220\u9664\u6210\u529f");
		assertTrue(detail.isFinishing());
		assertNull(row("kindergartens", "kindergarten_id", id));
	}

	@Test
	public void kindergartenFormRefusesBadPhoneTakenNameTakenPhoneAndEmptyName() {
		// Only `login` is needed, because the form is launched directly with a create intent.
		login("13800000001", "admin123");
		Intent create = new Intent().putExtra("type", "创建");
		CreateKindergartenActivity form = launch(CreateKindergartenActivity.class, create);
		View f = form.getWindow().getDecorView();
		// A ten-digit number is rejected as a malformed phone.
		gartenForm(f, "星星幼儿园", "陈园长", "1360000001");
		clickForToast(f, R.id.btn_kindergarten_create_create, "请输入正确的手机号码");
		// This name is already held by a seeded kindergarten.
		gartenForm(f, "阳光幼儿园", "陈园长", "13600000011");
		clickForToast(f, R.id.btn_kindergarten_create_create, "幼儿园名称重复");
		// This number already belongs to a seeded user.
		gartenForm(f, "星星幼儿园", "陈园长", "13800000004");
		clickForToast(f, R.id.btn_kindergarten_create_create, "手机号已存在");
		// An empty name with valid other fields ends in the generic failure toast.
		gartenForm(f, "", "陈园长", "13600000011");
		clickForToast(f, R.id.btn_kindergarten_create_create, "创建失败");
		assertFalse(form.isFinishing());
		// None of the four attempts added a kindergarten or a leader user.
		assertEquals(2, server.rows("kindergartens").size());
		assertNull(row("users", "username", "13600000011"));
	}

	@Test
	public void kindergartenListEndsOnItsLastPageAndASecondDeleteFails() throws Exception {
		// Seeds eleven kindergartens, G10 to G20, with eleven-digit phones. With the two seed rows
		// that makes 13.
		for (int i = 10; i < 21; i++) {
			call("managerGarten!addKindergarten.action?user_id=1&kindergarten_name=G" + i
					+ "&gartenleader_name=L" + i + "&gartenleader_telephone=136000000" + i);
		}
		View tab = fourthTab("13800000001", "admin123");
		ListView lv = list(tab, R.id.lv_administrator);
		// The first page holds 12 rows. G20, the newest, is first.
		waitUntil("first page", () -> lv.getAdapter().getCount() == 12);
		assertEquals("G20", cell(lv, 0, R.id.tv_farmname));
		pull((PullToRefreshListView) tab.findViewById(R.id.lv_administrator), true);
		// The second page adds the one remaining row, the oldest seed kindergarten, at index 12.
		waitUntil("second page", () -> lv.getAdapter().getCount() == 13);
		assertEquals("阳光幼儿园", cell(lv, 12, R.id.tv_farmname));
		// The reset stops an earlier toast from satisfying the wait below.
		ShadowToast.reset();
		pull((PullToRefreshListView) tab.findViewById(R.id.lv_administrator), true);
		// A third pull finds nothing more to load and leaves the count at 13.
		waitForToast("已经是最后一页了");
		assertEquals(13, lv.getAdapter().getCount());
		// Resuming the main screen reloads the list from the first page, so the count drops back
		// to 12.
		comeBack();
		waitUntil("first page again", () -> lv.getAdapter().getCount() == 12);
		pull((PullToRefreshListView) tab.findViewById(R.id.lv_administrator), true);
		waitUntil("second page again", () -> lv.getAdapter().getCount() == 13);

		// Opens the oldest kindergarten, which the second page brought in.
		lv.performItemClick(null, 12, 0);
		Intent open = waitForStarted(main, KinderGardenDetailActivity.class);
		View first = launch(KinderGardenDetailActivity.class, open).getWindow().getDecorView();
		// Two detail screens are opened on the same intent to set up a stale second delete.
		KinderGardenDetailActivity second = launch(KinderGardenDetailActivity.class, open);
		View s = second.getWindow().getDecorView();
		// The second screen must finish loading before its delete is tried.
		waitUntil("details", () -> text(s, R.id.tv_kindergarten_detail_name).equals("阳光幼儿园"));
		deleteFrom(first, R.id.rl_edit_delete, "\u5220\u9664\u6210\u529f");
		// The first delete already removed the row, so this one fails and the screen stays open.
		deleteFrom(s, R.id.rl_edit_delete, "\u5220\u9664\u5931\u8d25");
		assertFalse(second.isFinishing());
		// 13 rows minus the one delete leaves 12.
		assertEquals(12, server.rows("kindergartens").size());

		// a detail screen opened now finds nothing to edit
		KinderGardenDetailActivity gone = launch(KinderGardenDetailActivity.class, open);
		// `settle` lets the screen's load finish. It finds no kindergarten, so choosing edit
		// starts nothing.
		settle();
		click(gone.getWindow().getDecorView(), R.id.rl_edit_delete);
		click(popup(), R.id.ll_edit);
		assertNull(shadowOf(gone).getNextStartedActivity());
	}

	// ---- leader: classes, messages, notices ----

	@Test
	public void leaderCreatesAClassThenEditsCallsAndDeletesOne() {
		// The leader's kindergarten starts with two classes.
		View tab = fourthTab("13800000002", "leader123");
		ListView lv = list(tab, R.id.lv_gartenleader_management);
		waitUntil("classes", () -> lv.getAdapter().getCount() == 2);
		assertEquals("中一班", cell(lv, 0, R.id.tv_classname));
		assertEquals("张老师", cell(lv, 1, R.id.tv_classteacher));

		click(tab, R.id.tv_gartenleader_create);
		Intent create = waitForStarted(main, CreateClassActivity.class);
		assertEquals("创建", create.getStringExtra("type"));
		View f = launch(CreateClassActivity.class, create).getWindow().getDecorView();
		classForm(f, "大一班", "周老师", "13600000021");
		click(f, R.id.rl_class_create_class);
		// The class type is picked from a popup, and its label is copied into the form.
		click(popup(), R.id.tv_daban);
		assertText("大班", f, R.id.tv_class_create_class);
		assertTrue(clickForToast(f, R.id.btn_class_create_create, "创建成功").isFinishing());
		Map<String, String> made = row("classes", "classes_name", "大一班");
		// New classes belong to the leader's kindergarten, id 1.
		assertEquals("1", made.get("kindergarten_id"));
		assertEquals("大班", made.get("classes_type"));
		// The teacher user created with the class is linked to it by classesid.
		assertEquals(made.get("classes_id"), row("users", "username", "13600000021").get("classesid"));

		// The list was not reloaded after the create, so position 1 is still the second seed
		// class, with classes_id 1.
		lv.performItemClick(null, 1, 0);
		Intent open = waitForStarted(main, ClassDetailActivity.class);
		assertEquals("1", open.getStringExtra("kindergarten_id"));
		assertEquals("1", open.getStringExtra("classes_id"));
		ClassDetailActivity detail = launch(ClassDetailActivity.class, open);
		View d = detail.getWindow().getDecorView();
		waitUntil("detail", () -> text(d, R.id.tv_class_detail_name).equals("小一班"));
		assertText("张老师", d, R.id.tv_class_detail_classleader);
		assertText("北京市海淀区学院路1号", d, R.id.tv_class_detail_adr);

		click(d, R.id.btn_phone);
		// Robolectric records the call intent instead of placing a call.
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());

		// This control opens the popup with the edit and delete items.
		click(d, R.id.rl_classback);
		click(popup(), R.id.ll_edit);
		Intent edit = waitForStarted(detail, CreateClassActivity.class);
		// The edit intent carries the loaded class's fields, so the form opens prefilled.
		assertEquals("小班", edit.getStringExtra("classes_type"));
		View e = launch(CreateClassActivity.class, edit).getWindow().getDecorView();
		assertText("13800000003", e, R.id.et_class_create_phone);
		type(e, R.id.et_class_create_class_name, "小二班");
		assertTrue(clickForToast(e, R.id.btn_class_create_create, "修改成功").isFinishing());
		assertEquals("小二班", row("classes", "classes_id", "1").get("classes_name"));

		// The detail screen opened before the edit also handles the delete.
		deleteFrom(d, R.id.rl_classback, "删除成功");
		assertTrue(detail.isFinishing());
		assertNull(row("classes", "classes_id", "1"));
	}

	@Test
	public void classFormRefusesEmptyAndShortPhoneTakenNameAndTakenPhone() {
		login("13800000002", "leader123");
		CreateClassActivity form = launch(CreateClassActivity.class, new Intent().putExtra("type", "创建"));
		View f = form.getWindow().getDecorView();
		// An empty phone is refused before any length check.
		classForm(f, "大一班", "周老师", "");
		clickForToast(f, R.id.btn_class_create_create, "手机号不能为空");
		// Ten digits is too short.
		classForm(f, "大一班", "周老师", "1360000002");
		clickForToast(f, R.id.btn_class_create_create, "请输入正确的手机号码");
		// This name is already used by a class in the same kindergarten.
		classForm(f, "小一班", "周老师", "13600000021");
		clickForToast(f, R.id.btn_class_create_create, "同一所幼儿园的班级名称重复");
		// This number already belongs to a seeded user.
		classForm(f, "大一班", "周老师", "13800000004");
		clickForToast(f, R.id.btn_class_create_create, "手机号已存在");
		assertFalse(form.isFinishing());
		assertEquals(2, server.rows("classes").size());
	}

	@Test
	public void classListEndsOnItsLastPageAndASecondDeleteFails() throws Exception {
		// Seeds eleven classes into kindergarten 1. With the two seed classes that makes 13, so
		// paging matches the kindergarten test.
		for (int i = 10; i < 21; i++) {
			call("managerClasses!addClasses.action?user_id=2&kindergarten_id=1&classes_name=C" + i
					+ "&classes_teacher=T" + i + "&teacher_phone=136000000" + i);
		}
		View tab = fourthTab("13800000002", "leader123");
		ListView lv = list(tab, R.id.lv_gartenleader_management);
		waitUntil("first page", () -> lv.getAdapter().getCount() == 12);
		pull((PullToRefreshListView) tab.findViewById(R.id.lv_gartenleader_management), true);
		waitUntil("second page", () -> lv.getAdapter().getCount() == 13);
		// The oldest seed class ends up last, on the second page.
		assertEquals("小一班", cell(lv, 12, R.id.tv_classname));
		ShadowToast.reset();
		pull((PullToRefreshListView) tab.findViewById(R.id.lv_gartenleader_management), true);
		waitForToast("已经是最后一页了");
		assertEquals(13, lv.getAdapter().getCount());
		comeBack();
		waitUntil("first page again", () -> lv.getAdapter().getCount() == 12);
		pull((PullToRefreshListView) tab.findViewById(R.id.lv_gartenleader_management), true);
		waitUntil("second page again", () -> lv.getAdapter().getCount() == 13);

		lv.performItemClick(null, 12, 0);
		Intent open = waitForStarted(main, ClassDetailActivity.class);
		View first = launch(ClassDetailActivity.class, open).getWindow().getDecorView();
		ClassDetailActivity second = launch(ClassDetailActivity.class, open);
		View s = second.getWindow().getDecorView();
		waitUntil("details", () -> text(s, R.id.tv_class_detail_name).equals("小一班"));
		// Only the first delete succeeds; the second screen keeps its stale details.
		deleteFrom(first, R.id.rl_classback, "删除成功");
		deleteFrom(s, R.id.rl_classback, "删除失败");
		assertFalse(second.isFinishing());
		assertEquals(12, server.rows("classes").size());

		// a reload that finds the class gone keeps the details shown, and edit starts from them
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(second);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(second);
		settle();
		click(s, R.id.rl_classback);
		click(popup(), R.id.ll_edit);
		assertEquals("小一班", waitForStarted(second, CreateClassActivity.class).getStringExtra("classes_name"));
		// a detail screen opened now has no one to call and nothing to edit
		ClassDetailActivity gone = launch(ClassDetailActivity.class, open);
		settle();
		click(gone.getWindow().getDecorView(), R.id.btn_phone);
		click(gone.getWindow().getDecorView(), R.id.rl_classback);
		click(popup(), R.id.ll_edit);
		assertNull(shadowOf(gone).getNextStartedActivity());
	}

	@Test
	public void leaderReadsAMessageAndPublishesANotice() throws Exception {
		// Seeds one unread message from user 4 to the leader, user 2.
		call("messageManager!addMessageData.action?user_id=4&recieve_id=2&msg_content=hello");
		View tab = fourthTab("13800000002", "leader123");
		// Switching to the notices page relabels the create control.
		click(tab, R.id.rb_gartenleader_notify);
		assertText("发布", tab, R.id.tv_gartenleader_create);
		// The notices list is built lazily, so the test waits for both the view and its adapter.
		waitUntil("messages", () -> tab.findViewById(R.id.lv_gartenleader_notify) != null
				&& list(tab, R.id.lv_gartenleader_notify).getAdapter() != null);
		ListView lv = list(tab, R.id.lv_gartenleader_notify);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("hello", cell(lv, 0, R.id.tv_content));
		lv.performItemClick(null, 0, 0);
		// Opening a message starts a chat whose receiver is the message's sender.
		assertEquals("4", waitForStarted(main, SendMessage_Activity.class).getStringExtra("recieve_id"));
		waitUntil("read", () -> ShadowToast.showedToast("已阅读"));
		assertEquals("1", row("messages", "msg_content", "hello").get("read_state"));

		click(tab, R.id.tv_gartenleader_create);
		ReleaseNotice_Activity notice = launch(ReleaseNotice_Activity.class,
				waitForStarted(main, ReleaseNotice_Activity.class));
		View n = notice.getWindow().getDecorView();
		// The title is checked before the content, so the two toasts appear in this order.
		clickForToast(n, R.id.tv_Release, "请输入标题");
		type(n, R.id.et_notice, "放假通知");
		clickForToast(n, R.id.tv_Release, "请输入内容");
		type(n, R.id.et_noticecontent, "下周一放假。");
		clickForToast(n, R.id.tv_Release, "发布成功");
		assertTrue(notice.isFinishing());
		StringBuilder sent = new StringBuilder();
		// A notice is stored as one row per recipient. The loop collects sender>receiver pairs in
		// the server's row order.
		for (Map<String, String> r : server.rows("messages")) {
			if ("放假通知".equals(r.get("msg_title"))) {
				sent.append(r.get("user_id")).append('>').append(r.get("recieve_id")).append(' ');
			}
		}
		assertEquals("2>3 2>4 2>5 ", sent.toString());
	}

	// ---- helpers ----

	/** Logs in and opens the fourth tab by its radio button; returns the tab's view. */
	private View fourthTab(String phone, String password) {
		// Sets the shared `main` that `comeBack` and the intent waits depend on.
		main = login(phone, password);
		main.getContentFragment().rb_PalaceofChineseCharacters.performClick();
		// `mPagers` is read by index; index 3 is the page behind this radio button, and its view
		// exists only after the switch.
		waitUntil("fourth tab", () -> ContentFragment.mPagers.get(3).getView() != null);
		return ContentFragment.mPagers.get(3).getView();
	}

	/** Leaves the main screen and returns to it, as closing a detail screen does. */
	private void comeBack() {
		// The pause and resume trigger the main screen's reload on resume.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
	}

	private static ListView list(View root, int id) {
		// The id names the pull-to-refresh wrapper; the rows live in its inner list.
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	private static String cell(ListView lv, int position, int id) {
		// Builds a fresh row without a recycled view, so it shows exactly what the adapter holds
		// for that position.
		return text(lv.getAdapter().getView(position, null, lv), id);
	}

	/** Opens the edit popup, picks delete and confirms, then waits for the toast. */
	private static void deleteFrom(View detail, int menuId, String toast) {
		click(detail, menuId);
		// The delete item opens a confirm popup, and `popup()` then returns that newer popup.
		click(popup(), R.id.ll_delete);
		clickForToast(popup(), R.id.btn_delete_ok, toast);
	}

	/** Clicks and waits for the toast (a late reply may show another after it); returns the view's activity. */
	private static Activity clickForToast(View root, int id, String toast) {
		// The reset keeps an earlier toast with the same text from ending the wait.
		ShadowToast.reset();
		click(root, id);
		waitUntil("toast " + toast, () -> ShadowToast.showedToast(toast));
		// The view's context is its activity, which lets callers check `isFinishing()`.
		return (Activity) root.findViewById(id).getContext();
	}

	private static void gartenForm(View f, String name, String leader, String phone) {
		type(f, R.id.et_kindergarten_create_name, name);
		type(f, R.id.et_kindergarten_create_leader_name, leader);
		type(f, R.id.et_kindergarten_create_phone, phone);
		// Each call also sets the same fixed address, which the detail test reads back.
		type(f, R.id.et_kindergarten_create_address, "广州市天河路1号");
	}

	private static void classForm(View f, String name, String teacher, String phone) {
		type(f, R.id.et_class_create_class_name, name);
		type(f, R.id.et_class_create_classleader_name, teacher);
		type(f, R.id.et_class_create_phone, phone);
	}

	/** Adds rows through the server as another client would. */
	private void call(String action) throws Exception {
		// The response is read to the end so the server has finished the action before the next
		// call. Try-with-resources closes the stream.
		try (InputStream in = new URL(server.baseUrl() + "/Nsp/" + action).openStream()) {
			in.readAllBytes();
		}
	}
}

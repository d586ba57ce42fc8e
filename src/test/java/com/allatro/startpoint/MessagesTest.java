/*
 * Exercises the teacher's and the parent's message tabs and the chat, notice and parent-detail
 * screens against the test server. It checks list rows, toasts, started intents and the server's
 * message and user tables. The teacher's tab is a pager whose pages all use the same list id, so
 * `teacherList` tells them apart by adapter type. `fourthTab` sets the shared `main` field that
 * the `waitForStarted(main, ...)` calls read. One test builds the adapters directly to check how
 * they reset recycled rows.
 */
package com.allatro.startpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.activity.DetialContent_Activity;
import com.allatro.startpoint.activity.MyKindClass_Activity;
import com.allatro.startpoint.activity.NoticeDetial_Activity;
import com.allatro.startpoint.activity.ReleaseNotice_Activity;
import com.allatro.startpoint.activity.SendMessage_Activity;
import com.allatro.startpoint.adapter.MargerAdapter;
import com.allatro.startpoint.adapter.MessageAdapter;
import com.allatro.startpoint.adapter.ParentsClassAdapter;
import com.allatro.startpoint.fragment.ClassManagementFragment;
import com.allatro.startpoint.fragment.ContentFragment;
import com.allatro.startpoint.fragment.ParentsClassMessageFragment;
import com.allatro.startpoint.mode.MessageMode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The teacher's and the parent's message tabs, notices, chats and join requests. */
public class MessagesTest extends AppTestBase {
	/**
	 * Set by each `fourthTab` call; a later call replaces the earlier screen.
	 */
	private MainActivity main;

	/** Logs in and opens the fourth tab as the user does; returns the tab's view. */
	private View fourthTab(String phone, String password) {
		main = login(phone, password);
		main.getContentFragment().rb_PalaceofChineseCharacters.performClick();
		// Unlike the polling wait in the management tests, this relies on `settle` having created
		// the page view.
		settle();
		return ContentFragment.mPagers.get(3).getView();
	}

	/** The list of the teacher's tab (message or parent page) that shows rows of the given adapter. */
	private static ListView teacherList(View tab, Class<?> adapter) {
		// Returns the first pager page whose list adapter is an instance of the given class, or
		// null while no page has one yet.
		ViewGroup pager = tab.findViewById(R.id.nr_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.lv_download)).getRefreshableView();
			if (adapter.isInstance(list.getAdapter())) {
				return list;
			}
		}
		return null;
	}

	private static ListView waitList(View tab, Class<?> adapter) {
		waitUntil("list", () -> teacherList(tab, adapter) != null);
		// The lookup is repeated because the wait can only report that a list exists, not return
		// it.
		return teacherList(tab, adapter);
	}

	private static ListView parentList(View tab) {
		ListView list = ((PullToRefreshListView) tab.findViewById(R.id.lv_ParentClass)).getRefreshableView();
		// The adapter is set only after the messages load from the server.
		waitUntil("messages", () -> list.getAdapter() != null);
		return list;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static void clickRow(ListView list, int position) {
		// Passes the built row as the clicked view, for listeners that read from it.
		list.performItemClick(row(list, position), position, 0);
	}

	private int count(String table, String key, String value) {
		int n = 0;
		for (Map<String, String> r : server.rows(table)) {
			// A row without the key never matches, since `value` is never null here.
			if (value.equals(r.get(key))) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void teacherSeesMessagesAndPublishesANoticeToTheClass() {
		View tab = fourthTab("13800000003", "teacher123");
		assertTrue(ContentFragment.mPagers.get(3) instanceof ClassManagementFragment);
		ListView list = waitList(tab, MessageAdapter.class);
		// The teacher sees three messages, with the join request first.
		assertEquals(3, list.getAdapter().getCount());
		assertText("小红爸爸申请加入小一班", row(list, 0), R.id.tv_content);
		assertText("开学通知", row(list, 1), R.id.tv_messagetitle);
		assertText("与小明妈妈再聊天", row(list, 2), R.id.tv_messagetitle);
		clickRow(list, 2);
		assertEquals("4", waitForStarted(main, SendMessage_Activity.class).getStringExtra("recieve_id"));
		clickRow(list, 1);
		// Opening a notice marks it read on the server, which the wait below polls for.
		assertEquals("3", waitForStarted(main, NoticeDetial_Activity.class).getStringExtra("msg_id"));
		waitUntil("read", () -> "1".equals(row("messages", "msg_id", "3").get("read_state")));
		assertTrue(ShadowToast.showedToast("已阅读"));

		click(tab, R.id.rl_noticetitle);
		ReleaseNotice_Activity notice = launch(ReleaseNotice_Activity.class, waitForStarted(main, ReleaseNotice_Activity.class));
		View root = notice.getWindow().getDecorView();
		type(root, R.id.et_notice, "运动会");
		type(root, R.id.et_noticecontent, "下周一举行亲子运动会。");
		click(root, R.id.tv_Release);
		waitForToast("发布成功");
		assertTrue(notice.isFinishing());
		Map<String, String> sent = row("messages", "msg_title", "运动会");
		// The class has one parent, so the notice produces exactly one row, addressed to user 4.
		assertEquals(1, count("messages", "msg_title", "运动会"));
		assertEquals("4", sent.get("recieve_id"));
		// msg_type 1 marks a notice.
		assertEquals("1", sent.get("msg_type"));
		assertEquals("下周一举行亲子运动会。", sent.get("msg_content"));
	}

	@Test
	public void teacherOpensAParentToCallMessageAndDelete() {
		View tab = fourthTab("13800000003", "teacher123");
		((ClassManagementFragment) ContentFragment.mPagers.get(3)).rb_manger.performClick();
		ListView list = waitList(tab, MargerAdapter.class);
		assertEquals(1, list.getAdapter().getCount());
		assertText("小明妈妈", row(list, 0), R.id.tv_margercontent);
		clickRow(list, 0);
		Intent open = waitForStarted(main, DetialContent_Activity.class);
		assertEquals("4", open.getStringExtra("user_id"));

		DetialContent_Activity detail = launch(DetialContent_Activity.class, open);
		View root = detail.getWindow().getDecorView();
		waitUntil("parent", () -> text(root, R.id.tv_detialtitle).equals("小明妈妈"));
		assertText("小一班", root, R.id.tv_class);
		assertText("13800000004", root, R.id.tv_phone);
		click(root, R.id.tv_getphone);
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000004", call.getDataString());
		click(root, R.id.tv_notice);
		Intent chat = waitForStarted(detail, SendMessage_Activity.class);
		assertEquals("4", chat.getStringExtra("recieve_id"));
		assertEquals("小明妈妈", chat.getStringExtra("nick_name"));

		click(root, R.id.rl_selectpop);
		click(popup(), R.id.rl_delete);
		waitForToast("删除成功");
		assertTrue(detail.isFinishing());
		// Deleting a parent clears their class link instead of removing the user.
		assertEquals("", row("users", "userid", "4").get("classesid"));

		// a parent who is not found can't be called or messaged
		DetialContent_Activity none = launch(DetialContent_Activity.class, new Intent().putExtra("user_id", "99"));
		settle();
		click(none.getWindow().getDecorView(), R.id.tv_getphone);
		click(none.getWindow().getDecorView(), R.id.tv_notice);
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void parentOpensANoticeWhichIsMarkedReadThenDeletesIt() {
		View tab = fourthTab("13800000004", "parent123");
		assertTrue(ContentFragment.mPagers.get(3) instanceof ParentsClassMessageFragment);
		ListView list = parentList(tab);
		assertEquals(3, list.getAdapter().getCount());
		assertText("家长会通知", row(list, 0), R.id.tv_messagetitle);
		// The tag marks the notice as unread.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.messagetag).getVisibility());
		assertText("与张老师再聊天", row(list, 2), R.id.tv_messagetitle);

		clickRow(list, 0);
		Intent open = waitForStarted(main, NoticeDetial_Activity.class);
		assertEquals("6", open.getStringExtra("msg_id"));
		waitUntil("read", () -> ShadowToast.showedToast("已阅读"));
		assertEquals("1", row("messages", "msg_id", "6").get("read_state"));
		// After the read, the list reloads and hides the tag on the same row.
		waitUntil("reloaded as read", () -> list.getAdapter().getCount() == 3
				&& row(list, 0).findViewById(R.id.messagetag).getVisibility() != View.VISIBLE);

		NoticeDetial_Activity notice = launch(NoticeDetial_Activity.class, open);
		View root = notice.getWindow().getDecorView();
		waitUntil("notice", () -> text(root, R.id.tv_noticetitle).equals("家长会通知"));
		assertText("本周五下午4点在小一班召开家长会。", root, R.id.tv_content);
		click(root, R.id.rl_niticeselect);
		click(popup(), R.id.rl_delete);
		// Deleting a notice needs a second confirm popup.
		click(popup(), R.id.btn_delete_ok);
		waitForToast("删除成功");
		assertTrue(notice.isFinishing());
		assertNull(row("messages", "msg_id", "6"));
	}

	@Test
	public void chatShowsTheConversationAndSends() {
		ListView list = parentList(fourthTab("13800000004", "parent123"));
		clickRow(list, 2);
		Intent open = waitForStarted(main, SendMessage_Activity.class);
		assertEquals("3", open.getStringExtra("recieve_id"));

		SendMessage_Activity chat = launch(SendMessage_Activity.class, open);
		View root = chat.getWindow().getDecorView();
		assertText("张老师", root, R.id.tv_sub_base_title);
		waitUntil("conversation", () -> chat.lv_sendmessage.getAdapter() != null);
		assertEquals(2, chat.lv_sendmessage.getAdapter().getCount());
		assertText("张老师好，孩子今天有点咳嗽，麻烦多留意。", row(chat.lv_sendmessage, 0), R.id.tv_msgcontent);
		// View types 0 and 1 show the two sides of the conversation.
		assertEquals(0, chat.lv_sendmessage.getAdapter().getItemViewType(0));
		// Times are shown as year-month-day, then hours:minutes.
		assertTrue(text(row(chat.lv_sendmessage, 0), R.id.datetime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertText("收到，会多让孩子喝水。", row(chat.lv_sendmessage, 1), R.id.tv_msgcontent);
		assertEquals(1, chat.lv_sendmessage.getAdapter().getItemViewType(1));

		type(root, R.id.et_sendmessage, "明天请假一天");
		click(root, R.id.tv_sendmessage);
		waitUntil("sent", () -> chat.lv_sendmessage.getAdapter().getCount() == 3);
		assertText("明天请假一天", row(chat.lv_sendmessage, 2), R.id.tv_msgcontent);
		// A successful send clears the input field.
		assertText("", root, R.id.et_sendmessage);
		Map<String, String> sent = row("messages", "msg_content", "明天请假一天");
		assertEquals("4", sent.get("user_id"));
		assertEquals("3", sent.get("recieve_id"));
	}

	@Test
	public void acceptingAJoinRequestSetsTheClassAndSendsTheWelcome() {
		ListView list = waitList(fourthTab("13800000003", "teacher123"), MessageAdapter.class);
		View request = row(list, 0);
		// A pending join request row shows its accept and refuse buttons.
		assertEquals(View.VISIBLE, request.findViewById(R.id.message_list).getVisibility());
		click(request, R.id.tv_accept);
		waitForToast("欢迎加入阳光幼儿园");
		assertText("已接受", row(list, 0), R.id.tv_accept);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_refuse).getVisibility());
		// apply_state 1 marks acceptance; the applicant, user 7, joins class 1 and gets a welcome
		// with msg_type 0.
		assertEquals("1", row("messages", "msg_id", "7").get("apply_state"));
		assertEquals("1", row("users", "userid", "7").get("classesid"));
		Map<String, String> welcome = row("messages", "msg_content", "欢迎加入阳光幼儿园");
		assertEquals("3", welcome.get("user_id"));
		assertEquals("7", welcome.get("recieve_id"));
		assertEquals("0", welcome.get("msg_type"));
	}

	@Test
	public void refusedJoinRequestLeavesTheApplicantWithoutAClass() {
		View tab = fourthTab("13800000003", "teacher123");
		ClassManagementFragment teacher = (ClassManagementFragment) ContentFragment.mPagers.get(3);
		click(row(waitList(tab, MessageAdapter.class), 0), R.id.tv_refuse);
		waitForToast("SUCCESS");
		assertText("已拒绝", row(teacherList(tab, MessageAdapter.class), 0), R.id.tv_refuse);
		// apply_state 2 marks refusal; the class link stays empty and no message is sent to the
		// applicant.
		assertEquals("2", row("messages", "msg_id", "7").get("apply_state"));
		assertEquals("", row("users", "userid", "7").get("classesid"));
		assertEquals(0, count("messages", "recieve_id", "7"));
		// Leaving the message page and coming back reloads it from the server, which must still
		// show the refused state.
		teacher.rb_manger.performClick();
		teacher.rb_message.performClick();
		waitUntil("reload", () -> text(row(teacherList(tab, MessageAdapter.class), 0), R.id.tv_refuse).equals("已拒绝"));
		assertEquals(View.GONE, row(teacherList(tab, MessageAdapter.class), 0).findViewById(R.id.tv_accept).getVisibility());

		// Logs in as the applicant, who has no messages, so the empty-state view shows.
		View applicant = fourthTab("13700000007", "parent456");
		waitUntil("no messages", () -> applicant.findViewById(R.id.fl_nodata).getVisibility() == View.VISIBLE);
		View mine = launch(MyKindClass_Activity.class).getWindow().getDecorView();
		// The applicant's class screen shows the raw apply state.
		waitUntil("state", () -> text(mine, R.id.tv_statename).equals("2"));
	}

	@Test
	public void aRowReusedFromAnAnsweredRequestShowsThePendingRequestsButtons() {
		// Rows with apply states 1, 2 and 0. Each row's view is built on the previous row's view,
		// as a list recycles them.
		List<MessageMode.MessageDatas> data = Arrays.asList(request("1"), request("2"), request("0"));
		Context context = RuntimeEnvironment.getApplication();
		for (BaseAdapter adapter : new BaseAdapter[] {new MessageAdapter(context, data), new ParentsClassAdapter(context, data)}) {
			// Row 1 (refused) is built on row 0's (accepted) view and must show the refused text
			// with a visible button.
			View view = adapter.getView(1, adapter.getView(0, null, null), null);
			assertText("已拒绝", view, R.id.tv_refuse);
			assertEquals(View.VISIBLE, view.findViewById(R.id.tv_refuse).getVisibility());
			// The pending row built on an answered row's view must restore both buttons' labels,
			// visibility and enabled state.
			view = adapter.getView(2, view, null);
			assertText("接受", view, R.id.tv_accept);
			assertText("拒绝", view, R.id.tv_refuse);
			for (int id : new int[] {R.id.tv_accept, R.id.tv_refuse}) {
				assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
				assertTrue(view.findViewById(id).isEnabled());
			}
		}
	}

	private static MessageMode.MessageDatas request(String applyState) {
		// `MessageDatas` is an inner class, so it needs an outer `MessageMode` instance.
		MessageMode.MessageDatas m = new MessageMode().new MessageDatas();
		m.msg_type = "2";
		m.apply_state = applyState;
		m.read_state = "0";
		m.user_id = "7";
		m.msg_content = "小红爸爸申请加入小一班";
		m.create_time = "";
		return m;
	}

	@Test
	public void emptyMessageIsNotSentAndFailedDeletesStay() {
		fourthTab("13800000004", "parent123");
		Intent open = new Intent().putExtra("recieve_id", "3").putExtra("nick_name", "张老师");
		SendMessage_Activity chat = launch(SendMessage_Activity.class, open);
		View root = chat.getWindow().getDecorView();
		waitUntil("conversation", () -> chat.lv_sendmessage.getAdapter() != null);
		// Whitespace-only input counts as empty and is refused.
		type(root, R.id.et_sendmessage, "  ");
		click(root, R.id.tv_sendmessage);
		waitForToast("请输入留言内容");
		settle();
		// The seed holds seven messages, so nothing was stored.
		assertEquals(7, server.rows("messages").size());

		// the teacher's icon in the chat opens the teacher's detail; the teacher is not a parent to delete
		click(row(chat.lv_sendmessage, 1), R.id.messgeicon);
		Intent detailIntent = waitForStarted(chat, DetialContent_Activity.class);
		assertEquals("3", detailIntent.getStringExtra("user_id"));
		DetialContent_Activity detail = launch(DetialContent_Activity.class, detailIntent);
		View droot = detail.getWindow().getDecorView();
		waitUntil("teacher", () -> text(droot, R.id.tv_detialtitle).equals("张老师"));
		click(droot, R.id.rl_selectpop);
		click(popup(), R.id.rl_delete);
		waitForToast("删除失败");
		assertFalse(detail.isFinishing());
		// The teacher is not a parent, so the delete fails and the teacher's class link stays.
		assertEquals("1", row("users", "userid", "3").get("classesid"));

		// a notice deleted on another screen can't be deleted again
		Intent notice = new Intent().putExtra("msg_id", "4");
		NoticeDetial_Activity first = launch(NoticeDetial_Activity.class, notice);
		NoticeDetial_Activity second = launch(NoticeDetial_Activity.class, notice);
		for (NoticeDetial_Activity screen : new NoticeDetial_Activity[] {first, second}) {
			click(screen.getWindow().getDecorView(), R.id.rl_niticeselect);
			click(popup(), R.id.rl_delete);
			click(popup(), R.id.btn_delete_ok);
			// Both screens loaded notice 4. The first delete succeeds; the second finds it gone
			// and fails.
			waitForToast(screen == first ? "删除成功" : "删除失败");
		}
		assertTrue(first.isFinishing());
		assertFalse(second.isFinishing());
	}
}

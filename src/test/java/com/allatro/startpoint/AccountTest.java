/*
 * Drives the login, forced-reset, registration and forgotten-password screens under Robolectric by
 * typing into views and clicking them, then checks the results. Replies come back asynchronously,
 * so every check that depends on the server first waits on the main looper through waitUntil,
 * waitForToast or waitForStarted; checks for input refused on the device are made right after the
 * click. Each screen after the first is launched from the Intent its predecessor started, so
 * extras such as phone, pwd and userid flow along the chain as the app passes them. Results are
 * read from toasts, saved prefs, started intents and the server's tables through row(). Tests that
 * send passwords end by scanning every request URL the server recorded.
 */
package com.allatro.startpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.allatro.startpoint.activity.ForgetPwd_Activity;
import com.allatro.startpoint.activity.LoginActivity;
import com.allatro.startpoint.activity.RegisterActivity;
import com.allatro.startpoint.activity.SetNewPwdTeatherAndClass;
import com.allatro.startpoint.activity.SetNewPwd_Activity;
import com.allatro.startpoint.activity.SetPwd_Activity;
import com.allatro.startpoint.activity.SetResiterStylePwd;
import com.allatro.startpoint.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in (OK, FAIL, RESET), register, forgotten password. */
public class AccountTest extends AppTestBase {

	/**
	 * The decor view is the window's root, so findViewById from it reaches every view the activity
	 * shows; all the type/click helpers below search from here.
	 */
	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static String pref(Activity a, String key) {
		// Null is passed as the default, so a null result is how the tests check that nothing was
		// saved for a key.
		return PrefUtils.getString(a, key, null);
	}

	/**
	 * Launches a fresh LoginActivity on each call and does not wait, so the caller decides whether
	 * to expect an immediate toast, a later toast or a started screen.
	 */
	private LoginActivity clickLogin(String phone, String pwd) {
		LoginActivity login = launch(LoginActivity.class);
		type(root(login), R.id.et_phone, phone);
		type(root(login), R.id.et_pwd, pwd);
		click(root(login), R.id.tv_login);
		return login;
	}

	/** Asks for a code by the button, waits for the countdown, returns the code the server sent. */
	private String askCode(Activity a, int button, String phone) {
		click(root(a), button);
		// The button label reaching the 59-second text marks the request as accepted; only then is
		// the code read from the server's codes table by phone, since the test never sees the SMS.
		waitUntil("countdown", () -> text(root(a), button).equals("获取验证码59秒"));
		return row("codes", "username", phone).get("identify_code");
	}

	/** Opens a wheel picker by its row, drags the wheel up by the given number of items, confirms. */
	private static void pick(View root, int rowId, int items) {
		click(root, rowId);
		Dialog d = ShadowDialog.getLatestDialog();
		// Runs pending main-looper work for the new dialog before the wheel's height is read for
		// the drag distance.
		shadowOf(Looper.getMainLooper()).idle();
		View wheel = d.findViewById(R.id.time);
		// Drags from the wheel's middle upward by a fifth of its height per item; with a 500 px
		// wheel and items = 2, dy = -2 * 500 / 5 = -200.
		float y = wheel.getHeight() / 2f, dy = -items * wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			// The down lands at y; the move and the up both land at y + dy, all at one timestamp
			// and at x = 20.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 20, i == 0 ? y : y + dy, 0));
		}
		click(d.getWindow().getDecorView(), R.id.time_confirm_btn);
		// Confirming must close the dialog; a still-showing dialog means the confirm click was not
		// handled.
		assertFalse(d.isShowing());
	}

	/** Waits for the list to get a new adapter (a search reply), then clicks the row. */
	private static void clickRow(ListView list, Object old, int position) {
		// Replies replace the adapter rather than updating it, so a change of identity marks the
		// reply; passing null as old waits for any adapter at all.
		waitUntil("rows", () -> list.getAdapter() != old);
		Object found = list.getAdapter();
		// Builds a fresh row view for that position to pass as the clicked view; the id argument
		// is 0.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		if (list.getId() == R.id.lv_search) { // the picked name, set into the field, is searched again
			// Waiting here means the GONE check below runs only after that second reply has been
			// applied.
			waitUntil("search again", () -> list.getAdapter() != found);
		}
		assertEquals(View.GONE, list.getVisibility());
	}

	/** Searches the kindergarten by part of its name, picks it and opens its classes. */
	private static void pickGarten(SetResiterStylePwd s, String name) {
		// Read before typing, because typing starts the search and clickRow needs the pre-search
		// adapter to notice the reply.
		Object old = s.lv_search.getAdapter();
		type(root(s), R.id.et_set_regstyle_kindergarten_name, name);
		clickRow(s.lv_search, old, 0);
		click(root(s), R.id.et_set_regstyle_class);
		// Clicking the class field once a kindergarten is picked shows its class list.
		assertEquals(View.VISIBLE, s.lv_search_class.getVisibility());
	}

	/** Passwords go in the request body, never in a URL that logs keep. */
	private void assertNoPasswordInUrls() {
		for (String url : server.requestUrls()) {
			// A plain substring test: any URL containing "password", in the path or in the query,
			// fails with that URL as the message.
			assertFalse(url, url.contains("password"));
		}
	}

	@Test
	public void loginOkSavesTheUserAndOpensMain() {
		// Phone 13800000004 is user 4, a parent; the saved prefs below come from the login reply.
		LoginActivity login = clickLogin("13800000004", "parent123");
		Intent next = waitForStarted(login, MainActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("4", pref(login, "userid"));
		assertEquals("家长", pref(login, "rolename"));
		assertEquals("1", pref(login, "kindergartenid"));
		assertEquals("1", pref(login, "classesid"));
		assertEquals("4-5", pref(login, "age"));

		// MainActivity is launched from the captured intent; it fills the statics that AppTestBase
		// clears before every test.
		launch(MainActivity.class, next);
		assertEquals("4", MainActivity.userId);
		assertEquals("家长", MainActivity.rolename);
		assertTrue(MainActivity.userData.contains("小明妈妈"));
		assertNoPasswordInUrls();
	}

	@Test
	public void loginEmptyFieldsAndWrongPasswordSaySoAndStay() {
		// Empty phone and then empty password are refused without a request: their toasts are
		// checked right after the click, with no waiting.
		clickLogin("", "parent123");
		assertEquals("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast());
		clickLogin("13800000004", "");
		assertEquals("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast());

		// A password one character off gets its refusal from the server, so the toast is awaited;
		// the login screen must neither move on nor save a user id.
		LoginActivity login = clickLogin("13800000004", "parent124");
		waitForToast("\u767b\u5f55\u5931\u8d25");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertNull(pref(login, "userid"));
	}

	@Test
	public void forcedResetSetsANewPasswordAndLogsIn() {
		// User 5 with password 123456 is flagged for a reset: a toast and the reset screen,
		// carrying the phone, come instead of a login, and no user id is saved yet.
		LoginActivity login = clickLogin("13800000005", "123456");
		waitForToast("\u91cd\u7f6e\u5bc6\u7801");
		Intent next = waitForStarted(login, SetNewPwdTeatherAndClass.class);
		assertEquals("13800000005", next.getStringExtra("phone"));
		assertNull(pref(login, "userid"));

		SetNewPwdTeatherAndClass reset = launch(SetNewPwdTeatherAndClass.class, next);
		type(root(reset), R.id.et_newpwd, "teach55");
		type(root(reset), R.id.et_forgetpwdsurepwdF, "teach56");
		click(root(reset), R.id.tv_forpwdend);
		// Mismatched new and confirm fields are refused on the device; the server's stored
		// password stays the old one.
		assertEquals("新密码和确认密码不匹配", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", row("users", "userid", "5").get("password"));

		// Only the confirm field is retyped; the new-password field keeps "teach55".
		type(root(reset), R.id.et_forgetpwdsurepwdF, "teach55");
		click(root(reset), R.id.tv_forpwdend);
		waitForStarted(reset, MainActivity.class);
		assertTrue(reset.isFinishing());
		assertEquals("5", pref(reset, "userid"));
		assertEquals("班主任", pref(reset, "rolename"));
		assertEquals("2", pref(reset, "classesid"));
		assertEquals("teach55", row("users", "userid", "5").get("password"));
		// The server both stores the new password and clears the reset flag to "0"; prefs then
		// hold the teacher's role and class 2.
		assertEquals("0", row("users", "userid", "5").get("passwordout_disable"));
		assertNoPasswordInUrls();
	}

	@Test
	public void registerWithCodePasswordSchoolRelationAndAge() {
		LoginActivity login = launch(LoginActivity.class);
		click(root(login), R.id.tv_register);
		// Each screen in the chain Login, Register, SetPwd, SetResiterStylePwd, Login is launched
		// from the intent the previous one started.
		RegisterActivity reg = launch(RegisterActivity.class, waitForStarted(login, RegisterActivity.class));
		type(root(reg), R.id.et_phone, "13600000009");
		String code = askCode(reg, R.id.tv_getcode, "13600000009");
		assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
		type(root(reg), R.id.et_inputcode, code);
		click(root(reg), R.id.tv_next);
		Intent next = waitForStarted(reg, SetPwd_Activity.class);
		assertEquals("13600000009", next.getStringExtra("phone"));

		SetPwd_Activity pwd = launch(SetPwd_Activity.class, next);
		type(root(pwd), R.id.et_pwd, "abc123");
		type(root(pwd), R.id.et_surepwd, "abc123");
		type(root(pwd), R.id.et_nickname, "小刚妈妈");
		click(root(pwd), R.id.tv_next);
		next = waitForStarted(pwd, SetResiterStylePwd.class);
		// The password goes forward as an intent extra; the account is created only on the last
		// screen.
		assertEquals("abc123", next.getStringExtra("pwd"));

		SetResiterStylePwd style = launch(SetResiterStylePwd.class, next);
		View r = root(style);
		pickGarten(style, "阳光");
		// Null as old: the class list starts without an adapter, so clickRow waits for its first
		// one; row 1 gives the second class.
		clickRow(style.lv_search_class, null, 1);
		assertText("阳光幼儿园", r, R.id.et_set_regstyle_kindergarten_name);
		assertText("小一班", r, R.id.et_set_regstyle_class);
		// One item up on the relation wheel gives the second entry; two up on the age wheel gives
		// the third.
		pick(r, R.id.rl_set_regstyle_selrelation, 1);
		assertText("妈妈", r, R.id.tv_set_regstyle_selrelation);
		pick(r, R.id.rl_ageduan, 2);
		assertText("5-6", r, R.id.tv_agecontent);
		// The age pref is written at pick time, before the form is sent.
		assertEquals("5-6", pref(style, "age"));

		click(r, R.id.btn_set_regstyle_complete);
		waitForStarted(style, LoginActivity.class);
		// Completing returns to LoginActivity with the server's SUCCESS message shown as a toast.
		assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
		assertTrue(style.isFinishing());
		java.util.Map<String, String> user = row("users", "username", "13600000009");
		assertEquals("abc123", user.get("password"));
		assertEquals("小刚妈妈", user.get("nick_name"));
		assertEquals("家长", user.get("rolename"));
		assertEquals("妈妈", user.get("relationinfo"));
		assertEquals("5-6", user.get("user_age"));
		// The ids saved with the user are those of the kindergarten and class picked from the
		// search lists.
		assertEquals("1", user.get("kindergartenid"));
		assertEquals("1", user.get("classesid"));
		assertNoPasswordInUrls();
	}

	@Test
	public void registerRefusesAMistypedCodeBadPasswordsEmptyFieldsAndATakenPhone() {
		RegisterActivity reg = launch(RegisterActivity.class);
		type(root(reg), R.id.et_phone, "13600000009");
		String code = askCode(reg, R.id.tv_getcode, "13600000009");
		click(root(reg), R.id.tv_next);
		// The code is already requested but not typed, so the empty check fires first.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// Picks a code sure to differ from the real one: "1001" if the server sent "1000", else
		// "1000".
		type(root(reg), R.id.et_inputcode, code.equals("1000") ? "1001" : "1000");
		click(root(reg), R.id.tv_next);
		assertEquals("您输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		type(root(reg), R.id.et_inputcode, code); // the code, but not for the phone now typed
		// The right code for 13600000009 is refused once the phone is changed to 13600000019, so
		// the code is checked against the phone typed at submit time.
		type(root(reg), R.id.et_phone, "13600000019");
		click(root(reg), R.id.tv_next);
		assertEquals("您输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reg).getNextStartedActivity());

		// SetPwd is launched directly with just a phone extra; 13800000004 already belongs to user
		// 4, so this run ends in a duplicate-phone refusal.
		Intent in = new Intent().putExtra("phone", "13800000004");
		SetPwd_Activity pwd = launch(SetPwd_Activity.class, in);
		// Each row is {password, confirm, expected toast}: a mismatch, five characters, and an
		// underscore.
		String[][] bad = {{"abc123", "abc124", "两次密码输入不一致"}, {"abc12", "abc12", "密码长度至少6位"},
				{"abc_123", "abc_123", "密码格式不正确"}};
		type(root(pwd), R.id.et_nickname, "小明妈妈");
		for (String[] b : bad) {
			type(root(pwd), R.id.et_pwd, b[0]);
			type(root(pwd), R.id.et_surepwd, b[1]);
			click(root(pwd), R.id.tv_next);
			assertEquals(b[2], ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(pwd).getNextStartedActivity());

		// The same intent, now also carrying pwd and nickname, feeds the last screen as SetPwd
		// would.
		in.putExtra("pwd", "abc123").putExtra("nickname", "小明妈妈");
		SetResiterStylePwd style = launch(SetResiterStylePwd.class, in);
		View r = root(style);
		// Validation order: an empty kindergarten is refused first, and the class field will not
		// open before a kindergarten is picked.
		click(r, R.id.btn_set_regstyle_complete);
		assertEquals("请输入幼儿园", ShadowToast.getTextOfLatestToast());
		click(r, R.id.et_set_regstyle_class);
		assertEquals("请先选择幼儿园", ShadowToast.getTextOfLatestToast());
		pickGarten(style, "彩虹");
		// This kindergarten has no classes, so its class list is hidden once the reply comes and
		// the form then lacks a class.
		waitUntil("no classes", () -> style.lv_search_class.getVisibility() == View.GONE);
		click(r, R.id.btn_set_regstyle_complete);
		assertEquals("请输入班级名称", ShadowToast.getTextOfLatestToast());
		pickGarten(style, "阳光");
		clickRow(style.lv_search_class, null, 0);
		click(r, R.id.btn_set_regstyle_complete);
		assertEquals("请选择与孩子的关系", ShadowToast.getTextOfLatestToast());
		pick(r, R.id.rl_set_regstyle_selrelation, 0);
		assertText("爸爸", r, R.id.tv_set_regstyle_selrelation);
		// Retyping the name after a pick makes the kindergarten count as not picked, even though
		// the text is a prefix of a real name.
		type(r, R.id.et_set_regstyle_kindergarten_name, "阳光幼儿"); // typed, not picked from the list
		click(r, R.id.btn_set_regstyle_complete);
		assertEquals("请先选择幼儿园", ShadowToast.getTextOfLatestToast());
		pickGarten(style, "阳光");
		clickRow(style.lv_search_class, null, 0);

		// The user count taken before submitting shows the refused registration added no row and
		// left user 4's password unchanged.
		int users = server.rows("users").size();
		click(r, R.id.btn_set_regstyle_complete);
		waitForToast("手机号重复");
		assertNull(shadowOf(style).getNextStartedActivity());
		assertEquals(users, server.rows("users").size());
		assertEquals("parent123", row("users", "userid", "4").get("password"));
	}

	@Test
	public void forgottenPasswordSetsANewOneAfterTheCode() {
		LoginActivity login = launch(LoginActivity.class);
		click(root(login), R.id.tv_fogetpwd);
		ForgetPwd_Activity forget = launch(ForgetPwd_Activity.class, waitForStarted(login, ForgetPwd_Activity.class));
		View r = root(forget);
		type(r, R.id.et_forgetPwdPhone, "13800000004");
		// The forgotten-password screen repeats the code rules of registration with its own toast
		// texts.
		String code = askCode(forget, R.id.tv_forgetPwdgetcode, "13800000004");
		click(r, R.id.tv_forgetPwdNext);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(r, R.id.et_forgetPwdinputcode, code.equals("1000") ? "1001" : "1000");
		click(r, R.id.tv_forgetPwdNext);
		assertEquals("输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		type(r, R.id.et_forgetPwdinputcode, code); // the code, but not for the phone now typed
		type(r, R.id.et_forgetPwdPhone, "13800000003");
		click(r, R.id.tv_forgetPwdNext);
		assertEquals("输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(forget).getNextStartedActivity());
		// Restoring the original phone makes the same typed code valid; the next screen then
		// receives the user's id and class as extras.
		type(r, R.id.et_forgetPwdPhone, "13800000004");
		click(r, R.id.tv_forgetPwdNext);
		Intent next = waitForStarted(forget, SetNewPwd_Activity.class);
		assertEquals("4", next.getStringExtra("userid"));
		assertEquals("1", next.getStringExtra("classesid"));

		SetNewPwd_Activity set = launch(SetNewPwd_Activity.class, next);
		r = root(set);
		// Submitting with nothing typed gives the empty new-password toast before any request.
		click(r, R.id.tv_forpwdend);
		assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
		type(r, R.id.et_newpwd, "mama2024");
		type(r, R.id.et_forgetpwdsurepwdF, "mama2024");
		click(r, R.id.tv_forpwdend);
		waitForStarted(set, LoginActivity.class);
		assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
		java.util.Map<String, String> user = row("users", "userid", "4");
		assertEquals("mama2024", user.get("password"));
		assertEquals("1", user.get("kindergartenid"));
		// The password changes, while the user's kindergarten and class stay as they were.
		assertEquals("1", user.get("classesid"));
		assertNoPasswordInUrls();
	}
}

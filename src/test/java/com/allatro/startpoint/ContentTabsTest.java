/*
 * Exercises the three tab pages of ContentFragment, fetched from ContentFragment.mPagers by index
 * (0 growth story, 1 manual video, 2 family guidance), against the server. Each page's list holds
 * a header at position 0, with the banner and the week selector, followed by video rows; a loaded
 * list has three items. The helpers wait on the main looper until a tab's view and adapter exist,
 * build header and row views straight from the adapter, and read the latest PopupWindow from the
 * application's shadow. Picking a week either reloads the list, asks a logged-out user to log in,
 * or, for a week not bought, shows a pay popup.
 */
package com.allatro.startpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.activity.CurricumPay_Activity;
import com.allatro.startpoint.activity.FramlyWebview_Activity;
import com.allatro.startpoint.activity.LoginActivity;
import com.allatro.startpoint.activity.PlayVideo_Activity;
import com.allatro.startpoint.fragment.ContentFragment;
import com.allatro.startpoint.mode.HomePageMode;
import com.allatro.startpoint.utils.PrefUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The three video tabs of ContentFragment, their week picker and the week purchase. */
public class ContentTabsTest extends AppTestBase {

	@Test
	public void growthStoryShowsBannerWeekAndRowsThatOpenThePlayer() {
		MainActivity main = home();
		Fragment tab = ContentFragment.mPagers.get(0);
		ListView list = loaded(tab);
		assertText("成长故事", tab.getView(), R.id.tv_titlebar);
		// The week selector in the header starts on week 1.
		assertText("1", header(list), R.id.tv_chineselect);
		assertEquals("小兔子学分享", rowName(list, 1));
		assertEquals("勇敢的小熊", rowName(list, 2));

		clickRow(list, 2);
		Intent play = waitForStarted(main, PlayVideo_Activity.class);
		assertEquals(1, play.getIntExtra("tag", 0));
		// A row opens the player with tag 1 and the row's VideoData; a banner page opens it with
		// tag 2 and an ImgData.
		assertEquals("8", ((HomePageMode.VideoData) play.getSerializableExtra("videodata")).video_id);

		ViewPager banner = (ViewPager) header(list).findViewById(R.id.vp_tab_detail);
		assertEquals(2, banner.getAdapter().getCount());
		bannerPage(banner).performClick();
		play = waitForStarted(main, PlayVideo_Activity.class);
		assertEquals(2, play.getIntExtra("tag", 0));
		assertEquals("7", ((HomePageMode.ImgData) play.getSerializableExtra("imagedata")).video_id);
	}

	@Test
	public void manualVideoListReloadsWhenPulledDown() {
		MainActivity main = home();
		main.getContentFragment().rb_ManualVideo.performClick();
		Fragment tab = ContentFragment.mPagers.get(1);
		ListView list = loaded(tab);
		assertText("手工视频", tab.getView(), R.id.tv_titlebar);
		assertEquals("折纸小船", rowName(list, 1));

		PullToRefreshListView pull = (PullToRefreshListView) tab.getView().findViewById(R.id.lv_homepage);
		// The first child of the pull view is its header layout, whose first child is the hint
		// text.
		TextView hint = (TextView) ((ViewGroup) pull.getChildAt(0)).getChildAt(0);
		ListAdapter before = list.getAdapter();
		// Dragging down from the top starts a refresh: the hint shows the loading text until a new
		// adapter arrives, then reverts and the view scrolls back to 0.
		pull(pull, false);
		assertEquals("正在加载...", hint.getText().toString());
		waitUntil("reloaded list", () -> list.getAdapter() != before);
		assertEquals("下拉刷新", hint.getText().toString());
		assertEquals(0, pull.getScrollY());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("折纸小船", rowName(list, 1));
	}

	@Test
	public void familyGuidanceRowAndBannerOpenTheWebPage() {
		MainActivity main = home();
		main.getContentFragment().rb_FamilyGuidance.performClick();
		Fragment tab = ContentFragment.mPagers.get(2);
		ListView list = loaded(tab);
		assertText("家庭指导", tab.getView(), R.id.tv_titlebar);
		assertEquals("如何陪孩子阅读", rowName(list, 1));

		clickRow(list, 1);
		Intent web = waitForStarted(main, FramlyWebview_Activity.class);
		assertEquals("43", ((HomePageMode.VideoData) web.getSerializableExtra("videodata")).video_id);
		// The web screen shows the title of the row that opened it.
		assertText("如何陪孩子阅读", launch(FramlyWebview_Activity.class, web).getWindow().getDecorView(), R.id.tv_webviewTitle);

		bannerPage((ViewPager) header(list).findViewById(R.id.vp_tab_detail)).performClick();
		web = waitForStarted(main, FramlyWebview_Activity.class);
		assertEquals(2, web.getIntExtra("tag", 0));
		assertEquals("43", ((HomePageMode.ImgData) web.getSerializableExtra("imagedata")).video_id);
	}

	@Test
	public void pickingAWeekAsksForLoginThenReloadsTheBoughtWeek() {
		MainActivity main = home();
		ListView growth = loaded(ContentFragment.mPagers.get(0));
		ListAdapter free = growth.getAdapter();
		// Logged out, the first week reloads the list without starting a screen, while the second
		// week sends the user to LoginActivity.
		pickWeek(growth, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		waitUntil("week 1 reloaded", () -> growth.getAdapter() != free && growth.getAdapter().getCount() == 3);
		pickWeek(growth, 1);
		waitForStarted(main, LoginActivity.class);

		main = login("13800000004", "parent123");
		main.getContentFragment().rb_ManualVideo.performClick();
		ListView list = loaded(ContentFragment.mPagers.get(1));
		// The purchase of week 2 is recorded before the pick, so position 1 loads that week's rows
		// instead of a pay popup.
		server.recordVideoPurchase("4", "4-5", "手工视频", "2");
		PopupWindow weeks = pickWeek(list, 1);
		waitUntil("week 2", () -> list.getAdapter().getCount() == 3 && "纸杯花朵".equals(rowName(list, 1)));
		assertEquals("树叶贴画", rowName(list, 2));
		assertText("2", header(list), R.id.tv_chineselect);
		// The latest popup is still the week selector, so no pay popup was shown.
		assertSame(weeks, popupWindow());
	}

	@Test
	public void aWeekNotBoughtShowsThePayPopupAndPaymentStaysUnpaid() {
		MainActivity main = login("13800000004", "parent123");
		main.getContentFragment().rb_FamilyGuidance.performClick();
		ListView list = loaded(ContentFragment.mPagers.get(2));
		PopupWindow weeks = pickWeek(list, 2);
		// Week 3 is not bought: a new popup replaces the selector, the list keeps only its header,
		// and the header shows week 3.
		waitUntil("pay popup", () -> popupWindow() != weeks);
		assertEquals(1, list.getAdapter().getCount());
		assertText("3", header(list), R.id.tv_chineselect);

		click(popupWindow().getContentView(), R.id.tv_week_buy);
		Intent pay = waitForStarted(main, CurricumPay_Activity.class);
		assertEquals("3", pay.getStringExtra("week_num"));
		CurricumPay_Activity payScreen = launch(CurricumPay_Activity.class, pay);
		View root = payScreen.getWindow().getDecorView();
		assertText("第3周", root, R.id.tv_curricum_week);
		waitUntil("price", () -> text(root, R.id.rb_curricum_week).equals("单周 ¥12"));
		click(root, R.id.tv_curricum_pay);
		waitForToast("支付未完成");
		assertNull(shadowOf(payScreen).getNextStartedActivity());
		// With billing unpaid, the pay screen stays put and the server records no video purchase.
		assertTrue(server.rows("videoPurchases").isEmpty());
	}

	@Test
	public void weekSelectorOpenedWhileNoWeeksListsThemOnceAnAgeIsSet() {
		// a teacher has no child's age, so the tabs load no weeks
		MainActivity main = login("13800000003", "teacher123");
		RadioButton[] tabs = {main.getContentFragment().rb_GrowthStory, main.getContentFragment().rb_ManualVideo};
		for (int i = 0; i < 2; i++) {
			tabs[i].performClick();
			ListView list = list(ContentFragment.mPagers.get(i));
			waitUntil("empty list", () -> list.getAdapter() != null);
			click(header(list), R.id.rl_chineselayout);
			// With no age, the week popup opens with an empty list.
			assertEquals(0, ((ListView) popupWindow().getContentView()).getCount());
			popupWindow().dismiss();
		}
		PrefUtils.putString(main, "age", "4-5");
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		// Pausing and then resuming through the instrumentation lets the screen reload with the
		// new age pref; the popups then list three weeks.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		for (int i = 0; i < 2; i++) {
			tabs[i].performClick();
			click(header(loaded(ContentFragment.mPagers.get(i))), R.id.rl_chineselayout);
			assertEquals(3, ((ListView) popupWindow().getContentView()).getCount());
		}
	}

	@Test
	public void aWeekNotBoughtAnsweredAfterTheScreenClosedShowsNoPayPopup() {
		login("13800000004", "parent123");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = loaded(ContentFragment.mPagers.get(0));
		PopupWindow weeks = pickWeek(list, 2);
		// The screen is destroyed while the week 3 request is in flight; the reply still empties
		// the list, but no pay popup follows.
		controller.pause().stop().destroy();
		waitUntil("week 3 answered", () -> list.getAdapter().getCount() == 1);
		assertSame(weeks, popupWindow());
	}

	/** Opens MainActivity logged out with the age GuideActivity saves. */
	private MainActivity home() {
		// The age is saved before launch, because the tabs request their weeks by age.
		PrefUtils.putString(RuntimeEnvironment.getApplication(), "age", "4-5");
		return launch(MainActivity.class);
	}

	private static ListView list(Fragment tab) {
		// Tab pages get their views later than the activity, so this waits first.
		waitUntil("tab view", () -> tab.getView() != null);
		return ((PullToRefreshListView) tab.getView().findViewById(R.id.lv_homepage)).getRefreshableView();
	}

	private static ListView loaded(Fragment tab) {
		ListView list = list(tab);
		// Three items are the header plus two video rows, which is why rowName reads positions 1
		// and 2.
		waitUntil("video list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return list;
	}

	private static View header(ListView list) {
		// Builds a fresh header view on each call, so its text reflects the current week and its
		// clicks go through that new view's listeners.
		return list.getAdapter().getView(0, null, list);
	}

	private static String rowName(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list), R.id.tv_homename);
	}

	private static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	private static View bannerPage(ViewPager banner) {
		// The banner creates its page views after its adapter is set, so this waits for at least
		// one.
		waitUntil("banner page", () -> banner.getChildCount() > 0);
		return banner.getChildAt(0);
	}

	private static PopupWindow popupWindow() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the week selector and picks the week at that position; returns the selector. */
	private static PopupWindow pickWeek(ListView list, int position) {
		click(header(list), R.id.rl_chineselayout);
		PopupWindow weeks = popupWindow();
		ListView weekList = (ListView) weeks.getContentView();
		// Every use here expects a selector holding three weeks.
		assertEquals(3, weekList.getAdapter().getCount());
		clickRow(weekList, position);
		return weeks;
	}
}

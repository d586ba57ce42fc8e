/*
 * Robolectric tests for the download, browsing-history and purchase record screens, and for
 * applying to a kindergarten class. Each test seeds the server through its helpers or a direct
 * HTTP call, launches a screen, and drives it with the inherited pull helper, where true loads
 * more and false refreshes. It then reads rows through each list's adapter. The paged lists are
 * expected to show 10 rows first, reach 12 after one pull-up, and show a no-more toast on the next
 * pull-up. pageWith finds a pager page by its adapter type, and assertPlays follows a row's intent
 * into the player.
 */
package com.allatro.startpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.activity.BrowsingRecord_Activity;
import com.allatro.startpoint.activity.BuyRecord_Activity;
import com.allatro.startpoint.activity.DownLoad_Activity;
import com.allatro.startpoint.activity.MyKindClass_Activity;
import com.allatro.startpoint.activity.PlayVideo_Activity;
import com.allatro.startpoint.activity.SelectKinDerGard_Activity;
import com.allatro.startpoint.adapter.BuyRecordAdapter;
import com.allatro.startpoint.adapter.WeekVideoAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** Download and browsing records, purchase records, my kindergarten and joining a class. */
public class RecordsTest extends AppTestBase {

	@Test
	public void downloadsShowNoDataThenTheUsersVideosAfterAPullDown() {
		login("13800000004", "parent123");
		DownLoad_Activity downloads = launch(DownLoad_Activity.class);
		// The user has no downloads yet, so the no-data frame must appear.
		waitUntil("no data", () -> downloads.fl_nodata.getVisibility() == View.VISIBLE);
		// Downloads recorded after launch show only after a pull-down refresh. That refresh must
		// hide the no-data frame again.
		server.recordDownload("4", "7");
		server.recordDownload("4", "26");
		pull(downloads.lv_download, false);
		waitUntil("rows", () -> count(downloads.lv_downloadSon) == 2);
		assertEquals(View.GONE, downloads.fl_nodata.getVisibility());
		assertEquals("彩泥蜗牛", rowText(downloads.lv_downloadSon, 0, R.id.tv_downloadname));
		assertEquals("小兔子学分享", rowText(downloads.lv_downloadSon, 1, R.id.tv_downloadname));
	}

	@Test
	public void browsingHistoryPagesToItsLastPageAndARowPlays() {
		login("13800000004", "parent123");
		// Records twelve views of videos 1 to 12 through the same request the player sends, which
		// is enough for a full page of 10 plus 2 more.
		for (int id = 1; id <= 12; id++) {
			view("4", String.valueOf(id));
		}
		BrowsingRecord_Activity history = launch(BrowsingRecord_Activity.class);
		ListView list = history.lv_downloadSon;
		waitUntil("first page", () -> count(list) == 10);
		assertEquals("爱劳动的小鸡", rowText(list, 0, R.id.tv_lookvideoname));
		// Pulling up adds the last two rows. The list must keep its scroll position instead of
		// jumping back to the top.
		pull(history.lv_download, true);
		waitUntil("second page", () -> count(list) == 12);
		assertTrue("the list stays where it was pulled", list.getFirstVisiblePosition() > 0);
		assertEquals("小兔子学分享", rowText(list, 11, R.id.tv_lookvideoname));
		showsNoMore(history.lv_download, list, 12);
		// A pull-down reloads from the first page, so the count drops back to 10.
		pull(history.lv_download, false);
		waitUntil("reloaded", () -> count(list) == 10);

		// Clicking position 1 must open the player with tag 4.
		list.performItemClick(null, 1, 0);
		assertPlays(shadowOf(history).getNextStartedActivity(), 4, "诚实的小猴");

		// With the server stopped, the pull-up request fails. The list must still close its
		// footer, which shows as the scroll offset returning to 0.
		server.stop(); // a pull-up whose request fails gives the list back
		pull(history.lv_download, true);
		waitUntil("pull-up ended", () -> history.lv_download.getScrollY() == 0);
	}

	@Test
	public void purchaseRecordsPageBoughtWeeksWhoseVideosPlayAndListOrders() {
		login("13800000004", "parent123");
		// Seeds six video purchases (three categories, weeks 2 and 3) and one material order. The
		// week list is expected to show them as 12 rows over two pages.
		for (String category : new String[] {"成长故事", "手工视频", "家庭指导"}) {
			server.recordVideoPurchase("4", "4-5", category, "2");
			server.recordVideoPurchase("4", "4-5", category, "3");
		}
		server.recordMaterialPurchase("4", "5", 2);
		BuyRecord_Activity records = launch(BuyRecord_Activity.class);
		// pageWith waits until one page of the pager holds a WeekVideoAdapter, so the first page
		// has loaded before it is counted.
		PullToRefreshListView weeks = pageWith(records.nr_buyrecord, WeekVideoAdapter.class);
		ListView list = weeks.getRefreshableView();
		assertEquals(10, count(list));
		assertEquals("亲子游戏推荐", rowText(list, 0, R.id.tv_weekvideoname));
		pull(weeks, true);
		waitUntil("second page", () -> count(list) == 12);
		assertTrue("the list stays where it was pulled", list.getFirstVisiblePosition() > 0);
		assertEquals("排队的小鸭子", rowText(list, 11, R.id.tv_weekvideoname));
		showsNoMore(weeks, list, 12);
		// The last row opens the player with tag 5.
		list.performItemClick(null, 11, 0);
		assertPlays(shadowOf(records).getNextStartedActivity(), 5, "排队的小鸭子");

		// The product tab lists the single material order with its category and price.
		records.rb_buy_product.performClick();
		PullToRefreshListView orders = pageWith(records.nr_buyrecord, BuyRecordAdapter.class);
		assertEquals(1, count(orders.getRefreshableView()));
		assertEquals("成长故事", rowText(orders.getRefreshableView(), 0, R.id.tv_style));
		assertEquals("¥49.8", rowText(orders.getRefreshableView(), 0, R.id.tv_buyprice));
		// Going back to the week tab reloads the first page. settle and the second count check
		// that no late load grows it again.
		records.rb_buy_weekvideo.performClick();
		waitUntil("first page again", () -> count(list) == 10);
		settle();
		assertEquals(10, count(list));
	}

	@Test
	public void aFailedPullUpOnPurchaseRecordsEndsItsLoading() {
		login("13800000004", "parent123");
		server.recordVideoPurchase("4", "4-5", "成长故事", "2");
		server.recordMaterialPurchase("4", "5", 2);
		BuyRecord_Activity records = launch(BuyRecord_Activity.class);
		PullToRefreshListView weeks = pageWith(records.nr_buyrecord, WeekVideoAdapter.class);
		// Both pages are found while the server is up. Stopping it then makes each page's pull-up
		// fail, and each footer must still close.
		records.rb_buy_product.performClick();
		PullToRefreshListView orders = pageWith(records.nr_buyrecord, BuyRecordAdapter.class);
		server.stop();
		pull(orders, true);
		waitUntil("orders footer closed", () -> orders.getScrollY() == 0);
		records.rb_buy_weekvideo.performClick();
		settle();
		pull(weeks, true);
		waitUntil("weeks footer closed", () -> weeks.getScrollY() == 0);
	}

	@Test
	public void applyingToJoinAClassReachesItsTeacherAsATypeTwoMessage() {
		// Logs in as a parent, user "7". The seeded data already holds an earlier request from
		// this parent, which the class label shows.
		login("13700000007", "parent456");
		ActivityController<MyKindClass_Activity> controller = Robolectric.buildActivity(MyKindClass_Activity.class).setup();
		MyKindClass_Activity mine = controller.get();
		// the seed holds an earlier request of this parent to 小一班
		waitUntil("earlier request", () -> "小一班".equals(mine.tv_class.getText().toString()));
		mine.rl_kindergartenname.performClick();
		Intent next = shadowOf(mine).getNextStartedActivity();
		assertEquals(SelectKinDerGard_Activity.class.getName(), next.getComponent().getClassName());

		SelectKinDerGard_Activity select = launch(SelectKinDerGard_Activity.class, next);
		// Submitting before a kindergarten is chosen must be refused with a toast.
		select.btn_select_submit.performClick();
		assertEquals("请先选择幼儿园", ShadowToast.getTextOfLatestToast());
		// Typing part of a name filters the search list down to one kindergarten, and picking it
		// fills in the full name.
		select.et_select_kindergarten_name.setText("阳光");
		waitUntil("kindergartens", () -> count(select.lv_search) == 1);
		select.lv_search.performItemClick(null, 0, 0);
		assertEquals("阳光幼儿园", select.et_select_kindergarten_name.getText().toString());
		select.btn_select_submit.performClick();
		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
		// A class is also required. Its list offers two classes, and the first is picked.
		select.tv_select_class.performClick();
		waitUntil("classes", () -> count(select.lv_search_class) == 2);
		select.lv_search_class.performItemClick(null, 0, 0);
		assertEquals("中一班", select.tv_select_class.getText().toString());
		select.btn_select_submit.performClick();
		waitForToast("申请已提交");
		assertTrue(select.isFinishing());

		// The last stored message must be the application: type 2, from user 7, to receiver 5, for
		// class 2, with apply state "0".
		List<Map<String, String>> messages = server.rows("messages");
		Map<String, String> request = messages.get(messages.size() - 1);
		assertEquals("7", request.get("user_id"));
		assertEquals("2", request.get("msg_type"));
		assertEquals("5", request.get("recieve_id"));
		assertEquals("2", request.get("classes_id"));
		assertEquals("0", request.get("apply_state"));
		// After resume, the screen reloads and shows the new class, the kindergarten, and the raw
		// state value "0".
		controller.pause().resume();
		waitUntil("request shown", () -> "中一班".equals(mine.tv_class.getText().toString()));
		assertEquals("阳光幼儿园", mine.tv_showkindergartenname.getText().toString());
		assertEquals("0", mine.tv_statename.getText().toString());
	}

	/** Records that the user watched a video, as the play screen's request does. */
	private void view(String userid, String videoId) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl()
					+ "/Nsp/videoManager!getVideoDataDetail.action?userid=" + userid + "&video_id=" + videoId).openConnection();
			c.setRequestMethod("POST");
			assertEquals(200, c.getResponseCode());
			c.disconnect();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void showsNoMore(PullToRefreshListView view, ListView list, int rows) {
		// The toast record is reset first, so waitForToast cannot match a no-more toast left from
		// an earlier pull. The row count must not change.
		ShadowToast.reset();
		pull(view, true);
		waitForToast("没有更多数据了");
		assertEquals(rows, count(list));
	}

	/** The row's intent opens the player on that video, and its play button starts it. */
	private void assertPlays(Intent play, int tag, String name) {
		assertEquals(PlayVideo_Activity.class.getName(), play.getComponent().getClassName());
		assertEquals(tag, play.getIntExtra("tag", 0));
		ActivityController<PlayVideo_Activity> controller = Robolectric.buildActivity(PlayVideo_Activity.class, play).setup();
		View root = controller.get().getWindow().getDecorView();
		assertText(name, root, R.id.tv_videotitle);
		VideoView video = root.findViewById(R.id.vv_video);
		assertEquals(server.baseUrl() + "/Nsp/media/video.mp4", shadowOf(video).getVideoPath());
		click(root, R.id.iv_video_play);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		controller.pause().stop().destroy();
	}

	/**
	 * A one-element array carries the match out of the lambda. Every child of the pager is scanned
	 * and the last match kept, and the adapter's simple name labels the wait.
	 */
	private static PullToRefreshListView pageWith(ViewGroup pager, Class<? extends ListAdapter> adapter) {
		PullToRefreshListView[] found = new PullToRefreshListView[1];
		waitUntil(adapter.getSimpleName(), () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				PullToRefreshListView v = pager.getChildAt(i).findViewById(R.id.lv_download);
				if (adapter.isInstance(v.getRefreshableView().getAdapter())) {
					found[0] = v;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Returns 0 while the adapter is not set yet, so the polling waits can run before the first
	 * load finishes.
	 */
	private static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/**
	 * Builds the row view from the adapter instead of reading visible children, so rows off screen
	 * can be read too, such as row 11 after a scroll.
	 */
	private static String rowText(ListView list, int position, int id) {
		return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}

/*
 * Robolectric tests for the search screen and the video player. They cover results by age and
 * category, the empty-result page, play and pause, seeking, full screen, related videos, and the
 * material tab with its buy button. search sets the age and category the screen reads, then
 * triggers the search action on the input field. play7 builds the intent a list row would send for
 * video 7. The player tests check the VideoView through its Robolectric shadow, and use icon to
 * tell the play drawable from the pause drawable.
 */
package com.allatro.startpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.activity.LoginActivity;
import com.allatro.startpoint.activity.PayDetial_Activity;
import com.allatro.startpoint.activity.PlayVideo_Activity;
import com.allatro.startpoint.activity.SearchActivity;
import com.allatro.startpoint.mode.HomePageMode;
import com.allatro.startpoint.mode.PlayVideoDataMode;
import com.allatro.startpoint.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Search, a result opens the player; play/pause, seek, full screen, related videos, material. */
public class SearchPlayTest extends AppTestBase {

	/**
	 * The search and related lists are pull-to-refresh wrappers; this returns the ListView inside
	 * one.
	 */
	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Search as opened from the 成长故事 tab (age 4-5): type a key word, press the search key. */
	private SearchActivity search(String key) {
		// Search reads the static MainActivity.age and the "category" preference, so both are set
		// before launch. onEditorAction fires the search as the keyboard's search key would.
		MainActivity.age = "4-5";
		PrefUtils.putString(RuntimeEnvironment.getApplication(), "category", "\u6210\u957f\u6545\u4e8b");
		SearchActivity search = launch(SearchActivity.class);
		EditText et = search.findViewById(R.id.et_search);
		et.setText(key);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return search;
	}

	/** What a list row (tag 1) puts for the player: video 7 (4-5, 成长故事, week 1). */
	private Intent play7() {
		// VideoData is an inner class, so it needs a HomePageMode instance to be created.
		HomePageMode.VideoData v = new HomePageMode().new VideoData();
		v.video_id = "7";
		v.video_name = "小兔子学分享";
		v.video_url = server.baseUrl() + "/Nsp/media/video.mp4";
		return new Intent().putExtra("videodata", v).putExtra("tag", 1);
	}

	private static int icon(Activity a) {
		// Returns the resource id the play button's current drawable was created from, which tells
		// the play icon from the pause icon.
		return shadowOf(((ImageView) a.findViewById(R.id.iv_video_menu_play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void searchListsMatchesOfTheAgeAndCategoryAndARowOpensThePlayer() {
		// Exactly one match comes back, and clicking it must start the player with tag 1 and video
		// 7.
		SearchActivity search = search("小兔子");
		ListView list = list(search, R.id.lv_search);
		waitUntil("results", () -> list.getChildCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		assertText("小兔子学分享", list.getChildAt(0), R.id.tv_name);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = waitForStarted(search, PlayVideo_Activity.class);
		assertEquals(1, next.getIntExtra("tag", 0));
		assertEquals("7", ((HomePageMode.VideoData) next.getSerializableExtra("videodata")).video_id);
	}

	@Test
	public void searchWithoutKeyWordAsksForOneAndNoMatchShowsTheEmptyPage() {
		// A key of only a space must bring the ask-for-text toast. A word with no match shows the
		// empty page and hides the list.
		SearchActivity search = search(" ");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		EditText et = search.findViewById(R.id.et_search);
		et.setText("恐龙");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil("empty page", () -> search.fl_nodata.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.ll_listview.getVisibility());
	}

	@Test
	public void playerPlaysPausesSeeksAndTurnsToFullScreen() {
		// No login is needed. The player starts playback on launch and shows the pause icon.
		ActivityController<PlayVideo_Activity> c = Robolectric.buildActivity(PlayVideo_Activity.class, play7()).setup();
		PlayVideo_Activity play = c.get();
		View root = play.getWindow().getDecorView();
		VideoView vv = play.findViewById(R.id.vv_video);
		ShadowVideoView video = shadowOf(vv);
		assertText("小兔子学分享", root, R.id.tv_videotitle);
		assertEquals(server.baseUrl() + "/Nsp/media/video.mp4", video.getVideoPath());
		assertTrue(vv.isPlaying());
		assertEquals(R.drawable.pause, icon(play));

		// Each click on the play button toggles playback and swaps the icon between play and
		// pause.
		click(root, R.id.iv_video_menu_play);
		assertFalse(vv.isPlaying());
		assertEquals(R.drawable.play, icon(play));
		click(root, R.id.iv_video_menu_play);
		assertTrue(vv.isPlaying());
		assertEquals(R.drawable.pause, icon(play));

		// a 5-minute video at 2:00: the bar follows it in seconds; dragging to 4:00 seeks there
		video.setDuration(300000);
		vv.seekTo(120000);
		waitUntil("progress", () -> text(root, R.id.tv_video_cur).equals("00:02:00"));
		SeekBar sb = play.findViewById(R.id.sb_video);
		assertEquals(120, sb.getProgress());
		assertText("00:05:00", root, R.id.tv_video_duration);
		sb.setProgress(240);
		play.onStopTrackingTouch(sb);
		assertEquals(240000, vv.getCurrentPosition());
		waitUntil("moved", () -> text(root, R.id.tv_video_cur).equals("00:04:00"));
		// paused, a drag snaps back and does not seek
		click(root, R.id.iv_video_menu_play);
		// While paused, releasing the bar at 30 leaves the position at 240000 and sets the bar
		// back to 240.
		sb.setProgress(30);
		play.onStopTrackingTouch(sb);
		assertEquals(240000, vv.getCurrentPosition());
		assertEquals(240, sb.getProgress());

		// Full screen asks for landscape. Changing the qualifiers and calling configurationChange
		// recreates the activity, and c.get() then returns the new instance.
		click(root, R.id.iv_video_all_screen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		PlayVideo_Activity lan = c.get();
		assertText("小兔子学分享", lan.getWindow().getDecorView(), R.id.tv_lan_title);
		// The new landscape instance must keep the position and the paused state, and its back
		// button asks for portrait again.
		assertEquals(240000, ((VideoView) lan.findViewById(R.id.vv_video)).getCurrentPosition());
		assertEquals(R.drawable.play, icon(lan));
		click(lan.getWindow().getDecorView(), R.id.iv_lan_back);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, lan.getRequestedOrientation());
	}

	@Test
	public void relatedVideosRecordTheViewAndTheMaterialsBuyButtonOpensPayDetail() {
		// Logged in as user 4, opening video 7 records a scans row and lists one related video.
		login("13800000004", "parent123");
		PlayVideo_Activity play = launch(PlayVideo_Activity.class, play7());
		ListView related = list(play, R.id.lv_download);
		waitUntil("related videos", () -> related.getChildCount() > 0);
		assertEquals(1, related.getAdapter().getCount());
		assertText("勇敢的小熊", related.getChildAt(0), R.id.tv_videoplayselectname);
		assertEquals("7", row("scans", "userid", "4").get("video_id"));
		// A related row opens the player with tag 3 and video 8, passed as
		// PlayVideoDataMode.Videos.
		related.performItemClick(related.getChildAt(0), 0, 0);
		Intent next = waitForStarted(play, PlayVideo_Activity.class);
		assertEquals(3, next.getIntExtra("tag", 0));
		assertEquals("8", ((PlayVideoDataMode.Videos) next.getSerializableExtra("videodata")).video_id);

		View root = play.getWindow().getDecorView();
		// The material tab shows the book for this video, and buy opens the payment detail screen.
		click(root, R.id.rb_product);
		waitUntil("material", () -> text(root, R.id.tv_product).equals("小兔子学分享绘本"));
		click(root, R.id.tv_buy);
		waitForStarted(play, PayDetial_Activity.class);
	}

	@Test
	public void loggedOutViewIsNotRecordedAndBuyAsksForLoginAndAVideoWithoutMaterialSaysNone() {
		// Without a login, no scans row is written, and buy sends the user to the login screen.
		PlayVideo_Activity play = launch(PlayVideo_Activity.class, play7());
		ListView related = list(play, R.id.lv_download);
		waitUntil("related videos", () -> related.getChildCount() > 0);
		assertTrue(server.rows("scans").isEmpty());
		View root = play.getWindow().getDecorView();
		click(root, R.id.rb_product);
		waitUntil("material", () -> text(root, R.id.tv_product).equals("小兔子学分享绘本"));
		click(root, R.id.tv_buy);
		waitForStarted(play, LoginActivity.class);

		Intent eight = play7();
		((HomePageMode.VideoData) eight.getSerializableExtra("videodata")).video_id = "8";
		// Video 8 has no material, so its material tab hides the product content.
		PlayVideo_Activity other = launch(PlayVideo_Activity.class, eight);
		click(other.getWindow().getDecorView(), R.id.rb_product);
		View page = other.findViewById(R.id.rl_productcontent);
		waitUntil("no material", () -> page.getVisibility() == View.GONE);
	}
}

/*
 * Robolectric tests of the start path, using the AppTestBase helpers launch, click, settle,
 * waitForStarted and login. The first test taps an age button on GuideActivity and checks that the
 * age is stored, MainActivity is started and the guide finishes. It then checks MainActivity's
 * five pages, its checked tab and that Back exits only on the second press. The second test opens
 * the rb_my tab, which must start LoginActivity, and after login expects the fourth page to be
 * MainFarmManagementAdministratorFragment.
 */
package com.allatro.startpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.allatro.startpoint.activity.LoginActivity;
import com.allatro.startpoint.fragment.ContentFragment;
import com.allatro.startpoint.fragment.MainFarmManagementAdministratorFragment;
import com.allatro.startpoint.fragment.ParentsClassMessageFragment;
import com.allatro.startpoint.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Pick an age, MainActivity with five tabs, the fourth by role, Back twice exits. */
public class StartTest extends AppTestBase {

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ageChoiceOpensMainWithFiveTabsAndBackTwiceExits() {
		GuideActivity guide = launch(GuideActivity.class);
		View root = guide.getWindow().getDecorView();
		click(root, R.id.bt_agesecondary);
		// bt_agesecondary must store "4-5" under "age", and MainActivity.age must later hold the
		// same value.
		assertEquals("4-5", PrefUtils.getString(guide, "age", null));
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());

		MainActivity main = launch(MainActivity.class, next);
		assertEquals("4-5", MainActivity.age);
		ContentFragment content = main.getContentFragment();
		// mPagers is static on ContentFragment, so these checks read whatever pages the most
		// recently built fragment put there.
		assertEquals(5, ContentFragment.mPagers.size());
		assertTrue(ContentFragment.mPagers.get(3) instanceof ParentsClassMessageFragment);
		assertTrue(content.rb_GrowthStory.isChecked());
		for (int i = 0; i < content.rg_group.getChildCount(); i++) {
			assertEquals(1, ((TextView) content.rg_group.getChildAt(i)).getLineCount());
		}

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first press only shows the exit-hint toast and leaves the activity running. The
		// second press must finish it.
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void myTabAsksForLoginThenTheFourthTabFollowsTheRole() {
		MainActivity main = launch(MainActivity.class);
		main.getContentFragment().rb_my.setChecked(true);
		settle();
		waitForStarted(main, LoginActivity.class);

		login("13800000001", "admin123");
		// The same static list is read again after login, so the fourth page is expected to have
		// changed with the logged-in account's role.
		assertTrue(ContentFragment.mPagers.get(3) instanceof MainFarmManagementAdministratorFragment);
	}
}

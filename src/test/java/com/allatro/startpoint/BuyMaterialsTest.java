/*
 * Checks buying materials: plus and minus buttons on PayDetial_Activity rows change each product's
 * count, settlement carries the chosen products and their sums to PayActivity, and paying leaves
 * that screen only once BillingService's test flag reports paid. AppTestBase sets that flag to
 * unpaid before each test.
 */
package com.allatro.startpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.allatro.startpoint.activity.PayActivity;
import com.allatro.startpoint.activity.PayDetial_Activity;
import com.allatro.startpoint.activity.PaySuccess_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Counts on PayDetial_Activity, settlement to PayActivity, the billing stand-in's answers. */
public class BuyMaterialsTest extends AppTestBase {

	/** The material list of a logged-in parent (age 4-5) on the 成长故事 tab, as its buy button opens it. */
	private PayDetial_Activity materials() {
		login("13800000004", "parent123");
		PayDetial_Activity pay = launch(PayDetial_Activity.class);
		// Three child views means the three materials for a logged-in parent of age 4-5 are laid
		// out.
		waitUntil("materials", () -> rows(pay).getChildCount() == 3);
		return pay;
	}

	private static ListView rows(PayDetial_Activity pay) {
		return pay.lv_paydetial.getRefreshableView();
	}

	/**
	 * Clicks the button inside the visible row view the given number of times and returns that row
	 * view for checks.
	 */
	private static View press(PayDetial_Activity pay, int row, int button, int times) {
		View v = rows(pay).getChildAt(row);
		for (int i = 0; i < times; i++) {
			click(v, button);
		}
		return v;
	}

	@Test
	public void chosenCountsSettleIntoPayActivityWhichPaysOnlyWhenBillingSaysPaid() {
		PayDetial_Activity detail = materials();
		View first = press(detail, 0, R.id.btnAdd, 2);
		assertText("小兔子学分享绘本", first, R.id.tv_paytitle);
		assertText("¥24.9", first, R.id.tv_payprice);
		assertText("2", first, R.id.tv_count);
		assertText("1", press(detail, 1, R.id.btnAdd, 1), R.id.tv_count);
		// a row view made or reused for a product shows that product's count
		ListView lv = rows(detail);
		View again = lv.getAdapter().getView(0, null, lv);
		assertText("2", again, R.id.tv_count);
		// Row 0 is built with no view to reuse, and that view is then reused for row 2; the counts
		// must follow the product, not the recycled view.
		assertText("0", lv.getAdapter().getView(2, again, lv), R.id.tv_count);
		press(detail, 2, R.id.btnAdd, 2);
		assertText("1", press(detail, 2, R.id.btnReduce, 1), R.id.tv_count);
		// Two reductions from 1 stop at 0, so a count never goes negative.
		assertText("0", press(detail, 2, R.id.btnReduce, 2), R.id.tv_count);

		click(detail.getWindow().getDecorView(), R.id.rl_settlement);
		PayActivity pay = launch(PayActivity.class, waitForStarted(detail, PayActivity.class));
		View root = pay.getWindow().getDecorView();
		// 2 × 24.9 = 49.80 for the first book, and the rest of 74.70 is the single item of row 1;
		// row 2, at 0, is dropped, leaving two lines.
		assertText("合计：¥74.70", root, R.id.tv_pay_total);
		assertEquals(2, pay.lv_pay.getAdapter().getCount());
		View line = pay.lv_pay.getChildAt(0);
		assertText("小兔子学分享绘本", line, R.id.tv_bookcontent);
		assertText("2份", line, R.id.tv_productnum);
		assertText("¥49.80", line, R.id.tv_bookprice);

		click(root, R.id.tv_pay);
		// With the flag still unpaid, payment shows a toast and PayActivity neither finishes nor
		// starts anything.
		waitForToast("支付未完成");
		assertFalse(pay.isFinishing());
		assertNull(shadowOf(pay).getNextStartedActivity());

		billing.BillingService.setPaidForTest(true);
		click(root, R.id.tv_pay);
		waitForStarted(pay, PaySuccess_Activity.class);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void settlementWithNothingChosenSaysSo() {
		PayDetial_Activity detail = materials();
		// Reducing an untouched row keeps it at 0, so settlement finds no product chosen.
		assertText("0", press(detail, 0, R.id.btnReduce, 1), R.id.tv_count);
		click(detail.getWindow().getDecorView(), R.id.rl_settlement);
		assertEquals("请选择产品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}

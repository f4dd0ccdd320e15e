/*
 * Runs the order screens under Robolectric as a logged-in user. Each test opens a screen, waits
 * for its list or text fields to fill, then acts through clicks, dialog buttons and synthetic
 * drags, and checks the latest toast, the started intents and the view state. The row counts
 * asserted in the paging tests come in steps of 10, then 5: 10, 20, 25 for current orders and 10,
 * 15 for history. ShadowDialog and ShadowToast keep only the newest dialog and toast, so each
 * check has to run before the next one replaces them. The private helpers find texts by walking
 * the view tree and build MotionEvent sequences for the pulls.
 */
package com.privodex.daoyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privodex.daoyou.activity.HistoryOrderActivity;
import com.privodex.daoyou.activity.MainActivity;
import com.privodex.daoyou.activity.ModifyOrderActivity;
import com.privodex.daoyou.adapter.OrderAdapter;
import com.privodex.daoyou.bean.OrderBean;
import com.privodex.daoyou.fragment.OrderFragment;
import com.privodex.daoyou.util.StringConstants;
import com.privodex.daoyou.vHello.order.CurrentOrderActivity;
import com.privodex.daoyou.vHello.order.OrderDetailActivity;
import com.privodex.daoyou.view.PushRefreshListView;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 to 10: current orders, order detail and its steps, changing an order, history; the older screens. */
public class OrdersTest extends AppTest {

	@Test
	public void currentOrdersPagesAndRows() throws IOException {
		MainActivity main = login();
		main.findViewById(R.id.item2).performClick();
		CurrentOrderActivity screen = launch(CurrentOrderActivity.class, nextStarted());
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listview);
		// The first page must show 10 rows and the meeting-place reminder dialog; it is closed
		// with 知道了 before any pull.
		waitFor(() -> rows(list) == 10 && dialogTexts().get(0).startsWith("请及时为订单添加会面地点"));
		clickText(dialog(), "知道了");
		// A failed page load keeps 10 rows, so the next pull asks for the second page again and
		// the count becomes 20.
		failNextPage(list);
		pull(list, true);
		waitFor(() -> rows(list) == 20);
		pull(list, true);
		// The third page adds only 5 rows, so 20 + 5 = 25.
		waitFor(() -> rows(list) == 25);
		// One pull past the last page adds no rows; it only raises the no-more-data toast, and the
		// count stays 25.
		pull(list, true);
		settle();
		assertEquals("没有更多数据了!", ShadowToast.getTextOfLatestToast());
		assertEquals(25, rows(list));
		// Pulling down from the top reloads from the first page, so the count falls back to 10.
		pull(list, false);
		waitFor(() -> rows(list) == 10);

		ListView rows = list.getRefreshableView();
		// Position 0 is the list's header view, so position 1 is the first order, 170101.
		rows.performItemClick(null, 1, 0);
		Intent detail = nextStarted();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("170101", detail.getStringExtra("id"));
		// Position 7 goes through the header adapter to the seventh order, 170205, which has no
		// meeting place; its link opens ModifyOrderActivity with that order as a serialized extra.
		View row = rows.getAdapter().getView(7, null, rows);
		assertEquals("会面地点\n未添加", ((TextView) row.findViewById(R.id.tv_add_address)).getText().toString());
		row.findViewById(R.id.tv_add_address).performClick();
		Intent modify = nextStarted();
		assertEquals(ModifyOrderActivity.class.getName(), modify.getComponent().getClassName());
		assertEquals("170205", ((OrderBean) modify.getSerializableExtra("order")).id);
	}

	@Test
	public void orderDetailStepsInOrder() {
		login();
		OrderDetailActivity detail = launch(OrderDetailActivity.class, detailIntent(OrderDetailActivity.class, "170202"));
		waitFor(() -> text(detail, R.id.tv_order_code).equals("订  单  号:  170202"));
		assertEquals("联  系  人:  刘女士", text(detail, R.id.tv_agent_name));
		assertEquals("会面地点:  卧佛寺北门", text(detail, R.id.tv_meet_site));
		// The amounts agree: total 2400 − paid 2300 − coupon 100 = 0 cash still due.
		assertEquals("客人应付总费用: ฿2400.00", text(detail, R.id.tv_pay_full));
		assertEquals("客人已付费用: ฿2300.00", text(detail, R.id.tv_pay_price));
		assertEquals("优  惠  券: ฿100.00", text(detail, R.id.tv_pay_discount));
		assertEquals("客人应付现金: ฿0.00", text(detail, R.id.tv_pay_need));
		waitFor(() -> dialogTexts().contains("请按环游进度依次确认：到达、开始、结束。"));
		clickText(dialog(), "知道了");
		CheckBox arrival = (CheckBox) detail.findViewById(R.id.checkbox1);
		CheckBox begin = (CheckBox) detail.findViewById(R.id.checkbox2);
		CheckBox finish = (CheckBox) detail.findViewById(R.id.checkbox3);

		// Begin and finish are refused with a toast while arrival is unconfirmed, and neither box
		// stays checked.
		begin.performClick();
		assertEquals("请先选择是否已经到达", ShadowToast.getTextOfLatestToast());
		finish.performClick();
		assertEquals("请先选择是否已经到达", ShadowToast.getTextOfLatestToast());
		assertFalse(begin.isChecked() || finish.isChecked());
		// Cancelling the confirm dialog must leave the arrival box unchecked.
		arrival.performClick();
		assertEquals("确认已到达会面地点？", dialogTexts().get(0));
		clickText(dialog(), "取消");
		waitFor(() -> !arrival.isChecked());

		confirm(arrival);
		// A confirmed step locks its box and shows the confirm time as HH:mm.
		waitFor(() -> !arrival.isEnabled() && detail.findViewById(R.id.tv_time1).getVisibility() == View.VISIBLE);
		assertTrue(text(detail, R.id.tv_time1).matches("\\d\\d:\\d\\d"));
		finish.performClick();
		assertEquals("请先选择是否已经开始", ShadowToast.getTextOfLatestToast());
		// Once arrival is confirmed, the change-order button is refused by a toast.
		detail.findViewById(R.id.btn_change_order).performClick();
		assertEquals("环游已开始不可再修改订单!", ShadowToast.getTextOfLatestToast());
		confirm(begin);
		waitFor(() -> !begin.isEnabled() && detail.findViewById(R.id.tv_time2).getVisibility() == View.VISIBLE);
		confirm(finish);
		waitFor(() -> detail.findViewById(R.id.tv_total_time).getVisibility() == View.VISIBLE);
		// All three steps are confirmed within moments of each other, so the shown total duration
		// is 0 hours 0 minutes.
		assertEquals("总计时长:  0小时0分", text(detail, R.id.tv_total_time));
		assertFalse(finish.isEnabled());
		assertTrue(finish.isChecked());
	}

	@Test
	public void changeOrderFromDetail() {
		login();
		// an order that did not load can be neither confirmed nor changed
		OrderDetailActivity missing = launch(OrderDetailActivity.class, detailIntent(OrderDetailActivity.class, "179999"));
		waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		missing.findViewById(R.id.checkbox1).performClick();
		assertFalse(((CheckBox) missing.findViewById(R.id.checkbox1)).isChecked());
		missing.findViewById(R.id.btn_change_order).performClick();
		// No detail was loaded, so the change button starts nothing.
		assertNull(shadowOf(missing).getNextStartedActivity());

		OrderDetailActivity detail = launch(OrderDetailActivity.class, detailIntent(OrderDetailActivity.class, "170205"));
		waitFor(() -> text(detail, R.id.tv_order_code).endsWith("170205"));
		// Order 170205 has no meeting place, so arrival is refused.
		detail.findViewById(R.id.checkbox1).performClick();
		assertEquals("请先填写会面地点!", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) detail.findViewById(R.id.checkbox1)).isChecked());
		detail.findViewById(R.id.btn_change_order).performClick();
		Intent change = nextStarted();
		ModifyOrderActivity modify = launch(ModifyOrderActivity.class, change);
		modify.findViewById(R.id.tv_save).performClick();
		assertEquals("请输入会面地点!", ShadowToast.getTextOfLatestToast());

		// date: today up to about three months ahead
		modify.findViewById(R.id.tv_time).performClick();
		// The minimum date must be today and the maximum about three months ahead; the ±1 day
		// absorbs the picker's millisecond bounds. For example, from Jan 31, plus 3 months is Apr
		// 30, which is 89 days in a common year.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate today = LocalDate.now();
		assertEquals(today, day(date.getDatePicker().getMinDate()));
		long ahead = ChronoUnit.DAYS.between(today, day(date.getDatePicker().getMaxDate()));
		assertTrue(Math.abs(ahead - ChronoUnit.DAYS.between(today, today.plusMonths(3))) <= 1);
		// today: a time not after now is refused
		date.getDatePicker().updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The time dialog opened after the date is accepted is kept, and the tomorrow case below
		// expects that same dialog to show again.
		Dialog time = ShadowDialog.getLatestDialog();
		LocalTime now = LocalTime.now();
		// onTimeSet is called directly with the current hour and minute; since that time is not
		// after now for today, it is refused.
		modify.onTimeSet(now.getHour(), now.getMinute());
		assertEquals("所选时间应大于当前时间!", ShadowToast.getTextOfLatestToast());
		// The field keeps the order's own meet_time, cut to its first 16 characters, the same
		// length as "yyyy-MM-dd HH:mm" in the tomorrow case below.
		assertEquals(((OrderBean) change.getSerializableExtra("order")).meet_time.substring(0, 16), text(modify, R.id.tv_time));

		// tomorrow; hours 08 to 17, 10-minute steps, 17 only at :00
		modify.findViewById(R.id.tv_time).performClick();
		LocalDate tomorrow = today.plusDays(1);
		date.getDatePicker().updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(time.isShowing());
		NumberPicker hour = (NumberPicker) time.findViewById(R.id.numberPicker1);
		NumberPicker minute = (NumberPicker) time.findViewById(R.id.numberPicker2);
		assertEquals("8-17", hour.getMinValue() + "-" + hour.getMaxValue());
		assertEquals("[00, 10, 20, 30, 40, 50]", Arrays.toString(minute.getDisplayedValues()));
		// A single step on the minute wheel leaves the hour on 17, the last hour allowed; there
		// the minute wheel's maximum becomes 0, so only :00 can be picked.
		step(minute, false);
		assertEquals(17, hour.getValue());
		assertEquals(0, minute.getMaxValue());
		time.findViewById(R.id.btn_complete).performClick();
		assertEquals(tomorrow + " 17:00", text(modify, R.id.tv_time));
		((EditText) modify.findViewById(R.id.et_meet_site)).setText("暹罗广场 2 号出口");
		modify.findViewById(R.id.tv_save).performClick();
		// Saving finishes the screen with RESULT_OK.
		waitFor(modify::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());

		// The test delivers the result to the detail screen itself, which must then show the new
		// meeting place and time.
		shadowOf(detail).receiveResult(change, Activity.RESULT_OK, null);
		waitFor(() -> text(detail, R.id.tv_meet_site).equals("会面地点:  暹罗广场 2 号出口"));
		assertEquals("会面时间:  " + tomorrow + " 17:00", text(detail, R.id.tv_meet_time));
	}

	/** Turns a number picker one step, as the arrow keys do. */
	private static void step(NumberPicker picker, boolean up) {
		// up maps to DPAD_DOWN and false maps to DPAD_UP, so the key sent is the opposite of the
		// flag's name; the minute step above relies on this mapping.
		int key = up ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		// computeScroll is polled until 600 ms of uptime have passed, so the picker's scroll can
		// finish and its value settle.
		long end = SystemClock.uptimeMillis() + 600;
		waitFor(() -> {
			picker.computeScroll();
			return SystemClock.uptimeMillis() > end;
		});
	}

	private static LocalDate day(long millis) {
		// This uses the same system zone as LocalDate.now(), so the picker's minimum date compares
		// equal to today.
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	@Test
	public void historyPages() {
		MainActivity main = login();
		main.findViewById(R.id.item3).performClick();
		HistoryOrderActivity history = launch(HistoryOrderActivity.class, nextStarted());
		PullToRefreshListView list = (PullToRefreshListView) history.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 10);
		ListView rows = list.getRefreshableView();
		// Position 1 is the first history order after the header view.
		List<String> first = visibleTexts(rows.getAdapter().getView(1, null, rows));
		assertTrue(first.contains("订单号: 170001"));
		pull(list, true);
		// The second history page holds 5 rows: 10 + 5 = 15.
		waitFor(() -> rows(list) == 15);
		pull(list, true);
		settle();
		assertEquals("没有更多数据了!", ShadowToast.getTextOfLatestToast());
		pull(list, false);
		waitFor(() -> rows(list) == 10);
	}

	@Test
	public void olderScreens() throws IOException {
		MainActivity main = login();
		// This is the older OrderDetailActivity in the activity package, not the vHello.order one
		// imported above.
		Class<? extends Activity> older = com.privodex.daoyou.activity.OrderDetailActivity.class;
		Activity detail = Robolectric.buildActivity(older, detailIntent(older, "170201")).setup().get();
		waitFor(() -> text(detail, R.id.tv_order_code).endsWith("170201"));
		CheckBox arrival = (CheckBox) detail.findViewById(R.id.checkbox1);
		arrival.performClick();
		assertTrue(dialogTexts().contains("是否确定到达"));
		// The left button closes the dialog without confirming, so arrival stays unchecked.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		assertFalse(arrival.isChecked());
		int[] boxes = {R.id.checkbox1, R.id.checkbox2, R.id.checkbox3}, times = {R.id.tv_time1, R.id.tv_time2, R.id.tv_time3};
		// The steps are confirmed with the right button in order: arrival, begin, finish. Each box
		// must then be disabled and its HH:mm time visible.
		for (int i = 0; i < 3; i++) {
			// The id is copied into a local variable so the lambda can capture it.
			int box = boxes[i];
			detail.findViewById(box).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
			waitFor(() -> !detail.findViewById(box).isEnabled());
			assertTrue(visibleTexts(detail).contains(text(detail, times[i])));
			assertTrue(text(detail, times[i]).matches("\\d\\d:\\d\\d"));
		}
		assertEquals("总计时长:  0小时0分", text(detail, R.id.tv_total_time));

		// OrderFragment goes into content_layout, and the test polls until its view exists and
		// holds 10 rows.
		OrderFragment fragment = new OrderFragment();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
		waitFor(() -> fragment.getView() != null && rows((PullToRefreshListView) fragment.getView().findViewById(R.id.listview)) == 10);
		PullToRefreshListView list = (PullToRefreshListView) fragment.getView().findViewById(R.id.listview);
		// The same failed-page check as on the newer screen, then a real second page brings the
		// count to 20.
		failNextPage(list);
		pull(list, true);
		waitFor(() -> rows(list) == 20);
		list.getRefreshableView().performItemClick(null, 1, 0);
		Intent next = nextStarted();
		// A row in the fragment opens the newer vHello.order detail screen.
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("170101", next.getStringExtra("id"));
	}

	@Test
	public void pushRefreshListViewPull() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		PushRefreshListView list = new PushRefreshListView(screen);
		list.setDefaultRefreshView();
		// set again: the header is still measured and hidden
		list.setDefaultRefreshView();
		list.setAdapter(new OrderAdapter(screen));
		int[] refreshed = {0};
		list.setonRefreshListener(new PushRefreshListView.OnRefreshListener() {
			@Override
			public void onRefreshing() {
				refreshed[0]++;
			}

			@Override
			public void onRefreshStateChange(View refreshView, int oldState, int newState) {
			}
		});
		screen.setContentView(list);
		settle();
		// A bottom at or above 0 means the header sits fully off the top edge.
		assertTrue(list.getChildAt(0).getBottom() <= 0);
		long t = SystemClock.uptimeMillis();
		// The test calls onTouchEvent directly to drag from y 10 to y 800; it must give exactly
		// one onRefreshing call and show the refreshing text.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 40, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 800, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 800, 0));
		assertEquals(1, refreshed[0]);
		assertTrue(visibleTexts(list).contains("正在刷新，请稍候..."));
		// Completing the refresh swaps the header text to the loaded message.
		list.onRefreshComplete();
		assertTrue(visibleTexts(list).contains("数据加载完毕! "));
	}

	/** Ticks a step box and confirms its dialog. */
	private static void confirm(CheckBox box) {
		box.performClick();
		clickText(dialog(), "确定");
	}

	private static Intent detailIntent(Class<? extends Activity> type, String id) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A failed next page keeps the 10 rows shown, and the same page comes next. */
	private void failNextPage(PullToRefreshListView list) throws IOException {
		// The BUSY reply makes the next list request fail with the 服务器繁忙 toast; the null reply
		// afterwards restores normal replies.
		reply(StringConstants.ORDER_LIST, BUSY);
		pull(list, true);
		waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertEquals(10, rows(list));
		reply(StringConstants.ORDER_LIST, null);
	}

	/** Rows of data in a pull-to-refresh list. */
	private static int rows(PullToRefreshListView list) {
		// Counts only the wrapped adapter, so header and footer views are left out of the row
		// count.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	/** A finger pulling the list down from its top, or up from its end. */
	private static void pull(PullToRefreshListView list, boolean up) {
		ListView rows = list.getRefreshableView();
		// Selecting the second-to-last entry puts the list at its end; selecting index 1 puts it
		// at the top.
		rows.setSelection(up ? rows.getCount() - 2 : 1);
		settle();
		// dir is −1 for up, so y runs 300, 240, 230, −600: a drag upward from the end. For a pull
		// down it runs 300, 360, 370, 1200.
		float y = 300, dir = up ? -1 : 1;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y + dir * 60, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, y + dir * 70, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, y + dir * 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y + dir * 900, 0));
	}

	private static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static List<String> dialogTexts() {
		return visibleTexts(dialog());
	}

	/** Clicks the visible view showing that text. */
	private static void clickText(View root, String text) {
		// Fails with "no <text>" when no visible view shows the text.
		View view = find(root, text);
		assertTrue("no " + text, view != null);
		view.performClick();
	}

	/**
	 * Searches depth first in child order and returns the first match. It skips any subtree whose
	 * root is not VISIBLE, and compares the whole text exactly.
	 */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

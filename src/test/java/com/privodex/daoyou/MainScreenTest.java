/*
 * Checks the main screen after login: each bottom tab's title, fragment and checked state, the
 * calendar's edit button and the exit dialog. It then covers the push messages the app receives as
 * broadcasts, and the orders menu. push() plays the push service by broadcasting straight to the
 * app, so the tests see how the screen reacts while in front, paused and destroyed. Started
 * screens are checked by the intents nextStarted() returns, and are launched only where their
 * effect on the main screen matters.
 */
package com.privodex.daoyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.privodex.daoyou.activity.CalendarActivity;
import com.privodex.daoyou.activity.HistoryOrderActivity;
import com.privodex.daoyou.activity.MainActivity;
import com.privodex.daoyou.activity.PlaceOrderActivity;
import com.privodex.daoyou.fragment.CalendarFragment;
import com.privodex.daoyou.fragment.DepositFragment;
import com.privodex.daoyou.fragment.IncomeFragment;
import com.privodex.daoyou.fragment.InfoFragment;
import com.privodex.daoyou.vHello.order.CurrentOrderActivity;
import com.privodex.daoyou.vHello.order.MyOrderFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 5 (main screen, push messages) and job 6 (orders menu). */
public class MainScreenTest extends AppTest {

	@Test
	public void tabsTitlesCalendarEditAliasAndExit() {
		MainActivity main = login();
		// Logging in has already set the push alias to "101".
		assertEquals("101", JPushInterface.getAlias());
		int[] tabs = {R.id.btn_income, R.id.btn_deposit, R.id.btn_calendar, R.id.btn_information, R.id.btn_order};
		String[] titles = {"我的收益", "我的保证金", "我的工作日历", "我的信息", "我的订单"};
		Class<?>[] fragments = {IncomeFragment.class, DepositFragment.class, CalendarFragment.class, InfoFragment.class,
				MyOrderFragment.class};
		// For every tab it checks the title, the fragment in content_layout, that only that tab's
		// button is checked, and that the right button shows only on the calendar tab.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			settle();
			assertEquals(titles[i], main.titleView.getText().toString());
			assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.content_layout).getClass());
			for (int tab : tabs) {
				assertEquals(tab == tabs[i], ((RadioButton) main.findViewById(tab)).isChecked());
			}
			assertEquals(tabs[i] == R.id.btn_calendar, main.btnRight.getVisibility() == View.VISIBLE);
			if (tabs[i] == R.id.btn_calendar) {
				assertEquals("编辑", main.btnRight.getText().toString());
				// On the calendar tab the "编辑" button opens the month editor.
				main.btnRight.performClick();
				assertEquals(CalendarActivity.class.getName(), nextStarted().getComponent().getClassName());
			}
		}
		main.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertTrue(visibleTexts(exit.getWindow().getDecorView()).contains("您确定退出吗？"));
	}

	@Test
	public void pushMessageDialogAndOrderDot() {
		MainActivity main = login();
		main.findViewById(R.id.btn_income).performClick();
		// A custom message that arrives while the screen is in front opens a dialog with its text.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "您有新的订单");
		Dialog tips = ShadowDialog.getLatestDialog();
		assertTrue(visibleTexts(tips.getWindow().getDecorView()).contains("您有新的订单"));
		// The dialog's right button switches to the orders tab, which lists the current orders.
		tips.findViewById(R.id.dialog_right_btn).performClick();
		settle();
		assertTrue(((RadioButton) main.findViewById(R.id.btn_order)).isChecked());
		assertFalse(((RadioButton) main.findViewById(R.id.btn_income)).isChecked());
		assertEquals("我的订单", main.titleView.getText().toString());
		assertTrue(visibleTexts(main).contains("当前订单"));

		// A notification shows the dot on the orders tab instead of a dialog.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_order_dot).getVisibility());
		// not in front: a custom message is dropped
		new Instrumentation().callActivityOnPause(main);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "没人看见");
		// No new dialog opened: the latest is still the first one.
		assertSame(tips, ShadowDialog.getLatestDialog());
		main.findViewById(R.id.item2).performClick();
		launch(CurrentOrderActivity.class, nextStarted());
		// Opening the current orders clears the dot, which the test waits for.
		waitFor(() -> main.findViewById(R.id.iv_order_dot).getVisibility() == View.GONE);
		// a closed main screen no longer listens
		new Instrumentation().callActivityOnDestroy(main);
		// Once destroyed, the main screen leaves no receiver for its own MESSAGE_RECEIVED_ACTION.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)));
	}

	@Test
	public void ordersMenu() {
		MainActivity main = login();
		main.findViewById(R.id.item1).performClick();
		Intent page = nextStarted();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(server.baseUrl() + "/pages/order_process.html", page.getDataString());
		int[] items = {R.id.item2, R.id.item3, R.id.item4};
		Class<?>[] screens = {CurrentOrderActivity.class, HistoryOrderActivity.class, PlaceOrderActivity.class};
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	/** Plays the push service: its broadcast to the app's JPush receiver. */
	private static void push(String action, String message) {
		// Notifications pass a null message; settle() then runs pending work so the screen has
		// reacted before the caller checks it.
		Intent intent = new Intent(action);
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		settle();
	}
}

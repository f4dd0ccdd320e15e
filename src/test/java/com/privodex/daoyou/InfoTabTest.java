package com.privodex.daoyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.privodex.daoyou.activity.ChangePswActivity;
import com.privodex.daoyou.activity.LoginActivity;
import com.privodex.daoyou.activity.MainActivity;
import com.privodex.daoyou.activity.MessageCenterActivity;
import com.privodex.daoyou.activity.PersonalInfoActivity;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.util.LoginManager;
import com.privodex.daoyou.util.StringConstants;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: the "my info" tab. */
public class InfoTabTest extends AppTest {

	/** Logs in and opens the "my info" tab. */
	private static MainActivity infoTab() {
		MainActivity main = login();
		main.findViewById(R.id.btn_information).performClick();
		// Lets the tab switch finish before the title is read.
		settle();
		assertEquals("我的信息", main.titleView.getText().toString());
		return main;
	}

	/**
	 * Clicks a row and returns the intent of the screen it starts, without launching that screen.
	 */
	private static Intent open(MainActivity main, int row) {
		main.findViewById(row).performClick();
		return nextStarted();
	}

	@Test
	public void infoTabOpensItsPagesAndLogsOut() {
		MainActivity main = infoTab();
		assertEquals(PersonalInfoActivity.class.getName(), open(main, R.id.layout_personal_info).getComponent().getClassName());
		MessageCenterActivity messages = launch(MessageCenterActivity.class, open(main, R.id.layout_message_center));
		ListView list = messages.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		List<String> texts = visibleTexts(list.getAdapter().getView(0, null, list));
		assertTrue(texts.toString(), texts.get(1).startsWith("宋干节"));
		AccountTest.assertPage(open(main, R.id.layout_about), "关于飞屋环游", "客服电话");
		AccountTest.assertPage(open(main, R.id.layout_income_rule), "环游助手收益规则", "报价的85%");
		// Logging out must start the login screen, finish the main one, empty the stored token and
		// drop the cached user.
		main.findViewById(R.id.tv_logout).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("", LoginManager.getInstance(main).getToken());
		assertNull(AppContext.user);
	}

	@Test
	public void checkUpdateOffersNewerVersionAndMarksSkip() throws IOException {
		MainActivity main = infoTab();
		View dot = main.findViewById(R.id.iv_red_dot);
		main.findViewById(R.id.layout_update).performClick();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, dot.getVisibility());
		server.setLatestVersion("1.0.1", 0);
		main.findViewById(R.id.layout_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(visibleTexts(dialog.getWindow().getDecorView()).toString().contains("修复已知问题"));
		// The left button dismisses the offer and marks the update as pending: the dot is shown
		// and needUpdate is set.
		dialog.findViewById(R.id.dialog_left_btn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertTrue(AppContext.needUpdate);
		// a reply without its data object offers nothing
		reply(StringConstants.VERSION, "{\"status\":1,\"message\":\"\",\"data\":null}");
		main.findViewById(R.id.layout_update).performClick();
		settle();
		// The latest dialog is still the dismissed offer, so its not showing proves no new one
		// opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void changePasswordChecksThenLogsInAgain() {
		MainActivity main = infoTab();
		ChangePswActivity change = launch(ChangePswActivity.class, open(main, R.id.layout_change_psw));
		EditText old = change.findViewById(R.id.et_psw_old), neu = change.findViewById(R.id.et_psw_new),
				confirm = change.findViewById(R.id.et_psw_confirm);
		View enter = change.findViewById(R.id.tv_enter);
		// The dialog count is taken so the two local checks below can be shown to open none.
		int dialogs = ShadowDialog.getShownDialogs().size();
		old.setText(PASSWORD);
		neu.setText("abc123");
		enter.performClick();
		// An empty confirmation is caught first, with the message asking for a password.
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		confirm.setText("abc124");
		enter.performClick();
		assertEquals("新密码两次输入不一致!", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		old.setText("000000");
		confirm.setText("abc123");
		enter.performClick();
		// The server refuses the wrong old password; the toast arrives with its reply and the main
		// screen stays open.
		waitFor(() -> "原密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(main.isFinishing());
		old.setText(PASSWORD);
		enter.performClick();
		waitFor(() -> "修改成功,请重新登录!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Success finishes both screens and empties the token, so the guide must log in again.
		assertTrue(main.isFinishing() && change.isFinishing());
		assertEquals("", LoginManager.getInstance(main).getToken());
		LoginActivity login = launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_name)).setText(USER);
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}

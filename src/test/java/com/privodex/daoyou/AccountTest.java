/*
 * Robolectric tests of the account jobs through the screens themselves. The launch screen is
 * routed by the stored first-use flag and token, and update dialogs are optional or forced
 * depending on the version the server offers. Login either stores the account or refuses bad
 * input, the login links open server pages, and a stale token sends the user back to login. The
 * steps of one test share what LoginManager stores, so later steps see earlier changes.
 */
package com.privodex.daoyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.privodex.daoyou.activity.AboutActivity;
import com.privodex.daoyou.activity.GuideActivity;
import com.privodex.daoyou.activity.LoginActivity;
import com.privodex.daoyou.activity.MainActivity;
import com.privodex.daoyou.activity.WelcomeActivity;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.util.LoginManager;
import com.privodex.daoyou.util.StringConstants;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4: launch and update, first-use guide, login, session expiry. */
public class AccountTest extends AppTest {

	/** Launches WelcomeActivity and returns the class name of the screen it opens. */
	private static String nextScreen() {
		// Each call launches a fresh WelcomeActivity, so the route reflects what is stored at that
		// moment.
		launch(WelcomeActivity.class);
		return nextStarted().getComponent().getClassName();
	}

	/**
	 * LoginManager of the Robolectric application, used to seed and read the stored flag and
	 * token.
	 */
	private static LoginManager store() {
		return LoginManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Waits for the update dialog (the version call answered) and returns it. */
	private static Dialog updateDialog() {
		// The dialog only appears once the asynchronous version call answers, so a check made
		// right after launch would find none.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Joins the dialog's visible texts into one string. The optional-update case also passes it as
	 * the assertion message, so a failure shows what the dialog said.
	 */
	private static String dialogText(Dialog dialog) {
		return String.valueOf(visibleTexts(dialog.getWindow().getDecorView()));
	}

	@Test
	public void launchRoutesByStoredStateWhenNoUpdate() throws IOException {
		// With nothing stored, launch opens the guide.
		assertEquals(GuideActivity.class.getName(), nextScreen());
		GuideActivity guide = launch(GuideActivity.class);
		guide.findViewById(R.id.guide_btn_start).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertFalse(store().isFirstUse());
		// Once the guide has cleared the flag, launch goes to login because no token is stored.
		assertEquals(LoginActivity.class.getName(), nextScreen());
		// With a token stored, launch skips login. In this default case no update dialog appears.
		store().saveToken("stored");
		assertEquals(MainActivity.class.getName(), nextScreen());
		assertNull(ShadowDialog.getLatestDialog());
		// A version reply without its data object goes on as well.
		reply(StringConstants.VERSION, "{\"status\":1,\"message\":\"\",\"data\":null}");
		assertEquals(MainActivity.class.getName(), nextScreen());
		// Offline the version check fails, and the launch still goes on.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(MainActivity.class.getName(), nextScreen());
		// First use set again sends launch to the guide even with a token stored, so the flag is
		// checked before the token.
		store().saveFirstUse(true);
		assertEquals(GuideActivity.class.getName(), nextScreen());
	}

	@Test
	public void launchOffersOptionalUpdate() {
		// With second argument 0 the offered update is optional: the left button closes the
		// dialog.
		server.setLatestVersion("1.1", 0);
		launch(WelcomeActivity.class);
		Dialog dialog = updateDialog();
		assertTrue(dialogText(dialog), dialogText(dialog).contains("工作日历支持按小时设置"));
		// Declining leaves AppContext.needUpdate true, and the launch goes on to the guide.
		dialog.findViewById(R.id.dialog_left_btn).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(AppContext.needUpdate);
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void forcedUpdateCannotBeSkipped() {
		// With second argument 1 the update is forced.
		server.setLatestVersion("2.0", 1);
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		Dialog dialog = updateDialog();
		dialog.findViewById(R.id.dialog_left_btn).performClick();
		assertEquals("强制升级,不可取消!", ShadowToast.getTextOfLatestToast());
		// The right button opens the server's download page through an ACTION_VIEW intent.
		dialog.findViewById(R.id.dialog_right_btn).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.baseUrl() + "/pages/download.html", view.getDataString());
		// After pending work settles, the dialog still shows, the welcome screen stays and no
		// further screen starts, so a forced update leaves no way past the dialog.
		settle();
		assertTrue(dialog.isShowing());
		assertFalse(welcome.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void loginStoresTheAccount() {
		// login() signs in and returns the MainActivity it reaches; the checks below read what was
		// stored.
		login();
		LoginManager store = store();
		// The stored token matches the in-memory AppContext.token and is not empty. The country,
		// guide code and deposit limit come from the server's account data.
		assertEquals(AppContext.token, store.getToken());
		assertFalse(store.getToken().isEmpty());
		assertEquals("1-泰国", store.getCountry());
		assertEquals("101", store.getGuideCode());
		assertEquals("3000", store.getDepositMinLimit());
		assertEquals("3000", AppContext.deposit_min_limit);
	}

	@Test
	public void loginRefusesMissingOrWrongInput() throws IOException {
		LoginActivity login = launch(LoginActivity.class);
		// a fresh install has no avatar: the logo shows
		assertNotNull(((ImageView) login.findViewById(R.id.iv_avatar)).getDrawable());
		EditText name = login.findViewById(R.id.et_name), pwd = login.findViewById(R.id.et_pwd);
		// A name of only spaces counts as missing.
		name.setText("  ");
		pwd.setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入用户名!", ShadowToast.getTextOfLatestToast());
		name.setText(USER);
		pwd.setText("");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		// No request went out: the loading dialog never showed.
		assertNull(ShadowDialog.getLatestDialog());
		// A wrong password reaches the server. Its error text is toasted, the screen stays, and
		// the stored token remains the empty string.
		pwd.setText("654321");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", store().getToken());
		// a token without the account's data is no login either
		reply(StringConstants.LOGIN, "{\"status\":1,\"message\":\"\",\"_token_\":\"t1\"}");
		login.findViewById(R.id.btn_login).performClick();
		// The reply lacking account data gives the generic failure toast, and again nothing is
		// stored or started.
		waitFor(() -> "登录失败!".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", store().getToken());
	}

	@Test
	public void loginLinksShowServerPages() {
		LoginActivity login = launch(LoginActivity.class);
		// Each link starts AboutActivity, whose title and page text are checked through
		// assertPage.
		login.findViewById(R.id.tv_join_us).performClick();
		assertPage(nextStarted(), "加入我们", "join@example.com");
		login.findViewById(R.id.tv_forget_pwd).performClick();
		assertPage(nextStarted(), "忘记密码", "核实身份后由客服为您重置密码");
	}

	/** Opens the AboutActivity intent and checks its title and the server's text in its web view. */
	static void assertPage(Intent intent, String title, String text) {
		// Starts AboutActivity with the link's intent, so the extras set by LoginActivity decide
		// the title and page.
		AboutActivity page = launch(AboutActivity.class, intent);
		assertEquals(title, page.titleView.getText().toString());
		WebView web = page.findViewById(R.id.webview);
		// The page text is loaded asynchronously through loadDataWithBaseURL, so the check waits
		// until the web view has received data.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text));
	}

	@Test
	public void staleSessionReturnsToLogin() {
		MainActivity main = login();
		// Replacing the in-memory token makes the next request that carries it come back as an
		// expired session.
		AppContext.token = "stale";
		main.findViewById(R.id.btn_income).performClick();
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// On expiry the stored token becomes the empty string, the country becomes "-", and
		// AppContext.user is cleared.
		assertEquals("", store().getToken());
		assertEquals("-", store().getCountry());
		assertNull(AppContext.user);
		// Launching login from the produced intent confirms the screen opens and shows 登录.
		Activity login = launch(LoginActivity.class, next);
		assertTrue(visibleTexts(login).contains("登录"));
	}
}

package com.privodex.daoyou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.privodex.daoyou.activity.LoginActivity;
import com.privodex.daoyou.activity.MainActivity;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.util.LoginManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import stub.api.ApiServer;

/**
 * Base of the app's tests: a fresh API stand-in on 127.0.0.1 for each test, the app pointed at it, and
 * the process-wide state the app keeps in statics reset afterwards (Robolectric makes a new
 * Application for every test, but statics live on).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Credentials of the seed guide that the local API server accepts.
	 */
	public static final String USER = "th1001", PASSWORD = "123456";

	/** A server's refusal, for reply(). */
	protected static final String BUSY = "{\"status\":0,\"message\":\"服务器繁忙\"}";

	protected ApiServer server;

	/** Replies by path that stand in front of the stand-in's own (see reply). */
	private final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	private HttpServer front;

	@Before
	public void startServer() {
		// Port 0 lets the OS pick a free port, so tests never collide on a fixed one.
		server = ApiServer.start(0);
		System.setProperty("daoyou.base_url", server.baseUrl());
		// as on a device, a resource or file that is no image decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	@After
	public void reset() throws Exception {
		server.stop();
		if (front != null) {
			front.stop(0);
		}
		// The singleton sits in a private static, so reflection is the only way to clear it.
		// Without this, the next test would get this test's instance and its token.
		Field f = LoginManager.class.getDeclaredField("mLoginManager");
		f.setAccessible(true);
		f.set(null, null);
		AppContext.activityList.clear();
		AppContext.bookingList.clear();
		AppContext.calendarList.clear();
		AppContext.needUpdate = false;
		AppContext.token = null;
		AppContext.user = null;
	}

	/**
	 * Runs the main looper, its clock moving with real time as on a device, until the condition
	 * holds; fails after 20 s.
	 */
	public static void waitFor(BooleanSupplier condition) {
		// The timeout is checked only after the condition fails, so a condition that turns true on
		// the last pass still passes.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling moves the looper clock 20 ms, and the sleep lets the same 20 ms pass in real
			// time for work on other threads, such as HTTP requests.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * From now on the app gets body for path (null: the stand-in's answer again); every other call
	 * goes on to the stand-in.
	 */
	protected void reply(String path, String body) throws IOException {
		if (body == null) {
			replies.remove(path);
		} else {
			replies.put(path, body);
		}
		// The front server is made on the first reply() only and lives until reset(). Later calls
		// just change the map, which is concurrent because the handler runs on the server's
		// threads.
		if (front == null) {
			front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			front.createContext("/", ex -> {
				byte[] out;
				String asked = ex.getRequestURI().getPath();
				if (replies.containsKey(asked)) {
					out = replies.get(asked).getBytes(StandardCharsets.UTF_8);
				} else {
					// getRequestURI keeps the query string, so it reaches the local API server
					// unchanged. Only Content-Type and a POST body go along with it.
					HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + ex.getRequestURI()).openConnection();
					c.setRequestMethod(ex.getRequestMethod());
					if ("POST".equals(ex.getRequestMethod())) {
						c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
						c.setDoOutput(true);
						c.getOutputStream().write(ex.getRequestBody().readAllBytes());
					}
					out = c.getInputStream().readAllBytes();
				}
				// Every answer goes back as 200 with a fixed length, whether it came from the map
				// or was passed on.
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
				ex.close();
			});
			front.start();
			System.setProperty("daoyou.base_url", "http://127.0.0.1:" + front.getAddress().getPort());
		}
	}

	/** Lets pending requests and their callbacks finish. */
	public static void settle() {
		// Runs the looper for 700 ms of real time, with no condition to wait for.
		long end = System.currentTimeMillis() + 700;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	public static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the next activity the app starts and returns its intent. */
	public static Intent nextStarted() {
		Intent[] next = new Intent[1];
		// The array carries the result out of the lambda. getNextStartedActivity removes the
		// intent from the queue, so each started screen is returned once.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs the seed guide in through the login screen; returns the main screen it opens. */
	public static MainActivity login() {
		LoginActivity login = launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_name)).setText(USER);
		((EditText) login.findViewById(R.id.et_pwd)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		Intent main = nextStarted();
		assertTrue(main.getComponent().getClassName().endsWith("MainActivity"));
		return launch(MainActivity.class, main);
	}

	/** The texts a person sees on the activity's window, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden or gone view drops its whole subtree; empty texts are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}

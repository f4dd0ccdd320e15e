/*
 * Covers placing an order under Robolectric, from the main menu's place-order screen to the result
 * screen. Each test picks a city, spot, date and time, finds a guide by search or recommendation,
 * confirms the guide on its detail screen and submits the customer's details. Robolectric does not
 * start the screens asked for with startActivityForResult. open() therefore launches each child by
 * hand and stores its request code in codes. back() later passes the child's result code and
 * intent to its parent. Each open must be followed by back before the parent can see the choice.
 * Refusals are checked through the latest toast.
 */
package com.privodex.daoyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.privodex.daoyou.activity.PersonalInfoOptionActivity;
import com.privodex.daoyou.activity.PlaceOrderActivity;
import com.privodex.daoyou.activity.SubmitCompleteActivity;
import com.privodex.daoyou.activity.SubmitPersonalInfoActivity;
import com.privodex.daoyou.activity.TourGuideDetailActivity;
import com.privodex.daoyou.activity.TourGuideDetailActivity1;
import com.privodex.daoyou.bean.UserBean;
import com.privodex.daoyou.util.StringConstants;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: placing an order for a customer, from the orders menu to the result screen. */
public class PlaceOrderTest extends AppTest {
	/**
	 * Keyed by activity instance, so distinct child screens never share an entry. open() writes
	 * the request code here and back() reads it.
	 */
	private final Map<Activity, Integer> codes = new IdentityHashMap<Activity, Integer>();

	@Test
	public void placesAnOrderForACustomer() throws IOException {
		PlaceOrderActivity place = placeOrder();
		choose(place, R.id.tv_city, 0);
		choose(place, R.id.tv_scenic_spots, 0);
		assertEquals("曼谷", text(place, R.id.tv_city));
		assertEquals("大皇宫", text(place, R.id.tv_scenic_spots));
		date(place, 1);
		time(place, "10", "30");
		search(place, "TH1002");
		// comments that failed to load come back with a refresh; a failed next page keeps them
		reply(StringConstants.COMMENT, BUSY);
		TourGuideDetailActivity1 detail = pickGuide(place);
		assertTrue(visibleTexts(detail).contains("(编号: TH1002)"));
		View section = detail.findViewById(R.id.linear_comment);
		waitFor(() -> section.getVisibility() == View.GONE);
		reply(StringConstants.COMMENT, null);
		pull(detail.findViewById(R.id.scrollview), false);
		AbsListView comments = detail.findViewById(R.id.listview);
		waitFor(() -> comments.getAdapter().getCount() == 10 && section.getVisibility() == View.VISIBLE);
		// A failed next page keeps the section visible. A good one adds 3 comments, 10 + 3 = 13,
		// and a further pull gives the no-more-comments toast.
		reply(StringConstants.COMMENT, BUSY);
		pull(detail.findViewById(R.id.scrollview), true);
		settle();
		assertEquals(View.VISIBLE, section.getVisibility());
		reply(StringConstants.COMMENT, null);
		pull(detail.findViewById(R.id.scrollview), true);
		waitFor(() -> comments.getAdapter().getCount() == 13);
		pull(detail.findViewById(R.id.scrollview), true);
		assertEquals("没有更多评论了!", ShadowToast.getTextOfLatestToast());
		AbsListView grid = detail.findViewById(R.id.gridview);
		View big = detail.findViewById(R.id.iv_big_pic);
		// Tapping a photo shows the large picture. Back, or a tap on the large picture, must hide
		// it again rather than leave the screen.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals(View.VISIBLE, big.getVisibility());
		detail.onBackPressed();
		assertEquals(View.GONE, big.getVisibility());
		grid.performItemClick(grid.getChildAt(3), 3, 0);
		big.performClick();
		assertEquals(View.GONE, big.getVisibility());
		confirm(place, detail);
		// The check mark on the first card shows that the guide came back as chosen.
		assertEquals(View.VISIBLE, card(place).findViewById(R.id.iv_check).getVisibility());

		SubmitPersonalInfoActivity info = next(place);
		edit(info, R.id.et_name1, "林小姐");
		edit(info, R.id.et_phone1, "13912345678");
		// The checkbox copies the first name and phone into the second pair of fields.
		info.findViewById(R.id.checkbox).performClick();
		assertEquals("林小姐", text(info, R.id.et_name2));
		assertEquals("13912345678", text(info, R.id.et_phone2));
		choose(info, R.id.tv_gender, 1);
		assertEquals("女", text(info, R.id.tv_gender));
		info.findViewById(R.id.tv_submit).performClick();
		SubmitCompleteActivity done = open(info, SubmitCompleteActivity.class);
		assertEquals(Arrays.asList("返回", "订单提交成功", "订单提交成功", "返回首页"), visibleTexts(done));
		// The result screen finishes, then the customer screen finishes, and the place-order
		// screen must finish in turn.
		done.findViewById(R.id.tv_operation).performClick();
		back(info, done);
		back(place, info);
		assertTrue(place.isFinishing());
	}

	@Test
	public void pickersKeepTheirOrderAndRefusePastTimes() {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is now 12:xx, so that 08:00 today is past and 17:00 still ahead
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
		// Android keeps its own (ICU) default zone beside Java's; the widgets read both
		android.icu.util.TimeZone.setDefault(null);
		try {
			PlaceOrderActivity place = placeOrder();
			place.findViewById(R.id.tv_scenic_spots).performClick();
			assertEquals("请选择城市!", ShadowToast.getTextOfLatestToast());
			place.findViewById(R.id.tv_minute).performClick();
			assertEquals("请先选择日期!", ShadowToast.getTextOfLatestToast());
			// The city list must include the three Thai cities and leave out 东京. The spot list's
			// last four entries end with 其他.
			List<String> cities = choose(place, R.id.tv_city, 1);
			assertTrue(cities.containsAll(Arrays.asList("曼谷", "清迈", "普吉")) && !cities.contains("东京"));
			List<String> spots = choose(place, R.id.tv_scenic_spots, 3);
			assertEquals(Arrays.asList("双龙寺", "清迈古城", "宁曼路", "其他"), spots.subList(spots.size() - 4, spots.size()));
			// Position 3 shows the free-text spot field, and choosing position 0 hides it again.
			assertEquals(View.VISIBLE, place.findViewById(R.id.et_scenic_spots).getVisibility());
			choose(place, R.id.tv_scenic_spots, 0);
			assertEquals(View.GONE, place.findViewById(R.id.et_scenic_spots).getVisibility());

			// 08:00 today is already past, so it is refused and the hour stays empty. 17:00 is
			// accepted.
			date(place, 0);
			time(place, "08", "00");
			assertEquals("所选时间应大于当前时间!", ShadowToast.getTextOfLatestToast());
			assertEquals("", text(place, R.id.tv_hour));
			time(place, "17", "00");
			assertEquals("17:00", text(place, R.id.tv_hour) + ":" + text(place, R.id.tv_minute));
			// Changing the date clears the chosen hour and minute. 08:00 is then accepted for a
			// day 30 days ahead.
			date(place, 30);
			assertEquals("", text(place, R.id.tv_hour) + text(place, R.id.tv_minute));
			time(place, "08", "00");
			assertEquals("08:00", text(place, R.id.tv_hour) + ":" + text(place, R.id.tv_minute));
		} finally {
			TimeZone.setDefault(zone);
			android.icu.util.TimeZone.setDefault(null);
		}
	}

	@Test
	public void searchNeedsCodeAndTimeAndShowsUpToFourGuides() {
		PlaceOrderActivity place = placeOrder();
		// A search needs a code first and a booking time second; each missing part gives its own
		// toast.
		search(place, "");
		assertEquals("请输入助手编号!", ShadowToast.getTextOfLatestToast());
		search(place, "TH1002");
		assertEquals("请选择预约时间!", ShadowToast.getTextOfLatestToast());
		date(place, 1);
		time(place, "09", "00");
		// The partial code TH100 finds four guides, all on the first pager page.
		search(place, "TH100");
		ViewGroup page = (ViewGroup) card(place).getParent();
		assertEquals(4, page.getChildCount());
		assertEquals(Arrays.asList("陈晓明", "李娜", "王强", "颂猜"), visibleTexts(page));
		// each card shows all its stars whole, inside its padding
		for (int i = 0; i < 4; i++) {
			ViewGroup guide = (ViewGroup) page.getChildAt(i);
			RatingBar stars = guide.findViewById(R.id.ratingbar);
			Rect shown = new Rect();
			stars.getHitRect(shown);
			// A zero TOO_SMALL bit means the rating bar received the width it measured for.
			assertEquals(0, stars.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL);
			assertTrue(shown.left >= guide.getPaddingLeft() && shown.right <= guide.getWidth() - guide.getPaddingRight());
		}
		// An unknown code shows the not-found tip and hides the pager.
		search(place, "JP2001");
		assertEquals("该助手不存在,请重新输入", text(place, R.id.tv_search_tips));
		assertEquals(View.GONE, place.findViewById(R.id.viewpager).getVisibility());
	}

	@Test
	public void recommendsAFreeGuideOfTheCity() throws IOException {
		PlaceOrderActivity place = placeOrder();
		// A recommendation needs a city first, then a time. Three days ahead at 11:00 gives no
		// free guide.
		place.findViewById(R.id.tv_tuijian).performClick();
		assertEquals("请选择城市!", ShadowToast.getTextOfLatestToast());
		choose(place, R.id.tv_city, 0);
		place.findViewById(R.id.tv_tuijian).performClick();
		assertEquals("请选择预约时间!", ShadowToast.getTextOfLatestToast());
		date(place, 3);
		time(place, "11", "00");
		place.findViewById(R.id.tv_tuijian).performClick();
		waitFor(() -> "暂无助手".equals(text(place, R.id.tv_search_tips)));

		date(place, 1);
		time(place, "11", "00");
		// a recommendation replaces the guides found before, even one that is turned down
		search(place, "TH100");
		place.findViewById(R.id.tv_tuijian).performClick();
		TourGuideDetailActivity1 declined = open(place, TourGuideDetailActivity1.class);
		// Backing out of the recommended guide leaves the pager hidden, since the recommendation
		// has already replaced the search results.
		declined.onBackPressed();
		back(place, declined);
		assertEquals(View.GONE, place.findViewById(R.id.viewpager).getVisibility());
		place.findViewById(R.id.tv_tuijian).performClick();
		confirm(place, open(place, TourGuideDetailActivity1.class));
		assertEquals(View.VISIBLE, card(place).findViewById(R.id.iv_check).getVisibility());
		// the recommended guide's card opens the guide again, and "确定" still books that time
		confirm(place, pickGuide(place));
		choose(place, R.id.tv_scenic_spots, 1);
		next(place);
		// a new search drops the guide chosen before it
		search(place, "JP2001");
		// The JP2001 search cleared the chosen guide, so submitting is refused.
		submit(place, "请选择助手!");
	}

	@Test
	public void bookingRulesFromGuideToCustomer() {
		PlaceOrderActivity place = placeOrder();
		// Refusals come in this order: city, then spot, then time, then guide. Position 5 needs
		// typed text before the spot counts as chosen.
		submit(place, "请选择城市!");
		choose(place, R.id.tv_city, 0);
		submit(place, "请选择环游景点!");
		choose(place, R.id.tv_scenic_spots, 5);
		submit(place, "请选择环游景点!");
		edit(place, R.id.et_scenic_spots, "湄南河夜游");
		submit(place, "请选择预约时间!");
		date(place, 3);
		time(place, "14", "00");
		submit(place, "请选择助手!");
		// a guide already booked that day: the error screen, then back to choose again
		search(place, "TH1002");
		TourGuideDetailActivity1 detail = pickGuide(place);
		// Booking this guide for the chosen time opens the error screen instead of returning a
		// chosen guide.
		detail.btnRight.performClick();
		SubmitCompleteActivity error = open(detail, SubmitCompleteActivity.class);
		assertEquals(Arrays.asList("返回", "错误提示", "该助手在此时间已有预约，请选择其他助手", "继续挑选其他助手"), visibleTexts(error));
		error.findViewById(R.id.tv_operation).performClick();
		back(detail, error);
		back(place, detail);
		// The card is left unchecked, so submitting is still refused.
		assertEquals(View.GONE, card(place).findViewById(R.id.iv_check).getVisibility());
		submit(place, "请选择助手!");

		date(place, 2);
		time(place, "14", "00");
		search(place, "TH1004");
		confirm(place, pickGuide(place));
		SubmitPersonalInfoActivity info = next(place);
		// The typed spot reaches the customer screen as the scenicspots_name extra.
		assertEquals("湄南河夜游", info.getIntent().getStringExtra("scenicspots_name"));
		// Customer checks run in order: name, phone, phone format, then the optional overseas
		// phone's format.
		customer(info, "", "", "", "请输入姓名!");
		customer(info, "王先生", "", "", "请输入手机号码!");
		customer(info, "王先生", "23912345678", "", "请输入正确的手机号码!");
		customer(info, "王先生", "13912345678", "0812345678", "请输入正确的境外联系人手机号码!");
		// Ticking copies the fields; unticking clears both copies.
		info.findViewById(R.id.checkbox).performClick();
		assertEquals("13912345678", text(info, R.id.et_phone2));
		info.findViewById(R.id.checkbox).performClick();
		assertEquals("", text(info, R.id.et_name2) + text(info, R.id.et_phone2));

		// meanwhile another order takes the same guide at that time
		PlaceOrderActivity other = launch(PlaceOrderActivity.class);
		choose(other, R.id.tv_city, 0);
		choose(other, R.id.tv_scenic_spots, 2);
		date(other, 2);
		time(other, "16", "00");
		search(other, "TH1004");
		confirm(other, pickGuide(other));
		SubmitPersonalInfoActivity first = next(other);
		customer(first, "赵女士", "13700000000", "", null);
		SubmitCompleteActivity ok = open(first, SubmitCompleteActivity.class);
		ok.findViewById(R.id.tv_operation).performClick();

		// the overseas contact is optional; the server refuses the booking
		customer(info, "王先生", "13912345678", "", null);
		// The first screen's submit now gets the booking refusal. Going back through the error and
		// customer screens leaves the place-order screen open.
		error = open(info, SubmitCompleteActivity.class);
		assertTrue(visibleTexts(error).contains("该助手在此时间已有预约，请选择其他助手"));
		error.findViewById(R.id.tv_operation).performClick();
		back(info, error);
		back(place, info);
		assertFalse(place.isFinishing());
	}

	@Test
	public void olderGuideScreenShowsThePhotoPager() throws IOException {
		login();
		// The first comment load fails, so the section starts hidden until a pull down reloads it.
		reply(StringConstants.COMMENT, BUSY);
		UserBean guide = new UserBean();
		guide.id = "103";
		guide.zonecode = "TH";
		guide.code = "1003";
		guide.realname = "王强";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourGuideDetailActivity.class);
		TourGuideDetailActivity detail = launch(TourGuideDetailActivity.class,
				intent.putExtra("guide", guide).putExtra("index", 2));
		View section = detail.findViewById(R.id.linear_comment);
		waitFor(() -> section.getVisibility() == View.GONE);
		reply(StringConstants.COMMENT, null);
		pull(detail.findViewById(R.id.scrollview), false);
		AbsListView comments = detail.findViewById(R.id.listview);
		waitFor(() -> comments.getAdapter().getCount() == 5 && section.getVisibility() == View.VISIBLE);
		assertTrue(visibleTexts(detail).containsAll(Arrays.asList("(编号: TH1003)", "助手姓名: 王强")));
		AbsListView grid = detail.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		View big = detail.findViewById(R.id.layout_big_pic);
		assertEquals(View.VISIBLE, big.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping photo 1 opens the pager on page 1. There are 8 dots, and the current one shows
		// at alpha 1 while the rest show at 0.3.
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewpager)).getCurrentItem());
		ViewGroup dots = detail.findViewById(R.id.linear_dot);
		assertEquals(8, dots.getChildCount());
		assertEquals(1f, dots.getChildAt(1).getAlpha(), 0);
		assertEquals(0.3f, dots.getChildAt(0).getAlpha(), 0.001);
		big.performClick();
		assertEquals(View.GONE, big.getVisibility());
		detail.btnRight.performClick();
		assertEquals(2, shadowOf(detail).getResultIntent().getIntExtra("index", -1));
	}

	// ---- helpers ----

	private static PlaceOrderActivity placeOrder() {
		login().findViewById(R.id.item4).performClick();
		PlaceOrderActivity place = launch(PlaceOrderActivity.class, nextStarted());
		// Clears stale for-result starts left on the new screen, so the next open() sees only
		// requests made after this point.
		drain(place);
		return place;
	}

	/** Robolectric hands out the screens started for a result newest first: drops the older ones. */
	private static void drain(Activity from) {
		// The empty body is intended: each call pops one entry, and the loop stops when the queue
		// returns null.
		while (shadowOf(from).getNextStartedActivityForResult() != null) {
		}
	}

	/** Waits for the screen `from` starts for a result and launches it. */
	private <T extends Activity> T open(Activity from, Class<T> type) {
		// Uses a one-slot array so the lambda can store the intent it polled.
		IntentForResult[] next = new IntentForResult[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		// Any extra requests made meanwhile are dropped, so only the newest one is launched.
		drain(from);
		assertEquals(type.getName(), next[0].intent.getComponent().getClassName());
		T child = launch(type, next[0].intent);
		codes.put(child, next[0].requestCode);
		return child;
	}

	/** Hands the finished screen's result to the one that started it. */
	private void back(Activity from, Activity child) {
		// The child must already be finishing; otherwise its result code would not yet be final.
		assertTrue(child.isFinishing());
		// codes.get returns null, and unboxing fails, for a child that was not started through
		// open().
		shadowOf(from).callOnActivityResult(codes.get(child), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Picks an entry of an option list (city, spot, gender); returns the texts the list showed. */
	private List<String> choose(Activity from, int field, int position) {
		from.findViewById(field).performClick();
		PersonalInfoOptionActivity options = open(from, PersonalInfoOptionActivity.class);
		AbsListView list = options.findViewById(R.id.listview);
		// The option list fills after the screen starts, so the test waits for its adapter and
		// idles the looper so the rows are laid out before their texts are read.
		waitFor(() -> list.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = visibleTexts(list);
		list.performItemClick(null, position, 0);
		// btnRight confirms the selected entry and finishes the option screen.
		options.btnRight.performClick();
		back(from, options);
		return texts;
	}

	private static void date(Activity place, int days) {
		place.findViewById(R.id.tv_day).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate day = LocalDate.now().plusDays(days);
		// DatePicker months are 0-based, so the month value is reduced by one.
		dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets any dialog opened after the date is accepted appear before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the hour and the minute into the time picker's wheels, then "完成". */
	private static void time(Activity place, String hour, String minute) {
		place.findViewById(R.id.tv_hour).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog.findViewById(R.id.numberPicker1), hour);
		type(dialog.findViewById(R.id.numberPicker2), minute);
		dialog.findViewById(R.id.btn_complete).performClick();
	}

	/**
	 * The value is typed into the wheel's own text field; clearing focus afterwards gives the
	 * picker the chance to take the typed value.
	 */
	private static void type(View picker, String value) {
		EditText input = picker.findViewById(net.simonvt.numberpicker.R.id.np__numberpicker_input);
		input.requestFocus();
		input.setText(value);
		input.clearFocus();
	}

	private static void search(PlaceOrderActivity place, String code) {
		edit(place, R.id.et_number, code);
		place.findViewById(R.id.btn_search).performClick();
		// settle() lets the search results arrive before the caller inspects the pager.
		settle();
	}

	private static View card(PlaceOrderActivity place) {
		ViewPager pager = place.findViewById(R.id.viewpager);
		// The first card on the pager's first page.
		return ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
	}

	private TourGuideDetailActivity1 pickGuide(PlaceOrderActivity place) {
		card(place).performClick();
		return open(place, TourGuideDetailActivity1.class);
	}

	/** "确定" on the guide's screen: the guide is locked for the time and comes back chosen. */
	private void confirm(PlaceOrderActivity place, TourGuideDetailActivity1 detail) {
		detail.btnRight.performClick();
		// The guide screen finishes only after the booking lock succeeds, so the test waits for
		// that before passing the result back.
		waitFor(detail::isFinishing);
		back(place, detail);
	}

	private SubmitPersonalInfoActivity next(PlaceOrderActivity place) {
		place.findViewById(R.id.btn_submit).performClick();
		return open(place, SubmitPersonalInfoActivity.class);
	}

	private static void submit(PlaceOrderActivity place, String refusal) {
		place.findViewById(R.id.btn_submit).performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	private static void customer(Activity info, String name, String phone, String phone2, String refusal) {
		edit(info, R.id.et_name1, name);
		edit(info, R.id.et_phone1, phone);
		edit(info, R.id.et_phone2, phone2);
		// The toast is reset first, so a null refusal asserts that no toast appeared at all.
		ShadowToast.reset();
		info.findViewById(R.id.tv_submit).performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	/** Scrolls to the end and drags the page up past the footer, or from the top down past the header. */
	private static void pull(View pull, boolean up) {
		ScrollView scroll = ((PullToRefreshScrollView) pull).getRefreshableView();
		// The scroll goes to the content's height to reach the end when up is true, or to 0 for
		// the top.
		scroll.scrollTo(0, up ? scroll.getChildAt(0).getHeight() : 0);
		for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 20},
				{MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			// The y values run 420, 400, 360, 20, 20 going up, or 20, 40, 80, 420, 420 going down.
			// Every event uses time 0.
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, up ? 420 - move[1] : 20 + move[1], 0));
		}
	}

	private static void edit(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

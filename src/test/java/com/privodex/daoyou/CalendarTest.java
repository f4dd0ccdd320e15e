package com.privodex.daoyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privodex.daoyou.activity.CalendarActivity;
import com.privodex.daoyou.activity.MainActivity;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.util.StringConstants;
import com.privodex.daoyou.view.RangeTimePickerDialog;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: the calendar tab, the editor, saving, and the month pages across a year end. */
@Config(qualifiers = "h1000dp")
public class CalendarTest extends AppTest {
	/**
	 * Matches the header text, e.g. "December 2026"; cell() also parses the header back to a month
	 * to choose which arrow to press.
	 */
	private static final DateTimeFormatter HEADER = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH);
	// Seed days of guide th1001 (days from today): booked 1, day off (18:00) 7, nothing on 17.
	private final LocalDate today = LocalDate.now();

	/**
	 * JUnit runs this before every test, and restarted() calls it again; AppTest's reset() leaves
	 * these statics alone.
	 */
	@Before
	public void freshProcess() {
		// A new process starts the calendar on the current month (1988 marks "no page yet").
		MainActivity.year = MainActivity.year1 = 1988;
	}

	@Test
	public void markADayAndSaveIt() {
		// The controller is kept so the main screen can be stopped while the editor covers it and
		// restarted afterwards, as on a device.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, login().getIntent());
		MainActivity main = controller.setup().get();
		((RadioButton) main.findViewById(R.id.btn_calendar)).performClick();
		// The tab loads its days from the server, so the test waits until the header shows the
		// current month.
		waitFor(() -> YearMonth.from(today).format(HEADER).equals(header(main)));
		assertEquals(R.drawable.task_bg, mark(cell(main, today.plusDays(1))));
		assertEquals(R.drawable.delete_bg, mark(cell(main, today.plusDays(7))));
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		int page = pager.getCurrentItem();
		swipe(pager);
		// One swipe moves exactly one page; page 0 is the current month, so the header reads that
		// month plus page + 1.
		assertEquals(page + 1, pager.getCurrentItem());
		assertEquals(YearMonth.from(today).plusMonths(page + 1).format(HEADER), header(main));

		LocalDate day = today.plusDays(17);
		// Day 17 is free in the seed data, so any mark it gets comes from this test.
		TextView tapped = cell(main, day);
		GridView grid = (GridView) tapped.getParent().getParent();
		// The cell's text sits in an item view whose parent is the grid; the click is fed to the
		// grid with that item and its position, as a tap would be.
		grid.performItemClick((View) tapped.getParent(), grid.getPositionForView(tapped), 0);
		Intent intent = nextStarted();
		// Stopping the main screen here lets restart().resume() below run the path by which it
		// comes back into view.
		controller.pause().stop();
		ActivityController<CalendarActivity> editor = Robolectric.buildActivity(CalendarActivity.class, intent).setup();
		assertEquals(YearMonth.from(day).format(HEADER), header(editor.get()));
		cell(editor.get(), day).performClick();
		// 13:00 gives the part-time mark, where 18:00 gives a day off and 08:00 clears the day.
		pickHour("13:00");
		assertEquals(R.drawable.part_time_bg, mark(cell(editor.get(), day)));
		editor.get().findViewById(R.id.tv_save).performClick();
		waitFor(() -> editor.get().isFinishing());
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		editor.pause().stop().destroy();
		controller.restart().resume();
		// The resumed main screen may need a round trip before the new mark appears, hence the
		// wait.
		waitFor(() -> mark(cell(main, day)) == R.drawable.part_time_bg);

		// restarted() drops the local lists, so this mark can only come from what the server
		// stored.
		assertEquals(R.drawable.part_time_bg, mark(cell(restarted(), day)));
	}

	@Test
	public void editorTakesFutureFreeDaysAndSavesFourMonths() throws IOException {
		MainActivity main = login();
		((RadioButton) main.findViewById(R.id.btn_calendar)).performClick();
		waitFor(() -> header(main).length() > 0);
		main.btnRight.performClick();
		CalendarActivity editor = launch(CalendarActivity.class, nextStarted());
		assertEquals(YearMonth.from(today).format(HEADER), header(editor));
		// performClick returns false when no click listener is set, so today cannot be edited.
		assertFalse(cell(editor, today).performClick());
		Dialog before = ShadowDialog.getLatestDialog();
		cell(editor, today.plusDays(1)).performClick();
		// A booked day opens no hour dialog, so the latest dialog is still the same object.
		assertSame(before, ShadowDialog.getLatestDialog());
		// cleared is the seeded day off; off lies three months ahead, three arrow presses from the
		// editor's first month.
		LocalDate cleared = today.plusDays(7), off = YearMonth.from(today).plusMonths(3).atDay(1);
		cell(editor, cleared).performClick();
		pickHour("08:00");
		// In the editor a cleared day shows a transparent colour, while the main screen below
		// shows no background at all (0).
		assertEquals(R.color.transparent, mark(cell(editor, cleared)));
		cell(editor, off).performClick();
		pickHour("18:00");
		assertEquals(R.drawable.delete_bg, mark(cell(editor, off)));
		editor.findViewById(R.id.tv_save).performClick();
		waitFor(() -> editor.isFinishing());

		MainActivity again = restarted();
		assertEquals(0, mark(cell(again, cleared)));
		assertEquals(R.drawable.delete_bg, mark(cell(again, off)));

		// pages kept open past a month's end start on a month whose days are all past
		YearMonth last = YearMonth.from(today).minusMonths(1);
		// A page opened for last month, as a screen left open over a month's end would be; index 0
		// puts it on the first page.
		CalendarActivity stale = launch(CalendarActivity.class, new Intent(main, CalendarActivity.class)
				.putExtra("year", last.getYear()).putExtra("month", last.getMonthValue()).putExtra("index", 0));
		assertFalse(cell(stale, last.atEndOfMonth()).performClick());
		// a guide with no days at all gets an empty object
		reply(StringConstants.WORKDAY, "{\"status\":1,\"message\":\"\",\"data\":{}}");
		// Even the day saved as off now shows nothing, since the lists come only from that empty
		// reply.
		assertEquals(0, mark(cell(restarted(), off)));
	}

	@Test
	public void monthPagesAcrossTheYearEnd() {
		// The lists are filled directly, with no server: a booked day, and calendar entries whose
		// time chooses the mark.
		AppContext.bookingList.add("2026-12-30");
		AppContext.calendarList.add("2026-12-31 18:00:00");
		AppContext.calendarList.add("2027-01-02 13:00:00");
		// The pages as the screens build them: a year, a month and the page it sits on.
		checkPages(2027, 2, 3, R.id.iv_left, -1);
		checkPages(2026, 11, 0, R.id.iv_right, 1);
	}

	/**
	 * Checks four pages in turn, and on each every one of the 42 cells by its day number and mark.
	 * The grid starts on the Sunday on or before the 1st, since getValue() % 7 gives 0 for Sunday.
	 * For December 2026 the 1st is a Tuesday, offset 2, so the cells run from 29 November to 9
	 * January.
	 */
	private void checkPages(int year, int month, int index, int arrow, int step) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class);
		CalendarActivity editor = launch(CalendarActivity.class,
				intent.putExtra("year", year).putExtra("month", month).putExtra("index", index));
		YearMonth ym = YearMonth.of(year, month);
		for (int i = 0; i < 4; i++) {
			assertEquals(ym.format(HEADER), header(editor));
			GridView grid = shown(editor);
			LocalDate first = ym.atDay(1);
			LocalDate day = first.minusDays(first.getDayOfWeek().getValue() % 7);
			for (int cell = 0; cell < 42; cell++, day = day.plusDays(1)) {
				TextView text = (TextView) grid.getChildAt(cell).findViewById(R.id.textview);
				int expected = day.equals(LocalDate.of(2026, 12, 30)) ? R.drawable.task_bg
						: day.equals(LocalDate.of(2026, 12, 31)) ? R.drawable.delete_bg
						: day.equals(LocalDate.of(2027, 1, 2)) ? R.drawable.part_time_bg : 0;
				// Day and mark go into one string so a failing cell shows both at once.
				assertEquals(ym + " cell " + cell, day.getDayOfMonth() + " " + expected, text.getText() + " " + mark(text));
			}
			editor.findViewById(arrow).performClick();
			// ym stays put after the fourth click, which presses the arrow on the last page.
			ym = ym.plusMonths(i < 3 ? step : 0);
		}
		// The arrow past the last page stays on it.
		assertEquals(ym.format(HEADER), header(editor));
	}

	@Test
	public void rangeTimePickerKeepsTenMinuteStepsFromEightToFive() {
		// A bare Activity is enough as the dialog's context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int[] set = new int[2];
		RangeTimePickerDialog dialog = new RangeTimePickerDialog(activity, 0, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
				set[0] = hourOfDay;
				set[1] = minute;
			}
		}, 9, 0, true);
		// Each row is the time set, then the time the listener must get: 9:21 comes out as 9:30,
		// 18:30 as 17:00 and 7:30 as 8:30.
		int[][] cases = { { 9, 21, 9, 30 }, { 9, 19, 9, 10 }, { 16, 30, 16, 30 }, { 18, 30, 17, 0 }, { 7, 30, 8, 30 } };
		for (int[] c : cases) {
			dialog.show();
			dialog.updateTime(c[0], c[1]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(c[0] + ":" + c[1], c[2] + ":" + c[3], set[0] + ":" + set[1]);
		}
	}

	/** The app started again: a new process has none of the lists, so they come from the server. */
	private MainActivity restarted() {
		AppContext.bookingList.clear();
		AppContext.calendarList.clear();
		freshProcess();
		MainActivity main = launch(MainActivity.class);
		((RadioButton) main.findViewById(R.id.btn_calendar)).performClick();
		// A non-empty header means the calendar fragment has drawn its month.
		waitFor(() -> header(main).length() > 0);
		return main;
	}

	private static String header(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_date)).getText().toString();
	}

	/** The month page the pager shows, once laid out. */
	private static GridView shown(Activity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		GridView[] shown = new GridView[1];
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				// Of the pages the pager keeps laid out, the shown one sits at currentItem × width
				// and has all 42 cells made.
				if (page.getLeft() == pager.getCurrentItem() * pager.getWidth() && ((GridView) page).getChildCount() == 42) {
					shown[0] = (GridView) page;
				}
			}
			return shown[0] != null;
		});
		return shown[0];
	}

	/** The day's cell, turning pages with the arrows until the header shows its month. */
	private static TextView cell(Activity activity, LocalDate day) {
		YearMonth month = YearMonth.from(day);
		// At most four presses; the direction comes from parsing the header back to a month and
		// comparing it with the wanted one.
		for (int i = 0; i < 4 && !month.format(HEADER).equals(header(activity)); i++) {
			boolean back = month.isBefore(YearMonth.parse(header(activity), HEADER));
			activity.findViewById(back ? R.id.iv_left : R.id.iv_right).performClick();
		}
		assertEquals(month.format(HEADER), header(activity));
		// The Sunday-first offset plus day − 1: for 30 December 2026 that is 2 + 29, so cell 31.
		int position = month.atDay(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
		return (TextView) shown(activity).getChildAt(position).findViewById(R.id.textview);
	}

	private static int mark(TextView cell) {
		// 0 when the cell has no background; otherwise the resource id the drawable was built
		// from, read through Robolectric's shadow.
		return cell.getBackground() == null ? 0 : shadowOf(cell.getBackground()).getCreatedFromResId();
	}

	/** Turns the hour picker with the arrow keys to the hour and presses "完成". */
	private static void pickHour(String hour) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
		// Picker values count hours from 08: "13:00" is value 5, "18:00" value 10, "08:00" value
		// 0.
		int target = Integer.parseInt(hour.substring(0, 2)) - 8;
		// Gives the just-shown dialog time to lay out its picker before keys are sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		while (picker.getValue() != target) {
			// DPAD_DOWN steps to a higher value, DPAD_UP to a lower one.
			int key = picker.getValue() < target ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
			picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			// The picker's value moves only as its scroll runs on, so frames are run after each
			// key before the value is read again.
			frames(picker);
		}
		dialog.findViewById(R.id.btn_complete).performClick();
	}

	/** Lets a scrolling view move on for 0.8 s, as the screen's frames would (they call computeScroll). */
	private static void frames(View view) {
		// 40 rounds of 20 ms make the 0.8 s.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			view.computeScroll();
		}
	}

	/** Drags the pager leftwards by most of its width, to the next month. */
	private static void swipe(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		// Starts at 80% of the width; six moves of x/8 each, 10 ms apart, take the finger to 20%,
		// a drag of 60% of the width.
		float x = pager.getWidth() * 0.8f, y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 6; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 8, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x - 6 * x / 8, y, 0));
		// The frames let the pager settle on the next page before the caller reads currentItem.
		frames(pager);
	}
}

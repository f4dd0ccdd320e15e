/*
 * Robolectric tests of the main screen's income and deposit tabs. Each test logs in, taps a tab's
 * radio button and then polls with waitFor until the asynchronously loaded text appears, before it
 * asserts. The income test changes month through the date dialog that pickMonth drives. The last
 * deposit test swaps the inherited server for one built on an edited copy of the seed data, so
 * that test must run its setup before login.
 */
package com.privodex.daoyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privodex.daoyou.activity.MainActivity;
import com.privodex.daoyou.util.StringConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.api.ApiServer;

/** Jobs 12 and 13: the income and deposit tabs. */
@Config(qualifiers = "h1000dp")
public class WalletTest extends AppTest {

	@Test
	public void incomeByMonth() throws IOException {
		MainActivity main = login();
		((RadioButton) main.findViewById(R.id.btn_income)).performClick();
		// Today's date is read once, so the year and month labels can be checked against the month
		// the tab opens on.
		LocalDate today = LocalDate.now();
		// The seed's total income is the same every day; its bills lie 2 to 95 days back.
		waitFor(() -> "฿30620.00".equals(text(main, R.id.tv_total_income)));
		// getMonthValue is an int, so March gives "3" with no leading zero.
		assertEquals(today.getYear() + "年", text(main, R.id.tv_year));
		assertEquals("" + today.getMonthValue(), text(main, R.id.tv_month));

		// The month 20 days back holds the seed's agency bill (฿180.00, remark 代理订单).
		YearMonth month = YearMonth.from(today.minusDays(20));
		// pickMonth returns the dialog so that the picker's own columns can be checked.
		DatePickerDialog dialog = pickMonth(main, month);
		// Looks up the platform's internal id for the day column. The assertion that follows pins
		// a month-only picker with the day hidden.
		int day = Resources.getSystem().getIdentifier("day", "id", "android");
		assertEquals(View.GONE, dialog.getDatePicker().findViewById(day).getVisibility());
		// Waiting for the remark first makes sure the list has reloaded for the picked month
		// before its label and totals are read.
		waitFor(() -> visibleTexts(main).contains("(代理订单)"));
		assertEquals("" + month.getMonthValue(), text(main, R.id.tv_month));
		assertTrue(visibleTexts(main).contains("收益: ฿180.00"));
		// Only checks that the month total is not zero, without fixing its value.
		assertFalse("฿0.00".equals(text(main, R.id.tv_month_income)));

		// Three years back is far outside the seed's 95-day range, so the list must come back
		// empty and the month total zero.
		pickMonth(main, month.minusYears(3));
		ListView list = (ListView) main.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 0 && "฿0.00".equals(text(main, R.id.tv_month_income)));
		// Java evaluates this left to right: the subtraction runs first, then the string join, so
		// 2026 - 3 gives "2023年". The year of month can differ from today's year when 20 days back
		// crosses into December.
		assertEquals(month.getYear() - 3 + "年", text(main, R.id.tv_year));

		// a month's bills without the wallet object
		reply(StringConstants.INCOME, "{\"status\":1,\"message\":\"\",\"data\":{\"bill\":"
				+ "[{\"order_id\":\"170120\",\"created_at\":\"2026-01-05 10:00:00\",\"local_carry\":180}]}}");
		pickMonth(main, month);
		// The expected income here has no ฿ sign, unlike the seeded case above. The test pins how
		// a bill list with no wallet object is shown.
		waitFor(() -> visibleTexts(main).contains("收益: 180.00"));
		assertEquals("" + month.getMonthValue(), text(main, R.id.tv_month));
	}

	@Test
	public void depositUnderTheMinimumWithBills() {
		MainActivity main = login();
		((RadioButton) main.findViewById(R.id.btn_deposit)).performClick();
		// Seed: 2000 + 500 - 300 against a minimum of 3000.
		waitFor(() -> "฿2200.00".equals(text(main, R.id.tv_deposit)));
		List<String> texts = visibleTexts(main);
		// The list of visible texts is the failure message, so a miss shows everything that was on
		// screen.
		assertTrue(texts.toString(), texts.containsAll(List.of("押金不足，请及时补交", "押金明细", "迟到扣除", "补缴押金", "缴纳押金", "฿-300.00")));
		// "暂无数据" is the no-data text that the last test expects when there are no bills.
		assertFalse(texts.contains("暂无数据"));
	}

	@Test
	public void depositAtTheMinimumWithoutBills() throws Exception {
		// A server whose seed has no deposit bills and a minimum of 0 for th1001.
		Path data = Files.createTempDirectory("wallet");
		// A relative path, so it resolves against the test's working directory.
		Path seed = Paths.get("stubs/data");
		// Files.walk yields the root and every folder before their contents, so each folder is
		// copied (as an empty folder) before its files. The root relativizes to an empty path and
		// maps onto data itself, which REPLACE_EXISTING lets the copy replace while it is still
		// empty.
		try (Stream<Path> files = Files.walk(seed)) {
			// The method reference is cast to Iterable so the stream can drive a for-each loop and
			// still be closed by the try.
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, data.resolve(seed.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Files.writeString(data.resolve("wallet.json"), "{\"income\": [], \"deposit\": []}");
		Path guides = data.resolve("guides.json");
		// replaceFirst matches the exact text, with one space after the colon, and changes only
		// the first occurrence. If the seed is formatted otherwise, nothing changes.
		Files.writeString(guides, Files.readString(guides).replaceFirst("\"deposit_min_limit\": \"3000\"", "\"deposit_min_limit\": \"0\""));
		// The order matters. The old server stops, stub.data points at the copy while the new
		// server starts, the property is cleared again, and the app's base URL is switched to the
		// new server before login.
		server.stop();
		System.setProperty("stub.data", data.toString());
		server = ApiServer.start(0);
		System.clearProperty("stub.data");
		System.setProperty("daoyou.base_url", server.baseUrl());

		MainActivity main = login();
		((RadioButton) main.findViewById(R.id.btn_deposit)).performClick();
		// Waits on the no-data view itself rather than a text, since that view becoming visible
		// marks the finished load.
		waitFor(() -> main.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		assertEquals("฿0.00", text(main, R.id.tv_deposit));
		List<String> texts = visibleTexts(main);
		assertTrue(texts.contains("暂无数据"));
		// With a balance of 0 and a minimum of 0 there is no shortfall, so neither the warning nor
		// the detail heading may show.
		assertFalse(texts.contains("押金不足，请及时补交"));
		assertFalse(texts.contains("押金明细"));
	}

	/**
	 * Opens the date dialog by tapping the date row, then takes it as the latest dialog shown.
	 */
	private static DatePickerDialog pickMonth(MainActivity main, YearMonth month) {
		main.findViewById(R.id.layout_date).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, hence the minus one. Day 1 exists in every month.
		dialog.getDatePicker().updateDate(month.getYear(), month.getMonthValue() - 1, 1);
		// Pressing the positive button is what applies the date; updateDate alone only moves the
		// picker.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

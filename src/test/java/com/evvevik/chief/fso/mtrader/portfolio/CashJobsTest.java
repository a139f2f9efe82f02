/*
 * Drives the cash balance and cash voucher screens of a demo2 session through AppHost and checks
 * what they show, reading each screen as a flat list of texts. The static helpers are shared with
 * PortfolioJobsTest: texts and collect flatten a view tree, and after reads the value that follows
 * a label across AppHost's windows. withText and click find a view by its exact text and tap it,
 * and tapRow clicks a list row built fresh from its adapter. Each tap helper calls AppHost.idle
 * before returning, so the caller's next reads come after the click.
 */
package com.evvevik.chief.fso.mtrader.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.AppHost;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Money (jobs.md J36, J37): cash balance with its detail, cash vouchers by period with theirs; as demo2. */
@RunWith(RobolectricTestRunner.class)
public class CashJobsTest {
	@Test
	public void cashBalanceDetailConvertsEachCurrencyToHkdAndGlobalTotalsInUsd() throws Exception {
		Activity cash = AppHost.click(AppHost.loginDemo2(), R.id.btn_menu_cash);
		// Waits for more than one row because row 1 is tapped next; rows reports 0 while the list
		// or its adapter is missing, so polling can start before the screen is built.
		ListView list = AppHost.await(Duration.ofSeconds(10), () -> rows(cash) > 1) ? list(cash) : null;
		assertTrue("HK futures lists its currencies", list != null);
		tapRow(list, 1);
		assertTrue(AppHost.shows("Equivalent HKD", Duration.ofSeconds(5)));
		// Row 1 of the HK futures balance is HKD, the conversion's own currency, hence an FX rate
		// of exactly one.
		assertEquals("HKD", after(cash, "Currency"));
		assertEquals("1.00000", after(cash, "FX Rate"));
		AppHost.click(cash, R.id.btn_back);

		click(cash, "Global Futures");
		// seed: USD 50,000 and HKD 800,000 at 7.78 HKD a dollar
		assertTrue(AppHost.await(Duration.ofSeconds(10), () -> "152,827.76".equals(after(cash, "Total(USD)"))));
		// The ListView found before the switch is reused; tapRow asks it for its adapter at tap
		// time, so the tap lands on the rows now shown.
		tapRow(list, 1);
		assertTrue(AppHost.shows("Equivalent HKD", Duration.ofSeconds(5)));
		assertEquals("USD", after(cash, "Currency"));
		assertEquals("7.78000", after(cash, "FX Rate"));
		// The dollar row converted to HKD: 50,000 × 7.78 = 389,000.00.
		assertEquals("389,000.00", after(cash, "Equivalent HKD"));
	}

	@Test
	public void voucherOfTwoDaysAgoListedForThreeDaysWithItsDetailAndNoneToday() throws Exception {
		Activity vouchers = AppHost.click(AppHost.loginDemo2(), R.id.btn_menu_cash_voucher);
		assertTrue("today has no voucher", AppHost.shows("No records", Duration.ofSeconds(10)));

		AppHost.click(vouchers, R.id.btn_period_options);
		ListView choices = (ListView) AppHost.find(vouchers, R.id.lv_choices);
		// The second period choice, which the next line confirms reads 3 days, widens the range to
		// take in the voucher dated two days back.
		tapRow(choices, 1);
		assertEquals("3 days", ((TextView) AppHost.find(vouchers, R.id.btn_period_options)).getText().toString());
		assertTrue(AppHost.shows("300,000.00", Duration.ofSeconds(10)));
		assertTrue(!AppHost.visibleText(vouchers).contains("No records"));

		tapRow(list(vouchers), 0);
		assertTrue(AppHost.shows("Remark", Duration.ofSeconds(5)));
		assertEquals("V0004", after(vouchers, "Voucher No."));
		// seed: T-2, two days before the stand-in's trade date
		assertEquals(LocalDate.now(ZoneOffset.ofHours(8)).minusDays(2).toString(), after(vouchers, "Date"));
		assertEquals("300,000.00", after(vouchers, "Deposit"));
		assertEquals("deposit", after(vouchers, "Remark"));
	}

	/** The records list of the screen. */
	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.lv_records);
	}

	static int rows(Activity activity) {
		ListView list = list(activity);
		// Zero rather than an exception when the screen has no records list yet or its adapter is
		// not set.
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The texts of a row of the records list. */
	static List<String> rowText(Activity activity, int position) {
		// getChildAt counts laid-out children, so position matches the adapter position only while
		// the list is scrolled to its top.
		return texts(list(activity).getChildAt(position));
	}

	/** The visible texts in a view and its children. */
	static List<String> texts(View view) {
		List<String> text = new ArrayList<>();
		collect(view, text);
		return text;
	}

	private static void collect(View view, List<String> text) {
		// Only TextViews that are themselves VISIBLE and non-empty count; the check looks at the
		// view alone, not at its parents.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			text.add(((TextView) view).getText().toString());
		}
		// A parent's text comes before its children's, giving a depth-first reading order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	static void tapRow(ListView list, int position) {
		// The row view is built from the adapter rather than taken from the laid-out children, so
		// a row can be tapped by adapter position even when it is off screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		AppHost.idle(Duration.ZERO);
	}

	/** The text shown right after the label, in any window. */
	static String after(Activity activity, String label) {
		List<String> text = AppHost.visibleText(activity);
		// Where a label appears more than once the last occurrence wins; null when the label is
		// absent or is the final text.
		int i = text.lastIndexOf(label);
		return i < 0 || i + 1 >= text.size() ? null : text.get(i + 1);
	}

	/** Taps the view that shows this text (a toggle, a tab). */
	static void click(Activity activity, String text) {
		// Window roots are searched in AppHost.windows order and only the first matching view is
		// tapped.
		for (View root : AppHost.windows(activity)) {
			View view = withText(root, text);
			if (view != null) {
				view.performClick();
				AppHost.idle(Duration.ZERO);
				return;
			}
		}
		throw new AssertionError("nothing shows " + text);
	}

	static View withText(View view, String text) {
		// contentEquals compares the characters of the shown CharSequence, so styled text matches
		// too; visibility is not checked here.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

/*
 * Drives the order screens end to end under Robolectric through AppHost, logging in as demo2 and
 * tapping through the menus as a user would, then checking what the dialogs and lists show. Each
 * test begins with a fresh login; openTrade, openTodaysOrders and openAmend walk the menus from
 * there. List rows are read by asking the adapter to draw each row and joining its texts, so
 * checks compare whole-row strings and find a row by its order number as a separate word. Server
 * replies and pushes arrive on real time, so each check that follows one waits through
 * AppHost.await bounded by REPLY.
 */
package com.evvevik.chief.fso.mtrader.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.AppHost;
import com.evvevik.chief.fso.mtrader.menu.activity.AppMenuActivity;
import com.evvevik.chief.fso.mtrader.model.margin.SessionState;
import com.evvevik.chief.fso.mtrader.orderamend.activity.OrderAmendActivity;
import com.evvevik.chief.fso.mtrader.orderhistory.activity.OrderHistoryActivity;
import com.evvevik.chief.fso.mtrader.todayorder.activity.TodayOrderActivity;
import com.evvevik.chief.fso.mtrader.trade.activity.TradeActivity;
import com.evvevik.chief.fso.mtrader.trade.activity.TradeProductSearchActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The order jobs (jobs.md §2 J24-J31, J33) as demo2 against the stand-in: the trade form, today's
 * orders with its detail dialog, amend, cancel, activate, the order history and the request for
 * quote. The seed gives demo2 the filled order 100005 and, for these jobs, the working orders
 * 130001 (amend), 130002 (cancel), 130005 (the list's filters), the inactive 130003 (activate)
 * and 130004, filled today (history).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * Time box for each wait on a server reply or a screen change; when it runs out await returns
	 * false, so the surrounding assertTrue fails instead of the test hanging.
	 */
	private static final Duration REPLY = Duration.ofSeconds(20);

	@Test
	public void buyThenSellThroughTheTradeFormReachTodaysOrders() throws Exception {
		// openTrade returns only once the price field holds digits taken from the quote, so the
		// keypad entry below replaces a real starting price.
		Activity trade = openTrade(login());
		// buy 3 at 24501, far under the market so it stays working (keyboard and ±), GDO
		key(trade, R.id.et_price, R.id.btn_key_2, R.id.btn_key_4, R.id.btn_key_5, R.id.btn_key_0, R.id.btn_key_0);
		// The + button adds one to the typed price: 24500 becomes 24501, which the next line
		// checks.
		AppHost.click(trade, R.id.btn_price_plus);
		String price = ((TextView) AppHost.find(trade, R.id.et_price)).getText().toString();
		assertEquals("24501", price);
		// The quantity starts at 1 and + makes it 2; key() then clears the field before typing, so
		// the result is 3 and not 23.
		AppHost.click(trade, R.id.btn_qty_plus);
		assertEquals("2", ((TextView) AppHost.find(trade, R.id.et_qty)).getText().toString());
		key(trade, R.id.et_qty, R.id.btn_key_3);
		assertEquals("3", ((TextView) AppHost.find(trade, R.id.et_qty)).getText().toString());
		AppHost.click(trade, R.id.btn_validity);
		// btn_validity opens a list of validities, and tapText picks GDO from it.
		tapText("GDO");
		AppHost.click(trade, R.id.btn_confirm);

		// the confirmation carries the stand-in's margin: 3 x price x 50 x 10 %
		assertTrue(AppHost.await(REPLY, () -> AppHost.find(AppHost.current(), R.id.btn_yes) != null));
		// Worked margin: 3 × 24501 × 50 × 0.10 = 367515, formatted with grouping and two decimals
		// in the default locale as 367,515.00.
		String margin = String.format("%,.2f", 3 * Double.parseDouble(price) * 50 * 0.10);
		// The joined confirmation text doubles as the failure message, so a miss shows everything
		// the dialog listed.
		assertTrue(listText(R.id.lv_order_confirmation_info).toString(), listText(R.id.lv_order_confirmation_info).contains("Margin requirement " + margin));
		AppHost.click(trade, R.id.btn_yes);

		// orderResponse waits for the response dialog, checks that its status starts with New and
		// returns the order number it shows.
		String buyNo = orderResponse("New");
		tapText("OK");
		// The list fills only after the app reaches today's orders, so the wait holds for both the
		// screen type and the new row.
		assertTrue(AppHost.await(REPLY, () -> AppHost.current() instanceof TodayOrderActivity && row(buyNo) != null));
		// The row shows the price with grouping, e.g. 24501 as 3@24,501, followed by the status
		// and quantities of an unfilled order.
		assertTrue(row(buyNo), row(buyNo).contains("HSIF7 HSI Jan27 3@" + String.format("%,d", Integer.parseInt(price)) + " New Exec. Qty 0 Outstanding Qty 3"));

		// sell 1 well under the bid: it fills, and the stand-in's fill push reaches the row
		AppHost.click(AppHost.current(), R.id.btn_action_bar_app_menu);
		// The app menu button leads back to the menu, from which openTrade walks to HSIF7 again.
		trade = openTrade(AppHost.current());
		AppHost.click(trade, R.id.btn_sell);
		// Ten presses of minus move the sell price ten steps from the price the form took from the
		// quote.
		for (int i = 0; i < 10; i++) {
			AppHost.click(trade, R.id.btn_price_minus);
		}
		AppHost.click(trade, R.id.btn_confirm);
		assertTrue(AppHost.await(REPLY, () -> AppHost.find(AppHost.current(), R.id.btn_yes) != null));
		AppHost.click(trade, R.id.btn_yes);
		String sellNo = orderResponse("New");
		tapText("OK");
		// The row can first appear as New; the wait lasts until the fill push has changed it to
		// Filled with one executed.
		assertTrue(AppHost.await(REPLY, () -> AppHost.current() instanceof TodayOrderActivity && row(sellNo) != null
				&& row(sellNo).contains("Filled Exec. Qty 1 Outstanding Qty 0")));
		// A sell shows a negative quantity, here -1.
		assertTrue(row(sellNo), row(sellNo).startsWith("HSIF7 HSI Jan27 -1@"));
	}

	@Test
	public void stopLossSellThroughTheTradeFormWaitsAsATriggerOrder() throws Exception {
		Activity trade = openTrade(login());
		AppHost.click(trade, R.id.btn_sell);
		// Ticking the box turns on the stop or trigger part, and the button then opens the list of
		// stop types.
		AppHost.click(trade, R.id.cb_stop_or_trigger);
		AppHost.click(trade, R.id.btn_stop_or_trigger);
		tapText("Stop loss");
		// Trigger 24000 and limit 23990, each typed on the app keyboard after key() clears the
		// field.
		key(trade, R.id.et_trigger_price, R.id.btn_key_2, R.id.btn_key_4, R.id.btn_key_0, R.id.btn_key_0, R.id.btn_key_0);
		key(trade, R.id.et_price, R.id.btn_key_2, R.id.btn_key_3, R.id.btn_key_9, R.id.btn_key_9, R.id.btn_key_0);
		AppHost.click(trade, R.id.btn_confirm);
		assertTrue(AppHost.await(REPLY, () -> AppHost.find(AppHost.current(), R.id.btn_yes) != null));
		assertTrue(listText(R.id.lv_order_confirmation_info).toString(), listText(R.id.lv_order_confirmation_info).contains("Stop/Trigger SL : 24000"));
		AppHost.click(trade, R.id.btn_yes);
		// A stop order waits for its trigger, so the reply's status is Pending, not New.
		String no = orderResponse("Pending");
		tapText("OK");
		assertTrue(AppHost.await(REPLY, () -> AppHost.current() instanceof TodayOrderActivity && row(no) != null));
		// The row shows the limit price, not the trigger: -1@23,990.
		assertTrue(row(no), row(no).contains("-1@23,990"));
	}

	@Test
	public void todaysOrdersFilterSortAndRefresh() throws Exception {
		// openTodaysOrders returns only after the seeded 100005 is listed, so the rows read below
		// are already loaded.
		Activity today = openTodaysOrders();
		assertNotNull(row("100005"));
		assertNotNull(row("130005"));
		assertTrue(row("100005"), row("100005").contains("HSIF7 HSI Jan27 -1@25,420 Filled Exec. Qty 1 Outstanding Qty 0"));
		assertTrue(row("130005"), row("130005").contains("HSIG7 HSI Feb27 1@24,020 New Exec. Qty 0 Outstanding Qty 1"));

		// Outstanding keeps the working 130005 and hides the filled 100005; partial-or-fill does
		// the reverse; All shows both.
		AppHost.click(today, R.id.tgbtn_filter_outstanding);
		assertTrue(row("130005") != null && row("100005") == null);
		AppHost.click(today, R.id.tgbtn_filter_partial_or_fill);
		assertTrue(row("130005") == null && row("100005") != null);
		AppHost.click(today, R.id.tgbtn_filter_all);
		assertTrue(row("130005") != null && row("100005") != null);

		// by time, then the same toggle again reverses it (130005 was input a day before 100005)
		boolean newestFirst = rowIndex("100005") < rowIndex("130005");
		AppHost.click(today, R.id.tgbtn_sort_by_time);
		assertEquals(!newestFirst, rowIndex("100005") < rowIndex("130005"));

		AppHost.click(today, R.id.btn_action_bar_refresh);
		// Refresh puts a dialog over the list; a single window means the screen is back with no
		// dialog left over it.
		assertTrue(AppHost.await(REPLY, () -> AppHost.windows(today).size() == 1));
		assertNotNull(row("130005"));
	}

	@Test
	public void orderDetailShowsTheOrderAndItsTrade() throws Exception {
		openTodaysOrders();
		// Tapping the row opens the detail dialog; the amend button appearing in it shows that the
		// dialog is up.
		tapRow("100005");
		assertTrue(AppHost.await(REPLY, () -> AppHost.find(AppHost.current(), R.id.btn_amend) != null));
		// The texts are joined with spaces, so each label and its value read as one sentence for
		// the contains checks.
		String detail = String.join(" ", AppHost.visibleText(AppHost.current()));
		assertTrue(detail, detail.contains("Order 100005 Order no. 100005 Status Filled Symbol HSIF7 Buy/Sell Sell"));
		assertTrue(detail, detail.contains("Trade no. 500004"));
		assertTrue(detail, detail.contains("Filled price 25,420 Filled qty 1"));
		assertFalse("a filled order cannot be cancelled", AppHost.find(AppHost.current(), R.id.btn_cancel).isEnabled());
		AppHost.click(AppHost.current(), R.id.btn_back);
		// Back closes the detail dialog, leaving only the activity's own window.
		assertEquals(1, AppHost.windows(AppHost.current()).size());
	}

	@Test
	public void amendOrderChangesPriceAndQty() throws Exception {
		Activity amend = openAmend("130001");
		String price = text(AppHost.find(amend, R.id.et_price));
		String qty = text(AppHost.find(amend, R.id.et_qty));
		AppHost.click(amend, R.id.btn_price_plus);
		AppHost.click(amend, R.id.btn_qty_plus);
		// Expected values are worked out before confirming; for example a price of 24050 and
		// quantity 2 would become 24051 and 3.
		String newPrice = String.valueOf(Integer.parseInt(price) + 1);
		String newQty = String.valueOf(Integer.parseInt(qty) + 1);
		AppHost.click(amend, R.id.btn_confirm);
		assertTrue(AppHost.await(REPLY, () -> AppHost.find(AppHost.current(), R.id.btn_yes) != null));
		AppHost.click(amend, R.id.btn_yes);
		// An amend keeps the order number, so the reply shows 130001 again.
		assertEquals("130001", orderResponse("New"));
		tapText("OK");
		assertTrue(AppHost.await(REPLY, () -> AppHost.current() instanceof TodayOrderActivity && row("130001") != null
				&& row("130001").contains(newQty + "@" + String.format("%,d", Integer.parseInt(newPrice)))));
	}

	@Test
	public void amendWithNothingChangedIsRefused() throws Exception {
		Activity amend = openAmend("130001");
		// find also returns views that are not drawn, so the button exists in the layout and its
		// visibility is what is checked.
		assertEquals("the amend screen has no quote button", View.GONE, AppHost.find(amend, R.id.btn_quote).getVisibility());
		AppHost.click(amend, R.id.btn_confirm);
		assertTrue(AppHost.shows("Nothing was changed in the order.", REPLY));
		// No confirmation dialog opened, so there is no yes button to find.
		assertNull(AppHost.find(amend, R.id.btn_yes));
		assertTrue(AppHost.current() instanceof OrderAmendActivity);
	}

	@Test
	public void cancelOrderLeavesItCancelledWithNothingExecuted() throws Exception {
		openTodaysOrders();
		tapRow("130002");
		assertTrue(AppHost.await(REPLY, () -> AppHost.find(AppHost.current(), R.id.btn_amend) != null));
		// The first press is the detail dialog's cancel button; the second hits the confirmation
		// dialog's button with the same id, because find searches the front window first.
		AppHost.click(AppHost.current(), R.id.btn_cancel);
		assertTrue(AppHost.shows("Cancel order 130002?", REPLY));
		AppHost.click(AppHost.current(), R.id.btn_cancel);
		assertEquals("130002", orderResponse("Cancelled"));
		tapText("OK");
		assertTrue(AppHost.await(REPLY, () -> row("130002") != null && row("130002").contains("Cancelled")));
		// Cancelling leaves nothing executed and nothing outstanding.
		assertTrue(row("130002"), row("130002").contains("3@24,010 Cancelled Exec. Qty 0 Outstanding Qty 0"));
		AppHost.click(AppHost.current(), R.id.tgbtn_filter_outstanding);
		// With the outstanding filter on, the cancelled row is gone.
		assertNull("a cancelled order is no longer outstanding", row("130002"));
	}

	@Test
	public void activateInactiveOrderAndDeactivateItAgain() throws Exception {
		openTodaysOrders();
		assertTrue(row("130003"), row("130003").contains("Inactive"));
		tapRow("130003");
		assertTrue(AppHost.await(REPLY, () -> AppHost.find(AppHost.current(), R.id.btn_activation) != null));
		AppHost.click(AppHost.current(), R.id.btn_activation);
		assertTrue(AppHost.shows("Activate order 130003?", REPLY));
		// btn_confirm here is the confirmation dialog's button, the front window.
		AppHost.click(AppHost.current(), R.id.btn_confirm);
		assertEquals("130003", orderResponse("New"));
		tapText("OK");
		// Activated, the seeded sell of 1 at 27,000 shows New.
		assertTrue(AppHost.await(REPLY, () -> row("130003") != null && row("130003").contains("-1@27,000 New")));

		// and back: the working order's detail offers Inactive
		tapRow("130003");
		// The detail is opened again from the updated row; the same activation button now offers
		// the reverse.
		assertTrue(AppHost.await(REPLY, () -> AppHost.find(AppHost.current(), R.id.btn_activation) != null));
		AppHost.click(AppHost.current(), R.id.btn_activation);
		assertTrue(AppHost.shows("Inactivate order 130003?", REPLY));
		AppHost.click(AppHost.current(), R.id.btn_confirm);
		assertEquals("130003", orderResponse("Inactive"));
		tapText("OK");
		// No null check on the row is needed: it was listed a moment ago and only its status is
		// awaited.
		assertTrue(AppHost.await(REPLY, () -> row("130003").contains("-1@27,000 Inactive")));
	}

	@Test
	public void orderHistoryListsTodaysFilledOrderWithItsTrade() throws Exception {
		Activity menu = login();
		AppHost.click(menu, R.id.btn_menu_order_history);
		assertTrue(AppHost.await(REPLY, () -> AppHost.current() instanceof OrderHistoryActivity));
		Activity history = AppHost.current();
		// The period list opens from btn_period_options; 1 day limits the history to today's
		// orders, which include the seeded 130004.
		AppHost.click(history, R.id.btn_period_options);
		tapText("1 day");
		AppHost.click(history, R.id.btn_view);
		assertTrue(AppHost.await(REPLY, () -> row("130004") != null));
		assertTrue(row("130004"), row("130004").contains("MHIF7 MHI Jan27 1@25,470 Filled Exec. Qty 1"));
		tapRow("130004");
		// The history detail has a back button, whose appearance marks the dialog as shown.
		assertTrue(AppHost.await(REPLY, () -> AppHost.find(AppHost.current(), R.id.btn_back) != null));
		String detail = String.join(" ", AppHost.visibleText(AppHost.current()));
		assertTrue(detail, detail.contains("Order no. 130004 Status Filled"));
		assertTrue(detail, detail.contains("Trade no. 530001"));
	}

	@Test
	public void requestForQuoteFromTheTradeScreen() throws Exception {
		Activity trade = openTrade(login());
		AppHost.click(trade, R.id.btn_quote);
		// type sets the dialog field's text directly rather than going through the app keyboard.
		AppHost.type(trade, R.id.et_input, "5");
		AppHost.click(trade, R.id.btn_confirm);
		// the stand-in's reply closes the progress dialog; nothing else is left over the screen
		assertTrue(AppHost.await(REPLY, () -> AppHost.windows(AppHost.current()).size() == 1));
		assertTrue(AppHost.current() instanceof TradeActivity);
		// the title bar's buttons: Apps leads to the menu
		AppHost.click(trade, R.id.btn_action_bar_app_menu);
		assertTrue(AppHost.await(REPLY, () -> AppHost.current() instanceof AppMenuActivity));
	}

	@Test
	public void zeroQuantityFromTheKeyboardIsRefused() throws Exception {
		Activity trade = openTrade(login());
		// Zero typed as a quantity raises the message, and the field keeps its previous value 1.
		key(trade, R.id.et_qty, R.id.btn_key_0);
		assertTrue(AppHost.shows("Invalid input", REPLY));
		assertEquals("1", text(AppHost.find(trade, R.id.et_qty)));
		// OK closes the message so the next key() can reach the quantity field.
		tapText("OK");
		// more digits than a quantity holds are refused the same way
		key(trade, R.id.et_qty, R.id.btn_key_9, R.id.btn_key_9, R.id.btn_key_9, R.id.btn_key_9, R.id.btn_key_9,
				R.id.btn_key_9, R.id.btn_key_9, R.id.btn_key_9, R.id.btn_key_9, R.id.btn_key_9, R.id.btn_key_9);
		assertTrue(AppHost.shows("Invalid input", REPLY));
		assertEquals("1", text(AppHost.find(trade, R.id.et_qty)));
		// the title bar's Back leads to the product search it came from
		tapText("OK");
		// The keyboard is cancelled only when a view with its cancel id can be found, so that the
		// title bar's back button is reached.
		if (AppHost.find(trade, R.id.btn_key_cancel) != null) {
			AppHost.click(trade, R.id.btn_key_cancel);
		}
		AppHost.click(trade, R.id.btn_action_bar_back);
		assertTrue(AppHost.await(REPLY, () -> AppHost.current() instanceof TradeProductSearchActivity));
	}

	// ---- the way there ----

	/**
	 * demo2's login as a fresh start of the app: the app's logged-in flag starts false in a new
	 * process, but the tests share one, where an earlier test's login left it set (only the logout
	 * clears it, and a second login would never leave the login page).
	 */
	private static Activity login() throws Exception {
		SessionState.getInstance().setConnected(false);
		Activity menu = AppHost.loginDemo2();
		// AppHost.login ignores the result of its last wait and returns whatever screen is on top,
		// so this is where a login that never reaches the menu fails.
		assertTrue(menu instanceof AppMenuActivity);
		return menu;
	}

	/** Menu → Place Order → market HKF: Index → HSI → its futures → HSIF7. */
	private static Activity openTrade(Activity menu) throws Exception {
		AppHost.click(menu, R.id.btn_menu_place_order);
		// The search list comes from the server, so the wait holds until its Index entry is drawn.
		assertTrue(AppHost.await(REPLY, () -> AppHost.current() instanceof TradeProductSearchActivity && AppHost.withText(AppHost.current(), "Index") != null));
		tapText("Index");
		tapText("HSI");
		// Tapping the row under HSI opens its futures, which list HSIF7.
		tapNextRow("HSI");
		tapText("HSIF7");
		assertTrue(AppHost.await(REPLY, () -> AppHost.current() instanceof TradeActivity));
		Activity trade = AppHost.current();
		// the form takes its price from the quote's depth
		assertTrue(AppHost.await(REPLY, () -> text(AppHost.find(trade, R.id.et_price)).matches("\\d+")));
		return trade;
	}

	private static Activity openTodaysOrders() throws Exception {
		Activity menu = login();
		AppHost.click(menu, R.id.btn_menu_today_order);
		// The seeded 100005 serves as the sign that the list has loaded.
		assertTrue(AppHost.await(REPLY, () -> AppHost.current() instanceof TodayOrderActivity && row("100005") != null));
		return AppHost.current();
	}

	private static Activity openAmend(String orderNo) throws Exception {
		openTodaysOrders();
		tapRow(orderNo);
		assertTrue(AppHost.await(REPLY, () -> AppHost.find(AppHost.current(), R.id.btn_amend) != null));
		AppHost.click(AppHost.current(), R.id.btn_amend);
		assertTrue(AppHost.await(REPLY, () -> AppHost.current() instanceof OrderAmendActivity));
		Activity amend = AppHost.current();
		// As on the trade form, the price field starts empty and is filled from the order, so the
		// amend checks wait for digits.
		assertTrue(AppHost.await(REPLY, () -> text(AppHost.find(amend, R.id.et_price)).matches("\\d+")));
		return amend;
	}

	/** Waits for the order response dialog with this status; returns the order number it shows. */
	private static String orderResponse(String status) throws Exception {
		// shows asserts the dialog came before indexOf is used; otherwise indexOf would return -1.
		assertTrue(AppHost.shows("Request accepted", REPLY));
		List<String> shown = AppHost.visibleText(AppHost.current());
		int at = shown.indexOf("Request accepted");
		// The dialog lists the heading, then the order number, then the status; e.g. [Request
		// accepted, 130001, New] passes for New and returns 130001.
		assertTrue(shown.toString(), shown.get(at + 2).startsWith(status));
		return shown.get(at + 1);
	}

	/** Opens the app keyboard of a field, types the keys and presses OK. */
	private static void key(Activity activity, int field, int... keys) {
		// A lifted finger opens the app keyboard for the field; current() then lets the keyboard
		// show before its keys are pressed.
		AppHost.find(activity, field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AppHost.current();
		// Clearing first makes the typed keys replace the value, e.g. the quote-derived price
		// becomes exactly 24500.
		AppHost.click(activity, R.id.btn_key_clear);
		for (int k : keys) {
			AppHost.click(activity, k);
		}
		// OK hands the value to the field, where it is checked; a refused value raises the Invalid
		// input message.
		AppHost.click(activity, R.id.btn_key_ok);
	}

	// ---- what the screen shows ----

	private static String text(View view) {
		// A missing field reads as an empty string, which fails the digit match, so waits keep
		// polling instead of throwing.
		return view == null ? "" : ((TextView) view).getText().toString();
	}

	/** Every row of the list with this id as the list draws it, its texts joined by spaces. */
	private static List<String> listRows(int listId) {
		List<String> rows = new ArrayList<>();
		ListView list = (ListView) AppHost.find(AppHost.current(), listId);
		if (list != null) {
			// Rows come from the adapter with no view to reuse, so every row is drawn afresh,
			// including rows scrolled off screen; a missing list gives no rows.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				rows.add(String.join(" ", AppHost.texts(list.getAdapter().getView(i, null, list))));
			}
		}
		return rows;
	}

	private static String listText(int listId) {
		return String.join(" ", listRows(listId));
	}

	/** The order list's row that shows this order number, or null. */
	private static String row(String orderNo) {
		int i = rowIndex(orderNo);
		return i < 0 ? null : listRows(R.id.lv_records).get(i);
	}

	private static int rowIndex(String orderNo) {
		List<String> rows = listRows(R.id.lv_records);
		for (int i = 0; i < rows.size(); i++) {
			// Padding both sides with spaces matches the order number only as a whole word, so
			// 100005 does not match inside 1100005.
			if ((" " + rows.get(i) + " ").contains(" " + orderNo + " ")) {
				return i;
			}
		}
		return -1;
	}

	private static void tapRow(String orderNo) {
		int i = rowIndex(orderNo);
		assertTrue("no row " + orderNo, i >= 0);
		ListView list = (ListView) AppHost.find(AppHost.current(), R.id.lv_records);
		// The row is clicked by its adapter position; current() then follows the dialog or screen
		// the tap opened.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
		AppHost.current();
	}

	/** Taps the text: the button or row that holds it, or its item of a list. */
	private static void tapText(String text) {
		View view = AppHost.withText(AppHost.current(), text);
		assertNotNull("not on screen: " + text, view);
		// Climbs from the text to the first parent with a click listener; a list parent reached
		// first means the text sits in a list row, which is clicked as an item. With no listener
		// anywhere, the root itself is clicked.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			if (view.getParent() instanceof ListView) {
				ListView list = (ListView) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				AppHost.current();
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
		AppHost.current();
	}

	/** Taps the tree row drawn right under the row that shows this text. */
	private static void tapNextRow(String text) {
		View row = AppHost.withText(AppHost.current(), text);
		// Climbs to the row the list holds, so the next row can be looked up among the list's
		// drawn children.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		View next = list.getChildAt(list.indexOfChild(row) + 1);
		// Descends through first children until reaching a view that has a click listener.
		while (!next.hasOnClickListeners() && next instanceof ViewGroup) {
			next = ((ViewGroup) next).getChildAt(0);
		}
		next.performClick();
		AppHost.current();
	}
}

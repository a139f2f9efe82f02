/*
 * Tests the market price and quote screens as demo2: each test saves a watch list in the app's
 * preferences, logs in, opens market price and, for the quote tests, opens the first row. Most
 * checks depend on server pushes that change values over real time, so a value is read first and
 * the wait is for it to change. Quick order tests go through the confirmation and order response
 * dialogs, which are found by searching the dialog windows from the front. loginWithWatchlist,
 * openQuote, text, row and tap are package-visible.
 */
package com.evvevik.chief.fso.mtrader.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.AppHost;
import com.evvevik.chief.fso.mtrader.language.Preferences;
import com.evvevik.chief.fso.mtrader.marketprice.activity.MarketPriceActivity;
import com.evvevik.chief.fso.mtrader.orderamend.activity.OrderAmendActivity;
import com.evvevik.chief.fso.mtrader.quote.activity.QuoteActivity;
import com.evvevik.chief.fso.mtrader.quote.activity.TickChartActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The market price screen, the quote screen (jobs.md J19), its tick chart (J21) and quick order
 * (J25), as demo2 against the stand-in. The device starts with a watch list saved earlier, as the
 * app saves it (J20's test adds through the screens).
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteJobsTest {
	@Test
	public void marketPriceListsTheWatchListWithNamesAndPricesThatFollowThePushes() throws Exception {
		// Row 0 is the first symbol given, HSIF7.
		Activity menu = loginWithWatchlist("HSIF7", "ESH7");
		Activity screen = AppHost.click(menu, R.id.btn_menu_market_price);
		assertTrue(screen instanceof MarketPriceActivity);
		assertTrue("the rows carry the product names", AppHost.shows("E-mini S&P Mar27", Duration.ofSeconds(10)));
		assertTrue(AppHost.visibleText(screen).contains("HSI Jan27"));
		// The last price is empty until the first quote reaches the row.
		assertTrue("and a last price", AppHost.await(Duration.ofSeconds(10), () -> !row(screen, 0, R.id.tv_last_price).isEmpty()));
		String volume = row(screen, 0, R.id.tv_volume);
		// The volume is read once, then the wait lasts until a push changes it.
		assertTrue("a push moves the volume on", AppHost.await(Duration.ofSeconds(15), () -> !row(screen, 0, R.id.tv_volume).equals(volume)));
	}

	@Test
	public void quoteShowsTheProductWithFiveBidAskLevelsAndFollowsThePushes() throws Exception {
		Activity quote = openQuote("HSIF7");
		assertEquals("HSIF7", text(quote, R.id.tv_contract_code));
		assertEquals("HSI Jan27", text(quote, R.id.tv_contract_name));
		int[] rows = { R.id.layout_bid_ask_queue_row1, R.id.layout_bid_ask_queue_row2, R.id.layout_bid_ask_queue_row3,
				R.id.layout_bid_ask_queue_row4, R.id.layout_bid_ask_queue_row5 };
		// The fifth level shows a dash until the depth arrives, so waiting on it ensures all five
		// levels are filled.
		assertTrue(AppHost.await(Duration.ofSeconds(10), () -> !level(quote, rows[4], R.id.tv_bid_price).equals("-")));
		for (int i = 1; i < 5; i++) {
			// For example bids 24500, 24499, 24498 down the rows and asks 24502, 24503 up them.
			assertEquals("bids step down a tick a level", Integer.parseInt(level(quote, rows[i - 1], R.id.tv_bid_price)) - 1,
					Integer.parseInt(level(quote, rows[i], R.id.tv_bid_price)));
			assertEquals("asks step up", Integer.parseInt(level(quote, rows[i - 1], R.id.tv_ask_price)) + 1,
					Integer.parseInt(level(quote, rows[i], R.id.tv_ask_price)));
		}
		String volume = text(quote, R.id.tv_volume);
		assertTrue("a push moves the volume on", AppHost.await(Duration.ofSeconds(15), () -> !text(quote, R.id.tv_volume).equals(volume)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tickChartGrowsFromThePushesAndATapOpensTheLargeChart() throws Exception {
		Activity quote = openQuote("HSIF7");
		View chart = AppHost.find(quote, R.id.v_tick_chart);
		// Two seconds of pushes are drawn before the baseline count is taken.
		AppHost.pass(Duration.ofSeconds(2));
		int drawn = whitePixels(chart);
		// More than ten white pixels beyond the baseline count as new points drawn.
		assertTrue("the chart grows a point a second", AppHost.await(Duration.ofSeconds(10), () -> whitePixels(chart) > drawn + 10));

		// The tap starts the large chart; current() follows it to the new screen.
		chart.performClick();
		Activity large = AppHost.current();
		assertTrue(large instanceof TickChartActivity);
		assertTrue(AppHost.shows("HSI Jan27", Duration.ofSeconds(10)));
		View largeChart = AppHost.find(large, R.id.v_tick_chart);
		assertTrue("the large chart plots the pushes too", AppHost.await(Duration.ofSeconds(10), () -> whitePixels(largeChart) > 0));
		// rotate recreates the top screen from its saved state and returns what is then on top.
		assertTrue("turning the device keeps the large chart", AppHost.rotate() instanceof TickChartActivity);
		assertTrue(AppHost.shows("HSI Jan27", Duration.ofSeconds(10)));
	}

	@Test
	public void quickOrderHitBuyAndHitSellAreConfirmedAndAnsweredByTheStandIn() throws Exception {
		Activity quote = openQuote("HSIF7");
		AppHost.click(quote, R.id.cb_quick_enter_order);
		assertTrue("the quick order switch puts the AHFT panel in place of Buy / Sell", AppHost.visibleText(quote).contains("AHFT"));
		assertEquals("1", text(quote, R.id.et_lot_size));
		assertEquals("0", text(quote, R.id.et_hit_tick));
		// The button text is the label, a line break, then the price; stripping the label leaves
		// the number.
		int ask = Integer.parseInt(text(quote, R.id.btn_hit_buy).replace("Hit Buy\n", ""));
		int bid = Integer.parseInt(text(quote, R.id.btn_hit_sell).replace("Hit Sell\n", ""));
		// With a hit tick of 0 the ask is two above the bid, e.g. ask 24502 and bid 24500.
		assertEquals("Hit Buy at the ask, Hit Sell at the bid", ask - 2, bid);

		AppHost.click(quote, R.id.btn_hit_tick_plus);
		assertEquals("1", text(quote, R.id.et_hit_tick));
		int buyPrice = Integer.parseInt(text(quote, R.id.btn_hit_buy).replace("Hit Buy\n", ""));
		int sellPrice = Integer.parseInt(text(quote, R.id.btn_hit_sell).replace("Hit Sell\n", ""));
		// A hit tick of 1 moves each price one tick further, e.g. 24503 and 24499, a gap of at
		// least 4.
		assertTrue("a tick more aggressive each way", Math.abs(buyPrice - sellPrice) >= 4);

		AppHost.click(quote, R.id.btn_hit_buy);
		// The confirmation names the side, here Buy.
		assertTrue(AppHost.visibleText(quote).contains("Buy"));
		AppHost.click(quote, R.id.btn_yes);
		answer(quote);
		// Dropping every non-digit leaves just the order number, whatever label shows with it.
		String buyOrder = text(quote, R.id.tv_order_no).replaceAll("\\D", "");
		tap(quote, "OK");

		AppHost.click(quote, R.id.cb_quick_enter_order_ahft);
		AppHost.click(quote, R.id.btn_hit_sell);
		assertTrue(AppHost.visibleText(quote).contains("Sell"));
		AppHost.click(quote, R.id.btn_yes);
		answer(quote);
		// The stub server numbers orders in sequence, so the sell's number is one above the buy's.
		assertEquals("a new order each", Integer.parseInt(buyOrder) + 1, Integer.parseInt(text(quote, R.id.tv_order_no).replaceAll("\\D", "")));
		// the app lets one order answer show at a time, for as long as the process lives
		tap(quote, "OK");
	}

	@Test
	public void quickOrderRejectsAZeroLotSizeAndAnUnreadableHitTick() throws Exception {
		Activity quote = openQuote("HSIF7");
		AppHost.click(quote, R.id.cb_quick_enter_order);

		// touch opens the keyboard, and 0 with OK offers a lot size of zero.
		touch(AppHost.find(quote, R.id.et_lot_size));
		AppHost.click(quote, R.id.btn_key_0);
		AppHost.click(quote, R.id.btn_key_ok);
		assertTrue(AppHost.visibleText(quote).contains("Invalid input."));
		// btn_close closes the message, after which the field still holds 1.
		AppHost.click(quote, R.id.btn_close);
		assertEquals("the lot size is kept", "1", text(quote, R.id.et_lot_size));

		touch(AppHost.find(quote, R.id.et_hit_tick));
		// A minus sign alone cannot be read as a tick count.
		AppHost.click(quote, R.id.btn_key_minus);
		AppHost.click(quote, R.id.btn_key_ok);
		assertTrue(AppHost.visibleText(quote).contains("Invalid input."));
	}

	@Test
	public void activeOrderPageOpensTheDetailWhoseDeactivateCancelAndAmendReachTheirScreens() throws Exception {
		Activity quote = openQuote("HSIF7");
		AppHost.click(quote, R.id.cb_quick_enter_order);
		touch(AppHost.find(quote, R.id.et_hit_tick));
		// The keys type -20, a hit tick that puts the buy twenty ticks away from the market.
		for (int key : new int[] {R.id.btn_key_minus, R.id.btn_key_2, R.id.btn_key_0, R.id.btn_key_ok}) {
			AppHost.click(quote, key);
		}
		assertEquals("-20", text(quote, R.id.et_hit_tick));
		AppHost.click(quote, R.id.btn_hit_buy);
		AppHost.click(quote, R.id.btn_yes);
		assertEquals("a buy 20 ticks under the market rests", "New", answer(quote));
		String orderNo = text(quote, R.id.tv_order_no).replaceAll("\\D", "");
		tap(quote, "OK");
		ListView orders = (ListView) AppHost.find(quote, R.id.lv_active_order);
		// The active order list updates after the reply, so the wait holds until a row shows this
		// order's number.
		assertTrue("the active order page lists it", AppHost.await(Duration.ofSeconds(10), () -> orderRow(orders, orderNo) != null));

		open(orders, orderNo);
		assertTrue("the order's detail", AppHost.await(Duration.ofSeconds(10), () -> inDialog(quote, R.id.btn_amend) != null));
		assertTrue(dialogText(quote).contains(orderNo));
		// Activation then confirm asks the stub server to deactivate the working order.
		AppHost.click(quote, R.id.btn_activation);
		AppHost.click(quote, R.id.btn_confirm);
		assertEquals("deactivated by the stand-in", "Inactive", answer(quote));
		tap(quote, "OK");

		open(orders, orderNo);
		assertTrue(AppHost.await(Duration.ofSeconds(10), () -> inDialog(quote, R.id.btn_amend) != null));
		// The first press is the detail dialog's cancel; the second hits the confirmation's button
		// with the same id, as find searches the front window first.
		AppHost.click(quote, R.id.btn_cancel);
		assertTrue("asks before it cancels", inDialog(quote, R.id.tv_cancel_order_msg) != null);
		AppHost.click(quote, R.id.btn_cancel);
		assertEquals("cancelled by the stand-in", "Cancelled", answer(quote));
		tap(quote, "OK");

		// The price is read before ordering, so the amend screen can be checked for it.
		String price = text(quote, R.id.btn_hit_buy).replace("Hit Buy\n", "");
		AppHost.click(quote, R.id.btn_hit_buy);
		AppHost.click(quote, R.id.btn_yes);
		assertEquals("New", answer(quote));
		String amended = text(quote, R.id.tv_order_no).replaceAll("\\D", "");
		tap(quote, "OK");
		assertTrue(AppHost.await(Duration.ofSeconds(10), () -> orderRow(orders, amended) != null));
		open(orders, amended);
		assertTrue(AppHost.await(Duration.ofSeconds(10), () -> inDialog(quote, R.id.btn_amend) != null));
		// click returns the screen on top after the tap, here the amend screen.
		Activity amend = AppHost.click(quote, R.id.btn_amend);
		assertTrue(amend instanceof OrderAmendActivity);
		assertTrue("the amend screen opens on the order", AppHost.shows("Amend Order", Duration.ofSeconds(10)));
		assertTrue(AppHost.visibleText(amend).contains(price));
	}

	@Test
	public void quoteButtonSendsARequestForQuoteThatTheStandInTakes() throws Exception {
		Activity quote = openQuote("MHIF7");
		StubServer server = AppHost.server();
		// Requests for MHIF7 are counted before the tap, so only a new request satisfies the wait.
		int asked = Collections.frequency(server.quoteRequests(), "MHIF7");
		AppHost.click(quote, R.id.btn_quote);
		AppHost.type(quote, R.id.et_input, "5");
		AppHost.click(quote, R.id.btn_confirm);
		assertTrue(AppHost.await(Duration.ofSeconds(10), () -> Collections.frequency(server.quoteRequests(), "MHIF7") > asked));
		// One window left means the progress dialog closed with no error dialog shown.
		assertTrue("the progress closes without an error", AppHost.await(Duration.ofSeconds(10), () -> AppHost.windows(quote).size() == 1));
	}

	/** Logs in as demo2 on a device whose watch list (saved under demo2's client code) holds these. */
	static Activity loginWithWatchlist(String... symbols) throws Exception {
		StringBuilder json = new StringBuilder("[");
		for (String symbol : symbols) {
			// Builds a JSON array of one object per symbol, each under the item key; the comma
			// goes in only once something follows the opening bracket.
			json.append(json.length() > 1 ? "," : "").append("{\"SharePreferenceKey.KEY_JSON_WATCHLIST_ITEM_KEY\":\"").append(symbol).append("\"}");
		}
		// Saved in the preferences named by demo2's client code, where the app looks for demo2's
		// watch list.
		Preferences.getInstance().putString(RuntimeEnvironment.getApplication(), "C20002", "SharePreferenceKey.KEY_WATCHLIST", json + "]");
		return AppHost.loginDemo2();
	}

	/** From the launcher through the market price screen's row to the quote screen. */
	static Activity openQuote(String symbol) throws Exception {
		Activity screen = AppHost.click(loginWithWatchlist(symbol), R.id.btn_menu_market_price);
		assertTrue(AppHost.shows(symbol, Duration.ofSeconds(10)));
		ListView list = (ListView) AppHost.find(screen, R.id.lv_watchlist);
		// The watch list holds just this symbol, so its row is child 0 at position 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity quote = AppHost.current();
		assertTrue(quote instanceof QuoteActivity);
		// The volume shows a dash until the first quote arrives.
		assertTrue(AppHost.await(Duration.ofSeconds(10), () -> !text(quote, R.id.tv_volume).equals("-")));
		return quote;
	}

	/** The active order page's row of this order, or null. */
	private static View orderRow(ListView orders, String orderNo) {
		// Idling first lets pending list updates draw; only rows currently drawn are searched.
		AppHost.idle(Duration.ZERO);
		for (int i = 0; i < orders.getChildCount(); i++) {
			// Non-digits are dropped so any label around the number does not stop the match.
			if (((TextView) orders.getChildAt(i).findViewById(R.id.tv_order_no)).getText().toString().replaceAll("\\D", "").equals(orderNo)) {
				return orders.getChildAt(i);
			}
		}
		return null;
	}

	private static void open(ListView orders, String orderNo) {
		View row = orderRow(orders, orderNo);
		orders.performItemClick(row, orders.getPositionForView(row), 0);
		AppHost.current();
	}

	/** The status in the stand-in's answer (the order response dialog, in front of the order rows). */
	private static String answer(Activity quote) throws InterruptedException {
		// The status view appears only once the response dialog shows, marking the server's
		// answer.
		assertTrue("the stand-in answers", AppHost.await(Duration.ofSeconds(10), () -> inDialog(quote, R.id.tv_order_status) != null));
		return ((TextView) inDialog(quote, R.id.tv_order_status)).getText().toString();
	}

	/** The view with this id in the front-most dialog that shows one, or null. */
	private static View inDialog(Activity activity, int id) {
		List<View> roots = AppHost.windows(activity);
		// Stops before index 0, the activity's window, so only dialogs are searched; isShown also
		// requires every parent to be visible.
		for (int i = roots.size() - 1; i > 0; i--) {
			View view = roots.get(i).findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
		}
		return null;
	}

	/** The text the front window shows. */
	private static String dialogText(Activity activity) {
		List<View> roots = AppHost.windows(activity);
		StringBuilder shown = new StringBuilder();
		// The last window in the list is the front one.
		collect(roots.get(roots.size() - 1), shown);
		return shown.toString();
	}

	private static void collect(View view, StringBuilder shown) {
		if (view instanceof TextView && view.isShown()) {
			shown.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) AppHost.find(activity, id)).getText().toString();
	}

	static String row(Activity activity, int position, int id) {
		// Idles first so a pushed value is drawn before the row is read.
		AppHost.idle(Duration.ZERO);
		View row = ((ListView) AppHost.find(activity, R.id.lv_watchlist)).getChildAt(position);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String level(Activity activity, int row, int id) {
		return ((TextView) AppHost.find(activity, row).findViewById(id)).getText().toString();
	}

	/** Taps the button that shows this text in the front-most window that has one. */
	static void tap(Activity activity, String label) {
		View button = AppHost.withText(activity, label);
		if (button == null) {
			// The failure lists every visible text, to show what was on screen instead.
			throw new AssertionError(label + " is not on screen: " + AppHost.visibleText(activity));
		}
		button.performClick();
		AppHost.current();
	}

	/** A finger lifted off the view (the quick order fields open their keyboard on it). */
	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// A down then an up at the same instant make a tap at point (1,1); current() follows the
		// keyboard it opens.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		AppHost.current();
	}

	/** What the chart draws (white lines and labels) as the screen would show it now. */
	private static int whitePixels(View chart) {
		// The bitmap matches the chart's laid-out size; only pixels that are exactly opaque white
		// count, so blended edges are left out.
		Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == Color.WHITE) {
					count++;
				}
			}
		}
		return count;
	}
}

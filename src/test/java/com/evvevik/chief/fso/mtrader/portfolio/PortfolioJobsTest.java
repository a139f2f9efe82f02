/*
 * Walks the portfolio screens of seeded accounts through AppHost, reusing CashJobsTest's helpers
 * to read values beside their labels. Each test logs in afresh, opens a menu screen and waits for
 * data to arrive before asserting. It then drills down: from a position to its detail, its order
 * list and a buy-to-close trade screen; the margins per currency on account info; the cover-call
 * dialog from two screens; and the stock holdings row. The private cover and requestCover helpers
 * chain the cover dialog's steps and wait until the list reflects the entered quantity.
 */
package com.evvevik.chief.fso.mtrader.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.evvevik.chief.fso.mtrader.AppHost;
import com.evvevik.chief.fso.mtrader.position.activity.PositionActivity;
import com.evvevik.chief.fso.mtrader.position.activity.PositionOrderListActivity;
import com.evvevik.chief.fso.mtrader.trade.activity.TradeActivity;
import com.evvevik.chief.fso.mtrader.stockholding.activity.StockHoldingActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Portfolio (jobs.md J32, J34, J35, J38): positions, cover calls, account info, stock holdings. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioJobsTest {
	@Test
	public void hkFuturesPositionWithPnlDetailDrillDownAndBuyToClose() throws Exception {
		Activity positions = AppHost.click(AppHost.loginDemo2(), R.id.btn_menu_position);
		// seed: demo2 sold 1 HSIF7 at 25420 yesterday
		assertTrue(AppHost.shows("-1@25,420.00", Duration.ofSeconds(10)));
		assertTrue("no empty message beside the row", !AppHost.visibleText(positions).contains("No records"));
		CashJobsTest.click(positions, "HK Futures");
		// This local withText searches only the activity's own window, unlike CashJobsTest.click,
		// which searches every window; the cast fails if the match is not a ToggleButton.
		assertTrue("the selected filter stays selected", ((ToggleButton) withText(positions, "HK Futures")).isChecked());
		assertTrue("and its row stays", AppHost.visibleText(positions).contains("HSIF7"));
		// Waits until P/L moves off the zero it shows before a price arrives.
		assertTrue("P/L from the moving price", AppHost.await(Duration.ofSeconds(10), () -> !"0.000".equals(CashJobsTest.after(positions, "P/L"))));

		RecyclerView rows = positions.findViewById(R.id.lv_records);
		// Tapping the first record opens the detail list of that position.
		rows.getChildAt(0).performClick();
		ListView detail = (ListView) AppHost.find(positions, R.id.lv_position_detail);
		List<String> text = new ArrayList<>();
		// Rows come from the adapter, not the screen, so rows beyond the visible ones are read
		// too; all their texts go into one list so a value can be found right after its label.
		for (int i = 0; i < detail.getAdapter().getCount(); i++) {
			text.addAll(CashJobsTest.texts(detail.getAdapter().getView(i, null, detail)));
		}
		assertEquals("-1@25,420.00", text.get(text.indexOf("Previous Net") + 1));
		assertEquals("50", text.get(text.indexOf("Contract Size") + 1));
		// The pattern matches any string made only of minus signs, zeros, points and commas, the
		// empty one included, so the P/L must hold a non-zero digit.
		assertTrue(!text.get(text.indexOf("P/L (HKD)") + 1).matches("[-0.,]*"));
		AppHost.click(positions, R.id.btn_back);

		Activity orders = AppHost.click(positions, R.id.iv_position_details);
		assertTrue(orders instanceof PositionOrderListActivity);
		assertTrue("the open lot: order 100005, trade 500004", AppHost.shows("500004", Duration.ofSeconds(10)));
		assertTrue(AppHost.visibleText(orders).contains("100005"));
		// Back from the order list must return to PositionActivity still showing the position.
		Activity back = AppHost.click(orders, R.id.btn_action_bar_back);
		assertTrue(back instanceof PositionActivity);
		assertTrue(AppHost.shows("-1@25,420.00", Duration.ofSeconds(10)));

		Activity trade = AppHost.click(back, R.id.btn_buy);
		assertTrue(trade instanceof TradeActivity);
		// Reads the extra the trade screen was started with; the false default makes a missing
		// extra fail the same way as a sell.
		assertTrue("buy to close", trade.getIntent().getBooleanExtra("com.evvevik.top.chief.fso.mtrader.activity.IS_BUY_ORDER", false));
		assertTrue(AppHost.shows("HSI Jan27", Duration.ofSeconds(10)));
		// A short of 1 is closed by a buy of 1.
		assertEquals("the position's quantity", "1", ((TextView) AppHost.find(trade, R.id.et_qty)).getText().toString());
	}

	@Test
	public void accountInfoShowsMarginsAndTheNetPositionAtItsPushedPrice() throws Exception {
		Activity info = AppHost.click(AppHost.loginDemo2(), R.id.btn_menu_account_info);
		// seed: demo2 short 1 HSIF7 (contract size 50) and long 1 MHIF7 (10) at a 10% margin rate
		assertTrue("net position at the price pushed for it", AppHost.await(Duration.ofSeconds(10),
				() -> String.valueOf(CashJobsTest.after(info, "HSIF7")).matches("-1 @ 25\\d{3}")
						&& String.valueOf(CashJobsTest.after(info, "MHIF7")).matches("1 @ 25\\d{3}")));
		// substring(5) drops "-1 @ " and substring(4) drops "1 @ ", leaving only the price.
		String price = CashJobsTest.after(info, "HSIF7").substring(5);
		String miniPrice = CashJobsTest.after(info, "MHIF7").substring(4);
		assertTrue(AppHost.await(Duration.ofSeconds(10), () -> !"0".equals(CashJobsTest.after(info, "HKD"))));
		// Margin is price × contract size × 10% per contract, so HSIF7 gives price × 5 and MHIF7
		// price × 1; at 25,400 for both that is 127,000 + 25,400 = 152,400. The 600 leeway covers
		// the price moving between reads, and the HKD text must have no thousands separators for
		// parseDouble.
		assertTrue("margin at a recent price", Math.abs(Double.parseDouble(CashJobsTest.after(info, "HKD"))
				- Double.parseDouble(price) * 5 - Double.parseDouble(miniPrice)) < 600);

		CashJobsTest.click(info, "Stock Options");
		// Stock Options holds no position, yet its CNY margin row still shows 0.
		assertEquals("no position: the margin rows stay", "0", CashJobsTest.after(info, "CNY"));
		assertTrue(!AppHost.visibleText(info).contains("HSIF7"));
	}

	@Test
	public void coverCallUpdatedCancelledAndAddedWithinItsMaximum() throws Exception {
		Activity menu = AppHost.login("demo5", "C50005", "REG-C50005", "uuid-demo5", "357913");
		Activity cover = AppHost.click(menu, R.id.btn_menu_cover_call);
		// seed: demo5 sold 10 TCH600A7 calls, 5 covered by 500 of its 800 Tencent shares
		assertTrue(AppHost.shows("TCH600A7", Duration.ofSeconds(10)));
		// The row reads product, order number, trade number, filled contracts, covered shares,
		// covered contracts and the action label; covered shares run 100 per contract, so 5 gives
		// 500.
		assertEquals(List.of("TCH600A7", "100006", "500005", "10", "500", "5", "Cover Call"), coverRow(cover));

		requestCover(cover);
		// The 3 available come from (800 − 500) / 100 free shares per contract, so the maximum is
		// min(10, 5 + 3) = 8.
		assertEquals("max = min(10 filled, 5 covered + 3 available)", "Covered qty(8)",
				((TextView) AppHost.find(cover, R.id.tv_cover_call_amount)).getText().toString());
		AppHost.type(cover, R.id.et_input, "9");
		AppHost.click(cover, R.id.btn_confirm);
		// Nine exceeds the maximum, so the dialog refuses it with this message.
		assertTrue(AppHost.shows("Max. quantity: 8", Duration.ofSeconds(5)));
		// The message's Confirm is found by its text across all windows, which closes the message
		// before the next request.
		CashJobsTest.click(cover, "Confirm");

		cover(cover, "6");
		// Six contracts cover 600 shares.
		assertEquals(List.of("TCH600A7", "100006", "500005", "10", "600", "6", "Cover Call"), coverRow(cover));
		cover(cover, "0");
		assertEquals("0 cancels the cover", "0", coverRow(cover).get(5));
		cover(cover, "2");
		// After the cancel, a new cover of 2 holds 200 shares.
		assertEquals(List.of("TCH600A7", "100006", "500005", "10", "200", "2", "Cover Call"), coverRow(cover));
	}

	@Test
	public void coverCallFromThePositionsOrderList() throws Exception {
		Activity menu = AppHost.login("demo5", "C50005", "REG-C50005", "uuid-demo5", "357913");
		Activity positions = AppHost.click(menu, R.id.btn_menu_position);
		CashJobsTest.click(positions, "Stock Options");
		assertTrue(AppHost.shows("TCH 600 Call Jan27", Duration.ofSeconds(10)));
		Activity orders = AppHost.click(positions, R.id.iv_position_details);
		// The request button must both exist and be shown before it is tapped.
		assertTrue(AppHost.await(Duration.ofSeconds(10), () -> AppHost.find(orders, R.id.btn_cover_call_request) != null
				&& AppHost.find(orders, R.id.btn_cover_call_request).isShown()));
		AppHost.click(orders, R.id.btn_cover_call_request);
		assertTrue(AppHost.await(Duration.ofSeconds(10), () -> AppHost.find(orders, R.id.et_input) != null));
		AppHost.type(orders, R.id.et_input, "1");
		AppHost.click(orders, R.id.btn_confirm);
		assertTrue("the lot's cover follows the stand-in's push", AppHost.await(Duration.ofSeconds(10),
				() -> "1".equals(((TextView) AppHost.find(orders, R.id.tv_cover_qty)).getText().toString())));
	}

	private static List<String> coverRow(Activity cover) {
		// Reads the first laid-out child, the single short call listed for demo5.
		return CashJobsTest.texts(((ListView) cover.findViewById(R.id.cover_call_list)).getChildAt(0));
	}

	private static void requestCover(Activity cover) throws Exception {
		((ListView) cover.findViewById(R.id.cover_call_list)).getChildAt(0).findViewById(R.id.btn_cover_call_request).performClick();
		assertTrue(AppHost.await(Duration.ofSeconds(10), () -> AppHost.find(cover, R.id.et_input) != null));
	}

	/** Asks the cover of the listed short call, enters the quantity and waits for the list to show it. */
	private static void cover(Activity cover, String qty) throws Exception {
		requestCover(cover);
		AppHost.type(cover, R.id.et_input, qty);
		AppHost.click(cover, R.id.btn_confirm);
		// Index 5 of the row is the covered-contracts column, so the wait ends once the list shows
		// the entered quantity, 0 included.
		assertTrue(AppHost.await(Duration.ofSeconds(10), () -> qty.equals(coverRow(cover).get(5))));
	}

	@Test
	public void stockHoldingsListTheSeedsSharesAndStayOnScreen() throws Exception {
		Activity holdings = AppHost.click(AppHost.loginDemo2(), R.id.btn_menu_stock_holding);
		assertTrue(holdings instanceof StockHoldingActivity);
		// seed: demo2 holds 1,000 Tencent (00700) shares for TCH options, none covering a call
		assertTrue(AppHost.shows("TCH 00700", Duration.ofSeconds(10)));
		// Four seconds pass before the check that the holdings screen is still the current
		// activity.
		AppHost.pass(Duration.ofSeconds(4));
		assertTrue("the link stays up and the screen with it", AppHost.current() == holdings);
		// The seeded 1,000 shares appear in three columns, and the count covering a call is 0.
		assertEquals(List.of("TCH 00700", "1000", "1000", "1000", "0"), CashJobsTest.rowText(holdings, 0));
	}

	private static View withText(Activity activity, String text) {
		// Searches from the decor view, so dialogs in other windows are not reached.
		return CashJobsTest.withText(activity.getWindow().getDecorView(), text);
	}
}

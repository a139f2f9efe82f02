/*
 * Exercises the product data loaded at login, the product search tree and the option chains
 * through AppHost, finding rows by the text of their code or strike. openChain drives the
 * instrument and expiry pickers through choose, which taps the matching entry of whichever list
 * dialog is in front. treeRow and chainRow look a row up among the rows now laid out on the front
 * screen, so callers poll them with AppHost.await until the data arrives. The quote test also
 * counts StubServer's quote requests to check that a tap reached the server.
 */
package com.evvevik.chief.fso.mtrader.product;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.AppHost;
import com.evvevik.chief.fso.mtrader.language.WatchlistManager;
import com.evvevik.chief.fso.mtrader.optionmaster.activity.OptionMasterActivity;
import com.evvevik.chief.fso.mtrader.quote.activity.QuoteActivity;
import com.evvevik.chief.fso.mtrader.trade.activity.TradeActivity;
import com.evvevik.chief.fso.mtrader.trade.activity.TradeProductSearchActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Product data at login, product search (jobs.md J22) and the option chains of HK and other exchanges (J23), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {
	/**
	 * One timeout for every wait in these tests.
	 */
	private static final Duration WAIT = Duration.ofSeconds(10);

	@Test
	public void loginLoadsTheClassListSoTheOptionMasterOffersItsInstruments() throws Exception {
		Activity menu = AppHost.loginDemo2();
		Activity master = AppHost.click(menu, R.id.btn_menu_option_master);
		assertTrue(master instanceof OptionMasterActivity);
		AppHost.click(master, R.id.rl_instrument);
		assertTrue("the instrument picker lists HSIO", AppHost.shows("HSIO", WAIT));
		// The picker opened above belongs to the current activity, so TCH is read from there once
		// HSIO has appeared.
		assertTrue("and TCH", AppHost.visibleText(AppHost.current()).contains("TCH"));
	}

	@Test
	public void productTreeLeadsToTheTradeScreenOfTheChosenFutures() throws Exception {
		Activity search = AppHost.click(AppHost.loginDemo2(), R.id.btn_menu_place_order);
		assertTrue(search instanceof TradeProductSearchActivity);
		AppHost.click(search, R.id.btn_market_id);
		assertTrue("the market picker offers CME", AppHost.shows("CME", WAIT));
		// choose taps HKF in the market list opened above.
		choose("HKF");

		for (String node : new String[] {"Index", "HSI", "Futures"}) {
			// Each tap refills the tree, so each node is awaited before treeRow is called again to
			// tap it.
			assertTrue(node, AppHost.await(WAIT, () -> treeRow(node) != null));
			treeRow(node).performClick();
		}
		assertTrue(AppHost.await(WAIT, () -> treeRow("HSIG7") != null));
		List<String> shown = AppHost.visibleText(AppHost.current());
		// indexOf gives -1 when a code is absent, so the first condition requires HSIF7 to be
		// shown before its order is compared.
		assertTrue("HSIF7 comes before HSIG7", shown.indexOf("HSIF7") >= 0 && shown.indexOf("HSIF7") < shown.indexOf("HSIG7"));
		assertFalse("HSI has no spreads", shown.contains("Spread"));

		// tbtn_add is looked up within the row layout that treeRow returns.
		treeRow("HSIF7").findViewById(R.id.tbtn_add).performClick();
		assertTrue(AppHost.shows("Product added to the watchlist", WAIT));
		// Checks the watchlist singleton directly, not only the message on screen.
		assertTrue(WatchlistManager.getInstance().containsSymbol("HSIF7"));
		AppHost.back();

		// treeRow is looked up again on the current screen after going back.
		treeRow("HSIF7").performClick();
		Activity trade = AppHost.current();
		assertTrue(trade instanceof TradeActivity);
		assertTrue("the trade screen shows the product and its quote", AppHost.await(WAIT,
				() -> AppHost.visibleText(trade).containsAll(List.of("HSIF7", "HSI Jan27", "BID", "ASK"))));
	}

	@Test
	public void optionChainShowsCallsAndPutsAndItsCellsRequestAQuoteOrOpenTheQuoteScreen() throws Exception {
		Activity master = AppHost.click(AppHost.loginDemo2(), R.id.btn_menu_option_master);
		openChain(master, "HSIO", "2027-01");

		// the at-the-money strike (HSI near 25480) is in the top rows of a chain that fits on screen
		assertTrue("each strike shows its call and its put", AppHost.await(WAIT, () -> chainFilled("25200", "25400", "25600", "25800")));

		// Tapping a call cell opens a dialog that names the option.
		chainRow("25600").findViewById(R.id.layout_call_option).performClick();
		assertTrue("the action dialog names the option", AppHost.shows("HSI25600A7", WAIT));
		StubServer server = AppHost.server();
		// Counting the symbol's earlier requests means the wait below passes only on a new request
		// caused by this tap.
		int asked = Collections.frequency(server.quoteRequests(), "HSI25600A7");
		AppHost.click(master, R.id.btn_quote);
		assertTrue("Quote asks the stand-in for a quote on that option", AppHost.await(WAIT,
				() -> Collections.frequency(server.quoteRequests(), "HSI25600A7") > asked));
		// After Quote, the symbol is no longer on the front screen.
		assertFalse(AppHost.visibleText(AppHost.current()).contains("HSI25600A7"));

		chainRow("25600").findViewById(R.id.layout_call_option).performClick();
		assertTrue(AppHost.shows("HSI25600A7", WAIT));
		// btn_trade leads to QuoteActivity, as the next line asserts.
		Activity quote = AppHost.click(master, R.id.btn_trade);
		assertTrue(quote instanceof QuoteActivity);
		assertTrue(AppHost.shows("HSI25600A7", WAIT));
	}

	@Test
	public void optionChainOfAnotherExchangeFillsAndItsCellOpensTheQuoteScreen() throws Exception {
		Activity master = AppHost.click(AppHost.loginDemo2(), R.id.btn_menu_option_master);
		AppHost.click(master, R.id.btn_exchange_id);
		assertTrue(AppHost.shows("NHK", WAIT));
		choose("NHK");
		openChain(master, "ESO", "2027-03");

		assertTrue("each strike shows its call and its put", AppHost.await(WAIT, () -> chainFilled("6100.00", "6150.00")));
		// On this exchange a put cell opens the quote screen with no dialog in between.
		chainRow("6150.00").findViewById(R.id.layout_put_option).performClick();
		Activity quote = AppHost.current();
		assertTrue("a cell opens the quote screen straight away", quote instanceof QuoteActivity);
		assertTrue(AppHost.shows("ES6150P7", WAIT));
	}

	/** Picks the option class and then its expiry on the option master screen. */
	private static void openChain(Activity master, String optionClass, String expiry) throws InterruptedException {
		// The expiry picker follows the class choice, and the expiry must be shown before choose
		// looks for it.
		AppHost.click(master, R.id.rl_instrument);
		assertTrue("the instrument picker lists " + optionClass, AppHost.shows(optionClass, WAIT));
		choose(optionClass);
		AppHost.click(master, R.id.rl_product_options);
		assertTrue("the expiry is the contract's", AppHost.shows(expiry, WAIT));
		choose(expiry);
	}

	/** Do the chain's rows of these strikes show a bid and an ask for the call and the put? */
	private static boolean chainFilled(String... strikes) {
		// Only laid-out rows are searched, so every strike must be on screen; any missing row or
		// empty price returns false, so await keeps polling.
		for (String strike : strikes) {
			View row = chainRow(strike);
			if (row == null) {
				return false;
			}
			for (int id : new int[] {R.id.tv_call_bid_price, R.id.tv_call_ask_price, R.id.tv_put_bid_price, R.id.tv_put_ask_price}) {
				// text returns "" when the id is absent, which counts as unfilled.
				if (text(row, id).isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}

	/** Taps the entry showing this text in the list dialog in front. */
	private static void choose(String text) {
		ListView list = (ListView) AppHost.find(AppHost.current(), R.id.lv_choices);
		// Only laid-out children are scanned, and an entry matches when one of its TextViews shows
		// exactly this text; an entry off screen ends in the AssertionError below.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				// The child index is offset by the first visible position to give the adapter
				// position.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(i));
				AppHost.current();
				return;
			}
		}
		throw new AssertionError(text + " is not offered");
	}

	/** The product tree's row whose code shows this text, or null. */
	private static View treeRow(String code) {
		ListView tree = (ListView) AppHost.find(AppHost.current(), R.id.lv_product_search_tree);
		for (int i = 0; i < tree.getChildCount(); i++) {
			if (text(tree.getChildAt(i), R.id.tv_code).equals(code)) {
				// Returns the row's inner layout, so clicks and findViewById calls act on it
				// rather than on the list child.
				return tree.getChildAt(i).findViewById(R.id.layout_row_product_search);
			}
		}
		return null;
	}

	/** The option chain's row of this strike, or null. */
	private static View chainRow(String strike) {
		ListView chain = (ListView) AppHost.find(AppHost.current(), R.id.lv_option_master);
		for (int i = 0; i < chain.getChildCount(); i++) {
			if (text(chain.getChildAt(i), R.id.tv_strike).equals(strike)) {
				return chain.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View parent, int id) {
		View view = parent.findViewById(id);
		// An empty string rather than null when the id is missing or not a TextView, so callers
		// can compare directly.
		return view instanceof TextView ? ((TextView) view).getText().toString() : "";
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// Unlike CashJobsTest.texts, hidden and empty TextViews are included.
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}

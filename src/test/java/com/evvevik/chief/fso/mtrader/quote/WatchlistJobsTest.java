/*
 * Checks the watch list through the screens: adding products from the product tree, reordering by
 * dragging a handle, removing by long press or with the star on the quote screen, and reading the
 * saved order back after logging out and in. The helpers build touch sequences from SystemClock
 * times and wait with AppHost.pass between events, so the list's long-press and drag detection
 * sees real durations. symbols and treeRow read only laid-out rows, so they report what is on
 * screen, not the full adapter.
 */
package com.evvevik.chief.fso.mtrader.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.evvevik.chief.fso.mtrader.AppHost;
import com.evvevik.chief.fso.mtrader.login.activity.LoginActivity;
import com.evvevik.chief.fso.mtrader.marketprice.activity.MarketPriceActivity;
import com.evvevik.chief.fso.mtrader.menu.activity.AppMenuActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The watch list (jobs.md J20): add, remove, reorder, and the list read back at the next login. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistJobsTest {
	/**
	 * One shared wait limit for server answers and screen changes.
	 */
	private static final Duration WAIT = Duration.ofSeconds(10);

	@Test
	public void productsAddedFromTheTreeAndReorderedAreReadBackAtTheNextLogin() throws Exception {
		Activity search = AppHost.click(AppHost.loginDemo2(), R.id.btn_menu_place_order);
		// Each tree node appears only after its parent is expanded, so every level is awaited
		// before it is tapped.
		for (String node : new String[] {"Index", "HSI", "Futures"}) {
			assertTrue(node, AppHost.await(WAIT, () -> treeRow(node) != null));
			treeRow(node).performClick();
		}
		assertTrue(AppHost.await(WAIT, () -> treeRow("HSIG7") != null));
		// The add button sits inside the tree row; clicking the row itself would open the product
		// instead.
		treeRow("HSIG7").findViewById(R.id.tbtn_add).performClick();
		assertTrue(AppHost.shows("Product added to the watchlist", WAIT));
		// The confirmation has to be closed before the tree can be used again.
		AppHost.click(search, R.id.btn_close);

		// HSIF7 is under the Futures node that is already expanded, so it is taken without another
		// wait.
		treeRow("HSIF7").findViewById(R.id.tbtn_add).performClick();
		assertTrue(AppHost.shows("Product added to the watchlist", WAIT));
		AppHost.click(search, R.id.btn_close);

		Activity menu = AppHost.click(search, R.id.btn_action_bar_app_menu);
		assertTrue(menu instanceof AppMenuActivity);
		Activity screen = AppHost.click(menu, R.id.btn_menu_market_price);
		// Products are listed in the order they were added, so HSIG7 comes first.
		assertTrue(AppHost.await(WAIT, () -> symbols(screen).equals(List.of("HSIG7", "HSIF7"))));

		// The first edit click shows the reorder handles, and the second one after the drag leaves
		// edit mode.
		AppHost.click(screen, R.id.btn_action_bar_edit);
		dragToTop(screen, 1);
		assertEquals("dragged by its handle to the top", List.of("HSIF7", "HSIG7"), symbols(screen));
		AppHost.click(screen, R.id.btn_action_bar_edit);

		AppHost.click(screen, R.id.btn_action_bar_app_menu);
		AppHost.click(AppHost.current(), R.id.btn_action_bar_logout);
		AppHost.click(AppHost.current(), R.id.btn_confirm);
		// Waits for the password field as well, so typing does not happen before the login page is
		// laid out.
		assertTrue(AppHost.await(WAIT, () -> AppHost.current() instanceof LoginActivity && AppHost.find(AppHost.current(), R.id.et_pwd) != null));
		AppHost.pass(Duration.ofMillis(1500));
		AppHost.type(AppHost.current(), R.id.et_pwd, "246802");
		AppHost.click(AppHost.current(), R.id.btn_pwd_login);
		assertTrue(AppHost.await(Duration.ofSeconds(20), () -> AppHost.current() instanceof AppMenuActivity));
		Activity again = AppHost.click(AppHost.current(), R.id.btn_menu_market_price);
		// The dragged order, not the order of adding, must come back after the new login.
		assertTrue("the list comes back after the new login", AppHost.await(WAIT, () -> symbols(again).equals(List.of("HSIF7", "HSIG7"))));
		assertTrue("with the products' names", AppHost.visibleText(again).contains("HSI Feb27"));
	}

	@Test
	public void aCancelledDeleteKeepsTheRowTheStarTogglesItAndADeleteInTheQuoteDrawerRemovesIt() throws Exception {
		// Three rows, so the long press can target the middle row and show that the other rows
		// stay.
		Activity screen = AppHost.click(QuoteJobsTest.loginWithWatchlist("HSIF7", "MHIF7", "ESH7"), R.id.btn_menu_market_price);
		assertTrue(screen instanceof MarketPriceActivity);
		assertTrue(AppHost.await(WAIT, () -> symbols(screen).size() == 3));
		ListView list = (ListView) AppHost.find(screen, R.id.lv_watchlist);
		longPress(list, 1);
		View overlay = list.getChildAt(1).findViewById(R.id.layout_delete_watchlist_row);
		assertTrue("a long press reveals Delete", overlay.isShown());
		// Tapping the overlay, not its Delete button, dismisses it and keeps the row.
		overlay.performClick();
		AppHost.idle(Duration.ZERO);
		// The row is fetched again rather than reused, in case the list rebuilt its children.
		assertFalse("a tap beside it hides it again", list.getChildAt(1).findViewById(R.id.layout_delete_watchlist_row).isShown());
		assertEquals(List.of("HSIF7", "MHIF7", "ESH7"), symbols(screen));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity quote = AppHost.current();
		assertTrue(AppHost.shows("HSI Jan27", WAIT));
		AppHost.click(quote, R.id.tbtn_add_to_watchlist);
		// The first click removes HSIF7 and the second adds it again, which puts it at the end of
		// the list, as the drawer check below shows.
		AppHost.click(quote, R.id.tbtn_add_to_watchlist);
		assertTrue("the ★ takes it off and adds it again", AppHost.shows("Product added to the watchlist", WAIT));
		AppHost.click(quote, R.id.btn_close);
		openDrawer(quote);
		assertEquals(List.of("MHIF7", "ESH7", "HSIF7"), symbols(quote));
		ListView drawer = (ListView) AppHost.find(quote, R.id.lv_watchlist);
		// The drawer's list has the same id as the market price list, so symbols and row read it
		// too.
		longPress(drawer, 0);
		drawer.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		assertTrue("the drawer shows the list without it", AppHost.await(WAIT, () -> symbols(quote).equals(List.of("ESH7", "HSIF7"))));
		// After the delete, row 1 is HSIF7, whose price must still be filled.
		assertTrue("and keeps its prices", AppHost.await(WAIT, () -> !QuoteJobsTest.row(quote, 1, R.id.tv_last_price).isEmpty()));

		Activity back = AppHost.click(quote, R.id.btn_action_bar_back);
		assertTrue(back instanceof MarketPriceActivity);
		assertTrue(AppHost.await(WAIT, () -> symbols(back).equals(List.of("ESH7", "HSIF7"))));
	}

	/** Opens the quote screen's drawer; the screen draws its frames while the drawer slides in. */
	private static void openDrawer(Activity quote) throws InterruptedException {
		AppHost.click(quote, R.id.btn_action_bar_left_sidemenu);
		DrawerLayout drawer = (DrawerLayout) AppHost.find(quote, R.id.drawer_layout);
		View window = quote.getWindow().getDecorView();
		// One bitmap is reused for every poll; drawing the decor view into it on each check lets
		// the drawer's slide move on.
		Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		assertTrue("the drawer opens", AppHost.await(WAIT, () -> {
			window.draw(new Canvas(frame));
			return drawer.isDrawerOpen(Gravity.START);
		}));
	}

	/** A finger held on the row until the list takes it as a long press, then lifted. */
	private static void longPress(ListView list, int position) throws InterruptedException {
		View row = list.getChildAt(position);
		// Coordinates are relative to the list, because the events go straight to the list.
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holds 200 ms longer than the system long-press timeout so the list surely takes it as a
		// long press.
		AppHost.pass(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		// The up event keeps the down time, so the list treats it as the same gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle(Duration.ZERO);
	}

	/** Drags the row by its reorder handle (shown in edit mode) up to the top of the list. */
	private static void dragToTop(Activity screen, int position) throws InterruptedException {
		ListView list = (ListView) AppHost.find(screen, R.id.lv_watchlist);
		// A width above 0 means edit mode has laid out the handle, and the extra 300 ms lets the
		// layout settle before its position is read.
		assertTrue("edit mode shows the handles", AppHost.await(WAIT, () -> list.getChildAt(position).findViewById(R.id.ll_reorder).getWidth() > 0));
		AppHost.pass(Duration.ofMillis(300));
		View handle = list.getChildAt(position).findViewById(R.id.ll_reorder);
		int[] from = new int[2];
		// Window coordinates are used because the drag is sent to the decor view, which passes it
		// to whatever view is under the finger.
		handle.getLocationInWindow(from);
		int[] to = new int[2];
		list.getChildAt(0).getLocationInWindow(to);
		float x = from[0] + handle.getWidth() / 2f;
		float y = from[1] + handle.getHeight() / 2f;
		View window = screen.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			AppHost.pass(Duration.ofMillis(50));
			// Moves in ten steps of 50 ms towards 5 px inside the top row; for example, from y =
			// 300 to a top row at 100, step 5 is at 300 + (105 − 300) × 0.5 = 202.5.
			float at = y + (to[1] + 5 - y) * step / 10f;
			window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, at, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to[1] + 5, 0));
		// Gives the drop time to finish before the caller reads the new order.
		AppHost.pass(Duration.ofMillis(500));
	}

	/** The product codes the watch list shows, top first. */
	private static List<String> symbols(Activity activity) {
		AppHost.idle(Duration.ZERO);
		ListView list = (ListView) AppHost.find(activity, R.id.lv_watchlist);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Reads each laid-out row's product code, top to bottom.
			shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_product_id)).getText().toString());
		}
		return shown;
	}

	/** The product tree's row whose code shows this text, or null. */
	private static View treeRow(String code) {
		ListView tree = (ListView) AppHost.find(AppHost.current(), R.id.lv_product_search_tree);
		for (int i = 0; i < tree.getChildCount(); i++) {
			if (((TextView) tree.getChildAt(i).findViewById(R.id.tv_code)).getText().toString().equals(code)) {
				// Returns the row's inner layout, which is the view that takes the click.
				return tree.getChildAt(i).findViewById(R.id.layout_row_product_search);
			}
		}
		return null;
	}
}

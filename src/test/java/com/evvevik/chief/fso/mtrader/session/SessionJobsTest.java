/*
 * Checks the session behaviour of the app: the menu's screens and disclaimer, logout by Back, idle
 * timeouts, dropped and refused links, a second logon of the same user, a server session timeout
 * and unanswered heartbeats. The server is steered through AppHost.server(), and since every test
 * shares that server, the @After hook resets its switches, logs out if needed and clears
 * AccountStore, so each test begins at the login page. Tests that end in a server dialog finish
 * through okLeadsToLogin, which taps OK and waits for the login page.
 */
package com.evvevik.chief.fso.mtrader.session;

import static com.evvevik.chief.fso.mtrader.AppHost.await;
import static com.evvevik.chief.fso.mtrader.AppHost.click;
import static com.evvevik.chief.fso.mtrader.AppHost.current;
import static com.evvevik.chief.fso.mtrader.AppHost.find;
import static com.evvevik.chief.fso.mtrader.AppHost.shows;
import static org.junit.Assert.assertTrue;

import com.evvevik.chief.fso.mtrader.AppHost;
import com.evvevik.chief.fso.mtrader.accountinfo.activity.AccountInfoActivity;
import com.evvevik.chief.fso.mtrader.cash.activity.CashActivity;
import com.evvevik.chief.fso.mtrader.cashvoucher.activity.CashVoucherActivity;
import com.evvevik.chief.fso.mtrader.covercall.CoverCallActivity;
import com.evvevik.chief.fso.mtrader.login.activity.LoginActivity;
import com.evvevik.chief.fso.mtrader.marketprice.activity.MarketPriceActivity;
import com.evvevik.chief.fso.mtrader.optionmaster.activity.OptionMasterActivity;
import com.evvevik.chief.fso.mtrader.orderhistory.activity.OrderHistoryActivity;
import com.evvevik.chief.fso.mtrader.position.activity.PositionActivity;
import com.evvevik.chief.fso.mtrader.stockholding.activity.StockHoldingActivity;
import com.evvevik.chief.fso.mtrader.todayorder.activity.TodayOrderActivity;
import com.evvevik.chief.fso.mtrader.trade.activity.TradeProductSearchActivity;
import com.evvevik.chief.fso.mtrader.menu.activity.AppMenuActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.response.AccountStore;

/** The session jobs (jobs.md J16–J18): logout, session timeout, link loss, heartbeat, duplicate login. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
	/**
	 * Upper bound for logins, screen changes and server messages in these tests.
	 */
	private static final Duration LOGIN = Duration.ofSeconds(20);

	/** The stand-in is shared by every test: its controls go back to normal, and the app logs out. */
	@After
	public void normalServerAndLoggedOut() throws Exception {
		AppHost.server().refuseLinks(false);
		AppHost.server().sessionTimeout(Duration.ZERO);
		AppHost.server().muteHeartbeats("demo2", false);
		// Logs out the same way Back does on a feature screen: Back, then the confirmation.
		if (!(current() instanceof LoginActivity)) {
			AppHost.back();
			click(current(), R.id.btn_confirm);
			await(LOGIN, () -> current() instanceof LoginActivity);
		}
		AccountStore.getInstance().getAccounts().clear();
	}

	/** OK on the server's dialog leads to the login page. */
	private static boolean okLeadsToLogin() throws Exception {
		click(current(), R.id.btn_ok);
		// Returns the result rather than asserting, so each test's own assertTrue reports the
		// failure.
		return await(LOGIN, () -> current() instanceof LoginActivity && find(current(), R.id.et_pwd) != null);
	}

	@Test
	public void menuEntriesOpenTheirScreensAndTheDisclaimer() throws Exception {
		AppHost.loginDemo2();
		int[] entries = {R.id.btn_menu_market_price, R.id.btn_menu_account_info, R.id.btn_menu_position,
				R.id.btn_menu_today_order, R.id.btn_menu_place_order, R.id.btn_menu_cash, R.id.btn_menu_order_history,
				R.id.btn_menu_option_master, R.id.btn_menu_cash_voucher, R.id.btn_menu_stock_holding, R.id.btn_menu_cover_call};
		Class<?>[] screens = {MarketPriceActivity.class, AccountInfoActivity.class, PositionActivity.class,
				TodayOrderActivity.class, TradeProductSearchActivity.class, CashActivity.class, OrderHistoryActivity.class,
				OptionMasterActivity.class, CashVoucherActivity.class, StockHoldingActivity.class, CoverCallActivity.class};
		// entries and screens are matched by index, so both arrays must keep the same order.
		for (int i = 0; i < entries.length; i++) {
			Class<?> screen = screens[i];
			click(current(), entries[i]);
			assertTrue(screen.getSimpleName(), await(LOGIN, () -> screen.isInstance(current())));
			// Returns to the menu before the next entry, because every entry is clicked on the
			// menu.
			click(current(), R.id.btn_action_bar_app_menu);
			assertTrue(await(LOGIN, () -> current() instanceof AppMenuActivity));
		}
		click(current(), R.id.tv_disclaimer);
		// More than one window means the disclaimer dialog is in front of the menu.
		assertTrue("the disclaimer dialog", AppHost.windows(current()).size() > 1 && find(current(), R.id.btn_confirm) != null);
		click(current(), R.id.btn_confirm);
	}

	@Test
	public void backOnAFeatureScreenLogsOutToTheLoginPage() throws Exception {
		AppHost.loginDemo2();
		click(current(), R.id.btn_menu_position);
		assertTrue(await(LOGIN, () -> current() instanceof PositionActivity));
		AppHost.back();
		assertTrue(shows("Log out?", LOGIN));
		click(current(), R.id.btn_confirm);
		assertTrue(await(LOGIN, () -> current() instanceof LoginActivity && find(current(), R.id.et_pwd) != null));
	}

	@Test
	public void fiveMinutesAwayKeepTheMenuThirtyOneMinutesAwayLeadToLogin() throws Exception {
		AppHost.loginDemo2();
		AppHost.home();
		// Five idle minutes in the background must keep the session and leave no dialog.
		AppHost.idle(Duration.ofMinutes(5));
		assertTrue(current() instanceof AppMenuActivity);
		assertTrue("no dialog over the menu", AppHost.windows(current()).size() == 1);
		AppHost.home();
		// The app is sent home again before 31 idle minutes, which must end at the login page.
		AppHost.idle(Duration.ofMinutes(31));
		assertTrue(await(LOGIN, () -> current() instanceof LoginActivity && find(current(), R.id.et_pwd) != null));
	}

	@Test
	public void linkLossReconnectsAndTheSessionGoesOn() throws Exception {
		AppHost.loginDemo2();
		AppHost.server().dropLinks("demo2");
		// Five seconds for the app to link up again before the next request tests the session.
		AppHost.pass(Duration.ofSeconds(5));
		click(current(), R.id.btn_menu_account_info);
		assertTrue(await(LOGIN, () -> current() instanceof AccountInfoActivity));
		assertTrue("the resumed session answers", shows("Last update:", LOGIN));
		click(current(), R.id.btn_action_bar_app_menu);
		assertTrue(await(LOGIN, () -> current() instanceof AppMenuActivity));
	}

	@Test
	public void linkLossWithTheServerOutOfReachShowsPoorSignalThenLogin() throws Exception {
		AppHost.loginDemo2();
		// Links are refused before they are dropped, so the app's reconnect attempts fail and lead
		// to the poor signal message.
		AppHost.server().refuseLinks(true);
		AppHost.server().dropLinks("demo2");
		assertTrue(shows("Poor network signal detected", Duration.ofSeconds(60)));
		AppHost.server().refuseLinks(false);
		assertTrue(okLeadsToLogin());
	}

	@Test
	public void secondLogonOfTheSameUserShowsDuplicateLoginThenLogin() throws Exception {
		AppHost.loginDemo2();
		AppHost.server().logOnElsewhere("demo2");
		assertTrue(shows("Your account has logged in elsewhere", LOGIN));
		assertTrue(okLeadsToLogin());
	}

	@Test
	public void idleSessionTimedOutByTheServerShowsSessionTimeoutThenLogin() throws Exception {
		AppHost.loginDemo2();
		// A one-second server timeout, with up to 45 seconds allowed for the app to report it.
		AppHost.server().sessionTimeout(Duration.ofSeconds(1));
		assertTrue(shows("Session timeout", Duration.ofSeconds(45)));
		assertTrue(okLeadsToLogin());
	}

	@Test
	public void unansweredHeartbeatShowsHeartbeatTimeoutThenLogin() throws Exception {
		AppHost.loginDemo2();
		AppHost.server().muteHeartbeats("demo2", true);
		// Up to 90 seconds are allowed because the message depends on the app's own heartbeat
		// timing.
		assertTrue(shows("Trade server heartbeat timeout", Duration.ofSeconds(90)));
		assertTrue(okLeadsToLogin());
	}
}

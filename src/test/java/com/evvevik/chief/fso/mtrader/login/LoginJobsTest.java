/*
 * Drives the login page's jobs end to end under Robolectric. These cover PIN login with a wrong
 * and then a right PIN, logout and a second login, unregistering stored accounts, a forced PIN
 * change, server selection, both answers to the disclaimer, and the forgot-password link. Each
 * test seeds accounts with AppHost.storeAccount and reaches the login page through loginPage. It
 * then alternates AppHost's click and type with await or shows, which poll until the app's
 * asynchronous replies are on screen. The reset that runs before and after each test clears the
 * AccountStore and SessionState singletons, which every step relies on.
 */
package com.evvevik.chief.fso.mtrader.login;

import static com.evvevik.chief.fso.mtrader.AppHost.await;
import static com.evvevik.chief.fso.mtrader.AppHost.click;
import static com.evvevik.chief.fso.mtrader.AppHost.current;
import static com.evvevik.chief.fso.mtrader.AppHost.find;
import static com.evvevik.chief.fso.mtrader.AppHost.pass;
import static com.evvevik.chief.fso.mtrader.AppHost.shows;
import static com.evvevik.chief.fso.mtrader.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.api.response.AccountStore;
import app.trade.config.ClientConfig;

import com.evvevik.chief.fso.mtrader.AppHost;
import com.evvevik.chief.fso.mtrader.model.margin.SessionState;
import com.evvevik.chief.fso.mtrader.login.activity.LoginActivity;
import com.evvevik.chief.fso.mtrader.menu.activity.AppMenuActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Login jobs (jobs.md §2, J1-J11) from the launcher, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * Upper bound for each await; every server round trip gets up to 20 s before the assertion
	 * fails.
	 */
	private static final Duration LOGIN = Duration.ofSeconds(20);
	/**
	 * Name of the preferences file the server settings are written to; prefs() opens this same
	 * file so the test reads back what the settings page stored.
	 */
	private static final String PREFS = "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME";

	/**
	 * Each test starts as a new process would: the app's singletons outlive a test's preferences, so
	 * the stored accounts and the logged-on flag a test left behind are dropped.
	 */
	@Before
	@After
	public void newProcess() {
		// Runs both before and after each test, so leftovers from any test cannot change which tab
		// the login page selects.
		AccountStore.getInstance().getAccounts().clear();
		// A true flag would let a later login skip the login page, so it is forced back to false.
		SessionState.getInstance().setConnected(false);
	}

	/** J1: a wrong PIN, then the right one to the menu; the logout and a second login in the same run. */
	@Test
	public void pinLoginShowsTheWrongPinThenReachesTheMenuAndAgainAfterLogout() throws Exception {
		AppHost.storeAccount("demo2", "C20002", "REG-C20002", "uuid-demo2");
		loginPage();
		type(current(), R.id.et_pwd, "111111");
		click(current(), R.id.btn_pwd_login);
		// the error code, or its text once an earlier login in this process has loaded the error list
		assertTrue("the error dialog: Error | 1006", await(LOGIN, () -> {
			// Joining with newlines puts the dialog's title and message on adjacent lines, so
			// contains proves they appear one right after the other.
			String shown = String.join("\n", AppHost.visibleText(current()));
			return shown.contains("Error\n1006") || shown.contains("Error\nWrong PIN");
		}));
		click(current(), R.id.btn_ok);

		type(current(), R.id.et_pwd, "246802");
		click(current(), R.id.btn_pwd_login);
		// A correct PIN leads first to the disclaimer, whose agree button must be pressed before
		// the menu opens.
		assertTrue(await(LOGIN, () -> find(current(), R.id.agree_button) != null));
		click(current(), R.id.agree_button);
		assertTrue(await(LOGIN, () -> current() instanceof AppMenuActivity));

		click(current(), R.id.btn_action_bar_logout);
		click(current(), R.id.btn_confirm);
		// Also waiting for et_pwd ensures the login form is built before the next PIN is typed.
		assertTrue(await(LOGIN, () -> current() instanceof LoginActivity && find(current(), R.id.et_pwd) != null));
		// Gives the page the same 1.5 s after reappearing that loginPage gives it after launch.
		pass(Duration.ofMillis(1500));
		type(current(), R.id.et_pwd, "246802");
		click(current(), R.id.btn_pwd_login);
		assertTrue("the second login reaches the menu", await(LOGIN, () -> current() instanceof AppMenuActivity));
	}

	/** J5: one stored account unregistered from its row, then the rest with Unregister all: the Register tab opens. */
	@Test
	public void unregisterOneAccountThenAll() throws Exception {
		AppHost.storeAccount("demo1", "C10001", "REG-C10001", "uuid-demo1");
		AppHost.storeAccount("demo2", "C20002", "REG-C20002", "uuid-demo2");
		Activity login = loginPage();
		click(login, R.id.rb_unregister);
		ListView rows = (ListView) find(login, R.id.lv_unregister);
		// Both stored accounts are listed, so the single removal below can be counted.
		assertEquals(2, rows.getAdapter().getCount());

		// row matches the account-id text of the ListView's created children, so only rows already
		// laid out can be found.
		row(rows, "C20002").findViewById(R.id.iv_unregister).performClick();
		click(login, R.id.btn_confirm);
		// One row and only demo1 remain, which proves the removal went by the tapped row's account
		// and not by position.
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(AccountStore.getInstance().getAccounts().containsKey("demo1"));
		assertFalse(AccountStore.getInstance().getAccounts().containsKey("demo2"));

		// Unregister all empties the store; with no account left the page switches to the Register
		// tab and shows the login-id field.
		click(login, R.id.btn_unreigster_all);
		click(login, R.id.btn_confirm);
		assertTrue(AccountStore.getInstance().getAccounts().isEmpty());
		assertTrue(((RadioButton) find(login, R.id.rb_register)).isChecked());
		assertTrue(find(login, R.id.et_login_id).isShown());
	}

	/** J6: demo3's PIN login must change the PIN; mismatched PINs are refused, then the new PIN logs in. */
	@Test
	public void forcedPinChangeThenLoginWithTheNewPin() throws Exception {
		AppHost.storeAccount("demo3", "C30003", "REG-C30003", "uuid-demo3");
		loginPage();
		type(current(), R.id.et_pwd, "975310");
		click(current(), R.id.btn_pwd_login);
		// demo3's login opens a change-PIN page instead of the disclaimer.
		assertTrue("the change-PIN page opens", await(LOGIN, () -> find(current(), R.id.et_new_password) != null));

		type(current(), R.id.et_new_password, "Newpin1234");
		type(current(), R.id.et_confirm_password, "Newpin1243");
		click(current(), R.id.btn_confirm);
		// The mismatch is caught on the device: the toast is already there, with no await.
		assertEquals("The new passwords do not match", ShadowToast.getTextOfLatestToast());

		type(current(), R.id.et_confirm_password, "Newpin1234");
		click(current(), R.id.btn_confirm);
		assertTrue(shows("Password changed", LOGIN));
		click(current(), R.id.btn_left);

		type(current(), R.id.et_pwd, "Newpin1234");
		click(current(), R.id.btn_pwd_login);
		assertTrue(await(LOGIN, () -> find(current(), R.id.agree_button) != null));
		click(current(), R.id.agree_button);
		assertTrue("the new PIN logs in", await(LOGIN, () -> current() instanceof AppMenuActivity));
	}

	/** J7: a preset server stores its host with ports 9000 / 9001; the custom option stores what is typed. */
	@Test
	public void selectServerStoresThePresetThenTheCustomServer() throws Exception {
		Activity login = loginPage();
		// click returns the activity on screen after the tap, here the server settings page, and
		// after confirm the login page again.
		Activity servers = click(login, R.id.iv_setting);
		click(servers, R.id.cb_server1);
		assertEquals(login, click(servers, R.id.btn_confirm));
		// The preset must store ClientConfig's primaryHost with the fixed ports 9000 and 9001,
		// read back from the keys the app wrote.
		assertEquals(new ClientConfig().primaryHost, prefs().getString("SharePreferenceKey.KEY_SERVER_IP", null));
		assertEquals(9000, prefs().getInt("KEY_SERVER_PORT_TRADE", 0));
		assertEquals(9001, prefs().getInt("KEY_SERVER_PORT_QUOTE", 0));

		servers = click(login, R.id.iv_setting);
		click(servers, R.id.cb_custom);
		// Typing AppHost.server()'s own host and ports makes the stored values comparable with it
		// below.
		type(servers, R.id.et_ip, AppHost.server().host());
		type(servers, R.id.et_port_trade, String.valueOf(AppHost.server().tradePort()));
		type(servers, R.id.et_port_quote, String.valueOf(AppHost.server().quotePort()));
		assertEquals(login, click(servers, R.id.btn_confirm));
		assertEquals(AppHost.server().host(), prefs().getString("SharePreferenceKey.KEY_SERVER_IP", null));
		assertEquals(AppHost.server().tradePort(), prefs().getInt("KEY_SERVER_PORT_TRADE", 0));
		assertEquals(AppHost.server().quotePort(), prefs().getInt("KEY_SERVER_PORT_QUOTE", 0));
	}

	/**
	 * J11 and J9: Disagree returns to the login page; Agree lets the post-login load finish in the
	 * menu, whose Disclaimer label shows the disclaimer again.
	 */
	@Test
	public void disclaimerDisagreeReturnsToLoginAgreeLoadsTheMenu() throws Exception {
		AppHost.storeAccount("demo2", "C20002", "REG-C20002", "uuid-demo2");
		loginPage();
		type(current(), R.id.et_pwd, "246802");
		click(current(), R.id.btn_pwd_login);
		assertTrue(await(LOGIN, () -> find(current(), R.id.disagree_button) != null));
		click(current(), R.id.disagree_button);
		// Checking isShown as well as presence waits for the login form to be visible again, not
		// just built.
		assertTrue("back on the login page", await(LOGIN, () -> find(current(), R.id.et_pwd) != null && find(current(), R.id.et_pwd).isShown()));
		assertTrue(current() instanceof LoginActivity);

		pass(Duration.ofMillis(1500));
		type(current(), R.id.et_pwd, "246802");
		click(current(), R.id.btn_pwd_login);
		assertTrue(await(LOGIN, () -> find(current(), R.id.agree_button) != null));
		click(current(), R.id.agree_button);
		assertTrue(await(LOGIN, () -> current() instanceof AppMenuActivity));
		// The menu's User: F20002 shows that the post-login load picked demo2's account.
		assertTrue("the load selected demo2's account", AppHost.visibleText(current()).contains("User: F20002"));

		Activity menu = click(current(), R.id.tv_disclaimer);
		List<View> windows = AppHost.windows(menu);
		// Two windows mean the disclaimer dialog lies over the menu; after its confirm only the
		// menu's window remains.
		assertEquals("the disclaimer opens over the menu", 2, windows.size());
		windows.get(1).findViewById(R.id.btn_confirm).performClick();
		assertEquals(1, AppHost.windows(menu).size());
	}

	/** J10: Forgot password opens the broker's page for the language in a browser. */
	@Test
	public void forgotPasswordOpensTheBrokersPage() throws Exception {
		Activity login = loginPage();
		find(login, R.id.tv_forgot_pwd).performClick();
		// Robolectric records started intents instead of running them; the next one must be a VIEW
		// intent carrying the page address.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.broker.example/en/forgotpassword", browser.getDataString());
	}

	/** The login page after the splash, once the first-commit flow has stopped the old trade link. */
	private static Activity loginPage() throws Exception {
		AppHost.launch();
		// Waits up to 5 s, enough for the 2 s splash, until the login activity has built its tab
		// bar.
		assertTrue(await(Duration.ofSeconds(5), () -> current() instanceof LoginActivity && find(current(), R.id.rb_login) != null));
		pass(Duration.ofMillis(1500));
		return current();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Scans only the children the ListView has created and compares the account-id text exactly;
	 * an account that is not listed fails the test instead of returning null.
	 */
	private static View row(ListView rows, String text) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = rows.getChildAt(i).findViewById(R.id.tv_account_id);
			if (text.equals(title.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError(text + " is not listed");
	}
}

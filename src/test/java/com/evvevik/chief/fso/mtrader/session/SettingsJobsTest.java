/*
 * Drives the app's settings jobs under Robolectric through the AppHost helpers. Each test logs in,
 * opens settings from the menu's action bar, fills a dialog and then checks a toast, a result
 * dialog, the stored account or the menu's text. The helpers build on one another: login registers
 * and logs in a seed user, pinLogin takes the login page to the menu, and logoutAndLogin leaves
 * the menu and goes back through pinLogin. LocaleManager and AccountStore are singletons whose
 * state outlives a test, so the @After method resets the language, logs out and empties the store.
 */
package com.evvevik.chief.fso.mtrader.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import app.api.response.AccountStore;

import com.evvevik.chief.fso.mtrader.AppHost;
import com.evvevik.chief.fso.mtrader.language.LocaleManager;
import com.evvevik.chief.fso.mtrader.login.activity.LoginActivity;
import com.evvevik.chief.fso.mtrader.menu.activity.AppMenuActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;


/** The settings jobs from the menu (jobs.md J13, J14): change password, change login id. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/** A test that ends logged in logs out, so the next test's login starts from a logged-out app. */
	@After
	public void logoutAndForgetAccounts() throws Exception {
		// A test that fails after picking a Chinese language would leave it set, and later tests
		// would then not find their English labels.
		if (!Locale.ENGLISH.toString().equals(LocaleManager.getInstance().getLanguage())) {
			LocaleManager.getInstance().setLanguage(Locale.ENGLISH.toString());
		}
		// Logout runs only when the menu is current, since its action bar is where the logout
		// button is.
		if (AppHost.current() instanceof AppMenuActivity) {
			AppHost.click(AppHost.current(), R.id.btn_action_bar_logout);
			AppHost.click(AppHost.current(), R.id.btn_confirm);
			// The next test's login starts from the login activity, so this waits up to 20 s for
			// it to be current.
			AppHost.await(Duration.ofSeconds(20), () -> AppHost.current() instanceof LoginActivity);
		}
		// Emptying the store drops every registered account, including one renamed by the login id
		// test, so the next login registers its user again.
		AccountStore.getInstance().getAccounts().clear();
	}

	/** As AppHost.loginDemo2, for a seed user of its own (registered on this device) whose PIN or id the test changes. */
	static Activity login(String user, String clientCode, String pin) throws Exception {
		// Registration id and app UUID come from the client code and the user. For example,
		// ("demo6", "C60006") gives "REG-C60006" and "uuid-demo6", the same pattern as
		// LoginFlowTest's seed "REG-C20002" and "uuid-demo2".
		return AppHost.login(user, clientCode, "REG-" + clientCode, "uuid-" + user, pin);
	}

	/** From the launcher with the account already stored. */
	static Activity loginWith(String pin) throws Exception {
		AppHost.launch();
		// Launching reuses the stored account, so the PIN field is the sign that the login page is
		// ready.
		AppHost.await(Duration.ofSeconds(5), () -> AppHost.find(AppHost.current(), R.id.et_pwd) != null);
		pinLogin(pin);
		return AppHost.current();
	}

	/** On the login page: the PIN login, the disclaimer agreed when asked; says whether the menu opened. */
	static boolean pinLogin(String pin) throws Exception {
		// Gives the login page 1.5 s of run time before the PIN is typed.
		AppHost.pass(Duration.ofMillis(1500));
		AppHost.type(AppHost.current(), R.id.et_pwd, pin);
		AppHost.click(AppHost.current(), R.id.btn_pwd_login);
		// The disclaimer shows only when the app asks for it, so this wait ends on the first of
		// the two screens to appear.
		AppHost.await(Duration.ofSeconds(20), () -> AppHost.find(AppHost.current(), R.id.agree_button) != null
				|| AppHost.current() instanceof AppMenuActivity);
		if (AppHost.find(AppHost.current(), R.id.agree_button) != null) {
			AppHost.click(AppHost.current(), R.id.agree_button);
		}
		// Await's result is this method's result, so a menu that never opens gives false to the
		// caller's assertTrue rather than throwing here.
		return AppHost.await(Duration.ofSeconds(20), () -> AppHost.current() instanceof AppMenuActivity);
	}

	/** Logout from the menu, then a PIN login on the login page, which shows the stored id. */
	static boolean logoutAndLogin(String shownId, String pin) throws Exception {
		AppHost.click(AppHost.current(), R.id.btn_action_bar_logout);
		AppHost.click(AppHost.current(), R.id.btn_confirm);
		AppHost.await(Duration.ofSeconds(20), () -> AppHost.find(AppHost.current(), R.id.et_pwd) != null);
		// The login page must show the stored id. After the rename this is "DEMO7X", not the
		// "demo7" the test logged in with.
		assertTrue("the login page shows " + shownId, AppHost.visibleText(AppHost.current()).contains(shownId));
		return pinLogin(pin);
	}

	/**
	 * Each call retypes all three fields of the same open dialog, so a later call overwrites what
	 * an earlier one left there.
	 */
	private static void changePassword(Activity menu, String old, String next, String retype) {
		AppHost.type(menu, R.id.et_old_pwd, old);
		AppHost.type(menu, R.id.et_new_pwd, next);
		AppHost.type(menu, R.id.et_retype_pwd, retype);
		AppHost.click(menu, R.id.btn_confirm);
	}

	@Test
	public void changePasswordTakesTheNewPinAfterAWrongOldOne() throws Exception {
		Activity menu = login("demo6", "C60006", "357913");
		assertTrue(menu instanceof AppMenuActivity);
		AppHost.click(menu, R.id.btn_action_bar_settings);
		AppHost.click(menu, R.id.btn_change_pwd);

		// The wrong old PIN "000000" passes the dialog's own checks and is refused only after the
		// request. The failure dialog must be closed before the retry.
		changePassword(menu, "000000", "Abcdefg1", "Abcdefg1");
		assertTrue(AppHost.shows("Password change failed", Duration.ofSeconds(20)));
		AppHost.click(menu, R.id.btn_close);

		// "Abcdefg1" mixes upper case, lower case and a digit. The dialog test shows that
		// "abcdefg1" is refused.
		changePassword(menu, "357913", "Abcdefg1", "Abcdefg1");
		assertTrue(AppHost.shows("Your password has been changed", Duration.ofSeconds(20)));
		AppHost.click(menu, R.id.btn_close);
		// This proves that the server took the new password, not just that the dialog said so.
		assertTrue("the next login takes the new PIN", logoutAndLogin("demo6", "Abcdefg1"));
	}

	@Test
	public void changePasswordDialogChecksItsFields() throws Exception {
		Activity menu = AppHost.loginDemo2();
		AppHost.click(menu, R.id.btn_action_bar_settings);
		AppHost.click(menu, R.id.btn_change_pwd);

		// Both empty fields are named in one toast, each on its own line, in field order.
		changePassword(menu, "", "Abcdefg1", "");
		assertEquals("Please enter:\nOld password\nRetype password", ShadowToast.getTextOfLatestToast());
		// "246802" is demo2's PIN, the one LoginFlowTest uses.
		changePassword(menu, "246802", "Abcdefg1", "Abcdefg2");
		assertEquals("The new passwords do not match", ShadowToast.getTextOfLatestToast());
		// Lower case alone fails the validity rule, while the same letters with a capital pass in
		// the other test.
		changePassword(menu, "246802", "abcdefg1", "abcdefg1");
		assertEquals("The new password is not valid", ShadowToast.getTextOfLatestToast());
		// None of the three field errors closes the dialog, so every changePassword call above
		// typed into the same fields.
		assertTrue("the dialog stays open", AppHost.find(menu, R.id.et_old_pwd).isShown());
	}

	@Test
	public void changeLoginIdRenamesTheStoredAccountAndTheNextLoginUsesIt() throws Exception {
		Activity menu = login("demo7", "C70007", "468024");
		AppHost.click(menu, R.id.btn_action_bar_settings);
		AppHost.click(menu, R.id.btn_change_login_id);

		// An empty new id is refused before the retype field is compared.
		AppHost.type(menu, R.id.et_new_login_id, "");
		AppHost.click(menu, R.id.btn_confirm);
		assertEquals("Invalid input.", ShadowToast.getTextOfLatestToast());
		AppHost.type(menu, R.id.et_new_login_id, "demo7x");
		AppHost.type(menu, R.id.et_retype_login_id, "demo7y");
		AppHost.click(menu, R.id.btn_confirm);
		assertEquals("The new login IDs do not match", ShadowToast.getTextOfLatestToast());

		// "demo1" belongs to another seed user, so the server refuses the change. The matching
		// fields pass the dialog's checks.
		AppHost.type(menu, R.id.et_new_login_id, "demo1");
		AppHost.type(menu, R.id.et_retype_login_id, "demo1");
		AppHost.click(menu, R.id.btn_confirm);
		assertTrue(AppHost.shows("Login ID change failed", Duration.ofSeconds(20)));
		AppHost.click(menu, R.id.btn_close);

		AppHost.type(menu, R.id.et_new_login_id, "demo7x");
		AppHost.type(menu, R.id.et_retype_login_id, "demo7x");
		AppHost.click(menu, R.id.btn_confirm);
		assertTrue(AppHost.shows("Your login ID has been changed", Duration.ofSeconds(20)));
		// The new id is stored upper-cased: "demo7x" is keyed as "DEMO7X".
		assertTrue(AccountStore.getInstance().getAccounts().containsKey("DEMO7X"));

		AppHost.click(menu, R.id.btn_close);
		// The old PIN "468024" still logs in under the new id.
		assertTrue("the next login as the new id opens the menu", logoutAndLogin("DEMO7X", "468024"));
	}

	/** Settings → change language → the choice; the menu comes back in that language. */
	private static List<String> menuIn(int choice, String settings) throws Exception {
		// The menu is captured first because the language change brings up another activity. The
		// wait needs both a new current activity and the settings label in the chosen language.
		Activity menu = AppHost.current();
		AppHost.click(menu, R.id.btn_action_bar_settings);
		AppHost.click(menu, R.id.btn_chnage_language);
		AppHost.click(menu, choice);
		AppHost.await(Duration.ofSeconds(10), () -> AppHost.current() != menu && AppHost.visibleText(AppHost.current()).contains(settings));
		return AppHost.visibleText(AppHost.current());
	}

	@Test
	public void changeLanguageShowsTheMenuInTraditionalSimplifiedChineseAndEnglish() throws Exception {
		AppHost.loginDemo2();
		// The English choice comes last, which also leaves the app in English for the following
		// tests.
		List<String> tw = menuIn(R.id.rbtn_trad_chinese, "設定");
		// The user line "用戶：F20002" shows that the account id is carried into the translated menu.
		// The English list does not check it.
		assertTrue(tw.toString(), tw.containsAll(Arrays.asList("登出", "設定", "市場", "市場報價", "帳戶資料", "免責聲明", "用戶：F20002")));
		List<String> cn = menuIn(R.id.rbtn_simp_chinese, "设置");
		assertTrue(cn.toString(), cn.containsAll(Arrays.asList("退出", "设置", "市场", "市场报价", "账户资料", "免责声明", "用户：F20002")));
		List<String> en = menuIn(R.id.rbtn_english, "Settings");
		assertTrue(en.toString(), en.containsAll(Arrays.asList("Logout", "Settings", "Market", "Market Price", "Account Info", "Disclaimer")));
	}

	@Test
	public void fingerprintLoginIsEnabledThenDisabledFromTheSettings() throws Exception {
		Activity menu = AppHost.loginDemo2();
		// The shadowed manager reports hardware and one enrolled fingerprint before settings
		// opens, so the settings offer fingerprint login.
		ShadowFingerprintManager fingerprints = Shadow.extract(menu.getSystemService(FingerprintManager.class));
		fingerprints.setIsHardwareDetected(true);
		fingerprints.setDefaultFingerprints(1);
		AppHost.click(menu, R.id.btn_action_bar_settings);
		// The label follows the account's flag: "Enable" while it is off.
		assertEquals("Enable fingerprint login", ((TextView) AppHost.find(menu, R.id.btn_change_bio)).getText().toString());
		AppHost.click(menu, R.id.btn_change_bio);
		// Unlike the renamed account, demo2 stays keyed in lower case.
		assertTrue(((AccountStore.Account) AccountStore.getInstance().getAccounts().get("demo2")).isBio());
		// Settings is opened again so the label is read as it stands after the switch.
		AppHost.click(menu, R.id.btn_action_bar_settings);
		assertEquals("Disable fingerprint login", ((TextView) AppHost.find(menu, R.id.btn_change_bio)).getText().toString());
		AppHost.click(menu, R.id.btn_change_bio);
		assertFalse(((AccountStore.Account) AccountStore.getInstance().getAccounts().get("demo2")).isBio());
	}
}

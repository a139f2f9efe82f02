/*
 * Runs registration end to end and then the fingerprint login on the same device. Both share one
 * test because the fingerprint login needs the key the registration stored. Robolectric's
 * ShadowFingerprintManager is set before launch to report hardware and one enrolled finger, and
 * later replays a failed scan and then a successful one. position and textsOf search a ListView's
 * adapter rows by their text, so the country picker can be tapped at the right index.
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
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.api.response.AccountStore;

import com.evvevik.chief.fso.mtrader.AppHost;
import com.evvevik.chief.fso.mtrader.menu.activity.AppMenuActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Registration jobs (jobs.md §2: J3 register, J8 country code, J4 OTP) and the fingerprint login (J2) on the device it registered. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {
	/**
	 * Upper bound for each wait on the server's replies.
	 */
	private static final Duration LOGIN = Duration.ofSeconds(20);

	/**
	 * J3 with its empty-fields dialog, J8, J4 with a wrong code first, then the account list, J9 and
	 * the menu; then J2, the fingerprint login with the key J4 stored. */
	@Test
	public void demo1RegistersThisDeviceWithTheSmsCodeThenLogsInWithTheFingerprint() throws Exception {
		// Set before launch, so the app finds a sensor with one enrolled finger whenever it
		// checks.
		fingerprintEnrolled();
		AppHost.launch();
		assertTrue(await(Duration.ofSeconds(5), () -> find(current(), R.id.et_login_id) != null));
		pass(Duration.ofMillis(1500));

		// Pressing next with every field empty brings up the dialog that lists all four missing
		// fields; btn_left dismisses it.
		click(current(), R.id.btn_next);
		assertTrue(shows("Please enter:\nLogin ID\nPassword\nID number\nPhone number", Duration.ofSeconds(2)));
		click(current(), R.id.btn_left);

		// J8: the country picker returns its code to the form
		Activity login = current();
		Activity picker = click(login, R.id.tv_country_code);
		ListView countries = picker.findViewById(R.id.lvCountry);
		int uk = position(countries, "United Kingdom");
		// performItemClick runs the picker's item handler, which sets its result while the form
		// stays current.
		countries.performItemClick(null, uk, uk);
		assertEquals(login, current());
		// The picker's result code and intent are handed to the form explicitly, with the picker's
		// own intent; after that the code field shows 44.
		shadowOf(login).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("44", ((TextView) find(current(), R.id.tv_country_code)).getText().toString());

		type(current(), R.id.et_login_id, "demo1");
		type(current(), R.id.et_id_number, "A123456(7)");
		type(current(), R.id.et_pwd, "demo1pass");
		type(current(), R.id.et_tel_no, "71234567");
		click(current(), R.id.btn_next);
		assertTrue("the OTP page opens", await(LOGIN, () -> find(current(), R.id.dummy_edit_text) != null));

		// A wrong code first must fail verification and leave the OTP page open for a second try.
		type(current(), R.id.dummy_edit_text, "000000");
		click(current(), R.id.btn_confirm);
		assertTrue(shows("OTP verification failed", LOGIN));
		click(current(), R.id.btn_left);

		((CheckBox) find(current(), R.id.cb_enable_biometrics)).setChecked(true);
		type(current(), R.id.dummy_edit_text, "246810");
		click(current(), R.id.btn_confirm);
		assertTrue(shows("Registration succeeded", LOGIN));
		// The stored entry holds demo1's client code, the biometrics flag set by the checkbox, and
		// a registration id with the REG- prefix.
		AccountStore.Account stored = AccountStore.getInstance().getAccounts().get("demo1");
		assertEquals("C10001", stored.getCc());
		assertTrue(stored.isBio());
		assertTrue(stored.getRid().startsWith("REG-"));
		click(current(), R.id.btn_left);

		// demo1 has two accounts: the selection dialog, then the account logon, the load and the disclaimer
		assertTrue(shows("F10001", LOGIN));
		// demo1 has two accounts, so the selection dialog showing F10001 comes before the
		// disclaimer.
		click(current(), R.id.btn_confirm);
		assertTrue(await(LOGIN, () -> find(current(), R.id.agree_button) != null));
		click(current(), R.id.agree_button);
		assertTrue(await(LOGIN, () -> current() instanceof AppMenuActivity));

		// J2: after the logout the login page offers the fingerprint for the one account; an unknown
		// finger first, then the challenge login with the device key the registration sent
		click(current(), R.id.btn_action_bar_logout);
		click(current(), R.id.btn_confirm);
		// After logout, with one stored account set for biometrics, the login page asks for the
		// fingerprint.
		assertTrue(shows("Touch the fingerprint sensor", LOGIN));
		pass(Duration.ofMillis(1500));
		// The shadow reports the scans to the app's registered callback, so this order plays an
		// unknown finger first and then a known one.
		fingerprints().authenticationFails();
		assertTrue(shows("Fingerprint not recognized. Try again.", Duration.ofSeconds(2)));
		fingerprints().authenticationSucceeds();
		assertTrue(shows("F10001", LOGIN));
		click(current(), R.id.btn_confirm);
		assertTrue("the fingerprint login reaches the menu", await(LOGIN, () -> current() instanceof AppMenuActivity));
	}

	private static void fingerprintEnrolled() {
		fingerprints().setIsHardwareDetected(true);
		fingerprints().setDefaultFingerprints(1);
	}

	private static ShadowFingerprintManager fingerprints() {
		// Shadow.extract gives Robolectric's shadow of the application's FingerprintManager,
		// through which enrolment and scan results are set.
		return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
	}

	/**
	 * Builds a fresh view for each adapter position, so items not on screen are found too. The
	 * row's own text and all nested TextView texts are joined by List.toString and searched by
	 * substring, so part of a name also matches.
	 */
	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> shown = new ArrayList<>();
			View row = list.getAdapter().getView(i, null, list);
			if (row instanceof TextView) {
				shown.add(((TextView) row).getText().toString());
			}
			shown.addAll(textsOf(row));
			if (shown.toString().contains(text)) {
				return i;
			}
		}
		// No match fails the test instead of returning an index.
		throw new AssertionError(text + " is not listed");
	}

	/**
	 * Walks the tree depth first and collects every TextView's text below view; a view that is not
	 * a ViewGroup yields an empty list.
	 */
	private static List<String> textsOf(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child instanceof TextView) {
					texts.add(((TextView) child).getText().toString());
				}
				texts.addAll(textsOf(child));
			}
		}
		return texts;
	}
}

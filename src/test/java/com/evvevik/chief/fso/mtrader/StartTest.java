/*
 * Checks the app's start under Robolectric. The launcher opens the splash, which hands over to the
 * login page only after 2 s, and that page shows a two-factor dialog whose selected tab depends on
 * whether an account is stored. The second test stores an account through AccountStore and empties
 * only the in-memory map. It then starts again, so the account can only come back by being read
 * from storage.
 */
package com.evvevik.chief.fso.mtrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.TextView;

import android.app.DialogFragment;
import android.app.Fragment;

import app.api.response.AccountStore;

import com.evvevik.chief.fso.mtrader.login.activity.LoadingActivity;
import com.evvevik.chief.fso.mtrader.login.activity.LoginActivity;
import com.evvevik.chief.fso.mtrader.tfa.dialog.TfaMainDialogFragment;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start (jobs.md §1.1): launcher → splash → after 2 s the login page with its two-factor dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsSplashThenLoginDialogWithRegisterTabWhenNoAccountIsStored() throws Exception {
		Activity splash = AppHost.launch();
		assertTrue(splash instanceof LoadingActivity);
		// 1900 ms and then 200 ms bracket the 2 s delay: nothing may follow the splash before it,
		// and the splash must be finishing after it.
		AppHost.idle(Duration.ofMillis(1900));
		assertNull("the splash stays 2 s", AppHost.next(splash));
		AppHost.idle(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		Activity login = AppHost.next(splash);
		assertTrue(login instanceof LoginActivity);

		DialogFragment dialog = null;
		// Keeps the last TfaMainDialogFragment in the fragment manager's list; dialog stays null
		// when none is attached, which the next assertion reports.
		for (Fragment fragment : login.getFragmentManager().getFragments()) {
			if (fragment instanceof TfaMainDialogFragment) {
				dialog = (DialogFragment) fragment;
			}
		}
		assertNotNull("the login dialog is shown", dialog);
		assertTrue(dialog.getDialog().isShowing());
		RadioButton loginTab = dialog.getDialog().findViewById(R.id.rb_login);
		RadioButton registerTab = dialog.getDialog().findViewById(R.id.rb_register);
		RadioButton unregisterTab = dialog.getDialog().findViewById(R.id.rb_unregister);
		assertEquals("Login", loginTab.getText().toString());
		assertEquals("Unregister", unregisterTab.getText().toString());
		// Register being checked depends on AccountStore holding no account at this launch.
		assertTrue("with no stored account, Register is selected", registerTab.isChecked());
	}

	@Test
	public void accountStoredThroughTheDeviceKeyStoreIsFoundByAFreshStart() throws Exception {
		AppHost.launch();
		// as the registration stores it (demo2's seed: registration id REG-C20002, app UUID uuid-demo2)
		AccountStore.getInstance().addAccount(RuntimeEnvironment.getApplication(), "demo2", "C20002", "REG-C20002", false, "uuid-demo2");
		// Clearing the map after addAccount leaves only what was persisted, so the single account
		// counted below must have been reloaded by the fresh start.
		AccountStore.getInstance().getAccounts().clear();

		AppHost.launch();
		// The stored user id appears asynchronously, so the visible text is polled for up to 5 s
		// instead of being read once.
		assertTrue(AppHost.await(Duration.ofSeconds(5), () -> AppHost.visibleText(AppHost.current()).contains("demo2")));
		Activity login = AppHost.current();
		assertTrue(login instanceof LoginActivity);
		assertEquals(1, AccountStore.getInstance().getAccounts().size());
		// Window 1 is the dialog; index 0 is the login activity's own window.
		RadioButton loginTab = AppHost.windows(login).get(1).findViewById(R.id.rb_login);
		assertTrue("a stored account selects the Login tab", loginTab.isChecked());
		assertEquals("demo2", ((TextView) AppHost.windows(login).get(1).findViewById(R.id.tv_user_id)).getText().toString());
	}
}

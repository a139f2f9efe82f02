package com.evvevik.chief.fso.mtrader.login;

import static com.evvevik.chief.fso.mtrader.AppHost.await;
import static com.evvevik.chief.fso.mtrader.AppHost.click;
import static com.evvevik.chief.fso.mtrader.AppHost.current;
import static com.evvevik.chief.fso.mtrader.AppHost.find;
import static com.evvevik.chief.fso.mtrader.AppHost.pass;
import static com.evvevik.chief.fso.mtrader.AppHost.shows;
import static com.evvevik.chief.fso.mtrader.AppHost.type;
import static org.junit.Assert.assertTrue;

import com.evvevik.chief.fso.mtrader.AppHost;
import com.evvevik.chief.fso.mtrader.login.activity.LoginActivity;
import com.evvevik.chief.fso.mtrader.menu.activity.AppMenuActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login jobs (jobs.md §2, J1-J11) from the launcher, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	private static final Duration LOGIN = Duration.ofSeconds(20);

	/** J1, J9, J11, then the logout and a second login in the same run. */
	@Test
	public void pinLoginReachesTheMenuAndAgainAfterLogout() throws Exception {
		AppHost.loginDemo2();

		click(current(), R.id.btn_action_bar_logout);
		click(current(), R.id.btn_confirm);
		assertTrue(await(LOGIN, () -> current() instanceof LoginActivity && find(current(), R.id.et_pwd) != null));
		pass(Duration.ofMillis(1500));
		type(current(), R.id.et_pwd, "246802");
		click(current(), R.id.btn_pwd_login);
		assertTrue("the second login reaches the menu", await(LOGIN, () -> current() instanceof AppMenuActivity));
	}
}

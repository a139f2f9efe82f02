package com.evvevik.chief.fso.mtrader.product;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvevik.chief.fso.mtrader.AppHost;
import com.evvevik.chief.fso.mtrader.optionmaster.activity.OptionMasterActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Product data at login, product search (jobs.md J22) and the option chain (J23), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {
	@Test
	public void loginLoadsTheClassListSoTheOptionMasterOffersItsInstruments() throws Exception {
		Activity menu = AppHost.loginDemo2();
		Activity master = AppHost.click(menu, R.id.btn_menu_option_master);
		assertTrue(master instanceof OptionMasterActivity);
		AppHost.click(master, R.id.rl_instrument);
		assertTrue("the instrument picker lists HSIO", AppHost.shows("HSIO", Duration.ofSeconds(5)));
		assertTrue("and TCH", AppHost.visibleText(AppHost.current()).stream().anyMatch(t -> t.contains("TCH")));
	}
}

package com.evvevik.chief.fso.mtrader.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvevik.chief.fso.mtrader.AppHost;
import com.evvevik.chief.fso.mtrader.model.margin.SessionState;
import com.evvevik.chief.fso.mtrader.stockholding.activity.StockHoldingActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Portfolio (jobs.md J32, J34, J35, J38): positions, cover calls, account info, stock holdings. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioJobsTest {
	/** As a fresh process starts: not connected (a test before this one may have logged in). */
	@Before
	public void freshProcess() {
		SessionState.getInstance().setConnected(false);
	}

	@Test
	public void stockHoldingsListTheSeedsSharesAndStayOnScreen() throws Exception {
		Activity holdings = AppHost.click(AppHost.loginDemo2(), R.id.btn_menu_stock_holding);
		assertTrue(holdings instanceof StockHoldingActivity);
		// seed: demo2 holds 1,000 Tencent (00700) shares for TCH options, none covering a call
		assertTrue(AppHost.shows("TCH 00700", Duration.ofSeconds(10)));
		AppHost.pass(Duration.ofSeconds(4));
		assertTrue("the link stays up and the screen with it", AppHost.current() == holdings);
		assertEquals(List.of("TCH 00700", "1000", "1000", "1000", "0"), CashJobsTest.rowText(holdings, 0));
	}
}

/*
 * Shows one product's quote details above its tick chart, with the product chosen by a key passed
 * in the launching intent. onCreate resolves that key to a cached trade record, and the chart is
 * only loaded in onResumeSession when that lookup gave a trade. Quote subscriptions are sent on
 * resume and session resume and cancelled on pause, all using the same symbolKeys list. Position
 * updates from EventDispatcher refresh both fragments, or show the server's error messages, and
 * always close the progress dialog opened by the reload.
 */
package com.evvevik.chief.fso.mtrader.quote.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.listener.PositionListener;
import app.feed.update.SummaryHandler;
import app.cache.EventDispatcher;
import app.cache.RequestSender;
import app.market.cache.DataCache;
import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.language.TimerManager;
import com.evvevik.chief.fso.mtrader.refresh.Refreshable;
import com.evvevik.chief.fso.mtrader.order.ui.QuoteDetailFragment;
import com.evvevik.chief.fso.mtrader.order.ui.TickChartFragment;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class TickChartActivity extends BaseActivity implements Refreshable, PositionListener
{
	private QuoteDetailFragment quoteDetailFragment = null;
	private TickChartFragment tickChartFragment = null;
	
	private TradeRecord trade = null;
	private String productKey = null;
	private String symbol = null;
	
	/**
	 * Holds at most one key, the current symbol; it is both subscribed and cancelled as a whole.
	 */
	private ArrayList<String> symbolKeys = null;
	
	@Override
	public void refresh() {}
	
	@Override
	public void resume()
	{
		super.resume();
		// Nothing is subscribed while the list is empty, for example before onResumeSession has
		// filled it.
		if (symbolKeys != null && symbolKeys.size() > 0)
			RequestSender.getInstance().subscribeQuoteList(symbolKeys);
		
		dismissServerConnectionDialog();
	}
	
	@Override
	protected void onResumeSession()
	{
		super.onResumeSession();
		
		// A null trade means the key lookup in onCreate failed, so the fragments are left without
		// a product and no progress dialog is shown.
		if(trade != null)
		{
			quoteDetailFragment.updateContract(productKey, symbol);
			tickChartFragment.setProduct(productKey, trade);
			// The list is rebuilt rather than appended to, so repeated session resumes do not
			// stack duplicate keys.
			symbolKeys.clear();
			if (symbol != null)
				symbolKeys.add(symbol);
			
			if (symbolKeys != null && symbolKeys.size() > 0)
				RequestSender.getInstance().subscribeQuoteList(symbolKeys);
			
			tickChartFragment.reload();
			// This dialog stays up until onPositionUpdate dismisses it.
			showProgressDialog(TimerManager.TimerDuration.DEFAULT_SHORT);
		}
	}
	
	@Override
	public void pauseServices() {}
	
	@Override
	public void stopServices() {}
	
	@Override
	public void initViews()
	{
		setContentView(R.layout.activity_tick_chart_large);
		
		// Both fragments must exist before onResumeSession, onPause or onPositionUpdate use them.
		quoteDetailFragment = new QuoteDetailFragment(false, false);
		tickChartFragment = new TickChartFragment(true);
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.layout_tick_chart_quote_detail_frame, quoteDetailFragment, "FragmentConstant.TAG_QUOTE_DETAIL");
		transaction.add(R.id.layout_large_tick_chart_frame, tickChartFragment, "FragmentConstant.TAG_TICK_CHART");
		transaction.commit();
	}
	
	@Override
	public void registerListeners()
	{
		EventDispatcher.getInstance().addPositionListener(this);
	}
	
	@Override
	public void unregisterListeners()
	{
		EventDispatcher.getInstance().removePositionListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			productKey = this.getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY");
			DebugLog.getInstance().logWarning(this.getClass().getSimpleName(), "currWatchlistItemKey = " + productKey, 6);
			
			// The search key serves as both the product key and the subscription symbol.
			symbol = productKey;
			trade = DataCache.getInstance().getTickById(productKey);
			
		}
		catch(Exception e)
		{
			// the product stays unset when the key cannot be resolved
		}
		
		
		// Created outside the try block, so the list is never null even when the lookup throws.
		symbolKeys = new ArrayList<String>();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Cancels exactly the keys that resume or onResumeSession subscribed.
		RequestSender.getInstance().cancelQuoteList(symbolKeys); 
		
		tickChartFragment.setChartEnabled(true);
	}
	
	@Override
	public void onPositionUpdate(final SummaryHandler summary)
	{
		// The update is posted to handler, so fragment and dialog work runs on that handler's
		// thread.
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Message summaries carry only error numbers, so the fragments are not updated
				// from them.
				if(!summary.isInMessage())
				{
					quoteDetailFragment.updateProduct(summary, trade);
					tickChartFragment.updateTrades(summary.getLastPrice(), summary.getHighPrice(), summary.getLowPrice(), summary.getVolume());
				}
				else
				{
					showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, summary.getErrorNumbers());
				}
				
				// This runs on both branches, so the dialog closes on an error as well as on data.
				dismissProgressDialog();
			}
		});
	}
	
	@Override
	public void loadSessionState() {}
}

/*
 * Hosts a tick chart built by TickChartController, sized from the screen height in either a
 * compact or a full layout. The host activity must implement Refreshable: onAttach checks this,
 * and onResume calls its refresh each time the fragment resumes. In full mode a tap on the chart
 * opens TickChartActivity for the product code last passed to setProduct. The compact flag comes
 * from the constructor and survives recreation through the saved instance state. The other methods
 * forward calls to the controller, which exists only after onCreateView.
 */
package com.evvevik.chief.fso.mtrader.order.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.refresh.Refreshable;
import com.evvevik.chief.fso.mtrader.quote.activity.TickChartActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;
import com.evvevik.ui.tickchart.view.TickChartController;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TickChartFragment extends BaseFragment implements OnClickListener {

	private TickChartController tickChartView = null;
	
	private boolean compactMode = false;
	
	private String productCode = null;
	
	private Refreshable lifecycleListener = null;
	
	private static final String STATE_COMPACT_MODE = "compactMode";
	
	public TickChartFragment() {
		super();
	}
	
	public TickChartFragment(boolean compactMode) {
		super();
		
		this.compactMode = compactMode;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(lifecycleListener != null) {
			lifecycleListener.refresh();
		}
	}
	
	public TickChartController getTickChartView() {
		return tickChartView;
	}
	
	/**
	 * Exceptions from start, including a controller that does not exist yet before onCreateView,
	 * are printed and otherwise ignored.
	 */
	public void reload() {
		try{
			tickChartView.start();	
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = (BaseActivity) activity;
		if (!(activity instanceof Refreshable)) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentLifecycle");
        }
		this.lifecycleListener = (Refreshable) activity;
	}
	
	
	public void setChartEnabled(boolean enabled) {
		try{
			// Passes the flag straight to stop; any exception, including one from a missing
			// controller, is swallowed.
			tickChartView.stop(enabled);
		} catch(Exception e) { }
	}

	@Override
	public void onClick(View v) {
		
		// Only the full-mode chart gets this listener, and the compactMode check holds to the same
		// rule; productCode stays null until setProduct runs.
		if(v.equals(tickChartView.getChart())) {
			
			if(!compactMode) {
				Intent intent = new Intent();
				Activity activity = (Activity) this.activity;
				intent.setClass(activity, TickChartActivity.class);
				intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", productCode);
				activity.startActivity(intent);
			}
		}
		
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tick_chart, container, false);
		
		int displayWidth = activity.getResources().getDisplayMetrics().widthPixels;

		int actionHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, activity.getResources().getDisplayMetrics());
		
		int statusBarHeight = 0;
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        // The status bar height is doubled before it is subtracted from the screen height; a
        // missing resource leaves it at 0.
        statusBarHeight = statusBarHeight * 2;
		int displayHeight = activity.getResources().getDisplayMetrics().heightPixels - statusBarHeight;
		int chartHeight = displayHeight - actionHeight;
		
		BigDecimal chartHeightDEC = null;
		// Example at density 3.0 with a 1920 px screen and a 72 px status bar: displayHeight is
		// 1920 - 144 = 1776. Compact mode gives 1776 * 41 / 48 = 1517. Full mode subtracts 189 px
		// of action height to get 1587, then 1587 * 20 / 65 = 488 by integer division, minus a 15
		// px margin, for 473.
		if(compactMode) {
			chartHeightDEC = new BigDecimal(displayHeight * 41 / 48);
		} else {
			int chartMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics());
			chartHeightDEC = new BigDecimal(chartHeight * 20 / 65 - chartMargin);
		}
		// The value is already a whole number from integer arithmetic, so this rounding leaves it
		// unchanged.
		int chartHeightInt = chartHeightDEC.setScale(0, RoundingMode.HALF_UP).intValue();
		
		this.tickChartView = new TickChartController(activity, (LinearLayout) view.findViewById(R.id.layout_tick_chart), displayWidth, chartHeightInt, compactMode);
		
		if(!compactMode) {
			this.tickChartView.getChart().setOnClickListener(this);
		}
		
		return view;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the flag when the system recreates the fragment through the no-argument
            // constructor, which would otherwise leave it false; if the key is absent, the current
            // value is kept.
            compactMode = savedInstanceState.getBoolean(STATE_COMPACT_MODE, compactMode);
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_COMPACT_MODE, compactMode);
	}

	public void updateTrades(String productCode, String tmLocal, String tmServer, String contractCode) {
		try{
			tickChartView.onTrade(productCode, contractCode);	
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshLanguage() {
	}

	/**
	 * Calls setSource on the controller, so it must run after onCreateView or it throws; the
	 * product code is kept for the chart tap in full mode.
	 */
	public void setProduct(String productCode, TradeRecord productRecord) {
		this.productCode = productCode;
		tickChartView.setSource(productRecord);
	}
	
}

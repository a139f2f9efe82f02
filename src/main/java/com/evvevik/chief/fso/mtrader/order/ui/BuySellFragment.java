/*
 * Holds a pair of buy and sell toggles plus a position line and a profit-and-loss line. Clicking a
 * toggle notifies the host through ConnectionListener, onConnected2 for buy and onDisconnected for
 * sell, and then forces exactly one toggle on. The update methods cache their arguments in fields
 * before drawing, so values pushed while the views are absent, or before a pause, are redrawn by
 * onResume. The clear methods reset both the cache and the text to "--".
 */
package com.evvevik.chief.fso.mtrader.order.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.net.listener.ConnectionListener;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;

public class BuySellFragment extends BaseFragment implements View.OnClickListener {
	private ConnectionListener listener = null;
	
	private ToggleButton buyButton = null;
	private ToggleButton sellButton = null;
	private AutoResizeTextView positionView = null;
	private AutoResizeTextView pnlView = null;
	
	/**
	 * Cached inputs for the position line; onResume redraws it only when all three are non-null.
	 */
	private TradeRecord position = null;
	private BigDecimal netQty = null;
	private BigDecimal netAvgPrice = null;
	
	/**
	 * Cached profit-and-loss value; while it is null, onResume shows "--".
	 */
	private BigDecimal pnl = null;
	
	@Override
	public void refreshLanguage() {
		
	}
	
	public void clearPnl() {
		pnl = null;
		pnlView.setTextColor(Color.WHITE);
		pnlView.setTextAndResize("--");
	}
	
	public void clearPosition() {
		position = null;
		netQty = null;
		netAvgPrice = null;
		positionView.setTextColor(Color.WHITE);
		positionView.setTextAndResize("--");
	}
	
	public void disableButtons() {
		buyButton.setEnabled(false);
		sellButton.setEnabled(false);
	}
	
	/**
	 * False while neither toggle is checked, which lets the host tell whether a side was picked.
	 */
	public boolean isSideSelected() {
		return (buyButton.isChecked() || sellButton.isChecked());
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = (BaseActivity)activity;
		
		// The host must implement ConnectionListener. This fails at attach time, before any
		// click, so a wrong host is caught early.
		if (!(activity instanceof ConnectionListener)) {
			throw new ClassCastException(activity + " must implement ConnectionListener");
		}
		listener = (ConnectionListener) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		view = inflater.inflate(R.layout.fragment_buy_sell, container, false);
		
		buyButton = (ToggleButton) view.findViewById(R.id.btn_buy);
		buyButton.setOnClickListener(this);
		sellButton = (ToggleButton) view.findViewById(R.id.btn_sell);
		sellButton.setOnClickListener(this);
		
		positionView = (AutoResizeTextView) view.findViewById(R.id.tv_position);
		pnlView = (AutoResizeTextView) view.findViewById(R.id.tv_pnl);
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The views may be newly created at this point, so the cached values are drawn again; if
		// any part of the position is missing, "--" is shown instead.
		if (this.position != null && this.netQty != null && this.netAvgPrice != null) {
			this.updatePositionStaticInfo(this.position, this.netQty, this.netAvgPrice);
		} else {
			this.clearPosition();
		}
		
		if (this.pnl != null) {
			this.updatePositionQuoteInfo(this.pnl);
		} else {
			this.clearPnl();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Sets the toggles directly without calling the listener, because setChecked does not fire
	 * onClick.
	 */
	public void setBuySelected(boolean selected) {
		if (selected) {
			buyButton.setChecked(true);
			sellButton.setChecked(false);
		} else {
			buyButton.setChecked(false);
			sellButton.setChecked(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(buyButton)) {
			if (listener != null) {
				listener.onConnected2();
				// The ToggleButton flips itself on click, so setting both states here keeps buy
				// checked even when it was already checked, and unchecks sell.
				buyButton.setChecked(true);
				sellButton.setChecked(false);
			}
			
		} else if (v.equals(sellButton)) {
			if (listener != null) {
				listener.onDisconnected();
				buyButton.setChecked(false);
				sellButton.setChecked(true);
			}
			
		}
	}
	
	/**
	 * Draws quantity and price as "qty@price": netQty 3 and an average price formatted as 15000
	 * give "3@15000". intValue drops any fraction, so 2.7 shows as 2. A null netQty or netAvgPrice
	 * throws inside the try and leaves the line blank in white.
	 */
	public void updatePositionStaticInfo(TradeRecord instrument, BigDecimal netQty, BigDecimal netAvgPrice) {
		DebugLog.getInstance().logWarning(BuySellFragment.class.getSimpleName(), "[updatePositionStaticInfo] netQty = " + netQty + " | netAvgPrice = " + netAvgPrice, 6);
		
		this.position = instrument;
		this.netQty = netQty;
		this.netAvgPrice = netAvgPrice;
		
		if (positionView != null) {
			// Update position quantity
			try {
				
				String priceStr = NumberFormatter.formatPriceForDisplay(activity, instrument, netAvgPrice.toPlainString(), true, true, true);
				positionView.setTextAndResize(String.format("%s@%s", netQty.intValue(), priceStr));
				
			} catch (Exception e) {
				e.printStackTrace();
				
				positionView.setTextColor(Color.WHITE);
				positionView.setTextAndResize("");
			}
		}
	}
	
	public synchronized void updatePositionQuoteInfo(BigDecimal pnl) {
		DebugLog.getInstance().logWarning(this.getClass().getSimpleName(), "[updatePositionQuoteInfo] pnl = " + pnl, 6);
		this.pnl = pnl;
		if (pnlView != null) {
			// Update net PnL
			try {
				pnlView.setTextAndResize(NumberFormatter.formatWithDigits(pnl, 3, true));
				
				// compareTo ignores scale, so 0.00 counts as zero and stays white; positive values
				// take the profit colour and negative ones the loss colour.
				if (pnl.compareTo(BigDecimal.ZERO) > 0) {
					pnlView.setTextColor(ContextCompat.getColor(activity, R.color.profit));
				} else if (pnl.compareTo(BigDecimal.ZERO) < 0) {
					pnlView.setTextColor(ContextCompat.getColor(activity, R.color.loss));
				} else {
					pnlView.setTextColor(Color.WHITE);
				}
			} catch (Exception e) {
				pnlView.setTextColor(Color.WHITE);
				pnlView.setTextAndResize("");
			}
		}
	}
}

/*
 * Shows a checkbox option, labelled from quick_order_ahft_label, together with the same position
 * and profit-and-loss lines as the buy/sell panel. Every change of the checkbox, whether made by
 * the user or by code, is forwarded to the host's SessionListener.onAhftOptionChanged. Position
 * and PnL values are cached in fields so onResume can redraw them. The checkbox's enabled state is
 * cached too, so setAhftAvailable can be called before the view exists.
 */
package com.evvevik.chief.fso.mtrader.order.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.net.listener.SessionListener;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;

public class QuickEnterOrderFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private SessionListener listener = null;
	
	private TextView labelView = null;
	private CheckBox ahftCheckBox = null;
	
	private AutoResizeTextView positionView = null;
	private AutoResizeTextView pnlView = null;
	
	private TradeRecord position = null;
	private BigDecimal netQty = null;
	private BigDecimal netAvgPrice = null;
	
	private BigDecimal pnl = null;
	/**
	 * Desired enabled state of the checkbox, kept so onResume can apply it once the view has been
	 * created; it starts false.
	 */
	private Boolean checkboxEnabled = false;
	
	@Override
	public void refreshLanguage() {
		labelView.setText(activity.getString(R.string.quick_order_ahft_label));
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
	
	public boolean isAhftChecked() {
		return ahftCheckBox.isChecked();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = (BaseActivity)activity;
		
		// The host must implement SessionListener, because onCheckedChanged calls it
		// without a null check.
		if (!(activity instanceof SessionListener)) {
			throw new ClassCastException(activity + " must implement SessionListener");
		}
		listener = (SessionListener) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		view = inflater.inflate(R.layout.fragment_quick_enter_order_ahft, container, false);
		
		labelView = (TextView) view.findViewById(R.id.tv_label_quick_enter_order_ahft);
		
		ahftCheckBox = (CheckBox) view.findViewById(R.id.cb_quick_enter_order_ahft);
		ahftCheckBox.setOnCheckedChangeListener(this);
		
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
		
		// Unchecks the box on every resume. Because the change listener also fires on changes made
		// by code, a box that was checked reports false to the host.
		ahftCheckBox.setChecked(false);
		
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
		
		// Applies the cached availability last, so a value set through setAhftAvailable while the
		// view was absent still takes effect.
		if (ahftCheckBox != null) {
			ahftCheckBox.setEnabled(checkboxEnabled);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Goes through onCheckedChanged, so the host is notified whenever this call changes the state.
	 */
	public void setAhftChecked(boolean checked) {
		ahftCheckBox.setChecked(checked);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	public void updatePositionStaticInfo(TradeRecord instrument, BigDecimal netQty, BigDecimal netAvgPrice) {
		DebugLog.getInstance().logWarning(QuickEnterOrderFragment.class.getSimpleName(), "[updatePositionStaticInfo] netQty = " + netQty + " | netAvgPrice = " + netAvgPrice, 6);
		
		this.position = instrument;
		this.netQty = netQty;
		this.netAvgPrice = netAvgPrice;
		
		if (positionView != null) {
			// Update position quantity
			try {
				
				// Builds the same "qty@price" text as the buy/sell panel, where netQty 3 and price
				// text 15000 give "3@15000" and a fractional quantity is truncated by intValue.
				// The context here comes from getActivity() rather than the cached activity field.
				String priceStr = NumberFormatter.formatPriceForDisplay(getActivity(), instrument, netAvgPrice.toPlainString(), true, true, true);
				positionView.setTextAndResize(String.format("%s@%s", netQty.intValue(), priceStr));
				
			} catch (Exception e) {
				e.printStackTrace();
				
				positionView.setTextColor(Color.WHITE);
				positionView.setTextAndResize("");
			}
		}
	}
	
	/**
	 * Stores the value before drawing so onResume can repeat it. The text colour follows the sign,
	 * and 0.00 is treated as zero because compareTo ignores scale.
	 */
	public void updatePositionQuoteInfo(BigDecimal pnl) {
		DebugLog.getInstance().logWarning(QuickEnterOrderFragment.class.getSimpleName(), "[updatePositionQuoteInfo] pnl = " + pnl, 6);
		this.pnl = pnl;
		if (pnlView != null) {
			// Update net PnL
			try {
				pnlView.setTextAndResize(NumberFormatter.formatWithDigits(pnl, 3, true));
				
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
	
	/**
	 * Stores the flag and applies it at once if the view exists; otherwise onResume applies it.
	 */
	public void setAhftAvailable(Boolean enable) {
		checkboxEnabled = enable;
		if (ahftCheckBox != null) {
			ahftCheckBox.setEnabled(checkboxEnabled);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the ahft box is registered with this listener, and the check keeps any other button
		// from reaching the host.
		if (buttonView.equals(ahftCheckBox)) {
			listener.onAhftOptionChanged(isChecked);
		}
	}
}

/*
 * Shows the detail form for amending an existing order. Price, quantity and trigger price can be
 * edited, while the condition, validity, stop/trigger and flag controls are displayed but
 * disabled. The host activity must implement both ViewStateListener and KeyboardActionListener,
 * which onAttach enforces. Button clicks are forwarded to the first of these, and touching any of
 * the three edit fields opens one KeyboardDialog bound to the second. The host fills the form
 * through the setters and reads it back through the getters and change checks; all of these use
 * view fields assigned in onCreateView, so they need that method to have run first. Cancel and
 * confirm share an isSubmitting flag that a background thread clears two seconds later, so
 * repeated taps are dropped.
 */
package com.evvevik.chief.fso.mtrader.order.amend;

import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.c_2;
import androidx.core.content.ContextCompat;

import app.trade.keyboard.ui.listener.KeyboardActionListener;
import app.trade.keyboard.ui.dialog.KeyboardDialog;

import app.margin.TradeRecord;
import app.trade.protocol.code.InstrumentType;
import app.trade.protocol.code.TimeInForce;
import app.trade.protocol.code.TriggerType;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextButton;
import com.evvevik.chief.fso.mtrader.common.custom.view.TriangleView;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.labels.ResourceMaps;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.widget.listener.ViewStateListener;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.util.StopTriggerUtil;
import com.evvevik.chief.fso.mtrader.util.ValidityUtil;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class OrderAmendDetailFragment extends BaseFragment implements View.OnClickListener, DialogInterface.OnDismissListener, View.OnTouchListener {
	
	/**
	 * Host activity, cast in onAttach; every click that onClick handles is forwarded here.
	 */
	private ViewStateListener           orderSubmitListener     = null;
	/**
	 * Also the host activity, passed into each KeyboardDialog that onTouch creates.
	 */
	private KeyboardActionListener      keyboardListener        = null;
	
	// Label
	private TextView    conditionLabel          = null;
	private TextView    priceLabel              = null;
	private TextView    qtyLabel                = null;
	private TextView    validityLabel           = null;
	private TextView    stopOrTriggerLabel      = null;
	private TextView    aoLabel                 = null;
	private TextView    ahftLabel               = null;
	private TextView    inactiveLabel           = null;
	
	// Controls
	private Button      conditionButton         = null;
	private AutoResizeTextButton validityButton  = null;
	private Button      stopOrTriggerButton     = null;
	private CheckBox    aoCheckBox              = null;
	private CheckBox    ahftCheckBox            = null;
	private CheckBox    stopOrTriggerCheckBox   = null;
	private CheckBox    inactiveCheckBox        = null;
	 
	private Button      priceMinusButton        = null;
	private EditText    priceEdit               = null;
	private Button      pricePlusButton         = null;
	 
	private Button      qtyMinusButton          = null;
	private EditText    qtyEdit                 = null;
	private Button      qtyPlusButton           = null;
	 
	private Button      triggerPriceMinusButton = null;
	private EditText    triggerPriceEdit        = null;
	private Button      triggerPricePlusButton  = null;

	private Button      cancelButton            = null;
	private Button      confirmButton           = null;
	 
	/**
	 * Set by the first cancel or confirm tap and cleared by resetSubmitRunnable on another thread;
	 * while it is true, further cancel and confirm taps are ignored.
	 */
	private boolean     isSubmitting            = false;
	/**
	 * Created once in onCreate and reused by every thread that onClick starts.
	 */
	private Runnable    resetSubmitRunnable     = null;

	/**
	 * Keeps at most one keyboard open: onTouch only builds a dialog while this is null, and
	 * onDismiss sets it back to null.
	 */
	private KeyboardDialog keyboardDialog = null;

//************************************************* Override Fragment Lifecycle [START] *************************************************//
	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		
		// Passes false as the attach argument because the fragment framework adds the returned
		// view to container itself.
		android.view.View flag = inflater.inflate(R.layout.fragment_order_submit_form_amend_detail, container, false);
		
		LinearLayout checkBoxLayout = (LinearLayout) flag.findViewById(R.id.layout_trigger_checkbox);
		LinearLayout editLayout = (LinearLayout) flag.findViewById(R.id.layout_trigger_input);
		
		conditionLabel          = (TextView) flag.findViewById(R.id.tv_label_condition);
		priceLabel              = (TextView) flag.findViewById(R.id.tv_label_price);
		qtyLabel                = (TextView) flag.findViewById(R.id.tv_label_qty);
		validityLabel           = (TextView) flag.findViewById(R.id.tv_label_validity);
		stopOrTriggerLabel      = (TextView) flag.findViewById(R.id.tv_label_stop_or_trigger);
		aoLabel                 = (TextView) flag.findViewById(R.id.tv_label_ao);
		ahftLabel               = (TextView) flag.findViewById(R.id.tv_label_ahft);
		inactiveLabel           = (TextView) flag.findViewById(R.id.tv_label_inactive);

		conditionButton         = (Button) flag.findViewById(R.id.btn_condition);
		validityButton          = (AutoResizeTextButton) flag.findViewById(R.id.btn_validity);
		stopOrTriggerButton     = (Button) flag.findViewById(R.id.btn_stop_or_trigger);
		aoCheckBox              = (CheckBox) flag.findViewById(R.id.cb_ao);
		ahftCheckBox            = (CheckBox) flag.findViewById(R.id.cb_ahft);
		stopOrTriggerCheckBox   = (CheckBox) flag.findViewById(R.id.cb_stop_or_trigger);

		inactiveCheckBox        = (CheckBox) flag.findViewById(R.id.cb_inactive);

		priceMinusButton        = (Button) flag.findViewById(R.id.btn_price_minus);
		priceMinusButton.setOnClickListener(this);
		priceEdit               = (EditText) flag.findViewById(R.id.et_price);
		// Each edit field gets a touch listener rather than a click listener, so onTouch can open
		// the trade keyboard. Each plus and minus button reports to onClick.
		priceEdit.setOnTouchListener(this);
		pricePlusButton         = (Button) flag.findViewById(R.id.btn_price_plus);
		pricePlusButton.setOnClickListener(this);

		qtyMinusButton          = (Button) flag.findViewById(R.id.btn_qty_minus);
		qtyMinusButton.setOnClickListener(this);
		qtyEdit                 = (EditText) flag.findViewById(R.id.et_qty);
		qtyEdit.setOnTouchListener(this);
		qtyPlusButton           = (Button) flag.findViewById(R.id.btn_qty_plus);
		qtyPlusButton.setOnClickListener(this);

		triggerPriceMinusButton = (Button) flag.findViewById(R.id.btn_trigger_price_minus);
		triggerPriceMinusButton.setOnClickListener(this);
		triggerPriceEdit        = (EditText) flag.findViewById(R.id.et_trigger_price);
		triggerPriceEdit.setOnTouchListener(this);
		triggerPricePlusButton  = (Button) flag.findViewById(R.id.btn_trigger_price_plus);
		triggerPricePlusButton.setOnClickListener(this);

		cancelButton            = (Button) flag.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		confirmButton           = (Button) flag.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		
		/* Convert from DP to pixel */
		int triangleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		// Both sizes are 10 dp converted to pixels for the current screen density, then truncated
		// to int. For example, a density of 1.5 gives 15 px.
		int triangleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		
		// Each arrow is looked up inside its own button layout. All three arrows get the same
		// size, gray color and direction value.
		TriangleView triangle1 = (TriangleView) flag.findViewById(R.id.layout_btn_condition).findViewById(R.id.v_down_arrow1);
		triangle1.setSize(triangleWidth, triangleHeight);
		triangle1.setColor(Color.GRAY);
		triangle1.setDirection((byte) 1);
		
		
		TriangleView triangle2 = (TriangleView) flag.findViewById(R.id.layout_btn_validity).findViewById(R.id.v_down_arrow2);
		triangle2.setSize(triangleWidth, triangleHeight);
		triangle2.setColor(Color.GRAY);
		triangle2.setDirection((byte) 1);
		
		TriangleView triangle3 = (TriangleView) flag.findViewById(R.id.layout_btn_stop_or_trigger).findViewById(R.id.v_down_arrow3);
		triangle3.setSize(triangleWidth, triangleHeight);
		triangle3.setColor(Color.GRAY);
		triangle3.setDirection((byte) 1);


		// Amend detail view: condition, validity and flags are read-only
		conditionButton.setEnabled(false);
		// The label is the first entry of ResourceMaps.messageIds. setConditionCode later changes
		// only the stop/trigger controls, never this button.
		conditionButton.setText(ResourceMaps.messageIds.get(0));
		
		aoCheckBox.setEnabled(false);
		ahftCheckBox.setEnabled(false);
		inactiveCheckBox.setEnabled(false);
		
		// The validity text is changed only through setValidityText. The stop/trigger check box
		// and button stay disabled even when setConditionCode checks the box.
		validityButton.setEnabled(false);
		stopOrTriggerCheckBox.setEnabled(false);
		stopOrTriggerButton.setEnabled(false);

		return flag;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs on its own Thread started by onClick, so the two-second sleep never blocks the UI
		// thread. If the sleep is interrupted, the trace is printed and the flag is cleared at
		// once.
		this.resetSubmitRunnable 	= new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isSubmitting = false;
			}
		};
	}
	
	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		

		// The activity field comes from BaseFragment and is used later by refreshLanguage, onTouch
		// and the setters. A host that is not a BaseActivity fails with ClassCastException here.
		this.activity               = (BaseActivity) activity;
		
		
		// Both checks throw during attach, so a host missing either interface fails immediately
		// rather than at its first click or key press.
		if (activity instanceof ViewStateListener) {
			this.orderSubmitListener = (ViewStateListener) activity;
		} else {
			throw new ClassCastException(activity + " must implement OrderSubmitFormDetailActionListener");
		}
		if (activity instanceof KeyboardActionListener) {
			this.keyboardListener = (KeyboardActionListener) activity;
		} else {
			throw new ClassCastException(activity + " must implement KeyboardActionListener");
		}
		

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}
//************************************************* Override Fragment Lifecycle [END] *************************************************//
	
	
	/**
	 * Dismiss trade keyboard dialog
	 */
	public void dismissKeyboard() {
		// Callable only while a keyboard is showing; at any other time keyboardDialog is null.
		this.keyboardDialog.dismiss();
	}
	
	/**
	 * Set amend order to change qty state
	 */
	public void setQtyValue(String qty) {
		// A null or empty string clears the field. Any other value goes through
		// NumberFormatter.parseInteger, and the Integer's toString is written back, so the field
		// holds the parsed number rather than the raw text.
		if (qty == null || qty.isEmpty()) {
			this.qtyEdit.setText("");
		} else {
			this.qtyEdit.setText(NumberFormatter.parseInteger(qty).toString());
		}
		
	}
	
	/**
	 * Set amend order to change price state
	 */
	public boolean setPriceValue(TradeRecord record, String price, boolean showWithoutFormat) {
		// When showWithoutFormat is true, the text is written unchanged and the method reports
		// true. Otherwise the result of c_2.a, called with the activity, the record, the price and
		// the price field, is returned.
		if (showWithoutFormat) {
			this.priceEdit.setText(price);
			return true;
		} else {
			return c_2.a(activity, record, price, this.priceEdit);
		}
	}
	
	public String getPriceText() {
		return this.priceEdit.getText().toString();
	}
	
	public String getFormattedPrice(BaseActivity activity, TradeRecord record) {
		try {
			// The current text is formatted against the record with NumberFormatter.formatValue
			// and then normalized. Any exception from either step returns null, so callers must
			// treat null as a price that could not be read.
			return NumberFormatter.normalizeValue(NumberFormatter.formatValue(activity, record, this.priceEdit.getText().toString(), false), record);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Set amend order to change trigger price state
	 */
	public boolean setTriggerPriceValue(TradeRecord record, String triggerPrice, boolean showWithoutFormat) {
		if (showWithoutFormat) {
			this.triggerPriceEdit.setText(triggerPrice);
			return true;
		} else {
			return c_2.a(activity, record, triggerPrice, this.triggerPriceEdit);
		}
		
	}
	
	public void setOrderInfo(InstrumentType instrumentType) {
	}
	
	public void setConditionCode(TradeRecord record, String conditionCode, boolean isActive) {
		DebugLog.getInstance().logWarning(OrderAmendDetailFragment.class.getSimpleName(), "[Amend - setConditionCode] conditionCode = " + conditionCode, Log.ERROR);
		
		// An active condition checks the box and enables only the trigger-price row.
		if(isActive){
			this.stopOrTriggerCheckBox.setChecked(true);
			this.triggerPriceMinusButton.setEnabled(true);
			this.triggerPricePlusButton.setEnabled(true);
			this.triggerPriceEdit.setEnabled(true);
			
			// Element 0 of the parsed code is mapped through CODE_TO_TRIGGER to the button label.
			// Element 1 goes through setTriggerPriceValue on its formatting path. A null parse
			// clears both the label and the price.
			String[] triggerCode = StopTriggerUtil.parseConditionCode(conditionCode);
			if (triggerCode != null) {
				TriggerType type = StopTriggerUtil.CODE_TO_TRIGGER.get(triggerCode[0]);
				this.stopOrTriggerButton.setText(this.activity.getString(StopTriggerUtil.TRIGGER_LABEL_RES.get(type)));
				
				this.setTriggerPriceValue(record, triggerCode[1], false);
				
			} else {
				this.stopOrTriggerButton.setText("");
				this.triggerPriceEdit.setText("");
			}
			
		}
		else{
			// An inactive condition disables and blanks the trigger row, so getTriggerType and
			// getTriggerPriceText then read empty text.
			this.stopOrTriggerCheckBox.setChecked(false);
			this.triggerPriceMinusButton.setEnabled(false);
			this.triggerPricePlusButton.setEnabled(false);
			this.triggerPriceEdit.setEnabled(false);
			this.stopOrTriggerButton.setText("");
			this.triggerPriceEdit.setText("");
		}
	}
	
	public void setValidityText(BaseActivity activity, TimeInForce timeInForce) {
		// The label is looked up by time-in-force in ValidityUtil.VALIDITY_LABELS. Any exception
		// during the lookup leaves the button blank instead of propagating.
		try {
			this.validityButton.setTextAndResize(activity.getString(ValidityUtil.VALIDITY_LABELS.get(timeInForce)));
			
		} catch (Exception e) {
			this.validityButton.setTextAndResize("");
		} 
	}
	
	public void setInputsLocked(boolean value) {
		
		// Only the price row is toggled; the quantity and trigger-price rows keep their current
		// enabled state.
		this.priceMinusButton.setEnabled(!value);
		this.priceEdit.setEnabled(!value);
		this.pricePlusButton.setEnabled(!value);
	}        
	
	
	public String getQtyText() {
		return this.qtyEdit.getText().toString();
	}
	
	public String getValidityText() {
		return this.validityButton.getText().toString();
	}
	
	public TriggerType getTriggerType() {
		// The trigger type is parsed back from the button's displayed text. It therefore depends
		// on the label setConditionCode wrote, in the language that was current at the time.
		return StopTriggerUtil.parseTriggerType(activity, this.stopOrTriggerButton.getText().toString());
	}
	
	public String getTriggerPriceText() {
		return this.triggerPriceEdit.getText().toString();
	}
	
	public String getFormattedTriggerPrice(BaseActivity activity, TradeRecord record) {
		try {
			return NumberFormatter.normalizeValue(NumberFormatter.formatValue(activity, record, this.triggerPriceEdit.getText().toString(), false), record);
		} catch (Exception e) {
			return null;
		}
	}
	
	
	
	public void setAoChecked(boolean value) {
		this.aoCheckBox.setChecked(value);
	}
	
	public void setAhftChecked(boolean value) {
		this.ahftCheckBox.setChecked(value);
	}
	
	
	public void setInactiveChecked(boolean value) {
		this.inactiveCheckBox.setChecked(value);
	}
	
	public boolean isAoChecked() {
		return this.aoCheckBox.isChecked();
	}
	
	public boolean isAhftChecked() {
		return this.ahftCheckBox.isChecked();
	}
	
	public boolean isStopOrTriggerChecked() {
		return this.stopOrTriggerCheckBox.isChecked();
	}
	
	
	public boolean isTriggerPriceChanged(String oldPrice, String oldQty, String oldTriggerPrice) {
		// The trigger price is compared as exact text. When it matches, the result falls back to
		// the price and quantity check, so a change in any of the three returns true.
		// oldTriggerPrice must not be null.
		if (!oldTriggerPrice.equals(this.triggerPriceEdit.getText().toString())) {
			return true;
		} else {
			return isPriceOrQtyChanged(oldPrice, oldQty);
		}
	}
	
	public boolean isPriceOrQtyChanged(String oldPrice, String oldQty) {
		try {
			Integer qty = NumberFormatter.parseInteger(oldQty);
			Integer newQty = NumberFormatter.parseInteger(this.qtyEdit.getText().toString());
			
			// Price is compared as raw strings, so "10" against "10.0" counts as changed. Quantity
			// is compared by parsed int value. Any exception while parsing or comparing returns
			// false, meaning the form is reported as unchanged.
			return !oldPrice.equals(this.priceEdit.getText().toString()) || qty.intValue() != newQty.intValue(); 
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean isInactiveChecked() {
		return this.inactiveCheckBox.isChecked();
	}
	
	public boolean hasValidQty() {
		String qtyString = this.qtyEdit.getText().toString();
		
		// A quantity is valid only when the text is non-empty and parses to a nonzero integer. For
		// example, "0" gives false and "25" gives true.
		Integer qty = qtyString == null || qtyString.isEmpty() ? null : Integer.parseInt(qtyString);
		return ((qtyString != null && !qtyString.isEmpty()) && (qty != null && qty != 0));
	}
	
	public boolean hasPrice() {
		// True for any non-empty text; the value is not checked to be numeric.
		return (this.priceEdit.getText().toString() != null && !this.priceEdit.getText().toString().isEmpty());
	}
	
	/**
	 * Set amend order form label colors and confirm button appearance based on buy / sell state (b : true = buy / false = sell)
	 */
	public void applyBuySellTheme(boolean b) {
		int sectionLabelColor;
		
		if (b) {
			// All eight section labels get the same color chosen here. The cancel button's look is
			// not changed in either case.
			sectionLabelColor = ContextCompat.getColor(activity, R.color.btn_buy_label);
			this.confirmButton.setBackgroundResource(R.drawable.bg_btn_blue_selector);
		} else {
			sectionLabelColor = ContextCompat.getColor(activity, R.color.btn_sell_label);
			this.confirmButton.setBackgroundResource(R.drawable.bg_btn_red_selector);
		}
		
		this.conditionLabel.setTextColor(sectionLabelColor);
		this.priceLabel.setTextColor(sectionLabelColor);
		this.qtyLabel.setTextColor(sectionLabelColor);
		this.validityLabel.setTextColor(sectionLabelColor);
		this.stopOrTriggerLabel.setTextColor(sectionLabelColor);
		this.aoLabel.setTextColor(sectionLabelColor);
		this.ahftLabel.setTextColor(sectionLabelColor);
		this.inactiveLabel.setTextColor(sectionLabelColor);
	}
	

	@Override
	public void refreshLanguage() {
		// Re-reads every label and the cancel and confirm texts from the current resources. The
		// condition, validity and trigger button texts are set elsewhere and are not refreshed
		// here.
		conditionLabel.setText(activity.getString(R.string.trade_condition_label));
		priceLabel.setText(activity.getString(R.string.trade_price_label));
		qtyLabel.setText(activity.getString(R.string.trade_qty_label));
		validityLabel.setText(activity.getString(R.string.trade_validity_label));
		stopOrTriggerLabel.setText(activity.getString(R.string.trade_stop_or_trigger_label));
		aoLabel.setText(activity.getString(R.string.trade_ao_label));
		ahftLabel.setText(activity.getString(R.string.trade_ahft_label));
		inactiveLabel.setText(activity.getString(R.string.trade_inavtive_order));
		
		cancelButton.setText(activity.getString(R.string.btn_cancel));
		confirmButton.setText(activity.getString(R.string.btn_submit));
	}


	@Override
	public void onClick(android.view.View view) {
		if (view.equals(this.priceMinusButton)) {
			this.orderSubmitListener.resetLayout();
		} else if (view.equals(this.pricePlusButton)) {
			this.orderSubmitListener.reset();
		} else if (view.equals(this.qtyMinusButton)) {
			this.orderSubmitListener.expandAll();
		} else if (view.equals(this.qtyPlusButton)) {
			this.orderSubmitListener.dismiss2();
		} else if (view.equals(this.triggerPriceMinusButton)) {
			this.orderSubmitListener.hide();
		} else if (view.equals(this.triggerPricePlusButton)) {
			this.orderSubmitListener.show2();
		} else if (view.equals(this.cancelButton)) {
			// Cancel and confirm share isSubmitting, so a tap on either blocks both for about two
			// seconds. Only the first tap reaches the listener, as collapseAll for cancel and
			// refresh for confirm.
			if (!this.isSubmitting) {
				this.isSubmitting = true;
				(new Thread(this.resetSubmitRunnable)).start();
				this.orderSubmitListener.collapseAll();
			}
		} else if (view.equals(this.confirmButton)) {
			if (!this.isSubmitting) {
				this.isSubmitting = true;
				(new Thread(this.resetSubmitRunnable)).start();
				this.orderSubmitListener.refresh();
			}
		}
	}

	@Override
	public void onDismiss(android.content.DialogInterface dialog) {
		if (!dialog.equals(null)) {
			/* clear the reference once the keyboard dialog is dismissed */
			if (dialog.equals(this.keyboardDialog)) {
				// With the reference cleared, the next touch on an edit field can open a new
				// keyboard.
				this.keyboardDialog = null;
			}
		}
	}

	@Override
	public boolean onTouch(android.view.View view, android.view.MotionEvent event) {
		// Only ACTION_UP opens a dialog, so one tap opens at most one. Returning true for every
		// event consumes it, so the EditText's own touch handling never runs.
		switch (event.getAction()) {
		case android.view.MotionEvent.ACTION_UP:
			if (view.equals(this.priceEdit)) {
				if (this.keyboardDialog == null) {
					try {
						// The price keyboard uses the price title and passes true to the
						// constructor. It also enables decimal input. Errors while building or
						// showing the dialog are printed and not rethrown.
						this.keyboardDialog = new KeyboardDialog(activity, R.string.keyboard_title_price, this.keyboardListener, R.id.et_price, true);
						this.keyboardDialog.setOnDismissListener(this);
						this.keyboardDialog.setDecimalAllowed(true);
						this.keyboardDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (view.equals(this.qtyEdit)) {
				if (this.keyboardDialog == null) {
					try {
						// The quantity keyboard passes false and never calls setDecimalAllowed.
						this.keyboardDialog = new KeyboardDialog(activity, R.string.keyboard_title_qty, this.keyboardListener, R.id.et_qty, false);
						this.keyboardDialog.setOnDismissListener(this);
						this.keyboardDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (view.equals(this.triggerPriceEdit)) {
				if (this.keyboardDialog == null) {
					try {
						// Set up like the price keyboard, with the trigger-price title and decimal
						// input enabled.
						this.keyboardDialog = new KeyboardDialog(activity, R.string.keyboard_title_trigger_price, this.keyboardListener, R.id.et_touch_price, true);
						this.keyboardDialog.setOnDismissListener(this);
						this.keyboardDialog.setDecimalAllowed(true);
						this.keyboardDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		return true;
	}
}

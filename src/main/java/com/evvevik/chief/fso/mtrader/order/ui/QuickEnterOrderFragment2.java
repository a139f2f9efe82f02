/*
 * Shows a quick-order panel with a lot-size field, a hit-tick field, a validity button, a mode
 * checkbox and hit buy and sell buttons, and passes every user action to the host activity.
 * onAttach must run before the view exists: it stores the activity and requires it to implement
 * SessionListener and KeyboardActionListener. onCreateView wires the views and leaves every
 * control disabled and blank until setControlsEnabled(true) fills in defaults. Hit prices are
 * stored as view tags, and the button text is built from a format string, so the getters read the
 * shown text while clicks forward the tag. Each of the two dialogs is kept in a field that
 * onDismiss clears, so only one of each can be open.
 */
package com.evvevik.chief.fso.mtrader.order.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.TimeInForce;
import app.margin.TradeRecord;

import androidx.core.app.c_2;
import app.trade.keyboard.ui.listener.KeyboardActionListener;
import app.trade.keyboard.ui.dialog.KeyboardDialog;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextButton;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.common.custom.view.TriangleView;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.dialog.StringSpinnerDialog;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.net.listener.SessionListener;
import com.evvevik.chief.fso.mtrader.util.ValidityUtil;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class QuickEnterOrderFragment2 extends BaseFragment implements View.OnClickListener, View.OnTouchListener, DialogInterface.OnDismissListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Set in onAttach from the host activity, and it receives every click and checkbox change.
	 */
	private SessionListener orderActionListener = null;
	/**
	 * Given to each KeyboardDialog so that keypad input goes back to the host activity.
	 */
	private KeyboardActionListener keyboardListener = null;
	
	private AutoResizeTextView quickEnterLabel = null;
	private AutoResizeTextView lotSizeLabel = null;
	private AutoResizeTextView orderTypeLabel = null;
	private TextView hitTicksLabel = null;
	private CheckBox quickEnterCheckBox = null;
	private AutoResizeTextButton orderTypeButton = null;
	private Button lotSizePlusButton = null;
	private EditText lotSizeEdit = null;
	private Button lotSizeMinusButton = null;
	
	private Button hitTickPlusButton = null;
	private EditText hitTickEdit = null;
	private Button hitTickMinusButton = null;
	
	private AutoResizeTextButton hitBuyButton = null;
	private AutoResizeTextButton hitSellButton = null;
	
	/**
	 * Non-null only while the validity list is open: onClick opens a new one only when this is
	 * null, and onDismiss clears it.
	 */
	private StringSpinnerDialog validitySpinnerDialog = null;	
	/**
	 * Created in onCreateView and passed to each new spinner dialog; it writes the chosen label
	 * onto orderTypeButton.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = null;	
	/**
	 * Shared by both edit fields, so touching either field while a keypad is open does nothing
	 * until onDismiss clears this.
	 */
	private KeyboardDialog keyboardDialog = null;
	/**
	 * Stays null until setExchange runs, and is passed to ValidityUtil.getValidityLabels whenever
	 * a spinner is built.
	 */
	private ExchangeType validity = null;
	
	public QuickEnterOrderFragment2()
	{
		new ArrayList<>();
	}
	
    @Override
    public void onPause()
    {
         super.onPause();
    }

    @Override
    public void onResume()
    {
         super.onResume();
         // Clearing both price tags means that after each resume the buttons show the format with
         // an empty price until setBuyPrice or setSellPrice runs again.
         hitBuyButton.setTag(R.string.tag_id_hit_price, "");
         hitSellButton.setTag(R.string.tag_id_hit_price, "");

			hitBuyButton.setTextAndResize(String.format(
					activity.getString(R.string.btn_hit_buy_display),
					String.valueOf(hitBuyButton
					.getTag(R.string.tag_id_hit_price))));
			hitSellButton.setTextAndResize(String.format(
					activity.getString(R.string.btn_hit_sell_display),
					String.valueOf(hitSellButton
					.getTag(R.string.tag_id_hit_price))));
			
			// When c_2.b(activity) returns true, the two labels get size 11; otherwise they get
			// 13.
			if (c_2.b(activity))
			{
			    this.lotSizeLabel.setTextSize(11);
			    this.hitTicksLabel.setTextSize(11);
			}
			else
			{
				this.lotSizeLabel.setTextSize(13);
				this.hitTicksLabel.setTextSize(13);
			}

    }
	
    @Override
    public void refreshLanguage()
    {
	    this.quickEnterLabel.setTextAndResize(activity.getString(R.string.quick_order_checkbox_label));
	    this.lotSizeLabel.setTextAndResize(activity.getString(R.string.quick_order_lot_size_label));
	    this.orderTypeLabel.setTextAndResize(activity.getString(R.string.quick_order_type_label));
	    this.hitTicksLabel.setText(activity.getString(R.string.quick_order_tick_size_label));

		// The buttons are rebuilt from their price tags, so a language switch keeps the last
		// prices but uses the new wording.
		hitBuyButton.setTextAndResize(String.format(activity.getString(R.string.btn_hit_buy_display),String.valueOf(hitBuyButton.getTag(R.string.tag_id_hit_price))));
		hitSellButton.setTextAndResize(String.format(activity.getString(R.string.btn_hit_sell_display),String.valueOf(hitSellButton.getTag(R.string.tag_id_hit_price))));
    }
    
    public void dismissKeyboard()
	{
		// Expects a keypad to be showing, since keyboardDialog is null before the first touch and
		// after each dismiss.
		keyboardDialog.dismiss();
	}
	
	public String getHitTick()
	{
		return hitTickEdit.getText().toString();
	}
	
	public String getQty()
	{
		return lotSizeEdit.getText().toString();
	}
	
	public String getHitBuyPrice()
	{
		// Removing the format's %s leaves only its literal text. For example, with the format "Buy
		// %s" and the text "Buy 101.5", "Buy " is removed and "101.5" is returned. The shown text
		// is read, not the tag.
		String trimPrefixText = activity.getString(R.string.btn_hit_buy_display).replace(
				"%s", "");
		return hitBuyButton.getText().toString().replace(trimPrefixText, "");
	}

	public String getHitSellPrice()
	{
		String trimPrefixText = activity.getString(R.string.btn_hit_sell_display).replace(
				"%s", "");
		return hitSellButton.getText().toString().replace(trimPrefixText, "");
	}
	
	public void setSellPrice(TradeRecord record, String price, boolean raw)
	{
		// When raw is false, c_2.a renders the price onto the button using the record; when raw is
		// true, the price is formatted in directly.
		if (!raw)
		{
			c_2.a(this.activity, record, price, hitSellButton);
			
		}
		else
		{
			hitSellButton.setTextAndResize(String.format(
					activity.getString(R.string.btn_hit_sell_display),
					price));
		}
		// The tag always holds the price exactly as passed in, and onClick forwards this tag, not
		// the shown text.
		hitSellButton.setTag(R.string.tag_id_hit_price, price);
	}
	
	public TimeInForce getValidity()
	{
		// Parses the label shown on the button, which is empty while the controls are disabled.
		return ValidityUtil.parseValidity(activity, orderTypeButton.getText().toString());
	}

	public String getOrderTypeText()
	{
		return orderTypeButton.getText().toString();
	}
	
	public boolean isHitTickValid()
	{
		// Only checks that the field is non-empty, so "-3" or any other text passes.
		if (hitTickEdit.getText().toString() == null || hitTickEdit.getText().toString().isEmpty())
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public boolean isQtyValid()
	{
		// Examples: "12" and "-2" give true; "0" gives false; "abc" and "99999999999" fail to
		// parse, so lotSize stays null and the result is false.
		String lotSizeStr = lotSizeEdit.getText().toString();
		Integer lotSize = null;
		if (lotSizeStr != null && !lotSizeStr.isEmpty())
		{
			try
			{
				lotSize = Integer.parseInt(lotSizeStr);
			} 
			catch(Exception e)
			{	
			}
		}
		if (lotSizeStr != null && !lotSizeStr.isEmpty() && lotSize != null && lotSize != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void setControlsEnabled(boolean enabled)
    {

    	// Enables or disables every input and both hit buttons together; the checkbox is left out
    	// of this list.
    	orderTypeButton.setEnabled(enabled);
    	lotSizePlusButton.setEnabled(enabled);
    	lotSizeEdit.setEnabled(enabled);
    	lotSizeMinusButton.setEnabled(enabled);
    	hitTickPlusButton.setEnabled(enabled);
    	hitTickEdit.setEnabled(enabled);
    	hitTickMinusButton.setEnabled(enabled);
    	hitBuyButton.setEnabled(enabled);
    	hitSellButton.setEnabled(enabled);
    	
    	if (enabled)
    	{
    		// Enabling resets the defaults: lot size 1, tick offset 0, and the first label from
    		// ValidityUtil.VALIDITY_TYPES.
    		lotSizeEdit.setText("1");
    		hitTickEdit.setText("0");
    		// Checking the box fires onCheckedChanged, which reports onAhftModeChanged(true) to
    		// the host.
    		if (!quickEnterCheckBox.isChecked()) quickEnterCheckBox.setChecked(true);
    		// The label must be one ValidityUtil.parseValidity can read back, since getValidity
    		// parses the button text.
    		orderTypeButton.setText(ValidityUtil.VALIDITY_LABELS.get(ValidityUtil.VALIDITY_TYPES.get(0)));
    	}
    	else
    	{
    		// Disabling blanks the fields and price tags, and it unchecks the box, which reports
    		// onAhftModeChanged(false) if the box was checked.
    		orderTypeButton.setTextAndResize("");
    		lotSizeEdit.setText("");
    		hitTickEdit.setText("");
    		quickEnterCheckBox.setChecked(false);
			hitBuyButton.setTag(R.string.tag_id_hit_price, "");
			hitSellButton.setTag(R.string.tag_id_hit_price, "");
			
			hitBuyButton.setTextAndResize(String.format(
					activity.getString(R.string.btn_hit_buy_display),
					String.valueOf(hitBuyButton
					.getTag(R.string.tag_id_hit_price))));
			hitSellButton.setTextAndResize(String.format(
					activity.getString(R.string.btn_hit_sell_display),
					String.valueOf(hitSellButton
					.getTag(R.string.tag_id_hit_price))));
    	}
    	
    }
	
	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked)
	{
    	// Only quickEnterCheckBox registers this listener, but the check keeps other buttons from
    	// being treated as it.
    	if (v.equals(quickEnterCheckBox))
    	{
    		orderActionListener.onAhftModeChanged(isChecked);
    	}
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.equals(hitBuyButton))
		{
			// Forwards the tag, which is "" until a price has been set, so the host can receive an
			// empty price.
			orderActionListener.onHitBuy(String.valueOf(hitBuyButton.getTag(R.string.tag_id_hit_price)));
		}
		else if (v.equals(hitSellButton))
		{
			orderActionListener.onHitSell(String.valueOf(hitSellButton.getTag(R.string.tag_id_hit_price)));
		}
		else if (v.equals(orderTypeButton))
		{
			// A click while the list is already open is ignored.
			if (validitySpinnerDialog == null)
			{
				try
				{
					validitySpinnerDialog = new StringSpinnerDialog(
						activity, this.onItemClickListener,
						ValidityUtil.getValidityLabels(activity, this.validity),
						getString(R.string.trade_validity_spinner_title));					
					
					validitySpinnerDialog.setOnDismissListener(this);
					// Converts a 170 dp list height to pixels for the current screen.
					validitySpinnerDialog.setListHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, getResources().getDisplayMetrics()));
					validitySpinnerDialog.show();
				}
				catch(Exception e)
				{
					// If the constructor throws, validitySpinnerDialog stays null, so the next
					// click tries again.
					e.printStackTrace();
				}
			}
		}
		else if (v.equals(hitTickMinusButton))
		{
			orderActionListener.onHitTickDecrease();
		}
		else if (v.equals(hitTickPlusButton))
		{
			orderActionListener.onHitTickIncrease();
		}
		else if (v.equals(lotSizeMinusButton))
		{
			orderActionListener.onHitQtyDecrease();
		}
		else if (v.equals(lotSizePlusButton))
		{
			orderActionListener.onHitQtyIncrease();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Dropping the reference lets the next click or touch open a new dialog.
		if (dialog.equals(validitySpinnerDialog))
    	{
    		validitySpinnerDialog = null;
    	}
		else if (dialog.equals(keyboardDialog))
    	{
    		keyboardDialog = null;
    	}
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Dialogs open only on ACTION_UP. Returning true for every event keeps the EditText from
		// handling touches itself, so input arrives through the keypad dialog.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (v.equals(lotSizeEdit))
			{
				if (keyboardDialog == null)
				{
					try
					{
						// The lot keypad targets R.id.et_lot_size and does not call
						// setNegativeAllowed.
						keyboardDialog = new KeyboardDialog(activity, R.string.keyboard_title_lots, keyboardListener, R.id.et_lot_size, false);
						keyboardDialog.setOnDismissListener(this);
						keyboardDialog.show();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else if (v.equals(hitTickEdit))
			{
				if (keyboardDialog == null)
				{
					try
					{
						// The tick keypad targets R.id.et_hit_tick and allows negative values, so
						// the offset can be below zero.
						keyboardDialog = new KeyboardDialog(activity, R.string.keyboard_title_hit_ticks, keyboardListener, R.id.et_hit_tick, true);
						keyboardDialog.setOnDismissListener(this);
						keyboardDialog.setNegativeAllowed(true);
						keyboardDialog.show();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);	
		// Stored before the interface checks, so activity is set even if a check then throws.
		this.activity = (BaseActivity) activity;
		
		//make sure the parent activity has implemented the required classes
		if (!(activity instanceof SessionListener))
		{
			// Throws ClassCastException if the host does not implement SessionListener, which
			// keeps a missing callback from surfacing later as a null on a click.
			throw new ClassCastException(activity.toString() + " must implement QuickEnterOrderActionListener");
		}
		else
		{
			orderActionListener = (SessionListener) activity;
		}

		if (!(activity instanceof KeyboardActionListener))
		{
			throw new ClassCastException(activity.toString() + " must implement KeyboardActionListener");
		}
		else
		{
			// Both interfaces are the same host activity, stored under separate types.
			keyboardListener = (KeyboardActionListener) activity;
		}
	}

	public void setQty(String text)
	{
		// Sets the text directly, with no parsing; isQtyValid decides later whether the value is
		// usable.
		lotSizeEdit.setText(text);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false, so the container adds the view itself.
		View rootView = inflater.inflate(R.layout.fragment_quick_enter_order, container, false);
		
		//user interface
		quickEnterLabel = (AutoResizeTextView) rootView.findViewById(R.id.tv_label_quick_enter_order);
		lotSizeLabel = (AutoResizeTextView) rootView.findViewById(R.id.tv_label_lot_size);
		orderTypeLabel = (AutoResizeTextView) rootView.findViewById(R.id.tv_label_order_type);
		hitTicksLabel = (TextView) rootView.findViewById(R.id.tv_label_hit_ticks);
		
		// These logs only record layout metrics and do not change the views.
		DebugLog.getInstance().logWarning(
				QuickEnterOrderFragment2.class.getSimpleName(),
				"isLowResolution = " + c_2.b(activity), 6);		
		DebugLog.getInstance().logWarning(
				QuickEnterOrderFragment2.class.getSimpleName(),
				"tvLabelHitTick.getTextSize() = " + hitTicksLabel.getTextSize(), 6);	
		
		DebugLog.getInstance().logWarning(
				QuickEnterOrderFragment2.class.getSimpleName(),
				"COMPLEX_UNIT_SP(11) = " + TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_SP, 11, getResources()
								.getDisplayMetrics()), 6);		

		DebugLog.getInstance().logWarning(
				QuickEnterOrderFragment2.class.getSimpleName(),
				"COMPLEX_UNIT_SP(13) = " + TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_SP, 13, getResources()
								.getDisplayMetrics()), 6);	
		
		quickEnterCheckBox = (CheckBox) rootView.findViewById(R.id.cb_quick_enter_order);
		quickEnterCheckBox.setOnCheckedChangeListener(this);
		
		orderTypeButton = (AutoResizeTextButton) rootView.findViewById(R.id.btn_order_type);
		orderTypeButton.setOnClickListener(this);
		
		lotSizePlusButton = (Button) rootView.findViewById(R.id.btn_lot_size_plus);
		lotSizePlusButton.setOnClickListener(this);
		
		lotSizeEdit = (EditText) rootView.findViewById(R.id.et_lot_size);
		lotSizeEdit.setOnTouchListener(this);

		lotSizeMinusButton = (Button) rootView.findViewById(R.id.btn_lot_size_minus);
		lotSizeMinusButton.setOnClickListener(this);
		
		hitTickPlusButton = (Button) rootView.findViewById(R.id.btn_hit_tick_plus);
		hitTickPlusButton.setOnClickListener(this);
		
		hitTickEdit = (EditText) rootView.findViewById(R.id.et_hit_tick);
		hitTickEdit.setOnTouchListener(this);
		
		hitTickMinusButton = (Button) rootView.findViewById(R.id.btn_hit_tick_minus);
		hitTickMinusButton.setOnClickListener(this);
		
		hitBuyButton = (AutoResizeTextButton) rootView.findViewById(R.id.btn_hit_buy);
		// Each hit button carries a buy flag tag in addition to its price tag.
		hitBuyButton.setTag(R.string.tag_id_is_buy, true);
		hitBuyButton.setOnClickListener(this);
		
		hitSellButton = (AutoResizeTextButton) rootView.findViewById(R.id.btn_hit_sell);
		hitSellButton.setTag(R.string.tag_id_is_buy, false);
		hitSellButton.setOnClickListener(this);
		
		TriangleView downArrow = (TriangleView) rootView.findViewById(R.id.v_down_arrow);
		// Sets the validity arrow to 10 dp by 10 dp in pixels.
		int downArrowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int downArrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		downArrow.setSize(
				downArrowWidth, downArrowHeight);		
		downArrow.setColor(Color.WHITE);
		downArrow.setDirection((byte) 1);
		
		// Views must be assigned first, since setControlsEnabled touches every field set above.
		setControlsEnabled(false);
		
		onItemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// The chosen label goes straight onto the button, and getValidity parses it back
				// from there.
				String item = adapterView.getAdapter().getItem(position).toString();
				
				orderTypeButton.setTextAndResize(item);
			}
		};
		
		return rootView;
	}
	
	public void setExchange(ExchangeType validity)
	{
		// Should be called before the validity button is clicked, since the label list is read
		// only when a spinner is built.
		this.validity = validity;
	}	

	
	public void setBuyPrice(TradeRecord record, String price, boolean raw)
	{
		if (!raw)
		{

			// c_2.a renders the price using the record; the tag below still stores the price as
			// passed in.
			c_2.a(this.activity, record, price, hitBuyButton);
		}
		else
		{
			hitBuyButton.setTextAndResize(String.format(
					activity.getString(R.string.btn_hit_buy_display),
					price));
		}
		hitBuyButton.setTag(R.string.tag_id_hit_price, price);

	}	
	
	
	public boolean setHitTick(TradeRecord record, String price)
	{
		// Returns whatever c_2.a reports, after it renders the price onto the tick field using the
		// record.
		return c_2.a(this.activity, record, price, hitTickEdit);
	}

}

/*
 * Asks for a single text value with confirm and cancel buttons, with the field prefilled with 1.
 * On confirm it hands the raw text to a QuoteInputListener, and a click on either button closes
 * the dialog.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class QuoteInputDialog extends Dialog implements View.OnClickListener{
	
	private EditText quantityInput;
	
	private Button cancelButton;
	private Button confirmButton;
	
	private BaseActivity activity;
	private QuoteInputListener listener;
	
	/**
	 * Receives the field's text exactly as typed and unparsed, so it may be empty or not a number.
	 */
	public interface QuoteInputListener{
		public void onInput(String price);
	}
	
	public QuoteInputDialog(BaseActivity activity, QuoteInputListener listener) {

		super(activity, android.R.style.Theme_Holo_Dialog);
		setCancelable(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_quote_input);
		
		this.activity = activity;
		this.listener = listener;
		
		quantityInput = (EditText) findViewById(R.id.et_input);
		
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		
		confirmButton = (Button)findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		
		quantityInput.setText("1");
		// Moves the cursor to the end of the prefilled text, index 1, so typing adds after the 1
		// instead of before it.
		quantityInput.setSelection(quantityInput.getText().length());
	}

	@Override
	public void onClick(View v) {
		// Cancel, or confirm without a listener, just falls through to dismiss.
		if(v == confirmButton && listener!=null){
			listener.onInput(quantityInput.getText().toString());
		}
		
		dismiss();
	}

	@Override
	public void show() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = activity.getResources().getDisplayMetrics().widthPixels;
		
		getWindow().setAttributes(params); 
		
		super.show();
	}

}

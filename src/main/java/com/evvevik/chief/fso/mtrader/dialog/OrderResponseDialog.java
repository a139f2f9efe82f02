/*
 * Reports a trading server's answer to an order in a non-cancelable dialog. After construction,
 * showSucceed or showFailure sets the title, inflates a message view into the message area and
 * builds the action buttons in code. Each of those buttons notifies the StatusListener and closes
 * the dialog. Both methods return the dialog, so show() can be chained onto the call. Views are
 * only ever appended, so calling either method more than once on one instance stacks extra
 * messages and buttons.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.listeners.StatusListener;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.util.OrderStatusDisplay;
import com.evvevik.top.chief.fso.mtrader.activity.R;
import app.trade.protocol.code.OrderStatus;

public class OrderResponseDialog extends Dialog{
	
	private BaseActivity activity = null;
	private StatusListener listener = null;
	
	private TextView titleView = null;
	private LinearLayout messageLayout = null;
	private LinearLayout actionLayout = null;

	public OrderResponseDialog(BaseActivity activity, StatusListener listener) {
		super(activity, android.R.style.Theme_Holo_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_order_response);
		setCancelable(false);
		
		this.activity = activity;
		this.listener = listener;
		
		titleView = (TextView) findViewById(R.id.tv_title);
		messageLayout = (LinearLayout) findViewById(R.id.layout_order_response_msg);
		actionLayout = (LinearLayout) findViewById(R.id.layout_action_btn);
	}
	
	/**
	 * Gives the same centered window as the other dialogs: as wide as the activity's display in
	 * pixels, as tall as its content.
	 */
	@Override
	public void show() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = activity.getResources().getDisplayMetrics().widthPixels;
		
		getWindow().setAttributes((android.view.WindowManager.LayoutParams) params); 
		
		super.show();
	}
	
	/**
	 * isAmend is final because the anonymous click handler captures it and passes it back through
	 * onStatusChanged when OK is pressed.
	 */
	public OrderResponseDialog showSucceed(String orderNo, OrderStatus orderStatus, final boolean isAmend) {

		titleView.setText(R.string.place_order_response_dialog_title_success);
		
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.layout_order_response_msg_succeed, null, false);
		messageLayout.addView(layout);
		
		DebugLog.getInstance().logWarning(OrderResponseDialog.class.getSimpleName(),
				"[setDialogForSucceed] orderStatus = " + orderStatus, 6);
		
		TextView tv = (TextView) layout.findViewById(R.id.tv_order_no);
		tv.setText(orderNo);
		
		tv = (TextView) layout.findViewById(R.id.tv_order_status);
		tv.setText(OrderStatusDisplay.getStatusName(orderStatus, null));

		// MATCH_PARENT in both directions lets the single OK button fill the whole action area.
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		
		Button button = new Button(activity);
		button.setLayoutParams(params);
		button.setTextColor(Color.WHITE);
		button.setTextSize(15);
		button.setText(R.string.btn_ok);
		button.setBackgroundResource(R.drawable.bg_btn_grey_selector);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onStatusChanged(isAmend);
				dismiss();
			}
		});
		
		actionLayout.addView(button);
		
		return this;
	}
	
	/**
	 * isError picks the title and the set of buttons. errorMsg is shown in both cases and is added
	 * after the buttons are built.
	 */
	public OrderResponseDialog showFailure(String errorMsg, boolean isError) {
		
		// An error gets one OK button that reports onStatusChanged(false). A warning gets confirm
		// and cancel side by side, and only confirm asks the listener to refresh.
		if(isError){
			
			titleView.setText(R.string.trading_server_response_title_error);
			
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			
			Button button = new Button(activity);
			button.setLayoutParams(params);
			button.setTextColor(Color.WHITE);
			button.setTextSize(15);
			button.setText(R.string.btn_ok);
			button.setBackgroundResource(R.drawable.bg_btn_grey_selector);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onStatusChanged(false);
					dismiss();
				}
			});
			
			actionLayout.addView(button);
			
		}else{
			
			titleView.setText(R.string.trading_server_response_title_warning);

			// A weight sum of 2, with width 0 and weight 1 on each button, splits the row in half.
			// The 5-pixel inner margins leave a 10-pixel gap between the two buttons.
			actionLayout.setWeightSum(2);
			
			LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			params.weight = 1;
			params.gravity = Gravity.CENTER;
			
			Button button1 = new Button(activity);
			params.leftMargin = 0;
			params.rightMargin = 5;
			button1.setLayoutParams(params);
			button1.setTextColor(Color.WHITE);
			button1.setTextSize(15);
			button1.setText(R.string.btn_confirm);
			button1.setBackgroundResource(R.drawable.bg_btn_grey_selector);
			button1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onRefresh();
					dismiss();
				}
			});
			
			Button button2 = new Button(activity);
			// separate params so the first button keeps its own margins
			params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			params.weight = 1;
			params.gravity = Gravity.CENTER;
			params.leftMargin = 5;
			params.rightMargin = 0;
			button2.setLayoutParams(params);
			button2.setTextColor(Color.WHITE);
			button2.setTextSize(15);
			button2.setText(R.string.btn_cancel);
			button2.setBackgroundResource(R.drawable.bg_btn_grey_selector);
			button2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onStatusChanged(false);
					dismiss();
				}
			});
			
			actionLayout.addView(button1);
			actionLayout.addView(button2);
		}

		// The root of the inflated layout is cast straight to a TextView, so that layout needs a
		// TextView as its root. The text is set after the view is added to the message area.
		TextView tv = (TextView) activity.getLayoutInflater().inflate(R.layout.layout_order_response_msg_failure, null, false);
		messageLayout.addView(tv);
		tv.setText(errorMsg);
		
		return this;
	}
}

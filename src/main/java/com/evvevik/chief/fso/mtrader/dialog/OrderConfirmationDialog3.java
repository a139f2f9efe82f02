/*
 * Shows a full-width, non-cancelable confirmation for a quick order before it is sent. The
 * constructor builds the view and the list adapter. setOrder then fills the adapter and remembers
 * the order number and side. onClick reports a yes to the SessionListener with those stored
 * values, while a no only closes the dialog.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.order.adapter.OrderConfirmationAdapter2;
import com.evvevik.chief.fso.mtrader.net.listener.SessionListener;
import com.evvevik.chief.fso.mtrader.order.ui.QuickEnterOrderFragment;
import com.evvevik.chief.fso.mtrader.order.ui.QuickEnterOrderFragment2;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class OrderConfirmationDialog3 extends Dialog implements View.OnClickListener {
	
	private BaseActivity activity = null;
	private Button noButton = null;
	private Button yesButton = null;
	
	private SessionListener callback = null;
	
	private OrderConfirmationAdapter2 infoAdapter = null;
	private ListView infoListView = null;

	private String orderNo = null;
	private boolean buyOrder = false;

	/**
	 * requestWindowFeature has to run before setContentView, because Android refuses window
	 * features once content has been set. The findViewById lookups that follow only find views
	 * after the layout is in place.
	 */
	public OrderConfirmationDialog3(BaseActivity activity, SessionListener callback) {
		super(activity, android.R.style.Theme_Holo_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_order_confirmation);
		setCancelable(false);

		this.activity = activity;
		this.callback = callback;

		noButton = (Button) findViewById(R.id.btn_no);
		noButton.setOnClickListener(this);
		yesButton = (Button) findViewById(R.id.btn_yes);
		yesButton.setOnClickListener(this);

		infoAdapter = new OrderConfirmationAdapter2(activity);
		infoListView = (ListView) findViewById(R.id.lv_order_confirmation_info);
		infoListView.setAdapter(infoAdapter);
		infoListView.setDivider(null);
		infoListView.setDividerHeight(0);
	}

	/**
	 * Call this before the dialog can be confirmed, because the yes handler reads orderNo and
	 * buyOrder from here. Without it, a null order number and the sell side are reported.
	 */
	public void setOrder(String productCode, String productName, String orderNo, QuickEnterOrderFragment2 orderInfo, QuickEnterOrderFragment orderOptions, boolean isBuyOrder) {
		this.orderNo = orderNo;
		this.buyOrder = isBuyOrder;
		
		infoAdapter.setOrderData(productCode, productName, orderInfo, orderOptions, isBuyOrder);
		
		// The confirm button gets a blue background for a buy and a red one for a sell, so its
		// colour matches the side of the order.
		if(buyOrder){
			yesButton.setBackgroundResource(R.drawable.bg_btn_blue_selector);
		}else{
			yesButton.setBackgroundResource(R.drawable.bg_btn_red_selector);
		}
	}

	@Override
	public void onClick(View view) {
		if(view.equals(yesButton)){
			callback.onPlaceQuickOrderConfirmed(orderNo, buyOrder, false);
			dismiss();
		}else if(view.equals(noButton)){
			dismiss();
		}
	}

	@Override
	public void show() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The width is the full display width in pixels, so a 1080-pixel-wide screen gives a
		// 1080-pixel dialog, while the height follows the content.
		params.width = activity.getResources().getDisplayMetrics().widthPixels;

		getWindow().setAttributes((android.view.WindowManager.LayoutParams) params); 

		super.show();
	}
}

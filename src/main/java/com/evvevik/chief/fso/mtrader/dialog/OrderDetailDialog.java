/*
 * Shows one order's details in a two-page flipper, with the order summary on page 0 and its trades
 * on page 1; the back button goes from page 1 to page 0 before it closes the dialog. The
 * constructor fixes which action rows are visible. updateDetails stores the order, looks up its
 * tick record in DataCache and decides which buttons are enabled. onClick hands the stored order
 * and tick record to the OrderListener for cancel, amend or activation. updateDetails should run
 * before the dialog is used, since the title refresh on back and every action callback read the
 * stored order.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.order.adapter.OrderSummaryAdapter;
import com.evvevik.chief.fso.mtrader.order.adapter.TradeDetailAdapter;
import com.evvevik.chief.fso.mtrader.listeners.OrderListener;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.util.OrderStatusDisplay;
import com.evvevik.top.chief.fso.mtrader.activity.R;
import app.market.cache.DataCache;
import app.trade.protocol.code.OrderStatus;
import app.margin.AccountInfo2;
import app.margin.EmptyBean;
import app.margin.OrderRecord;
import app.margin.TradeRecord;

import java.util.ArrayList;

public class OrderDetailDialog extends Dialog implements View.OnClickListener{
	
	private Context context = null;
	private BaseActivity activity = null;
	private OrderListener listener = null;
	
	private TextView titleView = null;
	private ViewFlipper detailFlipper = null;
	private Button backButton = null;

	private LinearLayout changeOrderLayout = null;
	private LinearLayout activateOrderLayout = null;
	private Button activationButton = null;
	private Button cancelButton = null;
	private Button amendButton = null;
	
	private OrderSummaryAdapter orderAdapter = null;
	private ListView orderListView = null;

	private TradeDetailAdapter tradeAdapter = null;
	private ListView tradeListView = null;

	private TextView emptyView = null;
	
	private OrderRecord order = null;
	private TradeRecord product = null;
	
	/**
	 * Set by updateDetails from the order status and passed unchanged to onOrderAddedWithFlag:
	 * false when the order is inactive, true otherwise.
	 */
	private boolean activeToggle = false;
	
	private ArrayList<Class<?>> pageClasses = null;
	
	public OrderDetailDialog(Context context, BaseActivity activity, OrderListener listener, boolean isChangeable, boolean isActivatable) {
		super(context, android.R.style.Theme_Holo_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_order_details);
		setCancelable(false);

		this.context = context;
		this.activity = activity;
		this.pageClasses = this.pageClasses;
		
		this.listener = listener;
		titleView = (TextView) findViewById(R.id.tv_title);
		detailFlipper = (ViewFlipper) findViewById(R.id.vf_order_detail);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		changeOrderLayout = (LinearLayout) findViewById(R.id.layout_btn_change_order);
		activateOrderLayout = (LinearLayout) findViewById(R.id.layout_btn_activate_order);
		
		activationButton = (Button) findViewById(R.id.btn_activation);
		activationButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		amendButton = (Button) findViewById(R.id.btn_amend);
		amendButton.setOnClickListener(this);
		
		// The activation row is shown only together with the change row. With isActivatable alone,
		// as in (false, true), both rows are hidden, the same as (false, false).
		if(isChangeable && isActivatable){

			changeOrderLayout.setVisibility(View.VISIBLE);
			activateOrderLayout.setVisibility(View.VISIBLE);			
			
		}else if(isChangeable){

			changeOrderLayout.setVisibility(View.VISIBLE);
			activateOrderLayout.setVisibility(View.GONE);
			
		}else{
			
			changeOrderLayout.setVisibility(View.GONE);
			activateOrderLayout.setVisibility(View.GONE);
			
		}
		
		// The dialog is passed into the summary adapter. onClick recognises clicks on views with
		// the trade-entry row id and flips to the trade page.
		orderAdapter = new OrderSummaryAdapter(activity, this);
		orderListView = (ListView) findViewById(R.id.lv_order_detail);
		orderListView.setAdapter(orderAdapter);
		orderListView.setDivider(null);
		orderListView.setDividerHeight(0);
		
		tradeAdapter = new TradeDetailAdapter(activity);
		tradeListView = (ListView) findViewById(R.id.lv_trade_detail);
		tradeListView.setAdapter(tradeAdapter);
		tradeListView.setDividerHeight(1);

		// The empty message starts blank and gets its text only in updateDetails, so no empty-list
		// hint shows before data is loaded.
		emptyView = (TextView) findViewById(R.id.tv_empty_list_msg);
		emptyView.setText("");
		tradeListView.setEmptyView(emptyView);
	}
	
	/**
	 * Can be called again on the same dialog. Each call replaces the stored order and tick record
	 * and works out every button state again from the given flags and the order status.
	 */
	public void updateDetails(OrderRecord mOrder, ArrayList<AccountInfo2> trades, ArrayList<EmptyBean> emptyTrades, boolean isCancelable, boolean isAmendable) {
		
		try{
			emptyView.setText(activity.getString(R.string.empty_list_msg));
		}catch(Exception e){
			
		}
		
		order = mOrder;
		titleView.setText(String.format(activity.getString(R.string.order_detail_dialog_title), order.getOrderNum()));
		
		// The tick record used by both adapters and by the listener callbacks comes from the
		// shared cache, keyed by the order's symbol, so it is whatever the cache holds at this
		// moment.
		product = DataCache.getInstance().getTickById(order.getSymbol());
		
		// A null emptyTrades list counts as zero entries.
		int emptyCount = 0;
		if(emptyTrades != null){
			emptyCount = emptyTrades.size();
		}
		
		// With no trades, only the summary is updated, with a false flag, and the trade adapter
		// keeps whatever rows it held before.
		if(trades != null && trades.size() > 0){
			orderAdapter.setData(order, emptyCount, product, true);
			tradeAdapter.setTrades(trades, product);
		}else{	
			orderAdapter.setData(order, emptyCount, product, false);
		}
		
		if(isCancelable){
			cancelButton.setTextColor(Color.WHITE);
			cancelButton.setEnabled(true);
		}else{
			cancelButton.setTextColor(Color.GRAY);
			cancelButton.setEnabled(false);
		}
		
		if(isAmendable){
			amendButton.setTextColor(Color.WHITE);
			amendButton.setEnabled(true);
		}else{
			amendButton.setTextColor(Color.GRAY);
			amendButton.setEnabled(false);
		}

		DebugLog.getInstance().logWarning(OrderDetailDialog.class.getSimpleName(),
				"[updateOrderDetails] Order Status = " + order.getOrderStatus(), 3);
		
		// Activation stays clickable for any status outside CLOSED_STATUSES. The label and the
		// toggle below depend on a separate isInactive check: an inactive order shows the activate
		// label and sends false.
		OrderStatus status = order.getOrderStatus();
		if(! OrderStatusDisplay.CLOSED_STATUSES.contains(status)){
			activationButton.setTextColor(Color.WHITE);
			activationButton.setEnabled(true);
		}else{
			activationButton.setTextColor(Color.GRAY);
			activationButton.setEnabled(false);
		}

		if(OrderStatusDisplay.isInactive(order.getOrderStatus())){
			activeToggle = false;
			activationButton.setText(activity.getString(R.string.btn_active));
		}else{
			activeToggle = true;
			activationButton.setText(activity.getString(R.string.btn_inactive));
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view.equals(backButton)){
			// Page 0 is the summary, so back there tells the listener and closes the dialog. From
			// the trade page it slides back and restores the order title that opening the trade
			// page replaced.
			if(detailFlipper.getDisplayedChild() == 0){
				if(listener != null){
					listener.onDisconnect();
				}

				this.dismiss();
			}else{
				detailFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_filp_left_in));
				detailFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_filp_right_out));
				detailFlipper.setDisplayedChild(0);
				
				titleView.setText(String.format(activity.getString(R.string.order_detail_dialog_title), order.getOrderNum()));
			}
		}else if(view.equals(activationButton)){
			// Each action button notifies the listener only when one was given, but closes the
			// dialog either way.
			if(listener != null){
				listener.onOrderAddedWithFlag(order, product, activeToggle);
			}
			this.dismiss();
		}else if(view.equals(cancelButton)){
			if(listener != null){
				listener.onOrderRemoved(order, product);
			}
			this.dismiss();
		}else if(view.equals(amendButton)){
			if(listener != null){
				listener.onOrderAdded(order, product);
			}
			this.dismiss();
		}else if(view.getId() == R.id.layout_row_trade_detail_entry_btn){
			detailFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_filp_right_in));
			detailFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_filp_left_out));
			detailFlipper.setDisplayedChild(1);
			
			titleView.setText(activity.getString(R.string.trade_detail_dialog_title));
		}
	}

	@Override
	public void show() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The width comes from the context passed to the constructor rather than from the
		// activity, and is the full display width in pixels.
		params.width = context.getResources().getDisplayMetrics().widthPixels;
		
		getWindow().setAttributes((android.view.WindowManager.LayoutParams) params); 
		
		super.show();
	}
	
}

/*
 * A read-only version of the order details dialog. It uses the same layout and two-page flipper of
 * order summary and trades, but hides both action rows and has no listener. updateDetails fills
 * the summary and trade adapters, and onClick only flips pages or closes the dialog. updateDetails
 * must run before back is pressed on the trade page, since restoring the title reads the stored
 * order.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.content.Context;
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
import com.evvevik.chief.fso.mtrader.order.adapter.OrderDetailAdapter;
import com.evvevik.chief.fso.mtrader.order.adapter.TradeDetailAdapter;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.top.chief.fso.mtrader.activity.R;
import app.market.cache.DataCache;
import app.margin.AccountInfo2;
import app.margin.EmptyBean;
import app.margin.OrderDetail;
import app.margin.TradeRecord;

import java.util.ArrayList;

public class SimpleOrderDetailDialog extends Dialog implements View.OnClickListener {

	private Context context = null;
	private BaseActivity activity = null;
	
	private TextView titleView = null;
	private ViewFlipper detailFlipper = null;
	private Button backButton = null;
	
	private LinearLayout changeOrderLayout = null;
	private LinearLayout activateOrderLayout = null;
	
	private OrderDetailAdapter orderAdapter = null;
	private ListView orderListView = null;
	
	private TradeDetailAdapter tradeAdapter = null;
	private ListView tradeListView = null;

	private TextView emptyView = null;
	
	private OrderDetail order = null;
	
	public SimpleOrderDetailDialog(Context context, BaseActivity activity, ArrayList<Class<?>> pageClasses) {
		super(context, android.R.style.Theme_Holo_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_order_details);
		setCancelable(false);

		this.context = context;
		this.activity = activity;
		
		titleView = (TextView) findViewById(R.id.tv_title);
		detailFlipper = (ViewFlipper) findViewById(R.id.vf_order_detail);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		// The change and activation rows are hidden for good here, so onClick handles only the
		// back button and the trade-entry rows.
		changeOrderLayout = (LinearLayout) findViewById(R.id.layout_btn_change_order);
		changeOrderLayout.setVisibility(View.GONE);
		activateOrderLayout = (LinearLayout) findViewById(R.id.layout_btn_activate_order);
		activateOrderLayout.setVisibility(View.GONE);
		
		// The dialog is passed into the detail adapter. Clicks on views with the trade-entry row
		// id reach onClick and open the trade page.
		orderAdapter = new OrderDetailAdapter(activity, this);
		orderListView = (ListView) findViewById(R.id.lv_order_detail);
		orderListView.setAdapter(orderAdapter);
		orderListView.setDivider(null);
		orderListView.setDividerHeight(0);
		
		tradeAdapter = new TradeDetailAdapter(activity);
		tradeListView = (ListView) findViewById(R.id.lv_trade_detail);
		tradeListView.setAdapter(tradeAdapter);
		// Unlike the full details dialog, the trade list is drawn without dividers.
		tradeListView.setDivider(null);
		tradeListView.setDividerHeight(0);

		// The empty message stays blank until updateDetails sets its text, so no empty-list hint
		// shows before data arrives.
		emptyView = (TextView) findViewById(R.id.tv_empty_list_msg);
		emptyView.setText("");
		tradeListView.setEmptyView(emptyView);
	}
	
	/**
	 * Stores the order and refreshes the title and both adapters. It may be called again to
	 * replace what is shown.
	 */
	public void updateDetails(OrderDetail mOrder, ArrayList<AccountInfo2> trades, ArrayList<EmptyBean> emptyTrades) {
		
		try{
			emptyView.setText(activity.getString(R.string.empty_list_msg));
		}catch(Exception e){
			
		}
		TradeRecord product = DataCache.getInstance().getTickById(mOrder.getCreateTime());
		
		order = mOrder;
		titleView.setText(String.format(activity.getString(R.string.order_detail_dialog_title), order.getAccountID()));
		
		
		// A null emptyTrades list counts as zero. With no trades, only the summary is updated,
		// with a false flag, and the trade adapter keeps its earlier rows.
		int emptyCount = 0;
		
		if(emptyTrades != null){
			emptyCount = emptyTrades.size();
		}
		
		
		if(trades != null && trades.size() > 0){
			orderAdapter.setData(order, emptyCount, product, true);
			tradeAdapter.setTrades(trades, product);
		}else{	
			orderAdapter.setData(order, emptyCount, product, false);
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view.equals(backButton)){
			// On the summary page, back closes the dialog directly. From the trade page it slides
			// back with the reverse animation, logs, and restores the title built the same way as
			// in updateDetails.
			if(detailFlipper.getDisplayedChild() == 0){
				this.dismiss();
			}else{
				detailFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_filp_left_in));
				detailFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_filp_right_out));
				detailFlipper.setDisplayedChild(0);
				DebugLog.getInstance().logWarning(SimpleOrderDetailDialog.class.getSimpleName(),
						"[onClick] title = "
						+ String.format(activity.getString(R.string.order_detail_dialog_title), order.getAccountID()), 3);
				titleView.setText(String.format(activity.getString(R.string.order_detail_dialog_title), order.getAccountID()));
			}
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
		// Uses the full display width in pixels from the constructor's context, while the height
		// follows the content.
		params.width = context.getResources().getDisplayMetrics().widthPixels;
		
		getWindow().setAttributes((android.view.WindowManager.LayoutParams) params); 
		
		super.show();
	}
}

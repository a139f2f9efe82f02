/*
 * A title-less Holo-themed dialog that lists cash balance details through a CashDetailAdapter and
 * closes from its back button. setCashDetails stores the amounts and hands them to the adapter.
 * show first sizes the window to the full screen width and content height, centred, and then
 * displays it.
 */
package com.evvevik.chief.fso.mtrader.cash.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.evvevik.chief.fso.mtrader.cash.adapter.CashDetailAdapter;
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.model.margin.OrderAmounts;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class CashDetailsDialog extends Dialog implements View.OnClickListener {
	private BaseActivity activity2 = null;
	private CashDetailAdapter adapter = null;
	private ListView listView = null;
	private Button backButton = null;
	private OrderAmounts cashDetails = null;


	public CashDetailsDialog(BaseActivity activity) {
		super(activity, android.R.style.Theme_Holo_Dialog);
		// requestWindowFeature has to run before setContentView, which the platform requires for
		// window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_cash_details);
		activity2 = activity;
		adapter = new CashDetailAdapter(activity);


		// ListView
		listView = (ListView)findViewById(R.id.lv_cash_detail);
		listView.setAdapter(adapter);
		// A null divider plus zero height removes the separators between rows.
		listView.setDivider(null);
		listView.setDividerHeight(0);

		backButton = (Button)findViewById(R.id.btn_back);

		backButton.setOnClickListener(this);
	}

	public void setCashDetails(OrderAmounts cashBalanceInfo) {
		this.cashDetails = cashBalanceInfo;
		adapter.setCashBalance(cashDetails);
	}

	public OrderAmounts getCashDetails() {
		return cashDetails;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	@Override
	public void show() {

		// Window attributes are applied before super.show so the first layout already uses the
		// full width.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;

		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = activity2.getResources().getDisplayMetrics().widthPixels;

		getWindow().setAttributes(params);
		super.show();
	}

	public CashDetailAdapter getAdapter(){
		return adapter;
	}

}

/*
 * A title-less, full-width dialog that lists cash details through a CashVoucherDetailAdapter.
 * Callers fill or refresh the list through getAdapter, and the back button closes the dialog.
 */
package com.evvevik.chief.fso.mtrader.voucher.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.cash.adapter2.CashVoucherDetailAdapter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class CashDetailsDialog extends Dialog implements View.OnClickListener {
	
	private BaseActivity activity = null;
	
	private CashVoucherDetailAdapter adapter = null;
	private ListView listView = null;
	
	private Button backButton = null;
	
	public CashDetailsDialog(BaseActivity baseActivity) {
		super(baseActivity, android.R.style.Theme_Holo_Dialog);
		
		// requestWindowFeature must be called before setContentView, or Android throws when the
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_cash_details);
		
		activity = baseActivity;
		
		adapter = new CashVoucherDetailAdapter(baseActivity);
		
		listView = (ListView) this.findViewById(R.id.lv_cash_detail);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		
	}
	
	public CashVoucherDetailAdapter getAdapter() {
		return adapter;
	}
	
	@Override
	public void show() {
		
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		
		lp.gravity = Gravity.CENTER;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The width is set again on each show, so the dialog spans the current display width, for
		// example after a rotation.
		lp.width = activity.getResources().getDisplayMetrics().widthPixels;
		
		this.getWindow().setAttributes(lp);
		
		super.show();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any click here closes the
		// dialog.
		this.dismiss();
	}
}

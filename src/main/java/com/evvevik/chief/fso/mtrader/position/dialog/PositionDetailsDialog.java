/*
 * Shows a full-width dialog with no title that lists position details through a
 * PositionDetailAdapter. The constructor builds the view and attaches the adapter, and callers
 * fill it through getAdapter. The record passed to setPosition is only stored and returned here.
 */
package com.evvevik.chief.fso.mtrader.position.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.position.adapter.PositionDetailAdapter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class PositionDetailsDialog extends Dialog implements View.OnClickListener {
	private BaseActivity activity = null;
	private Button closeButton = null;
	private PositionDetailAdapter adapter = null;
	private ListView detailList = null;
	private TradeRecord position = null;

	public PositionDetailsDialog(BaseActivity activity) {
		super(activity, android.R.style.Theme_Holo_Dialog);
		
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_position_details);
		// The back key and touches outside do not close it, so the back button is the way out.
		setCancelable(false);
		
		// store the activity
		this.activity = activity;		
	
		closeButton = (Button)findViewById(R.id.btn_back);
		// Any click this listener receives dismisses the dialog.
		closeButton.setOnClickListener(this);
		
		adapter = new PositionDetailAdapter(activity);
		
		detailList = (ListView)findViewById(R.id.lv_position_detail);
		detailList.setAdapter(adapter);		
		detailList.setDivider(null);
		detailList.setDividerHeight(0);

	}	
	
	public void setPosition(TradeRecord position) {
		this.position = position;
	}	
	
	public TradeRecord getPosition() {
		return this.position;
	}		

	public void onClick(View v) {
		this.dismiss();
	}

	@Override
	public void show() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Read at each show, so a new screen width applies the next time it opens.
		params.width = activity.getResources().getDisplayMetrics().widthPixels;
		getWindow().setAttributes(params);
		
		super.show();
	}
	
	public PositionDetailAdapter getAdapter() {
		return this.adapter;
	}	
}

/*
 * Shows a titled list of strings in a full-width dialog with no window title, and reports which
 * one was tapped. The constructor inflates the layout and wires the list and the back button to
 * this dialog. A tap on a row goes to the caller's listener and then closes the dialog, while the
 * back button only closes it. show() resizes the window every time before displaying it.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.order.adapter.StringSpinnerAdapter2;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class StringSpinnerDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Kept so that show() can read the screen width from its resources.
	 */
	private Context context = null;
	private Button backButton = null;
	private TextView titleView = null;
	private ListView choiceList = null;
	private StringSpinnerAdapter2 adapter = null;
	private AdapterView.OnItemClickListener itemListener = null;
	
	public StringSpinnerDialog(Context context,
			AdapterView.OnItemClickListener itemListener,
			ArrayList<String> choices,
			String title) {
		super(context, android.R.style.Theme_Holo_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_string_spinner);
		
		this.itemListener = itemListener;
		this.context = context;
		choiceList = (ListView) findViewById(R.id.lv_choices);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(title);
		
		adapter = new StringSpinnerAdapter2(context, choices);
		choiceList.setAdapter(adapter);
		choiceList.setOnItemClickListener(this);
		
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
	}
	
	/**
	 * Sets the list's height in pixels through its layout params and requests a new layout;
	 * choiceList is only found in the constructor.
	 */
	public void setListHeight(int height) {
		ViewGroup.LayoutParams lp = choiceList.getLayoutParams();
		lp.height = height;
		choiceList.setLayoutParams(lp);
		choiceList.requestLayout();
	}
	
	@Override
	public void onClick(View btn) {
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The caller hears of the choice before dismiss() runs, and the list view itself is passed
		// as the parent.
		itemListener.onItemClick(choiceList, view, position, id);
		dismiss();
	}
	
	@Override
	public void show() {
		// The window attributes are set before super.show(): centred, as tall as its content and
		// as wide as the display, for example 1080 pixels on a 1080-pixel-wide screen.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.width = context.getResources().getDisplayMetrics().widthPixels;
		getWindow().setAttributes(lp);
		super.show();
	}

}

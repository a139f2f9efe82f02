/*
 * Shows a spinning indicator on a rounded panel near the top of the screen while a server
 * connection is in progress. The constructor makes the window background transparent, builds the
 * panel and loads the rotation. show() places the window, dims what is behind it and starts the
 * rotation before the dialog appears.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvevik.chief.fso.mtrader.common.custom.wedgit.RoundedDrawable;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class ServerConnectionProgressDialog extends Dialog{

	private Context context = null;
	
	private Animation rotationAnimation = null;
	private ImageView  indicator = null;
	private LinearLayout progressLayout = null;
	
	public ServerConnectionProgressDialog(Context context) {
		super(context, android.R.style.Theme_Panel);
		
		/* Set Dialog Background Transparent */
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		setCancelable(false);
		
		this.setContentView(R.layout.dialog_server_connection_progress);
		
		this.context = context;
		
		progressLayout = (LinearLayout) findViewById(R.id.dialog_server_connection_progress);
		
		RoundedDrawable progressLayoutBg = new RoundedDrawable(context.getResources(), 0xffffffff, 5f, 8f, 10f);
		progressLayout.setBackground(progressLayoutBg);
		
		indicator = (ImageView) findViewById(R.id.iv_progress_dialog_indicator);
		rotationAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_indicator_rotation);
		// A repeat count of -1 is Animation.INFINITE, so the indicator keeps turning as long as
		// the animation runs.
		rotationAnimation.setRepeatCount(-1);
	}
	
	@Override
	public void show() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// 40 dp is converted to pixels for the current density, for example 80 px at density 2.0,
		// and moves the window down from the top edge.
		params.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
		params.gravity = Gravity.TOP;
		params.dimAmount = 0.5f;

		// Unlike the other dialogs here, no setAttributes call follows; the edits are made on the
		// object that getAttributes returned. FLAG_DIM_BEHIND is the flag that makes dimAmount
		// apply.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		indicator.startAnimation(rotationAnimation);
		
		super.show();
	}
}

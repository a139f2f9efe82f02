/*
 * Shows a server error or warning that the user must acknowledge, then tells a listener which
 * follow-up action was attached to it. A caller builds the dialog with a listener, calls
 * configure() to set the title from a level, the message text and the pending action, and then
 * calls show(). configure() returns the dialog, so the two calls can be chained. The dialog cannot
 * be cancelled, so pressing OK is the user's only way to close it, and that is what passes the
 * action on.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class TradingServerResponseDialog extends Dialog implements View.OnClickListener {
	
	private BaseActivity activity = null;
	
	private TextView titleView = null;
	private TextView messageView = null;
	private Button okButton = null;
	
	/**
	 * Held from configure() until OK is pressed; it is still null if OK is pressed before any
	 * configure() call.
	 */
	private ServerResponseAction pendingAction = null;
	private ServerResponseListener listener = null;
	
	public enum ServerResponseLevel {
		ERROR,
		WARNING,
		DUPLICATED_LOGIN,
		FORCE_LOGOUT_BY_AE
	}
	
	public enum ServerResponseAction {
		MESSAGE_ONLY,
		TIMEOUT,
		SESSION_TIMEOUT,
		HEARTBEAT_TIMEOUT,
		SERVER_RECONNECT_TIMEOUT,
		DUPLICATED_LOGIN,
		FORCE_LOGOUT_BY_AE,
		TRADE_SOCKET_CLOSED,
		QUOTE_SOCKET_CLOSED,
		NETWORK_DISCONNECTED,
		FORCE_CHANGE_PASSWORD
	}
	
	public interface ServerResponseListener {
		public void onDismissServerResponseDialog(ServerResponseAction action);
	}
	
	public TradingServerResponseDialog(BaseActivity activity, ServerResponseListener listener) {
		super(activity, android.R.style.Theme_Holo_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_trading_server_response);
		// The back key and touches outside cannot close the dialog, so the listener is not
		// bypassed.
		setCancelable(false);
		
		this.activity = activity;
		this.listener = listener;
		
		titleView = (TextView) findViewById(R.id.tv_title);
		messageView = (TextView) findViewById(R.id.tv_msg);
		okButton = (Button) findViewById(R.id.btn_ok);
		
		okButton.setOnClickListener(this);
	}
	
	public TradingServerResponseDialog configure(ServerResponseLevel level, ServerResponseAction action, String message) {
		pendingAction = action;
		
		// Only the level picks the title, and the action is stored unchanged. Every current level
		// has a case, so default would only blank the title for values added later. A null level
		// throws NullPointerException at the switch.
		switch (level) {
		case ERROR:
			titleView.setText(activity.getString(R.string.trading_server_response_title_error));
			break;
		case WARNING:
			titleView.setText(activity.getString(R.string.trading_server_response_title_warning));
			break;
		case DUPLICATED_LOGIN:
			titleView.setText(activity.getString(R.string.err_duplicated_login_title));
			break;
		case FORCE_LOGOUT_BY_AE:
			titleView.setText(activity.getString(R.string.err_trade_server_connection_title));
			break;
		default:
			titleView.setText("");
			break;
		}
		
		// A null message clears any text left from an earlier configure() call.
		if (message != null)
			messageView.setText(message);
		else
			messageView.setText("");
		
		return this;
	}
	
	@Override
	public void onClick(View v) {
		// The listener runs before dismiss(), while the dialog is still showing.
		listener.onDismissServerResponseDialog(pendingAction);
		
		dismiss();
	}
	
	@Override
	public void show() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.width = activity.getResources().getDisplayMetrics().widthPixels;
		getWindow().setAttributes(lp);
		super.show();
	}

}

/*
 * Shows a list of cash vouchers for a period picked from a string list loaded from resources.
 * Picking a period, resuming, or tapping the view button all lead to requestVouchers(), which
 * works out a start and end date from the server clock and sends the request. The reply comes to
 * onVoucherList(), which posts its work to uiHandler. There it sorts the vouchers and passes them
 * to the list fragment, or shows the server's error codes. Tapping a voucher opens a detail
 * dialog. Each dialog field is set back to null when its dialog is dismissed, so at most one of
 * each is open at a time.
 */
package com.evvevik.chief.fso.mtrader.cashvoucher.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.listener2.ResponseListener;
import app.api.response.EventDispatcher;
import app.api.response.RequestSender;
import app.api.response.ConnectionManager;
import app.margin.CashVoucher;
import app.market.feed.xml.VoucherListHandler;
import app.time.ServerClock;

import com.evvevik.chief.fso.mtrader.voucher.dialog.CashDetailsDialog;
import com.evvevik.chief.fso.mtrader.cash.fragment2.RecordListFragment;
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.common.custom.view.TriangleView;
import com.evvevik.chief.fso.mtrader.comparators.TradeTimeComparator;
import com.evvevik.chief.fso.mtrader.dialog.StringSpinnerDialog;
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.language.TimerManager;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class CashVoucherActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		DialogInterface.OnDismissListener, CompoundButton.OnCheckedChangeListener, ResponseListener {

	private Button backButton = null;
	private AutoResizeTextView userIdView = null; 
	private AutoResizeTextView titleView = null;

	private TextView lastUpdateLabel = null;
	private TextView lastUpdateView = null;

	private Button periodButton = null;
	private Button viewButton = null;

	private ArrayList<String> periodOptions = null;
	private StringSpinnerDialog periodDialog = null;
	
	private FragmentTransaction fragmentManager = null;
	private RecordListFragment voucherListFragment = null;
	private TradeTimeComparator voucherComparator = null;
	private CashDetailsDialog voucherDetailDialog = null;

	/**
	 * A value of -1 means no period has been chosen yet; onResumeSession() then labels the button
	 * with the first option and requests index 0.
	 */
	private int periodIndex = -1;

	/**
	 * The index is stored even when there is no connection, so a later resume or view click reuses
	 * it. Both calendars start at the same server time; index 0 gives a one-day range, 1 moves the
	 * start back 2 days (three days in all), and 2 moves it back 6 days (seven days). Any other
	 * index, such as -1, leaves start equal to end.
	 */
	private void requestVouchers(int periodIndex) {
		this.periodIndex = periodIndex;

		if (ConnectionManager.getInstance().isConnected()) {
			// This progress dialog is dismissed only inside the runnable posted by
			// onVoucherList().
			showProgressDialog(TimerManager.TimerDuration.DEFAULT_SHORT);

			Calendar endCalendar = ServerClock.getInstance().getCalendar();
			Calendar startCalendar = ServerClock.getInstance().getCalendar();

			switch (periodIndex) {
			case 0:
				// Do nothing
				break;
			case 1:
				startCalendar.add(Calendar.DAY_OF_YEAR, -2);
				break;
			case 2:
				startCalendar.add(Calendar.DAY_OF_YEAR, -6);
				break;
			}

			String endDate = NumberFormatter.dateFormat.format(endCalendar.getTime());
			String startDate = NumberFormatter.dateFormat.format(startCalendar.getTime());

			RequestSender.getInstance().sendVoucherRequest(startDate, endDate);
		}
	}

	/**
	 * The view click re-runs requestVouchers() with the stored periodIndex.
	 */
	public void resume() {
		super.resume();
		viewButton.performClick();
		dismissServerConnectionDialog();
	}

	public void loadSessionState() {
		titleView.setTextAndResize(getString(R.string.menu_cash_voucher));
		lastUpdateLabel.setText(getString(R.string.last_updat_label));
	}

	/**
	 * Needs initViews() to have created periodOptions. The list is cleared before the resource
	 * array is added again, so repeated resumes do not duplicate the options.
	 */
	protected void onResumeSession() {
		super.onResumeSession();

		if (this.periodOptions != null && this.periodOptions.size() > 0) 
			this.periodOptions.clear();
		
		String[] periods = getResources().getStringArray(R.array.period_options_cash_voucher);
		for (String period : periods) {
			this.periodOptions.add(period);
		}
		// The label and the request both fall back to option 0 while periodIndex is still -1.
		periodButton.setText(periodIndex >= 0 ? this.periodOptions.get(periodIndex) : this.periodOptions.get(0));
		requestVouchers(periodIndex < 0 ? 0 : periodIndex);
	}

	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Adds this activity to the shared EventDispatcher; unregisterListeners() removes the same
	 * instance.
	 */
	public void registerListeners() {
		EventDispatcher.getInstance().addSymbolListener(this);
	}

	public void unregisterListeners() {
		EventDispatcher.getInstance().removeSymbolListener(this);
	}

	public void initViews() {
		setContentView(R.layout.activity_cash_voucher);

		menuButton = (Button) findViewById(R.id.btn_action_bar_app_menu);
		menuButton.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.btn_action_bar_back);
		backButton.setVisibility(View.GONE);

		userIdView = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_user_id);
		userIdView.setVisibility(View.INVISIBLE);
		titleView = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_title);

		lastUpdateLabel = (TextView) findViewById(R.id.tv_label_last_update);
		lastUpdateView = (TextView) findViewById(R.id.tv_last_update);

		// An empty list is created here and filled in onResumeSession(); the period dialog shows
		// this same list object.
		periodOptions = new ArrayList<String>();
		periodButton = (Button) findViewById(R.id.btn_period_options);
		periodButton.setOnClickListener(this);

		viewButton = (Button) findViewById(R.id.btn_view);
		viewButton.setOnClickListener(this);

		// Converts 10 dp to pixels using the current display density, so the arrow has the same
		// physical size on every screen.
		int triangleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int triangleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		View view = findViewById(R.id.layout_btn_period_option);
		TriangleView triangle = (TriangleView) view.findViewById(R.id.v_down_arrow3);
		triangle.setSize(triangleWidth, triangleHeight);
		triangle.setColor(Color.WHITE);
		// 1: apex at the bottom (pointing down)
		triangle.setDirection((byte) 1);

		this.voucherListFragment = new RecordListFragment(this);
		
		// The transaction is kept in a field that pauseServices() clears; it has already been
		// committed once.
		this.fragmentManager = getSupportFragmentManager().beginTransaction();
		this.fragmentManager.add(R.id.layout_cash_voucher_list_frame, this.voucherListFragment, "FragmentConstant.TAG_CASH_VOUCHER");
		this.fragmentManager.commit();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.voucherComparator = new TradeTimeComparator(1);
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
	}

	public void onClick(View view) {
		super.onClick(view);

		// A new spinner dialog is built only when none is showing; onDismiss() clears the field so
		// the next click can open one again.
		if (view.equals(this.periodButton)) {
			if (this.periodDialog == null) {
				this.periodDialog = new StringSpinnerDialog(this, this, this.periodOptions, getString(R.string.period_dialog_title));
				this.periodDialog.setOnDismissListener(this);
				// The list height of 210 dp is converted to pixels before it is applied.
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getResources().getDisplayMetrics());
				this.periodDialog.setListHeight(height);
				this.periodDialog.show();
			}
		} else if (view.equals(this.viewButton)) {
			requestVouchers(periodIndex);
		}
	}

	/**
	 * Back is consumed here and shows the info dialog, so this key does not go on to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.showInfoDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (dialog.equals(this.periodDialog)) {
			this.periodDialog = null;
		}
		
		else if (dialog.equals(this.voucherDetailDialog)) { 
			this.voucherDetailDialog = null;
		}
	}

	/**
	 * Clicks from the list with id lv_choices are treated as period choices; clicks from any other
	 * list are treated as voucher rows, and the item is cast to CashVoucher.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
		if (parent.getId() == R.id.lv_choices) {
			periodButton.setText(parent.getAdapter().getItem(position).toString());
			// The adapter position becomes the period index used by requestVouchers(), so the
			// option order must match the cases 0, 1 and 2 there.
			this.periodIndex = position;
			// request the corresponding voucher list
			this.viewButton.performClick();
			
		} else {
			// The detail dialog opens only if none is showing, so quick repeated taps do not stack
			// dialogs.
			if (this.voucherDetailDialog == null) {
				CashVoucher voucher = (CashVoucher) parent.getAdapter().getItem(position);
				this.voucherDetailDialog = new CashDetailsDialog(this);
				this.voucherDetailDialog.setOnDismissListener(this);
				this.voucherDetailDialog.getAdapter().setRecord(voucher);
				this.voucherDetailDialog.show();
			}
		}
	}

	public void stopServices() {
		// Do nothing
	}

	public void pauseServices() {
		this.fragmentManager = null;
	}

	/**
	 * The handler's work is posted to uiHandler, so the progress dialog, list and labels are
	 * changed from there.
	 */
	public void onVoucherList(final VoucherListHandler response) {
		DebugLog.getInstance().logWarning(CashVoucherActivity.class.getSimpleName(), "[onRecvClientCashVoucherListResponse]", 6);
		uiHandler.post(new Runnable() {
			public void run() {
				dismissProgressDialog();

				if (!response.hasErrors()) {
					ArrayList vouchers = response.getVouchers();
					// The list is sorted in place with the comparator from onCreate(); an empty
					// list skips the sort but is still passed to the fragment.
					if (vouchers.size() > 0) {
						Collections.sort(vouchers, voucherComparator);
					}

					voucherListFragment.showRecords(vouchers);
					// The last-update time changes only after a reply without errors.
					lastUpdateView.setText(ServerClock.getInstance().currentTime());

				} else {
					showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, response.getErrorCodes());
				}
			}
		});
	}

}

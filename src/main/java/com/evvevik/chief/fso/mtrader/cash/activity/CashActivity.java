/*
 * Shows cash balances for one product account type at a time, picked with three toggle buttons
 * that act as a single choice. A click on a toggle sets currentFilter, and if it changed,
 * redirectToLogin does four things: it loads that exchange's symbols into the list fragment,
 * refills the margin records, registers with EventDispatcher and sends a cash balance request.
 * onAccountBalance then deregisters and posts the balances to the list. Quote and exchange-rate
 * callbacks keep the list, any open detail dialog and the last-update time current. Clearing
 * currentFilter on reconnection makes the next click send the request again.
 */
package com.evvevik.chief.fso.mtrader.cash.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentTransaction;

import app.time.ServerClock;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.ProductAccountType;
import app.listener2.AccountBalanceListener;
import app.api.response.EventDispatcher;
import app.api.response.ExchangeCache;
import app.api.response.QuoteCache;
import app.api.response.RequestSender;
import app.portfolio.xmlparse.MarginInfoParser;
import app.market.feed.xml.AccountBalanceHandler;

import com.evvevik.chief.fso.mtrader.cash.dialog.CashDetailsDialog;
import com.evvevik.chief.fso.mtrader.cash.fragment.CashRecordListFragment;
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.language.TimerManager;
import com.evvevik.chief.fso.mtrader.model.margin.OrderAmounts;
import com.evvevik.chief.fso.mtrader.util.ProductListUtil;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class CashActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		DialogInterface.OnDismissListener, AccountBalanceListener, QuoteCache.QuoteListener, ExchangeCache.ExchangeListener {

	private Button backButton = null;
	private Button refreshButton = null;

	private AutoResizeTextView userIdText = null;
	private AutoResizeTextView titleText = null;
	private TextView lastUpdateLabel = null;
	private TextView lastUpdateText = null;

	private LinearLayout filterLayout = null;
	private ToggleButton globalFuturesToggle = null;
	private ToggleButton stockOptionsToggle = null;
	private ToggleButton hkFuturesToggle = null;

	/**
	 * Holds the transaction that adds the list fragment; it is committed in initViews and dropped
	 * in pauseServices.
	 */
	private FragmentTransaction fragmentManager = null;

	private CashRecordListFragment listFragment = null;
	private CashDetailsDialog detailDialog = null;

	/**
	 * Created once and reused: requestNewSession clears and refills this list instead of replacing
	 * it.
	 */
	private ArrayList<MarginInfoParser> records = null;

	/**
	 * Starts null, so the first toggle click always counts as a change and sends a request.
	 */
	private ProductAccountType currentFilter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		records = new ArrayList<MarginInfoParser>();

	}

	@Override
	public void initViews() {
		setContentView(R.layout.activity_cash_balance);

		menuButton = (Button) findViewById(R.id.btn_action_bar_app_menu);
		menuButton.setOnClickListener(this);
		
		// action bar back button 
		backButton = (Button) findViewById(R.id.btn_action_bar_back);
		backButton.setVisibility(Button.GONE);
		
		// action bar refresh button
		refreshButton = (Button) findViewById(R.id.btn_action_bar_refresh);
		refreshButton.setVisibility(Button.GONE);
		
		// user id
		userIdText = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_user_id);
		userIdText.setVisibility(View.INVISIBLE);
		
		// various text views 
		titleText = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_title);
		lastUpdateLabel = (TextView) findViewById(R.id.tv_label_last_update);
		lastUpdateText = (TextView) findViewById(R.id.tv_last_update);
		
		// initialize filters
		filterLayout = (LinearLayout) findViewById(R.id.layout_cash_balance_filter);
		filterLayout.setVisibility(LinearLayout.VISIBLE);
		// With a weight sum of 3 and each toggle at zero width and weight 1, each toggle takes
		// exactly one third of the row.
		filterLayout.setWeightSum(3);
		
		// One params object is shared by all three toggles.
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		btnParams.weight = 1;
		btnParams.gravity = Gravity.CENTER;

		globalFuturesToggle = new ToggleButton(this);
		globalFuturesToggle.setLayoutParams(btnParams);
		globalFuturesToggle.setTextColor(Color.WHITE);
		globalFuturesToggle.setTextSize(15);
		globalFuturesToggle.setText(getString(R.string.acc_info_filter_global_futures));
		globalFuturesToggle.setTextOn(getString(R.string.acc_info_filter_global_futures));
		globalFuturesToggle.setTextOff(getString(R.string.acc_info_filter_global_futures));
		globalFuturesToggle.setBackgroundResource(R.drawable.bg_tgbtn_option_selector);
		globalFuturesToggle.setOnClickListener(this);
		globalFuturesToggle.setChecked(false);

		stockOptionsToggle = new ToggleButton(this);
		stockOptionsToggle.setLayoutParams(btnParams);
		stockOptionsToggle.setTextColor(Color.WHITE);
		stockOptionsToggle.setTextSize(15);
		stockOptionsToggle.setText(getString(R.string.acc_info_filter_stock_options));
		stockOptionsToggle.setTextOn(getString(R.string.acc_info_filter_stock_options));
		stockOptionsToggle.setTextOff(getString(R.string.acc_info_filter_stock_options));
		stockOptionsToggle.setBackgroundResource(R.drawable.bg_tgbtn_option_selector);
		stockOptionsToggle.setOnClickListener(this);
		stockOptionsToggle.setChecked(false);

		hkFuturesToggle = new ToggleButton(this);
		hkFuturesToggle.setLayoutParams(btnParams);
		hkFuturesToggle.setTextColor(Color.WHITE);
		hkFuturesToggle.setTextSize(15);
		hkFuturesToggle.setText(getString(R.string.acc_info_filter_hk_futures));
		hkFuturesToggle.setTextOn(getString(R.string.acc_info_filter_hk_futures));
		hkFuturesToggle.setTextOff(getString(R.string.acc_info_filter_hk_futures));
		hkFuturesToggle.setBackgroundResource(R.drawable.bg_tgbtn_option_selector);
		hkFuturesToggle.setOnClickListener(this);
		// HK futures starts checked, but currentFilter is still null, so the click from
		// onResumeSession still loads data.
		hkFuturesToggle.setChecked(true);

		// Toggles are added in this order, so HK futures comes first in the row.
		filterLayout.addView(hkFuturesToggle);
		filterLayout.addView(stockOptionsToggle);
		filterLayout.addView(globalFuturesToggle);

		// list fragment
		listFragment = new CashRecordListFragment(this);
		fragmentManager = this.getSupportFragmentManager().beginTransaction();
		fragmentManager.add(R.id.layout_cash_list_frame, listFragment, "FragmentConstant.TAG_CASH");
		fragmentManager.commit();

	}

	@Override
	public void loadSessionState() {
		titleText.setTextAndResize(getString(R.string.menu_cash));
		lastUpdateLabel.setText(getString(R.string.last_updat_label));
	}

	@Override
	protected void onResumeSession() {
		super.onResumeSession();
		// performClick runs onClick, which here selects HK futures and sends a request only if HK
		// futures is not already the current filter.
		hkFuturesToggle.performClick();
	}

	@Override
	public void resume() {
		super.resume();

		// Re-clicks whichever toggle is checked. onClick requests data only when the filter
		// changes, so this normally just restores the checked states. After
		// prepareServerReconnection has cleared currentFilter, it fetches that same filter again.
		if (hkFuturesToggle.isChecked()) {
			hkFuturesToggle.performClick();

		} else if (stockOptionsToggle.isChecked()) {
			stockOptionsToggle.performClick();

		} else {
			globalFuturesToggle.performClick();
		}

		dismissServerConnectionDialog();

	}

	@Override
	protected void prepareServerReconnection() {
		super.prepareServerReconnection();
		// Forces the next toggle click to request again, even for the filter already shown.
		currentFilter = null;
	}

	@Override
	public void registerListeners() {
		QuoteCache.getInstance().addQuoteListener(this);
		ExchangeCache.getInstance().addListener(this);
	}

	@Override
	public void unregisterListeners() {
		QuoteCache.getInstance().removeQuoteListener(this);
		ExchangeCache.getInstance().removeListener(this);
		// Also drops the EventDispatcher registration, in case a balance request is still pending
		// when the screen goes away.
		EventDispatcher.getInstance().removeChartListener(this);
	}

	@Override
	public void pauseServices() {
		fragmentManager = null;
	}

	@Override
	public void stopServices() {

	}

	@Override
	public void onClick(View v) {
		// Lets the base class handle shared buttons such as menuButton before the filter toggles
		// are checked.
		super.onClick(v);

		// A ToggleButton flips its own state on click, so each branch sets all three states
		// explicitly. That way a second click on the selected toggle cannot leave none checked.
		if (v.equals(globalFuturesToggle)) {
			globalFuturesToggle.setChecked(true);
			stockOptionsToggle.setChecked(false);
			hkFuturesToggle.setChecked(false);

			// Data is reloaded only when the selection actually changes.
			if (!ProductAccountType.GLOBAL_FUTURES.equals(currentFilter)) {
				currentFilter = ProductAccountType.GLOBAL_FUTURES;
				redirectToLogin();
			}

		} else if (v.equals(stockOptionsToggle)) {
			globalFuturesToggle.setChecked(false);
			stockOptionsToggle.setChecked(true);
			hkFuturesToggle.setChecked(false);

			if (!ProductAccountType.STOCK_OPTIONS.equals(currentFilter)) {
				currentFilter = ProductAccountType.STOCK_OPTIONS;
				redirectToLogin();
			}

		} else if (v.equals(hkFuturesToggle)) {
			globalFuturesToggle.setChecked(false);
			stockOptionsToggle.setChecked(false);
			hkFuturesToggle.setChecked(true);

			if (!ProductAccountType.HKF_FUTURES.equals(currentFilter)) {
				currentFilter = ProductAccountType.HKF_FUTURES;
				redirectToLogin();
			}
		}

	}

	/**
	 * Expects a non-null currentFilter; each caller in onClick sets it just before calling.
	 */
	private void redirectToLogin() {
		switch (currentFilter) {
			// HK futures and stock options both take their symbols from the HK exchange; global
			// futures uses the global exchange.
			case HKF_FUTURES:
			case STOCK_OPTIONS:
				listFragment.updateRecords(ExchangeCache.getInstance().getSymbolsByExchange().get(ExchangeType.HK_EXCHANGE), currentFilter);
				break;
			case GLOBAL_FUTURES:
				listFragment.updateRecords(ExchangeCache.getInstance().getSymbolsByExchange().get(ExchangeType.GLOBAL_EXCHANGE), currentFilter);
				break;
			default:
				break;
		}
		// The listener is registered before the request is sent, so the reply cannot arrive with
		// nothing listening. The progress dialog stays up until onAccountBalance dismisses it.
		requestNewSession();
		EventDispatcher.getInstance().addChartListener(this);
		RequestSender.getInstance().requestCashBalanceList(currentFilter);
		showProgressDialog(TimerManager.TimerDuration.DEFAULT_SHORT);
	}

	private void requestNewSession() {
		// Refills the records for the current filter and pushes them to the adapter as client
		// margin values. With a null filter the list is left empty and the adapter is not touched.
		records.clear();
		if (currentFilter != null) {
			switch (currentFilter) {
				case HKF_FUTURES:
					records.addAll(ProductListUtil.getFuturesProducts());
					break;
				case STOCK_OPTIONS:
					records.addAll(ProductListUtil.getOptionsProducts());
					break;
				case GLOBAL_FUTURES:
					records.addAll(ProductListUtil.getProductsByCodes(ExchangeCache.getInstance().getSymbolsByExchange()
							.get(ExchangeType.GLOBAL_EXCHANGE)));
					break;
				default:
					break;
			}
			// Runs on every quote update too, so the adapter's margin values are rebuilt from
			// ProductListUtil each time.
			listFragment.getAdapter().updateClientMarginValues(records);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Clearing the field here is what lets onItemClick open a new detail dialog.
		if (dialog.equals(detailDialog)) {
			detailDialog = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// Only one detail dialog can be open at a time; taps while one is showing are ignored.
		if (detailDialog == null) {
			try {
				// Relies on the adapter's items being OrderAmounts; any other type throws, which
				// is caught below, and no dialog is shown.
				OrderAmounts cash = (OrderAmounts) parent.getAdapter().getItem(pos);

				detailDialog = new CashDetailsDialog(this);
				detailDialog.setCashDetails(cash);
				detailDialog.setOnDismissListener(this);

				detailDialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back is used up here to show the info dialog, so it never reaches the default
			// handling that would close the screen.
			case KeyEvent.KEYCODE_BACK:
				showInfoDialog();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onAccountBalance(final AccountBalanceHandler handler) {
		DebugLog.getInstance().logWarning(CashActivity.class.getSimpleName(), "[onRecvClientCashBalanceListResponse] ",
				3);
		// Each request expects one reply, so the registration made in redirectToLogin ends here.
		EventDispatcher.getInstance().removeChartListener(this);
		// The view changes are posted to uiHandler so they happen there and not on the thread that
		// delivered the reply.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				DebugLog.getInstance().logWarning(getClass().getSimpleName(),
						"[onRecvClientCashBalanceListResponse] " + handler.getAccounts(), 3);

				// An empty reply still closes the progress dialog but leaves the table and the
				// last-update time as they were.
				if (handler.getAccounts().size() > 0) {
					listFragment.getAdapter().updateCashBalanceValues(handler.getAccounts());

					lastUpdateText.setText(ServerClock.getInstance().currentTime());
				}

			}
		});
	}

	@Override
	public void onQuoteUpdate(MarginInfoParser marginInfo) {
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				// Each quote rebuilds the records in full and refreshes the open detail dialog, if
				// any.
				requestNewSession();

				if (detailDialog != null && detailDialog.getCashDetails() != null) {
					detailDialog.getAdapter().notifyDataSetChanged();
				}

				lastUpdateText.setText(ServerClock.getInstance().currentTime());
			}
		});
	}

	@Override
	public void onItemsLoaded() {

	}

	@Override
	public void onItemUpdated(final ExchangeType exchange, final String ccy) {

		// && binds tighter than ||. HK futures takes HKD, CNY and USD, stock options takes only
		// HKD and CNY, and global futures takes every currency. For example, a USD update while
		// stock options is selected is ignored.
		if (hkFuturesToggle.isChecked() && (("HKD".equals(ccy) || "CNY".equals(ccy) || "USD".equals(ccy)))
				|| (stockOptionsToggle.isChecked() && ("HKD".equals(ccy) || "CNY".equals(ccy)))
				|| globalFuturesToggle.isChecked()) {

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					listFragment.getAdapter().updateExchangeRate(exchange, ccy);
					if (detailDialog != null && detailDialog.getCashDetails() != null) {
						detailDialog.getAdapter().notifyDataSetChanged();
					}
					lastUpdateText.setText(ServerClock.getInstance().currentTime());
				}
			});
		}

	}
}

/*
 * Lists the account's positions for one of three product filters and keeps their quotes live. The
 * static accountType selects the filter, and the three toggles mirror it. onClick, resume and
 * onResumeSession switch the filter, and refreshFilters calls requestNewSession, which cancels the
 * old trade-list subscription, rebuilds positionMap from ExchangeProductIndex and subscribes its
 * symbols. Account updates are applied to the list adapter on the UI thread, and refreshRunnable
 * limits full list refreshes to one per refreshIntervalMs. Row callbacks open a detail dialog or
 * move to TradeActivity or PositionOrderListActivity, passing the current filter code.
 */
package com.evvevik.chief.fso.mtrader.position.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentTransaction;

import app.time.ServerClock;
import app.feed.update.ActionQuoteHandler;
import app.listener.AccountListener;
import app.cache.EventDispatcher;
import app.cache.RequestSender;
import app.api.response.ExchangeCache;
import app.api.response.ExchangeCache2;
import app.market.cache.DataCache;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.ProductAccountType;
import app.margin.OrderParams;
import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog;
import com.evvevik.chief.fso.mtrader.listeners.DataListener;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.model.margin.QuotePriceCalculator;
import com.evvevik.chief.fso.mtrader.util.ExchangeProductIndex;
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.position.dialog.PositionDetailsDialog;
import com.evvevik.chief.fso.mtrader.position.fragment.RecordListFragment;
import com.evvevik.chief.fso.mtrader.trade.activity.TradeActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class PositionActivity extends BaseActivity implements View.OnClickListener, DataListener,
		DialogInterface.OnDismissListener, AbsListView.OnScrollListener, ExchangeCache2.UpdateListener,
		AccountListener, ExchangeCache.ExchangeListener {

	private Button                                              backButton;
	private AutoResizeTextView                                  userIdText;
	private AutoResizeTextView                                  titleText;
	private TextView                                            lastUpdateLabel;
	private TextView                                            lastUpdateText;
	private LinearLayout                                        filterLayout;
	private ToggleButton                                        globalFuturesToggle;
	private ToggleButton                                        stockOptionsToggle;
	private ToggleButton                                        hkFuturesToggle;

	private FragmentTransaction                                          fragmentTransaction;
	private RecordListFragment                      positionListFragment;

	private PositionDetailsDialog                    positionDetailDialog;

	/**
	 * Created in onCreate and emptied in stopServices.
	 */
	private ArrayList<String>                                    pendingUpdates;
	/**
	 * Two-level sorted index produced by ExchangeProductIndex.buildIndex; null until onCreate, so
	 * requestNewSession must not run before it.
	 */
	private TreeMap<String, TreeMap<String, OrderParams>> positionMap = null;
	/**
	 * Static, so the chosen filter outlives this activity when it finishes and is recreated;
	 * prepareServerReconnection sets it to null and onCreate may overwrite it from the intent.
	 */
	private static ProductAccountType accountType = ProductAccountType.HKF_FUTURES;
	/**
	 * Symbols currently subscribed; redirectToLogin cancels using this list, so it is cleared and
	 * refilled only after the cancel.
	 */
	private ArrayList<String>			subscribedProductKeys;
	/**
	 * True while refreshRunnable is posted or waiting to run; stops a second copy from being
	 * posted.
	 */
	private boolean refreshScheduled = false;
	/**
	 * Set when a quote has reached the adapter but the list has not been refreshed since.
	 */
	private boolean updatePending;
	/**
	 * Minimum gap between list refreshes, in milliseconds.
	 */
	int refreshIntervalMs = 500;


	private void requestNewSession() {
		DebugLog.getInstance().logWarning(PositionActivity.class.getSimpleName(),
				"[retrievePositionList] " + accountType,
				3);

		// Cancels the subscription for the previous symbol list before that list is cleared below,
		// so the old symbols do not stay subscribed.
		redirectToLogin();

		// Emptied first so positions from the previous filter never mix with the new filter's.
		positionMap.clear();

		TreeMap<String, TreeMap<String, OrderParams>> positions = ExchangeProductIndex.buildIndex(accountType);
		if (positions != null) {
			positionMap.putAll(positions);
			positionListFragment.showRecords(positionMap);

			subscribedProductKeys.clear();
			if (positionMap.size() > 0) {
				// Every position adds its symbol, so a symbol held by several positions appears
				// several times in the list.
				for (Map.Entry<String, TreeMap<String, OrderParams>> entrySet : positionMap.entrySet()) {
					for (Map.Entry<String, OrderParams> position : entrySet.getValue().entrySet()) {
						OrderParams value = position.getValue();
						subscribedProductKeys.add(value.getSymbol());
					}
				}
			}

			// When no positions exist, no subscribe request is sent.
			if (subscribedProductKeys.size() > 0) {
				RequestSender.getInstance().subscribeTradeList(subscribedProductKeys);
			}
		}

		// The timestamp is set even when no index was built.
		lastUpdateText.setText(ServerClock.getInstance().currentTime());
	}

	private void refreshFilters() {
		// Checks the toggle matching accountType and unchecks the others, then reloads.
		globalFuturesToggle.setChecked(accountType.equals(ProductAccountType.GLOBAL_FUTURES));
		stockOptionsToggle.setChecked(accountType.equals(ProductAccountType.STOCK_OPTIONS));
		hkFuturesToggle.setChecked(accountType.equals(ProductAccountType.HKF_FUTURES));

		requestNewSession();
	}

	@Override
	public void resume() {
		super.resume();

		// accountType is null after prepareServerReconnection, and in that case the toggles keep
		// their current state.
		if (accountType != null) {
			globalFuturesToggle.setChecked(accountType.equals(ProductAccountType.GLOBAL_FUTURES));
			stockOptionsToggle.setChecked(accountType.equals(ProductAccountType.STOCK_OPTIONS));
			hkFuturesToggle.setChecked(accountType.equals(ProductAccountType.HKF_FUTURES));
		}
		// performClick flips the checked toggle off and then runs onClick. If accountType already
		// matches, onClick just re-checks it without a reload. If accountType is null, onClick
		// adopts that filter and reloads. When none is checked, global futures is clicked.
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
	public void onUpdate() {
		// Subscriptions are cancelled at once on the calling thread, and the reload is posted to
		// the UI thread because it changes view state.
		redirectToLogin();

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				refreshFilters();
			}
		});
	}

	@Override
	protected void onResumeSession() {
		super.onResumeSession();

		// The matching toggle is flipped off by performClick, and onClick re-checks it without
		// reloading because accountType already matches; the explicit reload follows below.
		if (accountType == ProductAccountType.GLOBAL_FUTURES) {
			globalFuturesToggle.performClick();
		} else if (accountType == ProductAccountType.STOCK_OPTIONS) {
			stockOptionsToggle.performClick();
		} else if (accountType == ProductAccountType.HKF_FUTURES) {
			hkFuturesToggle.performClick();
		}

		globalFuturesToggle.setChecked(accountType.equals(ProductAccountType.GLOBAL_FUTURES));
		stockOptionsToggle.setChecked(accountType.equals(ProductAccountType.STOCK_OPTIONS));
		hkFuturesToggle.setChecked(accountType.equals(ProductAccountType.HKF_FUTURES));

		requestNewSession();
	}
	
	@Override
	public void initViews() {
		setContentView(R.layout.activity_position);

		menuButton = (Button) findViewById(R.id.btn_action_bar_app_menu);
		menuButton.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.btn_action_bar_back);
		backButton.setVisibility(View.GONE);

		userIdText = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_user_id);
		userIdText.setVisibility(View.INVISIBLE);
		titleText = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_title);
		lastUpdateLabel = (TextView) findViewById(R.id.tv_label_last_update);
		lastUpdateText = (TextView) findViewById(R.id.tv_last_update);

		filterLayout = (LinearLayout) findViewById(R.id.layout_position_filter);
		filterLayout.setVisibility(View.VISIBLE);
		// Each toggle has weight 1, so the three share the row equally.
		filterLayout.setWeightSum(3f);

		// This one params object is given to all three toggles.
		LinearLayout.LayoutParams filterParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		filterParams.weight = 1;
		filterParams.gravity = Gravity.CENTER;

		globalFuturesToggle = new ToggleButton(this);
		globalFuturesToggle.setLayoutParams(filterParams);
		globalFuturesToggle.setTextColor(Color.WHITE);
		globalFuturesToggle.setTextSize(15);
		globalFuturesToggle.setText(getString(R.string.acc_info_filter_global_futures));
		globalFuturesToggle.setTextOn(getString(R.string.acc_info_filter_global_futures));
		globalFuturesToggle.setTextOff(getString(R.string.acc_info_filter_global_futures));
		globalFuturesToggle.setBackgroundResource(R.drawable.bg_tgbtn_option_selector);
		globalFuturesToggle.setOnClickListener(this);
		globalFuturesToggle.setChecked(false);

		stockOptionsToggle = new ToggleButton(this);
		stockOptionsToggle.setLayoutParams(filterParams);
		stockOptionsToggle.setTextColor(Color.WHITE);
		stockOptionsToggle.setTextSize(15);
		stockOptionsToggle.setText(getString(R.string.acc_info_filter_stock_options));
		stockOptionsToggle.setTextOn(getString(R.string.acc_info_filter_stock_options));
		stockOptionsToggle.setTextOff(getString(R.string.acc_info_filter_stock_options));
		stockOptionsToggle.setBackgroundResource(R.drawable.bg_tgbtn_option_selector);
		stockOptionsToggle.setOnClickListener(this);
		stockOptionsToggle.setChecked(false);

		hkFuturesToggle = new ToggleButton(this);
		hkFuturesToggle.setLayoutParams(filterParams);
		hkFuturesToggle.setTextColor(Color.WHITE);
		hkFuturesToggle.setTextSize(15);
		hkFuturesToggle.setText(getString(R.string.acc_info_filter_hk_futures));
		hkFuturesToggle.setTextOn(getString(R.string.acc_info_filter_hk_futures));
		hkFuturesToggle.setTextOff(getString(R.string.acc_info_filter_hk_futures));
		hkFuturesToggle.setBackgroundResource(R.drawable.bg_tgbtn_option_selector);
		hkFuturesToggle.setOnClickListener(this);
		// HK futures starts checked, matching the default accountType.
		hkFuturesToggle.setChecked(true);

		// Toggles are added in the order HK futures, stock options, global futures.
		filterLayout.addView(hkFuturesToggle);
		filterLayout.addView(stockOptionsToggle);
		filterLayout.addView(globalFuturesToggle);

		// The fragment gets this activity as both of its listeners, so its row events come back to
		// the onItem and onData callbacks below.
		positionListFragment = new RecordListFragment(this, this);

		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.layout_position_list_frame, positionListFragment, "FragmentConstant.TAG_POSITION_LIST");
		fragmentTransaction.commit();
	}

	@Override
	protected void prepareServerReconnection() {
		super.prepareServerReconnection();
		// A null filter makes the next resume take the filter from the toggle states and reload.
		accountType = null;
	}

	@Override
	public void registerListeners() {
		ExchangeCache2.getInstance().addListener(this);
		ExchangeCache.getInstance().addListener(this);

		EventDispatcher.getInstance().addAccountListener(this);
	}

	@Override
	public void pauseServices() {
		fragmentTransaction = null;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if (v.equals(globalFuturesToggle)) {
			// Tapping the filter already selected does not reload; the toggle, which flipped
			// itself, is checked again.
			if (!ProductAccountType.GLOBAL_FUTURES.equals(accountType)) {
				accountType = ProductAccountType.GLOBAL_FUTURES;
				refreshFilters();
			} else {
				globalFuturesToggle.setChecked(true);
			}
		} else if (v.equals(stockOptionsToggle)) {
			if (!ProductAccountType.STOCK_OPTIONS.equals(accountType)) {
				accountType = ProductAccountType.STOCK_OPTIONS;
				refreshFilters();
			} else {
				stockOptionsToggle.setChecked(true);
			}
		} else if (v.equals(hkFuturesToggle)) {
			if (!ProductAccountType.HKF_FUTURES.equals(accountType)) {
				accountType = ProductAccountType.HKF_FUTURES;
				refreshFilters();
			} else {
				hkFuturesToggle.setChecked(true);
			}
		}
	}

	@Override
	public void onItemsLoaded() {
		// Do nothing
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// restore the account type passed in by the previous screen
		if (null != getIntent().getExtras() &&
				getIntent().getExtras().containsKey("com.evvevik.top.chief.fso.mtrader.activity.PREV_POSITION_ACCOUNT_TYPE")) {
			// The code from the previous screen replaces the static value; without the extra, the
			// value left by an earlier instance stays.
			String code = getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_POSITION_ACCOUNT_TYPE");
			accountType = ProductAccountType.fromCode(code);
		}

		// initiate
		pendingUpdates = new ArrayList<String>();
		// The collections are created here, so requestNewSession and redirectToLogin depend on
		// onCreate having run.
		positionMap = new TreeMap<>();
		subscribedProductKeys = new ArrayList<String>();
		// registeredActivities is later passed to the next screen as PREV_ACTIVITY_CLASS_PATH.
		registeredActivities.add(PositionActivity.class);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Clearing the reference lets onDataReceived open a new detail dialog.
		if (dialog.equals(positionDetailDialog)) {
			positionDetailDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the info dialog instead of leaving; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showInfoDialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Subscriptions are cancelled whenever the screen leaves the foreground.
		redirectToLogin();

		if (positionDetailDialog != null) {
			positionDetailDialog.dismiss();
		}

		// Pending refreshes are dropped and the flag is reset; without the reset refreshScheduled
		// could stay true and no later update would ever post a refresh.
		uiHandler.removeCallbacks(refreshRunnable);
		refreshScheduled = false;
	}

	@Override
	public void stopServices() {
		pendingUpdates.clear();
	}

	@Override
	public void unregisterListeners() {
		ExchangeCache2.getInstance().removeListener(this);
		ExchangeCache.getInstance().removeListener(this);

		EventDispatcher.getInstance().removeAccountListener(this);
	}

	@Override
	public void loadSessionState() {
		titleText.setTextAndResize(getString(R.string.menu_position));
		lastUpdateLabel.setText(getString(R.string.last_updat_label));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// DO NOTHING
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// DO NOTHING
	}

	public void redirectToLogin() {
		// Only cancels the subscription for subscribedProductKeys; the list itself is kept, so
		// another call repeats the same cancel.
		if (subscribedProductKeys.size() > 0) {
			RequestSender.getInstance().cancelTradeList(subscribedProductKeys);
		}
	}

	@Override
	public void onDataReceived(OrderParams position, QuotePriceCalculator calculator) {
		// Only one detail dialog at a time: a row tap while one is open is ignored, as is a null
		// position.
		if (positionDetailDialog == null && position != null) {
			try {
				TradeRecord tradeRecord = DataCache.getInstance().getTickById(position.getSymbol());
				positionDetailDialog = new PositionDetailsDialog(this);
				positionDetailDialog.setOnDismissListener(this);
				positionDetailDialog.setPosition(tradeRecord);
				positionDetailDialog.getAdapter().updatePositionDetail(position, tradeRecord);

				// With a null calculator the dialog shows the position detail without quote
				// figures.
				if (calculator != null && positionDetailDialog.getAdapter() != null ) {
					positionDetailDialog.getAdapter().updatePositionDetailQuoteInfo(calculator);
				}

				positionDetailDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemUpdated(String productKey, String quantity, boolean isValidQuoteSymbol) {
		// Invoke trade activity to sell
		if (isValidQuoteSymbol) {
			// Opens TradeActivity as a sell order (IS_BUY_ORDER false). It carries the product
			// key, the optional copy quantity, the activity path and the filter code that onCreate
			// reads back. This screen then finishes.
			Intent intent = new Intent();
			intent.setClass(this, TradeActivity.class);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.IS_BUY_ORDER", false);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", productKey);

			if (null != quantity) {
				intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.COPY_QTY", quantity);
			}

			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH", registeredActivities);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_POSITION_ACCOUNT_TYPE", accountType.getCode());
			this.startActivity(intent);
			finish();
			overridePendingTransition(R.anim.anim_filp_right_in, R.anim.anim_filp_left_out);
		} else {
			showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_product));
		}
	}

	@Override
	public void onItemRemoved(String productKey, String quantity, boolean isValidQuoteSymbol) {
		// Invoke trade activity to buy
		if (isValidQuoteSymbol) {
			// Same as the sell path except IS_BUY_ORDER is true.
			Intent intent = new Intent();
			intent.setClass(this, TradeActivity.class);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.IS_BUY_ORDER", true);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", productKey);

			if (null != quantity) {
				intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.COPY_QTY", quantity);
			}

			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH", registeredActivities);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_POSITION_ACCOUNT_TYPE", accountType.getCode());

			this.startActivity(intent);
			finish();
			overridePendingTransition(R.anim.anim_filp_right_in, R.anim.anim_filp_left_out);
		} else {
			showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_product));
		}
	}

	@Override
	public void onItemChanged(String productKey, boolean isValidQuoteSymbol) {
		// Open the position order list of the product
		if (isValidQuoteSymbol) {
			// Unlike the trade paths, no quantity or buy flag is passed.
			Intent intent = new Intent();
			intent.setClass(this, PositionOrderListActivity.class);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", productKey);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH", registeredActivities);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_POSITION_ACCOUNT_TYPE", accountType.getCode());
			
			this.startActivity(intent);
			finish();
			overridePendingTransition(R.anim.anim_filp_right_in, R.anim.anim_filp_left_out);
		} else {
			showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_product));
		}
	}

	@Override
	public void onItemUpdated(ExchangeType exchangeType, String symbol) {
		// The open detail dialog is redrawn only when both the exchange and the symbol match the
		// product it shows.
		if (positionDetailDialog != null && positionDetailDialog.getPosition() != null) {
			ExchangeType exchange = positionDetailDialog.getPosition().getExchangeType();
			String productKey = positionDetailDialog.getPosition().getId();
			if (exchangeType.equals(exchange) && symbol.equals(productKey)){
				positionDetailDialog.getAdapter().notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onAccountUpdate(final ActionQuoteHandler update) {
		// Posted to the UI thread because the adapter and the dialog are changed.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Updates flagged as in-message are not applied to the list; their error numbers
				// are shown as server messages instead.
				if (!update.isInMessage()) {
					positionListFragment.getAdapter().updateQuote(update);
					// The quote is applied to the adapter now, and the list refresh is left to
					// refreshRunnable.
					updatePending = true;

					// Posting only when nothing is scheduled means the first update of a burst
					// refreshes at once and later ones wait for the interval.
					if (!refreshScheduled) {
						refreshScheduled = true;
						uiHandler.post(refreshRunnable);
					}

					// The open detail dialog is redrawn only when the update's symbol matches its
					// product.
					if(positionDetailDialog != null && positionDetailDialog.getPosition() != null) {
						String symbol = positionDetailDialog.getPosition().getId();
						if(symbol != null){
							if(update.getSymbol().equals(symbol)) {
								positionDetailDialog.getAdapter().notifyDataSetChanged();
							}
						}
					}
				} else {
					showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, update.getErrorNumbers());
				}
			}
		});
	}

	// Applies queued updates at most once per interval while updates keep arriving
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// For example, with updates at 0 and 100 ms, the first run refreshes and reposts for
			// 500 ms. At 500 ms the second update is pending, so the list refreshes and the
			// runnable reposts again. At 1000 ms nothing is pending, so refreshScheduled becomes
			// false and the next update posts immediately.
			if (updatePending) {
				positionListFragment.getAdapter().refreshPositionQuoteInfo();
				// Removing before reposting keeps a single queued copy.
				uiHandler.removeCallbacks(refreshRunnable);
				uiHandler.postDelayed(refreshRunnable, refreshIntervalMs);
				lastUpdateText.setText(ServerClock.getInstance().currentTime());
				updatePending = false;
			} else {
				refreshScheduled = false;
			}
		}
	};
}
